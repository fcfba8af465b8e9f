package nl.elrilor.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Photo;
import nl.elrilor.utils.FontUtils;

public class PhotoPagerAdapter extends PagerAdapter {
	private final Context mContext;
	private final List<Photo> photos;

	private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	private ImageOptions imageOptions;

	public PhotoPagerAdapter(Context context, List<Photo> photos) {
		mContext = context;
		this.photos = photos;

		// Cache images in memory and on file, and show the logo while an image is loading.
		imageOptions = new ImageOptions();
		imageOptions.memCache = true;
		imageOptions.fileCache = true;
		imageOptions.preset = new AQuery(context).getCachedImage(R.drawable.logo);
	}

	/**
	 * Reporting Integer.MAX_VALUE pages lets the pager scroll on without end; positions wrap onto
	 * the photo list. Without photos there are no pages.
	 */
	@Override
	public int getCount() {
		return photos.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		view = inflater.inflate(R.layout.photo_slider_item, container, false);

		FontUtils.setCustomFont(view, mContext.getAssets());

		AQuery aq = new AQuery(view);
		// Math.max guards the modulo against an empty list, which getCount gives no pages; with 4
		// photos, page 9 shows photo 1.
		Photo item = photos.get(position % Math.max(1, photos.size()));

		if (item != null) {
			aq.id(R.id.photo_image).image(item.getPhotoLocation(), imageOptions);
			aq.id(R.id.title).text(item.getTitle());
			aq.id(R.id.description).text(item.getDescription());
			// SimpleDateFormat is not thread-safe, so this shared instance must only be used from
			// the UI thread.
			aq.id(R.id.date).text(sdf.format(item.getPhotoDate()));
		}

		// The pager expects instantiateItem to add the view itself; destroyItem removes the same
		// view object.
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
