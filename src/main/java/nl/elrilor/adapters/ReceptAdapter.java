/*
 * Shows each recipe as a title and a one-line description, and posts a ReceptSelectedEvent on the
 * default EventBus when its row is tapped.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Recept;
import nl.elrilor.events.ReceptSelectedEvent;
import nl.elrilor.utils.FontUtils;

public class ReceptAdapter extends BucketListAdapter<Recept> {
	@SuppressWarnings("unused")
	private static final String TAG = ReceptAdapter.class.getSimpleName();

	public ReceptAdapter(Context context, List<Recept> items, Integer bucketSize) {
		super(context, items, bucketSize);
	}

	@Override
	protected View getBucketElement(int position, Recept currentElement, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.recept_item, null);
			FontUtils.setCustomFont(convertView, ctx.getAssets());
		}
		final Recept item = getItem(position);

		AQuery aq = new AQuery(convertView);
		// Concatenating with an empty string shows the text "null" for a missing title instead of
		// passing null.
		aq.id(R.id.title).text("" + item.getTitle());
		aq.id(R.id.description).text("" + item.getDescription().replaceAll("\n", " "));

		// The listener is replaced on every bind, so a recycled row posts the recipe it now shows,
		// which is captured in the final item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ReceptSelectedEvent(item));
			}
		});

		return convertView;
	}

}
