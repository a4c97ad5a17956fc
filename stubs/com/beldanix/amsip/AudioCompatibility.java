/*
 * Stand-in for the native SIP engine's class AudioCompatibility, written for this app (the real
 * engine is not available). It holds the audio mode, stream type and recording source that
 * AmsipService uses for calls, set to the standard Android voice-call values.
 */
package com.beldanix.amsip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

public class AudioCompatibility {

    public static int mAudiomanager_mode_internal = AudioManager.MODE_IN_COMMUNICATION;
    public static int mAudiomanager_mode_speakermode = AudioManager.MODE_IN_COMMUNICATION;
    public static int mAudiomanager_stream_type = AudioManager.STREAM_VOICE_CALL;
    public static int mAudiomanager_audio_source_internal = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public static int mAudiomanager_audio_source_speakermode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    /** Negative: no device workaround (AmsipService then skips the extra MODE_IN_CALL step). */
    public static int mAudiomanager_wa_galaxyS = -1;

    public static void configureAudioManagerMode(Context context) {
        mAudiomanager_mode_internal = AudioManager.MODE_IN_COMMUNICATION;
        mAudiomanager_mode_speakermode = AudioManager.MODE_IN_COMMUNICATION;
        mAudiomanager_wa_galaxyS = -1;
    }

    public static void configureAudioManagerStreamType() {
        mAudiomanager_stream_type = AudioManager.STREAM_VOICE_CALL;
    }

    public static void configureAudioRecordAudioSource() {
        mAudiomanager_audio_source_internal = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        mAudiomanager_audio_source_speakermode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    /** Every rate asked for is accepted as is. */
    public static int getRate(int rate) {
        return rate;
    }
}
