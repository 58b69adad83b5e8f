/*
 * Shows the signed-in user's nickname, sex, signature and phone number, and lets the user edit the
 * first three. Each editable row opens an input dialog or a sex dialog, whose result goes to the
 * user module. All three requests share modifyCallback: on success the screen reads the user again
 * through showUser(), and on failure it shows a toast. The phone number is only displayed.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.ModifyCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.contract.AvatarFileCallback;
import com.iflytek.lab.dialog.InputDialog;
import com.iflytek.lab.exception.IflyException;

import java.io.File;

/**
 * 个人资料：昵称、性别、签名可改，修改经服务器确认后保存
 */
public class MineInformationActivity extends HMBaseActivity implements View.OnClickListener {

    private TextView nickNameText;
    private TextView sexText;
    private TextView signText;
    private TextView phoneText;

    public static void start(Context context) {
        Intent intent = new Intent(context, MineInformationActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; from an activity, the screen joins that activity's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_information);
        setTitle(R.string.mine_information);
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        signText = (TextView) findViewById(R.id.sign_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        findViewById(R.id.nick_name_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.sign_layout).setOnClickListener(this);
        // Fills the rows once here; later updates arrive only through modifyCallback.
        showUser();
    }

    /**
     * Reads the user from UserManager on every call instead of keeping it, so after a change it
     * shows whatever the user module holds at that moment.
     */
    private void showUser() {
        User user = UserManager.getUser();
        nickNameText.setText(user.getUserNickName());
        // A user who is neither male nor female shows an empty text.
        sexText.setText(user.isMale() ? "男" : user.isFemale() ? "女" : "");
        signText.setText(user.getUserPersonality());
        phoneText.setText(user.getPhoneNum());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nick_name_layout) {
            new InputDialog(this, getString(R.string.mine_information_nick_name), UserManager.getUser().getUserNickName(),
                    new InputDialog.OnInputListener() {
                        @Override
                        public boolean inputComplete(String text) {
                            // The entered text goes unchanged to the user module; the outcome
                            // arrives later in modifyCallback.
                            UserManager.getUserModule().modifyNickName(text, false, modifyCallback);
                            return true;
                        }
                    }).show();
        } else if (id == R.id.sign_layout) {
            new InputDialog(this, getString(R.string.mine_information_sign), UserManager.getUser().getUserPersonality(),
                    new InputDialog.OnInputListener() {
                        @Override
                        public boolean inputComplete(String text) {
                            UserManager.getUserModule().modifySign(text, modifyCallback);
                            return true;
                        }
                    }).show();
        } else if (id == R.id.sex_layout) {
            // Only setSex is used here; setFile does nothing on this screen.
            new SelectSexDialog(this, new AvatarFileCallback() {
                @Override
                public void setFile(File file) {
                }

                // Any word other than 男 or 女 is sent as "0".
                @Override
                public void setSex(String sex) {
                    // the dialog reports the word, the user and the server keep the code ("1" male, "2" female)
                    UserManager.getUserModule().modifyGender("男".equals(sex) ? "1" : "女".equals(sex) ? "2" : "0", modifyCallback);
                }
            }).show();
        }
    }

    /**
     * Shared by all three edits; both branches check that the activity is still usable, because
     * answers can arrive after it has closed.
     */
    private final ModifyCallback modifyCallback = new ModifyCallback() {
        @Override
        public void onSuccess() {
            if (checkActivity(MineInformationActivity.this)) {
                showUser();
            }
        }

        @Override
        public void onError(IflyException e) {
            if (checkActivity(MineInformationActivity.this)) {
                showToast(R.string.mine_information_modify_failed);
            }
        }
    };
}
