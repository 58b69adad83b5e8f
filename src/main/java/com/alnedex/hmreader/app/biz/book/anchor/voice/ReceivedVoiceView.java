/*
 * Receives paged received-voice results: onLoadStart, then showReceivedVoices or onLoadError.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;

public interface ReceivedVoiceView {

    void onLoadStart();

    void showReceivedVoices(HMReceiveListResp data, int page, boolean hasMore);

    void onLoadError();
}
