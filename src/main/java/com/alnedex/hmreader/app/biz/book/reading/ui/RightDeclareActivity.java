/*
 * Opens an agreement or declaration web page in a full-screen activity that slides in from the
 * bottom. Each static show method picks a URL from UrlConfig and passes it, with an optional log
 * bundle, to startByUrl or startByUrlWithAnimation, which put it in the "url" extra. onCreate
 * reads that extra, titles the page by matching it against the known URLs unless a "custom.title"
 * extra is given, and hosts a BrowserFragment for the URL. finish plays the matching slide-out.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;

public class RightDeclareActivity extends HMBaseActivity {

    private View dismissButton;
    private BrowserFragment browserFragment;
    private String url;

    /**
     * A null activity makes this and the other show methods do nothing.
     */
    public static void show(FragmentActivity fragmentActivity, Bundle logBundle) {
        if (fragmentActivity != null) {
            String url = UrlConfig.getRightDeclareUrl();
            startByUrl(url, fragmentActivity, logBundle);
        }
    }

    public static void showUserAgreement(FragmentActivity fragmentActivity, Bundle logBundle) {
        if (fragmentActivity != null) {
            String url = UrlConfig.getUserAgreementUrl();
            startByUrl(url, fragmentActivity, logBundle);
        }
    }

    public static void showPayAgreement(FragmentActivity fragmentActivity, Bundle logBundle) {
        if (fragmentActivity != null) {
            String url = UrlConfig.getPayAgreementUrl();
            startByUrl(url, fragmentActivity, logBundle);
        }
    }

    /**
     * Uri.encode percent-escapes the app name, so a space becomes %20 and the name forms a valid
     * query value.
     */
    public static void showCodeTransferProtocol(Activity activity, Bundle logBundle) {
        if (activity != null) {
            String appName = activity.getString(R.string.app_name);
            appName = Uri.encode(appName);
            String url = UrlConfig.getCodeTransferProtocolUrl() + "?name=" + appName;
            startByUrl(url, activity, logBundle);
        }
    }

    /**
     * Uses the same URL as the other showPayAgreement but picks the enter animation from animType.
     */
    public static void showPayAgreement(final FragmentActivity ac, final String animType, Bundle logBundle) {
        if (ac != null) {
            String url = UrlConfig.getPayAgreementUrl();
            startByUrlWithAnimation(url, ac, animType, logBundle);
        }
    }

    private static void startByUrlWithAnimation(final String url, final FragmentActivity activity, final String slideType, final Bundle logBundle) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("package", IflyHelper.getPackageName());
        builder.appendQueryParameter("version", IflyHelper.getVersionName());
        builder.appendQueryParameter("appId", "44");
        // Posting to the UI thread lets this be called from any thread; startActivity and
        // overridePendingTransition then run together there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, RightDeclareActivity.class);
                intent.putExtra("url", url);
                if (logBundle != null) {
                    intent.putExtras(logBundle);
                }
                activity.startActivity(intent);
                // "1" slides in from the bottom and "2" from the right, compared
                // case-insensitively; a blank or any other value keeps the default transition.
                if (!StringUtils.isBlank(slideType)) {
                    if ("1".equalsIgnoreCase(slideType)) {
                        activity.overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.fragment_exit_none);
                    } else if ("2".equalsIgnoreCase(slideType)) {
                        activity.overridePendingTransition(R.anim.fragment_enter_from_right_anim, R.anim.fragment_exit_none);
                    }
                }
            }
        });
    }

    public static void showPrivacyRights(FragmentActivity fragmentActivity, Bundle logBundle) {
        if (fragmentActivity != null) {
            String url = UrlConfig.getPrivacyRightsUrl();
            startByUrl(url, fragmentActivity, logBundle);
        }
    }

    /**
     * A null title leaves resolveTitle to derive one from the URL. The log bundle's entries are
     * merged into the intent extras next to the URL.
     */
    public static  void startByUrl(String title, String url, Activity activity, Bundle logBundle) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("package", IflyHelper.getPackageName());
        builder.appendQueryParameter("version", IflyHelper.getVersionName());
        builder.appendQueryParameter("appId", "44");
        Intent intent = new Intent(activity, RightDeclareActivity.class);
        intent.putExtra("url", url);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        if (title != null) {
            intent.putExtra("custom.title", title);
        }
        activity.startActivity(intent);
        // This bottom slide-in pairs with the bottom slide-out in finish.
        activity.overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.activity_none);
    }

    public static void startByUrl(String url, Activity activity, Bundle logBundle) {
        startByUrl(null, url, activity, logBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url must be set before resolveTitle runs, because resolveTitle compares it with the
        // known URLs.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.dialog_right_declare);
        TextView titleView = (TextView) findViewById(R.id.agreements_title);
        titleView.setText(resolveTitle());
        dismissButton = findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        browserFragment = BrowserFragment.newInstance(url, getLogBundle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.webview_container, browserFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A non-blank custom title wins. Otherwise the URL is compared by exact string equality with
     * each known page, and anything unmatched gets the rights-declaration title.
     */
    private String resolveTitle() {
        String title = getIntent().getStringExtra("custom.title");
        if (!StringUtils.isNotBlank(title)) {
            getString(R.string.app_name);
            if (UrlConfig.getUserAgreementUrl().equals(url)) {
                title = getString(R.string.title_user_agreement);
            } else if (UrlConfig.getPrivacyRightsUrl().equals(url)) {
                title = getString(R.string.title_privacy_agreement);
            } else if (UrlConfig.getPayAgreementUrl().equals(url)) {
                title = getString(R.string.title_pay_agreement);
            } else if (getCodeTransferUrl().equals(url)) {
                title = getString(R.string.code_transfer_protocol);
            } else {
                title = getString(R.string.title_right_declare);
            }
        }
        return title;
    }

    // Must match the URL built in showCodeTransferProtocol, including the encoded name
    private String getCodeTransferUrl() {
        String appName = Uri.encode(getString(R.string.app_name));
        String url = UrlConfig.getCodeTransferProtocolUrl() + "?name=" + appName;
        return url;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slides down to the bottom.
        overridePendingTransition(R.anim.activity_none, R.anim.exit_to_bottom_anim);
    }

}
