/*
 * Times consecutive periods marked by start, pause, stop and reset calls, reporting each closed
 * period and the running elapsed time to listeners. Each state change closes the current Wee,
 * reports it while the ticker runs, then opens a new Wee starting now. The static Handler reposts
 * a runnable each second and is shared by all instances. The finish listener must be set before
 * any change made while ticking, because it is called without a null check.
 */
package nl.elrilor.domain;

import android.os.Handler;

import java.util.Date;

/**
 * This is the timer used for Wee
 *
 */
public class WeeTimer {

	private static Handler timerHandler;
	private OnStateChangedListener onStateChangedListener;
	private OnTimeChangedListener onTimeChangedListener;
	private OnWeeFinishedListener onWeeFinishedListener;
	private Wee currentWee;

	protected final Runnable update = new Runnable() {
		@Override
		public void run() {
			if (onTimeChangedListener != null) {
				onTimeChangedListener.onTimeChanged(System.currentTimeMillis() - currentWee.getStartTime().getTime());
			}
			if (timerHandler != null) {
				timerHandler.postDelayed(this, 1000);
			}
		}
	};

	private void setState(final Wee.State newState) {
		if (currentWee != null) {
			currentWee.setEndTime(new Date());
			if (timerHandler != null) {
				// The closed period is labelled by what it was: starting a Wee ends a Pauze,
				// pausing ends a Wee, and stopping uses the closed period's own state.
				if (Wee.State.WEE_STARTED.equals(newState)) {
					currentWee.setType("Pauze");
				}
				if (Wee.State.WEE_PAUZED.equals(newState)) {
					currentWee.setType("Wee");
				}
				if (Wee.State.TIMER_STOPPED.equals(newState) && Wee.State.WEE_STARTED.equals(currentWee.getState())) {
					currentWee.setType("Wee");
				}
				if (Wee.State.TIMER_STOPPED.equals(newState) && Wee.State.WEE_PAUZED.equals(currentWee.getState())) {
					currentWee.setType("Pauze");
				}
				onWeeFinishedListener.onWeeFinished(currentWee);
			}
			currentWee.setState(newState);
		}
		if (onStateChangedListener != null) {
			onStateChangedListener.onStateChange(newState);
		}
		currentWee = new Wee();
		currentWee.setState(newState);
		currentWee.setStartTime(new Date());
	}

	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
	}

	public void setOnWeeFinishedListener(OnWeeFinishedListener onWeeFinishedListener) {
		this.onWeeFinishedListener = onWeeFinishedListener;
	}

	public void startWee() {
		setState(Wee.State.WEE_STARTED);
		// Only the first start creates the handler, so a start while ticking posts no second
		// runnable.
		if (timerHandler == null) {
			timerHandler = new Handler();
			timerHandler.post(update);
		}
	}

	public void pauze() {
		setState(Wee.State.WEE_PAUZED);
	}

	public void stopTimer() {
		setState(Wee.State.TIMER_STOPPED);
		if (timerHandler != null) {
			timerHandler.removeCallbacks(update);
			timerHandler = null;
		}
	}

	public void resetTimer() {
		if (timerHandler != null) {
			timerHandler.removeCallbacks(update);
			timerHandler = null;
		}
		// The handler is cleared before setState, so the period closed by a reset is not reported.
		setState(Wee.State.TIMER_RESETTED);
	}

	public interface OnStateChangedListener {
		void onStateChange(Wee.State state);
	}

	public interface OnTimeChangedListener {
		void onTimeChanged(long millis);
	}

	public interface OnWeeFinishedListener {
		void onWeeFinished(Wee wee);
	}

}
