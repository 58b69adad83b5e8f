package com.alnedex.hmreader.app.rx;

import com.iflytek.lab.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * Downloads a file and gives its content, decoded when a decoder is given (otherwise read as
 * UTF-8 text): errorType 1 when the download fails, 2 when the content can't be decoded. The
 * result carries the tag.
 */
public class ContentFetcher<T> extends Observable<ApiResult<T>> {

    /** Turns the downloaded bytes into the content. */
    public interface ContentDecoder {

        void onBegin(String url);

        String decode(byte[] data) throws Exception;
    }

    /** Where the bytes of an address come from. */
    public interface Repository {

        byte[] fetch(String url) throws IOException;
    }

    private final Observable<ApiResult<T>> source;

    public ContentFetcher(final String url, final Repository repository, final ContentDecoder decoder, final Object tag) {
        source = Observable.fromCallable(new Callable<ApiResult<T>>() {
            @Override
            @SuppressWarnings("unchecked")
            public ApiResult<T> call() throws Exception {
                if (decoder != null) {
                    decoder.onBegin(url);
                }
                byte[] data = repository.fetch(url);
                ApiResult<T> result = new ApiResult<>();
                try {
                    String content = decoder != null ? decoder.decode(data) : new String(data, "UTF-8");
                    result.data = (T) content;
                    if (StringUtils.isBlank(content)) {
                        result.errorType = 2;
                    }
                } catch (Exception e) {
                    result.errorType = 2;
                    result.exp = e;
                }
                result.tag = tag;
                return result;
            }
        }).onErrorReturn(new Function<Throwable, ApiResult<T>>() {
            @Override
            public ApiResult<T> apply(Throwable throwable) {
                ApiResult<T> result = new ApiResult<>(1);
                result.exp = throwable;
                result.tag = tag;
                return result;
            }
        });
    }

    @Override
    protected void subscribeActual(Observer<? super ApiResult<T>> observer) {
        source.subscribe(observer);
    }
}
