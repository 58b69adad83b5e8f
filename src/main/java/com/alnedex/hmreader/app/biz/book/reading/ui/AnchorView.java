package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

/**
 * 听书页：显示朗读的主播
 */
public abstract class AnchorView extends BaseFragment2 {

    /** 取到或换了主播 */
    public abstract void updateAnchor(VirtualResult anchorResult);

    /** 主播取不到或不能播放 */
    public abstract void onAnchorFailed();
}
