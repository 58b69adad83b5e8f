/*
 * Draws one round dot per page in a horizontal row and colours the selected page's dot apart from
 * the rest; scrolling leaves the dots as they are.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;
import com.iflytek.lab.util.CommonUtils;

/**
 * 圆点指示器：当前页的圆点用强调色
 */
public class PageIndicatorView implements PageIndicatorController {

    private final LinearLayout layout;

    public PageIndicatorView(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void setCount(int count) {
        layout.removeAllViews();
        Context context = layout.getContext();
        // Dots are 6 dp wide with 3 dp on each side, so each takes 12 dp of the row; a 4-page
        // intro needs 48 dp.
        int size = CommonUtils.dp2px(context, 6);
        for (int i = 0; i < count; i++) {
            // New dots have no background and stay invisible until onPageSelected colours them, so
            // call it after every setCount.
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            layout.addView(dot, params);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Context context = layout.getContext();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each call gives every dot a fresh oval; a position outside 0..count-1 leaves all
            // dots in the plain colour.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(context.getResources().getColor(i == position ? R.color.intro_button_able : R.color.intro_button_disable));
            layout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
