/*
 * Sets the music stream volume through the system AudioManager.
 */
package com.ds.sm.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音量管理
 *
 *
 */
public class VolumeCotroller {
    /**
     * 设置音量
     */
    public static void setVolume(Context context, int volume) {
        // The volume is passed straight to the music stream with flags 0, so no volume UI is
        // shown; valid values run up to the stream's device-specific maximum.
        AudioManager am;
        /** 获取音频管理 */
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        /** 设置当前音量 */
        //AudioManager.STREAM_MUSIC：音频流，第3个参数为标志位
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
