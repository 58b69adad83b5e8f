/*
 * Hosts the web VIP purchase page in a BrowserFragment and carries out the payments the page
 * requests. VipPayController serves as the page's JS bridge and calls back into the listener set
 * here. The listener starts the channel payment, asks the controller to query order status after
 * the payment SDK reports success, and shows the success dialog once the order is confirmed.
 * Outcomes reach the caller as RESULT_OK, RESULT_CANCELED or BUY_VIP_RESULT_FAILED. For wxpay_wap,
 * a flag makes onResume reload the page and re-query any pending order when the user returns.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.event.VipStatusEvent;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppUrls;
import com.alnedex.hmreader.app.biz.converter.bridge.VipPayController;
import com.alnedex.hmreader.app.biz.oppact.launcher.OppActivityLauncher;
import com.alnedex.hmreader.app.biz.user.HuaweiPayHelper;
import com.alnedex.hmreader.app.biz.user.log.VipLogger;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class MineVipActivity extends HMBaseActivity {

    /**
     * Extra key for the entry-point code. onCreate reads it into from, which goes to the
     * controller and to the page-enter log.
     */
    public static final String KEY_VIP_FROM = "key.vip.from";

    /**
     * Custom result code, set when a wxpay_wap payment reports an error.
     */
    public static final int BUY_VIP_RESULT_FAILED = 2;

    private BrowserFragment browserFragment;

    private String from;
    private VipPayController payController;

    private String url;

    public static void startForTask(Activity from, JumpHost jumpHost, ActivityResultCallback callback,
                                    String vipFrom, Bundle operationData) {
        Intent intent = new Intent(from, MineVipActivity.class);
        if (operationData != null) {
            // The operation extras are copied first, so KEY_VIP_FROM is written last and overrides
            // a same-named key in operationData.
            intent.putExtras(operationData);
        }
        intent.putExtra(KEY_VIP_FROM, vipFrom);
        jumpHost.jumpForTask(1024, intent, callback);
    }

    public static void startFromNotification(Context context) {
        Intent intent = new Intent(context, MineVipActivity.class);
        // NEW_TASK is required when the given context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_VIP_FROM, "12");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_vip);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString(KEY_VIP_FROM);
            Logging.d("kwalker", "kwalker vipfrom=" + from);
        }

        url = AppUrls.getMineVipUrl();
        // After recreation the fragment manager already holds the restored BrowserFragment, so it
        // is reused and not added again; otherwise a new one is built and added further down.
        BrowserFragment restored = savedInstanceState != null
                ? (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment) : null;
        browserFragment = restored != null ? restored
                : BrowserFragment.newInstance(getString(R.string.mine_vip), url, getLogBundle());
        payController = new VipPayController(getPagePath(), getLogBundle(), from);
        payController.setListener(new VipPayController.VipPayListener() {

            @Override
            public void onReset() {
            }

            @Override
            public void onOrderCreate(OpenVIPOrder order) {
                // Only the two wxpay channels are handled: a loading dialog is shown when the SDK
                // reports support, otherwise the not-installed toast.
                if (order != null && order.channel != null) {
                    String channel = order.channel.channel;
                    if ("wxpay".equalsIgnoreCase(channel) || "wxpay_wap".equalsIgnoreCase(channel)) {
                        if (isWxPaySupported()) {
                            showLoadingDialog(false);
                        } else {
                            HMToast.show(MineVipActivity.this, getString(R.string.not_installed_wechat));
                        }
                    }
                }
            }

            @Override
            public void onPayInfo(final OpenVIPOrder order, PayOrderInfo payInfo) {
                // A new payment resets the query-failure state, so the first failed status query
                // after it shows the retry dialog again.
                queryErrorShown = false;
                // This is set before the null check, so even without pay info the next onResume
                // reloads the page and re-queries the order.
                if ("wxpay_wap".equalsIgnoreCase(order.channel.channel)) {
                    needsReload = true;
                }
                if (payInfo == null) {
                    return;
                }
                try {
                    final String channel = order.channel.channel;
                    // hwpay_iap goes through HuaweiPayHelper, and wxpay_wap through the payment
                    // SDK with a charge parsed from paySign; mzpay_iap and any other channel do
                    // nothing here. Only the success callbacks query order status.
                    if ("hwpay_iap".equalsIgnoreCase(channel)) {
                        HuaweiPayHelper.pay(payInfo, new HuaweiPayHelper.HuaweiPayCallback() {
                            @Override
                            public void onSuccess() {
                                payController.queryOrderStatus();
                            }

                            @Override
                            public void onFailure(int code) {
                            }
                        });
                    } else if ("wxpay_wap".equalsIgnoreCase(channel)) {
                        DripPay.createPayment(MineVipActivity.this, Charge.from(payInfo.paySign), new IPayListener() {
                            @Override
                            public void onSuccess(Charge charge) {
                                payController.queryOrderStatus();
                            }

                            @Override
                            public void onCancel(Charge charge) {
                                HMToast.show(MineVipActivity.this, getString(R.string.pay_cancel));
                                VipLogger.logPayCancel(getPagePath(), getLogBundle(), order);
                                // Result codes set here only take effect when the activity
                                // finishes; a later onOrderSuccess replaces them with RESULT_OK.
                                setResult(RESULT_CANCELED);
                            }

                            @Override
                            public void onError(Charge charge, String message, String errMsg) {
                                HMToast.show(MineVipActivity.this, getString(R.string.recharge_fail_tips), 2);
                                VipLogger.logPayFailed(getPagePath(), getLogBundle(), order, message);
                                setResult(BUY_VIP_RESULT_FAILED);
                            }
                        });
                    } else if ("mzpay_iap".equalsIgnoreCase(channel)) {
                        //魅族支付不做处理
                    }
                } catch (DripPayException e) {
                    // Starting the payment can throw DripPayException. It goes to the shared
                    // handler, and no result code is set.
                    ExceptionHandler.handle(e);
                }
            }

            @Override
            public void onOrderFailed(IflyException e) {
                // Falls back to the generic order-failed message when no exception is given.
                String toastMsg = e != null ? e.getMessage() : getString(R.string.order_create_failed);
                HMToast.show(MineVipActivity.this, toastMsg);
            }

            @Override
            public void onSyncing() {
                showToast("正在同步订单状态...");
            }

            @Override
            public void onHideLoading() {
                hideLoadingDialog();
            }

            // Belongs to this listener instance. It becomes true after the first failed status
            // query since the last onPayInfo.
            boolean queryErrorShown;

            @Override
            public void onQueryFailed(IflyException exception) {
                // On the first failure, exception code 8105 opens a dialog whose button runs
                // queryOrderStatus again; other codes show nothing. Later failures only show the
                // contact-support toast.
                if (!queryErrorShown) {
                    if (exception != null && "8105".equalsIgnoreCase(exception.getCode())) {
                        final AlertDialog alertDialog = new AlertDialog(MineVipActivity.this);
                        alertDialog.setMessage("未查询到充值结果，是否继续查询？");
                        alertDialog.setLeftButton(R.string.cancel);
                        alertDialog.setRightButton("查询充值结果", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payController.queryOrderStatus();
                            }
                        });
                        alertDialog.show();
                    }
                    queryErrorShown = true;
                } else {
                    showToast("充值失败，如有疑问请联系客服");
                }
            }

            @Override
            public boolean isWxPaySupported() {
                return DripPay.isSupportWXPay(MineVipActivity.this);
            }

            @Override
            public void onOrderSuccess(OpenVIPOrder order, String vipInfo) {
                // The page's web view loads vipInfo. Dismissing the dialog opens the launcher with
                // type 8 and this activity's intent. The VipStatusEvent post and RESULT_OK happen
                // immediately, not on dismiss.
                browserFragment.getWebView().loadUrl(vipInfo);
                OpenVipSuccessDialog dialog = new OpenVipSuccessDialog(MineVipActivity.this, order);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OppActivityLauncher.launch(MineVipActivity.this, 8,
                                getPagePath(), getIntent(), null);
                    }
                });
                dialog.show();

                EventBusManager.post(0, new VipStatusEvent(0));
                setResult(RESULT_OK);
            }
        });

        // Installed on both new and restored fragments, so the page always talks to this
        // activity's controller.
        browserFragment.setJsBridge(payController);
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commitAllowingStateLoss();
        }
        VipLogger.logPageEnter(this, from);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after each wxpay_wap pay info. The page reloads from its original URL, a pending
        // order held by the controller is queried, and then the flag is cleared.
        if (needsReload) {
            if (browserFragment != null) {
                browserFragment.getWebView().loadUrl(url);
            }
            if (payController != null && payController.getPendingOrder() != null) {
                payController.queryOrderStatus();
            }
            needsReload = false;
        }
    }

    /**
     * Set in onPayInfo for wxpay_wap orders and consumed in onResume.
     */
    private boolean needsReload;

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_VIP";
    }

    @Override
    public String getStatisticsPageTitle() {
        return getString(R.string.mine_vip);
    }
}
