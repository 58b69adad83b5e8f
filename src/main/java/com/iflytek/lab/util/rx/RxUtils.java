package com.iflytek.lab.util.rx;

import com.iflytek.lab.util.Logging;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * Emits the value and completes, unless the subscriber has gone.
     */
    public static <T> void onNextAndComplete(ObservableEmitter<T> emitter, T value) {
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onNext(value);
            emitter.onComplete();
        }
    }

    /**
     * Reports the error, unless the subscriber has gone.
     */
    public static <T> void onError(ObservableEmitter<T> emitter, Throwable error) {
        if (emitter != null) {
            emitter.tryOnError(error);
        }
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * An Observable that emits the value and completes.
     */
    public static <T> Observable<T> createNull(T value) {
        return Observable.just(value);
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> rxScheduler() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * A consumer that ignores what it gets.
     */
    public static <T> Consumer<T> doNothong() {
        return new Consumer<T>() {
            @Override
            public void accept(T t) {
            }
        };
    }

    /**
     * An error consumer that only logs, so the error does not reach RxJava's global handler.
     */
    public static Consumer<Throwable> noThrow() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logging.e("RxUtils", "error ignored", throwable);
            }
        };
    }
}
