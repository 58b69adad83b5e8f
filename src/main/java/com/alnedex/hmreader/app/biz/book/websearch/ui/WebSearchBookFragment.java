/*
 * Shows a search field that works only as a tap target: tapping it opens the web book search
 * through BookReadListenActivity and records a flag that the user clicked it. When the view is
 * created, the title bar is first pushed below a translucent status bar, then the field is looked
 * up and wired, then its soft keyboard is suppressed. That last step depends on the field already
 * being set by the previous one.
 */
package com.alnedex.hmreader.app.biz.book.websearch.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.shelf.AsyncPreferences;

import java.lang.reflect.Method;

public class WebSearchBookFragment extends BaseFragment2 {

    private EditText searchInput;

    public static WebSearchBookFragment newInstance() {
        return new WebSearchBookFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_web_search_book, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustTitleMargin(view);
        initViews(view);
        // Must run after initViews, because it dereferences searchInput, which is null until
        // initViews assigns it.
        disableSoftKeyboard();
    }

    private void initViews(View container) {
        searchInput = (EditText) container.findViewById(R.id.btn_web_search_book);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        // A tap launches the search screen instead of starting text entry, which is why the
        // keyboard is suppressed below.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebSearch();
            }
        });
    }

    private void launchWebSearch() {
        BookReadListenActivity.webSearch(getContext(), null, false, getLogBundle());
        // Each launch sets the flag to true again; the write happens asynchronously, so it may
        // land after the new screen starts.
        AsyncPreferences.getInstance().putBooleanAsync("click.web.search.book", true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void btnPlayFragment() {
        startPlay(R.drawable.audio_animation_other, true);
    }

    public void adjustTitleMargin(View view) {
        // The cast assumes title_layout sits inside a RelativeLayout. On API 19 and above the top
        // margin equals the status bar height in pixels, for example 72 for a 24dp bar at density
        // 3, so the title clears the bar; below 19 the margins are reset to zero.
        if (AppConfig.isTranslucentStatusBarEnabled()) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            if (Build.VERSION.SDK_INT < 19) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {//有活动状态栏 避免重叠显示
                layoutParams.setMargins(0, CommonUtils.getStatusBarHeight(getContext()), 0, 0);
            }
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    public void disableSoftKeyboard() {
        // On API 10 and below, TYPE_NULL blocks text input entirely. On newer levels
        // setShowSoftInputOnFocus(false) is looked up by reflection; if the lookup or call throws,
        // the exception is swallowed and the default keyboard behaviour remains.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            searchInput.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Class<EditText> widgetEditText = EditText.class;
                Method method = widgetEditText.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(searchInput, false);
            } catch (Exception ignored) {

            }
        }
    }

}
