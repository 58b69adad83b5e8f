/*
 * Subscribes to the tab list from TabLoader, moves delivery to the main thread and passes the list
 * or the error to the attached TabView. Each callback fetches the view anew and drops the result
 * when none is attached, as happens when the screen goes away before loading ends.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import android.content.Context;

import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.common.tabs.TabLoader;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 读取标签页配置，在主线程上告诉所挂的界面
 */
public class TabPresenter extends BasePresenter<TabPresenter.TabView> {

    public void loadTabs(Context context) {
        TabLoader.loadTabs(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TabInfo>>() {
                    @Override
                    public void accept(List<TabInfo> tabInfos) {
                        TabView view = getView();
                        if (view != null) {
                            view.onTabsLoaded(tabInfos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        TabView view = getView();
                        if (view != null) {
                            view.onTabsLoadFailed(throwable);
                        }
                    }
                });
    }

    public interface TabView {

        void onTabsLoaded(List<TabInfo> tabInfos);

        void onTabsLoadFailed(Throwable e);
    }
}
