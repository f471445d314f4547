package com.zaltatro.common.player.fxplayer.hardware;

/**
 * What a hardware encoder is made for.
 */
public class UseSense {
    public static final int SENSE_LIVE = 1;
    public static final int SENSE_RECORD = 2;
}
