/*
 * Extends JSInterface for the anchor detail page, whose scripts call the inherited methods. The
 * activity is handed to the base class at construction. The four fields take whatever their
 * setters receive, null included, with no checks, and no method in this class reads them.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAnchor;

/**
 * 主播详情页的桥：页面的脚本调用 JSInterface 的方法，桥另记着页面所示的主播
 */
public class JsBridge extends JSInterface {

    private String fromType;
    private HMUserVoice userVoice;
    private OppAnchor oppAnchor;
    private VirtualResult virtualResult;

    public JsBridge(HMBaseActivity activity) {
        setActivity(activity);
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setUserVoice(HMUserVoice userVoice) {
        this.userVoice = userVoice;
    }

    public void setOppAnchor(OppAnchor oppAnchor) {
        this.oppAnchor = oppAnchor;
    }

    public void setVirtualResult(VirtualResult virtualResult) {
        this.virtualResult = virtualResult;
    }
}
