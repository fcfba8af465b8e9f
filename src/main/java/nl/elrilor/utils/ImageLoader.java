package nl.elrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.WeakHashMap;

import nl.plamo.PlamoFeed;

/*
 * Loads bitmap from a given URL in the Background in a seperate Thread and puts
 * it to a ImageView. - The loaded bitmaps are kept in a cache
 *
 * Use Example: ImageView imageView = findViewById(R.id.imageView) //
 * ImageLoader.loadImage(imageView, "http://host.example/image.jpg", true);
 *
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Weak keys only: entries can vanish whenever a URL string is no longer referenced elsewhere,
     * so every lookup must handle a miss.
     */
    private static WeakHashMap<String, Bitmap> bitmapMemoryCache = new WeakHashMap<String, Bitmap>();
    private static QueueRunner runner = new QueueRunner();
    /**
     * One worker thread serves the whole queue. A worker that finds the queue empty leaves a new
     * thread here, which downloadImage starts with the next request.
     */
    private static Thread thread = new Thread(runner);
    /**
     * Used as a stack, so the newest request is loaded first.
     */
    private static Stack<ImageLoader.QueueItem> queue = new Stack<ImageLoader.QueueItem>();

    /*
     * Start a Background Thread to load a Bitmap from the given URL and put it
     * to the ImageView afterwards.
     *
     * @param imageView ImageView to redraw, when the Bitmap is found
     *
     * @param url URL Address as String to Bitmap
     *
     * @param localFileCacheAllowed whether the local file cache may be used
     */
    public static void loadImage(final ImageView imageView, final String url, final boolean localFileCacheAllowed) {
        // A null url cancels any queued load for this view and leaves its current image as it is.
        if (url == null) {
            removeExistingImageViewsInQueue(imageView);
        } else {
            final Bitmap bm = bitmapMemoryCache.get(url);
            Log.d(TAG, bm + " from cache: " + url);
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                downloadImage(imageView, url, localFileCacheAllowed);
            }
        }
    }

    public static void downloadImage(final ImageView imageView, final String url, final boolean localFileCacheAllowed) {
        if (url != null) {

            // Shows a cached bitmap at once but still queues a load for it. The worker skips the
            // download when the bitmap is still cached.
            if (bitmapMemoryCache.containsKey(url)) {
                final Bitmap bm = bitmapMemoryCache.get(url);
                imageView.setImageBitmap(bm);
            }

            final ImageLoader.QueueItem item = new ImageLoader.QueueItem();
            item.url = url;
            item.imageView = imageView;
            item.localFileCacheAllowed = localFileCacheAllowed;
            // Only the latest request per view stays queued, so an older URL cannot overwrite a
            // newer one.
            removeExistingImageViewsInQueue(imageView);
            // Under the queue's lock, which the worker holds while it looks for the next item, so
            // a worker either takes this item or has left a NEW thread behind.
            synchronized (queue) {
                queue.add(item);
                // A NEW thread is started once. A TERMINATED thread cannot be restarted, so a new
                // one is made. A running thread will pick up the item from the queue.
                if (thread.getState() == Thread.State.NEW) {
                    thread.start();
                } else if (thread.getState() == Thread.State.TERMINATED) {
                    thread = new Thread(runner);
                    thread.start();
                }
            }
        }
    }

    /**
     * Always returns null. Removing while enumerating a Vector may skip elements, and errors are
     * only logged.
     */
    private static ImageLoader.QueueItem removeExistingImageViewsInQueue(final ImageView imageView) {
        ImageLoader.QueueItem result = null;
        try {
            final Enumeration<ImageLoader.QueueItem> elements = queue.elements();
            while (elements.hasMoreElements()) {
                final ImageLoader.QueueItem item = elements.nextElement();
                if (item.imageView == imageView) {
                    queue.remove(item);
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    private static ImageLoader.QueueItem findExistingImageViewInQueue(final ImageView imageView) {
        final Enumeration<ImageLoader.QueueItem> elements = queue.elements();
        while (elements.hasMoreElements()) {
            final ImageLoader.QueueItem item = elements.nextElement();
            if (item.imageView == imageView) {
                return item;
            }
        }
        return null;
    }

    static final class QueueItem {
        public String url;
        public ImageView imageView;
        public boolean localFileCacheAllowed;
    }


    private static class QueueRunner implements Runnable {
        /**
         * Starts downloading the bitmap.
         */
        public void run() {
            try {
                // This locks the runner itself and is not shared with the callers that change the
                // queue.
                synchronized (this) {
                    // empty the queue, let last added pictures cut in line
                    while (true) {
                        final ImageLoader.QueueItem item;
                        synchronized (queue) {
                            if (queue.isEmpty()) {
                                thread = new Thread(runner);
                                break;
                            }
                            // pop the last item added to the queue
                            item = queue.pop();
                        }

                        final Bitmap bm = bitmapMemoryCache.get(item.url);
                        // Is not already loaded
                        if (bm == null) {
                            byte[] imageData = null;

                            if (item.localFileCacheAllowed) {
                                // Uses the app cache directory, so the view's context is needed
                                // even before any UI update.
                                imageData = getLocalCachedFile(item.imageView.getContext(), item.url);
                            }
                            // File is not yet loaded
                            if (imageData == null) {
                                final PlamoFeed feed = new PlamoFeed();
                                // A null result skips caching and leaves the view unchanged.
                                imageData = feed.getData(item.url);
                                if (item.localFileCacheAllowed && imageData != null) {
                                    // Store the file in the cache
                                    storeLocalCachedFile(item.imageView.getContext(), item.url, imageData);
                                }
                            }

                            if (imageData != null) {
                                // Create bitmap
                                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                bitmapMemoryCache.put(item.url, bitmap);

                                // Only update the view when no newer request for it is queued
                                final ImageLoader.QueueItem duplicateItem = findExistingImageViewInQueue(item.imageView);
                                if (duplicateItem == null) {

                                    // Update imageView on UI thread
                                    if (item.imageView.getContext() instanceof Activity) {
                                        final Activity activity = (Activity) item.imageView.getContext();
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                item.imageView.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        /**
         * Deletes any old copy first. A failed write can leave a partial file that is later read
         * back as cached data.
         */
        private void storeLocalCachedFile(final Context context, final String key, final byte[] imageData) {
            final File localFile = getLocalFile(context, key);
            if (localFile.exists()) {
                localFile.delete();
            }
            OutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(localFile));
                final ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
                IOUtils.copyLarge(bais, fos);
            } catch (final Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        private byte[] getLocalCachedFile(final Context context, final String key) {
            byte[] result = null;
            final File localFile = getLocalFile(context, key);
            FileInputStream fis = null;
            if (localFile.exists()) {
                try {
                    fis = new FileInputStream(localFile);
                    result = IOUtils.toByteArray(fis);
                } catch (final Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
            return result;
        }

        /**
         * Returns the file in the cache directory for the given key
         */
        public static File getLocalFile(final Context context, final String key) {
            final String localFileName = getFileSystemName(key);
            final File cacheDir = context.getCacheDir();
            return new File(cacheDir, localFileName);
        }

        /**
         * Unlike FileUtils.getFileSystemName this keeps '~', so the two can give different names
         * for the same link.
         */
        public static String getFileSystemName(final String link) {
            String result = link.replaceAll(":", "_");
            result = result.replaceAll("/", "_");
            result = result.replace('?', '_');
            result = result.replaceAll(" ", "_");
            result = result.replace('#', '_');
            result = result.replace('+', '_');
            result = result.replace(' ', '_');
            result = result.replace('%', '_');
            result = result.replace('=', '_');
            if (result.length() > 250) {
                result = result.substring(result.length() - 250, result.length());
            }
            return result;
        }
    }

}
