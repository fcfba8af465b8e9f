package nl.elrilor.components;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Tooltip is a static class to attach long-click tooltips to any view. When the
 * view is long-clicked, this class shows a Toast with the view description.
 *
 */
public class Tooltip {

	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	/**
	 * Set up a toast tooltip for the given view. The tooltip will show on long click, and
	 * use the view's content description as the text. If it doesn't have one, nothing
	 * is shown.
	 *
	 * @param view the view to set up the tooltip for
	 */
	public static void setup(final View view) {

		// This replaces any long-click listener already set on the view.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The description is read at each long click, so later changes to it are shown.
				return showCheatSheet(view, view.getContentDescription());
			}
		});

	}

	/**
	 * Set up a toast tooltip for the given view. The tooltip will show on long click. The
	 * tooltip text is specified by a resource ID.
	 *
	 * @param view the view to set up the tooltip for
	 * @param textResId the resource id of the text to show in the tooltip
	 */
	public static void setup(final View view, final int textResId) {

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, view.getContext().getString(textResId));
			}
		});

	}

	/**
	 * Set up a toast tooltip for the given view. The tooltip will show on long click. The
	 * tooltip text is specified by a CharSequence.
	 *
	 * @param view the view to set up the tooltip for
	 * @param text the text to show in the tooltip
	 */
	public static void setup(final View view, final CharSequence text) {

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, text);
			}
		});

	}

	/**
	 * Removes a tooltip from a view that previously had one associated using {@link #setup(android.view.View)}.
	 *
	 * @param view the view to remove the attached tooltip from.
	 */
	public static void remove(View view) {
		// This removes any long-click listener, not only one set by this class.
		view.setOnLongClickListener(null);
	}

	private static boolean showCheatSheet(final View view, final CharSequence text) {

		// Returning false leaves the long click unconsumed when there is no text.
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		final int[] screenPos = new int[2]; // origin is device display
		final Rect displayFrame = new Rect(); // visible area of the window
		view.getLocationOnScreen(screenPos);
		view.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = view.getContext();
		final int width = view.getWidth();
		final int height = view.getHeight();
		final int midx = screenPos[0] + width / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// 48 dp converted to pixels. For example, at density 2.0 this is 96 px.
		final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

		final Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Views nearer the top of the screen than one toast height get the toast below them, so it
		// is not pushed off screen.
		boolean showBelow = screenPos[1] < estimatedToastHeight;

		// Show the toast under the target view, top centered.
		if (showBelow) {
			// With CENTER_HORIZONTAL, the x offset is relative to the screen centre. A view
			// centred at 300 on a 1080 px screen gives 300 - 540 = -240.
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (midx - screenWidth / 2),
					screenPos[1] - displayFrame.top + height);
		} // or above the view.
		else {
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (midx - screenWidth / 2),
					(screenPos[1] - displayFrame.top - estimatedToastHeight)); }

		cheatSheet.show();
		return true;

	}

}
