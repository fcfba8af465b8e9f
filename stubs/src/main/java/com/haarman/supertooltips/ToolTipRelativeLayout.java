// Stand-in for SuperToolTips: a RelativeLayout laid over the screen that shows tooltip bubbles.
package com.haarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a bubble with the tooltip just below the view; the view may sit in another layout.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        int[] layoutLocation = new int[2];
        int[] viewLocation = new int[2];
        getLocationOnScreen(layoutLocation);
        view.getLocationOnScreen(viewLocation);

        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, viewLocation[0] - layoutLocation[0]);
        params.topMargin = Math.max(0, viewLocation[1] - layoutLocation[1] + view.getHeight());
        addView(toolTipView, params);
        return toolTipView;
    }
}
