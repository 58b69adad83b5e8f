/*
 * Dialog that offers a how-to video and cannot be closed by touching outside it. Pressing OK
 * starts VideoPlayerActivity with the video URL from ConfigManager and a localized title, then
 * closes the dialog. Pressing cancel only closes it.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.lab.framework.BaseDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.player.VideoPlayerActivity;

public class VideoUseTipDialog extends BaseDialog implements View.OnClickListener {

    private View okButton;
    private View cancelButton;
    private Context context;

    /**
     * The layout must contain btn_ok and btn_cancel; this dialog handles clicks on both of them.
     */
    protected VideoUseTipDialog(Context context) {
        super(context, R.style.lib_view_theme_basedialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_video_use_tip);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the two stored button views; clicks from any other view are
        // ignored.
        if (view == okButton) {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            // The URL and title travel as the extras videourl and videotitle.
            intent.putExtra("videourl", ConfigManager.getInstance().getVideoUseTipUrl(context));
            intent.putExtra("videotitle", context.getString(R.string.video_use_title));
            context.startActivity(intent);
            dismiss();
        } else if (view == cancelButton) {
            dismiss();
        }
    }

}
