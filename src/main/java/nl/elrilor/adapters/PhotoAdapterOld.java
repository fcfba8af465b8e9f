/*
 * Binds photos to cells of a bucketed grid, one photo per element, inflating the single-photo
 * layout when no view is recycled. The constructor works out one column's width from the screen
 * width and the configured column count, in both pixels and dip. Each cell then loads its image at
 * that pixel width and sets its own width in dip.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Photo;
import nl.elrilor.utils.FontUtils;

public class PhotoAdapterOld extends BucketListAdapter<Photo> {

    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    private final int imageWidth;
    private final int imageWidthInDip;

    public PhotoAdapterOld(final Context ctx, final List<Photo> elements, final Integer bucketSize) {

        super(ctx, elements, bucketSize);
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int screenWidth_in_pixel = dm.widthPixels;
        int numCols = ctx.getResources().getInteger(R.integer.photoNumberOfGridColumns);

        imageWidth = screenWidth_in_pixel / numCols;
        // For example, 720 pixels over 2 columns gives 360 pixels, which at density 2.0 is 180
        // dip.
        imageWidthInDip = (int) (imageWidth / dm.density);
    }

    @Override
    protected View getBucketElement(final int position, final Photo currentElement, View convertView)

    {
        final Photo item = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.photo_week_grid_single_photo, null);

            FontUtils.setCustomFont(convertView, ctx.getAssets());
        }

        AQuery query = new AQuery(convertView);
        query.id(R.id.title).text(item.getTitle());
        // AQuery loads the image at the path with memory and file caching on, downsampled toward
        // imageWidth pixels, with no fallback, preset or animation, and ratio 1.0 for a square
        // cell; the cell's width is then set in dip.
        query.id(R.id.image).image(item.getPhotoLocation(), true, true, imageWidth, 0, null, 0, 1.0f).width(imageWidthInDip);

        return convertView;

    }

    /**
     * The same title-and-photos holder as in PhotoAdapter, kept here as a separate nested type.
     */
    public static class WeekPhotoItem {
        private List<Photo> photos;
        private String title;

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(final List<Photo> photos) {
            this.photos = photos;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(final String title) {
            this.title = title;
        }
    }

}
