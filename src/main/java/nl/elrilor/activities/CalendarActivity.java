/*
 * Shows a 40-week calendar as a swipeable ViewPager of CalendarFragement pages above a horizontal
 * indicator strip of WeekListItem entries. Every week change goes through
 * CalendarWeekSelectedEvent on the EventBus. Page swipes, indicator taps, the "my week" menu item,
 * initial setup and the data load all post it. onEvent then stores the week in the user session,
 * sends an analytics hit and calls scrollToWeek, which brings the pager, the indicator flags and
 * the strip's scroll offset into line. Feed data is fetched on each resume, and showData parses it
 * into weekCalanders, which getWeekCalanders exposes.
 */
package nl.elrilor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import nl.elrilor.R;
import nl.elrilor.adapters.CalenderPageIndicatorAdapter;
import nl.elrilor.adapters.WeekListItem;
import nl.elrilor.components.HorizontalListView;
import nl.elrilor.domain.WeekCalendar;
import nl.elrilor.domain.factories.WeekCalendarFactory;
import nl.elrilor.events.CalendarWeekSelectedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.fragments.CalendarFragement;
import nl.elrilor.utils.DateUtils;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.calander)
public class CalendarActivity extends BaseSpiceActivity {

    private static final String TAG = CalendarActivity.class.getSimpleName();
    private CalendarPageAdapter calendarPageAdapter;
    @InjectView(R.id.listview)
    HorizontalListView pageIndicator;
    /**
     * One entry per week 1..40, held at index week - 1; after each scrollToWeek exactly one entry
     * is flagged as selected.
     */
    private LinkedList<WeekListItem> weekItems;
    private CalenderPageIndicatorAdapter calenderPageIndicatorAdapter;
    /**
     * Read once in onCreate and used by scrollToWeek to centre the selected indicator item.
     */
    private int screenWidthInPixels;
    /**
     * Holds what WeekCalendarFactory returns. It is null until the first parse succeeds and keeps
     * its earlier value when a parse fails.
     */
    private Map<Integer, WeekCalendar> weekCalanders;
    @InjectView(R.id.pager)
    ViewPager mViewPager;


    /**
     * Serves a fixed 40 pages, where page p shows week p + 1: position 0 is week 1 and position 39
     * is week 40.
     */
    public class CalendarPageAdapter extends FragmentPagerAdapter {
        public CalendarPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new CalendarFragement();
            Bundle bundle = CalendarFragement.createParameterBundle(position + 1);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int getCount() {
            return 40;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().post(new SetActionBarTitleEvent("Kalender"));
        weekItems = new LinkedList<WeekListItem>();
        for (int i = 1; i <= 40; i++) {
            weekItems.add(new WeekListItem(i));
        }

        //set initial selection to first item
        weekItems.get(0).setSelected(true);

        screenWidthInPixels = getResources().getDisplayMetrics().widthPixels;
        calendarPageAdapter = new CalendarPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(calendarPageAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0 and weeks at 1, hence the + 1.
                EventBus.getDefault().post(new CalendarWeekSelectedEvent(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Falls back to week 1 without a session; the indicator adapter receives this as its
        // initial week.
        int weekNumberToShow = 1;
        if (getUserSession() != null) {
            weekNumberToShow = getUserSession().getCurrentSelectedWeek();
        }

        calenderPageIndicatorAdapter = new CalenderPageIndicatorAdapter(this, null, null, weekItems,weekNumberToShow);
        pageIndicator.setAdapter(calenderPageIndicatorAdapter);
        pageIndicator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same 0-based to 1-based conversion as the pager listener.
                EventBus.getDefault().post(new CalendarWeekSelectedEvent(position + 1));
            }
        });

        // Has to run after both adapters are set, because scrollToWeek uses mViewPager, weekItems
        // and calenderPageIndicatorAdapter.
        setInitialWeek();
    }



    @Override
    protected void onResume() {
        super.onResume();


        // The feed is reloaded on every resume, and its result arrives through showData.
        loadInitialData();
    }

    private void setInitialWeek() {

        int currentSelectedWeek = 1;
        if (getUserSession() != null) {
            currentSelectedWeek = getUserSession().getCurrentSelectedWeek();
        }
        // The range check keeps scrollToWeek from indexing outside weekItems; a stored week of 0
        // or 41 leaves the pager on its first page.
        if (currentSelectedWeek >= 1 && currentSelectedWeek <= 40) {
            scrollToWeek(currentSelectedWeek);
            // onEvent scrolls again, and it also stores the week and sends the tracking hit.
            EventBus.getDefault().post(new CalendarWeekSelectedEvent(currentSelectedWeek));
        }
    }

    @Override
    protected boolean showData(String data) {
        try {
            weekCalanders = WeekCalendarFactory.getWeekCalanders(data);
            int currentSelectedWeek = 1;
            if (getUserSession() != null) {
                currentSelectedWeek = getUserSession().getCurrentSelectedWeek();
            }
            // Posts the stored week again once new data has been parsed.
            if (currentSelectedWeek >= 1 && currentSelectedWeek <= 40) {
                EventBus.getDefault().post(new CalendarWeekSelectedEvent(currentSelectedWeek));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // True only when parsing yields at least one week; after a JSONException the result
        // depends on what an earlier call left in weekCalanders.
        return weekCalanders != null && weekCalanders.size() > 0;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_myweek:
                int week = 1;
                if (getUserSession() != null) {
                    // Derives the week from today's date and the profile's getUitgerekendeDatum;
                    // without a session it stays 1.
                    week = DateUtils.zwangerSchapsWeek(new Date(), getUserSession().getUserProfile().getUitgerekendeDatum());
                }
                // Weeks outside 1..40 are skipped, as in setInitialWeek, because scrollToWeek
                // would index weekItems out of bounds.
                if (week >= 1 && week <= 40) {
                    EventBus.getDefault().post(new CalendarWeekSelectedEvent(week));
                }

                // The item counts as handled even when the week falls outside the range and
                // nothing is posted.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    protected String getFeedUrl() {
        return "zwangerenzo/kalender";
    }

    @Override
    protected long getCacheDuration() {
        // One day, which is 86,400,000 ms.
        return android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    public Map<Integer, WeekCalendar> getWeekCalanders() {
        return weekCalanders;
    }


    /**
     * EventBus delivers CalendarWeekSelectedEvent here by the onEvent naming convention. Every
     * selection path ends here, so the session's current week always matches the last posted week.
     */
    public void onEvent(CalendarWeekSelectedEvent event) {
        getUserSession().setCurrentSelectedWeek(event.getWeek());

        // The label is the week number as text, for example "12".
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Calendar")
                .setAction("Week")
                .setLabel(event.getWeek() + "")
                .build());

        scrollToWeek(event.getWeek());


    }

    /**
     * Expects week in 1..40; any other value makes weekItems.get throw.
     */
    private void scrollToWeek(int week) {
        int position = week - 1;
        mViewPager.setCurrentItem(position);
        // Clears every flag before setting one, so at most one item shows as selected.
        for (WeekListItem item : weekItems) {
            item.setSelected(false);
        }
        weekItems.get(position).setSelected(true);
        pageIndicator.setSelection(position);
        // Redraws the strip so the changed selection flags become visible.
        calenderPageIndicatorAdapter.notifyDataSetChanged();

        float indicatorItemWidthInPx = calenderPageIndicatorAdapter.getViewWidth();

        // centering the selected item
        int indicatorMargin = (int) ((screenWidthInPixels - indicatorItemWidthInPx) / 2);
        // Example: with a 1080 px screen and 120 px items, indicatorMargin is 480. Week 10 gives
        // position 9 and x = 9 * 120 - 480 = 600, which puts item 9 in the middle. Week 1 gives x
        // = -480.
        int x = (int) (position * indicatorItemWidthInPx - indicatorMargin);
        pageIndicator.scrollTo(x);
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }
}
