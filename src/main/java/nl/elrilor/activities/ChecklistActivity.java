/*
 * Shows a checklist feed in a ListView that has a header, plus an extra HTML description and
 * footer when the id extra is 13. The intent extras id and title choose the feed (getFeedUrl
 * appends ?id=) and the action bar title, and createParameterBundle builds those extras for a
 * category. onResume loads the feed, and showData parses it with ChecklistFactory and installs a
 * ChecklistItemAdapter. A selected category opens a new ChecklistActivity for that category, while
 * a selected item is only tracked. When the layout holds a contentContainer, selections go to
 * showFragment instead.
 */
package nl.elrilor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.ChecklistItemAdapter;
import nl.elrilor.domain.ChecklistBaseItem;
import nl.elrilor.domain.ChecklistCategory;
import nl.elrilor.domain.ChecklistItem;
import nl.elrilor.domain.factories.ChecklistFactory;
import nl.elrilor.events.CheckListItemSelectedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.checklist_grid)
public class ChecklistActivity extends BaseSpiceActivity {
    private static final String TAG = ChecklistActivity.class.getSimpleName();

    private static final String PARAM_RESOURCE_ID = "resourceId";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_ID="id";

    @InjectView(R.id.grid)
    ListView grid;

    /**
     * True when the inflated layout contains R.id.contentContainer; it decides between
     * showFragment and opening a new activity.
     */
    private boolean hasfragementContentContainer;

    private ChecklistItemAdapter adapter;

    private AQuery aqHeader;


    /**
     * Starts as an empty list so it is never null before the first load; showData replaces it.
     */
    private List<ChecklistBaseItem> allItems = new LinkedList<ChecklistBaseItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View header = View.inflate(this, R.layout.checklist_grid_header, null);

        FontUtils.setCustomFont(header, getAssets());
        // The header and footer are added in onCreate, before showData calls setAdapter, since
        // older ListView versions only accept header and footer views before an adapter is set.
        grid.addHeaderView(header);


        hasfragementContentContainer = findViewById(R.id.contentContainer) != null;


        // Category 13 gets an extra HTML description and a footer with clickable links.
        boolean isSpecialAhPage = getIntent().getIntExtra(PARAM_ID, -1) == 13;
        TextView description = (TextView) header.findViewById(R.id.description);
        if (isSpecialAhPage) {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(getString(R.string.checklist_description_ah)));
            // Without a LinkMovementMethod, the HTML links are drawn but do not react to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());

            View footer = View.inflate(this, R.layout.checklist_grid_footer, null);
            TextView footerDescription = (TextView) footer.findViewById(R.id.description);
            FontUtils.setCustomFont(footerDescription, getAssets());
            footerDescription.setText(Html.fromHtml(getString(R.string.checklist_footer_ah)));
            footerDescription.setMovementMethod(LinkMovementMethod.getInstance());

            grid.addFooterView(footer);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the feed on every resume; the parsed result arrives in showData.
        loadInitialData();
        String title = "Checklist";
        String paramTitle = getIntent().getStringExtra(PARAM_TITLE);
        if(StringUtils.isNotEmpty(paramTitle)) {
            // A title extra "X" gives the title "Checklist - X"; without one the title is just
            // "Checklist".
            title += (" - " + paramTitle);
        }
        EventBus.getDefault().post(new SetActionBarTitleEvent(title));
        // At the top level no title extra exists, so the label is null there.
        getTracker().send(new HitBuilders.EventBuilder().setCategory("Checklist").setAction("Category").setLabel(paramTitle).build());
    }


    @Override
    protected boolean showData(String data) {
        boolean hasItems = false;

        try {
            // Parses the feed and installs the adapter in one step; if parsing throws, the earlier
            // list and adapter stay in place.
            allItems = ChecklistFactory.getItems(data);
            setAdapterAndInitialize(allItems);
            hasItems = allItems.size() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hasItems;
    }

    private void setAdapterAndInitialize(List<ChecklistBaseItem> items) {
        int numberOfColumns = 1;
        if(items.size() > 0) {
            // A first item with parent id 0 marks the list as categories, which get the column
            // count from resources; items, or an empty list, use 1 column.
            boolean isCategoryList = items.get(0).getParentId() == 0;
            if(isCategoryList) {
                numberOfColumns = this.getResources().getInteger(R.integer.checklistNumberOfGridColumns);
            }
        }

        adapter = new ChecklistItemAdapter(this, items,numberOfColumns);
        grid.setAdapter(adapter);
        if (hasfragementContentContainer) {
            if (items.size() > 0) {
                // With a content container, the first entry is shown at once; an empty list shows
                // nothing.
                showFragment(items.get(0));
            }
        }
    }

    private void showFragment(ChecklistBaseItem checklistBaseItem) {
    }

    public void onEvent(CheckListItemSelectedEvent event) {
        if (hasfragementContentContainer) {

            showFragment(event.getChecklistBaseItem());
        } else {
            // A category opens a new instance with that category's extras, stacked on this one so
            // that back returns here. Other subtypes are only tracked, and unknown types are
            // ignored.
            if (event.getChecklistBaseItem() instanceof ChecklistCategory) {
                Intent intent = new Intent(getApplicationContext(), ChecklistActivity.class);
                intent.putExtras(createParameterBundle(this, (ChecklistCategory) event.getChecklistBaseItem()));
                startActivity(intent);
            } else if (event.getChecklistBaseItem() instanceof ChecklistItem) {
                String paramTitle = getIntent().getStringExtra(PARAM_TITLE);
                // The action combines the category title and the item title, and the label is the
                // selection state as "true" or "false".
                getTracker().send(new HitBuilders.EventBuilder().setCategory("Checklist").setAction("" + paramTitle + " - " + event.getChecklistBaseItem().getTitle()).setLabel("" + event.isSelected()).build());
            }
        }
    }

    @Override
    protected String getFeedUrl() {
        String url = "zwangerenzo/checklist/categorieen";
        int id = getIntent().getIntExtra(PARAM_ID, -1);
        // The default of -1 means no id, so the URL gets no query; id 13 gives
        // "zwangerenzo/checklist/categorieen?id=13".
        if (id > -1) {
            url += ("?id=" + id);
        }
        return url;
    }

    @Override
    protected long getCacheDuration() {
        return DateUtils.DAY_IN_MILLIS;
    }


    /**
     * The keys match what getFeedUrl, onCreate and onResume read. The context is needed only to
     * resolve the category's image resource.
     */
    public static Bundle createParameterBundle(Context context, ChecklistCategory checklistCategory) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_ID, checklistCategory.getId());
        bundle.putString(PARAM_TITLE, checklistCategory.getTitle());
        bundle.putInt(PARAM_RESOURCE_ID,checklistCategory.getImageResource(context));
        return bundle;
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }
}
