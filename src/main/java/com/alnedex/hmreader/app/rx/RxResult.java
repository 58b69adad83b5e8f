package com.alnedex.hmreader.app.rx;

import com.alnedex.hmreader.app.bean.DTO;

/**
 * Result of a request run by the request executor: errorType 0 on success, data the answer.
 */
public class RxResult<T> extends DTO<T> {

    public RxResult() {
    }

    public RxResult(int errorType) {
        super(errorType);
    }
}
