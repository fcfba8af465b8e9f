/*
 * Binds each week entry to a row showing its title and a nested grid of that week's photos. On
 * every bind the grid gets a new SinglePhotoAdapter over the entry's photo list. WeekPhotoItem
 * only holds the title and photos, which are set through its setters.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.components.ExpandableHeightGridView;
import nl.elrilor.domain.Photo;
import nl.elrilor.utils.FontUtils;

@SuppressWarnings("rawtypes")
public class PhotoByWeekAdapter extends BucketListAdapter<PhotoByWeekAdapter.WeekPhotoItem> {

	public PhotoByWeekAdapter(Context ctx, List<WeekPhotoItem> elements) {
		super(ctx, elements);
	}

	@Override
	protected View getBucketElement(final int position, WeekPhotoItem currentElement, View convertView) {
		// Inflation and the custom font run only for a new row, because a recycled row already has
		// both.
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.photo_week_grid, null);

			FontUtils.setCustomFont(convertView, ctx.getAssets());
		}

		final WeekPhotoItem weekItem = getItem(position);

		AQuery aq = new AQuery(convertView);
		aq.id(R.id.title).text(weekItem.getTitle());

		ExpandableHeightGridView grid = (ExpandableHeightGridView) aq.id(R.id.photoGrid).getView();
		// Creating a new adapter on each bind keeps a recycled row from showing the previous
		// week's photos.
		grid.setAdapter(new SinglePhotoAdapter(getContext(), weekItem.getPhotos()));

		return convertView;
	}

	public static class WeekPhotoItem {
		private List<Photo> photos;
		private String title;

		public List<Photo> getPhotos() {
			return photos;
		}

		public void setPhotos(List<Photo> photos) {
			this.photos = photos;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

}
