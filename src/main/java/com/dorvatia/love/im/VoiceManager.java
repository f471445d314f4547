/*
 * Singleton that records voice clips with MediaRecorder and plays them with MediaPlayer, with both
 * started as tasks on TaskFacade.executeCpu. Recording is a handshake on lock and isActive:
 * startRecording sets isActive, RecordThread starts the recorder only if it is still set, a
 * polling task reports elapsed time every 200 ms and stops at the configured maximum, and
 * stopRecording clears isActive, reports the total and releases the recorder. Playback keeps one
 * player at a time and calls the completion listener on finish, on error and on stopPlaying.
 */
package com.dorvatia.love.im;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.storage.FileStorage;

public class VoiceManager {
    /**
     * Prefix for recording files; each recording appends its start time in milliseconds, giving
     * names like auto_ followed by that number.
     */
    private static String sAudioDir;
    private RecordProgressListener recordListener;
    private PlayCompleteListener playCompleteListener;
    private String filePath;//录音文件路径
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private boolean isRecording,isPlaying;
    /**
     * recordStartTime is taken before prepare, so reported durations include the recorder's setup
     * time.
     */
    private long recordStartTime,recordStopTime;
    /**
     * Created when the class loads, so getInstance normally returns it without entering the
     * synchronized block.
     */
    private volatile static VoiceManager instance = new VoiceManager();
    /**
     * True from startRecording until stopRecording or a failed start; read by the polling loop,
     * and by RecordThread under lock to detect a stop that arrived before the recorder started.
     */
    private volatile Boolean isActive = false;
    private final Object lock = new Object();

    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * IM 开始录音-传入录音进度显示回调
     */
    private class RecordThread extends Thread {

        @Override
        public void run() {
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                filePath = sAudioDir + System.currentTimeMillis();
                mediaRecorder.setOutputFile(filePath);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recordStartTime = System.currentTimeMillis();

                // If stopRecording ran while the recorder was being configured, isActive is
                // already false and the recorder is released without being started.
                synchronized (lock) {
                    if (!isActive) {
                        mediaRecorder.release();
                        return;
                    }
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    isRecording = true;
                }

                TaskFacade.executeCpu(new Runnable() {
                    public void run() {
                        // Polls every 200 ms until stopped; with a maximum of 60 seconds, the
                        // first progress value at or above 60000 ms makes the loop call
                        // stopRecording itself.
                        while (isActive && isRecording) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            long duration = System.currentTimeMillis() - recordStartTime;
                            if (recordListener != null) {
                                recordListener.onRecordProgress(duration);
                            }
                            if (duration >= IMManager.getInstance().getConversationCache().getConfig().getMaxRecordSeconds() * 1000) {
                                stopRecording();
                                break;
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Releases the recorder only if the failure came before start; once isRecording is
                // true, cleanup is left to stopRecording.
                synchronized (lock) {
                    if (!isRecording) {
                        isActive = false;
                        if (mediaRecorder != null) {
                            mediaRecorder.release();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the listener, marks recording active and submits RecordThread as a task; the recorder
     * itself starts later, inside that task.
     */
    public void startRecording(RecordProgressListener listener) {

        synchronized (lock) {
            this.recordListener = listener;
            isActive = true;
            TaskFacade.executeCpu(new RecordThread());

        }
    }

    public interface RecordProgressListener {
        /**
         * 录音进度
         *
         * @param duration 已录制毫秒数
         */
        public void onRecordProgress(long duration);

        /**
         * 录音完成
         *
         * @param duration 总录制毫秒数
         */
        public void onRecordFinished(long duration);
    }

    /**
     * IM 停止录音
     */
    public void stopRecording() {
        // Does nothing unless recording is active, so repeat calls have no effect. The total
        // duration is reported before the recorder stops; stop failures are logged and the
        // recorder is still released.
        synchronized (lock) {
            if (isActive) {
                isActive = false;
                recordStopTime = System.currentTimeMillis();
                if (recordListener != null) {
                    recordListener.onRecordFinished(recordStopTime - recordStartTime);
                }
                if (mediaRecorder != null && isRecording) {
                    try {
                        isRecording = false;
                        mediaRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaRecorder.release();
                }
                recordListener = null;
            }
        }
    }

    /**
     * IM 播放语音 path:录音路径 playCompleteListener:语音播放完毕回调
     */
    private class PlayThread extends Thread {
        String path;

        PlayThread(String audioPath) {
            path = audioPath;
        }

        @Override
        public void run() {
            try {
                // Releases any previous player first, so only one clip plays at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // 如果文件不存在，则报系统错误
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playCompleteListener != null) {
                            playCompleteListener.onComplete();
                        }
                        isPlaying = false;
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
                isPlaying = true;
            } catch (Exception e) {
                ToastUtils.showShort(AppResources.getString(R.string.im_voice_error));
                e.printStackTrace();
                if (playCompleteListener != null) {
                    playCompleteListener.onComplete();
                }
                isPlaying = false;
            }
        }
    }

    /**
     * Replaces the completion listener, then prepares and starts playback in a TaskFacade task.
     */
    public void startPlaying(String path, PlayCompleteListener listener) {
        this.playCompleteListener = listener;
        TaskFacade.executeCpu(new PlayThread(path));

    }

    public interface PlayCompleteListener {
        void onComplete();
    }

    /**
     * Calls onComplete once and then clears the listener, so it is not called again for this clip.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            if (playCompleteListener != null) {
                playCompleteListener.onComplete();
                playCompleteListener = null;
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * If building the path from StoragePaths throws an Exception, the prefix falls back to the
     * path of the file that FileStorage.getFile returns for auto_.
     */
    private VoiceManager() {
        try {
            sAudioDir = StoragePaths.recordDir + "auto_";
        } catch (Exception e) {
            sAudioDir = FileStorage.getFile(AppHelper.getApplication(), "auto_").getAbsolutePath();
        }
    }

    public String getFilePath() {

        return filePath;
    }
}
