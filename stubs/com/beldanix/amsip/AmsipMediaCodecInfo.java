/*
 * Stand-in for the native SIP engine's class AmsipMediaCodecInfo, written for this app (the real
 * engine is not available). It pairs an Android MediaCodecInfo with the YUV colour format chosen
 * for it.
 */
package com.beldanix.amsip;

import android.media.MediaCodecInfo;

public class AmsipMediaCodecInfo {

    public MediaCodecInfo info;
    public int mColorFormat;

    public AmsipMediaCodecInfo(MediaCodecInfo info, int colorFormat) {
        this.info = info;
        this.mColorFormat = colorFormat;
    }
}
