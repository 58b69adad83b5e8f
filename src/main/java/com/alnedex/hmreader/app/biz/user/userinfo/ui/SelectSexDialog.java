/*
 * Shows a bottom sheet with male, female and close buttons and reports the choice through the
 * AvatarFileCallback's setSex.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.biz.user.userinfo.contract.AvatarFileCallback;

public class SelectSexDialog extends BaseDialog2 implements View.OnClickListener {

    private Context context;

    /**
     * Only its setSex method is used here.
     */
    AvatarFileCallback callback;

    public SelectSexDialog(Context context, AvatarFileCallback callback) {
        super(context, R.style.CommonDialog);

        this.context = context;
        this.callback = callback;

        this.setContentView(R.layout.select_sex_dialog);

        // Same window setup as the photo dialog: bottom gravity, full screen width, white
        // background, closable by back or an outside tap.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置底部显示
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));//底部为白色
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.getScreenWidth(context);//设置宽为全屏
        window.setAttributes(lp);

        findViewById(R.id.btn_male).setOnClickListener(this);
        findViewById(R.id.btn_female).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each gender button passes its fixed label to the callback and then dismisses; close,
        // back and an outside tap dismiss without calling the callback.
        switch (v.getId()) {
            case R.id.btn_male:
                callback.setSex("男");
                this.dismiss();
                break;
            case R.id.btn_female:
                callback.setSex("女");
                this.dismiss();
                break;
            case R.id.btn_close:
                this.dismiss();
                break;
        }
    }
}
