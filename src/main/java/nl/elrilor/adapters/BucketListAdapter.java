package nl.elrilor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows the elements in rows of bucketSize cells of equal width, so a ListView works as a grid.
 * Positions given to getBucketElement and getItem are element positions; getCount and getView
 * count rows.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected List<T> elements;
	/**
	 * Must be at least 1; getCount divides by it.
	 */
	protected Integer bucketSize;

	public BucketListAdapter(Context ctx, List<T> elements) {
		this(ctx, elements, 1);
	}

	public BucketListAdapter(Context ctx, List<T> elements, Integer bucketSize) {
		this.ctx = ctx;
		this.elements = elements;
		this.bucketSize = bucketSize;
	}

	public Context getContext() {
		return ctx;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 elements in rows of 3 give (7 + 2) / 3 = 3 rows. The last row holds one
		// element and two empty cells.
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	@Override
	public T getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not an element position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		Class<?>[] cellClasses;
		// A convertView is reused only if it is a row built here, recognised by the array of cell
		// classes in its tag.
		if (convertView instanceof LinearLayout && convertView.getTag() instanceof Class<?>[]) {
			row = (LinearLayout) convertView;
			cellClasses = (Class<?>[]) row.getTag();
		} else {
			row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			cellClasses = new Class<?>[bucketSize];
			row.setTag(cellClasses);
		}

		for (int i = 0; i < bucketSize; i++) {
			// Row 2 with bucketSize 3: cells 0 to 2 hold elements 6, 7 and 8.
			int elementPosition = position * bucketSize + i;
			View oldCell = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell;
			if (elementPosition < elements.size()) {
				T element = getItem(elementPosition);
				// A cell view is only recycled for an element of the same class, so it has the
				// layout that the subclass inflated for that kind of element.
				View convertCell = element.getClass().equals(cellClasses[i]) ? oldCell : null;
				cell = getBucketElement(elementPosition, element, convertCell);
				cellClasses[i] = element.getClass();
			} else {
				// An empty cell keeps the cells of the last row as wide as the others.
				cell = new View(ctx);
				cellClasses[i] = null;
			}
			// When getBucketElement returns the old cell, it stays where it is; any other view
			// replaces the old cell at the same index.
			if (cell != oldCell) {
				if (oldCell != null) {
					row.removeViewAt(i);
				}
				// A view can have only one parent, so a cell still attached elsewhere is detached
				// first.
				if (cell.getParent() != null) {
					((ViewGroup) cell.getParent()).removeView(cell);
				}
				// Width 0 with weight 1: the cells share the row's width equally.
				row.addView(cell, i, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		return row;
	}

	/**
	 * Builds the view of the element at the given element position; convertView is a view that
	 * this method returned before for an element of the same class, or null.
	 */
	protected abstract View getBucketElement(int position, T element, View convertView);
}
