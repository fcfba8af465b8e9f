/*
 * Binds checklist entries to rows of a bucketed list. A category row shows a title and an optional
 * image, and a tap posts a CheckListItemSelectedEvent with true. An item row shows an optional
 * description and either plain text or a checkbox. The checkbox state is stored in
 * SettingsRepository under "checklistitem" plus the item id; it is read back as the string TRUE
 * when the row is bound, and a toggle writes TRUE or FALSE and posts an event with the new state.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.ChecklistBaseItem;
import nl.elrilor.domain.ChecklistCategory;
import nl.elrilor.domain.ChecklistItem;
import nl.elrilor.events.CheckListItemSelectedEvent;
import nl.elrilor.repository.SettingsRepository;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

public class ChecklistItemAdapter extends BucketListAdapter<ChecklistBaseItem> {
	private static final String TAG = ChecklistItemAdapter.class.getSimpleName();

	SettingsRepository settingsRepository;

	public ChecklistItemAdapter(final Context ctx,
			final List<ChecklistBaseItem> elements, final Integer bucketSize) {
		super(ctx, elements, bucketSize);
		settingsRepository = new SettingsRepository(ctx);
	}

	@Override
	protected View getBucketElement(final int position,
			final ChecklistBaseItem currentElement, View convertView) {
		final ChecklistBaseItem item = getItem(position);

		// The layout is picked by entry class only when a new view is inflated, and the custom
		// font is applied once at that point.
		if (convertView == null) {

			if (item instanceof ChecklistCategory) {
				convertView = View.inflate(ctx,
						R.layout.checklist_category_item, null);
			}
			if (item instanceof ChecklistItem) {
				convertView = View.inflate(ctx, R.layout.checklist_item, null);
			}

			FontUtils.setCustomFont(convertView, ctx.getAssets());
		}

		AQuery query = new AQuery(convertView);

		query.id(R.id.title).text("" + item.getTitle());

		if (item instanceof ChecklistCategory) {
			query.id(R.id.description).gone();

			int imageResource = ((ChecklistCategory) item)
					.getImageResource(getContext());
			// A resource id of 0 means the category has no image, so the view is hidden rather
			// than left showing a picture from a recycled row.
			if (imageResource == 0) {
				query.id(R.id.image).gone();
			} else {
				query.id(R.id.image).visible().image(imageResource);
			}

			// Set on every bind so the listener captures this row's item, replacing the listener
			// from the entry the view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					EventBus.getDefault().post(
							new CheckListItemSelectedEvent(item, true));
				}
			});
		}

		if (item instanceof ChecklistItem) {
			// items of category 13 are shown as plain text without a checkbox
			boolean isSpecialAhPage = ((ChecklistItem) item)
					.getContentChecklistCategoryId() == 13 ? true : false;
			String desc = ((ChecklistItem) item).getOmschrijving();

			if (StringUtils.isEmpty(desc)) {
				query.id(R.id.description).gone();
			} else {
				query.id(R.id.description).visible();
				query.id(R.id.description).text(desc);
			}

			// Either the title view or the checkbox label shows the entry's title, never both.
			if (isSpecialAhPage) {
				query.id(R.id.checkbox).gone();
				query.id(R.id.title).visible();
			} else {
				query.id(R.id.checkbox).visible();
				query.id(R.id.title).gone();

				// For example, item id 42 gives the key checklistitem42; a missing value or any
				// value other than TRUE reads as unchecked.
				final String settingName = "checklistitem" + item.getId();
				String value = settingsRepository.find(settingName);

				// A recycled box still holds the listener of the item it showed before, so that
				// listener is dropped before the state is set; only a tap saves.
				query.id(R.id.checkbox).getCheckBox().setOnCheckedChangeListener(null);
				query.id(R.id.checkbox)
						.text(item.getTitle()).checked("TRUE".equals(value))
						.getCheckBox()
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								EventBus.getDefault().post(
										new CheckListItemSelectedEvent(item,
												isChecked));

								// Each toggle overwrites the single key for this item, so the
								// stored value always matches the last tap.
								settingsRepository.insertOrUpdate(settingName,
										(isChecked ? "TRUE" : "FALSE"));
							}

						});

			}
		}

		return convertView;
	}

}
