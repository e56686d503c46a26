/*
 * Sets one typeface, loaded from the app's assets, on every TextView under an activity's decor
 * view. The typeface is loaded on first use and cached in a static field for later calls.
 */
package com.vallabex.fetalheartrate.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView of an activity the app's one typeface.
 */
public class FontUtil {
    private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    private static Typeface sTypeface;

    public static void changeAllFont(Activity activity) {
        // Loaded only once and reused for every activity after that.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), FONT_PATH);
        }
        // Only views present at this call are changed. Views added later keep their own font.
        changeFont(activity.getWindow().getDecorView());
    }

    private static void changeFont(View view) {
        // Buttons and EditTexts extend TextView, so they change too.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(sTypeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeFont(group.getChildAt(i));
            }
        }
    }
}
