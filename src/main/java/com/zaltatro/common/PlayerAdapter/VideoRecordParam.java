/*
 * Mutable set of public recording settings with inline defaults, covering video encoding, audio
 * capture and mixing, time range, GOP size, encoder choice, Wi-Fi state, audio format and a
 * reporting config. toString prints only the video fields, the two audio flags, accompany and the
 * time range. It leaves out gopSize, the view coordinate, reportConfig, the encoder, Wi-Fi and
 * audio-format fields.
 */
package com.zaltatro.common.PlayerAdapter;

import android.graphics.Point;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class VideoRecordParam implements Entity{
    /**
     * Allowed values for v_profile; the field defaults to V_PROFILE_BASELINE, which is 0.
     */
    public static final int V_PROFILE_BASELINE = 0;
    public static final int V_PROFILE_NONE = 1;
    public static final int V_PROFILE_MAIN = 2;
    public static final int V_PROFILE_HIGH = 3;

    public int v_bit_rate = 0;
    public boolean v_cut_pic_to_fill_target = true;
    //openGl
    public boolean v_use_open_gl = false;
    public int v_profile = V_PROFILE_BASELINE;
    public int v_fps = 20;
    public int v_crf = -1;

    public boolean r_record_audio = true;
    public boolean r_receive_audio = false;
    public String accompany = null;

    public long startMs = 0;
    public long endMs = 0;

    public int gopSize = 60;
    /**
     * Has no default, so it stays null until a caller sets it.
     */
    public Point mViewLeftCoordinate;

    /**
     * 上报配置参数
     */
    public String reportConfig = null;

    public boolean useHardwareEncoder = false;

    public boolean isWifi = false;

    public int mAudioEncoderType = 0;
    public int channels = 0;
    public int sample_rate = 0;
    public int mScreenRecordTime = 0;

    @Override
    public String toString() {
        return "VideoRecordParam{" +
                "v_bit_rate=" + v_bit_rate +
                ", v_cut_pic_to_fill_target=" + v_cut_pic_to_fill_target +
                ", v_use_open_gl=" + v_use_open_gl +
                ", v_profile=" + v_profile +
                ", v_fps=" + v_fps +
                ", v_crf=" + v_crf +
                ", r_record_audio=" + r_record_audio +
                ", r_receive_audio=" + r_receive_audio +
                ", accompany='" + accompany + '\'' +
                ", startMs=" + startMs +
                ", endMs=" + endMs +
                '}';
    }
}
