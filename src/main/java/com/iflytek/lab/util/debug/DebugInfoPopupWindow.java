/*
 * Shows debugging text in a dark popup that fills the screen width and half its height, with the
 * text scrollable and selectable.
 */
package com.iflytek.lab.util.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup of debugging text, closed by a tap outside it.
 */
public class DebugInfoPopupWindow extends PopupWindow {

    public DebugInfoPopupWindow(Context context, String content) {
        super(context);
        // Converts 12 dp to pixels, so at density 2.0 the padding is 24 px.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextIsSelectable(true);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(content);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        setContentView(scrollView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half the screen height in pixels, so a 1920 px tall display gives a 960 px popup.
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        // Focus lets the popup take touches and the back key.
        setFocusable(true);
    }
}
