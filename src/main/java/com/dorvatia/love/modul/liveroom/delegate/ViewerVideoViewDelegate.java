/*
 * Plays one live room's stream for a viewer on the shared RoomMediaPlayer that is bound to a
 * PlayerView, and keeps the background, loading, no-network and end-of-live views in step with it.
 * The onEventMainThread overloads filter player events by room and route them to handlers for
 * prepare, first frame, error, completion and buffering. Errors feed a retry chain: onPlayerError
 * calls tryNextStream, which picks a source and a render mode and runs a StreamPlayTask that calls
 * play and then openUrl. playState, retryIndex, the error timestamps and the buffering flags are
 * shared by all these paths. The handler debounces the loading display and delays a server status
 * query. attachView must run first, because it finds the views and binds the player.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.BooleanHolder;
import com.dorvatia.love.modul.liveroom.entity.IntBooleanPair;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.entity.StreamInfo;
import com.dorvatia.love.modul.liveroom.entity.PlayerEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.PlayerView;
import com.dorvatia.love.modul.liveroom.media.RoomMediaPlayer;
import com.dorvatia.love.modul.liveroom.media.SinglePlayerManager;
import com.zaltatro.common.PlayerAdapter.FrameResortParam;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.util.NetworkUtils;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import org.json.JSONObject;

/**
 * This delegate plays the viewer's live stream. It opens sources from RoomState's StreamInfo,
 * falls back through other sources and render modes on errors, shows the loading, no-network and
 * end-of-live states, and switches the shared player between audio and video modes. Player events
 * reach it as PlayerEvent, IntBooleanPair and BooleanHolder on the main thread.
 */
public class ViewerVideoViewDelegate extends BaseRoomPresenter {
    /**
     * Set in initViews. isPlaying, setPlayerMode and most other methods use it without a null
     * check, so calling them before attachView throws a NullPointerException.
     */
    public PlayerView playerView;
    /**
     * This holds one of the PLAYER_STATE_* values. open, onNetworkChanged and the no-network
     * click all branch on it.
     */
    private int playState = PLAYER_STATE_INITIED;

    /**
     * Snapshot taken from RoomState by open. tryNextStream reads RoomState again instead of using
     * this field.
     */
    private StreamInfo streamInfo;
    /**
     * Last audio play mode (0 or 1) passed through setPlayerMode. onPrepared applies it before
     * videoMode.
     */
    private int audioState = 1;
    /**
     * Last video play mode (2 or 3). onPrepared applies it after audioState, so both modes are set
     * again on every prepare.
     */
    private int videoMode = 3;
    /**
     * Shared player taken from SinglePlayerManager in initPlayer. openUrl does nothing while it is
     * null, and onDestroy clears it.
     */
    private RoomMediaPlayer livePlayer = null;
    private StreamPlayTask streamTask;
    private int timeoutMs = 12000;
    /**
     * Render mode values indexed by retryIndex and passed to setReserved. With three entries,
     * retryNextSource stops replaying once retryIndex reaches 3.
     */
    private int[] retryCounts = new int[]{6, 6, 6};
    /**
     * Position in the retry chain. resetTimers sets it back to 0 whenever a stream prepares or
     * shows playing.
     */
    private int retryIndex = 0;
    /**
     * Last URL that passed play's scheme check. retryNextSource and a prepare callback with what
     * == -1 play it again.
     */
    private String currentUrl = "";
    /**
     * -1 means no mode is saved. pause, onPhoneCalling and the BooleanHolder event store
     * audioState here, and checkReopen treats any other value as a request to reopen and resets it
     * to -1.
     */
    private int savedPlayMode = -1;

    /**
     * Set by every closeVideo call that really stops the player, and cleared by reopenSource and
     * onEnterForeground. While it is set, onPhoneCalling and the BooleanHolder event do not
     * overwrite the saved mode.
     */
    private boolean closedByPhone = false;
    /**
     * Set when a stop is requested before the player is playing. onPrepared then stops the stream
     * instead of starting it.
     */
    private boolean pendingReopen = false;
    /**
     * Set only by onPhoneCalling. onPhoneOff and checkReopen reopen the stream while it is set and
     * then clear it.
     */
    private boolean pausedByCall = false;
    private boolean restState = false;
    /**
     * Set by setBackground and cleared by onEnterForeground. It changes how retryNextSource reacts
     * to completion, and it makes checkReopen return at once.
     */
    private boolean inBackground;

    /**
     * Tested against SUSPEND_BIT_MASK by isSuspended; any shared bit counts as suspended.
     */
    private short stateFlags = 0;

    private static final int PLAYER_STATE_INITIED = 0;
    /**
     * Applied once by onPrepared and then cleared. It takes precedence over pendingResumePosition,
     * and both are cast to int for seekTo.
     */
    private long pendingSeekPosition;
    private long pendingResumePosition;
    private static final int PLAYER_STATE_PREPARING = 1;
    private static final int PLAYER_STATE_PLAYING = 2;
    private static final int PLAYER_STATE_NO_NETWORK = 3;
    private static final int PLAYER_STATE_LOAD_FAIL = 4;
    private static final int PLAYER_STATE_STOPED = 5;
    private static final int PLAYER_STATE_ERROR = 6; // 播放出错
    /**
     * firstErrorTime and lastErrorTime are both stamped only by the first error of a streak
     * (lastErrorTime == 0), so the 60 s window in onPlayerError runs from that first error, not
     * from the latest one.
     */
    private long firstErrorTime;
    private long lastErrorTime;
    private int retryCount;
    /**
     * Stamped by StreamPlayTask after it calls play, and cleared by resetTimers.
     */
    private long lastStreamStartTime;
    /**
     * Copied into each PlayerParam by openUrl, and required for the event 8 branch in
     * sendPlayerEvent.
     */
    private boolean stuckDataEnabled;

    /**
     * Handed to the player after start in onPrepared, only when it is non-null and the stream mode
     * is 0.
     */
    private FrameResortParam frameResortParam;
    private View networkTipView;

    /**
     * Set by onRoomClosed. After that, open, play, onNetworkChanged and PlayerEvent handling do
     * nothing, and onPrepared stops any stream that still prepares.
     */
    private boolean closed = false;
    private View backgroundView;
    /**
     * Becomes true on the first prepare. Before that, showLoading does not dispatch its status
     * message.
     */
    private boolean prepared = false;
    /**
     * True after an error and false once showPlaying runs. checkReopen keeps the background opaque
     * while it is true.
     */
    private boolean needsLoadingStatus = true;
    /**
     * Compared with event.roomId to filter player events, and with SinglePlayerManager's current
     * room id to decide whether stopPlayer may stop the shared player.
     */
    private long roomId;
    /**
     * Makes the first showPlaying dispatch arg1 = 1 and every later one arg1 = 0.
     */
    private boolean firstPlayShown;
    /**
     * Holds the last error's what/extra pair; showPlaying resets both to -1.
     */
    private int lastErrorWhat = -1;
    private int lastErrorExtra = -1;
    private boolean needReset = true;
    /**
     * Set by closeVideo and cleared by play. onFirstFrameRendered skips one frame while it is set.
     */
    private boolean suppressNextFrame;
    private int errorCount;
    /**
     * Set when a first frame is accepted and cleared by onRoomClosed. surfaceCreated uses it to
     * decide whether the background can turn transparent.
     */
    private boolean firstFrameRendered;
    /**
     * Created in the constructor with the no-argument Handler, so it runs its tasks on the
     * constructing thread's looper. All debounce, stream and status tasks go through it.
     */
    private android.os.Handler handler;
    /**
     * Tracked by the surface callback. updateBackground makes the view transparent only while this
     * is true.
     */
    private boolean surfaceReady;
    /**
     * Allows only one delayed server status query at a time. Both the scheduler and the HTTP
     * callbacks clear it.
     */
    private boolean statusCheckPending;
    private Runnable statusCheckTask;
    /**
     * Inflated lazily from its stub by showNoNetwork and reused after that.
     */
    private View noNetworkView;
    private TextView statusText;
    private View noNetworkStub;

    /**
     * backgroundView is set in initViews, so this and showBackground need attachView to have run
     * first.
     */
    public void hideBackground() {
        this.backgroundView.setVisibility(View.GONE);
    }

    public void showBackground() {
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Set when the BooleanHolder event switches to audio mode. checkReopen then restores audio
     * mode 1 on the next resume.
     */
    private boolean resumeAfterForeground;
    /**
     * True while frames are shown. It is cleared on loading and on buffering start or stall, and
     * bufferCheckTask sets it again.
     */
    private boolean frameWaiting;
    /**
     * The pending flags are volatile because the tasks read them on the handler's thread while
     * event handlers write them.
     */
    private volatile boolean bufferStartPending;
    private volatile boolean bufferStallPending;
    private Runnable bufferStartTask;
    private Runnable bufferCheckTask;
    private Runnable bufferStallTask;
    private volatile boolean buffering;


    /**
     * Builds three debounce tasks. Buffering that ends within 3 s never shows the loading view.
     * For example, a start event at t = 0 posts bufferStartTask for t = 3 s, and an end event at t
     * = 2 s removes it before it runs.
     */
    public ViewerVideoViewDelegate(Activity activity, LiveRoomHost liveRoomHost) {
        super(activity, liveRoomHost);
        this.bufferStartTask = new Runnable() {
            public void run() {
                // Shows loading only if the start is still pending and loading is not already
                // shown, and only for a live activity.
                if (((ViewerVideoViewDelegate.this.activity != null) && (!ViewerVideoViewDelegate.this.activity.isFinishing())) && (ViewerVideoViewDelegate.this.bufferStartPending) && (!ViewerVideoViewDelegate.this.buffering)) {
                    ViewerVideoViewDelegate.this.showLoading(true);
                    ViewerVideoViewDelegate.this.bufferStartPending = false;
                    ViewerVideoViewDelegate.this.buffering = true;
                }
            }
        };
        // Same debounce as bufferStartTask, but for stall events (2/3). Keeping a separate flag
        // lets a start and a stall overlap without cancelling each other.
        this.bufferStallTask = new Runnable() {
            public void run() {
                if (((ViewerVideoViewDelegate.this.activity != null) && (!ViewerVideoViewDelegate.this.activity.isFinishing())) && (ViewerVideoViewDelegate.this.bufferStallPending) && (!ViewerVideoViewDelegate.this.buffering)) {
                    ViewerVideoViewDelegate.this.showLoading(true);
                    ViewerVideoViewDelegate.this.bufferStallPending = false;
                    ViewerVideoViewDelegate.this.buffering = true;
                }
            }
        };
        // Posted on buffering end or stall end. If loading was shown, it returns to the playing
        // state. Otherwise it only marks frames as flowing and clears the background while the
        // player plays.
        this.bufferCheckTask = new Runnable() {
            public void run() {
                if ((ViewerVideoViewDelegate.this.activity != null) && (!ViewerVideoViewDelegate.this.activity.isFinishing())) {
                    if (ViewerVideoViewDelegate.this.buffering) {
                        Log.d("tsg2", "video buffer end");
                        ViewerVideoViewDelegate.this.showPlaying();
                        ViewerVideoViewDelegate.this.buffering = false;
                    } else if (!ViewerVideoViewDelegate.this.frameWaiting) {
                        ViewerVideoViewDelegate.this.frameWaiting = true;
                        if (ViewerVideoViewDelegate.this.isPlaying()) {
                            ViewerVideoViewDelegate.this.updateBackground(true);
                        }
                    }
                }
            }
        };
        this.handler = new android.os.Handler();
    }


    @Override
    public void attachView(View rootView) {
        // initViews must run before initPlayer, because initPlayer calls updateBackground and
        // setPlayer on playerView.
        super.attachView(rootView);
        this.initViews(rootView);
        this.initPlayer();
    }

    private void initViews(View rootView) {
        this.backgroundView = this.findViewById(R.id.cp_liveroom_viewer_bg);
        this.playerView = (PlayerView) rootView.findViewById(R.id.fa_player_view);
        this.playerView.registerEventBus();
        // The surface lifecycle gates transparency: the background drawable stays until a surface
        // exists, and it returns when the surface is destroyed.
        this.playerView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceCreated(SurfaceHolder holder) {
                ViewerVideoViewDelegate.this.surfaceReady = true;
                // Frames are flowing but no first frame has been accepted yet, so the now-ready
                // surface can be uncovered.
                if ((ViewerVideoViewDelegate.this.frameWaiting) && (!ViewerVideoViewDelegate.this.firstFrameRendered)) {
                    ViewerVideoViewDelegate.this.updateBackground(true);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                ViewerVideoViewDelegate.this.surfaceReady = false;
                ViewerVideoViewDelegate.this.updateBackground(false);
            }
        });
        this.networkTipView = rootView.findViewById(R.id.fa_id_mobile_live_network_tip);
    }

    @Override
    public void resume() {
        super.resume();
        // Resuming may reopen the stream or restore the audio mode, depending on what pause and
        // the other events saved.
        this.checkReopen();
    }

    @Override
    public void pause() {
        super.pause();
        // With savedPlayMode set, checkReopen on the next resume reopens the stream if the player
        // is not playing.
        this.savedPlayMode = this.getAudioState();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        // Pending tasks are removed first, so that none runs against a delegate whose player and
        // event bus are gone.
        this.clearCallbacks();

        livePlayer = null;
        if (this.playerView != null) {
            this.playerView.unregisterEventBus();
        }
        super.onDestroy();
    }

    public void clearCallbacks() {
        if (this.handler != null) {
            // A null token removes every posted Runnable and message: the debounce tasks, the
            // status check and any stream task.
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.playerView != null) {
            this.playerView.setOnTouchListener(null);
        }

        this.errorCount = 0;
        this.retryCount = 0;
    }

    public void onNetworkChanged(NetworkInfo networkInfo) {
        if (!this.closed) {
            // Only LOAD_FAIL and NO_NETWORK restart here. The ERROR state is left to the retry
            // chain in onPlayerError.
            if ((networkInfo != null) && (networkInfo.isAvailable()) && (this.playState == PLAYER_STATE_LOAD_FAIL || this.playState == PLAYER_STATE_NO_NETWORK)) {
                this.open();
            }
        }
    }

    public void onPhoneCalling() {
        FxLogger.info("ViewerVideoViewDelegate", "-->phone coming");
        // The saved mode is kept only if playback was not already stopped. stopVideo then either
        // stops or marks pendingReopen.
        if (!this.closedByPhone) {
            this.pausedByCall = true;
            this.savedPlayMode = this.getAudioState();
        }

        this.stopVideo();
    }

    public void onPhoneOff() {
        FxLogger.info("ViewerVideoViewDelegate", "-->phone off");
        // Reopens only if the delegate is not paused and the call was what stopped playback. It
        // then returns to audio mode 1.
        if ((!this.paused) && (this.pausedByCall)) {
            this.reopenSource();
            this.setPlayerMode(1);
            this.pausedByCall = false;
        }

    }

    /**
     * Handles a successful prepare. A pending stop or a closed room wins over starting. Otherwise
     * the saved modes are applied, the player starts, and one pending seek is done.
     */
    private void onPrepared(RoomMediaPlayer playerManager) {
        FxLogger.info("ViewerVideoViewDelegate", "prepareListener");
        this.prepared = true;
        // A prepare counts as recovery, so the error streak and retryIndex start over.
        this.resetTimers();
        if (this.pendingReopen) {
            this.pendingReopen = false;
            this.stopVideo();
        } else if (this.closed) {
            this.stopVideo();
        } else {
            // No saved mode while audio state is 0 triggers the onOpenRequested hook.
            if ((this.savedPlayMode == -1) && (this.getAudioState() == 0)) {
                this.onOpenRequested();
            }

            if (playerManager != null) {
                playerManager.setPlayMode(this.audioState);
                playerManager.setPlayMode(this.videoMode);
                playerManager.start();
                if (this.pendingSeekPosition > 0L) {
                    playerManager.seekTo((int) this.pendingSeekPosition);
                    this.pendingSeekPosition = 0L;
                } else if (this.pendingResumePosition > 0L) {
                    playerManager.seekTo((int) this.pendingResumePosition);
                    this.pendingResumePosition = 0L;
                }

                this.onPlayStarted();
                if (this.frameResortParam != null && playerManager != null && playerManager.getStreamMode() == 0) {
                    playerManager.setFrameResortParam(this.frameResortParam);
                }
            }

        }
    }

    /**
     * Accepts a first frame unless closeVideo asked for the next one to be skipped. It then shows
     * the view, switches to the playing state, and stops again at once if isSuspended is true.
     */
    private void onFirstFrameRendered() {
        Log.d("ViewerVideoViewDelegate", "onFirstFrameRendered");
        if (this.suppressNextFrame) {
            this.suppressNextFrame = false;
        } else {
            this.firstFrameRendered = true;
            // 0 is View.VISIBLE, so the view is shown only if it was hidden or gone.
            if (this.playerView.getVisibility() != 0) {
                this.playerView.setVisibility(View.VISIBLE);
            }

            this.showPlaying();
            if (this.isSuspended()) {
                this.stopVideo();
            }

        }
    }

    /**
     * Runs on completion. In the background, currentUrl is replayed with each of the three render
     * modes in turn, and a fourth completion ends in showLoadFail(true, 0). In the foreground,
     * completion is handled as error -1.
     */
    private void retryNextSource() {
        if (this.inBackground) {
            if (this.retryIndex < 3) {
                this.setRenderMode(this.playerView.getPlayerManager(), this.retryCounts[this.retryIndex]);
                ++this.retryIndex;
                this.play(this.currentUrl);
            } else {
                this.showLoadFail(true, 0);
            }
        } else {
            this.showLoading(true);
            this.onPlayerError(-1, 0);
        }

    }

    /**
     * what 20 and 21 restart from the first source through open. Any other error goes offline
     * handling, a delayed status query, then either a further retry or the end-of-live state.
     */
    private void onPlayerError(int errorWhat, int errorExtra) {
        this.playState = PLAYER_STATE_ERROR;
        if (errorWhat != 20 && errorWhat != 21) {
            // Offline errors cancel the retry task and show the no-network view without touching
            // the error streak.
            if (!CPApplication.isNetworkAvailable()) {
                this.cancelStreamTask();
                this.showNoNetwork();
                return;
            }

            Message msg = this.obtainMessage(1000010);
            msg.arg1 = errorWhat;
            this.dispatchMessage(msg);
            long currentTime = System.currentTimeMillis();
            this.scheduleStatusCheck();
            this.onPlayStopped();
            this.needsLoadingStatus = true;
            this.lastErrorWhat = errorWhat;
            this.lastErrorExtra = errorExtra;
            // A task that is not idle means a retry is still under way, so this error starts no
            // second one.
            if (null == this.streamTask) {
                this.streamTask = new StreamPlayTask();
            } else if (!streamTask.idle) {
                return;
            }

            // 首次出错后一分钟仍未恢复，或重试次数用尽时结束
            boolean updateTime = false;
            // The first error of a streak always goes on to tryNextStream.
            if (0L == this.lastErrorTime) {
                this.lastErrorTime = currentTime;
                this.firstErrorTime = currentTime;
            } else {
                long errorDurationTime = currentTime - this.firstErrorTime;
                // The streak ends once 60 s have passed since its first error, or after three
                // retries. For example, with the first error at t = 0, an error at t = 59 s
                // retries and one at t = 60 s ends the stream.
                if (currentTime - this.lastErrorTime >= 60000L || this.retryIndex >= 3) {
                    updateTime = true;
                }
            }

            if (updateTime) {
                EventReporter.reportTimedEvent("qs_show_end_live", "ViewerVideoViewDelegate.onPlayerError", String.valueOf(errorWhat), String.valueOf(errorExtra), Thread.currentThread().getName());
                this.showLoadFail(true, 1);
            } else {
                this.tryNextStream();
            }

        } else {
            this.open();
        }
    }

    /**
     * Reads StreamInfo fresh from RoomState and takes the render mode at retryIndex. It rewinds
     * before reading on indices 0, 2, 4 and 5 but not on 1 and 3. For example, index 0 rewinds and
     * uses retryCounts[0], then index 1 reads the next source without a rewind.
     */
    private void tryNextStream() {
        StreamInfo streamInfo = RoomState.getStreamInfo();
        if (streamInfo == null) {
            this.showLoadFail(true, 2);
        } else {
            if (this.retryIndex == 0 || this.retryIndex == 2 || this.retryIndex == 4 || this.retryIndex == 5) {
                streamInfo.rewind();
            }

            int renderMode = this.retryCounts[this.retryIndex];
            String newStreamSrc = streamInfo.nextStreamSrc();
            // An empty source gets one more rewind and read. If it is still empty, playback ends
            // with status 4.
            if (TextUtils.isEmpty(newStreamSrc)) {
                streamInfo.rewind();
                newStreamSrc = streamInfo.nextStreamSrc();
            }

            ++this.retryIndex;
            // Drops any posted run of the task before running it inline below.
            this.handler.removeCallbacks(this.streamTask);
            if (TextUtils.isEmpty(newStreamSrc)) {
                // 处理URL为空的情况
                FxLogger.info("ViewerVideoViewDelegate", "拉流重试信息url为空,结束------");
                this.showLoadFail(true, 4);
            } else {
                this.setRenderMode(this.playerView.getPlayerManager(), renderMode);
                this.streamTask.setUrl(newStreamSrc);
                // Runs synchronously on the calling thread, so play has been called by the time
                // tryNextStream returns.
                this.streamTask.run();
            }
        }
    }

    /**
     * Marking the task idle lets the next onPlayerError start a new retry.
     */
    private void cancelStreamTask() {
        if (this.handler != null && this.streamTask != null) {
            this.handler.removeCallbacks(this.streamTask);
            this.streamTask.markIdle();
        }
    }

    /**
     * Starts over from the first source with the first render mode. It does nothing when the room
     * is closed, already playing, or has no StreamInfo.
     */
    public void open() {
        FxLogger.info("ViewerVideoViewDelegate", "enter open() " + Thread.currentThread().getName());
        if (!this.closed) {
            if (playState == PLAYER_STATE_PLAYING) {
                return;
            }

            this.streamInfo = RoomState.getStreamInfo();
            if (this.streamInfo == null) {
                return;
            }

            this.streamInfo.rewind();
            int mode = this.retryCounts[0];
            // The render mode is set on livePlayer here, while tryNextStream sets it on
            // playerView's current manager.
            this.setRenderMode(this.livePlayer, mode);
            String mobilePlayUrl = this.streamInfo.nextStreamSrc();
            this.play(mobilePlayUrl);
        }
    }

    private void play(String url) {
        FxLogger.info("ViewerVideoViewDelegate", "enter play(" + url + ") " + Thread.currentThread().getName());
        if (!this.closed) {

            this.frameWaiting = false;
            if (!TextUtils.isEmpty(url) && (url.startsWith("rtmp://") || url.startsWith("http://"))) {
                this.openUrl(url);
                this.currentUrl = url;
                // Clearing the skip flag and the buffering state lets the new stream's first frame
                // and buffering events count.
                this.suppressNextFrame = false;
                this.pendingReopen = false;
                this.bufferStartPending = false;
                this.bufferStallPending = false;
                this.handler.removeCallbacks(this.bufferStartTask);
                this.handler.removeCallbacks(this.bufferStallTask);
                // The very first open from INITIED shows no loading view.
                if (this.playState != PLAYER_STATE_INITIED) {
                    this.showLoading(true);
                }

            } else {
                this.showLoadFail(false, 3);
            }
        }
    }

    /**
     * Only stops playback; it opens nothing.
     */
    public void reopen() {
        this.stopVideo();
    }

    private static final int SUSPEND_BIT_MASK = 4368;

    /**
     * Read by onFirstFrameRendered and checkReopen to keep playback stopped while suspended.
     */
    private boolean isSuspended() {
        return (this.stateFlags & SUSPEND_BIT_MASK) != 0;
    }

    public void stopVideo() {
        this.closeVideo(false);
    }

    /**
     * A stop that is not forced, while nothing plays and the state is not PLAYING, only records
     * pendingReopen, so onPrepared stops the stream once it is prepared. onRoomClosed passes true
     * to stop unconditionally.
     */
    public void closeVideo(boolean stopNow) {
        if (!this.isPlaying() && !stopNow) {
            if (this.playState != PLAYER_STATE_PLAYING) {
                this.pendingReopen = true;
                return;
            }
        }

        this.stopPlayer();

        FxLogger.info("ViewerVideoViewDelegate", "mobile closeVideo");
        this.onPlayStopped();
        this.closedByPhone = true;
        // The first frame that arrives after this stop is ignored once, so a late frame from the
        // stopped stream cannot switch the UI back to playing. play clears the flag again.
        this.suppressNextFrame = true;
    }

    /**
     * The background flag is set before the stop, so later completions replay the stream with each
     * render mode instead of entering the error path.
     */
    public void setBackground() {

        this.inBackground = true;
        this.stopVideo();
    }

    /**
     * Clearing closedByPhone lets later phone and audio events save a mode again. open still does
     * nothing if the state is PLAYING.
     */
    public void onEnterForeground() {

        this.inBackground = false;
        this.closedByPhone = false;
        this.open();
    }

    /**
     * Restores the same defaults as the field initializers.
     */
    private void resetPlaybackState() {
        this.savedPlayMode = -1;
        this.audioState = 1;
        this.videoMode = 3;
        this.needReset = true;
    }

    public void onRoomClosed() {
        FxLogger.info("ViewerVideoViewDelegate", "mobile 结束状态 close");
        this.firstFrameRendered = false;
        // closed is set before the forced stop, so events and a prepare that arrive afterwards
        // cannot restart playback.
        this.closed = true;
        this.closeVideo(true);
        // The shared player is detached only when the activity is finishing. Otherwise it stays
        // attached to playerView.
        if ((this.playerView != null) && (this.getActivity3() != null) && (this.getActivity3().isFinishing())) {
            this.playerView.stopPlayer();
            this.playerView.setPlayer((RoomMediaPlayer) null);
        }

        this.resetPlaybackState();
    }

    /**
     * In replay mode, the existing player is resumed rather than the stream being reopened. In
     * live mode, the stream is opened again from the first source.
     */
    public void reopenSource() {
        this.closedByPhone = false;
        if (RoomState.isReplayMode()) {
            RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
            if (roomMediaPlayer != null) {
                // Neither playing nor paused: resumePlayback stops the player and shows loading.
                // Otherwise the player is simply started again.
                if (!roomMediaPlayer.isPlaying() && !roomMediaPlayer.isPaused()) {
                    this.resumePlayback();
                } else {
                    this.onPlayStarted();
                    roomMediaPlayer.start();
                }
            }
        } else {
            this.open();
        }
    }

    /**
     * Moves to PLAYING, clears the error state and streak, uncovers the surface, and hides the
     * status views. The dispatched message's arg1 marks the first time this happens.
     */
    public void showPlaying() {
        if (this.playerView == null) {
            return;
        }

        this.needsLoadingStatus = false;
        this.lastErrorWhat = -1;
        this.lastErrorExtra = -1;
        this.updateBackground(true);
        this.playState = PLAYER_STATE_PLAYING;
        this.frameWaiting = true;
        this.resetTimers();
        FxLogger.info("ViewerVideoViewDelegate", "mobile showStatusPlaying");
        if (this.firstPlayShown) {
            this.dispatchMessage(this.obtainMessage(1000012, 0, 0));
        } else {
            this.firstPlayShown = true;
            this.dispatchMessage(this.obtainMessage(1000012, 1, 0));
        }

        this.hideStatusViews();
    }

    /**
     * Does not cancel a running stream task; it only resets the streak timing and retryIndex.
     */
    private void resetTimers() {
        this.firstErrorTime = 0L;
        this.lastErrorTime = 0L;
        this.lastStreamStartTime = 0L;
        this.retryIndex = 0;
    }

    /**
     * isRetry true sends arg2 = 0 and false sends arg2 = 2. Nothing is sent before the first
     * prepare.
     */
    public void showLoading(boolean isRetry) {
        this.playState = PLAYER_STATE_PREPARING;
        this.frameWaiting = false;
        // With a surface in place, the current background is left as it is.
        if (!this.surfaceReady) {
            this.updateBackground(false);
        }

        if (this.prepared) {
            this.dispatchMessage(this.obtainMessage(1000013, 0, isRetry ? 0 : 2));
        }

        this.hideStatusViews();
    }


    /**
     * Inflates the no-network view once, then chooses its text: connected but failing shows the
     * load-failure string, otherwise the network-error string.
     */
    public void showNoNetwork() {
        this.playState = PLAYER_STATE_NO_NETWORK;
        this.updateBackground(false);
        this.dispatchMessage(this.obtainMessage(1000014));
        if (this.noNetworkView == null) {
            this.noNetworkStub = this.rootView.findViewById(R.id.fa_id_mobile_live_room_for_pc_no_network);
            // After the first call noNetworkView is cached, so the stub is inflated only once.
            if (this.noNetworkStub instanceof ViewStub) {
                this.noNetworkView = ((ViewStub) this.noNetworkStub).inflate();
            } else {
                this.noNetworkView = this.noNetworkStub;
            }

            this.statusText = (TextView) this.noNetworkView.findViewById(R.id.fx_video_status_tip_text);
        }

        if (statusText != null) {
            if (NetworkUtils.isNetworkConnected()) {
                statusText.setText(R.string.fa_liveroom_player_load_fail);
            } else {
                statusText.setText(R.string.fa_mobile_liveroom_network_error);
            }
        }

        this.noNetworkView.setVisibility(View.VISIBLE);
        // The click listener is set on every show, and hideStatusViews removes it.
        this.noNetworkView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(ViewerVideoViewDelegate.this.activity)) {
                    ToastUtils.showShort(ViewerVideoViewDelegate.this.activity, "网络似乎不太好哦");
                } else {
                    // A tap only retries from a failure state, after cancelling the retry task so
                    // the next error can schedule a new one.
                    if (ViewerVideoViewDelegate.this.playState == PLAYER_STATE_LOAD_FAIL || ViewerVideoViewDelegate.this.playState == PLAYER_STATE_NO_NETWORK || ViewerVideoViewDelegate.this.playState == PLAYER_STATE_ERROR) {
                        ViewerVideoViewDelegate.this.showLoading(false);
                        ViewerVideoViewDelegate.this.cancelStreamTask();
                        ViewerVideoViewDelegate.this.open();
                    }
                }
            }
        });
    }

    private void hideStatusViews() {
        if (this.noNetworkView != null) {
            this.noNetworkView.setVisibility(View.GONE);
            this.noNetworkView.setOnClickListener(null);
        }

        if (this.networkTipView != null) {
            this.networkTipView.setVisibility(View.GONE);
            this.networkTipView.setOnClickListener(null);
        }

    }

    /**
     * The loadErrorStatus values passed in are 0 for background retries running out, 1 for an
     * error streak ending, 2 for no StreamInfo, 3 for a rejected URL and 4 for an empty source.
     * Offline, the call falls through to the no-network view instead.
     */
    public void showLoadFail(boolean isRestRefresh, int loadErrorStatus) {
        FxLogger.warn("ViewerVideoViewDelegate", "mobile showStatusLoadFail->isRest:" + isRestRefresh);
        this.restState = isRestRefresh;
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            this.playState = PLAYER_STATE_LOAD_FAIL;
            showEndLive();
            EventReporter.reportEventWithParams("qs_show_end_live", "ViewerVideoViewDelegate.showStatusLoadFail", String.valueOf(loadErrorStatus));
        } else {
            this.showNoNetwork();
        }

    }

    /**
     * The background drawable is shown until a surface and frames exist. The player comes from the
     * SinglePlayerManager singleton.
     */
    public void initPlayer() {
        this.updateBackground(false);
        livePlayer = SinglePlayerManager.INSTANCE.getLivePlayerManager(CPApplication.getApplication());
        playerView.setPlayer(livePlayer);
    }


    public void onEventMainThread(PlayerEvent event) {

        if (event == null) {
            return;
        } else if (this.isUnavailable()) {
            return;
        } else {
            // A roomId of 0 or less accepts events from any room. Otherwise, events whose roomId
            // does not equal roomId only trigger onPlayStopped.
            if (this.roomId <= 0L || this.roomId == event.roomId) {
                if (this.closed) {
                    return;
                }

                // 1001 is completion, 1002 error, 1004 first frame, 1006 video start, 1003
                // prepare, 1005 info and 1007 stop. Other codes are ignored.
                if (event.code == 1001) {
                    this.onCompletion();
                } else if (event.code == 1002) {
                    this.onError(event.subType, event.flags);
                } else if (event.code == 1004) {
                    this.onFirstFrame();
                    this.onPlayerReady();
                } else if (event.code == 1006) {
                    this.onVideoStarted();
                } else if (event.code == 1003) {
                    this.onPlayerPrepared(event.subType, event.flags);
                } else if (event.code == 1005) {
                    this.sendPlayerEvent(event.subType, event.flags, event.payload);
                } else if (event.code == 1007) {
                    // Code 1007 only records the stopped state and leaves the views untouched.
                    this.playState = PLAYER_STATE_STOPED;
                }

            } else {
                this.onPlayStopped();
            }
        }
    }

    public void onEventMainThread(IntBooleanPair event) {
        if (event != null && !this.isUnavailable()) {
            // A count of 1 selects play mode 2 through setSmoothRender; anything else selects mode
            // 3.
            if (event.count == 1) {
                this.setSmoothRender();
            } else {
                this.setLowLatency();
            }

        }
    }


    /**
     * Events 14 and 15 are forwarded as messages with their payload in any state. Buffering events
     * 0/1 and 2/3 are paired start/end and are handled only after the first open.
     */
    private void sendPlayerEvent(int event, int param, Object payload) {
        if (event == 14) {
            Message msg = this.obtainMessage(1000015);
            msg.arg1 = event;
            msg.arg2 = param;
            msg.obj = payload;
            this.dispatchMessage(msg);
        } else if (event == 15) {
            Message msg = this.obtainMessage(1000016);
            msg.arg1 = event;
            msg.arg2 = param;
            msg.obj = payload;
            this.dispatchMessage(msg);
        }

        // In INITIED no stream has been opened through play, so buffering events are ignored.
        if (this.playState != PLAYER_STATE_INITIED) {
            if (event == 0) {
                this.bufferStartPending = true;
                this.frameWaiting = false;
                this.handler.postDelayed(this.bufferStartTask, 3000L);
            } else if (event == 2) {
                // Stalls are debounced only while online. Offline failures reach the error path
                // instead.
                if (CPApplication.isNetworkAvailable()) {
                    this.bufferStallPending = true;
                    this.frameWaiting = false;
                    this.handler.postDelayed(this.bufferStallTask, 3000L);
                }
            } else if (event == 1) {
                this.bufferStartPending = false;
                this.handler.removeCallbacks(this.bufferStartTask);
                this.handler.post(this.bufferCheckTask);
            } else if (event == 3) {
                this.bufferStallPending = false;
                this.handler.removeCallbacks(this.bufferStallTask);
                this.handler.post(this.bufferCheckTask);
            } else if (event == 6) {
                StreamInfo currentStreamInfo = this.streamInfo;
            } else if (event == 7) {
                if (this.paused) {
                    return;
                }

                StreamInfo currentStreamInfo = this.streamInfo;
            } else if (event == 8 && param == 6 && this.stuckDataEnabled && payload != null && payload instanceof JSONObject) {
                RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
                if (roomMediaPlayer != null && roomMediaPlayer.getStreamMode() == 0) {
                    JSONObject mediaInfoObject = (JSONObject) payload;
                    RenderInfo pre = new RenderInfo();
                    RenderInfo curr = new RenderInfo();
                    roomMediaPlayer.getVideoRenderInfo(pre);
                    roomMediaPlayer.getVideoRenderInfo(curr);
                }
            }

        }
    }


    /**
     * what == -1 replays currentUrl. Any other value sets the stuck timeouts for stream mode 0 and
     * continues into onPrepared.
     */
    private void onPlayerPrepared(final int errorWhat, final int errorExtra) {

        FxLogger.debug("ViewerVideoViewDelegate", "mobile IFAPlayController->onPrepared,what->%d,errorExtra->%d", errorWhat, errorExtra);

        RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
        if (roomMediaPlayer == null) {
            return;
        }

        if (errorWhat == -1) {
            this.play(currentUrl);
        } else {
            if (roomMediaPlayer != null && roomMediaPlayer.getStreamMode() == 0) {
                roomMediaPlayer.setStuckTimeouts(150, 300);
            }

            this.onPrepared(roomMediaPlayer);
        }

    }


    /**
     * A first frame is ignored while playerView has no player manager.
     */
    private void onFirstFrame() {
        RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
        if (roomMediaPlayer == null) {
            return;
        }

        this.onFirstFrameRendered();
    }


    /**
     * updateBackground keeps the drawable if the surface is not ready yet.
     */
    private void onVideoStarted() {
        updateBackground(true);
    }


    private void onError(int errorWhat, int errorExtra) {
        FxLogger.info("ViewerVideoViewDelegate", "mobile IFAPlayController->onError");
        this.onPlayerError(errorWhat, errorExtra);
    }


    /**
     * Pending buffering debounces are cancelled so that a loading view cannot appear for the
     * finished stream.
     */
    private void onCompletion() {
        FxLogger.info("ViewerVideoViewDelegate", "mobile IFAPlayController->onCompletion");
        this.retryNextSource();
        this.handler.removeCallbacks(this.bufferStartTask);
        this.handler.removeCallbacks(this.bufferStallTask);
    }

    /**
     * Stops the current playback and hands the URL to the shared player, then dispatches the URL
     * as a message. Nothing happens while livePlayer is null.
     */
    private void openUrl(String url) {
        if (livePlayer != null) {
            if (this.isPlaying()) {
                this.stopPlayer();
            }

            PlayerParam playerParam = new PlayerParam();
            playerParam.path = url;
            playerParam.stuckDataSwitch = this.stuckDataEnabled;
            playerParam.useStuckCache = true;
            // The (int) cast keeps only the low 32 bits of the long time value.
            playerParam.sessionId = (int) RoomState.getLastUpdateTime();
            // The player is attached to the view before its data source is set.
            playerView.attachPlayer(livePlayer);
            livePlayer.setDataSource(playerParam);
            Message message = this.obtainMessage(1000018);
            message.obj = url;
            this.dispatchMessage(message);
        }
    }


    /**
     * Render modes apply only to stream mode 0, and a null player is ignored.
     */
    private void setRenderMode(RoomMediaPlayer roomMediaPlayer, int mode) {
        if (roomMediaPlayer != null && roomMediaPlayer.getStreamMode() == 0) {
            roomMediaPlayer.setReserved(mode);
        }

    }

    /**
     * The shared player is stopped only when this delegate's roomId is the manager's current room,
     * so another room's playback is not cut. The state becomes STOPED in every case.
     */
    public void stopPlayer() {
        if (this.playerView != null && roomId == SinglePlayerManager.INSTANCE.getmCurrentRoomId()) {
            if (this.handler != null) {
                if (this.bufferStallPending && this.bufferStallTask != null) {
                    this.handler.removeCallbacks(this.bufferStallTask);
                    this.bufferStallPending = false;
                }
                if (this.bufferStartPending && this.bufferStartTask != null) {
                    this.handler.removeCallbacks(this.bufferStartTask);
                    this.bufferStartPending = false;
                }
            }
            RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
            if (roomMediaPlayer != null) {
                roomMediaPlayer.stop();
            }
        }

        this.playState = PLAYER_STATE_STOPED;
    }

    public boolean isPlaying() {
        RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
        if (roomMediaPlayer != null) {
            return roomMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Transparency needs both the request and a ready surface. In every other case the background
     * drawable covers the player.
     */
    private void updateBackground(boolean isTransparent) {
        if (isTransparent && this.surfaceReady) {
            this.playerView.setBackgroundColor(this.getActivity3().getResources().getColor(R.color.fa_transparent));
        } else {
            this.playerView.setBackgroundResource(R.drawable.cp_liveroom_viewer_bg);
        }

    }

    /**
     * Switches the player to audio mode 0 through setPlayerMode, which changes nothing unless the
     * stream mode is 0.
     */
    public void setAudioMode() {
        FxLogger.warn("setAudioMode");
        this.onPlayStopped();
        this.setPlayerMode(0);
    }

    public void setSmoothRender() {
        this.setPlayerMode(2);
    }

    public void setLowLatency() {
        this.setPlayerMode(3);
    }

    public int getAudioState() {
        return this.audioState;
    }

    /**
     * Does nothing without a player or when the stream mode is not 0. Values outside 0–3 are
     * ignored. Each accepted value is stored so onPrepared can apply it again.
     */
    public void setPlayerMode(int mode) {
        RoomMediaPlayer roomMediaPlayer = playerView.getPlayerManager();
        if (roomMediaPlayer != null && roomMediaPlayer.getStreamMode() == 0) {
            // 0、1 为音频状态，2、3 为视频模式
            if (mode == 0 || mode == 1) {
                this.audioState = mode;
                roomMediaPlayer.setPlayMode(mode);
            }

            if (mode == 2 || mode == 3) {
                this.videoMode = mode;
                roomMediaPlayer.setPlayMode(mode);
            }
        }

    }

    /**
     * Empty here; called after the first frame is handled.
     */
    private void onPlayerReady() {

    }

    /**
     * Empty here; called after start in onPrepared and reopenSource.
     */
    public void onPlayStarted() {
    }


    /**
     * Empty here; called on errors, stops and the switch to audio mode.
     */
    public void onPlayStopped() {
    }

    /**
     * Cancels the delayed status query first, so a later server reply cannot show the end-of-live
     * state a second time.
     */
    private void showEndLive() {
        this.cancelStatusCheck();
        this.dispatchMessage(this.obtainMessage(1000045));
    }

    /**
     * Clears the resume position, stops the player and shows loading with isRetry false (arg2 =
     * 2).
     */
    public void resumePlayback() {
        this.pendingResumePosition = 0L;
        this.stopPlayer();
        this.showLoading(false);
    }


    /**
     * When enabled, saves the mode and, unless playback is stopped or there is no StreamInfo,
     * drops to audio mode and flags checkReopen to restore it.
     */
    public void onEventMainThread(BooleanHolder event) {
        if (this.livePlayer != null && event != null && event.enabled) {
            if (this.isUnavailable()) {
                return;
            }
            this.savedPlayMode = this.getAudioState();
            if (!this.closedByPhone && RoomState.getStreamInfo() != null) {
                this.setAudioMode();
                this.resumeAfterForeground = true;
            }

        }
    }

    /**
     * On resume, this first undoes an audio switch caused by a BooleanHolder event, then reopens
     * the stream if a mode was saved or a call paused it. For example, pause saves mode 1; if the
     * player is not playing on resume, reopenSource runs and mode 1 is set.
     */
    private void checkReopen() {
        RoomMediaPlayer roomMediaPlayer = this.playerView.getPlayerManager();
        if (this.inBackground) {
            return;
        }
        if (roomMediaPlayer == null) {
            return;
        }

        if (this.resumeAfterForeground) {
            this.resumeAfterForeground = false;
            // If the player is still in mode 0 while playing, the stream is stopped and pulled
            // again rather than only changing the mode.
            if (!this.closedByPhone && this.isPlaying() && roomMediaPlayer != null && roomMediaPlayer.getStreamMode() == 0 && this.getAudioState() == 0) {
                FxLogger.info("Foreground", "音频模式需要停止播放且重新拉流");
                this.setPlayerMode(1);
                this.stopVideo();
                this.updateBackground(false);
                this.reopenSource();
                this.savedPlayMode = -1;
                return;
            }

            this.setPlayerMode(1);
        }

        // Any saved mode or call pause leads to the reopen check, and savedPlayMode is cleared
        // afterwards.
        if (this.savedPlayMode != -1 || this.pausedByCall) {
            if (!this.isPlaying() || this.pausedByCall) {
                if (this.isSuspended()) {
                    return;
                }
                FxLogger.warn("ViewerVideoViewDelegate", "***********ReOpenSource**********");
                this.reopenSource();
                this.setPlayerMode(1);
                this.pausedByCall = false;
            }

            // The surface is uncovered only when no error is pending, the audio state is not 0 and
            // the player plays.
            if (!this.needsLoadingStatus && this.audioState != 0 && this.isPlaying()) {
                this.updateBackground(true);
            } else {
                this.updateBackground(false);
            }

            this.savedPlayMode = -1;
        }

    }

    /**
     * Reuses one Runnable and runs the query 2000 ms later. Further errors while it is pending
     * schedule nothing new.
     */
    private void scheduleStatusCheck() {
        if (!this.statusCheckPending) {
            this.statusCheckPending = true;
            if (this.statusCheckTask == null) {
                this.statusCheckTask = new Runnable() {
                    public void run() {
                        ViewerVideoViewDelegate.this.requestStreamStatus();
                    }
                };
            }

            this.handler.postDelayed(this.statusCheckTask, 2000L);
        }

    }

    private void cancelStatusCheck() {
        this.statusCheckPending = false;
        if (this.statusCheckTask != null) {
            this.handler.removeCallbacks(this.statusCheckTask);
        }

    }

    /**
     * Asks the server about the room. Code 200017, or liveStatus 0, shows the end-of-live state.
     * Both callbacks clear the pending flag so the next error can query again.
     */
    private void requestStreamStatus() {
        LiveApiRequests.queryViewerRoomInfo(new ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>>() {
            public void onSuccess(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
                if (response.body != null && response.body.code == 200017) {
                    ViewerVideoViewDelegate.this.showEndLive();
                    EventReporter.reportEventWithParams("qs_show_end_live", "ViewerVideoViewDelegate.requestStreamStatus", "code == 200017");
                } else if (response.body != null && response.body.data != null && response.body.data.liveStatus == 0) {
                    // Stores data.micCoin through setAudienceUid before showing the end state.
                    RoomState.setAudienceUid(response.body.data.micCoin);
                    ViewerVideoViewDelegate.this.showEndLive();
                    EventReporter.reportEventWithParams("qs_show_end_live", "ViewerVideoViewDelegate.requestStreamStatus", "liveStatus == 0");
                }

                ViewerVideoViewDelegate.this.statusCheckPending = false;
            }

            public void onFailure(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
                ViewerVideoViewDelegate.this.statusCheckPending = false;
            }
        }, RoomState.getChatId(), RoomState.getSwitchIndex());
    }

    /**
     * Carries the URL for one retry. idle is false from setUrl until run finishes, and
     * onPlayerError starts no new retry during that time.
     */
    private class StreamPlayTask implements Runnable {
        private String url;
        private boolean idle = true;

        /**
         * Marks the task busy until run completes or cancelStreamTask marks it idle.
         */
        public void setUrl(String urlParam) {
            this.url = urlParam;
            this.idle = false;
        }

        public void markIdle() {
            this.idle = true;
        }

        public void run() {
            if (!TextUtils.isEmpty(this.url) && !ViewerVideoViewDelegate.this.isUnavailable()) {
                ViewerVideoViewDelegate.this.play(this.url);
                // The start time is stamped only when play was actually attempted.
                ViewerVideoViewDelegate.this.lastStreamStartTime = System.currentTimeMillis();
            }

            // The task becomes idle after every run, even when nothing was played.
            this.idle = true;
        }
    }


    /**
     * Empty here; onPrepared calls it when no mode is saved and the audio state is 0.
     */
    public void onOpenRequested() {
    }


}
