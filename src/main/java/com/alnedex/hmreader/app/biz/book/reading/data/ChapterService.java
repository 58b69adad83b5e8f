/*
 * Serves the reading screen's error-report flow as Rx streams. fetchErrorTypes passes straight
 * through to ErrorReportApi. reportError first resolves the user id through the user module and
 * submits the report only after that succeeds; a failed lookup becomes an RxResult, so subscribers
 * get the same result type either way.
 */
package com.alnedex.hmreader.app.biz.book.reading.data;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.ErrorReportApi;
import com.alnedex.hmreader.app.rx.RxResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class ChapterService {

    public Observable<RxResult<List<ErrorType>>> fetchErrorTypes(final int readType, Object tag) {
        return ErrorReportApi.getErrorTypes(readType, tag);
    }

    public Observable<RxResult<Void>> reportError(final ErrorReportApi.ErrorReportParams params, final Object tag) {
        return UserManager.getUserModule().queryNeedUserId(tag).flatMap(new Function<DTO<String>, ObservableSource<RxResult<Void>>>() {

            @Override
            public ObservableSource<RxResult<Void>> apply(DTO<String> userIdDTO) throws Exception {
                if (userIdDTO.success()) {
                    return ErrorReportApi.submitError(params, tag);
                } else {
                    // A failed lookup ends here: its error type, return code, message and
                    // exception move into an RxResult tagged with the caller's tag, and nothing is
                    // submitted.
                    RxResult<Void> error = new RxResult<>(userIdDTO.errorType);
                    error.setBusiError(userIdDTO.returnCode, userIdDTO.message).setTag(tag).setExp(userIdDTO.exp);
                    return Observable.just(error);
                }
            }
        });
    }
}
