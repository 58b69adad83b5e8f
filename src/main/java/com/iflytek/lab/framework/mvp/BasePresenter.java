package com.iflytek.lab.framework.mvp;

/**
 * Presenter of the MVP pattern: it holds its view between attachView and detachView.
 */
public class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * The attached view, null once detached.
     */
    public V getView() {
        return view;
    }
}
