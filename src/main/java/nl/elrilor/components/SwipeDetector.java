/*
 * Turns a touch into one of four swipe callbacks: the down event records the start point, and the
 * matching up event compares the distance moved against MIN_DISTANCE pixels. Horizontal movement
 * is checked first, so a diagonal drag past the threshold on both axes reports only the horizontal
 * direction. Returning true for the down event lets the listener receive the later up event.
 */
package nl.elrilor.components;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
	/**
	 * Each callback is empty by default, so a caller overrides only the directions it needs.
	 */
	public static class OnSwipeListener {
		public void onLeftToRightSwipe() {
		}

		public void onRightToLeftSwipe() {
		}

		public void onTopToBottomSwipe() {
		}

		public void onBottomToTopSwipe() {
		}
	}

	private float downX;
	private float downY;
	private float upX;
	private float upY;

	static final int MIN_DISTANCE = 50;

	// Swipe listener
	private final OnSwipeListener onSwipeListener;

	final static String logTag = "ActivitySwipeDetector";

	public SwipeDetector(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// A positive delta means the finger moved left or up; e.g. down at x=300 and up at
			// x=200 gives deltaX=100, a right-to-left swipe.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					this.onSwipeListener.onLeftToRightSwipe();
					return true;
				}
				if (deltaX > 0) {
					this.onSwipeListener.onRightToLeftSwipe();
					return true;
				}
			}

			// swipe vertical?
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) {
					this.onSwipeListener.onTopToBottomSwipe();
					return true;
				}
				if (deltaY > 0) {
					this.onSwipeListener.onBottomToTopSwipe();
					return true;
				}
			} else {
				// Reached only when neither axis moved more than MIN_DISTANCE; the message reports
				// the horizontal distance only.
				Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
						+ " long, need at least " + MIN_DISTANCE);
				return false; // We don't consume the event
			}

			return false;
		}
		}
		// Move and other actions are not consumed.
		return false;
	}
}
