package com.zaltatro.common.player.fxplayer.player.music;

/**
 * A song to play as accompaniment: its file, kind (accompaniment, or a VIP track read from a
 * stream), and the room and song it belongs to.
 */
public class AudioExtParam {
    public static final int MPT_Accompany = 1;
    public static final int MPT_Vip = 2;
    public static final int MPT_Atmosphere = 3;

    public String path;
    public int playType = MPT_Accompany;
    public long userID;
    public long roomID;
    public String streamID;
    public String songHash;
    public String songName;
    public long streamPtr = -1;
}
