package nl.elrilor.utils;

import android.database.Cursor;

public class DbUtils {

    /**
     * Closes the cursor when there is an open one.
     */
    public static void closeQuietly(final Cursor cursor) {
        // Null and already closed cursors are skipped, so a finally block can call this after a
        // failed query.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
