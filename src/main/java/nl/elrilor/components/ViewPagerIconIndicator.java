/*
 * A HorizontalScrollView with no behaviour of its own; the three constructors pass straight to the
 * superclass, so layouts can declare it by this name.
 */
package nl.elrilor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ViewPagerIconIndicator extends HorizontalScrollView {

	public ViewPagerIconIndicator(Context context) {
		super(context);
	}

	public ViewPagerIconIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerIconIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
