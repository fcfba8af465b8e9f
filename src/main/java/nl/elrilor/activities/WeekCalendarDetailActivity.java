/*
 * Pages through the 40 pregnancy weeks, one WeekCalendarDetailFragement per week. The starting
 * week comes from the intent extra, falls back to the week saved in the user session, and is week
 * 1 without a session. Each page change posts a week-selected event and a title event, saves the
 * week in the session and sends an analytics event. A menu item jumps to the week computed from
 * today and the due date.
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
import nl.elrilor.fragments.WeekCalendarDetailFragement;
import nl.elrilor.utils.DateUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.week_calendar_pager)
public class WeekCalendarDetailActivity extends BaseActivity {

	private static final String TAG = WeekCalendarDetailActivity.class.getSimpleName();
	
	private static final String WEEK_NUMBER = "Weeknumber";

	private LinkedList<WeekListItem> weekItems;

    @InjectView(R.id.pager)
    ViewPager mViewPager;

    private CalendarPageAdapter calendarPageAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weekItems = new LinkedList<WeekListItem>();
		
		for(int i = 1; i <= 40; i++){
			
			weekItems.add(new WeekListItem(i));
			
		}

		int weekNumber = 1;
		if (getUserSession() != null){
			// The session's saved week is only the default; an extra set through
			// createParameterBundle takes precedence.
			weekNumber = getIntent().getIntExtra(WEEK_NUMBER, getUserSession().getCurrentSelectedWeek());
		}

        calendarPageAdapter = new CalendarPageAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(calendarPageAdapter);


        final ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages are zero-based and weeks start at 1, so page 39 is week 40.
                int weeknummer = position + 1;
                EventBus.getDefault().post(new CalendarWeekSelectedEvent(weeknummer));
                EventBus.getDefault().post(new SetActionBarTitleEvent("Week " + weeknummer));

                getUserSession().setCurrentSelectedWeek(weeknummer);

                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Calendar ontwikkelingen")
                        .setAction("Week")
                        .setLabel("" + weeknummer)
                        .build());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.setOnPageChangeListener(onPageChange);


        // Page index is zero-based, so week 1 maps to page 0. Setting the item after the listener
        // is attached lets onPageSelected post the title and save the week for a non-zero page;
        // page 0 is already current, so week 1 is posted here, when there is a session to save it.
        mViewPager.setCurrentItem(weekNumber - 1);
        if (weekNumber == 1 && getUserSession() != null) {
            onPageChange.onPageSelected(0);
        }
	}

	@Override
	public void onResume(){
		super.onResume();
        // The title is posted again from the current page whenever the activity returns to the
        // front.
        int weeknummer = mViewPager.getCurrentItem()+1;
        EventBus.getDefault().post(new SetActionBarTitleEvent("Week "+weeknummer));
	}

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.calendar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch(item.getItemId()){
			case R.id.menu_myweek:

				// Without a session the jump goes to week 1.
				int weeknummer = 1;

				if(getUserSession() != null){

					weeknummer = DateUtils.zwangerSchapsWeek(new Date(), getUserSession().getUserProfile().getUitgerekendeDatum());
				}

                // ViewPager clamps the index to its page range, so a computed week below 1 or
                // above 40 lands on the first or last page.
                mViewPager.setCurrentItem(weeknummer - 1);

				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}
	
	/**
	 * Een hulp methode voor het aanmaken van een parameter bundel.
	 */
	public static Bundle createParameterBundle(int weeknummer) {
		// Stores the week under the key that onCreate reads with getIntExtra.
		Bundle bundle = new Bundle();
		
		bundle.putInt(WEEK_NUMBER, weeknummer);
		
		return bundle;
	}

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
     * FragmentManager, so each week's fragment is created once and then reused.
     */
    public class CalendarPageAdapter extends FragmentPagerAdapter {

        public CalendarPageAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f = new WeekCalendarDetailFragement();
            // The fragment receives the one-based week number, matching the numbering in
            // onPageSelected.
            Bundle bundle = WeekCalendarDetailFragement.createParameterBundle(position + 1);

            f.setArguments(bundle);

            return f;
        }

        @Override
        public int getCount() {

            // A fixed count of 40 pages, one per week from 1 to 40.
            return 40;
        }

    }

}
