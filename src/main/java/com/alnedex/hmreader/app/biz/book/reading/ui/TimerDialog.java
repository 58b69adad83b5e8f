/*
 * Shows a full-width, bottom-docked dialog for choosing a playback sleep timer: end of chapter,
 * 10, 20, 40 or 90 minutes, or off. On construction it reads PlayTimerManager to tick the matching
 * box. Each row click starts or cancels the matching timer, leaves at most one box ticked and
 * dismisses the dialog. While the dialog is open, a LocalBroadcastManager receiver registered in
 * the constructor rewrites the active row's label from the broadcast's playTime, and dismiss
 * unregisters it. clearTextsExcept and uncheckOthers share one index order: 0 chapter, 1 to 4 the
 * minute timers, 5 off.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.biz.book.statistics.BookStatistics;
import com.alnedex.hmreader.common.player.PlayTimerManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class TimerDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Boxes in index order 0 to 5 as used by uncheckOthers.
     */
    private CheckBox nowChapterRadio;
    private CheckBox timer10Radio;
    private CheckBox timer20Radio;
    private CheckBox timer40Radio;
    private CheckBox timer90Radio;
    private CheckBox timerCloseRadio;

    /**
     * Labels in index order 0 to 4; the off option has no label, so index 5 clears all of them.
     */
    private TextView nowChapterText;
    private TextView min10Text;
    private TextView min20Text;
    private TextView min40Text;
    private TextView min90Text;

    private Context context;

    public TimerDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.layout_timer);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(context
                .getResources().getColor(R.color.white)));
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting the width to the screen width makes the bottom-docked dialog span the whole
        // screen.
        params.width = CommonUtils.getScreenWidth(context);
        window.setAttributes(params);

        nowChapterRadio = (CheckBox) findViewById(R.id.now_chapter_radio);
        timer10Radio = (CheckBox) findViewById(R.id.timer_10_radio);
        timer20Radio = (CheckBox) findViewById(R.id.timer_20_radio);
        timer40Radio = (CheckBox) findViewById(R.id.timer_40_radio);
        timer90Radio = (CheckBox) findViewById(R.id.timer_90_radio);
        timerCloseRadio = (CheckBox) findViewById(R.id.timer_close_radio);

        nowChapterText = (TextView) findViewById(R.id.now_chapter_tv);
        min10Text = (TextView) findViewById(R.id.min_10_tv);
        min20Text = (TextView) findViewById(R.id.min_20_tv);
        min40Text = (TextView) findViewById(R.id.min_40_tv);
        min90Text = (TextView) findViewById(R.id.min_90_tv);


        // Checks run in a fixed order and the first true one wins. If none matches, the off box is
        // ticked and the timer is cancelled, so the manager and the boxes agree.
        if (PlayTimerManager.getInstance().isTimerOff()) {
            timerCloseRadio.setChecked(true);
        } else if (PlayTimerManager.getInstance().isEndOfChapter()) {
            nowChapterRadio.setChecked(true);
        } else if (PlayTimerManager.getInstance().isTimer10()) {
            timer10Radio.setChecked(true);
        } else if (PlayTimerManager.getInstance().isTimer20()) {
            timer20Radio.setChecked(true);
        } else if (PlayTimerManager.getInstance().isTimer40()) {
            timer40Radio.setChecked(true);
        } else if (PlayTimerManager.getInstance().isTimer90()) {
            timer90Radio.setChecked(true);
        } else {
            timerCloseRadio.setChecked(true);
            PlayTimerManager.getInstance().cancelTimer();
        }


        // The row layouts take the clicks, not the boxes themselves; the min_80_layout row drives
        // the 90-minute box in onClick.
        findViewById(R.id.now_chapter_layout).setOnClickListener(this);
        findViewById(R.id.min_10_layout).setOnClickListener(this);
        findViewById(R.id.min_20_layout).setOnClickListener(this);
        findViewById(R.id.min_40_layout).setOnClickListener(this);
        findViewById(R.id.min_80_layout).setOnClickListener(this);
        findViewById(R.id.min_close_layout).setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        // Registered here and unregistered only in dismiss, so closing the dialog some other way
        // leaves the receiver registered.
        registerTimeReceiver();
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the single action added in registerTimeReceiver can arrive here.
            switch (action) {
                case "com.iflytek.ggread.action.TIME_PLAYER":
                    // A missing extra gives 0, which formatTime shows as 00:00.
                    int playTime = intent.getIntExtra("playTime", 0);
                    // Uses the same order as the constructor. Only the active row keeps text, and
                    // the end-of-chapter row shows a fixed label with no time.
                    if (PlayTimerManager.getInstance().isEndOfChapter() && nowChapterText != null) {
                        clearTextsExcept(0);
                        nowChapterText.setText("播完本章");
                    } else if (PlayTimerManager.getInstance().isTimer10() && min10Text != null) {
                        clearTextsExcept(1);
                        min10Text.setText("倒计时 " + formatTime(playTime));
                    } else if (PlayTimerManager.getInstance().isTimer20() && min20Text != null) {
                        clearTextsExcept(2);
                        min20Text.setText("倒计时 " + formatTime(playTime));
                    } else if (PlayTimerManager.getInstance().isTimer40() && min40Text != null) {
                        clearTextsExcept(3);
                        min40Text.setText("倒计时 " + formatTime(playTime));
                    } else if (PlayTimerManager.getInstance().isTimer90() && min90Text != null) {
                        clearTextsExcept(4);
                        min90Text.setText("倒计时 " + formatTime(playTime));
                    } else {
                        // Index 5 matches no label, so every label is cleared when no timer is
                        // active.
                        clearTextsExcept(5);
                    }
                    break;
            }
        }
    };

    private void registerTimeReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.iflytek.ggread.action.TIME_PLAYER");
        LocalBroadcastManager.getInstance(context).registerReceiver(timeReceiver, myIntentFilter);
    }

    @Override
    public void dismiss() {
        // The receiver is removed before the window goes, so no broadcast updates a dismissed
        // dialog.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timeReceiver);
        super.dismiss();
    }

    /**
     * Treats time as milliseconds and returns mm:ss; 125000 gives 2 min and 125 - 120 = 5 s, so
     * "02:05". Zero or negative gives "00:00". Minutes are not capped, so 6000000 gives "100:00".
     */
    public static String formatTime(int time) {
        String sTime = "00:00";
        if (time <= 0) return sTime;
        try {
            int min = time / 1000 / 60;
            int sec = time / 1000 - min * 60;
            String minStr = min < 10 ? "0" + min : min + "";
            String secStr = sec < 10 ? "0" + sec : sec + "";
            sTime = minStr + ":" + secStr;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }


        return sTime;
    }

    @Override
    public void onClick(View v) {
        // Each timer row toggles: a ticked box is unticked and the timer cancelled, otherwise the
        // box is ticked and its timer started. uncheckOthers then clears every other box, and the
        // dialog always dismisses.
        switch (v.getId()) {
            case R.id.now_chapter_layout:
                if (nowChapterRadio.isChecked()) {
                    nowChapterRadio.setChecked(false);
                    PlayTimerManager.getInstance().cancelTimer();
                } else {
                    nowChapterRadio.setChecked(true);
                    PlayTimerManager.getInstance().startEndOfChapter();
                }
                // The statistic is logged on both turning on and turning off.
                BookStatistics.logTimer("cpt");
                uncheckOthers(0);
                dismiss();
                break;
            case R.id.min_10_layout:
                if (timer10Radio.isChecked()) {
                    timer10Radio.setChecked(false);
                    PlayTimerManager.getInstance().cancelTimer();
                } else {
                    timer10Radio.setChecked(true);
                    PlayTimerManager.getInstance().startTimer10();
                }
                BookStatistics.logTimer("10");
                uncheckOthers(1);
                dismiss();
                break;
            case R.id.min_20_layout:
                if (timer20Radio.isChecked()) {
                    timer20Radio.setChecked(false);
                    PlayTimerManager.getInstance().cancelTimer();
                } else {
                    timer20Radio.setChecked(true);
                    PlayTimerManager.getInstance().startTimer20();
                }
                BookStatistics.logTimer("20");
                uncheckOthers(2);
                dismiss();
                break;
            case R.id.min_40_layout:
                if (timer40Radio.isChecked()) {
                    timer40Radio.setChecked(false);
                    PlayTimerManager.getInstance().cancelTimer();
                } else {
                    timer40Radio.setChecked(true);
                    PlayTimerManager.getInstance().startTimer40();
                }
                BookStatistics.logTimer("40");
                uncheckOthers(3);
                dismiss();
                break;
            // This row ticks the 90-minute box and starts the 90-minute timer.
            case R.id.min_80_layout:
                if (timer90Radio.isChecked()) {
                    timer90Radio.setChecked(false);
                    PlayTimerManager.getInstance().cancelTimer();
                } else {
                    timer90Radio.setChecked(true);
                    PlayTimerManager.getInstance().startTimer90();
                }
                BookStatistics.logTimer("90");
                uncheckOthers(4);
                dismiss();
                break;
            // The off row cancels the timer whichever way its box toggles, and logs no statistic.
            case R.id.min_close_layout:
                if (timerCloseRadio.isChecked()) {
                    timerCloseRadio.setChecked(false);
                } else {
                    timerCloseRadio.setChecked(true);
                }
                PlayTimerManager.getInstance().cancelTimer();
                uncheckOthers(5);
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    /**
     * Empties every label except the one at position; a position of 5 or more empties all five.
     */
    public void clearTextsExcept(int position) {
        if (position != 0)
            nowChapterText.setText("");
        if (position != 1)
            min10Text.setText("");
        if (position != 2)
            min20Text.setText("");
        if (position != 3)
            min40Text.setText("");
        if (position != 4)
            min90Text.setText("");
    }

    /**
     * Unticks every box except the one at position, touching only boxes that are ticked.
     */
    public void uncheckOthers(int position) {
        if (position != 0 && nowChapterRadio.isChecked())
            nowChapterRadio.setChecked(false);
        if (position != 1 && timer10Radio.isChecked())
            timer10Radio.setChecked(false);
        if (position != 2 && timer20Radio.isChecked())
            timer20Radio.setChecked(false);
        if (position != 3 && timer40Radio.isChecked())
            timer40Radio.setChecked(false);
        if (position != 4 && timer90Radio.isChecked())
            timer90Radio.setChecked(false);
        if (position != 5 && timerCloseRadio.isChecked())
            timerCloseRadio.setChecked(false);
    }
}
