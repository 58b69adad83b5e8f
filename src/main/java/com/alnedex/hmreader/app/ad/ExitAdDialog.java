/*
 * Shows an exit dialog with an ad image, an optional source label, an exit button and a "more"
 * button, and reports each user action to an ExitAdListener. The ad type picks the layout and the
 * click wiring: type 3 leaves the image and more button without click handlers, and type 8 hands
 * them to bindAdViews. Two touch listeners record the latest press and release points so that
 * onClick can pass them along with a click type. show() reports the views to the listener only
 * after they have been found.
 */
package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.framework.BaseDialog;
import com.alnedex.hmreader.R;

import java.util.ArrayList;
import java.util.List;

public class ExitAdDialog extends BaseDialog implements View.OnClickListener {

    private ImageView adImageView;
    private TextView adLabelView;

    private View exitView;
    private ViewGroup moreButtonLayout;

    private FrameLayout adContainer;

    private String adImageUrl;
    private String adLabel;

    private ExitAdListener listener;
    private int adType;

    /**
     * Both touch listeners write these fields, so they hold the last press on whichever of the two
     * views was touched. They stay null until the first ACTION_DOWN or ACTION_UP and are never
     * reset between clicks.
     */
    private Point touchDownPoint;
    private Point touchUpPoint;

    public interface ExitAdListener {
        void onExit();

        /**
         * clickType is 2 for the more button and 1 for the ad image, as set in onClick.
         */
        void onAdClick(int clickType, View button, Point touchDown, Point touchEnd);

        void onAdShown(View adImageView, ViewGroup moreButtonView, ViewGroup adContainer);

        /**
         * Called only from onCreate and only for ad type 8. The first argument is the ad_container
         * view, not the image view.
         */
        void bindAdViews(View adImageView, List<View> clickViews);

        /**
         * Fired only on a back press; the exit button and ad clicks dismiss the dialog without
         * calling it.
         */
        void onDismiss();
    }

    public ExitAdDialog(Context context, String adImageUrl, String adLabel, ExitAdListener listener, int
            adType) {
        super(context, R.style.lib_view_theme_basedialog);
        // Outside touches are ignored, so only the exit button, an ad click or a back press can
        // close the dialog.
        setCanceledOnTouchOutside(false);
        this.adImageUrl = adImageUrl;
        this.adLabel = adLabel;
        this.listener = listener;
        this.adType = adType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Ad type 8 uses its own layout and binds its click views through the listener
        if (adType == 8) {
            setContentView(R.layout.dialog_exit_ad_ylh_gdt);
        } else {
            setContentView(R.layout.dialog_exit_ad);
        }

        TextView titleView = findViewById(R.id.tv_title);
        // The app name fills the placeholder in the title string.
        String title = String.format(getContext().getString(R.string.exit_dialog_title), getContext().getString(R
                .string.app_name));
        titleView.setText(title);

        adImageView = findViewById(R.id.sdv_ad);
        // Glide loads the image asynchronously, so the view stays empty until the download
        // finishes.
        Glide.with(getContext()).load(adImageUrl).into(adImageView);

        exitView = findViewById(R.id.tv_exit);
        moreButtonLayout = findViewById(R.id.more_btn_rl);
        adContainer = findViewById(R.id.ff_ad);
        adLabelView = findViewById(R.id.label_ad);
        // A null or empty label hides the label view, so no blank tag is left on screen.
        if (TextUtils.isEmpty(adLabel)) {
            adLabelView.setVisibility(View.GONE);
        } else {
            adLabelView.setVisibility(View.VISIBLE);
            adLabelView.setText(adLabel);
        }

        exitView.setOnClickListener(this);
        // Type 3 gets no click handlers, so taps on the image and the more button never reach
        // onClick. For that type, the ad sees taps only through the views passed in onAdShown.
        if (adType != 3) {
            moreButtonLayout.setOnClickListener(this);
            adImageView.setOnClickListener(this);
        }

        if (adType == 8 && listener != null) {
            List<View> views = new ArrayList<>();
            // The click views are listed with the more button first and the image second.
            views.add(findViewById(R.id.more_btn_rl));
            views.add(findViewById(R.id.sdv_ad));
            listener.bindAdViews(findViewById(R.id.ad_container), views);
        }

        // Returning false lets the event carry on, so the click listener still fires. ACTION_UP is
        // recorded before the click is dispatched, which means onClick sees this tap's points.
        moreButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });
        // Records the same points as the more button's listener, into the same shared fields.
        adImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch notifies the listener first and dismisses second, so the dialog is still
        // showing while the listener runs.
        if (v == exitView) {
            if (listener != null) {
                listener.onExit();
            }
            dismiss();
        } else if (v == moreButtonLayout) {
            if (listener != null) {
                listener.onAdClick(2, v, touchDownPoint, touchUpPoint);
            }
            dismiss();
        } else if (v == adImageView) {
            if (listener != null) {
                listener.onAdClick(1, v, touchDownPoint, touchUpPoint);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, so the views passed below have been found by then.
        // Calling the listener before it would pass null fields.
        super.show();
        if (listener != null) {
            listener.onAdShown(adImageView, moreButtonLayout, adContainer);
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling cancels the dialog before the listener is told.
        super.onBackPressed();
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
