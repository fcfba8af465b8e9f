/*
 * Shows the detail entries for one calendar week as a list. createParameterBundle stores the week
 * number, and getFeedUrl turns it into the feed path. showData fills the ListView from the
 * returned text and places an ad entry second.
 */
package nl.elrilor.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.TitleDescriptionItemAdapter;
import nl.elrilor.domain.AdmobItem;
import nl.elrilor.domain.TitleDescriptionItem;
import nl.elrilor.domain.factories.TitleDescriptionItemFactory;
import nl.elrilor.utils.ListUtils;

import org.json.JSONException;

import roboguice.inject.InjectView;

public class WeekCalendarDetailFragement extends BaseSpiceFragment {

    /**
     * Uses the same key string as WeekCalendarTipFragement, so bundles from either factory method
     * are read the same way.
     */
    private static final String WEEK_NUMBER = "Weeknumber";
    private static final String TAG = WeekCalendarDetailFragement.class.getSimpleName();

    @InjectView(R.id.list)
    ListView listView;

    public static Bundle createParameterBundle(int weekNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt(WEEK_NUMBER, weekNumber);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.default_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadInitialData();
    }

    @Override
    protected boolean showData(String data) {
        boolean result = true;
        try {
            List<TitleDescriptionItem> weekCalanderDetails = TitleDescriptionItemFactory.getItems(data);
            // add(1, ...) needs at least one element, or LinkedList throws
            // IndexOutOfBoundsException, and this check guards it. Entries A, B, C reach the
            // adapter as A, AdmobItem, B, C.
            if (ListUtils.isNotEmpty(weekCalanderDetails)) {
                List<Object> items = new LinkedList<>();
                items.addAll(weekCalanderDetails);
                items.add(1, new AdmobItem());
                TitleDescriptionItemAdapter weekCalandarDetailAdapter = new TitleDescriptionItemAdapter(getActivity(), items);
                listView.setAdapter(weekCalandarDetailAdapter);
            }
            // An empty result leaves the previous adapter in place and returns false.
            if (weekCalanderDetails.size() <= 0) {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected String getFeedUrl() {
        // Week 12 gives the path "zwangerenzo/kalender/details?week=12".
        return "zwangerenzo/kalender/details?week=" + getWeekNumber();
    }

    private int getWeekNumber() {
        // Falls back to week 1 when no argument was stored.
        return getArguments().getInt(WEEK_NUMBER, 1);
    }

    @Override
    protected long getCacheDuration() {
        // The feed response may be reused for one day.
        return DateUtils.DAY_IN_MILLIS;
    }

}
