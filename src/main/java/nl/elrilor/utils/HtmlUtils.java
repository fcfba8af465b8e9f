package nl.elrilor.utils;

public class HtmlUtils {
    /**
     * Parses the text body and looks for links. When found it replaces the links by an anchor element.
     */
    public static String convertLinksToHtml(final String s) {
        if (s == null) {
            return null;
        }
        String html = replaceProtocol(s, "http://");
        html = replaceProtocol(html, "https://");

        return html;
    }

    /**
     * Looks link by protocol definition in the text, ends link at first space and puts a anchor tag before and after that point.
     *
     * @param s               The string to perform the replacement.
     * @param protocolPrefix  the info by which we recognise a link
     */
    private static String replaceProtocol(String s, final String protocolPrefix) {
        // Each found link is wrapped in place. The search restarts after the inserted "</a>" so
        // the href text is never matched again.
        int linkStart = s.indexOf(protocolPrefix, 0);
        int linkEnd = 0;
        while (linkStart >= 0) {
            // A link ends at the first space or at the end of the text; other whitespace stays
            // part of the link.
            linkEnd = s.indexOf(" ", linkStart);
            if (linkEnd == -1) {
                linkEnd = s.length();
            }
            String link = s.substring(linkStart, linkEnd);
            // Removes at most one trailing replacement character, then one quote, then one double
            // quote, in that order.
            link = stripLastCharacter(link, "\ufffd");
            link = stripLastCharacter(link, "'");
            link = stripLastCharacter(link, "\"");

            final String wwwLink = link.substring(protocolPrefix.length());
            s = s.substring(0, linkStart) + "<a href=\"" + link + "\">" + wwwLink + "</a>" + s.substring(linkEnd);
            linkEnd = s.indexOf("</a>", linkStart);
            linkStart = s.indexOf(protocolPrefix, linkEnd);
        }
        return s;
    }

    private static String stripLastCharacter(String link, final String s) {
        if (link.endsWith(s)) {
            link = link.substring(0, link.length() - s.length());
        }
        return link;
    }
}
