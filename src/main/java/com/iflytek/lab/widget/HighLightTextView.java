package com.iflytek.lab.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * A text view that colours each place where a keyword stands in its text.
 */
public class HighLightTextView extends AppCompatTextView {

    private static final int HIGHLIGHT_COLOR = 0xFFE8553E;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the keyword in the text shown. */
    public void highLight(String keyword) {
        CharSequence text = getText();
        highLight(keyword, text == null ? null : text.toString());
    }

    /** Shows the text with the keyword coloured. */
    public void highLight(String keyword, String text) {
        if (text == null || TextUtils.isEmpty(keyword)) {
            setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int index = text.indexOf(keyword);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(keyword, index + keyword.length());
        }
        setText(spannable);
    }
}
