/*
 * Shows each food item with its title, description, a remotely loaded thumbnail and an icon for
 * its kind. It posts a VoedingsItemSelectedEvent on the default EventBus when the item's row is
 * tapped.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.VoedingsItem;
import nl.elrilor.events.VoedingsItemSelectedEvent;
import nl.elrilor.utils.FontUtils;

public class VoedingItemAdapter extends BucketListAdapter<VoedingsItem> {
	private static final String TAG = VoedingItemAdapter.class.getSimpleName();

	public VoedingItemAdapter(Context context, List<VoedingsItem> items, Integer bucketSize) {
		super(context, items, bucketSize);
	}

	@Override
	protected View getBucketElement(int position, VoedingsItem currentElement, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.voeding_item, null);
			FontUtils.setCustomFont(convertView, ctx.getAssets());
		}
		final VoedingsItem item = getItem(position);

		AQuery aq = new AQuery(convertView);
		// Concatenating with an empty string turns a null title or description into the text
		// "null".
		aq.id(R.id.title).text("" + item.getTitle());
		aq.id(R.id.description).text("" + item.getOmschrijving());
		// The thumbnail is cached in memory and on file; RATIO_PRESERVE keeps the image at its
		// own aspect ratio.
		aq.id(R.id.image).image(item.getThumbnailUrl(), true, true, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);
		// The kind icon comes from a local drawable resource id, not from a URL.
		aq.id(R.id.imageSoort).image(item.getSoortImageResourceId());

		// The listener is set on each bind, so a recycled row reports the item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new VoedingsItemSelectedEvent(item));
			}
		});

		return convertView;
	}

}
