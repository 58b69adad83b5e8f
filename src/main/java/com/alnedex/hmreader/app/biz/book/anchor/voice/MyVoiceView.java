/*
 * Receives my-voices load results: onLoadStart, then showVoices with rows, raw voices and free
 * flag, or onLoadError.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

public interface MyVoiceView {

    void onLoadStart();

    void showVoices(List<VoiceItem> items, List<HMUserVoice> data, boolean isFree);

    void onLoadError();

}
