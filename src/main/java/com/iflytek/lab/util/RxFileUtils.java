package com.iflytek.lab.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * File writes as Observables.
 */
public class RxFileUtils {

    /**
     * Writes the text when subscribed; emits true and completes, or reports the IOException.
     */
    public static Observable<Boolean> writeDataToFile(final String path, final String data) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    FileUtils.writeDataToFile(path, data);
                } catch (Exception e) {
                    emitter.tryOnError(e);
                    return;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }
}
