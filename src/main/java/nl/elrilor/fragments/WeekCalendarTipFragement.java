/*
 * Lists the tips for one calendar week and reads the "tip" feed. The week number travels in the
 * argument bundle from createParameterBundle to getFeedUrl. showData shows the parsed items with
 * an AdmobItem inserted after the first one.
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

public class WeekCalendarTipFragement extends BaseSpiceFragment {

    private static final String WEEK_NUMBER = "Weeknumber";
    private static final String TAG = WeekCalendarTipFragement.class.getSimpleName();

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
            List<TitleDescriptionItem> weekCalendarTips = TitleDescriptionItemFactory.getItems(data);
            // The non-empty check protects items.add(1, ...); a single tip T becomes T followed by
            // the ad item.
            if (ListUtils.isNotEmpty(weekCalendarTips)) {
                List<Object> items = new LinkedList<>();
                items.addAll(weekCalendarTips);
                items.add(1, new AdmobItem());
                TitleDescriptionItemAdapter weekCalendarTipAdapter = new TitleDescriptionItemAdapter(getActivity(), items);
                listView.setAdapter(weekCalendarTipAdapter);
            }
            // No tips means false, and the list keeps whatever adapter it had before.
            if(weekCalendarTips.size() <= 0){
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
        // Week 20 gives "zwangerenzo/kalender/tip?week=20".
        return "zwangerenzo/kalender/tip?week=" + getWeekNumber();
    }

    private int getWeekNumber() {
        // Defaults to week 1 when the bundle holds no week number.
        return getArguments().getInt(WEEK_NUMBER, 1);
    }

    @Override
    protected long getCacheDuration() {
        // Tips are cached for one day.
        return DateUtils.DAY_IN_MILLIS;
    }

}
