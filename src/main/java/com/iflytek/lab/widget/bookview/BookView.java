/*
 * Draws book pages as bitmaps and turns between them by drag, tap or call. Three Slots hold
 * renderers fetched from the BookViewModel, with their bitmaps and tap targets: current, the page
 * being turned in (other), and, in scroll mode, the page stacked under current (below). A turn
 * runs beginFlip, which asks the model for a flip type and renders the new page. A drag or a
 * ValueAnimator then moves progress towards 1 or 0, and the turn ends in finishFlip, which swaps
 * other into current and tells the model, or in restoreFlip. Scroll mode moves yOffset instead and
 * swaps slots whenever a page edge is crossed. Nothing is rendered until the view has a size.
 */
package com.iflytek.lab.widget.bookview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读视图：把数据模型给出的页面画成位图，按翻页方式拖动或动画翻到前后页。
 * <p>
 * 翻页方式：1 仿真、2 覆盖、3 平移、4 上下滚动。仿真翻页在这里按覆盖方式画（没有 OpenGL 卷页）。
 * 点击页面左侧三分之一翻到上一页，右侧三分之一翻到下一页，中间弹出菜单；页面上的点击区域先于这些处理。
 */
public class BookView extends View implements PageRenderer.IOnPageDataChangedListener {

    /**
     * Mode ids are compared by value and also passed to the model and to RenderConfig.
     */
    public static final int FLIP_MODE_EMULATE = 1;
    public static final int FLIP_MODE_COVER = 2;
    public static final int FLIP_MODE_SLIDE = 3;
    public static final int FLIP_MODE_SCROLL = 4;

    /** 翻页状态：静止、手指拖动中、动画中 */
    public static final int FLIP_STATE_IDLE = 0;
    public static final int FLIP_STATE_DRAGGING = 1;
    public static final int FLIP_STATE_SETTLING = 2;

    /** 移动方向：向后（下一页）、向前（上一页） */
    public static final int MOVE_FORWARD = 1;
    public static final int MOVE_BACKWARD = 2;

    /**
     * Called from setFlipState on each real change; isSettling is true only for
     * FLIP_STATE_SETTLING.
     */
    public interface IOnPageFlipStateChangedListener {
        void onPageFlipStateChanged(int flipState, boolean isSettling);
    }

    /**
     * Called once, the first time the view has a non-zero size and a listener is set.
     */
    public interface IOnBookViewPreparedListener {
        void onBookViewPrepared();
    }

    /**
     * Called on a tap in the middle third of the page that no tap target on the page handled.
     */
    public interface IOnPopupMenuListener {
        void onPopupBookViewMenu();
    }

    public interface IOnForceMoveListener {
        /**
         * @param forceFlip 1 已在最后一页还要往后翻，2 已在第一页还要往前翻
         */
        void onForceMove(int forceFlip);
    }

    /**
     * Source of pages and flip types; while it is null or not ready, only the background is drawn
     * and no turn starts.
     */
    private BookViewModel dataModel;
    private IBookViewTheme theme;
    private IOnBookViewPreparedListener preparedListener;
    private IOnPopupMenuListener popupMenuListener;
    private IOnForceMoveListener forceMoveListener;
    /**
     * Kept in the order they were added, with no duplicates; setFlipState loops over a copy, so a
     * listener may remove itself while it is being called.
     */
    private final List<IOnPageFlipStateChangedListener> flipStateListeners = new ArrayList<>();

    private int flipMode = FLIP_MODE_EMULATE;
    private int clickVersion;
    /**
     * Top and bottom margins for scroll mode; they reduce getContentCanvasHeight and are passed to
     * each render through RenderConfig.
     */
    private int vTop;
    private int vBottom;
    /**
     * Set once the prepared listener has been called, so it is never called twice.
     */
    private boolean prepared;

    /** 当前页、正在翻入的页（前或后一页），以及上下滚动时当前页之后的页 */
    private final Slot current = new Slot();
    private final Slot other = new Slot();
    private final Slot below = new Slot();

    private int flipState = FLIP_STATE_IDLE;
    /**
     * Stays 0 until the first turn; afterwards it holds the direction of the latest turn, even
     * after that turn ends.
     */
    private int moveDirection = 0;
    /** 翻页进度 0..1，1 为已翻过去 */
    private float progress;
    /**
     * Non-null only while an animation runs; cleared by onAnimationEnd and by cancelFlip.
     */
    private ValueAnimator animator;

    /** 上下滚动时当前页顶边相对视图顶边的位置，不大于 0 */
    private int yOffset;

    private boolean touching;
    private float downX, downY, lastX, lastY;
    /**
     * Copy of the last down event, kept so that a tap can hand both down and up to the page's tap
     * targets; the old copy is recycled when a new one replaces it.
     */
    private MotionEvent downEvent;
    /**
     * True once the finger passed touchSlop in this gesture; on release it selects the drag end
     * instead of the tap.
     */
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final int touchSlop;

    /**
     * A single paint reused for every shadow; only its shader changes per frame.
     */
    private final Paint shadowPaint = new Paint();

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 一页：页面、画好的位图和页面上的点击区域 */
    private static class Slot {
        /**
         * Set only through setNode, except in swapSlots, which moves nodes directly.
         */
        PageRenderer node;
        /**
         * Sized to the view; clear keeps it and swapSlots exchanges it between slots, so bitmaps
         * are reused instead of being made anew.
         */
        Bitmap bitmap;
        BookViewEventNode event;

        void clear() {
            setNode(null);
            event = null;
        }

        /**
         * Marks the old BaseRenderer as not in use and the new one as in use; setting the same
         * node again leaves it marked in use.
         */
        void setNode(PageRenderer newNode) {
            if (node != newNode && node instanceof BaseRenderer) {
                ((BaseRenderer) node).setUsing(false);
            }
            node = newNode;
            if (newNode instanceof BaseRenderer) {
                ((BaseRenderer) newNode).setUsing(true);
            }
        }
    }

    public void setClickVersion(int clickVersion) {
        this.clickVersion = clickVersion;
    }

    /** 上下滚动时页面上下留出的距离 */
    public void setVTB(int top, int bottom) {
        this.vTop = top;
        this.vBottom = bottom;
    }

    /**
     * Any turn is stopped and the scroll state dropped before the id changes, so onDraw never
     * mixes the old mode's half-drawn turn with the new mode; pages are drawn in the new mode from
     * their next render.
     */
    public void setPageFlipMode(int mode) {
        if (mode == flipMode) {
            return;
        }
        cancelFlip();
        flipMode = mode;
        yOffset = 0;
        below.clear();
    }

    public int getPageFlipModeId() {
        return flipMode;
    }

    /** 最近一次翻页的方向，见 {@link #getMoveDirection()} */
    public int getFlipDirectionMode() {
        return moveDirection;
    }

    /** 1 向后翻（下一页），2 向前翻（上一页），0 还没翻过 */
    public int getMoveDirection() {
        return moveDirection;
    }

    public int getFlipState() {
        return flipState;
    }

    public boolean isTouching() {
        return touching;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void resetYOffset() {
        yOffset = 0;
        below.clear();
    }

    public int getContentCanvasWidth() {
        return getWidth();
    }

    /** 页面内容的高度；上下滚动时除去上下留出的距离 */
    public int getContentCanvasHeight() {
        // For example, a height of 1000 with vTop 40 and vBottom 60 gives 900.
        if (flipMode == FLIP_MODE_SCROLL) {
            return getHeight() - vTop - vBottom;
        }
        return getHeight();
    }

    public void setBookViewTheme(IBookViewTheme theme) {
        this.theme = theme;
    }

    public IBookViewTheme getBookViewTheme() {
        return theme;
    }

    public void setOnPopupMenuListener(IOnPopupMenuListener listener) {
        this.popupMenuListener = listener;
    }

    public void setForceMoveListener(IOnForceMoveListener listener) {
        this.forceMoveListener = listener;
    }

    public void addFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        if (listener != null && !flipStateListeners.contains(listener)) {
            flipStateListeners.add(listener);
        }
    }

    public void removeFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        flipStateListeners.remove(listener);
    }

    /**
     * Told once, as soon as the view has a size; a listener set after that is told at once.
     */
    public void setPreparedListener(IOnBookViewPreparedListener listener) {
        this.preparedListener = listener;
        // The size is checked here as well, because onSizeChanged may have run before the listener
        // was set.
        if (listener != null && !prepared && getWidth() > 0 && getHeight() > 0) {
            prepared = true;
            listener.onBookViewPrepared();
        }
    }

    public void setDataModel(BookViewModel dataModel) {
        // The turn is cancelled first, so no animation end can call finishFlip and report a turn
        // to the new model.
        cancelFlip();
        this.dataModel = dataModel;
        current.clear();
        other.clear();
        below.clear();
        reloadCurrentPage();
    }

    /** 把页面中的区域换算为视图中的区域（上下滚动时页面有偏移） */
    public void convertRect(RectF rect, PageRenderer renderer) {
        // Only scroll mode offsets pages, and a renderer in neither current nor below is left as
        // it is; for example, with yOffset -300 and a height of 1000, a rect at y 100 on the below
        // page moves to y 800.
        if (rect == null || flipMode != FLIP_MODE_SCROLL) {
            return;
        }
        if (renderer == current.node) {
            rect.offset(0, yOffset);
        } else if (renderer == below.node) {
            rect.offset(0, yOffset + getHeight());
        }
    }

    // ---------------------------------------------------------------- pages

    /** 重新取当前页并画出；其他页在翻页时再取 */
    public void reloadCurrentPage() {
        if (flipState != FLIP_STATE_IDLE) {
            cancelFlip();
        }
        other.clear();
        below.clear();
        // Without a size no bitmap can be made; onSizeChanged calls this method again once the
        // view has one.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Without a ready model, the slot loses its renderer and gets only the theme background,
        // or white.
        if (dataModel == null || !dataModel.isDataReady()) {
            current.clear();
            drawBackgroundOnly(current);
        } else {
            current.setNode(dataModel.getCurrPageNode(this));
            render(current);
        }
        invalidate();
    }

    /** 重新取当前页，从当前的翻页方向画出 */
    public void reloadWithDirection() {
        reloadCurrentPage();
    }

    /** 丢掉前后页，翻页时重新取 */
    public void reloadOtherPage() {
        if (flipState == FLIP_STATE_IDLE) {
            other.clear();
            below.clear();
            invalidate();
        }
    }

    /** 重新画当前页（主题、字号、高亮等变了） */
    public void refreshView() {
        reloadCurrentPage();
    }

    /**
     * A page that is shown or being turned in is drawn again; other pages are fetched anew when
     * turned to.
     */
    @Override
    public void notifyPageDataChanged(final PageRenderer pageRenderer) {
        if (pageRenderer == null) {
            return;
        }
        // Posted so that rendering runs on the UI thread, and the slots are compared when the
        // runnable runs, not when the change was reported.
        post(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                // A renderer held by more than one slot is rendered into each of them.
                for (Slot slot : new Slot[]{current, other, below}) {
                    if (slot.node == pageRenderer) {
                        render(slot);
                        changed = true;
                    }
                }
                if (changed) {
                    invalidate();
                }
            }
        });
    }

    /**
     * Renders the slot's page into its bitmap with a new RenderConfig and keeps the tap targets
     * that renderPage returns.
     */
    private void render(Slot slot) {
        if (slot.node == null) {
            drawBackgroundOnly(slot);
            return;
        }
        HMCanvas canvas = canvasFor(slot);
        // With no size, the bitmap and the tap targets from the last render stay as they were.
        if (canvas == null) {
            return;
        }
        RenderConfig config = new RenderConfig();
        config.mFlipModeId = flipMode;
        config.mVTP = vTop;
        config.mVBP = vBottom;
        config.setShowReadFlag(dataModel != null && dataModel.canPlay());
        slot.event = slot.node.renderPage(canvas, getBackgroundForPage(), config, flipMode);
    }

    private void drawBackgroundOnly(Slot slot) {
        HMCanvas canvas = canvasFor(slot);
        if (canvas == null) {
            return;
        }
        ColorOrBitmapBackground background = getBackgroundForPage();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(theme != null ? theme.getBackgroundColor() : Color.WHITE);
        }
        slot.event = null;
    }

    private ColorOrBitmapBackground getBackgroundForPage() {
        return theme == null ? null : theme.getBookViewBackground();
    }

    /**
     * Reuses the slot's bitmap when it matches the view size; otherwise the old one is recycled
     * and a new ARGB_8888 bitmap is made.
     */
    private HMCanvas canvasFor(Slot slot) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        if (slot.bitmap == null || slot.bitmap.isRecycled() || slot.bitmap.getWidth() != w || slot.bitmap.getHeight() != h) {
            if (slot.bitmap != null && !slot.bitmap.isRecycled()) {
                slot.bitmap.recycle();
            }
            slot.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Erased on each use, so anything the renderer leaves undrawn shows the colour that onDraw
        // paints underneath.
        slot.bitmap.eraseColor(Color.TRANSPARENT);
        HMCanvas canvas = new HMCanvas();
        canvas.setBitmap(slot.bitmap);
        return canvas;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The model is told about every size change, zero sizes included, before the size check
        // below.
        if (dataModel != null) {
            dataModel.onSizeChanged(w, h, oldw, oldh, flipMode);
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!prepared && preparedListener != null) {
            prepared = true;
            preparedListener.onBookViewPrepared();
        }
        reloadCurrentPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animation, so no update or finish runs after the view is detached.
        cancelFlip();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- flipping

    public void flipToNextPage() {
        flipToNextPage(true, false);
    }

    /**
     * @param animated 是否带翻页动画
     * @param force    数据模型要求稍后（2）时也翻
     */
    public void flipToNextPage(boolean animated, boolean force) {
        flip(MOVE_FORWARD, animated, force);
    }

    public void flipToPrevPage() {
        flip(MOVE_BACKWARD, true, false);
    }

    private void flip(int direction, boolean animated, boolean force) {
        // Ignored while a drag or an animation is in progress.
        if (flipState != FLIP_STATE_IDLE) {
            return;
        }
        if (flipMode == FLIP_MODE_SCROLL) {
            // A whole page at once: the page before or after becomes the current one.
            yOffset = 0;
            below.clear();
        }
        // When the model refuses the turn, nothing changes, apart from the scroll reset above in
        // scroll mode.
        if (!beginFlip(direction, force)) {
            return;
        }
        // Without animation, or while the view is not shown, the turn completes at once with
        // progress 1.
        if (animated && isShown()) {
            animateTo(1f);
        } else {
            progress = 1f;
            finishFlip();
        }
    }

    /**
     * Asks the model whether the page can be turned and takes the page turned to. Past the first
     * or last page the force-move listener is told.
     */
    private boolean beginFlip(int direction, boolean force) {
        // A positive width is needed so that render can make the bitmap for the incoming page.
        if (dataModel == null || !dataModel.isDataReady() || getWidth() <= 0) {
            return false;
        }
        int type = direction == MOVE_FORWARD ? dataModel.getFlipTypeToNextPage(flipMode)
                : dataModel.getFlipTypeToPrevPage(flipMode);
        if (type == 0) {
            if (forceMoveListener != null) {
                forceMoveListener.onForceMove(direction == MOVE_FORWARD ? 1 : 2);
            }
            return false;
        }
        // Types 1 and 3 always turn; any other non-zero type turns only when force is set, and
        // neither taps nor drags set it.
        if (type != 1 && type != 3 && !force) {
            return false;
        }
        moveDirection = direction;
        // The incoming page is rendered before progress starts, so the first frame of the turn
        // already has it.
        other.setNode(direction == MOVE_FORWARD ? dataModel.getNextPageNode(this) : dataModel.getPrevPageNode(this));
        render(other);
        progress = 0f;
        return true;
    }

    private void setFlipState(int state) {
        if (flipState == state) {
            return;
        }
        flipState = state;
        boolean settling = state == FLIP_STATE_SETTLING;
        // A copy is iterated, so listeners may add or remove listeners while they are being
        // called.
        for (IOnPageFlipStateChangedListener listener : new ArrayList<>(flipStateListeners)) {
            listener.onPageFlipStateChanged(state, settling);
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        setFlipState(FLIP_STATE_SETTLING);
        int duration = theme != null ? theme.getScrollerDuration() : 400;
        // For example, a theme duration of 400 with progress going from 0.4 to 1 gives (int)(133 ×
        // 0.6) + 1 = 80 ms; the + 1 keeps the duration above zero when progress already equals the
        // target.
        duration = (int) (Math.max(1, duration / 3) * Math.abs(target - progress)) + 1;
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd; this flag keeps a cancelled animation from
            // finishing or restoring the turn.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (cancelled) {
                    return;
                }
                progress = target;
                // A target of 1 completes the turn; any other target rolls it back.
                if (target >= 1f) {
                    finishFlip();
                } else {
                    restoreFlip();
                }
            }
        });
        animator.start();
    }

    /** 翻页完成：翻入的页成为当前页，再告诉数据模型 */
    private void finishFlip() {
        PageRenderer oldNode = current.node;
        swapSlots(current, other);
        // swapSlots moves the nodes without setNode, so the old page's in-use flag is cleared
        // here.
        if (oldNode instanceof BaseRenderer && oldNode != current.node) {
            ((BaseRenderer) oldNode).setUsing(false);
        }
        progress = 0f;
        // Copied before the listeners run, because a listener that starts a new turn would change
        // moveDirection before the model is told.
        int direction = moveDirection;
        setFlipState(FLIP_STATE_IDLE);
        if (dataModel != null) {
            if (direction == MOVE_FORWARD) {
                dataModel.flippedToNextPage(false, flipMode);
            } else {
                dataModel.flippedToPrevPage(false, flipMode);
            }
        }
        invalidate();
    }

    /** 没翻过去：回到原来的页 */
    private void restoreFlip() {
        // Clearing other also marks the turned-in page as no longer in use.
        other.clear();
        progress = 0f;
        setFlipState(FLIP_STATE_IDLE);
        invalidate();
    }

    private void cancelFlip() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
        // The model is not told; the current page stays and the half-turned page is dropped.
        if (flipState != FLIP_STATE_IDLE) {
            other.clear();
            progress = 0f;
            setFlipState(FLIP_STATE_IDLE);
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes the view receive the rest of the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragging = false;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                onMove(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                touching = false;
                if (dragging) {
                    onDragEnd();
                } else {
                    onTap(event);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled page drag animates back to progress 0, leaving the current page in
                // place.
                if (dragging && flipState == FLIP_STATE_DRAGGING) {
                    animateTo(0f);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onMove(float x, float y) {
        if (flipState == FLIP_STATE_SETTLING) {
            return;
        }
        if (flipMode == FLIP_MODE_SCROLL) {
            // Scroll mode tests vertical movement against the slop; page-turn modes test
            // horizontal movement.
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
                setFlipState(FLIP_STATE_DRAGGING);
            }
            if (dragging) {
                // Scrolls by the movement since the last event, not since the down event.
                scrollBy((int) (y - lastY));
            }
            return;
        }
        // The direction is chosen once per gesture, from the first move past the slop: a drag to
        // the left (dx < 0) turns forward.
        if (!dragging) {
            float dx = x - downX;
            if (Math.abs(dx) <= touchSlop) {
                return;
            }
            dragging = true;
            // When the model refuses, dragging stays true while the state stays idle, so the rest
            // of the gesture neither turns the page nor counts as a tap.
            if (!beginFlip(dx < 0 ? MOVE_FORWARD : MOVE_BACKWARD, false)) {
                return;
            }
            setFlipState(FLIP_STATE_DRAGGING);
        }
        if (flipState == FLIP_STATE_DRAGGING) {
            float dx = x - downX;
            // For example, a 250 px drag across a 1000 px wide view gives a progress of 0.25.
            float p = Math.abs(dx) / getWidth();
            // Dragging back past the starting point leaves the page where it was.
            if ((moveDirection == MOVE_FORWARD && dx > 0) || (moveDirection == MOVE_BACKWARD && dx < 0)) {
                // Fixing progress at 0 here leaves the turn open, so dragging forward again
                // resumes it.
                p = 0f;
            }
            progress = Math.min(1f, p);
            invalidate();
        }
    }

    private void onDragEnd() {
        if (flipMode == FLIP_MODE_SCROLL) {
            setFlipState(FLIP_STATE_IDLE);
            return;
        }
        if (flipState != FLIP_STATE_DRAGGING) {
            return;
        }
        float velocity = 0f;
        if (velocityTracker != null) {
            // Units of 1000 give the velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        // A fling counts only in the turn's direction: forward needs leftward speed above 1000
        // px/s, backward needs rightward speed.
        boolean fling = moveDirection == MOVE_FORWARD ? velocity < -1000 : velocity > 1000;
        // For example, a forward turn at progress 0.2 completes with a velocity of -1500 but rolls
        // back when the finger is slow.
        animateTo(progress > 0.3f || fling ? 1f : 0f);
    }

    /**
     * A tap goes first to the page's own tap targets, then turns the page at the sides or opens
     * the menu in the middle.
     */
    private void onTap(MotionEvent up) {
        if (flipState != FLIP_STATE_IDLE) {
            return;
        }
        if (current.event != null && downEvent != null) {
            // The events are copied so that offsetting them leaves both the kept down event and
            // the caller's up event unchanged.
            MotionEvent down = MotionEvent.obtain(downEvent);
            MotionEvent upInPage = MotionEvent.obtain(up);
            if (flipMode == FLIP_MODE_SCROLL) {
                // In scroll mode the page is drawn at yOffset, so the events move by -yOffset into
                // page coordinates; with yOffset -200, a tap at view y 100 reaches the page at y
                // 300.
                down.offsetLocation(0, -yOffset);
                upInPage.offsetLocation(0, -yOffset);
            }
            boolean handled = current.event.handleEvent(down, upInPage);
            down.recycle();
            upInPage.recycle();
            if (handled) {
                return;
            }
        }
        float x = up.getX();
        float y = up.getY();
        int w = getWidth();
        int h = getHeight();
        boolean prev;
        boolean next;
        // In scroll mode the top and bottom thirds of the height take the place of the left and
        // right thirds of the width.
        if (flipMode == FLIP_MODE_SCROLL) {
            prev = y < h / 3f;
            next = y > h * 2 / 3f;
        } else {
            prev = x < w / 3f;
            next = x > w * 2 / 3f;
        }
        if (next) {
            flipToNextPage();
        } else if (prev) {
            flipToPrevPage();
        } else if (popupMenuListener != null) {
            popupMenuListener.onPopupBookViewMenu();
        }
    }

    /**
     * Scrolls the stacked pages by dy; crossing a page edge turns the page. At the first or last
     * page the scroll stops and the force-move listener is told.
     */
    private void scrollBy(int dy) {
        if (dataModel == null || !dataModel.isDataReady() || dy == 0) {
            return;
        }
        int h = getHeight();
        // A positive dy, from the finger moving down, shows more of what lies above the current
        // page.
        yOffset += dy;
        if (yOffset > 0) {
            // Showing the top of the page before: it becomes current, the old one goes below.
            int type = dataModel.getFlipTypeToPrevPage(flipMode);
            // A refused turn pins the page at the top, and the listener is told only for type 0.
            if (type != 1 && type != 3) {
                yOffset = 0;
                if (type == 0 && forceMoveListener != null) {
                    forceMoveListener.onForceMove(2);
                }
            } else {
                moveDirection = MOVE_BACKWARD;
                PageRenderer prev = dataModel.getPrevPageNode(this);
                below.clear();
                // The old current page becomes the page below, and the page before it is rendered
                // into current.
                swapSlots(below, current);
                current.clear();
                current.setNode(prev);
                render(current);
                // For example, with a height of 1000, a yOffset of 30 becomes -970: the end of the
                // previous page shows in the top 30 px, with the old page under it.
                yOffset -= h;
                dataModel.flippedToPrevPage(false, flipMode);
            }
        }
        if (yOffset < 0) {
            // The next page is fetched only when the gap first opens and is kept until a swap or
            // clear.
            if (below.node == null) {
                int type = dataModel.getFlipTypeToNextPage(flipMode);
                // With no next page, the scroll snaps back to 0, so the area under the last page
                // is never shown.
                if (type != 1 && type != 3) {
                    yOffset = 0;
                    if (type == 0 && forceMoveListener != null) {
                        forceMoveListener.onForceMove(1);
                    }
                    invalidate();
                    return;
                }
                below.setNode(dataModel.getNextPageNode(this));
                render(below);
            }
            // For example, with a height of 1000, a yOffset of -1020 makes the page below current
            // and leaves yOffset at -20.
            if (yOffset <= -h) {
                // The page below fills the view top: it becomes current.
                moveDirection = MOVE_FORWARD;
                // Clearing current first marks its renderer as no longer in use, since swapSlots
                // does not.
                current.clear();
                swapSlots(current, below);
                below.clear();
                yOffset += h;
                dataModel.flippedToNextPage(false, flipMode);
            }
        }
        invalidate();
    }

    /**
     * Moves the page, bitmap and tap targets from from into to and hands to's old bitmap back to
     * from, so the two bitmaps trade places and neither is freed; callers handle the in-use flags.
     */
    private static void swapSlots(Slot to, Slot from) {
        Bitmap bitmap = to.bitmap;
        to.node = from.node;
        to.bitmap = from.bitmap;
        to.event = from.event;
        from.node = null;
        from.bitmap = bitmap;
        from.event = null;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The theme colour goes under the page bitmaps and shows wherever they are transparent.
        if (theme != null) {
            canvas.drawColor(theme.getBackgroundColor());
        }
        if (flipMode == FLIP_MODE_SCROLL) {
            drawPage(canvas, current, 0, yOffset);
            if (yOffset < 0) {
                // The page below is drawn exactly one view height under the current page.
                drawPage(canvas, below, 0, yOffset + h);
            }
            return;
        }
        // At idle, or while no incoming page is ready, only the current page is drawn.
        if (flipState == FLIP_STATE_IDLE || other.bitmap == null || other.node == null) {
            drawPage(canvas, current, 0, 0);
            return;
        }
        float p = progress;
        // For example, with progress 0.25, a width of 1000 and a forward turn, current is drawn at
        // -250 and the incoming page at 750.
        if (flipMode == FLIP_MODE_SLIDE) {
            if (moveDirection == MOVE_FORWARD) {
                drawPage(canvas, current, -p * w, 0);
                drawPage(canvas, other, (1 - p) * w, 0);
            } else {
                drawPage(canvas, other, -(1 - p) * w, 0);
                drawPage(canvas, current, p * w, 0);
            }
            return;
        }
        // Cover (and emulate): the upper page slides over the lower one, with a shadow on its edge.
        if (moveDirection == MOVE_FORWARD) {
            // Forward: the current page slides left off the incoming page beneath it; backward:
            // the incoming page slides in from the left over the current one, and the shadow
            // follows the moving edge in both cases.
            drawPage(canvas, other, 0, 0);
            float left = -p * w;
            drawPage(canvas, current, left, 0);
            drawShadow(canvas, left + w, h);
        } else {
            drawPage(canvas, current, 0, 0);
            float left = -(1 - p) * w;
            drawPage(canvas, other, left, 0);
            drawShadow(canvas, left + w, h);
        }
    }

    private void drawPage(Canvas canvas, Slot slot, float left, float top) {
        if (slot.bitmap != null && !slot.bitmap.isRecycled()) {
            canvas.drawBitmap(slot.bitmap, left, top, null);
        }
    }

    private void drawShadow(Canvas canvas, float x, int h) {
        int width = theme != null ? theme.getCoverShadowWidth() : 20;
        // No shadow is drawn while the moving edge sits at or beyond either side of the view, as
        // it does at the start and end of a turn.
        if (width <= 0 || x <= 0 || x >= getWidth()) {
            return;
        }
        // The shadow fades from translucent black at the edge to transparent over width pixels to
        // its right.
        shadowPaint.setShader(new LinearGradient(x, 0, x + width, 0, 0x40000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, x + width, h, shadowPaint);
    }
}
