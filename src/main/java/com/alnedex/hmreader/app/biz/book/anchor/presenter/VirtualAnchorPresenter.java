/*
 * Loads the virtual anchor list for a view that can also be told whether playback is allowed. The
 * repository query runs on an io thread and the anchors are filtered by AnchorChecker. The DTO's
 * tag is carried to the main thread, where a Boolean tag becomes the playable flag and any other
 * tag means not playable. Two abstract adapters make the loading callbacks final no-ops, and one
 * also does this for setPlayable, for views that do not use them.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.anchor.repository.VirtualAnchorRepository;
import com.alnedex.hmreader.app.biz.book.anchor.check.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.common.util.ConfigUtils;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class VirtualAnchorPresenter extends BasePresenter<VirtualAnchorPresenter.VirtualAnchorView> {

    private VirtualAnchorRepository repository;

    public VirtualAnchorPresenter() {
        this(new VirtualAnchorRepository());
    }

    private VirtualAnchorPresenter(VirtualAnchorRepository repository) {
        this.repository = repository;
    }

    @SuppressLint("CheckResult")
    public void loadVirtualAnchors() {
        VirtualAnchorView view = getView();
        if (view != null) {
            view.showLoading();
        }
        repository.queryAnchors().flatMap(new Function<DTO<VirtualAnchorData>, SingleSource<DTO<List<VirtualAnchor>>>>() {
            @Override
            public SingleSource<DTO<List<VirtualAnchor>>> apply(DTO<VirtualAnchorData> virtualAnchors) throws Exception {
                SingleSource<DTO<List<VirtualAnchor>>> loadOpt;
                if (virtualAnchors.success()) {
                    // On success, data is read without a null check, and only anchors that pass
                    // AnchorChecker reach the view.
                    List<VirtualAnchor> passedAnchors = AnchorChecker.filterAnchors(virtualAnchors.data.anchors);
                    for (VirtualAnchor anchor : passedAnchors) {
                    }
                    DTO<List<VirtualAnchor>> copy = new DTO<List<VirtualAnchor>>(0);
                    copy.setData(passedAnchors);
                    // The tag is copied onto the new DTO because the subscriber reads it as the
                    // playable flag.
                    copy.tag = virtualAnchors.tag;
                    loadOpt = Single.just(copy);
                } else {
                    // copyExtInfo converts a failed response into the list-typed DTO, and its
                    // message is what showError displays.
                    loadOpt = Single.just(virtualAnchors.<List<VirtualAnchor>>copyExtInfo());
                }
                return loadOpt;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<VirtualAnchor>>>() {
                    @Override
                    public void accept(DTO<List<VirtualAnchor>> listDTO) throws Exception {
                        VirtualAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            if (listDTO.success()) {
                                Object weakNetwork = listDTO.tag;
                                // Example: a tag of Boolean true gives setPlayable(true); a null
                                // or non-Boolean tag gives false.
                                if (weakNetwork!= null && weakNetwork instanceof Boolean) {
                                    view.setPlayable((boolean) weakNetwork);
                                } else {
                                    view.setPlayable(false);
                                }
                                view.showAnchors(listDTO.data);
                                // In debug builds each shown anchor is checked again, after the
                                // list has been handed to the view.
                                if (ConfigUtils.isDebugEnabled()) {
                                    for (VirtualAnchor anchor : listDTO.data) {
                                        AnchorChecker.checkAnchor(anchor);
                                    }
                                }
                            } else {
                                // Every failure path, whether a failed DTO or a thrown error,
                                // marks the view not playable before reporting the error.
                                view.setPlayable(false);
                                view.showError(listDTO.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        VirtualAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            view.setPlayable(false);
                            view.showError("加载主播信息失败");
                        }
                    }
                });
    }

    public interface VirtualAnchorView {
        void showLoading();

        void hideLoading();

        void showError(String errorMessage);

        void showAnchors(List<VirtualAnchor> virtualAnchors);

        void setPlayable(boolean playable);
    }

    /**
     * The final no-ops stop subclasses from overriding the loading callbacks, so such views never
     * show loading for this presenter.
     */
    public static abstract class VirtualAnchorViewAdapter implements VirtualAnchorView {
        @Override
        public final void showLoading() {
        }

        @Override
        public final void hideLoading() {
        }
    }

    /**
     * This adapter also makes setPlayable a final no-op, so the playable flag sent by the
     * presenter is discarded.
     */
    public static abstract class VirtualAnchorToggleViewAdapter implements VirtualAnchorView {
        @Override
        public final void showLoading() {
        }

        @Override
        public final void hideLoading() {
        }

        @Override
        public final void setPlayable(boolean playable) {
        }
    }

}
