/*
 * Holds one user's profile, login details and account balances as a serializable bean with public
 * fields and matching accessors. setBalanceInfo copies the numbers from a BalanceInfo into the
 * String balance fields and derives the isVt9 flag from them, using fixed fallbacks when no info
 * is given. absoluteAvatarUrl turns the stored avatar into an address to load: file and res URIs
 * come back as they are, and everything else goes with a server address to UrlResolver. The static
 * scheme helpers read a URI's scheme in a null-safe way.
 */
package com.alnedex.hmreader.app.bean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alnedex.hmreader.annotation.DefaultValue;
import com.alnedex.hmreader.app.UrlResolver;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;

import java.io.Serializable;

@Keep
public class User implements Serializable {

    /**
     * Serialized instances only read back while this value stays the same, so changing it makes
     * previously stored User objects fail to deserialize.
     */
    private static final long serialVersionUID = 0;

    public User() {
    }

    /**
     * Assigns every field straight from its argument with no checks, so a null passed here
     * replaces that field's empty-string default.
     */
    public User(String userId, String userAvatar,
                String userNickName, String userSex, String userBirthDay, String userArea,
                String userPersonality, String userPsw, String phoneNum, String balance, String vt9Balance, int vouBalance,
                String thirdPartyPlatformName, String thirdPartyUserName, boolean register, String isVt9) {
        this.userId = userId;
        this.userAvatar = userAvatar;
        this.userNickName = userNickName;
        this.userSex = userSex;
        this.userBirthDay = userBirthDay;
        this.userArea = userArea;
        this.userPersonality = userPersonality;
        this.userPsw = userPsw;
        this.phoneNum = phoneNum;
        this.balance = balance;
        this.vt9Balance = vt9Balance;
        this.vouBalance = vouBalance;
        this.thirdPartyPlatformName = thirdPartyPlatformName;
        this.thirdPartyUserName = thirdPartyUserName;
        this.register = register;
        this.isVt9 = isVt9;
    }

    /**
     * 用户是否是vt9用户
     */
    public String isVt9;
    /**
     * 用户VT9账户余额
     */
    public String vt9Balance = "";

    public String getVt9Balance() {
        return vt9Balance;
    }

    public void setVt9Balance(String vt9Balance) {
        this.vt9Balance = vt9Balance;
    }

    /**
     * Returns the raw flag text rather than a boolean, so compare it with SYS_VT9_TRUE or
     * SYS_VT9_FALSE; getIsVt9 reads the same field, and setVt9 and setIsVt9 both write it.
     */
    public String isVt9() {
        return isVt9;
    }

    public void setVt9(String vt9) {
        isVt9 = vt9;
    }

    /**
     * 0：系统用户
     */
    public static final String SYS_VT9_FALSE = "0";

    /**
     * 1：VT9用户
     */
    public static final String SYS_VT9_TRUE = "1";

    /**
     * 第三方平台 1:QQ  2：微信  3：微博
     */
    public static final String THIRD_PARTY_PLAT_QQ = "1";
    public static final String THIRD_PARTY_PLAT_WEIXIN = "2";
    public static final String THIRD_PARTY_PLAT_WEIBO = "3";

    /**
     * Scheme names for URIs; absoluteAvatarUrl tests only LOCAL_FILE_SCHEME and
     * LOCAL_RESOURCE_SCHEME, so content, http and https avatars all go through UrlResolver.
     */
    public static final String LOCAL_FILE_SCHEME = "file";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String LOCAL_CONTENT_SCHEME = "content";
    public static final String LOCAL_RESOURCE_SCHEME = "res";

    /**
     * Balance as text: setBalanceInfo fills it with String.valueOf of the numeric balance, or with
     * "0" when no info is given.
     */
    public String balance = "";
    /**
     * 用户Id
     */
    public String userId = "";
    /**
     * 用户头像
     */
    public String userAvatar = "";
    /**
     * 用户昵称
     */
    public String userNickName = "";
    /**
     * 用户性别
     */
    public String userSex = "0";
    /**
     * 用户生日
     */
    public String userBirthDay = "";
    /**
     * 用户的省市区等信息
     */
    public String userArea = "";
    /**
     * 用户的个性签名
     */
    public String userPersonality = "";
    /**
     * 登陆密码
     */
    public String userPsw = "";
    /**
     * 用户手机号
     */
    public String phoneNum = "";

    public String thirdPartyPlatformName = "";
    public String thirdPartyUserName = "";


    public boolean register;
    @DefaultValue(value = "0")
    public int vouBalance;

    /**
     * isRegister and getRegister both return the same register field.
     */
    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }


    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserPsw() {
        return userPsw;
    }

    public void setUserPsw(String userPsw) {
        this.userPsw = userPsw;
    }

    public String getUserPersonality() {
        return userPersonality;
    }

    public void setUserPersonality(String userPersonality) {
        this.userPersonality = userPersonality;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserSex() {
        return userSex;
    }

    /**
     * Gender is stored as a code string: "1" counts as male and "2" as female, so the default "0",
     * null or any other value makes both isMale and isFemale false.
     */
    public boolean isMale() {
        return "1".equals(userSex);
    }

    public boolean isFemale() {
        return "2".equals(userSex);
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserBirthDay() {
        return userBirthDay;
    }

    public void setUserBirthDay(String userBirthDay) {
        this.userBirthDay = userBirthDay;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * A null info resets the account to fixed fallbacks (balance "0", vt9Balance "-1", isVt9
     * SYS_VT9_FALSE, vouBalance 0) and returns before any field of the info is read.
     */
    public void setBalanceInfo(BalanceInfo balanceInfo) {
        if (balanceInfo == null) {
            this.balance = "0";
            this.vt9Balance = "-1";
            this.isVt9 = SYS_VT9_FALSE;
            this.vouBalance = 0;
            return;
        }
        // Each balance is turned into text with String.valueOf, so its exact text follows the
        // numeric type declared in BalanceInfo. For example, a vt9Balance of 12.5 sets isVt9 to
        // SYS_VT9_TRUE, and exactly -1 sets SYS_VT9_FALSE.
        this.balance = String.valueOf(balanceInfo.balance);
        this.vt9Balance = String.valueOf(balanceInfo.vt9Balance);
        setVouBalance(balanceInfo.vouBalance);
        // a VT9 balance of -1 marks a non-VT9 user
        this.isVt9 = balanceInfo.vt9Balance != -1.0F ? SYS_VT9_TRUE : SYS_VT9_FALSE;
    }

    public boolean getRegister() {
        return this.register;
    }

    /**
     * 获取格式化后的用户头像
     *
     * @param serverUrl 服务器地址
     */
    public String absoluteAvatarUrl(String serverUrl) {
        // userAvatar starts as an empty string, which parses to a URI with no scheme and is
        // therefore resolved against serverUrl.
        Uri avatarUri = Uri.parse(userAvatar);

        return isLocalFileUri(avatarUri) || isLocalResourceUri(avatarUri) ? userAvatar
                : UrlResolver.resolve(serverUrl, userAvatar);
    }

    /**
     * Whether the uri is a local one.  False if uri is null.
     */
    public static boolean isLocalFileUri(@Nullable Uri uri) {
        // String.equals makes the scheme test case-sensitive, so an uppercase "FILE" scheme does
        // not count as local.
        return LOCAL_FILE_SCHEME.equals(getSchemeOrNull(uri));
    }

    @Nullable
    public static String getSchemeOrNull(@Nullable Uri uri) {
        // Uri.getScheme gives null for a relative reference such as "img/a.png", and a null uri
        // also yields null; the scheme tests then compare a constant against null and return
        // false.
        return uri != null ? uri.getScheme() : null;
    }

    /**
     * Works like isLocalFileUri but for the res scheme.
     */
    public static boolean isLocalResourceUri(@Nullable Uri uri) {
        return LOCAL_RESOURCE_SCHEME.equals(getSchemeOrNull(uri));
    }

    public String getThirdPartyPlatformName() {
        return thirdPartyPlatformName;
    }

    public void setThirdPartyPlatformName(String thirdPartyPlatformName) {
        this.thirdPartyPlatformName = thirdPartyPlatformName;
    }

    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    @Override
    public String toString() {
        // Lists the profile fields, balance and register, but not vt9Balance, isVt9 or vouBalance.
        return "User{" +
                "userId='" + userId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userBirthDay='" + userBirthDay + '\'' +
                ", userArea='" + userArea + '\'' +
                ", userPersonality='" + userPersonality + '\'' +
                ", userPsw='" + userPsw + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", balance='" + balance + '\'' +
                ", thirdPartyPlatformName='" + thirdPartyPlatformName + '\'' +
                ", thirdPartyUserName='" + thirdPartyUserName + '\'' +
                ", register=" + register +
                '}';
    }

    public String getIsVt9() {
        return isVt9;
    }

    public void setIsVt9(String isVt9) {
        this.isVt9 = isVt9;
    }

    public int getVouBalance() {
        return vouBalance;
    }

    public void setVouBalance(int vouBalance) {
        this.vouBalance = vouBalance;
    }
}
