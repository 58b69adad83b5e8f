/*
 * Describes a voice anchor: its id, name, icon, type, labels, certification status and identifier
 * records. Helper methods join the labels, resolve the icon URL through ConfigManager, and
 * classify the type. They also report whether any identifier is online or offline. Equality uses
 * id and name together, and a static check tests an anchor id against a fixed set of six ids.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.config.ConfigManager;

import java.io.Serializable;
import java.util.List;

@Keep
public class VirtualAnchor implements Serializable {

    /**
     * These are the values of the type field. Only TYPE_USER_VOICE_MINE and TYPE_USER_VOICE_TA
     * count as a user voice in isUserVoice.
     */
    public static final int TYPE_TTS = 0;
    public static final int TYPE_REAL = 1;
    public static final int TYPE_USER_VOICE_MINE = 2;
    public static final int TYPE_USER_VOICE_TA = 3;

    public String id;
    public String name;
    public String tag;
    public String iconUrl;
    public String summary;
    /** 发音人的类型，0 TTS； 1 真人**/
    public int type;
    public int sex;
    /** 标签**/
    public List<String> labels;
    /** 是否默认配置的发音人**/
    public boolean isDefault;

    public int certStatus;              //听记声音认证：0 未认证； 1 已认证
    public List<VirtualAnchorIdentifierInfo> identifers;

    public static final int AD_ANCHOR_VALID_HOURS = 24; //广告发音人有效期

    //拼接标签列表
    public String buildLabels() {
        // Null or empty labels give null. Otherwise each label is preceded by a space, so ["a",
        // "b"] gives " a b" with a leading space.
        if (ListUtils.isEmpty(labels)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String label : labels) {
            builder.append(" ").append(label);
        }
        return builder.toString();
    }

    public String absoluteIconUrl() {
        return ConfigManager.getAbsoluteUrl(iconUrl);
    }

    public boolean isUserVoice() {
        return type == TYPE_USER_VOICE_MINE || type == TYPE_USER_VOICE_TA;
    }

    public boolean hasOnline() {
        // identifers must be non-null, because it is iterated directly. An empty list gives false.
        for (VirtualAnchorIdentifierInfo identifer : identifers) {
            if (identifer.isOnline()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOffline() {
        // The same precondition applies: identifers must be non-null, and an empty list gives
        // false.
        for (VirtualAnchorIdentifierInfo identifer : identifers) {
            if (identifer.isOffline()) {
                return true;
            }
        }
        return false;
    }
    public boolean locked = false;

    public boolean isVerified() {
        // Only certStatus 1 counts as verified, and every other value counts as unverified.
        return certStatus == 1;
    }


    @Override
    public boolean equals(Object obj) {
        // Anchors are equal when both id and name match. The argument's id and name are
        // dereferenced, so they must be non-null. Null or a different type gives false.
        if (obj instanceof VirtualAnchor) {
            VirtualAnchor anotherObj = (VirtualAnchor) obj;
            return anotherObj.id.equals(id) && anotherObj.name.equals(name);
        }
        return false;
    }

    private static final String NEED_LOAD_AD_ANCHOR1_ID = "668"; //广告发音人1ID
    private static final String NEED_LOAD_AD_ANCHOR2_ID = "865"; //广告发音人2ID
    private static final String NEED_LOAD_AD_ANCHOR3_ID = "667"; //广告发音人3ID
    private static final String NEED_LOAD_AD_ANCHOR4_ID = "864"; //广告发音人4ID
    private static final String NEED_LOAD_AD_ANCHOR5_ID = "971"; //广告发音人5ID
    private static final String NEED_LOAD_AD_ANCHOR6_ID = "818"; //广告发音人6ID

    /**
     * TextUtils.equals handles null, so a null id matches none of these non-null constants and the
     * result is false.
     */
    public static boolean isAdAnchor(String anchorId) {
        return TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR1_ID, anchorId) ||
                TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR2_ID, anchorId)||
                TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR3_ID, anchorId) ||
                TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR4_ID, anchorId)||
                TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR5_ID, anchorId) ||
                TextUtils.equals(VirtualAnchor.NEED_LOAD_AD_ANCHOR6_ID, anchorId);
    }
}
