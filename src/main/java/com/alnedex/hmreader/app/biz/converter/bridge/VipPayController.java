package com.alnedex.hmreader.app.biz.converter.bridge;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * JS bridge of the VIP page: the page asks for a VIP to be opened through a channel, the order is
 * created on the app's own server, its pay information goes to the listener (which pays through
 * the channel's SDK), and the order status is then asked for until the server confirms it.
 */
public class VipPayController {

    private static final String PATH_CREATE_ORDER = "vip/order/create";
    private static final String PATH_ORDER_STATUS = "vip/order/status";

    /** Server answer to an order. */
    static class CreateOrderResp {
        OpenVIPOrder order;
        PayOrderInfo payInfo;
    }

    /** Server answer to a status query: status 1 is paid; otherwise code and message tell why. */
    static class OrderStatusResp {
        int status;
        String code;
        String message;
        String vipInfo;
    }

    /** What the page sends to open a VIP. */
    static class OpenVipParams {
        String vipId;
        String channel;
    }

    public interface VipPayListener {

        /** A new order starts; earlier state is dropped. */
        void onReset();

        void onOrderCreate(OpenVIPOrder order);

        /** The order's pay information, to pay through its channel. */
        void onPayInfo(OpenVIPOrder order, PayOrderInfo payInfo);

        void onOrderFailed(IflyException e);

        /** The order status is being asked for. */
        void onSyncing();

        void onHideLoading();

        void onQueryFailed(IflyException exception);

        boolean isWxPaySupported();

        /** The server confirmed the order; vipInfo is the page of the user's VIP. */
        void onOrderSuccess(OpenVIPOrder order, String vipInfo);
    }

    private final String pagePath;
    private final String from;
    private VipPayListener listener;
    private OpenVIPOrder pendingOrder;

    /** The order records the page path and where the VIP page was opened from. */
    public VipPayController(String pagePath, Bundle logBundle, String from) {
        this.pagePath = pagePath;
        this.from = from;
    }

    public void setListener(VipPayListener listener) {
        this.listener = listener;
    }

    /** The order paid for but not yet confirmed, or null. */
    public OpenVIPOrder getPendingOrder() {
        return pendingOrder;
    }

    /** Called by the page: {"vipId": "...", "channel": "wxpay_wap"}. */
    @JavascriptInterface
    public void openVip(final String params) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                createOrder(params);
            }
        });
    }

    private void createOrder(String json) {
        final OpenVipParams params;
        try {
            params = new Gson().fromJson(json, OpenVipParams.class);
        } catch (RuntimeException e) {
            notifyOrderFailed(new IflyException("2", "参数错误", e));
            return;
        }
        if (params == null || StringUtils.isBlank(params.vipId) || StringUtils.isBlank(params.channel)) {
            notifyOrderFailed(new IflyException("2", "参数错误"));
            return;
        }
        pendingOrder = null;
        if (listener != null) {
            listener.onReset();
        }
        final String userId = UserManager.getUserModule().getUserId();
        Observable.fromCallable(new Callable<CreateOrderResp>() {
            @Override
            public CreateOrderResp call() throws Exception {
                Map<String, String> form = new HashMap<>();
                form.put("userId", userId);
                form.put("vipId", params.vipId);
                form.put("channel", params.channel);
                form.put("from", from == null ? "" : from);
                form.put("path", pagePath == null ? "" : pagePath);
                CreateOrderResp resp = HttpManager.getInstance().post(PATH_CREATE_ORDER, form, CreateOrderResp.class);
                if (resp == null || resp.order == null) {
                    throw new IflyException("2", "订单创建失败");
                }
                return resp;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CreateOrderResp>() {
                    @Override
                    public void accept(CreateOrderResp resp) {
                        pendingOrder = resp.order;
                        if (listener != null) {
                            listener.onOrderCreate(resp.order);
                            listener.onPayInfo(resp.order, resp.payInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        notifyOrderFailed(e instanceof IflyException ? (IflyException) e : null);
                    }
                });
    }

    private void notifyOrderFailed(IflyException e) {
        if (listener != null) {
            listener.onHideLoading();
            listener.onOrderFailed(e);
        }
    }

    /** Asks the server whether the pending order is paid. */
    public void queryOrderStatus() {
        final OpenVIPOrder order = pendingOrder;
        if (order == null) {
            return;
        }
        if (listener != null) {
            listener.onSyncing();
        }
        final String userId = UserManager.getUserModule().getUserId();
        Observable.fromCallable(new Callable<OrderStatusResp>() {
            @Override
            public OrderStatusResp call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("orderId", order.orderId == null ? "" : order.orderId);
                OrderStatusResp resp = HttpManager.getInstance().get(PATH_ORDER_STATUS, params, OrderStatusResp.class);
                if (resp == null) {
                    throw new IflyException("2", "订单查询无应答");
                }
                return resp;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderStatusResp>() {
                    @Override
                    public void accept(OrderStatusResp resp) {
                        if (listener != null) {
                            listener.onHideLoading();
                        }
                        if (resp.status == 1) {
                            if (pendingOrder == order) {
                                pendingOrder = null;
                            }
                            if (listener != null) {
                                listener.onOrderSuccess(order, resp.vipInfo);
                            }
                        } else if (listener != null) {
                            listener.onQueryFailed(new IflyException(resp.code == null ? "" : resp.code,
                                    resp.message == null ? "" : resp.message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (listener != null) {
                            listener.onHideLoading();
                            listener.onQueryFailed(IflyException.getException(e));
                        }
                    }
                });
    }
}
