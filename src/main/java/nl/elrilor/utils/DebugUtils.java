package nl.elrilor.utils;

import android.util.Log;
import android.view.View;

/**
 * Helper class to make debugging views easier, some convenient methods added
 * here to give quick and dirty information
 */
public class DebugUtils {
	private static final String TAG = DebugUtils.class.getSimpleName();

	/**
	 * Logs the drawable states of a view, one line per state
	 * 
	 * @param prefix a prefix to prepend to lines describing
	 * 	a particular view state
	 * @param view a view to log the state info for
	 */
	public static void printViewStates(String prefix, View view) {
		// Each entry is an android.R.attr state id. States not listed are logged with their raw
		// number.
		for (int i : view.getDrawableState()) {
			String state = "Unknown state " + i;
			switch (i) {
			case android.R.attr.state_focused:
				state = "state_focused";
				break;
			case android.R.attr.state_window_focused:
				state = "state_window_focused";
				break;
			case android.R.attr.state_enabled:
				state = "state_enabled";
				break;
			case android.R.attr.state_checkable:
				state = "state_checkable";
				break;
			case android.R.attr.state_checked:
				state = "state_checked";
				break;
			case android.R.attr.state_selected:
				state = "state_selected";
				break;
			case android.R.attr.state_single:
				state = "state_single";
				break;
			case android.R.attr.state_pressed:
				state = "state_pressed";
				break;
			case android.R.attr.state_activated:
				state = "state_activated";
				break;
			case android.R.attr.state_accelerated:
				state = "state_accelerated";
				break;
			}

			// One log line per active drawable state, so a view with no states logs nothing.
			Log.d(TAG, prefix + " View.drawableState: " + state);
		}
	}

}
