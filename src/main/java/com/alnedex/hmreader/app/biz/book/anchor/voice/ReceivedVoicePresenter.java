/*
 * Loads one page of voices received by the current user, filtered by the voiceType given at
 * construction, and reports it to ReceivedVoiceView on the main thread. Pages are requested with
 * 10 entries, and hasMore is true when the returned page is full. For example, 10 voices on page 2
 * allow a request for page 3, while 7 voices end paging. A failed DTO and a thrown error both end
 * in onLoadError, and view calls are skipped when no view is attached.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.UserVoiceModel;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ReceivedVoicePresenter extends BasePresenter<ReceivedVoiceView> {
    private final String voiceType;

    public ReceivedVoicePresenter(String voiceType) {
        this.voiceType = voiceType;
    }

    public void loadReceivedVoices(final int page) {
        Logging.d("VoiceManagerPresenter", "正在查询领取的：" + page);
        final ReceivedVoiceView view = getView();
        if (view != null) {
            view.onLoadStart();
        }
        UserVoiceModel voiceModel = UserManager.getKeepVoiceModule().getUserVoiceModel();
        voiceModel.getReceivedVoices(UserManager.getUserModule().getUserId(), page, 10, voiceType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<HMReceiveListResp>>() {
            @Override
            public void accept(DTO<HMReceiveListResp> dto) throws Exception {
                onReceivedLoaded(dto);
            }

            public void onReceivedLoaded(DTO<HMReceiveListResp> dto) throws Exception {
                ReceivedVoiceView voiceView = getView();
                if (voiceView != null) {
                    if (dto.success()) {
                        // A full page may still be the last one; the following request then
                        // returns fewer or no voices.
                        boolean hasMore = ListUtils.size(dto.data.voices) >= 10;
                        voiceView.showReceivedVoices(dto.data, page, hasMore);
                    } else {
                        voiceView.onLoadError();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onReceivedError(throwable);
            }

            public void onReceivedError(Throwable e) throws Exception {
                ReceivedVoiceView view = getView();
                if (view != null) {
                    view.onLoadError();
                }
            }
        });
    }


}
