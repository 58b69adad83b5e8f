package com.alnedex.hmreader.app.biz.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.hmreader.R;

/**
 * Stand-in for the account SDK's sign-in screen (the real one is not available). It signs in the
 * phone number the user enters, with no server: the result carries that number as the user id
 * and the phone. Cancelling (back) gives RESULT_CANCELED.
 */
public class SignInActivity extends Activity {

    public static final String EXTRA_USER_ID = "sign_in_user_id";
    public static final String EXTRA_PHONE = "sign_in_phone";
    /** Text shown above the input, e.g. when a phone is to be bound. */
    public static final String EXTRA_TIPS = "sign_in_tips";

    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        String tips = getIntent().getStringExtra(EXTRA_TIPS);
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) findViewById(R.id.sign_in_tips)).setText(tips);
        }
        phoneEdit = (EditText) findViewById(R.id.sign_in_phone);
        findViewById(R.id.sign_in_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(this, R.string.sign_in_phone_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, phone);
        data.putExtra(EXTRA_PHONE, phone);
        setResult(RESULT_OK, data);
        finish();
    }
}
