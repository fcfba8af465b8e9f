package nl.elrilor.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that shows all views of its adapter in one row and scrolls them sideways. A tap on a
 * view reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Only stored; it does not change drawing or scrolling.
	 */
	private int selectedPosition = INVALID_POSITION;
	/**
	 * The scroll position asked for; it is kept within the row once the row has been laid out.
	 */
	private int wantedX;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	private final GestureDetector gestureDetector;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what makes the detector go on to report the scroll
				// and the tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the content follows the
				// finger.
				scrollTo((int) (getScrollX() + distanceX));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out from x = 0, so the scroll is added. A tap at 50 with
				// scrollX 200 hits the child that covers 250.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index is the adapter position, because fillChildren adds one
						// view per position, in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// Old views are dropped first, so views of the previous adapter are never offered to the
		// new one for reuse.
		removeAllViewsInLayout();
		fillChildren();
	}

	/**
	 * Asks the adapter for every view again, handing it the old view at that position to reuse.
	 */
	private void fillChildren() {
		// No adapter means no children.
		int count = adapter == null ? 0 : adapter.getCount();
		View[] views = new View[count];
		for (int i = 0; i < count; i++) {
			// All views are built before the old ones are removed, so each position is offered its
			// current view to reuse.
			views[i] = adapter.getView(i, i < getChildCount() ? getChildAt(i) : null, this);
		}
		removeAllViewsInLayout();
		for (View view : views) {
			LayoutParams params = view.getLayoutParams();
			// A view without params gets its own width and the full height of the list.
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// Adding without a layout request for each view; requestLayout runs once after all are
			// added.
			addViewInLayout(view, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public void setSelection(int position) {
		selectedPosition = position;
	}

	/**
	 * Scrolls the row so that x is at the left edge, kept between the start and the end of the row.
	 */
	public void scrollTo(int x) {
		wantedX = x;
		// The row's width is the right edge of the last child. Before the first layout this is 0,
		// so x is clamped to 0; wantedX keeps the requested value for onLayout.
		int rowWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		// A 900 px row in a 300 px view gives maxX 600, so scrollTo(800) scrolls to 600. A row
		// narrower than the view gives 0.
		int maxX = Math.max(0, rowWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each child take its own width; the height is capped by the
			// list's height unless that is also unspecified.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Uses the exact height when given, otherwise the tallest child, capped by an AT_MOST
		// limit.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: heightMode == MeasureSpec.AT_MOST ? Math.min(heightSize, maxChildHeight) : maxChildHeight;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Reapplies the requested scroll, because the row's width may have changed in this layout.
		scrollTo(wantedX);
	}

	/**
	 * All touches go to the gesture detector: a drag scrolls the row, a tap clicks the item.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is consumed here, so children never receive touches themselves.
		gestureDetector.onTouchEvent(ev);
		return true;
	}
}
