package com.alnedex.hmreader.app.biz.config.view;

import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * Receives the progress of a server config request.
 */
public interface ConfigView {

    void onStartLoading();

    /** resultCode is 0 for an answer of the server. */
    void onConfigLoaded(ConfigInfo configInfo, int resultCode);

    /** resultCode is 1 when the server could not be reached, 2 when its answer was unusable. */
    void onConfigLoadFailed(IflyException e, int resultCode);

    void onFinishLoading();
}
