package nl.elrilor.repository;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import nl.elrilor.utils.IOUtils;

/**
 * Copies of feeds that ship with the app, shown before the first download of a feed.
 */
public class DefaultCacheFill {

    private static final String ASSET_DIR = "defaultcache/";

    /**
     * Returns the shipped copy of the feed, read from assets/defaultcache/ under the feed url with
     * '/', '?' and '=' made '_' plus ".json" (zwangerenzo/kalender/details?week=3 gives
     * zwangerenzo_kalender_details_week_3.json), or null when the app has none.
     */
    public static String getDefaultCacheFill(Context context, String feedUrl) {
        // Only '/', '?' and '=' are replaced; any other character, such as '&', stays in the file
        // name.
        String fileName = ASSET_DIR + feedUrl.replace('/', '_').replace('?', '_').replace('=', '_') + ".json";
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // The whole asset is read into memory and decoded as UTF-8.
            return new String(IOUtils.toByteArray(is), "UTF-8");
        } catch (IOException e) {
            // A missing asset also arrives here as an IOException, so it gives null, not an error.
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
