/*
 * Stand-in for the native SIP engine's class H264MediaCodecDecoder, written for this app (the real
 * engine is not available). It only holds the hardware H264 decoder AmsipService selects; nothing
 * is decoded here.
 */
package com.beldanix.amsip;

public class H264MediaCodecDecoder {

    public static AmsipMediaCodecInfo mMediaCodecInfo;
}
