/*
 * This is the contract the app reaches through UserManager.getUserModule(). PhoneBindHelper, for
 * example, checks isLogin and then calls either login or bindPhoneNoDirect. Several methods take
 * an HMThemeBaseActivity together with an ActivityResultCallback. Queries that return CallHandler
 * report their result through the callback passed to them.
 */
package com.alnedex.hmreader.app.biz.user;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.BizModule;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.GiftCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.ModifyCallback;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipOpenCallback;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipQueryCallback;

import java.util.List;

import io.reactivex.Observable;

/**
 * User-account entry points: login, phone binding, profile edits, VIP status, and balance. Most
 * queries come in two forms. One returns Observable for the caller to subscribe to. The other takes a
 * callback and returns a CallHandler.
 */
public interface IUserModule extends BizModule {

    boolean isLogin();

    void changeUser(HMThemeBaseActivity activity, Bundle args, ActivityResultCallback callback);

    void renewLogin(Context context, String oldUserId);

    /**
     * PhoneBindHelper.bindPhone passes the activity's log bundle as args and false for
     * notifyLoginSuccessDispatched.
     */
    void login(HMThemeBaseActivity activity, Bundle args, ActivityResultCallback callback, boolean notifyLoginSuccessDispatched);

    void loginAndModifyUserInfo(HMThemeBaseActivity activity, Bundle args, ActivityResultCallback callback);

    /**
     * Unlike bindPhoneNoDirect below, this takes no tips text and no log bundle.
     */
    void bindPhoneNo(HMThemeBaseActivity activity, ActivityResultCallback callback);

    /**
     * PhoneBindHelper calls this only when the user is already logged in. It passes a tips string
     * loaded from resources and null for logBundle.
     */
    void bindPhoneNoDirect(HMThemeBaseActivity activity, String tips, Bundle logBundle, ActivityResultCallback callback);

    void updateBindInfo(String bindInfo);

    boolean isVT9Account();

    void queryCloudBooks();

    /**
     * This returns Observable, unlike queryGift, which uses a callback.
     */
    Observable<DTO<List<PurchaseRecordInfo>>> queryPurchaseRecords(final Book book, Object tag);

    /**
     * Results are paged by page and pageSize and delivered through GiftCallback rather than a
     * stream.
     */
    CallHandler queryGift(int page, int pageSize, GiftCallback callback);

    String getUserId();

    int getUserType();

    boolean isVIP();

    VipStatus getVipStatus();

    List<UserTag> getTags();

    void uploadIMEI();

    /**
     * Every modify method returns a CallHandler and reports through a ModifyCallback. Only icon
     * and nickname carry an extra flag, saveToCloud and toAuth respectively.
     */
    CallHandler modifyIcon(String imageName, boolean saveToCloud, ModifyCallback modifyCallback);

    CallHandler modifyNickName(String nickName, boolean toAuth, ModifyCallback modifyCallback);

    CallHandler modifyGender(String gender, ModifyCallback modifyCallback);

    CallHandler modifySign(String sign, ModifyCallback modifyCallback);

    CallHandler modifyRegion(String region, ModifyCallback modifyCallback);

    CallHandler modifyBirthDay(String birthDay, ModifyCallback modifyCallback);

    User getUser();

    void deleteUserInfo(User user);

    void openVipFromNotification(Context context);

    void openVIP(HMThemeBaseActivity activity, VipOpenCallback callback, String orderSource, Bundle logBundle);

    /**
     * Same action as the callback overload above, but the result arrives through the returned
     * Observable<Integer>.
     */
    Observable<Integer> openVIP(HMThemeBaseActivity activity, String orderSource, Bundle logBundle);

    /**
     * queryVIPInfo has three forms: this Observable form with a cache flag, a callback form with a
     * cache flag, and a callback form keyed by userId that has no cache flag.
     */
    Observable<DTO<VipStatus>> queryVIPInfo(boolean cache);

    CallHandler queryVIPInfo(boolean cache,VipQueryCallback callback);

    CallHandler queryVIPInfo(String userId,VipQueryCallback callback);

    /**
     * recharge takes the Book and a log bundle, and its outcome arrives through the
     * ActivityResultCallback.
     */
    void recharge(HMThemeBaseActivity activity, Book book, Bundle logBundle, ActivityResultCallback callback);

    Observable<DTO<BalanceInfo>> queryBalanceInfo(boolean cache);

    /**
     * queryDiscountInfo has only this Observable form.
     */
    Observable<DTO<DiscountInfo>> queryDiscountInfo(boolean cache, Object tag);

    /**
     * Callback twin of the Observable queryBalanceInfo. The next overload takes a userId instead of a
     * cache flag.
     */
    CallHandler queryBalanceInfo(boolean cache, BalanceCallback balanceCallback);

    CallHandler queryBalanceInfo(String userId, BalanceCallback balanceCallback);

    /**
     * Only an add method is declared here; this interface offers no matching removal.
     */
    void addUserInfoChangedListener(UserInfoChangedListener listener);

    Observable<DTO<String>> queryNeedUserId(Object tag);

    /**
     * This is the callback counterpart of queryNeedUserId above, and it drops the tag.
     */
    CallHandler queryNeedUserId(UserIdCallback callback);
}
