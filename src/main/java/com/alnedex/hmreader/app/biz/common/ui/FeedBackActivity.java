/*
 * Collects a feedback message and optional contact text, caps the message at 200 characters, and
 * hands sending to a FeedbackPresenter, which reads the form back through the FeedbackProvider
 * getters below. setView builds the presenter and wires the views, and through initListeners it
 * also creates messageHandler. The success and failure callbacks store the outcome in
 * feedbackState and post to that handler only when it exists. finish() turns feedbackState into
 * the activity result, so the value stored before finishing decides what the caller receives.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.SimUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.NoDoubleClickListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.presenter.FeedbackPresenter;
import com.alnedex.hmreader.app.biz.common.view.FeedbackProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class FeedBackActivity extends HMBaseActivity implements FeedbackProvider {
    /**
     * Serves as the request code when start() is called with from "from_bookshelf", and as the
     * result set by message 1.
     */
    public static final int BACK_TO_BOOK_SHELF = 1;
    public static final int FEED_BACK_FAILED = 2;
    EditText contentEdit;
    EditText contactEdit;
    TextView countText;
    TextView wechatText;
    TextView qqText;
    TextView phoneText;
    LinearLayout contactLayout;
    String hint;
    String from;
    private FeedbackPresenter presenter;
    private Handler messageHandler;
    /**
     * Starts at 1, which finish() maps to RESULT_CANCELED, so leaving without a completed send
     * reports a cancel. It becomes 0 on success and FEED_BACK_FAILED (2) on failure.
     */
    private int feedbackState = 1;
    /**
     * Defaults to true; start(context, content, from) puts no "show.contact" extra.
     */
    boolean showContact = true;

    /**
     * Opens the form with empty content and a choice of whether the contact section shows.
     */
    public static void start(Context context, boolean showContact) {
        Intent toFeedBackIntent = new Intent(context, FeedBackActivity_.class);
        toFeedBackIntent.putExtra("content", "");
        toFeedBackIntent.putExtra("show.contact", showContact);
        context.startActivity(toFeedBackIntent);
    }

    public static void start(Context context, String content, String from) {
        Intent toFeedBackIntent = new Intent(context, FeedBackActivity_.class);
        toFeedBackIntent.putExtra("content", content);
        toFeedBackIntent.putExtra("from", from);
        // For "from_bookshelf" the form starts for a result only when the context is an Activity;
        // with any other context nothing is launched.
        boolean fromBookShelf = "from_bookshelf".equals(from);
        if (fromBookShelf) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(toFeedBackIntent, BACK_TO_BOOK_SHELF);
            }
        } else {
            context.startActivity(toFeedBackIntent);
        }
    }

    /**
     * Launches through jumpHost with request code 1024, so callback receives the result. The
     * bundle is added last, so any keys it shares with "content", "from" or "show.contact" replace
     * the values put just before it.
     */
    public static void startActivityForTask(Context context, JumpHost jumpHost, ActivityResultCallback callback, String content, String from, boolean showContact, Bundle bundle) {
        Intent toFeedBackIntent = new Intent(context, FeedBackActivity_.class);
        toFeedBackIntent.putExtra("content", content);
        toFeedBackIntent.putExtra("from", from);
        toFeedBackIntent.putExtra("show.contact", showContact);
        if (bundle != null) {
            toFeedBackIntent.putExtras(bundle);
        }
        jumpHost.jumpForTask(1024, toFeedBackIntent, callback);
    }

    public void setView() {
        presenter = new FeedbackPresenter(this);
        // The layout's hint is replaced only when a non-empty hint is present.
        if (!TextUtils.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }
        contentEdit.addTextChangedListener(contentWatcher);
        initListeners();
        findViewById(R.id.btn_send).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Content that is empty after trimming shows a toast and is never sent. Otherwise
                // presenter.send() reads the form through getContent, getContact and the other
                // getters.
                String content = contentEdit.getText().toString().trim();
                if ("".equals(content)) {
                    showToast(getString(R.string.read_feed_content_no_null));
                    return;
                }
                presenter.send();
            }
        });
        if (showContact) {
            contactLayout.setVisibility(View.VISIBLE);
            String qqGroup = com.alnedex.hmreader.app.biz.config.ConfigManager.getQqGroup(this);
            // The qqText row is hidden when no group is configured. On click, the group key is
            // read from config at that moment rather than at setup.
            if (StringUtils.isEmpty(qqGroup)) {
                qqText.setVisibility(View.GONE);
            } else {
                qqText.setVisibility(View.VISIBLE);
                qqText.setText(Html.fromHtml(getString(R.string.contact_qq1, qqGroup)));
                qqText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String groupKey = com.alnedex.hmreader.app.biz.config.ConfigManager.getQqGroupKey(FeedBackActivity.this);
                        IflyHelper.joinQQGroup(FeedBackActivity.this, groupKey);
                    }
                });
            }
            String contactPhone = com.alnedex.hmreader.app.biz.config.ConfigManager.getContactPhone(this);
            // isBlank, unlike the isEmpty check above, also hides the phone row when the value is
            // only whitespace.
            if (StringUtils.isBlank(contactPhone)) {
                phoneText.setVisibility(View.GONE);
            } else {
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(getString(R.string.account_contact_phone, contactPhone));
            }
        } else {
            contactLayout.setVisibility(View.GONE);
            qqText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
        }

        // The wechatText row is set up whether or not showContact is true.
        String appName = getString(R.string.app_name);
        wechatText.setText(Html.fromHtml(getString(R.string.contact_wechat, appName)));
        wechatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(getString(R.string.show_toast_contact_wechat));
                // Copies the app name to the clipboard first, then opens the package
                // "com.tencent.mm" only if it is installed; otherwise only the toast and the copy
                // happen.
                IflyHelper.copyText(FeedBackActivity.this, getString(R.string.app_name));
                if (IflyHelper.isInstalled(FeedBackActivity.this, "com.tencent.mm")) {
                    IflyHelper.openOtherApp(FeedBackActivity.this, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                }
            }
        });

    }

    /**
     * Adds a second length watcher on contentEdit and creates messageHandler. The handler is
     * created here, so the feedback callbacks can post to it only after setView has run.
     */
    private void initListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text back to its first 200 characters. setText resets the selection, so
                // the cursor is moved to the end. The re-entrant call that setText triggers sees
                // 200 characters and stops, so it does not loop.
                if (contentEdit.getText().toString().length() > 200) {
                    showToast(getString(R.string.text_init_nax_num));
                    contentEdit.setText(contentEdit.getText().toString().substring(0, 200));
                    Editable edit = contentEdit.getText();
                    Selection.setSelection(edit, edit.length());//set cursor
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A no-argument Handler binds to the Looper of the thread that creates it, so these
        // messages are handled on the thread that ran setView.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        showToast(R.string.feed_faild);
                        break;
                    // Message 1 is posted on success. From the bookshelf a result is set before
                    // finish(), but finish() then sets its own result from feedbackState.
                    case 1:
                        if ("from_bookshelf".equals(from)) {
                            setResult(BACK_TO_BOOK_SHELF);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                    case 3:
                        showToast(R.string.feed_faild);

                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_HELP";
    }

    /**
     * Keeps the counter in step with the text. For example, 37 characters show "37/200". With 205
     * characters the text is cut to 200, and the setText call fires this watcher again, which then
     * writes "200/200".
     */
    TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = contentEdit.getText().length();
            if (contentEdit.getText().length() > 200) {
                showToast(getString(R.string.text_init_nax_num));
                String vcontent = contentEdit.getText().toString().substring(0, 200);
                contentEdit.setText(vcontent);
            } else {
                countText.setText(length + "/200");
            }
        }
    };

    @Override
    public String getTypeId() {
        return "1";
    }

    @Override
    public String getImei() {
        return IflyHelper.getIMEI(HMApp.getApp());
    }

    @Override
    public String getImsi() {
        return SimUtils.getImsi(this);
    }

    @Override
    public String getContent() {
        // Appends the device id when there is one. For example, "font too small" becomes "font too
        // small [deviceid = <id>]"; with a null or empty id the trimmed text is sent as is.
        String content = contentEdit.getText().toString().trim();
        String deviceId = IflyHelper.getDeviceId(this);
        if (deviceId != null && deviceId.length() != 0) {
            content = content + " [deviceid = " + deviceId + "]";
        }
        return content;
    }

    @Override
    public String getContact() {
        return contactEdit.getText().toString().trim();
    }

    /**
     * Builds manufacturer, model and "Android" followed directly by the version name. If any part
     * throws, the exception is passed to ExceptionHandler and an empty string is returned.
     */
    @Override
    public String getOsVersion() {
        String version = "";
        try {
            version = IflyHelper.getOSManufacturer() + " " + IflyHelper.getDeviceModel() + " Android" + IflyHelper.getOSVersionName();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return version;
    }

    @Override
    public void onFeedbackStart() {
        // Shown here and dismissed in onFeedbackEnd.
        showLoadingDialog(false);
    }

    @Override
    public void onFeedbackSuccess() {
        // The state is set before the message is posted, so by the time message 1 calls finish(),
        // the result is RESULT_OK.
        feedbackState = 0;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFeedbackFailed() {
        // finish() will report FEED_BACK_FAILED; message 3 shows the failure toast and leaves the
        // form open.
        feedbackState = FEED_BACK_FAILED;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onFeedbackEnd() {
        hideLoadingDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every path that closes the screen, including back, passes through here, so the last
     * setResult call before super.finish() decides the result the caller sees.
     */
    @Override
    public void finish() {
        if (feedbackState == FEED_BACK_FAILED) {
            setResult(FEED_BACK_FAILED);
        } else if (feedbackState == 0) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
