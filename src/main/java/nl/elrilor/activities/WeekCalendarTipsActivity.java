/*
 * Shows one tip page per week in a ViewPager of 40 pages, where page i holds a
 * WeekCalendarTipFragement for week i + 1. The start week comes from an intent extra and defaults
 * to the week stored in the user session, or to week 1 when there is no session. Each page
 * selection posts a CalendarWeekSelectedEvent and a title event, saves the week in the session and
 * sends an analytics event. onResume posts the title again, and a menu item jumps to the week that
 * DateUtils.zwangerSchapsWeek computes for today.
 */
package nl.elrilor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;

import nl.elrilor.R;
import nl.elrilor.adapters.WeekListItem;
import nl.elrilor.events.CalendarWeekSelectedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.fragments.WeekCalendarTipFragement;
import nl.elrilor.utils.DateUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.week_calendar_pager)
public class WeekCalendarTipsActivity extends BaseActivity {

    private static final String TAG = WeekCalendarTipsActivity.class.getSimpleName();
    private static final String WEEK_NUMBER = "Weeknumber";
    private CalendarPageAdapter calendarPageAdapter;
    @InjectView(R.id.pager) ViewPager mViewPager;
    private LinkedList<WeekListItem> weekItems;

    /**
     * Stores the week under the same key that onCreate reads from its intent extras.
     */
    public static Bundle createParameterBundle(int weeknumber) {
        Bundle bundle = new Bundle();
        bundle.putInt(WEEK_NUMBER, weeknumber);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weekItems = new LinkedList<WeekListItem>();

        // Builds 40 entries, weeks 1 to 40, the same count the page adapter reports.
        for (int i = 1; i <= 40; i++) {
            weekItems.add(new WeekListItem(i));
        }

        // Runs before the session is read below; the code after it still falls back to week 1 when
        // no session exists.
        checkForRequiredUserSession();

        int weekNumbeInCalendar = 1;
        if (getUserSession() != null) {
            // A missing extra falls back to the week last saved by the page listener, so the
            // screen reopens on that week.
            weekNumbeInCalendar = getIntent().getIntExtra(WEEK_NUMBER, getUserSession().getCurrentSelectedWeek());
        }

        calendarPageAdapter = new CalendarPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(calendarPageAdapter);

        final ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based and weeks one-based: page 0 is week 1 and page 39 is week
                // 40.
                int weeknumber = position + 1;

                EventBus.getDefault().post(new CalendarWeekSelectedEvent(weeknumber));
                EventBus.getDefault().post(new SetActionBarTitleEvent("Week "+weeknumber));

                if (getUserSession() != null){
                    getUserSession().setCurrentSelectedWeek(weeknumber);
                }

                // The label is the week as text, for example "12" for page 11.
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Calendar tips")
                        .setAction("Week")
                        .setLabel("" + weeknumber)
                        .build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };
        // Set before setCurrentItem below, so the initial jump is reported the same way as a
        // swipe.
        mViewPager.setOnPageChangeListener(onPageChange);

        mViewPager.setCurrentItem(weekNumbeInCalendar - 1);
        // Page 0 is already current, so setCurrentItem(0) selects nothing: week 1 is posted here.
        if (weekNumbeInCalendar == 1) {
            onPageChange.onPageSelected(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted again here so the title follows the page shown; for example, page 4 gives "Week
        // 5".
        int currentItem = mViewPager.getCurrentItem();
        EventBus.getDefault().post(new SetActionBarTitleEvent("Week "+(currentItem + 1)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case R.id.menu_myweek:
                int weekNumber = 1;

                if (getUserSession() != null){
                    // Without a session the jump goes to week 1, which is page 0.
                    weekNumber = DateUtils.zwangerSchapsWeek(new Date(), getUserSession().getUserProfile().getUitgerekendeDatum());
                }

                // Moving to a different page fires the listener above, which saves and reports
                // that week.
                mViewPager.setCurrentItem(weekNumber - 1);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }

    /**
     * Hands the pager a new fragment for a position, with the week number as its argument;
     * FragmentPagerAdapter keeps the fragments it has made and calls getItem only for positions it
     * has none for.
     */
    public class CalendarPageAdapter extends FragmentPagerAdapter {



        public CalendarPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new WeekCalendarTipFragement();
            Bundle args = WeekCalendarTipFragement.createParameterBundle(position+1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at 40 pages, one for each week built in onCreate.
            return 40;
        }
    }
}
