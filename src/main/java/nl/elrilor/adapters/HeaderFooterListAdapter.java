/*
 * Keeps one list of entries, an optional header view, the given elements and then an optional
 * footer view, and serves it to an Android list. Header and footer are returned as views
 * themselves, and every other position is drawn by the subclass through getItemView. View types
 * are numbered in order: header first, footer next, then each element class in the order it first
 * appears. The numbering is rebuilt whenever items are added or the data set changes.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class HeaderFooterListAdapter<E> extends BaseAdapter {

	private static final String TAG = HeaderFooterListAdapter.class
			.getSimpleName();
	private LayoutInflater mInflater;
	private View header, footer;
	private List<Object> entries;
	private final int additionalViewTypes;

	/**
	 * Header and footer are assigned before addItems, because addItems places them around the
	 * elements.
	 */
	public HeaderFooterListAdapter(final LayoutInflater layoutInflater,
			View header, View footer, final List<E> elements,
			final int additionalViewTypes) {
		mInflater = layoutInflater;
		this.header = header;
		this.footer = footer;
		this.additionalViewTypes = additionalViewTypes;
		addItems(elements);

		initViewTypes();
	}

	public HeaderFooterListAdapter(final Context context, View header,
			View footer, final List<E> elements, final int additionalViewTypes) {
		this(LayoutInflater.from(context), header, footer, elements,
				additionalViewTypes);
	}

	/**
	 * For example, with header and footer present and elements A, B, A, the header gets 0, the
	 * footer 1, A 2 and B 3; without a header, the footer becomes 0.
	 */
	private void initViewTypes() {
		int viewType = 0;

		// Cleared first, so the numbers follow the classes now present.
		viewtypes.clear();

		if (header != null) {
			headerItemType = viewType;
			viewtypes.put("header", viewType++);
		}

		if (footer != null) {
			footerItemType = viewType;
			viewtypes.put("footer", viewType++);
		}

		for (Object o : getEntries()) {
			// Identity tests skip the header and footer objects, which are already numbered by
			// name above.
			if (o != header && o != footer) {
				String className = o.getClass().getCanonicalName();
				if (viewtypes.get(className) == null) {
					viewtypes.put(className, viewType++);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		initViewTypes();
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces rather than appends, since a fresh list is built on each call; it does not notify
	 * observers itself.
	 */
	public void addItems(final List<E> elements) {
		entries = new LinkedList<Object>();
		if (header != null) {
			entries.add(header);
		}
		entries.addAll(elements);
		if (footer != null) {
			entries.add(footer);
		}

		initViewTypes();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing; a negative position still reaches
		// List.get and throws.
		return position >= entries.size() ? null : entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when an entry before them is removed.
		return position;
	}

	/**
	 * Returns the live list, so removing from it changes the count at once; notifyDataSetChanged
	 * then renumbers the types and redraws.
	 */
	public List<Object> getEntries() {
		return this.entries;
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		// Header and footer entries are views already, so convertView is ignored for them.
		if (getItem(position) instanceof View) {
			result = (View) getItem(position);
		} else {
			result = getItemView(position, convertView, parent);
		}

		return result;
	}

	/**
	 * Override this method in a subclass. Generate the view for an entry that
	 * is neither the header nor the footer here.
	 */
	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	private int getFooterPostion() {
		return getCount() - 1;
	}

	private Map<String,Integer> viewtypes = new HashMap<String,Integer>();

	public static int footerItemType = -2, headerItemType = -1;

	/**
	 * Fixed while the adapter lives, since a list reads it only when the adapter is attached:
	 * header and footer, and the element classes that the subclass gives.
	 */
	@Override
	public int getViewTypeCount() {
		// For example, a header, no footer and additionalViewTypes 1 give 2.
		return (header != null ? 1 : 0) + (footer != null ? 1 : 0) + additionalViewTypes;
	}

	/**
	 * Header and footer are matched by identity first; any other entry gets the number stored for
	 * its class name by initViewTypes.
	 */
	public int getItemViewType(int position) {
		if (getItem(position) == header) {
			return viewtypes.get("header");
		}
		if (getItem(position) == footer) {
			return viewtypes.get("footer");
		}

		Object o = getItem(position);
		String className = o.getClass().getCanonicalName();

		return viewtypes.get(className);
	}
}
