/*
 * Lets speech audio get louder than the system allows. While the music stream is at its maximum,
 * volume-up steps a software gain from 1.0 to 1.5 to 3.0, and volume-down steps it back down
 * before lowering the system volume. adjustData scales 16-bit PCM samples by that gain. The gain
 * is saved under one settings key and reloaded at construction and on onResume, but it is kept
 * only when the stream is still at its maximum.
 */
package com.iflytek.ys.common.speech.volume;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.ys.core.util.log.Logging;

public final class VolumeRaiseManager {
	
	private static final String		TAG						= "SPEECH_VolumeRaiseManager";
	
	// 默认使用 music流
	private static final int		DEFAULT_TYPE			= AudioManager.STREAM_MUSIC;
	
	// 标记位：正常
	public static final int 		RESULT_NORMAL			= 0;
	// 标记位：已达系统最大音量
	public static final int 		RESULT_SYSTEM_MAX		= 1;
	// 标记位：音量已被放大到150%
	public static final int 		RESULT_RAISE_150X		= 2;
	// 标记位：音量已被放大到300%
	public static final int 		RESULT_RAISE_300X		= 3;
	// 标记位：已放大到最大，不可被前调
	public static final int 		RESULT_REACHED_MAX		= -1;
	

	// 系统支持的音量范围
	private int						mMaxVolume;		




	// 1.0f 1.5f 3.0f
	public static float 			RATIO_100 = 1.0f;
	public static float 			RATIO_150 = 1.5f;
	public static float 			RATIO_300 = 3.0f;
	
	// 缓存的当前音量的倍率，当前倍率将由系统实际音量调整而更改
	private float 					mRatio = RATIO_100; 
	
	private static final String		SETTINGS_CURRENT_RATIO	= "settings_current_ratio";
	
	// 单例
	private static VolumeRaiseManager	mInstance				= null;
	
	// 系统音量控制器
	private final AudioManager		mAudioManager;
	
	/**
	 * mMaxVolume is read once here, and every later maximum check compares against this cached
	 * value.
	 */
	private VolumeRaiseManager(Context context) {
		
		mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		
		mMaxVolume = mAudioManager.getStreamMaxVolume(DEFAULT_TYPE);
	
		loadRatio();
	}


	private void loadRatio() {
		if (RATIO_100 == mRatio && a_2.a()) {
			mRatio = a_2.a(mMaxVolume);
			Logging.d(TAG, "loadRatio()| load ratio from progress, ratio= " + mRatio);
		}
		// The value in mRatio at this point is used only as the fallback when no ratio has been
		// stored.
		float storedRatio = com.iflytek.ys.common.speech.utils.a_2.a().getFloat(SETTINGS_CURRENT_RATIO,
				mRatio);
		int realVolume = mAudioManager.getStreamVolume(DEFAULT_TYPE);
		
		Logging.d(TAG, "loadRatio()| storedRatio= " + storedRatio + " realVolume= " + realVolume);
		
		// A stored gain applies only if the stream is still at its maximum; if the volume was
		// lowered elsewhere, say to 10 of 15, the gain resets to 1.0, so a boost only ever stacks
		// on top of full volume.
		if (realVolume == mMaxVolume) {
			mRatio = storedRatio;
		} else {
			mRatio = RATIO_100;
		}
		
		// Saving here also stores a reset, so a later load at full volume does not bring back an
		// old boost.
		saveRatio();
	}

	
	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static VolumeRaiseManager getInstance(Context context) {
		
		// 单例
		if(null == mInstance)
		{
			synchronized (VolumeRaiseManager.class) {
				if(null == mInstance)
				{
					mInstance = new VolumeRaiseManager(context);
				}
			}
		}
		
		return mInstance;
	}
	
	
	public void onResume() {
		loadRatio();
	}
	
	/**
	 * Returns RESULT_RAISE_150X when stepping from 3.0 down to 1.5, RESULT_SYSTEM_MAX when
	 * stepping from 1.5 down to 1.0, and RESULT_NORMAL when the system volume itself is lowered.
	 */
	public int handleKeyDown() {
		
		Logging.d(TAG, "handleKeyDown()| mMaxVolume= " + mMaxVolume + " mRatio= " + mRatio);
		// 默认未拦截
		int result = RESULT_NORMAL;

		// 恢复
		if (mRatio == RATIO_300) {
			mRatio = RATIO_150;
			// ADJUST_SAME leaves the level unchanged, but with the flags in adjustSystemVolume it
			// still shows the volume panel and plays the feedback sound.
			adjustSystemVolume(AudioManager.ADJUST_SAME);
			
			result = RESULT_RAISE_150X;
			saveRatio();
			
		} else if (mRatio == RATIO_150) {
			mRatio = RATIO_100;
			adjustSystemVolume(AudioManager.ADJUST_SAME);
			
			saveRatio();
			result = RESULT_SYSTEM_MAX;
			
		} else {	
			adjustSystemVolume(AudioManager.ADJUST_LOWER);
		}
		return result;
	}


	/**
	 * Returns RESULT_REACHED_MAX at 3.0, the default RESULT_RAISE_300X when stepping from 1.5 to
	 * 3.0, RESULT_RAISE_150X when the boost starts at full volume, and otherwise RESULT_SYSTEM_MAX
	 * or RESULT_NORMAL depending on whether the raise reached the maximum.
	 */
	public int handleKeyUp() {
		
		Logging.d(TAG, "handleKeyUp()| mMaxVolume= " + mMaxVolume + " mRatio= " + mRatio);
		// 默认拦截
		int result = RESULT_RAISE_300X;
		
		// Read before any change, so the boost starts only on a press made while already at
		// maximum, not on the press that reaches it.
		int realVolume = mAudioManager.getStreamVolume(DEFAULT_TYPE);
		
		// 已放大到300%，不再放大
		if (mRatio == RATIO_300) {
			adjustSystemVolume(AudioManager.ADJUST_SAME);
			result = RESULT_REACHED_MAX;
		
		// 放大为300%
		} else if (mRatio == RATIO_150) {

			mRatio = RATIO_300;
			
			adjustSystemVolume(AudioManager.ADJUST_SAME);

			saveRatio();
			
		 	// 放大为150%
		} else if (realVolume == mMaxVolume) {

			mRatio = RATIO_150;
			adjustSystemVolume(AudioManager.ADJUST_SAME);
			
			result = RESULT_RAISE_150X;
			saveRatio();
			
		// 一般放大
		} else {
			adjustSystemVolume(AudioManager.ADJUST_RAISE);

			result = mAudioManager.getStreamVolume(DEFAULT_TYPE) == mMaxVolume ? RESULT_SYSTEM_MAX : RESULT_NORMAL;
		}
		return result;
	}

	private void saveRatio() {
		com.iflytek.ys.common.speech.utils.a_2.a().setSetting(SETTINGS_CURRENT_RATIO, mRatio);			
	}


	public byte[] adjustData(byte[] data) {
		return adjustDataByRatio(data, mRatio);
	}
	
	private static byte[] adjustDataByRatio(byte[] data,float ratio) {
		// Null data or a ratio of 1.0 returns the input untouched; otherwise the array is changed
		// in place and the same array is returned.
		if(data != null && ratio != RATIO_100)
		{
			// Bytes are read as little-endian 16-bit samples, low byte first; with an odd length
			// the last byte is left as it is.
			for(int i=0;i<data.length/2;i++)
			{
				double temp = (double) byteToShort(data[2*i], data[2*i+1])*ratio;
				// Clamping stops wraparound: a sample of 12288 at ratio 3.0 gives 36864, which is
				// cut to 32767 instead of turning negative.
				if (temp > Short.MAX_VALUE) {
					temp = Short.MAX_VALUE;
				} else if (temp < Short.MIN_VALUE) {
					temp = Short.MIN_VALUE;
				}
			
				short value = (short) temp;
				data[2*i] = (byte) (value & 0xFF);
				data[2*i+1] = (byte) (value >> 8);
			}
		}
		
		return data;
	}
	
	/**
	 * 把两个字节合成为一个16位short类型
	 * 
	 * @param bDatal
	 *            低字节
	 * @param bDatah
	 *            高字节
	 * @return short类型数据
	 */
	private static short byteToShort(byte bDatal, byte bDatah) {
		// Masking with 0xff stops sign extension: a low byte of 0x34 and a high byte of 0x12 give
		// 0x1234 (4660), while a high byte of 0xFF and a low byte of 0xFE give -2.
		short s0 = (short) (bDatal & 0xff);
		short s1 = (short) (bDatah & 0xff);
		s1 <<= 8;
		return (short) (s0 | s1);
	}
	
	private void adjustSystemVolume(int direction) {
		mAudioManager.adjustStreamVolume(DEFAULT_TYPE, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}

}
