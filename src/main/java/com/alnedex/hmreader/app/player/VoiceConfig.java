/*
 * Holds the voice, engine and speed settings for playback, and moves them to and from
 * PreferenceUtils. load builds an instance from stored preferences, letting a VirtualResult supply
 * the voice name and a missing authId. It then picks the engine type, resource path and top speed
 * multiplier that feed a new SpeedConfig. save writes the editable fields back, and applyResult
 * updates an existing instance from a chosen anchor. The constructor is private, so instances come
 * from load and always carry a speedConfig.
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.synthesize.SynthesizePath;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.constant.SpeedConstants;

/**
 * 封装与播放有关的音色、合成等相关配置项
 */
public class VoiceConfig {
    public boolean enabled = false;
    public String engineType = "cloud";
    public String resourcePath;
    public String voiceName;
    public String avatarUrl;
    public String authId;
    public int effect = -1;

    public int basicSpeed = 50;
    public float speedScale = 1f;

    public String sampleRate = "8000";
    public String pitch = "50";
    public String timeout = "10000";
    public String retryCount = "3";

    public SpeedConfig speedConfig;

    private VoiceConfig() {
    }

    public static VoiceConfig getDefault() {
        return load((VirtualResult) null);
    }

    public static VoiceConfig load(VirtualResult result) {
        VoiceConfig config = new VoiceConfig();

        config.engineType = PreferenceUtils.getInstance().getString("engine_type", "cloud");

        config.voiceName = PreferenceUtils.getInstance().getString("anchor_identifier");
        if (result != null) {
            config.voiceName = result.identifierInfo.voiceName;
        }
        config.avatarUrl = PreferenceUtils.getInstance().getString("anchor_avatar");
        config.authId = PreferenceUtils.getInstance().getString("auth_id");

        int maxSpeed = getMaxSpeed();
        float defaultSpeed = 4f;
        // Stored engine types other than user_voice, purextts and distributed are reset to cloud
        // below, and they keep the default top multiplier of 4.
        if ("user_voice".equals(config.engineType)) {
            defaultSpeed = SpeedConstants.USER_VOICE_MAX_SPEED;
            // The result's authId is used only when no authId was stored.
            if (StringUtils.isBlank(config.authId)) {
                if (result != null) {
                    config.authId = result.identifierInfo.authId;
                }
            }
        } else if ("purextts".equals(config.engineType)) {
            config.resourcePath = getResourcePath(config.voiceName, 2);
        } else if ("distributed".equals(config.engineType)) {
            // getResourcePath builds a path only for type 2, so distributed voices get a null
            // resourcePath.
            config.resourcePath = getResourcePath(config.voiceName, 3);
            defaultSpeed = 2f;
        } else {
            config.engineType = "cloud";
        }

        config.effect = PreferenceUtils.getInstance().getInt("effect", -1);
        config.speedScale = PreferenceUtils.getInstance().getFloat("speed_scale", 1f);
        config.basicSpeed = PreferenceUtils.getInstance().getInt("basic.speed",
                50);
        // A stored basic speed outside 1..100 falls back to 50. speedScale is taken as stored.
        if (config.basicSpeed <= 0 || config.basicSpeed > 100) {
            config.basicSpeed = 50;
        }


        config.speedConfig = SpeedConfig.create(defaultSpeed, config.basicSpeed, maxSpeed);
        return config;
    }

    /**
     * Writes every field except resourcePath and speedConfig, which load rebuilds. auth_id uses
     * the non-Async put, while the rest use the Async variants. A null config writes nothing.
     */
    public static void save(VoiceConfig config) {
        if (config != null) {
            PreferenceUtils.getInstance().putStringAsync("engine_type", config.engineType);
            PreferenceUtils.getInstance().putStringAsync("anchor_identifier", config.voiceName);
            PreferenceUtils.getInstance().putStringAsync("anchor_avatar", config.avatarUrl);
            PreferenceUtils.getInstance().putIntAsync("effect", config.effect);
            PreferenceUtils.getInstance().putString("auth_id", config.authId);
            PreferenceUtils.getInstance().putIntAsync("basic.speed", config.basicSpeed);
            PreferenceUtils.getInstance().putFloatAsync("speed_scale", config.speedScale);
        }
    }


    /**
     * Same rule as SpeedConfig's private copy: the parsed remote maxSpeed, or 100 if the value
     * lies outside 60..100.
     */
    public static int getMaxSpeed() {
        float maxSpeedFromBackground = NumberUtils.parseFloat(ConfigManager.getConfig().maxSpeed, 100f);
        return (int) (maxSpeedFromBackground < 60 || maxSpeedFromBackground > 100 ? 100 : maxSpeedFromBackground);
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    public static float loadSpeedScale() {
        return PreferenceUtils.getInstance().getFloat("speed_scale", 1f);
    }

    public int getSeekProgress() {
        // Percent value of the current multiplier; for example, 75 for speedScale 1.5 with top 2,
        // base 50 and top percent 100.
        return speedConfig.getSpeedValue(speedScale);
    }

    public static String getResourcePath(String voiceName, int type) {
        String resourcePath = null;
        // Only the offline (type 2) voice has a local resource path
        if (type == 2) {
            String packDirPath = BookCoverFiles.getInstance().getPackDirPath();
            String voiceResPath = BookCoverFiles.getInstance().getVoiceResPath(voiceName, type);
            resourcePath = SynthesizePath.getResourcePath(IflyApplication.getApp(), packDirPath, voiceResPath);
        }

        return resourcePath;
    }

    /**
     * Always throws; nothing is returned.
     */
    public static void throwReleaseError() {
        throw new RuntimeException("release环境不允许调用该接口");
    }

    public void applyResult(VirtualResult result) {
        // A result without identifierInfo or voiceName leaves this config untouched. Past this
        // check, virtualAnchor is dereferenced, so it must be non-null.
        if (result == null || result.identifierInfo == null || result.identifierInfo.voiceName == null) {
            return;
        }
        this.voiceName = result.identifierInfo.voiceName;
        this.avatarUrl = result.virtualAnchor.absoluteIconUrl();
        // basicSpeed is taken from the result without the 1..100 check that load applies.
        this.basicSpeed = result.identifierInfo.basicsSpeed;
        this.authId = result.identifierInfo.authId;
        this.effect = result.identifierInfo.effect;

        float defaultSpeed = 4f;
        int maxSpeed = getMaxSpeed();
        // A user-voice anchor gets the user-voice top multiplier, a distributed voice that is not
        // offline gets 2, and everything else gets 4.
        if (result.virtualAnchor.isUserVoice()) {
            defaultSpeed = SpeedConstants.USER_VOICE_MAX_SPEED;
        } else if (!result.identifierInfo.isOffline() && result.identifierInfo.isDis()) {
            defaultSpeed = 2f;
        }

        // The engine type is chosen in the order offline, distributed, online, user voice. If none
        // matches, the previous engineType and resourcePath are kept.
        if (result.identifierInfo.isOffline()) {
            this.engineType = "purextts";
            this.resourcePath = getResourcePath(this.voiceName, 2);
        } else if (result.identifierInfo.isDis()) {
            this.engineType = "distributed";
            this.resourcePath = getResourcePath(this.voiceName, 3);
        } else if (result.identifierInfo.isOnline()) {
            this.engineType = "cloud";
        } else if (result.virtualAnchor.isUserVoice()) {
            this.engineType = "user_voice";
        }

        // speedScale is not changed, so the seek progress is recomputed against the new
        // SpeedConfig.
        this.speedConfig = SpeedConfig.create(defaultSpeed, this.basicSpeed, maxSpeed);
    }
}
