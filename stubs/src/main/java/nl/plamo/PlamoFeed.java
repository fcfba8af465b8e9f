package nl.plamo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the content service's client: fetches raw data (images) from the content service.
 */
public class PlamoFeed {

    /**
     * A relative path is resolved against the service's base address, an absolute URL is used as
     * is. Any failure, an HTTP error status included, throws PlamoException.
     */
    public byte[] getData(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PlamoApplication.resolve(url)).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new PlamoException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    return in.readAllBytes();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new PlamoException(e);
        }
    }
}
