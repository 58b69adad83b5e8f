/*
 * Bottom-sheet style activity that asks the user to open or renew a VIP membership and reports the
 * choice through its result code. startForTask launches it through a JumpHost with request code
 * 1024, so the caller's callback receives the result. onCreate pins the window to the bottom at
 * full screen width with a half-dimmed background. The buy, cancel and close controls only set
 * payResult and call finish, which maps payResult to RESULT_OK, BUY_VIP_RESULT_FAILED or
 * RESULT_CANCELED.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;

public class BuyVipActivity extends HMBaseActivity {

    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), returned when
     * cancel is tapped.
     */
    public static final int BUY_VIP_RESULT_FAILED = 2;

    ImageView closeButton;
    Button buyButton;
    Button cancelButton;
    TextView titleView;

    /**
     * A value of 1, which is also the default when the extra is missing, shows the open-VIP title;
     * any other value shows the renew title.
     */
    int vipType;
    // 0: buy clicked, 1: closed without a choice, BUY_VIP_RESULT_FAILED: cancel clicked
    private int payResult = 1;

    public static void startForTask(Activity from, JumpHost jumpHost, ActivityResultCallback callback, int vipType) {
        Intent intent = new Intent(from, BuyVipActivity.class);
        intent.putExtra("buy_vip_type", vipType);
        jumpHost.jumpForTask(1024, intent, callback);
        // Runs on the launching activity right after the start request, so the sheet slides up.
        from.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_vip_layout);
        vipType = getIntent().getIntExtra("buy_vip_type", 1);

        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = CommonUtils.getScreenWidth(this);
        lp.dimAmount = 0.5f;
        w.setAttributes(lp);

        bindViews();
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves payResult at 1, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        if (vipType == 1) {
            titleView.setText(getString(R.string.open_vip));
        } else {
            titleView.setText(getString(R.string.renew_vip));
        }

        buyButton = (Button) findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payResult = 0;
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payResult = BUY_VIP_RESULT_FAILED;
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Setting the result here, before super.finish, gives every exit route a result code. The
        // custom exit animation has to follow super.finish to take effect.
        if (payResult == BUY_VIP_RESULT_FAILED) {
            setResult(BUY_VIP_RESULT_FAILED);
        } else if (payResult == 1) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }
}
