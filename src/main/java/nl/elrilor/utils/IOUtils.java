package nl.elrilor.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Copies everything from input to output and returns the number of bytes copied; neither
     * stream is closed.
     */
    public static long copyLarge(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        // read returns -1 only at the end of the stream, so a read of 0 bytes just loops.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            // A long, so a stream over 2 GB is still counted correctly.
            count += n;
        }
        return count;
    }

    public static byte[] toByteArray(final InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole stream is held in memory; input is not closed here.
        copyLarge(input, output);
        return output.toByteArray();
    }

    /**
     * Closes the stream, ignoring null and errors on close.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // ignore
            }
        }
    }
}
