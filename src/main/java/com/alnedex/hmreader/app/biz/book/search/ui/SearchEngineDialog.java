/*
 * Shows the search engines in a focusable popup list and reports the engine tapped. The
 * constructor builds the list, attaches a view to the engine presenter and asks it to refresh; the
 * presenter's showEngines then fills the list with a new adapter. A tap hands the row's engine to
 * the listener, if one is set, and dismisses the popup. Each dismissal detaches the presenter.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchEnginePresenter;

import java.util.List;

/**
 * Drop-down list of the search engines; the one tapped is handed to the listener.
 */
public class SearchEngineDialog extends PopupWindow {

    public interface OnEngineSelectListener {
        void onEngineSelected(SearchEngine engine);
    }

    private final ListView listView;
    private final SearchEnginePresenter enginePresenter = new SearchEnginePresenter();
    private OnEngineSelectListener engineSelectListener;

    public SearchEngineDialog(final Activity activity) {
        super(activity);
        listView = new ListView(activity);
        setContentView(listView);
        // The width is 160 density-independent pixels turned into pixels, e.g. 320 px at density
        // 2.0.
        setWidth(Math.round(160 * activity.getResources().getDisplayMetrics().density));
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        // Outside touches together with focus let a tap outside the popup close it.
        setOutsideTouchable(true);
        setFocusable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (engineSelectListener != null) {
                    // The item is cast to SearchEngine, which holds as long as the adapter's rows
                    // are the engine list.
                    engineSelectListener.onEngineSelected((SearchEngine) parent.getItemAtPosition(position));
                }
                dismiss();
            }
        });
        enginePresenter.attachView(new SearchEnginePresenter.SearchEngineView() {
            @Override
            public void showEngines(List<SearchEngine> engineList, SearchEngine targetEngine) {
                // The target engine is not used here; each refresh replaces the whole adapter.
                listView.setAdapter(new SearchEngineAdapter(activity, engineList));
            }
        });
        enginePresenter.refreshEngines();
    }

    public void setOnEngineSelectListener(OnEngineSelectListener listener) {
        this.engineSelectListener = listener;
    }

    @Override
    public void dismiss() {
        // Detached first, so later presenter results no longer reach this popup's list.
        enginePresenter.detachView();
        super.dismiss();
    }
}
