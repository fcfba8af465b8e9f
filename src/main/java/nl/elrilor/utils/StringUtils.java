package nl.elrilor.utils;

public class StringUtils {

    /**
     * True for null and "", not for whitespace.
     */
    public static boolean isEmpty(final String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Whitespace-only strings count as not empty.
     */
    public static boolean isNotEmpty(final String string) {
        return !isEmpty(string);
    }
}
