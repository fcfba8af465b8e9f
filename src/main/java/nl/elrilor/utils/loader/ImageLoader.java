package nl.elrilor.utils.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import nl.elrilor.utils.ImageUtils;

/**
 * Shows local photo files in image views, keeping the decoded bitmaps in a memory cache shared by
 * all loaders.
 */
public class ImageLoader {

    /**
     * Sized in kilobytes: an eighth of the memory the app may use.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        // Cache sizes are in kilobytes, matching the limit. A 540-pixel-wide ARGB_8888 bitmap has
        // 2160 row bytes; at 960 rows that is 2,073,600 bytes, or 2025 KB.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }
    };

    /**
     * Photos are decoded for half the screen width, as the grid shows at least two columns.
     */
    private final int size;

    public ImageLoader(Context context) {
        // For example, a 1080-pixel-wide screen gives 540 for both decode bounds.
        size = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void DisplayImage(String path, ImageView imageView) {
        Bitmap bitmap = CACHE.get(path);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeFile(path, size, size);
            // Only decoded bitmaps are cached, so a failed decode is tried again on the next call.
            if (bitmap != null) {
                CACHE.put(path, bitmap);
            }
        }
        // A null bitmap clears the view, so it never keeps showing the previous photo.
        imageView.setImageBitmap(bitmap);
    }
}
