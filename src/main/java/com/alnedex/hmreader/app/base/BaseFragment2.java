package com.alnedex.hmreader.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.hmreader.R;
import com.iflytek.lab.framework.BaseFragment;
import com.iflytek.lab.widget.HMToast;

/**
 * Base of the app's fragments: toasts, the loading dialog, the page path for statistics, the
 * loading, error and empty views, and the host's tab bar, toolbar and play button.
 */
public class BaseFragment2 extends BaseFragment {

    /** The empty view shown by this page, if any. */
    protected View emptyView;

    /** The play button of the page, made by {@link #startPlay(int, boolean)}. */
    protected ImageView playerAnimImageView;

    private StateLayer stateLayer;
    private OnClickReloadListener onClickReloadListener;
    private ProgressDialog loadingDialog;

    @Override
    public void onResume() {
        super.onResume();
        btnPlayFragment();
    }

    @Override
    public void onDestroyView() {
        hideLoadingDialog();
        stateLayer = null;
        emptyView = null;
        playerAnimImageView = null;
        super.onDestroyView();
    }

    public void showToast(String message) {
        HMToast.show(getContext(), message);
    }

    public void showToast(int messageId) {
        HMToast.show(getContext(), messageId);
    }

    public void showLoadingDialog(boolean cancelable) {
        if (getContext() != null) {
            showLoadingDialog(getString(R.string.base_loading), cancelable);
        }
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        FragmentActivity activity = getActivity();
        if (!HMBaseActivity.checkActivity(activity)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Page name used in statistics and in the page path; null when the page has none. */
    protected String getStatisticsPageName() {
        return null;
    }

    /** Page title used in statistics; null when the page has none. */
    public String getStatisticsPageTitle() {
        return null;
    }

    /**
     * The path given in the arguments, or else the host screen's path, followed by this page's
     * name.
     */
    public String getPagePath() {
        Bundle arguments = getArguments();
        String from = arguments != null ? arguments.getString(HMBaseActivity.EXTRA_PATH) : null;
        if (from == null && getActivity() instanceof HMBaseActivity) {
            from = ((HMBaseActivity) getActivity()).getPagePath();
        }
        return HMBaseActivity.joinPath(from, getStatisticsPageName());
    }

    /** Extras for the next page: the page path so far. */
    public Bundle getLogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(HMBaseActivity.EXTRA_PATH, getPagePath());
        return bundle;
    }

    /** Shows the host screen's tab bar. */
    public void showTabLayout() {
        setHostViewVisibility(R.id.tabLayout, View.VISIBLE);
    }

    /** Hides the host screen's tab bar, e.g. while the page is in edit mode. */
    public void hideTabLayout() {
        setHostViewVisibility(R.id.tabLayout, View.GONE);
    }

    /** Hides the host screen's toolbar; the page shows its own title. */
    public void hideToolBar() {
        setHostViewVisibility(R.id.toolbar, View.GONE);
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    private void setHostViewVisibility(int id, int visibility) {
        FragmentActivity activity = getActivity();
        View view = activity != null ? activity.findViewById(id) : null;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Called when the page's search entry is used; pages with a search override it. */
    public void enterSearch() {
    }

    /** Called when the page comes up; pages with a play button call {@link #startPlay(int, boolean)}. */
    public void btnPlayFragment() {
    }

    /**
     * Shows or hides the page's play button, a floating button with the given animation that
     * runs while the player plays; a tap goes back to listening.
     */
    public void startPlay(int animationId, boolean show) {
        if (playerAnimImageView == null) {
            if (getContext() == null) {
                return;
            }
            playerAnimImageView = new ImageView(getContext());
            attachPlayButton(playerAnimImageView);
        }
        playerAnimImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof HMBaseActivity) {
            ((HMBaseActivity) getActivity()).startPlay(playerAnimImageView, animationId);
        } else {
            playerAnimImageView.setImageResource(animationId);
        }
    }

    private void attachPlayButton(ImageView button) {
        View root = getView();
        int size = Math.round(44 * getResources().getDisplayMetrics().density);
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        if (root instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
            ((ViewGroup) root).addView(button, params);
        } else if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(margin, margin, margin, margin);
            ((ViewGroup) root).addView(button, params);
        }
    }

    /** The loading, error and empty views take the place of contentView inside rootView. */
    protected void initStateView(View rootView, View contentView) {
        stateLayer = createStateLayer();
        stateLayer.attach(rootView, contentView);
    }

    private StateLayer createStateLayer() {
        StateLayer layer = new StateLayer(getContext());
        layer.setOnReloadAction(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
        return layer;
    }

    /** The state views, laid over the page's view when initStateView was not called. */
    private StateLayer stateLayer() {
        if (stateLayer == null && getView() != null) {
            StateLayer layer = createStateLayer();
            if (layer.attach(getView(), null)) {
                stateLayer = layer;
            }
        }
        return stateLayer;
    }

    /** 1 loading, 2 load error, 3 content. */
    public void setStateView(int state) {
        StateLayer layer = stateLayer();
        if (layer != null) {
            layer.setState(state);
        }
    }

    public void setOnClickReloadListener(OnClickReloadListener listener) {
        this.onClickReloadListener = listener;
    }

    /** Runs when the user taps the load-error view. */
    protected void reloadData() {
        if (onClickReloadListener != null) {
            onClickReloadListener.onClickReload();
        }
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(String message) {
        StateLayer layer = stateLayer();
        if (layer != null) {
            layer.showLoading(message);
        }
    }

    public void hideLoadingView() {
        if (stateLayer != null) {
            stateLayer.hideLoading();
        }
    }

    public void showLoadingErrorView(String message) {
        StateLayer layer = stateLayer();
        if (layer != null) {
            layer.showError(message);
        }
    }

    public void showEmptyView(int drawableId, int titleId, int messageId) {
        StateLayer layer = stateLayer();
        if (layer != null) {
            layer.showEmpty(drawableId, titleId != 0 ? getString(titleId) : null,
                    messageId != 0 ? getString(messageId) : null);
            emptyView = layer.getEmptyView();
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (stateLayer != null) {
            stateLayer.hideEmpty();
        }
    }
}
