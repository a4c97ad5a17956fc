/*
 * Stand-in for the native SIP engine's class H264MediaCodecEncoder, written for this app (the real
 * engine is not available). It only holds the hardware H264 encoder AmsipService selects; nothing
 * is encoded here.
 */
package com.beldanix.amsip;

public class H264MediaCodecEncoder {

    public static AmsipMediaCodecInfo mMediaCodecInfo;
}
