package nl.elrilor.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The View to use to show the slides.
 */
public class SlideShowGallery extends Gallery {

	@SuppressWarnings("unused")
	private static final String TAG = SlideShowGallery.class.getSimpleName();

	private Timer mSliderTimer;
	private TimerTask mSliderTimerTask;

	private Timer mRestartSliderTimer;

	public SlideShowGallery(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideShowGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideShowGallery(final Context context) {
		super(context);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Every adapter change restarts the slide show; if the timer is already running this call
		// does nothing, since a task already exists.
		startSliderTimer();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Hiding the view stops the timer, so no slide changes are posted while it is off screen.
		if (visibility == View.VISIBLE) {
			startSliderTimer();
		} else {
			stopSliderTimer();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// if user forced a rollover, pause the slide show for a longer period
		stopSliderTimer();
		// A fling pauses automatic sliding for 20000 ms (20 seconds) instead of the normal 5000 ms
		// interval, and then restarts the timer.
		scheduleRestartSliderTimer(20000);
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/* The timer that handles the changing of the displayed slides */

	private synchronized void startSliderTimer() {
		if (mSliderTimer == null) {
			mSliderTimer = new Timer();
		}

		if (mSliderTimerTask == null) {
			mSliderTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The position wraps to 0 after the last item. For example, with 4 items,
					// position 3 is followed by 0.
					int nextPos = getSelectedItemPosition() + 1;
					if (nextPos > getCount() - 1) {
						nextPos = 0;
					}
					final int newPos = nextPos;

					Activity context = ((Activity) getContext());
					// The TimerTask runs on the timer's own thread, so selection changes are
					// posted to the handler created with the view to reach the UI thread.
					handler.post(new Runnable() {
						public void run() {
							// Stopping the timer here still lets this one pending selection change
							// run.
							if (!isShown()) {
								stopSliderTimer();
							}
							setAnimationDuration(500);
							setSelection(newPos, true);
						}
					});

				}
			};
			// The first slide change comes after 5 seconds, then one every 5 seconds.
			mSliderTimer.schedule(mSliderTimerTask, 5000, 5000);
		}
	}

	/**
	 * Cancels and clears both the timer and the task, so the next start creates fresh ones; a
	 * cancelled Timer cannot schedule again. Synchronized like startSliderTimer, which a restart
	 * runs on the restart timer's thread.
	 */
	public synchronized void stopSliderTimer() {
		if (mSliderTimer != null) {
			mSliderTimer.cancel();
			mSliderTimer = null;
		}
		if (mSliderTimerTask != null) {
			mSliderTimerTask.cancel();
			mSliderTimerTask = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		startSliderTimer();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopSliderTimer();
		// A pending restart would start the slides again on the detached view.
		if (mRestartSliderTimer != null) {
			mRestartSliderTimer.cancel();
			mRestartSliderTimer = null;
		}
		super.onDetachedFromWindow();
	}

	private void scheduleRestartSliderTimer(int delay) {

		if (mRestartSliderTimer == null) {
			mRestartSliderTimer = new Timer();
		}

		// Any pending restart is cancelled, so repeated flings push the restart back to the last
		// fling plus the delay.
		if (mRestartSliderTimerTask != null) {
			mRestartSliderTimerTask.cancel();
			mRestartSliderTimerTask = null;
		}

		if (mRestartSliderTimerTask == null) {
			mRestartSliderTimerTask = new TimerTask() {
				@Override
				public void run() {
					startSliderTimer();
				}
			};
			// The restart timer is reused between calls, until the view is detached; only its task
			// is replaced.
			mRestartSliderTimer.schedule(mRestartSliderTimerTask, delay);
		}

	}

	private TimerTask mRestartSliderTimerTask;
	final Handler handler = new Handler();

	/**
	 * Defines a listener for click events on gallery items.
	 */
	public interface ItemClickedEventListener {
		public void onClick(Object argument);
	}
}
