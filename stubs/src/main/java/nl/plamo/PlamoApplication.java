package nl.plamo;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import nl.elrilor.R;

/**
 * Stand-in for the content service's client: remembers the service's base address (the
 * plamo_server_url setting), against which feed and image paths are resolved. The application key
 * is not needed by the stand-in service.
 */
public class PlamoApplication {

    private static String baseUrl;

    public static void init(Context context, String applicationKey) {
        baseUrl = context.getString(R.string.plamo_server_url);
    }

    /**
     * A relative path (zwangerenzo/kalender, images/x.png) is resolved against the base address;
     * an absolute URL is returned as is.
     */
    static String resolve(String path) {
        try {
            return new URL(new URL(baseUrl), path).toString();
        } catch (MalformedURLException e) {
            throw new PlamoException(e);
        }
    }
}
