/*
 * Offers a bottom sheet for getting an avatar image, either by taking a photo or by picking one
 * from the gallery, and starts the matching activity for result from the host activity under
 * request code 10 or 11. The camera path requests permissions, creates a timestamped file, hands
 * it to the AvatarFileCallback and passes its URI as the capture output. Denied permissions or a
 * failed camera launch show a tip that can open the app's settings page.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.contract.AvatarFileCallback;
import com.alnedex.hmreader.common.permission.PermissionHelper;
import com.alnedex.hmreader.common.permission.model.PermissionItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectPicDialog extends BaseDialog2 implements View.OnClickListener {

    private Context context;

    /**
     * Receives the camera output file before the camera is started.
     */
    AvatarFileCallback callback;

    public SelectPicDialog(Context context, AvatarFileCallback callback) {
        super(context, R.style.CommonDialog);

        this.context = context;
        this.callback = callback;

        this.setContentView(R.layout.select_pic_dialog);

        // The window is pinned to the bottom, stretched to the screen width and given a white
        // background; back or a tap outside closes it.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置底部显示
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));//底部为白色
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.getScreenWidth(context);//设置宽为全屏
        window.setAttributes(lp);

        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_choice).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A one-element array lets the anonymous permission callback assign the intent, since a
        // captured local must be effectively final.
        final Intent[] intent = new Intent[1];
        switch (v.getId()) {
            //更换头像
            case R.id.btn_photo:
                // The dialog stays open after either choice; only the close button dismisses it.
                PermissionHelper.request(getContext(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<PermissionItem> grant) {
                        // Saved in the root of external storage; the name is stamped to the
                        // second, so two captures within the same second share one file.
                        File picFile = new File(Environment.getExternalStorageDirectory(), createImageFileName());
                        intent[0] = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        callback.setFile(picFile);
                        Uri picFileUri;
                        // From Android N on, the file is exposed through FileProvider under the
                        // package name plus ".fileprovider", which must match the declared
                        // provider, parent folders are created and the camera gets read access;
                        // older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            picFile.getParentFile().mkdirs();
                            picFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", picFile);
                            intent[0].addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            picFileUri = Uri.fromFile(picFile);
                        }

                        intent[0].putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
                        // The context must be an HMBaseActivity; a failure to start the camera,
                        // such as no app handling the capture, shows the permission tip.
                        try {
                            // request code 10: camera capture
                            ((HMBaseActivity) context).startActivityForResult(intent[0], 10);
                        } catch (Exception e) {
                            showPermissionTip();
                        }
                    }

                    @Override
                    public void onDenied(List<PermissionItem> grant, List<PermissionItem> denied) {
                        showPermissionTip();
                    }
                });
                break;
            //本地相册选择
            case R.id.btn_choice:
                // Picks from the external image store with any image type; the result comes back
                // under request code 11.
                intent[0] = new Intent(Intent.ACTION_PICK, null);
                intent[0].setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // request code 11: pick from gallery
                ((HMBaseActivity) context).startActivityForResult(intent[0], 11);
                break;
            //关闭
            case R.id.btn_close:
                this.dismiss();
                break;
        }
    }

    /**
     * The right button opens the app's settings page; the left button has no action attached.
     */
    public void showPermissionTip() {
        new AlertDialog(context)
                .setTitle(context.getString(R.string.permission_tip))
                .setMessage(context.getString(R.string.permission))
                .setRightButton(context.getString(R.string.permission_go), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View content) {
                        openAppSettings();
                    }
                })
                .setLeftButton(context.getString(R.string.permission_cancel))
                .show();
    }

    private void openAppSettings() {
        Intent settingIntent = new Intent();
        // NEW_TASK lets the settings screen start even when the context is not an activity.
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the app details page for this package; the lower branch uses the
        // older settings activity name and extra.
        if (Build.VERSION.SDK_INT >= 9) {
            settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingIntent.setData(Uri.fromParts("package", IflyHelper.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            settingIntent.setAction(Intent.ACTION_VIEW);
            settingIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            settingIntent.putExtra("com.android.settings.ApplicationPkgName", IflyHelper.getPackageName());
        }
        context.startActivity(settingIntent);
    }

    private String createImageFileName() {
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        // The quoted IMG is literal, so names read IMG_ followed by date and time in the default
        // time zone, with ".jpg" appended.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String fileName = format.format(date);
        return fileName + ".jpg";
    }
}
