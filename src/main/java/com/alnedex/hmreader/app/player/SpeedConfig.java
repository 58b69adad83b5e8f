/*
 * Maps a playback speed multiplier to a percent value and to SeekBar tick positions. The three
 * factories differ only in where the top multiplier, the base percent and the top percent come
 * from; fromVirtualResult reads them from the result and the remote config. Multipliers run up
 * from 0.5 in 0.1 steps, so a top multiplier of 2 gives 15 ticks.
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.TickMarkSeekBar;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.constant.SpeedConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放速度配置
 */
public class SpeedConfig {

    private final float minSpeed;
    private final float maxSpeed;
    //百分制速度控制
    private final int baseValue;
    /**
     * Top percent value. fromVirtualResult takes it from getMaxSpeed, which keeps it within
     * 60..100.
     */
    private final int maxValue;

    public static SpeedConfig fromVirtualResult(VirtualResult result) {
        int basicSpeed = result.identifierInfo.basicsSpeed;
        float defaultSpeed = getSpeedForMode(result.identifierInfo.audioMode, result.identifierInfo.isNewEffect());
        return new SpeedConfig(defaultSpeed, basicSpeed, getMaxSpeed());
    }

    public static SpeedConfig create(float defaultSpeed, int basicSpeed, int maxSpeed) {
        return new SpeedConfig(defaultSpeed, basicSpeed, maxSpeed);
    }

    public static SpeedConfig createDefault() {
        return new SpeedConfig(2f, 50, 100);
    }

    private SpeedConfig(float defaultSpeed, int basicSpeed, int maxValue) {
        minSpeed = 0.5f;
        maxSpeed = defaultSpeed;
        baseValue = basicSpeed;
        this.maxValue = maxValue;
    }

    private static int getMaxSpeed() {
        float maxSpeedFromBackground = NumberUtils.parseFloat(ConfigManager.getConfig().maxSpeed, 100f);
        // The parsed value, defaulting to 100f, is replaced by 100 when it lies outside 60..100.
        // For example, 80 stays 80 and 120 becomes 100.
        return (int) (maxSpeedFromBackground < 60 || maxSpeedFromBackground > 100 ? 100 : maxSpeedFromBackground);
    }

    /**
     * Top multiplier per audio mode: mode 1 gives 4 with newEffect and 2 without, mode 2 gives 4,
     * mode 4 gives the user-voice maximum, and any other mode gives 2.
     */
    public static final float getSpeedForMode(int audioMode, boolean newEffect) {
        float defaultSpeed = 2f;
        if (audioMode == 1) {
            defaultSpeed = newEffect ? 4f : 2f;
        } else if (audioMode == 2) {
            defaultSpeed = 4f;
        } else if (audioMode == 4) {
            defaultSpeed = SpeedConstants.USER_VOICE_MAX_SPEED;
        }
        return defaultSpeed;
    }

    /**
     * 获取当前播放速度对应的百分制速度
     */
    public int getSpeedValue(float speedScale) {
        return (int) convertSpeed(speedScale);
    }

    /**
     * 把1~{@link #maxSpeed}线性转换为{@link #baseValue}~{@link #maxValue}，小于1时按{@link #baseValue}等比缩放
     *
     * @param speedScale 需要转换的参数
     */
    private float convertSpeed(float speedScale) {
        float value = 50f;
        try {
            // Worked with the default config (top 2, base 50, top percent 100): 3 gives 100; 1.5
            // gives 50 + 0.5*50/1 = 75; 0.5 gives 25; 0.05 gives 2.5, which is raised to the floor
            // of 5.
            if (speedScale > maxSpeed) {
                value = maxValue;
            } else if (speedScale >= 1) {
                value = baseValue + (speedScale - 1) * (maxValue - baseValue) / (maxSpeed - 1);
            } else {
                value = baseValue * speedScale;
                if (value < 5f) {
                    value = 5f;
                }
            }
        } catch (Throwable e) {
            value = 50f;
        }
        return value;
    }

    /**
     * 获取进度对应的倍速
     */
    public float getScaledValue(float speedScale, int progress) {
        if (speedScale > maxSpeed) {
            speedScale = maxSpeed;
        }
        // Speed rises by 0.1 per progress step from 0.5. With top 2 there are 15 ticks, so
        // progress 5 gives 0.5 + 1.5*5/15 = 1.0.
        return minSpeed + (speedScale - minSpeed) * progress / getTickCount(speedScale);
    }

    /**
     * 生成SeekBar的进度刻度
     */
    public static List<TickMarkSeekBar.TickMark> buildTickMarks(float minSpeed, float maxSpeed, float baseSpeed) {
        List<TickMarkSeekBar.TickMark> baseTickMarks = new ArrayList<>();
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        float tickSpeed = minSpeed;
        // Accumulates floats from minSpeed in steps of baseSpeed, including maxSpeed itself. From
        // 0.5 to 2 in 0.5 steps this yields 0.5X, 1.0X, 1.5X and 2.0X.
        while (tickSpeed <= maxSpeed) {
            String displaySpeed = decimalFormat.format(tickSpeed) + "X";
            baseTickMarks.add(new TickMarkSeekBar.TickMark(tickSpeed, displaySpeed));
            tickSpeed += baseSpeed;
        }
        return baseTickMarks;
    }

    /**
     * 生成SeekBar的进度刻度
     */
    public List<TickMarkSeekBar.TickMark> getTickMarks(float speedScale) {
        float base = speedScale > maxSpeed ? maxSpeed : speedScale;
        return buildTickMarks(0.5f, base, 0.5f);
    }

    public int getTickCount(float speedScale) {
        float base = speedScale > maxSpeed ? maxSpeed : speedScale;
        // Counts the tenths between 0.5 and the capped multiplier, truncated: 2 gives 15 and 4
        // gives 35.
        return (int) ((base - 0.5f) * 10);
    }

    public int getProgressFor(float speedScale, float currentSpeedScale) {
        int progress = 0;

        if (speedScale > maxSpeed) {
            speedScale = maxSpeed;
        }

        int tickCount = getTickCount(speedScale);
        if (currentSpeedScale >= speedScale) {
            progress = tickCount;
        } else {
            // Inverse of getScaledValue, truncated and clamped to 0..tickCount. Current 1.25 with
            // top 2 gives (0.75/1.5)*15 = 7.5, so 7.
            progress = (int) (((currentSpeedScale - 0.5f) / (speedScale - 0.5f)) * tickCount);
            if (progress < 0) {
                progress = 0;
            } else if (progress > tickCount) {
                progress = tickCount;
            }
        }

        return progress;
    }
}
