// Stand-in for SuperToolTips: the bubble that shows a tooltip's text inside a ToolTipRelativeLayout.
package com.haarman.supertooltips;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipView extends TextView {

    public ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(toolTip.getText());
        setBackgroundColor(toolTip.getColor());
        if (toolTip.hasShadow()) {
            setElevation(padding / 2f);
        }
    }

    /**
     * Takes the bubble off the screen.
     */
    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
