/*
 * Writes bytes to a file in a directory under external storage. The file name is made from any
 * string by replacing separator and URL characters and limiting the length.
 */
package nl.elrilor.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Stores a file on the external storage
	 */
	public static void storeFile(final String path, final String fileName, final byte[] content) {
		final File extDir = Environment.getExternalStorageDirectory();
		final File dataDir = new File(extDir, path);
		if (!dataDir.exists()) {
			// Also creates any missing parent directories of the path.
			dataDir.mkdirs();
		}
		final File dataFile = new File(dataDir, getFileSystemName(fileName));
		FileOutputStream fos = null;
		try {
			// An existing file with the same name is truncated and overwritten.
			fos = new FileOutputStream(dataFile);
			fos.write(content);
		}
		catch (final FileNotFoundException fnfe) {
			// Errors are only logged. The method returns normally and logs the stored path either
			// way.
			Log.e(TAG, "" + fnfe.getMessage());
		}
		catch (final IOException ioe) {
			Log.e(TAG, "" + ioe.getMessage());
		} finally {
			IOUtils.closeQuietly(fos);
		}

		Log.e(TAG, "Stored " + dataFile.getAbsoluteFile());
	}

	public static String getFileSystemName(final String link) {
		String result = link.replaceAll(":", "_");
		result = result.replaceAll("/", "_");
		result = result.replace('?', '_');
		result = result.replaceAll(" ", "_");
		result = result.replace('#', '_');
		result = result.replace('+', '_');
		result = result.replace(' ', '_');
		result = result.replace('%', '_');
		result = result.replace('~', '_');
		result = result.replace('=', '_');
		// Keeps the last 250 characters. A 300-character name loses its first 50.
		if (result.length() > 250) {
			result = result.substring(result.length() - 250, result.length());
		}
		return result;
	}
}
