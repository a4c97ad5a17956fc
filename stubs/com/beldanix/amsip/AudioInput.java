/*
 * Stand-in for the native SIP engine's class AudioInput, written for this app (the real engine is
 * not available). It only holds the flags AmsipService and the call screens set for the engine's
 * microphone side; nothing is recorded here.
 */
package com.beldanix.amsip;

import android.media.MediaRecorder;

public class AudioInput {

    public static boolean beready = false;
    public static boolean restart = false;
    public static int mAudiomanager_audio_source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
}
