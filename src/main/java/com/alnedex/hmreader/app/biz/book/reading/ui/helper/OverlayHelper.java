/*
 * Lays a full-screen guide text over the reading page the first time it is shown. A tap removes
 * the guide and saves a preference flag, so it never shows again.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * 第一次阅读时在页面上盖一层操作说明（左右翻页、中间开菜单），点一下消失，以后不再出现
 */
public class OverlayHelper {

    private static final String KEY_SHOWN = "read_guide_shown";

    /**
     * Set once the guide is added and not cleared on tap, so each helper adds the guide at most
     * once.
     */
    private View overlay;

    public void show(Fragment fragment, final ViewGroup root) {
        // Skips when this helper already added the guide, when there is no root or context, or
        // when the flag says the guide was already seen.
        if (overlay != null || root == null || fragment.getContext() == null
                || PreferenceUtils.getInstance().getBoolean(KEY_SHOWN, false)) {
            return;
        }
        TextView guide = new TextView(fragment.getContext());
        guide.setText(R.string.read_guide_text);
        guide.setGravity(Gravity.CENTER);
        guide.setTextColor(fragment.getResources().getColor(R.color.read_menu_text));
        guide.setTextSize(16);
        guide.setLineSpacing(0, 1.6f);
        guide.setBackgroundResource(R.color.read_guide_background);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(v);
                // The flag is saved only on a tap, so a guide that was never tapped shows again
                // the next time a helper is asked.
                PreferenceUtils.getInstance().putBoolean(KEY_SHOWN, true);
            }
        });
        overlay = guide;
        root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
