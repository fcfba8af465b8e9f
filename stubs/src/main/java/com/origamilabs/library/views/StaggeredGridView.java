// Stand-in for StaggeredGridView: a scrolling view that shows the views of its adapter in columns.
package com.origamilabs.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.origamilabs.library.R;

/**
 * Builds every adapter view at once into equal-width vertical columns inside a scroll view and
 * rebuilds them all on each data change, whereas the library's grid reuses views and lays out only
 * visible ones.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    private final LinearLayout columnsLayout;
    private final int numColumns;
    private int itemMargin;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    /**
     * numColumns (2 when not given) and itemMargin come from the layout's attributes.
     */
    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        numColumns = Math.max(1, a.getInteger(R.styleable.StaggeredGridView_numColumns, 2));
        itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0);
        a.recycle();

        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < numColumns; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            columnsLayout.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(columnsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        fillColumns();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillColumns();
    }

    /**
     * Puts the adapter's views in the columns in turn: position 0 in the first, 1 in the second, and
     * so on.
     */
    private void fillColumns() {
        for (int i = 0; i < numColumns; i++) {
            ((LinearLayout) columnsLayout.getChildAt(i)).removeAllViews();
        }
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Columns are filled strictly in turn, so with 3 columns position 4 goes to column 1;
            // the library's grid instead places each item under the shortest column.
            LinearLayout column = (LinearLayout) columnsLayout.getChildAt(i % numColumns);
            final View view = adapter.getView(position, null, column);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(StaggeredGridView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
            column.addView(view, params);
        }
    }
}
