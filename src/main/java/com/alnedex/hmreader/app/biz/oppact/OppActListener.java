package com.alnedex.hmreader.app.biz.oppact;

import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * 在某个页面上展示运营内容的视图，向 OperationManager 注册后收到该页面的运营内容
 */
public interface OppActListener {

    /** The page it shows on, e.g. "1" for the shelf. */
    String getPosId();

    /** The page's contents, each time they are loaded. */
    void onContentsLoaded(List<OppContent> contents);

    interface OppActCallback {

        void onShow(OppActListener listener, OppContent content);

        void onClick(OppActListener listener, OppContent content);

        /** The content went away from the page. */
        void onFinish(OppActListener listener, OppContent content);
    }
}
