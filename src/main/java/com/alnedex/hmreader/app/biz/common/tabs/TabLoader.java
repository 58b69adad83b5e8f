/*
 * Loads the app's tab list from a bundled raw JSON resource, parses it with Gson, and delivers it
 * as an Observable that emits the list once and completes. Reading and parsing run on the RxJava
 * io scheduler.
 */
package com.alnedex.hmreader.app.biz.common.tabs;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.bean.TabResp;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.List;

public class TabLoader {

    /**
     * The Observable is cold, so each subscription reads and parses the resource again.
     */
    public static Observable<List<TabInfo>> loadTabs(final Context context) {
        return Observable.create(new ObservableOnSubscribe<List<TabInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TabInfo>> emitter) throws Exception {
                TabResp tabResp = null;
                try {
                    String content = FileUtils.readResSilent(context, R.raw.tab_config);
                    if (StringUtils.isBlank(content)) {
                        throw new IOException("读取的content数据为空");
                    }
                    tabResp = new Gson().fromJson(content, TabResp.class);
                } catch (Throwable t) {
                    // Blank content and parse errors are passed to ExceptionHandler here and not
                    // rethrown, so tabResp stays null and the error branch below runs.
                    ExceptionHandler.handle(t);
                }
                // A missing data object or an empty tab list is reported as an error, the same as
                // a failed read.
                if (tabResp != null && tabResp.data != null && !ListUtils.isEmpty(tabResp.data.tab)) {
                    RxUtils.onNextAndComplete(emitter, tabResp.data.tab);
                } else {
                    RxUtils.onError(emitter, new RuntimeException("解析tab信息失败"));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

}
