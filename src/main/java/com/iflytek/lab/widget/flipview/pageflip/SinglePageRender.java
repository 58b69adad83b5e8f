/*
 * Renders a single-page flip view by drawing pages into the shared mBitmap through mCanvas and
 * loading that bitmap as the first or second texture of the flip's first Page. onDrawFrame chooses
 * what to render from mDrawCommand: commands 0 and 1 fill any missing textures and draw a flip
 * frame, and command 2 draws only the current page as a whole-page frame. onEndedDrawing then sets
 * the next command and, once a flip finishes forward or backward, posts the matching data-model
 * callback to mHandler. eventNode1 and eventNode2 keep the event nodes returned while rendering,
 * and handlePageClickEvent sends taps to them.
 */
package com.iflytek.lab.widget.flipview.pageflip;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.flipview.BitmapManager;
import com.iflytek.lab.widget.flipview.PageFlipState;
import com.iflytek.lab.widget.flipview.PageRender;
import com.iflytek.lab.widget.flipview.component.Page;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 单页渲染
 *
 */

public class SinglePageRender extends PageRender implements PageRenderer.IOnPageDataChangedListener {
    /**
     * Event node of the current page, set by drawCurPage; after a finished forward flip it takes
     * eventNode2's node, and setSecondTextureWithFirst moves it to eventNode2. It is volatile and
     * handlePageClickEvent copies it into a local, so the null check and the call see the same
     * node.
     */
    private volatile BookViewEventNode eventNode1;
    /**
     * Event node set by drawNextPage and drawPrevPage; it is cleared after a forward flip and by
     * setSecondTextureWithFirst.
     */
    private volatile BookViewEventNode eventNode2;

    public SinglePageRender(Context context, EmulatePageFlip pageFlip, Handler handlerMessage) {
        super(context, pageFlip, handlerMessage);
    }


    @Override
    public void onDrawFrame(boolean removeTextures) {
        // When removeTextures is true, every texture is removed and the unused ones are deleted
        // again, so the isFirstTextureSet and isSecondTextureSet checks below decide what gets
        // drawn again.
        mPageFlip.deleteUnusedTextures();
        if (removeTextures) {
            mPageFlip.removeAllTextures();
            mPageFlip.deleteUnusedTextures();
        }

        Page currentPage = mPageFlip.getFirstPage();
        // 0、1: 翻页帧；2: 整页帧
        if (mDrawCommand == 0 || mDrawCommand == 1) {
            // A forward flip needs the next page as the second texture; the current page is
            // redrawn as the first texture only after a texture reset, because otherwise it is
            // assumed to be there already.
            if (mPageFlip.getFlipState() == PageFlipState.FORWARD_FLIP) {//向前翻页，需要绘制下一页
                if (!currentPage.isSecondTextureSet()) {
                    drawNextPage();
                    // Every draw repaints the same mBitmap, so each texture is set straight after
                    // its own draw and before the next draw runs.
                    currentPage.setSecondTexture(mBitmap);
                }
                if (removeTextures && !currentPage.isFirstTextureSet()) {
                    drawCurPage();
                    currentPage.setFirstTexture(mBitmap);
                }
            } else {
                //向后翻页，需要绘制上一页和当前页
                if (!currentPage.isFirstTextureSet()) {
                    // A backward flip uses the previous page as the first texture and the current
                    // page as the second.
                    drawPrevPage();
                    currentPage.setFirstTexture(mBitmap);
                }
                if (!currentPage.isSecondTextureSet()) {
                    Log.d("fgtian-tex", "second texture is not set");
                    drawCurPage();
                    currentPage.setSecondTexture(mBitmap);
                }
            }
            mPageFlip.drawFlipFrame();
        } else if (mDrawCommand == 2) {
            // Command 2 shows only the current page, so the second texture is cleared before the
            // page frame is drawn.
            drawCurPage();
            currentPage.setFirstTexture(mBitmap);
            currentPage.setSecondTexture(null);
            mPageFlip.drawPageFrame();
        }

        // Each frame ends by sending what=1 with the command that was drawn in arg1;
        // Message.obtain takes the message from the shared pool.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = mDrawCommand;
        mHandler.sendMessage(message);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Page currentPage = mPageFlip.getFirstPage();
        // The bitmap size comes from the page, not from the width and height arguments, and the
        // cast truncates, so 720.6 becomes 720.
        int w = (int) currentPage.width();
        int h = (int) currentPage.height();
        mBitmap = BitmapManager.getInstance().createFirstBitmap(w, h);
        mCanvas.setBitmap(mBitmap);
    }

    @Override
    public boolean onEndedDrawing(int typeOfDrawing) {
        // Only drawing type 1 is handled and returns true. While the flip is still animating,
        // command 1 asks for another flip frame; once it stops, command 2 asks for a full page.
        if (typeOfDrawing == 1) {
            if (mPageFlip.animating()) {
                mDrawCommand = 1;
            } else {
                PageFlipState flipState = mPageFlip.getFlipState();
                if (flipState == PageFlipState.END_WITH_BACKWARD) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // dataModel is checked inside run because the runnable executes later
                            // on the handler.
                            if (dataModel != null) {
                                dataModel.flippedToPrevPage(mPageFlip.isEmulateEvent(), 0);
                            }
                        }
                    });
                } else if (flipState == PageFlipState.END_WITH_FORWARD) {
                    // After a forward flip the next page's texture and event node become the
                    // current page's, so taps reach the page now shown.
                    mPageFlip.getFirstPage().setFirstTextureWithSecond();
                    eventNode1 = eventNode2;
                    eventNode2 = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataModel != null) {
                                dataModel.flippedToNextPage(mPageFlip.isEmulateEvent(), 0);
                            }
                        }
                    });
                } else if (flipState == PageFlipState.END_WITH_RESTORE) {

                }
                // A finished restore, or any other end state, also falls back to a full-page
                // frame.
                mDrawCommand = 2;
            }
            return true;
        }
        return false;
    }

    private void drawNextPage() {
        // With no data model or data that is not ready, only the theme background is painted.
        // renderPage shows the read flag when dataModel.canPlay() is true.
        if (dataModel != null && dataModel.isDataReady()) {
            PageRenderer nextPageNode = dataModel.getNextPageNode(this);
            RenderConfig renderConfig = new RenderConfig();
            renderConfig.setShowReadFlag(dataModel.canPlay());
            eventNode2 = nextPageNode.renderPage(mCanvas, getBookViewBackground(), renderConfig, 0);
        } else {
            drawBackground();
        }
    }

    private void drawPrevPage() {
        if (dataModel != null && dataModel.isDataReady()) {
            PageRenderer prevPageNode = dataModel.getPrevPageNode(this);
            RenderConfig renderConfig = new RenderConfig();
            renderConfig.setShowReadFlag(dataModel.canPlay());
            eventNode2 = prevPageNode.renderPage(mCanvas, getBookViewBackground(), renderConfig, 0);
        } else {
            drawBackground();
        }
    }

    private void drawBackground() {
        ColorOrBitmapBackground background = theme.getBookViewBackground();
        if (null != background) background.draw(mCanvas);
    }

    private void drawCurPage() {
        if (dataModel != null && dataModel.isDataReady()) {
            PageRenderer currPageNode = dataModel.getCurrPageNode(this);
            RenderConfig renderConfig = new RenderConfig();
            renderConfig.setShowReadFlag(dataModel.canPlay());
            eventNode1 = currPageNode.renderPage(mCanvas, getBookViewBackground(), renderConfig, 0);
        } else {
            if (theme != null) {
                drawBackground();
            }
        }
    }

    @Override
    public boolean canFlipForward(int pageFlipType) {
        // Passes the data model's flip type for the next page and the values 3 and 1 to
        // NumberUtils.isIn; without a data model the answer is false.
        return dataModel == null ? false : NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipType), 3, 1);
    }

    @Override
    public boolean canFlipBackward(int pageFlipType) {
        return dataModel == null ? false : NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipType), 3, 1);
    }

    @Override
    public void notifyPageDataChanged(PageRenderer pageRenderer) {
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void forceFlipToNextPage() {
        // Unlike a finished animated flip, the data model is told right away on the calling
        // thread, then what=3 is sent.
        super.forceFlipToNextPage();
        if (dataModel != null) {
            dataModel.flippedToNextPage(mPageFlip.isEmulateEvent(), 0);
        }
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void forceFlipToPrevPage() {
        super.forceFlipToPrevPage();
        if (dataModel != null) {
            dataModel.flippedToPrevPage(mPageFlip.isEmulateEvent(), 0);
        }
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void drawFull() {
        super.drawFull();
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public boolean handlePageClickEvent(PointF point) {
        // Builds a down and an up event with the same timestamp at the tap point. eventNode1 gets
        // them first and eventNode2 only if eventNode1 did not handle them, and both events are
        // recycled. The result is false when both nodes are null.
        boolean hasHandled = false;
        BookViewEventNode node1 = eventNode1;
        BookViewEventNode node2 = eventNode2;
        if (node1 != null || node2 != null) {
            long currentMS = System.currentTimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(currentMS, currentMS, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
            MotionEvent upEvent = MotionEvent.obtain(currentMS, currentMS, MotionEvent.ACTION_UP, point.x, point.y, 0);
            if (node1 != null) hasHandled = node1.handleEvent(downEvent, upEvent);
            if (!hasHandled && node2 != null) hasHandled = node2.handleEvent(downEvent, upEvent);
            downEvent.recycle();
            upEvent.recycle();
        }
        return hasHandled;
    }

    @Override
    public void setSecondTextureWithFirst() {
        // The reverse of the shift done after a forward flip: the current node moves to the second
        // slot.
        this.eventNode2 = this.eventNode1;
        this.eventNode1 = null;
    }
}
