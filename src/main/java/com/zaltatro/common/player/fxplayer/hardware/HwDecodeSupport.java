/*
 * Caches, on first use, whether a non-software H.264 decoder exists, and combines that with a
 * count of reported decode errors. Every method locks the class, so the count and the cache change
 * together.
 */
package com.zaltatro.common.player.fxplayer.hardware;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether H.264 can be decoded in hardware here; after decode errors it is not used again in this
 * run.
 */
public class HwDecodeSupport {
    private static final int MAX_ERRORS = 2;
    private static int errors;
    private static Boolean hasDecoder;

    public static synchronized void decodeError() {
        errors++;
    }

    /**
     * The first call scans the codec list and stores the result; later calls return the stored
     * value, even when the scan failed.
     */
    public static synchronized boolean supportHwH264Decoder() {
        if (hasDecoder == null) {
            boolean found = false;
            try {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        if ("video/avc".equalsIgnoreCase(type) && !info.getName().startsWith("OMX.google.")) {
                            found = true;
                        }
                    }
                }
            } catch (Throwable e) {
                found = false;
            }
            hasDecoder = found;
        }
        return hasDecoder;
    }

    public static synchronized boolean canUseHwH264Decoder() {
        // With MAX_ERRORS at 2, the second decodeError call turns hardware decoding off for the
        // rest of the process.
        return errors < MAX_ERRORS && supportHwH264Decoder();
    }
}
