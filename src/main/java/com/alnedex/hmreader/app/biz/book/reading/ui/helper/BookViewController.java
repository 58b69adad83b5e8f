/*
 * Wraps the BookView found in the host fragment's layout, so reading code drives paging,
 * reloading, theming and listeners through one object. The constructor looks up the view, applies
 * vertical padding and sets the click version, so every later call acts on a view that already has
 * its margins and any notch inset. Most methods forward straight to the view. The setters for
 * theme, data model and listeners also keep the value in a field. A few reload, conversion and
 * offset methods check the view for null first, while the rest assume it exists.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;

public class BookViewController {
    /**
     * the host fragment.
     */
    private BookReadFragment fragment;
    private BookView bookView;
    private BookViewModel dataModel;
    private IBookViewTheme theme;
    /**
     * Stored by setPreparedListener even when the view is missing, so the field can hold a
     * listener that the view never received.
     */
    private BookView.IOnBookViewPreparedListener preparedListener;
    private BookView.IOnPopupMenuListener popupMenuListener;
    private BookView.IOnForceMoveListener forceMoveListener;
    private boolean enabled = true;

    /**
     * Looks up R.id.book_view in root, and the cast throws if that id names another view type.
     * Padding is applied here, so callers need not call applyPadding before first use.
     */
    public BookViewController(BookReadFragment fragment, View root) {
        this.fragment = fragment;
        bookView = (BookView) root.findViewById(R.id.book_view);
        applyPadding();
        bookView.setClickVersion(2);
    }

    /**
     * Recomputes the vertical insets from the current page-margin and bottom-margin configs.
     * Nothing here listens for changes, so call it again after the orientation or the margin
     * settings change.
     */
    public void applyPadding() {
        // 设置bookview上下边距，竖屏时顶部加上刘海高度
        BookView view = bookView;
        Context context = view.getContext();
        // The top margin is cut to whole pixels before the notch height is added to it.
        float top = (int) ConfigUtils.getPageMarginConfig().getTopMargin(context);
        float bottom = ConfigUtils.getBottomMarginConfig().value;
        int topY = 0;
        // Notch height only counts in portrait. In landscape topY stays 0, so vTop is just the top
        // margin.
        int orientation = context.getResources().getConfiguration().orientation;
        if (context != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The vendor checks run in order and the first match wins. The second check's size
            // lookup can return null, which leaves topY at 0.
            if (ScreenCompat.hasNotchInScreenForHuawei(context)) {
                topY = ScreenCompat.getNotchHeightForHuawei(context);
            } else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
                IntPair notchSize = ScreenCompat.getNotchSizeOppo(context);
                if (notchSize != null) {
                    // The second member of the returned pair is used as the notch height.
                    topY = notchSize.second.intValue();
                }
            }
        }
        // With notch 80, top 40 and bottom 30, this gives vTop 120 and vBottom 30.
        int vTop = (int) (topY + top);
        int vBottom = (int) bottom;
        view.setVTB(vTop, vBottom);
    }

    /**
     * Setting the mode alone does not redraw, so refreshView follows to show the new flip style.
     */
    public void setFlipMode(int mode) {
        bookView.setPageFlipMode(mode);
        bookView.refreshView();
    }

    public void refresh() {
        bookView.refreshView();
    }

    public int getFlipDirection() {
        return bookView.getFlipDirectionMode();
    }

    public int getPageFlipModeId() {
        return bookView.getPageFlipModeId();
    }


    public int getYOffset() {

        return bookView.getyOffset();

    }

    public void reloadCurrent() {
        bookView.reloadCurrentPage();
    }

    public int getContentHeight() {
        return bookView.getContentCanvasHeight();
    }

    public int getContentWidth() {
        return bookView.getContentCanvasWidth();
    }

    public void setTheme(IBookViewTheme theme) {
        this.theme = theme;
        bookView.setBookViewTheme(theme);
    }

    public void setPopupMenuListener(BookView.IOnPopupMenuListener listener) {
        this.popupMenuListener = listener;
        bookView.setOnPopupMenuListener(listener);
    }

    public void setForceMoveListener(BookView.IOnForceMoveListener forceMoveListener) {
        this.forceMoveListener = forceMoveListener;
        bookView.setForceMoveListener(forceMoveListener);
    }

    public void addFlipStateChangedListener(BookView.IOnPageFlipStateChangedListener listener) {
        bookView.addFlipStateChangedListener(listener);
    }

    public void removeFlipStateChangedListener(BookView.IOnPageFlipStateChangedListener listener) {
        bookView.removeFlipStateChangedListener(listener);
    }

    public void setDataModel(BookViewModel dataModel) {
        this.dataModel = dataModel;
        bookView.setDataModel(dataModel);
    }

    public void flipToPreviousPage() {
        bookView.flipToPrevPage();
    }

    /**
     * Passes false as the second flag, while flipNextPageAnimated passes true for both and
     * flipNextPage leaves both to the view's defaults.
     */
    public void flipNext(boolean animated) {
        bookView.flipToNextPage(animated, false);
    }

    public void flipNextPage() {
        bookView.flipToNextPage();
    }

    public void flipNextPageAnimated() {
        bookView.flipToNextPage(true, true);
    }

    public int getFlipState() {
        return bookView.getFlipState();
    }

    public boolean isUserTouching() {
        return bookView.isTouching();
    }

    public int getMoveDirection() {
        return bookView.getMoveDirection();
    }

    public void reloadWithDirection() {
        bookView.reloadWithDirection();
    }


    public void reloadOtherPage() {
        if (bookView != null) {
            bookView.reloadOtherPage();
        }
    }

    public int getViewWidth() {
        return bookView.getWidth();
    }

    public int getViewHeight() {
        return bookView.getHeight();
    }

    public int getVisibility() {
        return bookView.getVisibility();
    }

    public IBookViewTheme getTheme() {
        return bookView.getBookViewTheme();
    }

    /**
     * Comes from the fragment, not the view, so it can be null when the fragment is not attached.
     */
    public Context getHostContext() {
        return fragment.getContext();
    }

    public void setDescription(String desc) {
        bookView.setContentDescription(desc);
    }

    /* 异步刷新当前页面，通过post投递到ui线程执行
     */
    public void reloadCurrentLater() {
        // View.post queues the reload on the UI thread. That makes this usable from a worker
        // thread or from inside a view callback that must finish first.
        bookView.post(new Runnable() {
            @Override
            public void run() {
                bookView.reloadCurrentPage();
            }
        });
    }

    /**
     * The listener is always stored, but it is handed to the view only when the view exists.
     */
    public void setPreparedListener(BookView.IOnBookViewPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
        if (bookView != null) {
            bookView.setPreparedListener(preparedListener);
        }
    }

    /**
     * Delegates rectangle conversion for the given renderer's page. Without a view, rectF is left
     * as it was passed.
     */
    public void convertRect(RectF rectF, PageRenderer renderer) {
        if (bookView != null) {
            bookView.convertRect(rectF, renderer);
        }
    }

    /**
     * Does nothing when the view is missing, like the other null-checked methods below.
     */
    public void resetScrollOffset() {
        if (bookView != null) {
            bookView.resetYOffset();
        }
    }
}
