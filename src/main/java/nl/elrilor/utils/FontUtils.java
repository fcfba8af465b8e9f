package nl.elrilor.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    private static final String FONT = "fonts/Roboto-Light.ttf";

    /**
     * Loaded once and shared, as every screen uses the same font.
     */
    private static Typeface typeface;

    /**
     * Gives the view and every TextView below it the app's font; a null view is left alone.
     */
    public static void setCustomFont(final View view, final AssetManager assets) {
        // Checked before ViewGroup; Button and EditText are TextViews, so they get the font as
        // well.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(assets));
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Recurses, so nested groups at any depth are covered.
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFont(group.getChildAt(i), assets);
            }
        }
    }

    private static Typeface getTypeface(final AssetManager assets) {
        if (typeface == null) {
            // Created from the first AssetManager passed; later calls reuse it whatever assets
            // they pass.
            typeface = Typeface.createFromAsset(assets, FONT);
        }
        return typeface;
    }
}
