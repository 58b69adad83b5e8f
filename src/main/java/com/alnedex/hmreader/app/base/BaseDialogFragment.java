package com.alnedex.hmreader.app.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnedex.hmreader.R;

/**
 * A dialog without title whose content comes from {@link #createContentView(LayoutInflater)}.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The content view draws its own background. Made without a parent, it has lost its
        // layout's width: the window gives it the width the dialog layouts ask for.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Extras for the next page: the host screen's page path. */
    public Bundle getLogBundle() {
        if (getActivity() instanceof HMBaseActivity) {
            return ((HMBaseActivity) getActivity()).getLogBundle();
        }
        return new Bundle();
    }

    /** The dialog's content; null leaves it to onCreateView of a subclass. */
    protected View createContentView(LayoutInflater inflater) {
        return null;
    }
}
