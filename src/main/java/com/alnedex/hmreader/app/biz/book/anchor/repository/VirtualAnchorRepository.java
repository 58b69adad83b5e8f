/*
 * Wraps the fetch of all anchors in a Single that always succeeds with a DTO, putting fetch
 * failures into the DTO's error fields instead of the Single's error path.
 */
package com.alnedex.hmreader.app.biz.book.anchor.repository;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.common.http.HttpManager;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * 从应用的服务器读取主播列表
 */
public class VirtualAnchorRepository {

    private static final String PATH_ANCHORS = "anchor/list";

    /** errorType 1 when the server can't be reached, 2 when it gives no anchors. */
    public Single<DTO<VirtualAnchorData>> queryAnchors() {
        // fromCallable runs the request at subscription on the subscribing thread, since no
        // scheduler is set here, so callers must subscribe off the main thread.
        return Single.fromCallable(new Callable<DTO<VirtualAnchorData>>() {
            @Override
            public DTO<VirtualAnchorData> call() {
                try {
                    VirtualAnchorData data = HttpManager.getInstance().get(PATH_ANCHORS, null, VirtualAnchorData.class);
                    // An empty anchors list is not caught here and passes as success.
                    if (data == null || data.anchors == null) {
                        return new DTO<VirtualAnchorData>(2).setBusiError("2", "没有主播");
                    }
                    return DTO.success(data);
                } catch (Exception e) {
                    return new DTO<VirtualAnchorData>(1).setBusiError("1", "网络不可用").setExp(e);
                }
            }
        });
    }
}
