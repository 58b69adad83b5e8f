/*
 * Builds a page's loading, load-error and empty views in code on first use, and shows at most one
 * of them inside a single FrameLayout. The caller attaches the layer once, then drives it with
 * setState, showLoading and hideLoading, showError, and showEmpty and hideEmpty. Each of these
 * ends in refresh, which derives every visibility from three values: the page state, the
 * overlay-loading flag and the empty flag. Loading outranks error and empty, and the content view
 * shows only in the content state with no empty view up. A tap on the error text runs the action
 * given to setOnReloadAction.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * The loading, load-error and empty views of a page. They sit in one layer that takes the place
 * of the content view (state 1 loading, 2 error, 3 content), or lies over a root view when there
 * is no content view to replace.
 */
final class StateLayer {

    /**
     * setState takes these values. Loading and error hide the content view, and content lets it
     * show unless the empty view is up.
     */
    static final int STATE_LOADING = 1;
    static final int STATE_ERROR = 2;
    static final int STATE_CONTENT = 3;

    private final Context context;
    private final FrameLayout layer;
    /**
     * The view the layer stands in for. After attach it may be an ancestor of the view passed in.
     * It is null when attach got none, and refresh then leaves the page's views alone.
     */
    private View content;

    /**
     * Each is built on first use and is null before that; setVisible skips them while null.
     */
    private LinearLayout loadingView;
    private TextView loadingText;
    private TextView errorView;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyMessage;

    /**
     * Starts as content, so a new layer hides nothing.
     */
    private int state = STATE_CONTENT;
    /**
     * Set by showLoading separately from state, so loading can show over visible content and go
     * away again without losing the page state.
     */
    private boolean overlayLoading;
    /**
     * Counts only while state is content. setState and showError leave it set, so going back to
     * content brings the empty view back.
     */
    private boolean emptyShown;
    /**
     * Read at tap time, so setting it after the error view exists still takes effect; null makes
     * taps do nothing.
     */
    private Runnable reloadAction;

    /**
     * Nothing is built or attached yet; attach must run before any state appears on screen.
     */
    StateLayer(Context context) {
        this.context = context;
        layer = new FrameLayout(context);
        // Taps on the layer do not reach the views under it.
        layer.setClickable(true);
        layer.setVisibility(View.GONE);
    }

    /**
     * Places the layer right after content in content's parent, with the same layout, or else
     * over root. When the parent lays out its own children (a list, a scroll view), the parent
     * stands for the content. Returns false when no view can take the layer.
     */
    boolean attach(View root, View content) {
        // Walks up past parents that cannot take the layer. For content inside a RecyclerView
        // inside a SwipeRefreshLayout, content becomes the RecyclerView, then the
        // SwipeRefreshLayout, and the walk stops at the first parent that can take a child.
        while (content != null && content.getParent() instanceof ViewGroup
                && !canAddChild((ViewGroup) content.getParent())) {
            content = (View) content.getParent();
        }
        ViewParent parent = content != null ? content.getParent() : null;
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // refresh hides content whenever a state shows, so in a LinearLayout the layer takes
            // content's slot, and in a FrameLayout it covers it.
            group.addView(layer, group.indexOfChild(content) + 1, copyParams(content.getLayoutParams()));
        } else if (root instanceof ViewGroup && canAddChild((ViewGroup) root)) {
            ViewGroup group = (ViewGroup) root;
            group.addView(layer, overlayParams(group));
        } else {
            // this.content stays unset, so later refresh calls leave the page's views alone.
            return false;
        }
        this.content = content;
        // Applies any state set before attach, such as a loading call made during setup.
        refresh();
        return true;
    }

    boolean isAttached() {
        return layer.getParent() != null;
    }

    void setOnReloadAction(Runnable reloadAction) {
        this.reloadAction = reloadAction;
    }

    /**
     * Loading and error reset their text to the default, replacing any earlier message. Content
     * changes only the state and leaves an empty view in place.
     */
    void setState(int state) {
        this.state = state;
        if (state == STATE_LOADING) {
            ensureLoadingView();
            loadingText.setText(R.string.base_loading);
        } else if (state == STATE_ERROR) {
            ensureErrorView();
            errorView.setText(R.string.base_load_failed);
        }
        refresh();
    }

    /**
     * A null or empty message falls back to the default text. The page state is kept, so content
     * is not hidden.
     */
    void showLoading(CharSequence message) {
        ensureLoadingView();
        loadingText.setText(TextUtils.isEmpty(message) ? context.getString(R.string.base_loading) : message);
        overlayLoading = true;
        refresh();
    }

    /**
     * Clears only the overlay; loading stays on while state is STATE_LOADING.
     */
    void hideLoading() {
        overlayLoading = false;
        refresh();
    }

    /**
     * Unlike setState, this keeps the given message; a null or empty one falls back to the
     * default.
     */
    void showError(CharSequence message) {
        state = STATE_ERROR;
        ensureErrorView();
        errorView.setText(TextUtils.isEmpty(message) ? context.getString(R.string.base_load_failed) : message);
        refresh();
    }

    /**
     * drawableId 0 hides the image, and an empty title or message hides that line. State becomes
     * content, so the empty view replaces an error, but an overlay loading still hides it.
     */
    void showEmpty(int drawableId, CharSequence title, CharSequence message) {
        ensureEmptyView();
        if (drawableId != 0) {
            emptyImage.setImageResource(drawableId);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
        setText(emptyTitle, title);
        setText(emptyMessage, message);
        state = STATE_CONTENT;
        emptyShown = true;
        refresh();
    }

    void hideEmpty() {
        emptyShown = false;
        refresh();
    }

    /**
     * Null until showEmpty first runs.
     */
    View getEmptyView() {
        return emptyView;
    }

    /**
     * Example: state error with overlayLoading set makes loading true. The loading view shows, the
     * error view hides, the layer is visible and content is hidden; hideLoading then brings the
     * error view up.
     */
    private void refresh() {
        boolean loading = state == STATE_LOADING || overlayLoading;
        boolean error = state == STATE_ERROR;
        boolean empty = emptyShown && state == STATE_CONTENT;
        setVisible(loadingView, loading);
        setVisible(errorView, error && !loading);
        setVisible(emptyView, empty && !loading);
        // Gone when nothing shows, since the clickable layer would otherwise catch taps meant for
        // the content.
        layer.setVisibility(loading || error || empty ? View.VISIBLE : View.GONE);
        if (content != null) {
            content.setVisibility(state == STATE_CONTENT && !emptyShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Built once; callers set loadingText each time they show it.
     */
    private void ensureLoadingView() {
        if (loadingView != null) {
            return;
        }
        loadingView = centeredColumn();
        ProgressBar progressBar = new ProgressBar(context);
        int size = dp(36);
        loadingView.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        loadingText = stateText(R.color.base_state_text, 14);
        loadingView.addView(loadingText, textParams());
        layer.addView(loadingView, centerParams());
    }

    private void ensureErrorView() {
        if (errorView != null) {
            return;
        }
        errorView = stateText(R.color.base_state_text, 14);
        errorView.setGravity(Gravity.CENTER);
        int padding = dp(16);
        errorView.setPadding(padding, padding, padding, padding);
        // The text itself is the tap target, and its 16dp padding enlarges it.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadAction != null) {
                    reloadAction.run();
                }
            }
        });
        layer.addView(errorView, centerParams());
    }

    private void ensureEmptyView() {
        if (emptyView != null) {
            return;
        }
        emptyView = centeredColumn();
        emptyImage = new ImageView(context);
        emptyView.addView(emptyImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyTitle = stateText(R.color.base_state_title, 16);
        emptyView.addView(emptyTitle, textParams());
        emptyMessage = stateText(R.color.base_state_text, 14);
        emptyView.addView(emptyMessage, textParams());
        layer.addView(emptyView, centerParams());
    }

    /**
     * Starts gone, so only refresh decides when it shows.
     */
    private LinearLayout centeredColumn() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setVisibility(View.GONE);
        return column;
    }

    /**
     * Size is in sp, so it follows the user's font scale.
     */
    private TextView stateText(int colorId, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextColor(context.getResources().getColor(colorId));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * Puts a 10dp gap above each text line.
     */
    private LinearLayout.LayoutParams textParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(10);
        return params;
    }

    private static FrameLayout.LayoutParams centerParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * A gone line takes no space, so its top margin leaves no gap.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Converts dp to pixels and rounds. At density 2.75, dp(36) is 99 and dp(10) is round(27.5),
     * which is 28.
     */
    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Lists, scroll views and pagers lay out their own children, so the layer cannot join them. */
    private static boolean canAddChild(ViewGroup group) {
        return !(group instanceof AdapterView || group instanceof ScrollView || group instanceof HorizontalScrollView
                || group instanceof NestedScrollView || group instanceof RecyclerView || group instanceof ViewPager
                || group instanceof SwipeRefreshLayout);
    }

    private static ViewGroup.LayoutParams overlayParams(ViewGroup group) {
        // Height 0 with weight 1 fills the height left over in a vertical LinearLayout.
        if (group instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        }
        if (group instanceof ConstraintLayout) {
            // In a ConstraintLayout, size 0 means match constraints, and pinning all four edges to
            // the parent makes the layer fill it.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            return params;
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A copy of the content's layout, so both views keep their own layout state. */
    private static ViewGroup.LayoutParams copyParams(ViewGroup.LayoutParams params) {
        // Subclasses are checked before MarginLayoutParams, which they extend; otherwise the copy
        // would lose weight, gravity, rules or constraints.
        if (params instanceof ConstraintLayout.LayoutParams) {
            return new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) params);
        }
        if (params instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
        }
        if (params instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
        }
        if (params instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) params);
        }
        if (params != null) {
            return new ViewGroup.LayoutParams(params);
        }
        // Content with no layout params yet gets a full-size layer.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
