/*
 * Renders a list that mixes text entries with ad rows. A text entry's HTML description shows
 * tappable links, and an ad row loads an ad on every bind. getItemViewType keeps the two kinds
 * apart, so a recycled view is only handed to a row of its own type. isEnabled makes no row
 * selectable, while links still respond.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.AdmobItem;
import nl.elrilor.domain.TitleDescriptionItem;
import nl.elrilor.requests.AdRequestFactory;
import nl.elrilor.utils.FontUtils;

public class TitleDescriptionItemAdapter extends HeaderFooterListAdapter<Object> {

	public TitleDescriptionItemAdapter(Context context, List<Object> items) {
		super(context, null, null, items, 2);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final Object item = getItem(position);
		// An item of neither type gets the recycled view back unchanged, and that view may be
		// null.
		if (item instanceof TitleDescriptionItem) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_description_item, null);
				FontUtils.setCustomFont(convertView, parent.getContext().getAssets());
			}

			AQuery aq = new AQuery(convertView);
			TitleDescriptionItem titleItem = (TitleDescriptionItem) item;
			aq.id(R.id.title).text(titleItem.getTitle());

			Spanned spannedDescription = Html.fromHtml(titleItem.getDescription());
			aq.id(R.id.description).text(spannedDescription).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

		}
		if (item instanceof AdmobItem) {
			// The ad row ignores convertView and inflates a fresh layout, so a new ad request is
			// built each time the row is shown.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_item, null);
			View adView = convertView.findViewById(R.id.publisherAdView);
			AdRequestFactory.buildAdRequest(adView);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		final Object item = getItem(position);
		return (item instanceof TitleDescriptionItem) ? 0 : (item instanceof AdmobItem) ? 1 : super.getItemViewType(position);
	}
}
