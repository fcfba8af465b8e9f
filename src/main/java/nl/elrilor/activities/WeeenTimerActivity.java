/*
 * Times contractions with a WeeTimer and shows them as a list and a chart. The timer's callbacks
 * update the time display and buttons, and each finished contraction is stored at the front of
 * weeen and in WeeRepository, after a pause record that spans the gap since the previous entry.
 * displayWeeen rebuilds both the list adapter, which holds the header with buttons, timer and
 * chart, and the chart from weeen. onResume and refresh events reload weeen from the repository,
 * and reset asks for confirmation before clearing timer, list, repository and chart.
 */
package nl.elrilor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fima.chartview.ChartView;
import com.fima.chartview.LinearSeries;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import nl.elrilor.R;
import nl.elrilor.adapters.WeeenAdapter;
import nl.elrilor.domain.Wee;
import nl.elrilor.domain.WeeTimer;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.repository.WeeRepository;
import nl.elrilor.requests.AdRequestFactory;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.weeentimer)
public class WeeenTimerActivity extends BaseActivity {

    private static final String TAG = WeeenTimerActivity.class.getSimpleName();

    @InjectView(R.id.list)
    ListView list;

    /**
     * These views live in the header layout, not the content layout, so they are looked up by hand
     * in onCreate instead of injected.
     */
    TextSwitcher currentTime;
    Button buttonStartWee;
    Button buttonStopWee;
    Button buttonResetTimer;
    private View header;
    private ChartView chartView;
    private WeeTimer weeTimer;
    /**
     * New entries are inserted at index 0, and onWeeFinished takes index 0 as the most recent
     * contraction when it computes a pause.
     */
    private List<Wee> weeen = new LinkedList<Wee>();
    private WeeenAdapter adapter;

    @Inject
    WeeRepository weeRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The "m:ss" format drops hours, so 3,725,000 ms shows as "2:05". The Date is formatted in
        // UTC, so a zone with a non-whole-hour offset does not shift the minutes.
        final SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        super.onCreate(savedInstanceState);

        header = View.inflate(this, R.layout.weeentimer_header, null);

        AdRequestFactory.buildAdRequest(header.findViewById(R.id.publisherAdView));

        FontUtils.setCustomFont(header, getAssets());

        currentTime = (TextSwitcher) header.findViewById(R.id.time);
        buttonStartWee = (Button)header.findViewById(R.id.btnStartWee);
        buttonStopWee = (Button)header.findViewById(R.id.btnStopWee);
        buttonResetTimer = (Button)header.findViewById(R.id.btnReset);
        chartView = (ChartView) header.findViewById(R.id.chart_view);

        final LinearSeries series = new LinearSeries();
        series.setLineColor(getResources().getColor(R.color.graph_line_color));
        series.setLineWidth(2);
        // A single point at (0,0) gives the chart a series before any data exists; displayWeeen
        // replaces it only once a contraction with a duration is present.
        series.addPoint(new LinearSeries.LinearPoint(0, 0));

        chartView.addSeries(series);

        weeTimer = new WeeTimer();

        weeTimer.setOnTimeChangedListener(new WeeTimer.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long newTime) {

                currentTime.setText(sdf.format(new Date(newTime)));

            }
        });

        weeTimer.setOnStateChangedListener(new WeeTimer.OnStateChangedListener() {
            @Override
            public void onStateChange(Wee.State newState) {

                // The start button is never toggled; only stop and reset change. Stop is shown
                // while a contraction runs, and reset once the timer is stopped or reset.
                switch(newState){
                    case WEE_STARTED:
                        buttonStopWee.setVisibility(View.VISIBLE);
                        buttonResetTimer.setVisibility(View.GONE);
                        break;
                    case WEE_PAUZED:
                        buttonStopWee.setVisibility(View.GONE);
                        buttonResetTimer.setVisibility(View.GONE);
                        break;
                    case TIMER_STOPPED:
                        buttonStopWee.setVisibility(View.GONE);
                        buttonResetTimer.setVisibility(View.VISIBLE);
                        break;
                    case TIMER_RESETTED:
                        buttonStopWee.setVisibility(View.GONE);
                        buttonResetTimer.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        weeTimer.setOnWeeFinishedListener(new WeeTimer.OnWeeFinishedListener() {
            @Override
            public void onWeeFinished(Wee wee) {

                // A pause record is made only when an earlier entry exists; it runs from that
                // entry's end to the new start, so an end at 10:00:00 and a start at 10:04:30 give
                // a pause of 4.5 minutes.
                if (weeen.size() > 0){
                    Wee vorigeWee = weeen.get(0);

                    Wee pauzeWee = new Wee();
                    pauzeWee.setStartTime(vorigeWee.getEndTime());
                    pauzeWee.setEndTime(wee.getStartTime());
                    pauzeWee.setType("Pauze");

                    // The pause goes in first and the contraction then at index 0, giving the
                    // order [contraction, pause, previous...].
                    weeen.add(0, pauzeWee);

                    // Each record is stored as it is created, so a later reload from the
                    // repository includes the pauses too.
                    weeRepository.insert(pauzeWee);
                }

                weeen.add(0, wee);
                weeRepository.insert(wee);

                displayWeeen();

            }
        });

        buttonStartWee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weeTimer.startWee();
            }
        });

        buttonStopWee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weeTimer.stopTimer();
            }
        });

        buttonResetTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset is not done directly; resetData first shows a confirmation dialog.
                resetData();
            }
        });

        // Both fades are cut to 100 ms, so the time text can change every tick without the
        // animations piling up.
        Animation in = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        in.setDuration(100);
        Animation out = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
        out.setDuration(100);

        currentTime.setInAnimation(in);
        currentTime.setOutAnimation(out);
        // The factory must be set before the first setText, because the TextSwitcher uses it to
        // create the two TextViews it switches between.
        currentTime.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView myText = new TextView(WeeenTimerActivity.this);
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(48);
                myText.setTag("light");
                myText.setTextColor(Color.BLACK);
                FontUtils.setCustomFont(myText, getAssets());
                return myText;
            }
        });

        currentTime.setText("0:00");

        // The header is handed to the adapter instead of being added to the list with
        // addHeaderView.
        adapter = new WeeenAdapter(this, header, null, weeen);
        list.setAdapter(adapter);
    }

    private void displayWeeen(){

        // A new adapter is built on every display, over the same weeen list.
        adapter = new WeeenAdapter(this, header, null, weeen);
        list.setAdapter(adapter);

        LinearSeries series = new LinearSeries();
        series.setLineColor(getResources().getColor(R.color.graph_line_color));
        series.setLineWidth(2);

        boolean seriesAdded = false;

        for(Wee wee : weeen){

            // Entries without a positive duration are skipped. Each other entry draws a triangle:
            // zero at its start, its length in seconds at its midpoint, zero at its end, so
            // 10:00:00 to 10:01:00 gives a peak of 60 at 10:00:30.
            if (wee.getDuration() > 0){

                seriesAdded = true;

                series.addPoint(new LinearSeries.LinearPoint(wee.getStartTime().getTime(), 0));

                long timeInBetween = wee.getStartTime().getTime() + ((wee.getEndTime().getTime() - wee.getStartTime().getTime()) / 2);

                // Integer division truncates, so 59,999 ms plots as 59 seconds.
                Long durationInSeconds = wee.getDuration() / 1000;

                // Pauses are plotted with a zero peak, drawing a flat line between contractions.
                if ("Pauze".equals(wee.getType())){
                    durationInSeconds = 0L;
                }

                series.addPoint(new LinearSeries.LinearPoint(timeInBetween, durationInSeconds));

                series.addPoint(new LinearSeries.LinearPoint(wee.getEndTime().getTime(), 0));
            }
        }

        // When no entry had a duration, the chart keeps what it showed before, such as the initial
        // (0,0) point.
        if (seriesAdded){
            chartView.clearSeries();

            chartView.addSeries(series);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.weeentimer)));

        showData();

    }

    /**
     * weeen is refilled in place, so the list object shared with the adapter and the timer
     * callbacks stays the same.
     */
    protected void showData() {

        List<Wee> newWeeen = weeRepository.findAllOrderedByStartDate();

        weeen.clear();
        weeen.addAll(newWeeen);

        displayWeeen();
    }

    public void onEvent(RefreshButtonPressedEvent e){

        showData();
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }

    private void resetData(){

        final AlertDialog confirmAlert = new AlertDialog.Builder(this).create();
        confirmAlert.setTitle(getString(R.string.data_reset_confirm_title));
        confirmAlert.setMessage(getString(R.string.data_reset_question));
        confirmAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // On confirmation the timer, the in-memory list, the stored records and the chart
                // are all cleared, and the time text is set back to "0:00" directly.
                weeTimer.resetTimer();

                weeen.clear();
                weeRepository.deleteAll();

                adapter.addItems(weeen);
                adapter.notifyDataSetChanged();

                chartView.clearSeries();

                currentTime.setText("0:00");
            }
        });
        confirmAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuleren", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmAlert.dismiss();
            }
        });

        // Showing a dialog for an activity that is finishing can fail because its window is going
        // away, so the dialog is only shown while the activity is still active.
        if (!isFinishing()){
            confirmAlert.show();
        }
    }

}
