/*
 * Stand-in for the native SIP engine's class AmsipMediaCodecFinder, written for this app (the
 * real engine is not available). It lists the device's hardware codecs for a MIME type through
 * android.media.MediaCodecList, each with the first YUV 4:2:0 colour format it supports.
 */
package com.beldanix.amsip;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AmsipMediaCodecFinder {

    public static volatile boolean codec_loaded = false;
    public static volatile List<AmsipMediaCodecInfo> AvcEncoders = new ArrayList<AmsipMediaCodecInfo>();
    public static volatile List<AmsipMediaCodecInfo> AvcDecoders = new ArrayList<AmsipMediaCodecInfo>();

    // Planar, PackedPlanar, SemiPlanar, PackedSemiPlanar, TI PackedSemiPlanar, 0x7F000001, QCOM SemiPlanar
    private static final int[] KNOWN_FORMATS = {19, 20, 21, 39, 0x7F000100, 0x7F000001, 0x7FA30C00};

    /**
     * Fills AvcEncoders (when listEncoders) and AvcDecoders (when listDecoders) with the hardware
     * codecs for mime. The int argument is accepted but not used here.
     */
    public static void ListAllMediaCodec(String mime, int unused, boolean listEncoders, boolean listDecoders) {
        List<AmsipMediaCodecInfo> encoders = new ArrayList<AmsipMediaCodecInfo>();
        List<AmsipMediaCodecInfo> decoders = new ArrayList<AmsipMediaCodecInfo>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!isHardware(info) || !supports(info, mime)) {
                continue;
            }
            if (info.isEncoder() ? !listEncoders : !listDecoders) {
                continue;
            }
            int format = pickColorFormat(info, mime);
            if (format < 0) {
                continue;
            }
            (info.isEncoder() ? encoders : decoders).add(new AmsipMediaCodecInfo(info, format));
        }
        AvcEncoders = encoders;
        AvcDecoders = decoders;
        codec_loaded = true;
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }

    private static boolean supports(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }

    private static int pickColorFormat(MediaCodecInfo info, String mime) {
        try {
            int[] formats = info.getCapabilitiesForType(mime).colorFormats;
            for (int format : formats) {
                for (int known : KNOWN_FORMATS) {
                    if (format == known) {
                        return format;
                    }
                }
            }
        } catch (Exception e) {
            // a codec that cannot report its capabilities is skipped
        }
        return -1;
    }
}
