package com.alnedex.hmreader.app.biz.oppact.launcher;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.biz.oppact.OppActListener;
import com.alnedex.hmreader.app.biz.oppact.OppActionRouter;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.manager.OperationManager;
import com.alnedex.hmreader.app.biz.oppact.statistics.OppActStatistics;

import java.util.List;

/**
 * Opens the operations activity that the server sets for a moment of the app, e.g. 10 after a
 * successful share from an H5 page; nothing happens when the server sets none.
 */
public class OppActivityLauncher {

    /**
     * The first shown content of position posId is opened once the contents are loaded. The
     * caller's intent and extra object do not take part in the choice.
     */
    public static void launch(final Activity activity, final int posId, final String pagePath, Intent data, Object extra) {
        OperationManager.getInstance().addListener(new OppActListener() {
            @Override
            public String getPosId() {
                return String.valueOf(posId);
            }

            @Override
            public void onContentsLoaded(List<OppContent> contents) {
                OperationManager.getInstance().removeListener(this);
                if (activity.isFinishing()) {
                    return;
                }
                for (OppContent content : contents) {
                    if (content.isShow) {
                        OppActStatistics.show(pagePath, content.activity);
                        OppActionRouter.forActivity(content.activity).route(activity, content);
                        return;
                    }
                }
            }
        });
    }
}
