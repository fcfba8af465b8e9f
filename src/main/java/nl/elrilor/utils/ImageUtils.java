package nl.elrilor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * Used for a side when the view has not been measured yet.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Shows the image file at path in the view, decoded no larger than needed for the view's size.
     */
    public static void setResizedImageToImageView(final ImageView imageView, final String path) {
        // Before layout the width and height are 0, so 1024 is used for each unmeasured side.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : MAX_SIZE;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : MAX_SIZE;
        imageView.setImageBitmap(decodeFile(path, width, height));
    }

    /**
     * Decodes the file at a power-of-two reduction so that it is still at least width by height
     * (or as large as the image itself); null when it can't be decoded.
     */
    public static Bitmap decodeFile(final String path, final int width, final int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // A 4000x3000 image for a 1000x700 view: 2 gives 2000x1500, 4 gives 1000x750, 8 would give
        // 500x375, too small, so the sample size is 4. A file that can't be read has no positive
        // sizes, so it stays 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }

        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
