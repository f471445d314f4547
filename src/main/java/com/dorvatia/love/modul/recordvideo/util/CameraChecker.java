/*
 * Probes whether the microphone and a camera can really be used by opening, exercising and
 * releasing them. checkAudioRecord starts a short 44.1 kHz mono 16-bit recording and reads one
 * buffer, mapping each failure to a code. checkCamera opens the given camera, round-trips its
 * parameters and reports success. Both release the device on every path they return from.
 */
package com.dorvatia.love.modul.recordvideo.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 摄像头 和 麦克风 的权限检测类
 */

public class CameraChecker {
    /***
     * 获取音频权限
     * @return 1 可用，-1 录音机被占用，-2 无法录音
     */
    public static int checkAudioRecord() {
        int bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The record buffer is 100 times the minimum size, while the read below fills an array of
        // bufferSize shorts.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 100);
        short[] point = new short[bufferSize];
        int readSize = 0;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord.release();
            return -2;
        }
        // A start that does not throw but leaves the recorder outside the recording state counts
        // as the device being in use, giving -1.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            Log.d("CheckAudioPermission", "录音机被占用");
            return -1;// 录音机被占用
        } else {
            readSize = audioRecord.read(point, 0, point.length);
            // Only a positive sample count proves audio arrives; zero or a negative error code
            // from read both give -2.
            if (readSize > 0) {
                audioRecord.stop();
                audioRecord.release();
                return 1;
            } else {
                audioRecord.stop();
                audioRecord.release();
                Log.d("CheckAudioPermission", "录音的结果为空");
                return -2;// 录音结果为空
            }
        }
    }

    /**
     * facing is passed to Camera.open as the camera id. Success needs open, getParameters and
     * setParameters all to pass, and any exception gives false. synchronized on the class keeps
     * two checks from holding cameras at once, and finally releases the camera on both outcomes.
     */
    public synchronized static boolean checkCamera(int facing) {
        Camera checkCamera = null;
        try {
            checkCamera = Camera.open(facing);
            Camera.Parameters mParameters = checkCamera.getParameters();
            checkCamera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (checkCamera != null) {
                checkCamera.release();
            }
        }
        return true;
    }
}
