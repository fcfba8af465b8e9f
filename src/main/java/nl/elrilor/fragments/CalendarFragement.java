/*
 * Shows one week's calendar page. The week number comes from the arguments, defaulting to 1, and
 * drives two buttons that open that week's detail and tips activities. Images and labels come from
 * the WeekCalendar map held by the hosting CalendarActivity. Labels are placed over the calendar
 * image in a pre-draw listener, once the image's measured width is known. Tapping the image or any
 * label clears the tooltip layout. createParameterBundle builds the argument bundle that
 * onViewCreated reads.
 */
package nl.elrilor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.haarman.supertooltips.ToolTipRelativeLayout;

import java.util.Map;

import nl.elrilor.R;
import nl.elrilor.activities.CalendarActivity;
import nl.elrilor.activities.WeekCalendarDetailActivity;
import nl.elrilor.activities.WeekCalendarTipsActivity;
import nl.elrilor.components.WeekCalendarLabelTextView;
import nl.elrilor.domain.WeekCalendar;
import nl.elrilor.domain.WeekCalendarLabel;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.InjectView;

public class CalendarFragement extends BaseFragment {

	/**
	 * Argument key shared by createParameterBundle and onViewCreated.
	 */
	private static final String WEEK_NUMBER = "Weeknumber";

	private int weekNumberToShow;

	@InjectView(R.id.kalenderImage)
	ImageView kalenderImage;

	@InjectView(R.id.lijnenImage)
	ImageView lijnenImage;

	@InjectView(R.id.labelsLayout)
	RelativeLayout labelsLayout;

	@InjectView(R.id.btnOntwikkelingen)
	Button buttonOntwikkelingen;

	@InjectView(R.id.btnTips)
	Button buttonTips;

	@InjectView(R.id.tooltipframelayout)
	ToolTipRelativeLayout toolTipRelativeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_page, container, false);
	}

	AQuery aq;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(view);

		// The arguments are expected to come from createParameterBundle; a bundle without the key
		// yields week 1.
		weekNumberToShow = getArguments().getInt(WEEK_NUMBER, 1);

		// aq.id selects the view, and the chained text and clicked calls apply to that view.
		aq.id(R.id.btnOntwikkelingen)
				.text("Ontwikkelingen in week " + weekNumberToShow)
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								WeekCalendarDetailActivity.class);
						i.putExtras(WeekCalendarDetailActivity
								.createParameterBundle(weekNumberToShow));
						startActivity(i);
					}
				});

		aq.id(R.id.btnTips)
				.text("Tips voor week " + weekNumberToShow)
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								WeekCalendarTipsActivity.class);
						i.putExtras(WeekCalendarTipsActivity
								.createParameterBundle(weekNumberToShow));
						startActivity(i);
					}
				});
		showData();
	}

	/**
	 * Draws nothing unless the host is a CalendarActivity whose map is loaded; the week's entry is
	 * then looked up by weekNumberToShow.
	 */
	private void showData() {
		final FragmentActivity activity = getActivity();

		if (activity instanceof CalendarActivity) {
			CalendarActivity calendarActivity = (CalendarActivity) activity;

			Map<Integer, WeekCalendar> weekCalanders = calendarActivity
					.getWeekCalanders();
			if (weekCalanders != null) {
				final WeekCalendar weekCalendar = weekCalanders
						.get(weekNumberToShow);
				// Runs before the week check, so a week with no entry leaves an empty label layer
				// rather than labels from an earlier call.
				labelsLayout.removeAllViews();
				// Only show data if there is something to show.
				if (weekCalendar != null) {
					// The image is loaded with memory and file caching on, no target width, no
					// fallback, a fade-in and preserved aspect ratio.
					aq.id(kalenderImage)
							.image(weekCalendar.getKalenderImageUrl(), true,
									true, 0, 0, null, AQuery.FADE_IN,
									AQuery.RATIO_PRESERVE)
							.clicked(new OnClickListener() {

								@Override
								public void onClick(View v) {
									toolTipRelativeLayout.removeAllViews();
								}
							});

					aq.id(lijnenImage).image(weekCalendar.getLijnenImageUrl(),
							true, true, 0, 0, null, AQuery.FADE_IN,
							AQuery.RATIO_PRESERVE);
					final ImageView iv = aq.id(kalenderImage).getImageView();
					// A one-element array lets the anonymous listener change a flag held in a
					// final local.
					final boolean[] labelsDrawn = new boolean[] { false };
					ViewTreeObserver vto = iv.getViewTreeObserver();
					// Labels are placed once the image width is known.
					vto.addOnPreDrawListener(new OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							// onPreDraw runs before every draw until the listener removes itself.
							// The flag limits label creation to the first pass, when the measured
							// width is available for positioning.
							if (!labelsDrawn[0]) {
								// The measured width is passed to each label view so it can
								// position itself relative to the image.
								final int finalWidth = iv.getMeasuredWidth();
								for (WeekCalendarLabel label : weekCalendar
										.getLabels()) {
									TextView tv = new WeekCalendarLabelTextView(
											activity, label,
											toolTipRelativeLayout, finalWidth);
									tv.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											toolTipRelativeLayout
													.removeAllViews();
										}
									});
									labelsLayout.addView(tv);
								}
								labelsDrawn[0] = true;
								// Removed from the window's observer, into which the one it was
								// added to is merged; the page may be detached by now.
								activity.getWindow().getDecorView().getViewTreeObserver()
										.removeOnPreDrawListener(this);
							}
							// Returning true lets the current draw pass go ahead.
							return true;
						}
					});
					// Runs before the pre-draw listener has added the labels, so those labels are
					// not present when the font is applied.
					FontUtils.setCustomFont(getView(), getActivity()
							.getAssets());
				}
			}
		}
	}

	/**
	 * Create a bundle that is needed to create a fragment with a parameter.
	 */
	public static Bundle createParameterBundle(int weekNumber) {
		// Stores the week under WEEK_NUMBER, the key onViewCreated reads back.
		Bundle bundle = new Bundle();
		bundle.putInt(WEEK_NUMBER, weekNumber);
		return bundle;
	}
}
