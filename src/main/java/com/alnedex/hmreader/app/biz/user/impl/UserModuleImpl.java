/*
 * Keeps one signed-in user in memory, mirrored as the single row of the user table, and wraps the
 * app server's user endpoints as RxJava observables or callback methods. getUser reloads the user,
 * and drops the VIP, balance and discount caches, whenever DaoSessionProvider hands out a
 * different session. saveUser and deleteUserInfo write the table first, swap the in-memory user
 * under this object's lock, then tell listeners and send a local broadcast. Requests run on the io
 * scheduler and deliver on the main thread. Each answer that is kept is checked against the
 * current user id first, so a reply for a user who has since changed is dropped.
 */
package com.alnedex.hmreader.app.biz.user.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.bean.UserDao;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.UserIdCallback;
import com.alnedex.hmreader.app.biz.user.UserInfoChangedListener;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.GiftCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.ModifyCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.MineInformationActivity;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipOpenCallback;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipQueryCallback;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The user account: sign-in through the account SDK (SignInActivity), the signed-in user kept in
 * the user table, and the account data (profile, VIP, balance, discount, purchases) from the
 * app's own server. Server answers are JSON bodies of the types named per call.
 */
public class UserModuleImpl implements IUserModule {

    private static final String TAG = "UserModuleImpl";

    /** Local broadcast sent after a sign-in when the caller asks for it. */
    public static final String ACTION_LOGIN_SUCCESS = "com.iflytek.ggread.action.LOGIN_SUCCESS";

    /**
     * Request codes given to startForResult for the sign-in, phone-binding and recharge screens.
     */
    static final int REQUEST_LOGIN = 3001;
    static final int REQUEST_BIND_PHONE = 3002;
    static final int REQUEST_RECHARGE = 3003;

    /** VipOpenCallback results. */
    public static final int VIP_RESULT_FAILED = 1;
    public static final int VIP_RESULT_CANCELED = 2;
    public static final int VIP_RESULT_SUCCESS = 3;

    /**
     * Preference key for the A/B answer kept as JSON text; written by refreshUserInfo, read by
     * queryAbTestValue, removed by deleteUserInfo.
     */
    private static final String PREF_AB_TEST = "user.abtest";

    private static final String PATH_USER_INFO = "user/info";
    private static final String PATH_USER_MODIFY = "user/modify";
    private static final String PATH_USER_IMEI = "user/imei";
    private static final String PATH_USER_TAGS = "user/tags";
    private static final String PATH_AB_TEST = "user/abtest";
    private static final String PATH_VIP = "user/vip";
    private static final String PATH_BALANCE = "user/balance";
    private static final String PATH_DISCOUNT = "user/discount";
    private static final String PATH_PURCHASES = "user/purchases";
    private static final String PATH_GIFTS = "user/gifts";
    private static final String PATH_CLOUD_BOOKS = "shelf/cloud";

    /**
     * Copy-on-write, so notifyUserChanged can iterate while another thread adds a listener.
     */
    private final List<UserInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Swapped under this object's lock in getUser, saveUser and deleteUserInfo; null only before
     * the first getUser.
     */
    private User user;
    /**
     * The session the user was read from; getUser compares by identity, and a different session
     * object triggers a reload.
     */
    private DaoSession userSession;
    /**
     * Per-user caches filled by the query methods; getUser's reload and deleteUserInfo clear all
     * three, and saveUser leaves them alone.
     */
    private VipStatus vipStatus;
    private BalanceInfo balanceInfo;
    private DiscountInfo discountInfo;
    /**
     * Replaced as a whole by refreshUserInfo and deleteUserInfo rather than changed in place.
     */
    private List<UserTag> tags = new ArrayList<>();

    @Override
    public void init(Application app) {
        // Reads the user table now, so the user is in memory before the first isLogin or getUserId
        // call.
        getUser();
    }

    // ---- the signed-in user

    /** The signed-in user, read from the user table once per opened database. */
    @Override
    public synchronized User getUser() {
        DaoSession session = DaoSessionProvider.getDaoSession();
        // Reload when nothing is loaded yet or the session object is not the one the user came
        // from; the three caches belong to the old user and are dropped with it.
        if (user == null || session != userSession) {
            userSession = session;
            vipStatus = null;
            balanceInfo = null;
            discountInfo = null;
            List<User> users = session != null ? session.getUserDao().loadAll() : null;
            // Only the first row counts; with no session or an empty table the user is an empty
            // User, the signed-out state that deleteUserInfo also uses.
            user = users != null && !users.isEmpty() ? users.get(0) : new User();
        }
        return user;
    }

    @Override
    public boolean isLogin() {
        // Signed in means only a non-blank user id in memory; no server check is made.
        return StringUtils.isNotBlank(getUser().getUserId());
    }

    @Override
    public String getUserId() {
        return getUser().getUserId();
    }

    /** 0 guest, 1 signed in. */
    @Override
    public int getUserType() {
        return isLogin() ? 1 : 0;
    }

    @Override
    public boolean isVT9Account() {
        return User.SYS_VT9_TRUE.equals(getUser().isVt9());
    }

    @Override
    public List<UserTag> getTags() {
        return tags;
    }

    @Override
    public void deleteUserInfo(User user) {
        UserDao dao = dao();
        if (dao != null) {
            dao.deleteAll();
        }
        // The user and every per-user cache are reset together under the lock, so getUser never
        // pairs the new empty user with another thread's half-updated state.
        synchronized (this) {
            this.user = new User();
            vipStatus = null;
            balanceInfo = null;
            discountInfo = null;
            tags = new ArrayList<>();
        }
        // The A/B answer belongs to the old account; without this, queryAbTestValue would hand it
        // to the next one.
        PreferenceUtils.getInstance().remove(PREF_AB_TEST);
        notifyUserChanged();
    }

    /**
     * Keeps a single row: the table is cleared before the insert, matching getUser, which reads
     * only the first row. Without a session only memory changes.
     */
    private void saveUser(User newUser) {
        UserDao dao = dao();
        if (dao != null) {
            dao.deleteAll();
            dao.insert(newUser);
        }
        synchronized (this) {
            user = newUser;
        }
        notifyUserChanged();
    }

    private void notifyUserChanged() {
        // Listeners get the user as it is after the change, then the ACTION_UPDATE_USER local
        // broadcast goes out for screens that listen that way.
        User current = getUser();
        for (UserInfoChangedListener listener : listeners) {
            listener.onUserInfoChanged(current);
        }
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent(HMBaseActivity.ACTION_UPDATE_USER));
    }

    @Override
    public void addUserInfoChangedListener(UserInfoChangedListener listener) {
        // Null and already-present listeners are ignored; presence is decided by the listener's
        // equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static UserDao dao() {
        // Null when no database session is open; saveUser and deleteUserInfo then change only the
        // in-memory user.
        return DaoSessionProvider.getDaoSession() != null ? DaoSessionProvider.getDaoSession().getUserDao() : null;
    }

    // ---- sign-in

    @Override
    public void login(final HMThemeBaseActivity activity, Bundle args, final ActivityResultCallback callback,
                      final boolean notifyLoginSuccessDispatched) {
        Intent intent = new Intent(activity, SignInActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // The inner callback runs only when the activity is a JumpHost (see startForResult).
        startForResult(activity, REQUEST_LOGIN, intent, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The account is saved before the caller's callback runs, so that callback already
                // sees isLogin true; the extra ACTION_LOGIN_SUCCESS broadcast goes out only when
                // asked for.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onSignedIn(data.getStringExtra(SignInActivity.EXTRA_USER_ID), data.getStringExtra(SignInActivity.EXTRA_PHONE));
                    if (notifyLoginSuccessDispatched) {
                        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
                    }
                }
                // The caller hears every result, including cancel and RESULT_OK without data.
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
            }
        });
    }

    /** Keeps the signed-in account, then asks the server for its profile. */
    private void onSignedIn(String userId, String phone) {
        // A fresh User with only id and phone replaces the stored one, so no field of an earlier
        // account survives until the profile arrives.
        User signedIn = new User();
        signedIn.userId = userId;
        signedIn.phoneNum = phone;
        saveUser(signedIn);
        refreshUserInfo(userId);
    }

    /** The profile, tags and A/B values of the user from the server; kept when it answers. */
    private void refreshUserInfo(final String userId) {
        // One background call makes three requests in turn: profile, tags and A/B values. Tags and
        // A/B are stored on that thread; the profile is stored on the main thread in accept.
        Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                Map<String, String> params = params(userId);
                User info = HttpManager.getInstance().get(PATH_USER_INFO, params, User.class);
                List<UserTag> userTags = HttpManager.getInstance().get(PATH_USER_TAGS, params,
                        new TypeToken<List<UserTag>>() {
                        }.getType());
                if (userTags != null) {
                    synchronized (UserModuleImpl.this) {
                        // Checked under the lock, so tags fetched for a user who signed out or
                        // changed meanwhile are not kept.
                        if (userId.equals(getUser().getUserId())) {
                            tags = userTags;
                        }
                    }
                }
                JsonElement abTest = HttpManager.getInstance().get(PATH_AB_TEST, params, JsonElement.class);
                // Only a JSON object is stored, since queryAbTestValue reads it with
                // getAsJsonObject.
                if (abTest != null && abTest.isJsonObject() && userId.equals(getUser().getUserId())) {
                    PreferenceUtils.getInstance().putString(PREF_AB_TEST, abTest.toString());
                }
                // A missing profile becomes an empty User. accept then fills in only the id and
                // the current phone and saves that, so profile fields stored earlier are replaced
                // by empty ones.
                return info != null ? info : new User();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User info) {
                        User current = getUser();
                        // Dropped if the signed-in user changed while the requests ran.
                        if (!userId.equals(current.getUserId())) {
                            return;
                        }
                        // A profile carrying another non-blank id is dropped; a blank id is taken
                        // to mean the requested user.
                        if (StringUtils.isNotBlank(info.getUserId()) && !userId.equals(info.getUserId())) {
                            return;
                        }
                        info.userId = userId;
                        // If the server omits the phone, the one from sign-in is kept. All other
                        // fields come only from the answer, because saveUser replaces the user as
                        // a whole.
                        if (StringUtils.isBlank(info.phoneNum)) {
                            info.phoneNum = current.phoneNum;
                        }
                        saveUser(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failure is only logged; the user stays as saved at sign-in.
                        Logging.d(TAG, "用户信息请求失败: " + e.getMessage());
                    }
                });
    }

    @Override
    public void renewLogin(Context context, String oldUserId) {
        // Nothing happens for a blank id or one that is no longer the signed-in user.
        if (StringUtils.isNotBlank(oldUserId) && oldUserId.equals(getUserId())) {
            refreshUserInfo(oldUserId);
        }
    }

    @Override
    public void changeUser(HMThemeBaseActivity activity, Bundle args, ActivityResultCallback callback) {
        // The current account is deleted, and listeners told, before the sign-in screen opens, so
        // a cancelled sign-in leaves the app signed out.
        deleteUserInfo(getUser());
        login(activity, args, callback, true);
    }

    @Override
    public void loginAndModifyUserInfo(final HMThemeBaseActivity activity, Bundle args, final ActivityResultCallback callback) {
        login(activity, args, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The profile screen opens on RESULT_OK, before the caller's callback runs.
                if (resultCode == Activity.RESULT_OK) {
                    MineInformationActivity.start(activity);
                }
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
            }
        }, true);
    }

    @Override
    public void bindPhoneNo(HMThemeBaseActivity activity, ActivityResultCallback callback) {
        bindPhoneNoDirect(activity, activity.getString(R.string.bind_account_phone), null, callback);
    }

    /** The account SDK's screen in binding mode; the phone it signs in becomes the user's. */
    @Override
    public void bindPhoneNoDirect(HMThemeBaseActivity activity, String tips, Bundle logBundle, final ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SignInActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        // Put after logBundle, so tips replaces any EXTRA_TIPS the bundle carried.
        intent.putExtra(SignInActivity.EXTRA_TIPS, tips);
        startForResult(activity, REQUEST_BIND_PHONE, intent, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The phone from the result becomes the bound number only through updateBindInfo,
                // which ignores it for guests.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    updateBindInfo(data.getStringExtra(SignInActivity.EXTRA_PHONE));
                }
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
            }
        });
    }

    @Override
    public void updateBindInfo(String bindInfo) {
        // Ignored for guests and blank values; otherwise the in-memory user is changed in place
        // and stored again, which notifies listeners.
        if (!isLogin() || StringUtils.isBlank(bindInfo)) {
            return;
        }
        User current = getUser();
        current.phoneNum = bindInfo;
        saveUser(current);
    }

    private static void startForResult(HMThemeBaseActivity activity, int requestCode, Intent intent, ActivityResultCallback callback) {
        // Only a JumpHost brings a result back. For any other activity the screen is just started
        // and the callback is never called.
        if (activity instanceof JumpHost) {
            ((JumpHost) activity).jumpForTask(requestCode, intent, callback);
        } else {
            activity.startActivity(intent);
        }
    }

    // ---- profile

    @Override
    public void uploadIMEI() {
        // Only signed-in users send; the server's answer, success or failure, is ignored, and no
        // disposable is kept.
        if (!isLogin()) {
            return;
        }
        Map<String, String> params = params(getUserId());
        params.put("imei", IflyHelper.getIMEI(HMApp.getApp()));
        post(PATH_USER_IMEI, params).subscribe(new Consumer<DTO<JsonElement>>() {
            @Override
            public void accept(DTO<JsonElement> dto) {
            }
        });
    }

    @Override
    public CallHandler modifyIcon(String imageName, boolean saveToCloud, ModifyCallback modifyCallback) {
        // The field names passed to modify double as applyField's keys and must match a case
        // there; only the avatar can skip the server.
        return modify("userAvatar", imageName, saveToCloud, modifyCallback);
    }

    @Override
    public CallHandler modifyNickName(String nickName, boolean toAuth, ModifyCallback modifyCallback) {
        return modify("userNickName", nickName, true, modifyCallback);
    }

    @Override
    public CallHandler modifyGender(String gender, ModifyCallback modifyCallback) {
        return modify("userSex", gender, true, modifyCallback);
    }

    @Override
    public CallHandler modifySign(String sign, ModifyCallback modifyCallback) {
        return modify("userPersonality", sign, true, modifyCallback);
    }

    @Override
    public CallHandler modifyRegion(String region, ModifyCallback modifyCallback) {
        return modify("userArea", region, true, modifyCallback);
    }

    @Override
    public CallHandler modifyBirthDay(String birthDay, ModifyCallback modifyCallback) {
        return modify("userBirthDay", birthDay, true, modifyCallback);
    }

    /**
     * Sends the changed field to the server and, once it accepts, keeps it on the user. Without
     * saveToCloud only the local user changes.
     */
    private CallHandler modify(final String field, final String value, boolean saveToCloud, final ModifyCallback callback) {
        // A guest gets code "4" at once and an empty CallHandler with nothing to cancel, as does
        // the local-only path.
        if (!isLogin()) {
            if (callback != null) {
                callback.onError(new IflyException("4", "未登录"));
            }
            return new CallHandler();
        }
        // Local-only: the field changes and is saved without a request, and success is reported at
        // once.
        if (!saveToCloud) {
            applyField(field, value);
            if (callback != null) {
                callback.onSuccess();
            }
            return new CallHandler();
        }
        // The id is captured now. If the user changes before the answer arrives, success is still
        // reported, but the field is not written onto the new user.
        final String userId = getUserId();
        Map<String, String> params = params(userId);
        params.put("field", field);
        params.put("value", value);
        Disposable disposable = post(PATH_USER_MODIFY, params).subscribe(new Consumer<DTO<JsonElement>>() {
            @Override
            public void accept(DTO<JsonElement> dto) {
                // A network failure also lands here, as errorType 1 from post, and goes to onError
                // through toException.
                if (dto.success()) {
                    if (userId.equals(getUserId())) {
                        applyField(field, value);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(toException(dto));
                }
            }
        });
        return new CallHandler(disposable);
    }

    /**
     * The user is changed in place and then saved, which notifies listeners; an unknown field name
     * returns before saving, so nothing is written or announced.
     */
    private void applyField(String field, String value) {
        User current = getUser();
        switch (field) {
            case "userAvatar":
                current.userAvatar = value;
                break;
            case "userNickName":
                current.userNickName = value;
                break;
            case "userSex":
                current.userSex = value;
                break;
            case "userPersonality":
                current.userPersonality = value;
                break;
            case "userArea":
                current.userArea = value;
                break;
            case "userBirthDay":
                current.userBirthDay = value;
                break;
            default:
                return;
        }
        saveUser(current);
    }

    /** A/B value the server gave this user, or null. */
    public String queryAbTestValue(String key) {
        // Parsed again on every call; JSON that is not an object, a missing or JSON-null key, or a
        // value getAsString can't turn into text (a RuntimeException) all give null.
        String json = PreferenceUtils.getInstance().getString(PREF_AB_TEST, null);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JsonElement value = new com.google.gson.JsonParser().parse(json).getAsJsonObject().get(key);
            return value != null && !value.isJsonNull() ? value.getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- books

    /** Puts the signed-in user's cloud shelf books that are not on the shelf yet onto it. */
    @Override
    public void queryCloudBooks() {
        if (!isLogin()) {
            return;
        }
        final String userId = getUserId();
        get(PATH_CLOUD_BOOKS, params(userId), new TypeToken<List<Book>>() {
        }.getType()).subscribe(new Consumer<DTO<Object>>() {
            @Override
            public void accept(DTO<Object> dto) {
                // Skipped on failure, on no data, or when the user changed while the request ran.
                if (!dto.success() || dto.data == null || !userId.equals(getUserId())) {
                    return;
                }
                // An unchecked cast; the list type comes from the TypeToken passed to get.
                @SuppressWarnings("unchecked")
                List<Book> books = (List<Book>) dto.data;
                for (Book book : books) {
                    // Books without an id are skipped, and the result of each add is ignored.
                    if (book != null && StringUtils.isNotBlank(book.bookId)) {
                        ShelfManager.getInstance().addBook(book).subscribe(new Consumer<DTO<com.iflytek.lab.util.rx.RxVoid>>() {
                            @Override
                            public void accept(DTO<com.iflytek.lab.util.rx.RxVoid> result) {
                            }
                        });
                    }
                }
                // Called once, after the add for every book has been started.
                ShelfManager.getInstance().refresh();
            }
        });
    }

    @Override
    public Observable<DTO<List<PurchaseRecordInfo>>> queryPurchaseRecords(final Book book, final Object tag) {
        Map<String, String> params = params(getUserId());
        // A null book sends an empty bookId, and a guest sends an empty userId through params;
        // there is no sign-in check here.
        params.put("bookId", book != null ? book.bookId : "");
        return this.<List<PurchaseRecordInfo>>getTyped(PATH_PURCHASES, params, new TypeToken<List<PurchaseRecordInfo>>() {
        }.getType(), tag);
    }

    @Override
    public CallHandler queryGift(int page, int pageSize, final GiftCallback callback) {
        Map<String, String> params = params(getUserId());
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        Disposable disposable = this.<JsonElement>getTyped(PATH_GIFTS, params, JsonElement.class, null)
                .subscribe(new Consumer<DTO<JsonElement>>() {
                    @Override
                    public void accept(DTO<JsonElement> dto) {
                        if (callback == null) {
                            return;
                        }
                        if (dto.success()) {
                            callback.onSuccess(dto.data != null ? dto.data.toString() : null);
                        } else {
                            callback.onError(toException(dto));
                        }
                    }
                });
        return new CallHandler(disposable);
    }

    // ---- VIP

    @Override
    public boolean isVIP() {
        // Read once into a local; false until a VIP query has succeeded for this user.
        VipStatus status = vipStatus;
        return isLogin() && status != null && status.isVip();
    }

    @Override
    public VipStatus getVipStatus() {
        // Null before the first successful VIP query, after sign-out or a database change, and
        // after a VIP purchase succeeds.
        return vipStatus;
    }

    @Override
    public void openVipFromNotification(Context context) {
        MineVipActivity.startFromNotification(context);
    }

    /** Sign-in comes first; then the VIP page, whose result is told as 1 failed, 2 cancelled, 3 opened. */
    @Override
    public void openVIP(final HMThemeBaseActivity activity, final VipOpenCallback callback, final String orderSource, final Bundle logBundle) {
        // Guests sign in first. On RESULT_OK the method runs again and passes this check, so one
        // sign-in leads straight to the VIP page; any other result reports VIP_RESULT_CANCELED.
        if (!isLogin()) {
            login(activity, logBundle, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        openVIP(activity, callback, orderSource, logBundle);
                    } else if (callback != null) {
                        callback.onResult(VIP_RESULT_CANCELED);
                    }
                }
            }, true);
            return;
        }
        // Without a JumpHost no result can come back, so the page is opened and the callback is
        // not called.
        if (!(activity instanceof JumpHost)) {
            MineVipActivity.startFromNotification(activity);
            return;
        }
        MineVipActivity.startForTask(activity, (JumpHost) activity, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                int result;
                if (resultCode == Activity.RESULT_OK) {
                    result = VIP_RESULT_SUCCESS;
                    // Cleared so the next cached VIP query asks the server instead of returning
                    // the status from before the purchase.
                    vipStatus = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    result = VIP_RESULT_CANCELED;
                } else {
                    result = VIP_RESULT_FAILED;
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, orderSource, logBundle);
    }

    @Override
    public Observable<Integer> openVIP(final HMThemeBaseActivity activity, final String orderSource, final Bundle logBundle) {
        // Nothing opens until something subscribes, and each subscription starts the flow again;
        // the result is emitted once, then the stream completes.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                openVIP(activity, new VipOpenCallback() {
                    @Override
                    public void onResult(int result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }, orderSource, logBundle);
            }
        });
    }

    @Override
    public Observable<DTO<VipStatus>> queryVIPInfo(boolean cache) {
        return queryVIPInfo(getUserId(), cache);
    }

    private Observable<DTO<VipStatus>> queryVIPInfo(final String userId, boolean cache) {
        // A blank id answers at once with errorType 4 and code "4", without a request.
        if (StringUtils.isBlank(userId)) {
            return Observable.just(new DTO<VipStatus>(4).setBusiError("4", "未登录"));
        }
        VipStatus cached = vipStatus;
        // The cache serves only the signed-in user; asking for another id always goes to the
        // server.
        if (cache && cached != null && userId.equals(getUserId())) {
            return Observable.just(DTO.success(cached));
        }
        return this.<VipStatus>getTyped(PATH_VIP, params(userId), VipStatus.class, null)
                .doOnNext(new Consumer<DTO<VipStatus>>() {
                    @Override
                    public void accept(DTO<VipStatus> dto) {
                        // Stored only for the signed-in user, so a query for someone else never
                        // replaces the cache.
                        if (dto.success() && userId.equals(getUserId())) {
                            vipStatus = dto.data;
                        }
                    }
                });
    }

    @Override
    public CallHandler queryVIPInfo(boolean cache, VipQueryCallback callback) {
        return subscribeVip(queryVIPInfo(getUserId(), cache), callback);
    }

    @Override
    public CallHandler queryVIPInfo(String userId, VipQueryCallback callback) {
        return subscribeVip(queryVIPInfo(userId, false), callback);
    }

    /**
     * Server answers reach the callback on the main thread; cached and not-signed-in answers come
     * from Observable.just, synchronously on the subscribing thread.
     */
    private static CallHandler subscribeVip(Observable<DTO<VipStatus>> query, final VipQueryCallback callback) {
        Disposable disposable = query.subscribe(new Consumer<DTO<VipStatus>>() {
            @Override
            public void accept(DTO<VipStatus> dto) {
                if (callback == null) {
                    return;
                }
                if (dto.success()) {
                    callback.onSuccess(dto.data);
                } else {
                    callback.onError(toException(dto));
                }
            }
        });
        return new CallHandler(disposable);
    }

    // ---- balance and discount

    /** The recharge page of the server; its result goes to the callback. */
    @Override
    public void recharge(HMThemeBaseActivity activity, Book book, Bundle logBundle, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, HMWebViewActivity_.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("title", activity.getString(R.string.recharge_title));
        // The page address comes from ConfigManager under "recharge", and the book id goes as "id"
        // when a book is given.
        intent.putExtra("url", ConfigManager.getFullUrl("recharge"));
        if (book != null) {
            intent.putExtra("id", book.bookId);
        }
        startForResult(activity, REQUEST_RECHARGE, intent, callback);
    }

    @Override
    public Observable<DTO<BalanceInfo>> queryBalanceInfo(boolean cache) {
        return queryBalance(getUserId(), cache);
    }

    private Observable<DTO<BalanceInfo>> queryBalance(final String userId, boolean cache) {
        // Same rules as the VIP query: a blank id gets the "4" error at once, and the cache serves
        // only the signed-in user.
        if (StringUtils.isBlank(userId)) {
            return Observable.just(new DTO<BalanceInfo>(4).setBusiError("4", "未登录"));
        }
        BalanceInfo cached = balanceInfo;
        if (cache && cached != null && userId.equals(getUserId())) {
            return Observable.just(DTO.success(cached));
        }
        return this.<BalanceInfo>getTyped(PATH_BALANCE, params(userId), BalanceInfo.class, null)
                .doOnNext(new Consumer<DTO<BalanceInfo>>() {
                    @Override
                    public void accept(DTO<BalanceInfo> dto) {
                        // Besides the cache, the balance is written onto the user and saved, so
                        // listeners and the broadcast fire after every fresh balance.
                        if (dto.success() && userId.equals(getUserId())) {
                            balanceInfo = dto.data;
                            User current = getUser();
                            current.setBalanceInfo(dto.data);
                            saveUser(current);
                        }
                    }
                });
    }

    @Override
    public CallHandler queryBalanceInfo(boolean cache, BalanceCallback balanceCallback) {
        return subscribeBalance(queryBalance(getUserId(), cache), balanceCallback);
    }

    @Override
    public CallHandler queryBalanceInfo(String userId, BalanceCallback balanceCallback) {
        return subscribeBalance(queryBalance(userId, false), balanceCallback);
    }

    private static CallHandler subscribeBalance(Observable<DTO<BalanceInfo>> query, final BalanceCallback callback) {
        Disposable disposable = query.subscribe(new Consumer<DTO<BalanceInfo>>() {
            @Override
            public void accept(DTO<BalanceInfo> dto) {
                if (callback == null) {
                    return;
                }
                if (dto.success()) {
                    callback.onSuccess(dto.data);
                } else {
                    callback.onError(toException(dto));
                }
            }
        });
        return new CallHandler(disposable);
    }

    @Override
    public Observable<DTO<DiscountInfo>> queryDiscountInfo(boolean cache, Object tag) {
        final String userId = getUserId();
        if (StringUtils.isBlank(userId)) {
            return Observable.just(new DTO<DiscountInfo>(4).setBusiError("4", "未登录").setTag(tag));
        }
        DiscountInfo cached = discountInfo;
        // Unlike VIP and balance, the cached discount is returned without comparing user ids;
        // sign-out and a database change clear it.
        if (cache && cached != null) {
            return Observable.just(DTO.success(cached).setTag(tag));
        }
        return this.<DiscountInfo>getTyped(PATH_DISCOUNT, params(userId), DiscountInfo.class, tag)
                .doOnNext(new Consumer<DTO<DiscountInfo>>() {
                    @Override
                    public void accept(DTO<DiscountInfo> dto) {
                        if (dto.success() && userId.equals(getUserId())) {
                            discountInfo = dto.data;
                        }
                    }
                });
    }

    /** The user id a request on the user's behalf needs: the signed-in user's, else an error. */
    @Override
    public Observable<DTO<String>> queryNeedUserId(Object tag) {
        // Answered synchronously from memory; no request is made.
        if (isLogin()) {
            return Observable.just(DTO.success(getUserId()).setTag(tag));
        }
        return Observable.just(new DTO<String>(4).setBusiError("4", "未登录").setTag(tag));
    }

    @Override
    public CallHandler queryNeedUserId(final UserIdCallback callback) {
        // The cast picks the Observable overload with a null tag; a bare null would match both
        // overloads.
        Disposable disposable = queryNeedUserId((Object) null).subscribe(new Consumer<DTO<String>>() {
            @Override
            public void accept(DTO<String> dto) {
                if (callback == null) {
                    return;
                }
                if (dto.success()) {
                    callback.onSuccess(dto.data);
                } else {
                    callback.onError(toException(dto));
                }
            }
        });
        return new CallHandler(disposable);
    }

    // ---- server calls

    private static Map<String, String> params(String userId) {
        // A null id is sent as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId == null ? "" : userId);
        return params;
    }

    /** A GET answered on the main thread: errorType 1 when the server can't be reached. */
    private <T> Observable<DTO<T>> getTyped(final String path, final Map<String, String> params, final Type type, final Object tag) {
        // Failures never reach onError: any exception becomes a DTO with errorType 1 and the
        // exception attached, so subscribers that pass a single Consumer get every outcome through
        // it.
        return Observable.fromCallable(new Callable<DTO<T>>() {
            @Override
            public DTO<T> call() {
                try {
                    T data = HttpManager.getInstance().get(path, params, type);
                    return DTO.success(data).setTag(tag);
                } catch (Exception e) {
                    return new DTO<T>(1).setExp(e).setTag(tag);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * T becomes Object here; callers cast dto.data themselves, as queryCloudBooks does.
     */
    private Observable<DTO<Object>> get(String path, Map<String, String> params, Type type) {
        return getTyped(path, params, type, null);
    }

    /**
     * Same error rule as getTyped, with no tag and the answer kept as raw JSON.
     */
    private static Observable<DTO<JsonElement>> post(final String path, final Map<String, String> params) {
        return Observable.fromCallable(new Callable<DTO<JsonElement>>() {
            @Override
            public DTO<JsonElement> call() {
                try {
                    JsonElement answer = HttpManager.getInstance().post(path, params, JsonElement.class);
                    return DTO.success(answer);
                } catch (Exception e) {
                    return new DTO<JsonElement>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static IflyException toException(DTO<?> dto) {
        // A transport failure keeps the exception as its cause, with errorType as the code, for
        // example "1". A server answer uses its returnCode, else errorType, and its message, else
        // a fixed fallback text.
        if (dto.exp != null) {
            return new IflyException(String.valueOf(dto.errorType), "请求失败", dto.exp);
        }
        return new IflyException(dto.returnCode != null ? dto.returnCode : String.valueOf(dto.errorType),
                dto.message != null ? dto.message : "请求失败");
    }
}
