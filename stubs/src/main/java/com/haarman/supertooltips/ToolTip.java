// Stand-in for SuperToolTips: the text, color and shadow of a tooltip, set fluently.
package com.haarman.supertooltips;

import android.graphics.Color;

public class ToolTip {

    private String text;
    private int color = Color.WHITE;
    private boolean shadow;

    public ToolTip withText(String text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }
}
