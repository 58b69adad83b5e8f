package com.alnedex.hmreader.app.rx;

import com.alnedex.hmreader.app.bean.DTO;

/**
 * Result of a request to a server or a web page: errorType 0 on success, data the answer.
 */
public class ApiResult<T> extends DTO<T> {

    public ApiResult() {
    }

    public ApiResult(int errorType) {
        super(errorType);
    }
}
