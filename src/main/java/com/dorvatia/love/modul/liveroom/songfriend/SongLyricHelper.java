/*
 * Drives a live-room accompaniment player with a karaoke lyric panel. A song-change event either
 * plays an already downloaded file at once or records the song as pending, and the download
 * listener later calls playSong when that hash completes. playSong hands the file to the pusher;
 * when the player reports event 2, resumeSong restores any saved position, starts playback, builds
 * the current SongEntity and loads lyrics from a local .krc cache or over the network. A
 * handler-driven runnable then polls the player every 500 ms to move the progress bar and keep the
 * lyrics in sync. The lyric layout is inflated lazily from a ViewStub, so every view field stays
 * null until inflateLyricView runs. Start, pause and end are posted to the server, and stopPlayer
 * saves the play position before resetting.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.ViewListenerAttacher;
import com.dorvatia.love.common.utils.AnimationCallbacks;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.HeadsetUtils;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendPlaceholder;
import com.dorvatia.love.modul.liveroom.songfriend.http.LyricCallbacks;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.music.AudioExtParam;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zaltatro.dorvatia.core.common.storage.StorageUtils;
import com.zaltatro.framework.lyric.LyricController;
import com.zaltatro.framework.lyric.LyricInfo;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the singing panel of a live room. It is registered as the click listener only for
 * the collect button, and its onClick sends signed-out users to the login screen.
 */
public class SongLyricHelper extends BaseRoomPresenter implements View.OnClickListener {
    private final static String TAG = "SongLyricHelper";
    /**
     * Set to 10 000 ms in the constructor and not changed afterwards.
     */
    private final int maxWaitMs;
    /**
     * Set in the constructor to 10 000 / 200 = 50, which is the same 10 s span counted in 200 ms
     * steps.
     */
    private final int maxRetries;
    private View headsetTipView;
    private View actionLayout;
    private TextView sizeButton;
    /**
     * leftLabel and rightLabel hold the same channel text split at its first '/'. leftLabel
     * colours the part before the slash and rightLabel the part after it, and the mode button
     * shows the one that matches the active track.
     */
    private final SpannableString leftLabel;
    private final SpannableString rightLabel;
    /**
     * Registered with the download controller in the constructor and removed in onDestroy. Change
     * events go to onDownloadUpdate, and deletions are ignored.
     */
    private DownloadController.DownloadListener2 downloadListener = new DownloadController.DownloadListener2() {
        @Override
        public void onDownloadChanged(DownloadItem downloadItem) {
            onDownloadUpdate(downloadItem);
        }

        @Override
        public void onDownloadDeleted(String s) {

        }
    };
    private DownloadController downloadManager;
    /**
     * Created on the thread that builds the presenter. It runs the progress poll, the auto-hide
     * loop and the delayed stop from the close dialog, and onDestroy removes every one of its
     * callbacks with a single call.
     */
    private Handler handler = new Handler();
    /**
     * Like every view field here, it stays null until inflateLyricView has run.
     */
    private StarLyricView lyricView;
    private ImageView pauseButton;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView modeButton;
    /**
     * Non-null only between a successful getPusher in playSong and the next resetPlayer. Most
     * methods check it first and do nothing without it.
     */
    private ThridPusher player;
    /**
     * songHash and songId are stored only after playAccompany returns, and resetPlayer clears
     * them. reportSongStart and reportSongPause send nothing unless both are set, and resumePlayer
     * needs songHash.
     */
    private String songHash;
    private int songId;
    private String krcPath;
    /**
     * Set once a .krc file parses without throwing, and never cleared in this class.
     * updateLyricProgress syncs the lyric controller only while it is true.
     */
    private boolean lyricLoaded;
    /**
     * Shared LyricController bound to lyricView. loadLocalLyric obtains it lazily, and stopPlayer
     * releases it and clears the field so the next load binds it again.
     */
    private LyricController lyricPlayer;
    private View lyricLayout;
    private MarqueeTextView songNameView;
    private ProgressBar progressBar;
    private TextView scoreLabel;
    private TextView scoreView;
    /**
     * tipAnimator is built once by playHeadsetTipAnimation and then reused. actionAnimator and
     * hideActionRunnable are created lazily inside its listener.
     */
    private AnimatorSet tipAnimator;
    private AnimatorSet pendingAnimator;
    private AnimatorSet actionAnimator;
    private Runnable hideActionRunnable;
    private ImageView collectButton;
    private TextView closeButton;
    private boolean compactList;
    /**
     * Hash of the song whose download is awaited. onDownloadUpdate reacts only while
     * pendingRequest is true and the item's hash equals this value. A non-empty value also stops
     * stopPlayer from saving a position into playRecord.
     */
    private String pendingHash;
    private boolean pendingRequest;
    private String durationText;
    /**
     * Whole second last seen by updateLyricProgress, so the progress bar is redrawn once per
     * second even though polling runs every 500 ms. Zero forces a redraw on every tick.
     */
    private long lastPlaySecond = 0;
    private boolean manualPaused = false;
    private Runnable autoHideRunnable;
    private boolean resumePending;
    private int requestCount;
    /**
     * When true, progressRunnable stops rescheduling itself. pausePlayer and resetPlayer set it,
     * resumePlayer clears it, and resumeSong sets it to whether playback stayed paused.
     */
    private boolean playPaused;
    private long playStartTime;
    private long playStartUserId;
    /**
     * -100 means no volume has been chosen. Any other value is pushed to the player in playSong
     * and again in applyVolume once the player reports event 2.
     */
    private int playVolume = -100;
    /**
     * Snapshot of the last accompaniment, used to restore its position. resetPlayer drops it
     * unless pendingRestore is set, and resumeSong seeks to it only while pendingRestore is true,
     * clearing the flag afterwards.
     */
    private PlayRecord playRecord;
    private boolean pendingRestore;
    /**
     * Time of the last user interaction with the panel. The auto-hide loop keeps polling while
     * less than 2 s have passed since this time.
     */
    private long lastTouchTime;
    /**
     * 256 while the extended audio track is off and 512 while it is on. The mode button flips
     * between the two values, and updateTrackMode resets it to 256.
     */
    private int trackMode;
    private int playTickA;
    private int playTickB;
    private int selectedIndex = -1;
    private SongEntity currentSong;
    private int songType = 1;
    private ViewStub lyricStub;
    private boolean lyricInflated;
    private String lastSongHash;
    private View lyricHandleBg;
    private View lyricHandleLayout;
    /**
     * lyricHeaderOffset is the handle layout's measured height, captured on the first layout that
     * reports a non-zero value. The animators read it when they start, to derive collapsedHeight
     * and expandedHeight from the layout's current height.
     */
    private int lyricHeaderOffset;
    private int expandedHeight;
    private int collapsedHeight;
    private int fullHeight;
    private boolean stopped = false;
    private View loadingView;
    private View loadFailView;
    private TextView loadingTipsView;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private boolean keepControls;
    /**
     * Progress poll. While a player exists and playPaused is false, it pushes duration and
     * position into updateProgress and reposts itself after 500 ms. Once the player is gone it
     * hides the lyric view, which also ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            ThridPusher player = SongLyricHelper.this.player;
            if (player != null) {
                if (!playPaused) {
                    updateProgress(player.getPlayDurationMs(), player.getPlayPositionMs());
                    scheduleProgress(500);
                }
            } else {
                hideLyricView();
            }
        }
    };
    /**
     * Placed between singer and song in the title. showSongTitle uses it, and playLyric builds its
     * request name with the same " - " pattern.
     */
    private final String titleSeparator = " - ";
    /**
     * Cleared from the handler by resetPlayer whenever they are set.
     */
    private Runnable pendingRemoveRunnable;
    private Runnable pendingRunnable;

    /**
     * Registers for download callbacks and builds the two channel labels. The label string must
     * contain a '/', because both spans are placed around its first occurrence. For example, with
     * a slash at index 2 in a six-character label, leftLabel colours characters 0–1 and rightLabel
     * colours characters 3–5.
     */
    public SongLyricHelper(Activity activity, LiveRoomHost host) {
        super(activity, host);
        this.downloadManager = DownloadController.getInstance(getActivity3());
        this.downloadManager.addListener(downloadListener);
        String sub = activity.getString(R.string.fa_live_song_sound_channels);
        int index = sub.indexOf("/");
        leftLabel = new SpannableString(sub);
        int color = activity.getResources().getColor(R.color.fa_star_live_lyric_color);
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the span start take the colour, while
        // text added at its end does not.
        leftLabel.setSpan(new ForegroundColorSpan(color), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rightLabel = new SpannableString(sub);
        rightLabel.setSpan(new ForegroundColorSpan(color), index + 1, sub.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        maxWaitMs = 10 * 1000;
        maxRetries = 10 * 1000 / 200;
    }

    @Override
    public void attachView(View view) {
        // The attached view must be the ViewStub that holds the lyric layout, because the cast
        // throws for any other view type. Nothing is inflated here; that waits until
        // inflateLyricView is called.
        super.attachView(view);
        lyricStub = (ViewStub) view;
    }

    /**
     * Inflates the stub once and binds every view and listener. Every path that touches lyric
     * views calls this first. Repeat calls return immediately once lyricInflated is true.
     */
    private void inflateLyricView() {
        if (lyricStub == null || lyricInflated) {
            return;
        }
        View inflate = lyricStub.inflate();
        // A ViewStub can be inflated only once, because inflate replaces the stub in its parent,
        // so this flag must stay true for the presenter's lifetime.
        lyricInflated = true;
        lyricLayout = inflate.findViewById(R.id.fa_lyric_layout);
        lyricView = (StarLyricView) inflate.findViewById(R.id.fa_song_lyric);
        sizeButton = (TextView) inflate.findViewById(R.id.fa_song_list_size_lyric);
        songNameView = (MarqueeTextView) inflate.findViewById(R.id.fa_song_name);
        collectButton = (ImageView) inflate.findViewById(R.id.fx_collect_song_btn);
        collectButton.setOnClickListener(this);
        pauseButton = (ImageView) inflate.findViewById(R.id.fx_song_pause);
        closeButton = (TextView) inflate.findViewById(R.id.fx_song_close);
        lastButton = (ImageView) inflate.findViewById(R.id.fx_song_last);
        nextButton = (ImageView) inflate.findViewById(R.id.fx_song_next);
        modeButton = (TextView) inflate.findViewById(R.id.fa_song_mode);
        progressBar = (ProgressBar) inflate.findViewById(R.id.fa_song_progress);
        scoreLabel = (TextView) inflate.findViewById(R.id.fa_song_score_label);
        scoreView = (TextView) inflate.findViewById(R.id.fa_song_score);
        headsetTipView = inflate.findViewById(R.id.fa_live_headset_tip);
        actionLayout = inflate.findViewById(R.id.fa_live_song_action_layout);
        lyricHandleLayout = inflate.findViewById(R.id.fx_mobile_lyric_handle_layout);
        lyricHandleBg = inflate.findViewById(R.id.fx_mobile_lyric_bg);
        // Starts on the left-channel label to match trackMode's primary-track state.
        modeButton.setText(leftLabel);
        // Returns false so the touch is not consumed and the layout's own handling still runs.
        // Each touch that ClickThrottle accepts shows the handle and restarts auto-hide.
        lyricLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ClickThrottle.acceptClick1s()) {
                    toggleLyricHandle();
                    scheduleAutoHide();
                    FxLogger.debug("pxfd-star", "lyric touch");
                }
                return false;
            }
        });
        // Keeps the first non-zero measured height of the handle. While the value is still 0,
        // expandedHeight equals collapsedHeight, so a toggle animates the handle's alpha but not
        // the height.
        new ViewListenerAttacher().attach(lyricHandleLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lyricHeaderOffset == 0) {
                    lyricHeaderOffset = lyricHandleLayout.getMeasuredHeight();
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses pause or resume from the player's actual playing state rather than from
                // playPaused. Only a pause is reported to the server.
                if (player != null) {
                    lastTouchTime = System.currentTimeMillis();
                    if (player.isPlaying()) {
                        pausePlayer();
                        reportSongPause();
                    } else {
                        resumePlayer();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = System.currentTimeMillis();
                // Asks for confirmation before ending the song. With a current song, the end is
                // posted with type 2, and the stop happens only in the server's reply. Without a
                // current song, any pending download is deleted, the stop runs 300 ms later, and
                // type 3 is posted without waiting for a reply.
                DialogUtils.showDialog(getActivity3(), "", "是否要提前结束演唱？", "立即结束", "取消", true, true, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive(final DialogInterface dialogInterface) {
                        if (currentSong != null) {
                            reportSongEnd(dialogInterface, 2);
                        } else {
                            // Clearing pendingRequest here keeps a late download event from
                            // starting playback after the user has closed the panel.
                            if (!TextUtils.isEmpty(pendingHash)) {
                                downloadManager.deleteDownload(pendingHash);
                                pendingRequest = false;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopPlayer();
                                    hideLyricView();
                                }
                            }, 300);
                            // On this path the room mute is cleared straight away. With a current
                            // song, reportSongEnd clears it only after the server answers.
                            RoomState.setMuted(false);
                            dialogInterface.dismiss();
                            reportSongEnd(null, 3);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.acceptClick1s()) {

                } else {

                }
            }
        });
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.acceptClick1s()) {
                } else {
                }
            }
        });
        // Switches between the primary and the extended audio track. The label highlights the
        // matching half of the channel text. Taps do nothing until a player exists.
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = System.currentTimeMillis();
                if (player != null) {
                    if (trackMode == 512) {
                        trackMode = 256;
                        modeButton.setText(leftLabel);
                        player.enableExtendAudioTrack(false);
                    } else {
                        trackMode = 512;
                        modeButton.setText(rightLabel);
                        player.enableExtendAudioTrack(true);
                    }
                }
            }
        });
        // Toggles between a one-line layout (36 dp tall, 130 dp left margin, 14 dp text) and a
        // large layout (56 dp tall, 24 dp top margin, no left margin, 20 dp text). compactList is
        // true while the large layout is shown, and the button text changes with each toggle.
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = System.currentTimeMillis();
                if (compactList) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyricView.getLayoutParams();
                    layoutParams.height = SystemUtils.dpToPx(activity, 36);
                    layoutParams.leftMargin = SystemUtils.dpToPx(activity, 130);
                    layoutParams.topMargin = 0;
                    lyricView.setLayoutParams(layoutParams);
                    lyricView.setTextSize(SystemUtils.dpToPx(activity, 14));
                    lyricView.setSecondaryTextSize(SystemUtils.dpToPx(activity, 14));
                    sizeButton.setText(R.string.fa_live_song_list_size_big);
                    compactList = false;
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyricView.getLayoutParams();
                    layoutParams.height = SystemUtils.dpToPx(activity, 56);
                    layoutParams.topMargin = SystemUtils.dpToPx(activity, 24);
                    layoutParams.leftMargin = SystemUtils.dpToPx(activity, 0);
                    lyricView.setLayoutParams(layoutParams);
                    lyricView.setTextSize(SystemUtils.dpToPx(activity, 20));
                    lyricView.setSecondaryTextSize(SystemUtils.dpToPx(activity, 20));
                    sizeButton.setText(R.string.fx_live_song_list_size_smart);
                    compactList = true;
                }
            }
        });
        // The starting text size matches the 14 dp layout that compactList=false stands for.
        lyricView.setTextSize(SystemUtils.dpToPx(activity, 14));
        lyricView.setSecondaryTextSize(SystemUtils.dpToPx(activity, 14));
        lyricView.setFrontColor(getResources3().getColor(R.color.fa_star_live_lyric_color));
        lyricView.setBackgroundColor(Color.WHITE);
        lyricView.setShadowLayer(true);
        // The refresh step equals the 500 ms polling interval of progressRunnable.
        lyricView.setRefreshStep(500);
        bindLoadingViews(inflate);
        setupAnimators();
        updateControlVisibility();
    }

    /**
     * Both animators run a value between 0 and 100 and interpolate lyricLayout's height between
     * collapsedHeight and expandedHeight, fading the handle's alpha along with it. Each animator
     * captures its two heights in onAnimationStart from the layout's current height and
     * lyricHeaderOffset, so the result follows whatever height the layout has at that moment.
     */
    private void setupAnimators() {
        showAnimator = ValueAnimator.ofFloat(0f, 100f);
        showAnimator.setDuration(5);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = lyricLayout.getLayoutParams();
                // Example: with collapsedHeight 100 px, expandedHeight 140 px and value 50, the
                // height is 100 + 40 × 50 / 100 = 120 px and the handle's alpha is 0.5.
                layoutParams.height = (int) (collapsedHeight + (double) ((expandedHeight - collapsedHeight) * fraction) / 100.0);
                lyricLayout.setLayoutParams(layoutParams);
                lyricHandleLayout.setAlpha(fraction * 0.01f);
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lyricHandleLayout.setVisibility(View.VISIBLE);
                // The focused background marks the expanded state. hideAnimator restores the
                // normal background.
                lyricHandleBg.setBackgroundResource(R.drawable.fa_star_song_lyric_focus_bg);
                ViewGroup.LayoutParams layoutParams = lyricLayout.getLayoutParams();
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the content decides the height
                // again once the animation ends.
                layoutParams.height = -2;
                lyricLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                lyricHandleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Show grows from the current height to that height plus the handle height, and
                // makes the handle visible so its fade-in is seen.
                expandedHeight = lyricLayout.getHeight() + lyricHeaderOffset;
                collapsedHeight = lyricLayout.getHeight();
                fullHeight = lyricLayout.getHeight() + lyricHeaderOffset;
                lyricHandleLayout.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ValueAnimator.ofFloat(100f, 0f);
        hideAnimator.setDuration(500);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = lyricLayout.getLayoutParams();
                layoutParams.height = (int) (collapsedHeight + (double) ((expandedHeight - collapsedHeight) * fraction) / 100.0);
                lyricLayout.setLayoutParams(layoutParams);
                lyricHandleLayout.setAlpha(fraction * 0.01f);
            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lyricHandleLayout.setVisibility(View.GONE);
                lyricHandleBg.setBackgroundResource(R.drawable.fa_star_song_lyric_bg);
                ViewGroup.LayoutParams layoutParams = lyricLayout.getLayoutParams();
                layoutParams.height = -2;
                lyricLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                lyricHandleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Hide shrinks from the current height down by the handle height. Cancelling it
                // leaves the handle visible.
                expandedHeight = lyricLayout.getHeight();
                collapsedHeight = lyricLayout.getHeight() - lyricHeaderOffset;
                fullHeight = lyricLayout.getHeight();
                lyricHandleLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * If the handle is already visible, this only cancels a hide that is running. Otherwise it
     * starts the show animation unless that is already running. In both cases the touch time is
     * refreshed, which postpones the auto-hide check.
     */
    private void toggleLyricHandle() {
        if (lyricHandleLayout.getVisibility() == View.VISIBLE) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
        } else {
            if (!showAnimator.isRunning()) {
                showAnimator.start();
            }
        }
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Tear-down order: listening for downloads stops first, so no late event can call playSong.
     * Then the pending download is abandoned and the player stopped. Animations and every queued
     * handler callback are cancelled before the base class cleans up.
     */
    @Override
    public void onDestroy() {
        downloadManager.removeListener(downloadListener);
        if (!TextUtils.isEmpty(pendingHash)) {
            downloadManager.deleteDownload(pendingHash);
        }
        stopPlayer();
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
        }
        cancelTipAnimations();
        // A null token removes every callback and message queued on this handler, including the
        // progress poll and the auto-hide loop.
        handler.removeCallbacksAndMessages(null);
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Connecting a headset cancels the tip animations. Disconnecting replays the headset tip,
     * which does nothing until the lyric view has been inflated.
     */
    public void onEventMainThread(HeadsetUtils.HeadsetStatus event) {
        if (event.connected) {
            cancelTipAnimations();
        } else {
            playHeadsetTipAnimation();
        }
    }

    /**
     * Returns early before inflation, because both buttons are bound in inflateLyricView.
     */
    private void updateControlVisibility() {
        if (lastButton == null || nextButton == null) {
            return;
        }
        if (songType == DownloadConstants.DEFAULT_VALUE || keepControls) {
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            switch (songType) {
                case 1:
                case 2:
                    lastButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    break;
                case 3:
                    lastButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Removes any queued run first, so at most one progress poll is ever pending. A tick of 0
     * posts at once; any other value posts after that many milliseconds.
     */
    private void scheduleProgress(long tick) {
        handler.removeCallbacks(progressRunnable);
        if (tick != 0) {
            handler.postDelayed(progressRunnable, tick);
        } else {
            handler.post(progressRunnable);
        }
    }

    /**
     * The runnable is built once and reused. When it fires before inflation, or within 2 s of the
     * last touch, it reposts itself after 1 s; otherwise it simply stops. Example: a touch at t=0
     * gives a first run at 1.5 s, which sees 1.5 < 2 and reposts; the run at 2.5 s ends the loop.
     */
    private void scheduleAutoHide() {
        if (autoHideRunnable == null) {
            autoHideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!lyricInflated || System.currentTimeMillis() - lastTouchTime < 2000) {
                        handler.removeCallbacks(autoHideRunnable);
                        handler.postDelayed(autoHideRunnable, 1000);
                    }
                }

            };
        }
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, 1500);
    }

    /**
     * Regular polling path. jumpTo is false, so the lyric controller keeps its sync state.
     */
    private void updateProgress(long total, long offset) {
        updateLyricProgress(false, total, offset);
    }

    /**
     * Does nothing before inflation or without a player. While paused is false, it redraws the
     * progress bar when the whole second changes and syncs the lyric controller to the position.
     * When jumpTo is set, the controller's sync is reset first, as needed after a seek or a fresh
     * load.
     */
    private void updateLyricProgress(boolean jumpTo, long duration, long position) {
        if (!lyricInflated) {
            return;
        }
        if (player == null) {
            return;
        }
        // Once a muted room passes 30 s of playback (30 000 ms / 1000 = 30), the current hash is
        // recorded through markSongRequested, which ignores repeats.
        if (RoomState.isMuted() && position / 1000 >= 30) {
            markSongRequested();
        }
        if (!paused) {
            // Example: a position of 13 250 ms gives second 13 and redraws the bar if the last
            // tick was in second 12. The next tick at 13 750 ms also gives 13 and is skipped.
            int seconds = (int) (position / 1000);
            if (lastPlaySecond == 0 || lastPlaySecond != seconds) {
                // The duration text is formatted once per song, because resetPlayer empties it.
                if (TextUtils.isEmpty(durationText)) {
                    durationText = DurationFormatter.formatDuration(duration, false);
                }
                updateProgressBar(position, duration);
            }
            lastPlaySecond = seconds;
            if (lyricLoaded) {
                LyricController lyricPlayer = this.lyricPlayer;
                if (lyricPlayer != null) {
                    // A jump resets the controller's sync before moving it, so lyrics can go
                    // backwards as well as forwards.
                    if (jumpTo) {
                        lyricPlayer.resetSync();
                    }
                    this.lyricPlayer.syncPosition(position);
                    this.lyricPlayer.refresh();
                }
            }
        }
    }

    /**
     * Maps the position to a rounded percentage. For example, 45 300 of 180 000 ms gives 25.17 +
     * 0.5 = 25.67, which truncates to 25. With a duration of 0, the float division gives infinity,
     * or NaN at position 0, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    private void updateProgressBar(long position, long duration) {
        if (progressBar != null) {
            progressBar.setProgress((int) (position * 100.0f / duration + 0.5f));
        }
    }

    /**
     * Clears any pending download request and resets the previous player before taking a pusher.
     * Playback does not start here: playAccompany hands the file to the pusher, and event 2 from
     * the listener later runs updateTrackMode, applyVolume and resumeSong. Any exception resets
     * the player again.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void playSong(final String path, final String singer, final String song, final String songHash, final int bitrate, final int songId, final long mixSongId, final long streamPtr, final long fileSize, final boolean isVip) {
        pendingHash = null;
        pendingRequest = false;
        resetPlayer(false);
        try {
            player = getPusher();
            // The volume is applied now and again on event 2.
            if (playVolume != -100) {
                player.setPlayVolume(playVolume);
            }
            player.setMusicListener(new FxPlayer.OnFxPlayerListener() {
                @Override
                public void onEvent(FxPlayer s, int event, int ext) {
                    FxLogger.debug(TAG, "setMusicListener onEvent" + event);
                    switch (event) {
                        case 1:
                            break;
                        case 2:
                            // If a reset happens between playAccompany and this event, player is
                            // null and the late event is ignored.
                            if (player == null) {
                                return;
                            }
                            updateTrackMode(songHash);
                            applyVolume();
                            resumeSong(path, singer, song, songHash, bitrate, songId, mixSongId, fileSize, isVip);
                            break;
                        // With an active song, event 5 posts end type 1, clears the room tag and
                        // resets the player. The lyric view is hidden even without a current song,
                        // and a muted room records the hash.
                        case 5:
                            if (player != null && currentSong != null) {
                                reportSongEnd(null, 1);
                                syncRoomSong(null);
                                resetPlayer(true);
                            }
                            hideLyricView();
                            if (RoomState.isMuted()) {
                                markSongRequested();
                            }
                            RoomState.isMuted();
                            break;
                        default:
                            Log.e(TAG, "onEvent:  not define event!!!");
                            break;
                    }
                }

                @Override
                public void onError(FxPlayer fxPlayer, int what, int extra) {
                    FxLogger.debug(TAG, "setMusicListener onError" + what);
                }

                @Override
                public void onInfo(FxPlayer fxPlayer, int what, int value) {
                    FxLogger.debug(TAG, "setMusicListener onInfo" + what);
                }

                @Override
                public void onData(FxPlayer fxPlayer, int what, int value, byte[] bytes) {
                    FxLogger.debug(TAG, "setMusicListener onData" + what);
                }
            });
            // Headset mode stays 0 until resumeSong sets it from the real headset state.
            player.setHeadsetMode(0);

            AudioExtParam audioExtParam = new AudioExtParam();
            audioExtParam.path = path;
            // Accompany is the default play type. VIP songs switch to MPT_Vip and also carry the
            // stream pointer.
            audioExtParam.playType = AudioExtParam.MPT_Accompany;
            audioExtParam.userID = UserSession.getAccountId();
            audioExtParam.roomID = RoomState.getChatId();
            // The stream id is filled in only when room stream info exists.
            if (RoomState.getStreamInfo() != null) {
                audioExtParam.streamID = RoomState.getStreamInfo().currentSource();
            }
            audioExtParam.songHash = songHash;
            audioExtParam.songName = song;
            if (isVip) {
                audioExtParam.playType = AudioExtParam.MPT_Vip;
                audioExtParam.streamPtr = streamPtr;
            }
            player.playAccompany(audioExtParam);
            showLyricView();
            // Stored only after playAccompany returns, so a throw leaves both fields as
            // resetPlayer cleared them.
            this.songHash = songHash;
            this.songId = songId;
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayer(true);
        }
    }

    /**
     * Runs on event 2. The position comes from one of two sources. During a song-request session,
     * SongRoomState supplies currDuration and its pause flag. With no song request at all, a
     * pending PlayRecord supplies seekMs and the pause flag; otherwise playback starts from the
     * beginning. manualPause stays true unless one of these paths starts playback, and its final
     * value becomes playPaused.
     */
    private void resumeSong(String path, String singerName, String songName, String hash, int bitRate, int songId, long mixSongId, long fileSize, boolean isVip) {
        if (player == null) {
            return;
        }
        requestCount++;
        if (!TextUtils.isEmpty(hash)) {
            downloadManager.startDownloadAt(hash, System.currentTimeMillis());
        }
        // The duration is truncated to whole seconds; for example, 183 640 ms becomes 183 000 ms.
        int duration = ((int) player.getPlayDurationMs()) / 1000 * 1000;
        boolean manualPause = true;
        long pos = 0;
        if (SongRoomState.isSinging()) {
            SongReqtInfo info = SongRoomState.getSongReqtInfo();
            pos = info.singingSong.currDuration;
            FxLogger.debug(TAG, "恢复观众点歌播放时长位置：" + pos);
            // A negative saved position is treated as 0, so playback starts from the beginning.
            // Any other value is seeked to.
            if (pos > -1) {
                player.seekTo((int) info.singingSong.currDuration);
            } else {
                pos = 0;
            }
            if (TextUtils.isEmpty(durationText)) {
                durationText = DurationFormatter.formatDuration(duration, false);
            }
            // The bar is drawn from the raw saved value, even a negative one, before the first
            // poll.
            updateProgressBar(info.singingSong.currDuration, duration);
            if (!info.singingSong.isPause) {
                manualPause = false;
                pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_pause);
                player.startPlay();
                // The start time and user are recorded only for a fresh start at position 0, not
                // when resuming mid-song.
                if (pos == 0) {
                    playStartTime = System.currentTimeMillis();
                    playStartUserId = UserSession.getAccountId();
                }
            }
        }
        if (!SongRoomState.hasSongRequest()) {
            if (playRecord != null && pendingRestore) {
                FxLogger.debug(TAG, "恢复伴奏播放时长位置：" + playRecord.seekMs);
                if (playRecord.seekMs > -1) {
                    player.seekTo((int) playRecord.seekMs);
                    pos = playRecord.seekMs;
                }
                if (TextUtils.isEmpty(durationText) && player != null) {
                    durationText = DurationFormatter.formatDuration(duration, false);
                }
                updateProgressBar(playRecord.seekMs, duration);
                pendingRestore = false;
                if (!playRecord.paused) {
                    // A new PlayRecord with seek 0 and paused false replaces the restored one.
                    // Only the stream pointer is carried over from the old record.
                    setPlayRecord(path, singerName, songName, hash, bitRate, songId, 0, false, mixSongId, playRecord != null ? playRecord.streamPtr : 0, fileSize, isVip);
                    manualPause = false;
                    pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_pause);
                    player.startPlay();
                    if (pos == 0) {
                        playStartTime = System.currentTimeMillis();
                        playStartUserId = UserSession.getAccountId();
                    }
                }
            } else {
                // With no record to restore, playback starts at once from position 0.
                setPlayRecord(path, singerName, songName, hash, bitRate, songId, 0, false, mixSongId, playRecord != null ? playRecord.streamPtr : 0, fileSize, isVip);
                manualPause = false;
                pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_pause);
                player.startPlay();
                playStartTime = System.currentTimeMillis();
                playStartUserId = UserSession.getAccountId();
            }
        }
        playPaused = manualPause;
        // Headset mode is 1 when a headset is connected, otherwise 0.
        player.setHeadsetMode(HeadsetUtils.isHeadsetConnected() ? 1 : 0);
        SongEntity songEntity = new SongEntity();
        songEntity.songId = songId;
        songEntity.songLength = duration;
        songEntity.singerName = singerName;
        songEntity.songName = songName;
        songEntity.songHash = hash;
        songEntity.position = 0;
        // The file size is read from the file on disk rather than taken from the fileSize
        // argument.
        songEntity.fileSize = FileIoUtils.getFileLength(path);
        songEntity.bitRate = bitRate;
        songEntity.mixSongId = mixSongId;
        showLyricView();
        showSongTitle(singerName, songName);
        // The room session tag is set before the check below. An entity without a name or hash
        // then returns without becoming currentSong, without loading lyrics and without being
        // reported.
        syncRoomSong(songEntity);
        if (songEntity.isIncomplete()) {
            FxLogger.debug(TAG, "entity is empty,hideLyricView");
            return;
        }
        currentSong = songEntity;
        // playLyric reads currentSong, so currentSong must be assigned first. reportSongStart uses
        // the songHash and songId stored by playSong.
        playLyric(manualPause, duration, pos);
        reportSongStart();
    }

    /**
     * With exactly two audio tracks, the mode button appears set to the primary track (mode 256).
     * If the stored download item has a multi-track value of 0, startDownloadWithInfo is called
     * for it with a final argument of 1. Any other track count hides the button.
     */
    private void updateTrackMode(String hash) {
        inflateLyricView();
        if (player.getAudioTrackCount() == 2) {
            player.enableExtendAudioTrack(false);
            trackMode = 256;
            modeButton.setText(leftLabel);
            modeButton.setVisibility(View.VISIBLE);
            DownloadItem downloadItem = downloadManager.getDownloadItem(hash);
            if (downloadItem != null) {
                if (downloadItem.getMultiTrack() == 0) {
                    downloadManager.startDownloadWithInfo(downloadItem.getHash(), null, 0, null, 0, 0, null, null, 0, 1);
                }
            }
        } else {
            modeButton.setVisibility(View.GONE);
        }
    }

    private void applyVolume() {
        if (player != null) {
            if (playVolume != -100) {
                player.setPlayVolume(playVolume);
            }
        }
    }

    /**
     * The room session tag holds the playing song's hash, or null when nothing is active.
     * stopPlayer checks it to decide whether to clear it.
     */
    private void syncRoomSong(SongEntity entity) {
        if (entity == null) {
            RoomState.setSessionTag(null);
        } else {
            RoomState.setSessionTag(entity.songHash);
        }
    }

    /**
     * Before resetting, the current position is saved so a later resumeSong can seek back. It goes
     * into the song-request state when singing and no switch is in progress. With no song request,
     * it goes into playRecord when no download is pending. The player is then reset, the view
     * hidden and the lyric controller released.
     */
    public void stopPlayer() {
        if (player == null) {
            return;
        }
        pendingRequest = false;
        FxLogger.debug(TAG, "stopPlayer");
        if (isPlayerPlaying() || RoomState.getSessionTag() != null) {
            syncRoomSong(null);
        }
        if (SongRoomState.isSinging() && !SongRoomState.switchingSong && player != null) {
            SongReqtInfo reqtInfo = SongRoomState.getSongReqtInfo();
            long pos = player.getPlayPositionMs();
            reqtInfo.singingSong.currDuration = pos;
            FxLogger.debug(TAG, "停止伴奏前保存播放时长：" + pos);
        }
        if (!SongRoomState.hasSongRequest() && player != null) {
            if (playRecord != null && TextUtils.isEmpty(pendingHash)) {
                long pos = player.getPlayPositionMs();
                playRecord.seekMs = pos;
                FxLogger.debug(TAG, "停止伴奏前保存播放时长：" + pos);
            }
        }
        // Position saving must come before resetPlayer, because the reset nulls the player the
        // position is read from.
        onLyricReset();
        resetPlayer(true);
        hideLyricView();
        // Released after the reset. The field is cleared so loadLocalLyric obtains the controller
        // and binds the view again next time.
        if (lyricPlayer != null) {
            lyricPlayer.release();
        }
        currentSong = null;
        lyricPlayer = null;
    }

    /**
     * Stops the progress poll first, then pauses. The paused state is copied into playRecord and
     * the song-request state so that a later restore keeps the song paused.
     */
    public void pausePlayer() {
        FxLogger.debug(TAG, "pausePlayer");
        if (player != null) {
            handler.removeCallbacks(progressRunnable);
            manualPaused = true;
            player.pausePlay();
            if (pauseButton != null) {
                pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_play);
            }
            if (playRecord != null) {
                playRecord.paused = true;
            }
            if (SongRoomState.isSinging()) {
                SongReqtInfo reqtInfo = SongRoomState.getSongReqtInfo();
                reqtInfo.singingSong.isPause = true;
            }
            playPaused = true;
        }
    }

    /**
     * Needs songHash, which is set only after a successful playSong. Tags the room with the
     * current song again, restarts playback and polls progress at once.
     */
    public void resumePlayer() {
        FxLogger.debug(TAG, "resumePlayer");
        if (player != null && songHash != null) {
            syncRoomSong(currentSong);
            player.startPlay();
            if (resumePending) {
                resumePending = false;
            }
            if (pauseButton != null) {
                pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_pause);
            }
            scheduleProgress(0);
            playPaused = false;
            if (playRecord != null) {
                playRecord.paused = false;
            }
            if (SongRoomState.isSinging()) {
                SongReqtInfo reqtInfo = SongRoomState.getSongReqtInfo();
                reqtInfo.singingSong.isPause = false;
            }
        }
    }

    /**
     * Shared teardown for playSong, stopPlayer and end events. playRecord survives only while
     * pendingRestore is set. Afterwards player is null, so the next run of progressRunnable hides
     * the lyric view instead of reposting.
     */
    private void resetPlayer(boolean all) {
        FxLogger.debug(TAG, "resetPlayer");
        if (!pendingRestore) {
            playRecord = null;
        }
        onSessionReset();
        if (player != null) {
            player.stopPlay();
            playPaused = true;
        }
        player = null;
        songHash = null;
        songId = 0;
        lastPlaySecond = 0;
        currentSong = null;
        // Emptied so the next song's duration text is formatted again.
        durationText = "";
        if (pendingRemoveRunnable != null) {
            handler.removeCallbacks(pendingRemoveRunnable);
        }
        if (collectButton != null) {
            collectButton.setVisibility(View.GONE);
        }
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (pauseButton != null) {
            pauseButton.setImageResource(R.drawable.fx_ic_star_live_song_play);
        }
        if (modeButton != null) {
            modeButton.setVisibility(View.GONE);
        }
        // The loading and score views exist only after inflation.
        if (lyricInflated) {
            hideLoading();
            hideScore();
        }
        playTickA = playTickB = 0;
    }

    private void onLyricReset() {
    }

    private void onSessionReset() {
    }

    /**
     * Clears the lyric view, and skips lyrics when currentSong is null or has fromSource 2. A
     * cached, non-empty .krc for the hash loads directly. Otherwise lyrics are requested by
     * "singer - song" (or the song name alone), length and hash, and the reply is written to a
     * temp file and renamed into the cache before loading. A failed request only resyncs the
     * position, so the progress poll still starts.
     */
    private void playLyric(final boolean pause, final long songDurationMs, final long seekMs) {
        if (lyricView != null) {
            lyricView.reset();
        }
        final SongEntity song = currentSong;
        if (song == null || song.fromSource == 2) {
            FxLogger.debug(TAG, "playLyric, but is 繁星伴奏, back.");
            return;
        }
        if (hasCachedKrc(song.songHash)) {
            loadLocalLyric(pause, songDurationMs, seekMs);
        } else {
            final String fileName;
            if (!TextUtils.isEmpty(song.singerName)) {
                fileName = String.format("%s - %s", song.singerName, song.songName);
            } else {
                fileName = song.songName;
            }
            // The fetcher is created on first use and reused for later songs.
            if (lyricFetcher == null) {
                lyricFetcher = new KrcLyricsProtocol();
            }
            lyricFetcher.loadLyrics(fileName, song.songLength, song.songHash, new LyricCallbacks.LyricsCallback() {
                @Override
                public void onLyricLoaded(byte[] lyricData) {
                    File krcDir = getKrcDir(activity);
                    File targetFile = new File(krcDir, song.songHash + ".krc");
                    String fileKrc = targetFile.getAbsolutePath();
                    // Writing to a .temp file and renaming it afterwards means a failed write
                    // never leaves a .krc that hasCachedKrc would accept. A leftover temp file
                    // from an earlier attempt is removed first.
                    File tempFile = new File(fileKrc + ".temp");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    boolean success = FileIoUtils.writeBytesSafely(tempFile.getAbsolutePath(), lyricData);
                    if (success) {
                        tempFile.renameTo(targetFile);
                        krcPath = fileKrc;
                        // Callbacks arrive asynchronously, so loading is skipped when
                        // isUnavailable returns true.
                        if (!isUnavailable()) {
                            loadLocalLyric(pause, songDurationMs, seekMs);
                        }
                    } else {
                        tempFile.delete();
                    }
                }

                @Override
                public void onLyricError(int code, String message) {
                    if (!isUnavailable()) {
                        refreshLyricPosition(false, pause, songDurationMs, seekMs);
                    }
                }
            });
        }
    }

    /**
     * Uses the larger of the requested position and the player's real one, so lyrics never lag
     * behind the audio. For example, a request for 0 with the player at 2 400 ms syncs to 2 400.
     * Polling starts after 500 ms unless paused.
     */
    private void refreshLyricPosition(boolean jumpTo, boolean pause, long duration, long position) {
        ThridPusher player = this.player;
        if (player == null) {
            return;
        }
        long playerPos = player.getPlayPositionMs();
        long songTime = position;
        if (songTime < playerPos) {
            songTime = playerPos;
        }
        updateLyricProgress(true, duration, songTime);
        if (!pause) {
            scheduleProgress(500);
        }
    }

    private KrcLyricsProtocol lyricFetcher;

    /**
     * Creates the krc storage directory on demand, so callers can always list or write into it.
     */
    private File getKrcDir(Context context) {
        File krcDir = StorageUtils.getDirectory(context, "krc");
        if (!krcDir.exists()) {
            krcDir.mkdirs();
        }
        return krcDir;
    }

    /**
     * Side effects: krcPath is set to the cached file, or to null, and a zero-length file is
     * deleted so it is fetched again. The first call in the process also triggers a one-time cache
     * cleanup.
     */
    private boolean hasCachedKrc(String hash) {
        File krcDir = getKrcDir(activity);
        File targetFile = new File(krcDir, hash + ".krc");
        boolean exist = targetFile.exists();
        if (exist) {
            if (targetFile.length() > 0) {
                krcPath = targetFile.getAbsolutePath();
            } else {
                krcPath = null;
                targetFile.delete();
                exist = false;
            }
        } else {
            krcPath = null;
        }
        if (!lyricCacheCleaned) {
            lyricCacheCleaned = true;
            cleanOldKrcCache();
        }
        return exist;
    }

    // Once the cached lyric files exceed the size limit, all of them except the current one are removed.
    private void cleanOldKrcCache() {
        File[] files = getKrcDir(activity).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".krc");
            }
        });
        // listFiles returns null when the directory cannot be read, and the cleanup is then
        // skipped.
        if (files == null) {
            return;
        }
        long totalSize = 0;
        for (File file : files) {
            if (file != null && file.isFile()) {
                totalSize += file.length();
            }
        }
        // krcPath was just set by hasCachedKrc, so the file for the song about to play survives
        // the cleanup.
        String exclude = krcPath;
        // The limit is 5 × 1024 × 1024 = 5 242 880 bytes. For example, 60 files of 100 KB each
        // total 6 144 000 bytes and are all deleted except the current one, while 4 MB of files
        // are left alone.
        if (totalSize > PLAY_CACHE_MAX_SIZE) {
            for (File file : files) {
                if (file.isFile() && !file.getAbsolutePath().equals(exclude)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Static, so the cleanup runs at most once per loaded class, shared by all instances.
     */
    private static boolean lyricCacheCleaned;
    private static final long PLAY_CACHE_MAX_SIZE = 5 * 1024 * 1024;

    /**
     * Needs a live player. Binds the shared controller to lyricView once, parses krcPath, pads the
     * intro, hands the lines to both controller and view, then jumps to the position. Returns
     * false, and only resyncs, when the file is missing or parsing yields no lines.
     */
    private boolean loadLocalLyric(boolean pause, long songDuration, long seekMs) {
        if (player == null) {
            return false;
        }
        inflateLyricView();
        if (lyricPlayer == null) {
            lyricPlayer = LyricController.getInstance();
            lyricPlayer.bindView(lyricView);
        }
        if (FileIoUtils.exists(krcPath)) {
            LyricInfo data = null;
            try {
                data = lyricPlayer.loadLyric(krcPath);
                // Set even when the parsed result or its lines turn out null; only a thrown
                // exception leaves it unchanged.
                lyricLoaded = true;
            } catch (Exception e) {
                FxLogger.debug(TAG, Log.getStackTraceString(e));
            }
            if (data != null && data.lyricData != null) {
                padLyricWithIntro(data);
                lyricPlayer.setLyricData(data.lyricData);
                lyricView.setLyricData(data.lyricData);
                refreshLyricPosition(true, pause, songDuration, seekMs);
                return true;
            }
        }
        refreshLyricPosition(false, pause, songDuration, seekMs);
        return false;
    }

    // When the first line starts after more than 3 s, it is moved 3 s earlier and gets three
    // one-second dots in front of it as a countdown.
    private void padLyricWithIntro(LyricInfo data) {
        long[] rowBeginTime = data.lyricData.getRowBeginTime();
        // Returns unchanged when the first row begins within 3 s, because moving it 3 s earlier
        // would take it below zero. At least one row is assumed.
        if (rowBeginTime[0] <= 3000) {
            return;
        }
        // The six slots alternate a dot and a space. Begin times of (j+1)/2 × 1000 give 0, 1000,
        // 1000, 2000, 2000 and 3000 ms, and the delays are 1000, 0, 1000, 0, 1000 and 0. Each dot
        // therefore lasts one second and each space has zero length.
        final int padCount = 6;
        final long padDuration = 3000;
        String[][] words = data.lyricData.getWords();
        // New arrays are built for the first row only. Later rows keep their original arrays.
        String[][] paddedWords = new String[words.length][];
        for (int i = 0; i < words.length; i++) {
            if (i == 0) {
                paddedWords[i] = new String[words[i].length + padCount];
                for (int j = 0; j < paddedWords[i].length; j++) {
                    if (j < padCount) {
                        paddedWords[i][j] = (j % 2 == 0) ? "•" : " ";
                    } else {
                        paddedWords[i][j] = words[i][j - padCount];
                    }
                }
            } else {
                paddedWords[i] = words[i];
            }
        }
        data.lyricData.setWords(paddedWords);
        long[][] wordBeginTime = data.lyricData.getWordBeginTime();
        long[][] paddedWordBeginTime = new long[wordBeginTime.length][];
        for (int i = 0; i < paddedWordBeginTime.length; i++) {
            if (i == 0) {
                paddedWordBeginTime[i] = new long[wordBeginTime[i].length + padCount];
                for (int j = 0; j < paddedWordBeginTime[i].length; j++) {
                    if (j < padCount) {
                        int interval = 1000;
                        paddedWordBeginTime[i][j] = (j + 1) / 2 * interval;
                    } else {
                        // This pairs with the row start moving 3 000 ms earlier below. For a row
                        // starting at 8 000 ms, a word at offset 0 becomes offset 3 000 in a row
                        // that now starts at 5 000 ms.
                        paddedWordBeginTime[i][j] = wordBeginTime[i][j - padCount] + padDuration;
                    }
                }
            } else {
                paddedWordBeginTime[i] = wordBeginTime[i];
            }
        }
        data.lyricData.setWordBeginTime(paddedWordBeginTime);
        long[][] wordDelayTime = data.lyricData.getWordDelayTime();
        long[][] paddedWordDelayTime = new long[wordDelayTime.length][];
        for (int i = 0; i < paddedWordDelayTime.length; i++) {
            if (i == 0) {
                paddedWordDelayTime[i] = new long[wordDelayTime[i].length + padCount];
                for (int j = 0; j < paddedWordDelayTime[i].length; j++) {
                    if (j < padCount) {
                        paddedWordDelayTime[i][j] = (j % 2 == 0) ? 1000 : 0;
                    } else {
                        paddedWordDelayTime[i][j] = wordDelayTime[i][j - padCount];
                    }
                }
            } else {
                paddedWordDelayTime[i] = wordDelayTime[i];
            }
        }
        data.lyricData.setWordDelayTime(paddedWordDelayTime);
        // The row start is changed in place, because the array returned by getRowBeginTime is
        // modified directly.
        rowBeginTime[0] -= 3000;
        // The first row's duration grows by the same 3 000 ms, so its end time stays where it was.
        data.lyricData.getRowDelayTime()[0] += 3000;
    }

    /**
     * Inflates on demand and shows the panel with a fully opaque handle and the focused
     * background, then restarts auto-hide. Without a headset, the tip animation plays.
     */
    private void showLyricView() {
        inflateLyricView();
        if (lyricLayout != null) {
            lyricLayout.setVisibility(View.VISIBLE);
        }
        pauseButton.setVisibility(View.VISIBLE);
        lyricHandleLayout.setVisibility(View.VISIBLE);
        lyricHandleLayout.setAlpha(1f);
        lyricHandleBg.setBackgroundResource(R.drawable.fa_star_song_lyric_focus_bg);
        if (!HeadsetUtils.isHeadsetConnected()) {
            playHeadsetTipAnimation();
        }
        lastTouchTime = System.currentTimeMillis();
        scheduleAutoHide();
    }

    /**
     * Stops the progress poll and the auto-hide loop, and resets the bar to zero. Views are
     * null-checked, so it also works before inflation.
     */
    private void hideLyricView() {
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(autoHideRunnable);
        if (lyricLayout != null) {
            lyricLayout.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * The sequence is built once. The tip slides in from -70 dp while fading in over 500 ms, waits
     * 3 s, then slides to 35 dp while fading out. When the fade-out starts, the action layout is
     * made visible at alpha 0, its slide-in starts with a 3 s delay, and hideActionRunnable is
     * posted for 3 s later.
     */
    private void playHeadsetTipAnimation() {
        if (!lyricInflated) {
            return;
        }
        if (tipAnimator == null) {
            final float startTip = SystemUtils.dpToPx(getActivity3(), -70);
            final float showing = 0f;
            final float endTip = SystemUtils.dpToPx(getActivity3(), 35);
            Animator tipSlideIn = ObjectAnimator.ofFloat(headsetTipView, "translationX", startTip, showing);
            tipSlideIn.setDuration(500);
            Animator tipFadeIn = ObjectAnimator.ofFloat(headsetTipView, "alpha", 0f, 1.0f);
            tipFadeIn.setDuration(500);
            AnimatorSet tipShow = new AnimatorSet();
            tipShow.playTogether(tipSlideIn, tipFadeIn);
            Animator tipSlideOut = ObjectAnimator.ofFloat(headsetTipView, "translationX", showing, endTip);
            tipSlideOut.setDuration(500);
            Animator tipFadeOut = ObjectAnimator.ofFloat(headsetTipView, "alpha", 1.0f, 0f);
            tipFadeOut.setDuration(500);
            AnimatorSet tipHide = new AnimatorSet();
            tipHide.playTogether(tipSlideOut, tipFadeOut);
            tipHide.setStartDelay(3000);
            tipAnimator = new AnimatorSet();
            tipAnimator.playSequentially(tipShow, tipHide);
            tipHide.addListener(new AnimationCallbacks.AnimatorAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each listener callback checks isUnavailable, because the animation can still
                    // be running after the presenter's views stop being used.
                    if (!isUnavailable()) {
                        if (actionAnimator == null) {
                            final float actionStartX = SystemUtils.dpToPx(getActivity3(), -60);
                            final float actionShownX = 0f;
                            Animator actionSlideIn = ObjectAnimator.ofFloat(actionLayout, "translationX", actionStartX, actionShownX);
                            actionSlideIn.setDuration(500);
                            Animator actionFadeIn = ObjectAnimator.ofFloat(actionLayout, "alpha", 0f, 1.0f);
                            actionFadeIn.setDuration(500);
                            actionAnimator = new AnimatorSet();
                            actionAnimator.playTogether(actionSlideIn, actionFadeIn);
                            actionAnimator.setStartDelay(3000);
                            hideActionRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isUnavailable()) {
                                        actionLayout.setVisibility(View.GONE);
                                    }
                                }
                            };
                        }
                        // A slide-in that is still running is cancelled so start() restarts it
                        // from the beginning.
                        if (actionAnimator.isStarted()) {
                            actionAnimator.cancel();
                        }
                        actionLayout.postDelayed(hideActionRunnable, 3000);
                        actionLayout.setAlpha(0f);
                        actionLayout.setVisibility(View.VISIBLE);
                        actionAnimator.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isUnavailable()) {
                        headsetTipView.setVisibility(View.GONE);
                    }
                }
            });
            // Cancelling the whole sequence also removes the pending hide and hides both the
            // action layout and the tip.
            tipAnimator.addListener(new AnimationCallbacks.AnimatorAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!isUnavailable()) {
                        actionLayout.removeCallbacks(hideActionRunnable);
                        actionLayout.setVisibility(View.GONE);
                        headsetTipView.setVisibility(View.GONE);
                    }
                }
            });
        }
        // A running sequence is cancelled, the action view is reset to hidden and the tip is made
        // visible before it starts over.
        if (tipAnimator.isStarted()) {
            tipAnimator.cancel();
        }
        // Alpha 0 is set before starting, so the tip does not show at full opacity before the
        // fade-in's first frame.
        headsetTipView.setAlpha(0f);
        headsetTipView.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);
        tipAnimator.start();
    }

    /**
     * Cancelling a started tipAnimator fires its cancel listener, which also hides the tip and the
     * action layout.
     */
    private void cancelTipAnimations() {
        if (tipAnimator != null && tipAnimator.isStarted()) {
            tipAnimator.cancel();
        }
        if (actionAnimator != null && actionAnimator.isStarted()) {
            actionAnimator.cancel();
        }
    }

    public boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Shows "singer - song", or just the song, cleaned by TextFilter, with the marquee on. An
     * empty song name clears the title and hides the view instead.
     */
    public void showSongTitle(String singer, String song) {
        if (songNameView != null && !TextUtils.isEmpty(song)) {
            String txt = !TextUtils.isEmpty(singer) ? singer + titleSeparator + song : song;
            songNameView.setText(TextFilter.cleanTitle(txt));
            songNameView.setEnableMarquee(true);
        } else {
            clearSongTitle();
        }
    }

    public void clearSongTitle() {
        if (songNameView != null) {
            songNameView.setText("");
            songNameView.setEnableMarquee(false);
            songNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces playRecord with a new snapshot. resumeSong and stopPlayer read and update
     * its seekMs and paused fields.
     */
    public void setPlayRecord(String path, String singerName, String songName, String hash, int bitRate, int songId, long seekMs, boolean paused, long mixSongId, long streamPtr, long fileSize, boolean isVip) {
        playRecord = new PlayRecord(path, singerName, songName, hash, bitRate, songId, seekMs, paused, mixSongId, streamPtr, fileSize, isVip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fx_collect_song_btn && !UserSession.isLoggedIn()) {
            AppHelper.showLogin(getContext());
        }
    }

    /**
     * While a request is pending, only events for the awaited hash count. Status 1 leads to
     * playback, statuses 3 and 4 show the failure view, and any other status shows progress. The
     * pause button stays hidden until playback replaces it.
     */
    private void onDownloadUpdate(DownloadItem item) {
        if (isUnavailable() || !pendingRequest) {
            return;
        }
        String hash = item.getHash();
        if (!hash.equals(pendingHash)) {
            return;
        }
        inflateLyricView();
        pauseButton.setVisibility(View.GONE);
        int downloadState = item.getStatus();
        switch (downloadState) {
            case 1:
                // The stream pointer and VIP flag come from playRecord; without a record they are
                // 0 and false.
                long streamPtr = playRecord != null ? playRecord.streamPtr : 0;
                showDownloadedLyric(item, streamPtr, playRecord != null && playRecord.isVip);
                break;
            case 3:
            case 4:
                showLoadFailed(item, false);
                break;
            default:
                showDownloadProgress(item);
        }
    }

    /**
     * Ignored while the panel is hidden. Non-VIP files must pass SongFileVerifier for their hash,
     * or the failure view appears. Without a display name, the singer is cut out of the song name:
     * "Song A Singer B" with singer "Singer B" gives "Song A ".
     */
    private void showDownloadedLyric(DownloadItem item, long streamPtr, boolean isVip) {
        if (lyricLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!isVip && !SongFileVerifier.isValidFile(item.getPath(), item.getHash())) {
            showLoadFailed(item, isVip);
            return;
        }
        hideLoading();
        String displayName = item.getDisplayName();
        String songName = item.getName();
        String singer = item.getSinger();
        if (TextUtils.isEmpty(displayName)) {
            displayName = songName != null && singer != null ? songName.replace(singer, "") : songName;
        }
        // The pending state is cleared before playSong, which clears it again.
        pendingHash = null;
        pendingRequest = false;
        // Playback starts only when no song request is active.
        if (!SongRoomState.hasSongRequest()) {
            playSong(item.getPath(), singer, displayName, item.getHash(), item.getBitRate(), item.getSongId(), item.getMixSongId(), streamPtr, item.getSize(), isVip);
        }
    }

    private void showDownloadProgress(DownloadItem item) {
        // Percentage of progress over size: 3 000 000 of 4 000 000 gives 75, clamped to 0–100. A
        // size of 0 gives infinity, cast to Integer.MAX_VALUE and clamped to 100, or NaN when
        // progress is 0, which casts to 0.
        int percent = (int) (1.0f * item.getProgress() / item.getSize() * 100);
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        showLoading();
        loadingTipsView.setText(getActivity3().getString(R.string.fa_mobile_live_song_lyric_loading_tips, percent + "%"));
        showSongTitle(item.getSinger(), item.getDisplayName());
    }

    /**
     * Forces the panel visible and turns the failure view into a retry button. The retry restarts
     * the same download with the item's stored singer, name, ids and multi-track flag.
     */
    private void showLoadFailed(final DownloadItem item, boolean isVip) {
        if (lyricLayout == null) {
            return;
        }
        if (lyricLayout.getVisibility() != View.VISIBLE) {
            lyricLayout.setVisibility(View.VISIBLE);
        }
        showLoadFail();
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.startDownload(item.getHash(), item.getSinger(), item.getDisplayName(), item.getSongId(), item.getAlbumId(), item.getMultiTrack() == 1, item.getMixSongId());
            }
        });
    }

    /**
     * Called from inflateLyricView. All three views exist only after inflation.
     */
    private void bindLoadingViews(View container) {
        loadingView = container.findViewById(R.id.fa_song_loading);
        loadFailView = container.findViewById(R.id.fa_song_loading_fail);
        loadingTipsView = (TextView) container.findViewById(R.id.fa_lyric_song_loading_tips_text);
    }

    /**
     * Returns early when loading is already shown, so repeated progress ticks only update the
     * text.
     */
    private void showLoading() {
        if (lyricLayout.getVisibility() != View.VISIBLE) {
            lyricLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hideLyricControls();
        hideScore();
    }

    /**
     * Brings back the controls that showLoading and showLoadFail hid.
     */
    private void hideLoading() {
        loadFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        showLyricControls();
    }

    private void showLoadFail() {
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        hideLyricControls();
        hideScore();
    }

    /**
     * The mode button is not touched here; updateTrackMode decides whether it shows. The previous
     * and next buttons follow updateControlVisibility.
     */
    private void showLyricControls() {
        if (!lyricInflated) {
            return;
        }
        lyricView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        sizeButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        updateControlVisibility();
    }

    /**
     * INVISIBLE keeps each control's layout space. The close button stays visible so a loading or
     * failed song can still be ended, and the headset tip is removed entirely.
     */
    private void hideLyricControls() {
        if (!lyricInflated) {
            return;
        }
        lyricView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        sizeButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        lastButton.setVisibility(View.INVISIBLE);
        modeButton.setVisibility(View.INVISIBLE);
        headsetTipView.setVisibility(View.GONE);
    }

    /**
     * Clears and hides the score label and value; does nothing before inflation.
     */
    private void hideScore() {
        if (!lyricInflated) {
            return;
        }
        scoreView.setVisibility(View.GONE);
        scoreLabel.setVisibility(View.GONE);
        scoreView.setText("");
        lyricView.getVisibility();
    }

    /**
     * Skipped when skip is set. A finished download (status 1 with a path) plays at once, unless
     * it is the same hash already loaded and songUpdated is false. Otherwise the song is requested
     * and a PlayRecord with an empty path is stored for when the download reports back. Only the
     * PlayRecord receives the argument mixSongId; playSong uses the item's.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void onSongChanged(String singer, String song, String songHash, int bitrate, int songId, boolean songUpdated, long mixSongId, boolean skip, String tag, long songFileSize) {
        if (skip) {
            return;
        }
        DownloadItem item = downloadManager.getDownloadItem(songHash);
        if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getStatus() == 1) {
            if (songHash.equals(this.songHash) && !songUpdated) {
                return;
            }
            playSong(item.getPath(), singer, song, songHash, bitrate, songId, item.getMixSongId(), 0, 0, false);
        } else {
            requestSong(songHash, song, singer);
            setPlayRecord("", singer, song, songHash, bitrate, songId, 0, false, mixSongId, 0, songFileSize, false);
        }
    }

    /**
     * The current panel is kept only when it is inflated and already waiting for this same hash;
     * any other request stops the player first. pendingRequest is set last, so onDownloadUpdate
     * only then starts acting on this hash.
     */
    public void requestSong(String songHash, String song, String singer) {
        if (!lyricInflated || lyricLayout == null || songHash == null || !songHash.equals(pendingHash)) {
            stopPlayer();
        } else {
            lyricLayout.setVisibility(View.VISIBLE);
        }
        pendingHash = songHash;
        showSongTitle(singer, song);
        pendingRequest = true;
    }

    /**
     * Records songHash once per song; repeat calls for the same hash return early.
     */
    private void markSongRequested() {
        if (!TextUtils.isEmpty(lastSongHash) && lastSongHash.equals(songHash)) {
            return;
        }
        lastSongHash = songHash;
    }

    /**
     * Maps the event onto onSongChanged's arguments: forceRestart becomes songUpdated and ignored
     * becomes skip.
     */
    public void onEventMainThread(SongChangeEvent event) {
        if (event == null) {
            return;
        }
        onSongChanged(event.singerName, event.songName, event.songHash, event.bitRate, event.songId, event.forceRestart, event.streamPtr, event.ignored, event.tag, event.fileSize);
    }

    /**
     * Posts user, room, hash and id to the start endpoint only when both hash and id are set.
     * Success, failure and network errors are all ignored.
     */
    private void reportSongStart() {
        if (!TextUtils.isEmpty(songHash) && songId > 0) {
            final JSONObject postData = new JSONObject();
            try {
                postData.put("std_kid", UserSession.getAccountId());
                postData.put("roomId", RoomState.getCurrentChatId());
                postData.put("songHash", songHash);
                postData.put("songId", songId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.SONG_START_SING.getUrl()).usePost().setParams(postData)
                    .execute(new ResponseCallbacks.BaseCallback() {
                @Override
                public void onSuccess(String json) {
                }

                @Override
                public void onFail(Integer errorCode, String exception) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    /**
     * Same payload and guard as reportSongStart, sent to the pause endpoint with the reply
     * ignored.
     */
    private void reportSongPause() {
        if (!TextUtils.isEmpty(songHash) && songId > 0) {
            final JSONObject postData = new JSONObject();
            try {
                postData.put("std_kid", UserSession.getAccountId());
                postData.put("roomId", RoomState.getCurrentChatId());
                postData.put("songHash", songHash);
                postData.put("songId", songId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.SONG_PAUSE_SING.getUrl()).usePost().setParams(postData)
                    .execute(new ResponseCallbacks.BaseCallback() {
                @Override
                public void onSuccess(String json) {
                }

                @Override
                public void onFail(Integer errorCode, String exception) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    /**
     * Sent without a hash or id check, unlike start and pause. Only end type 2, the close dialog's
     * path with a current song, reacts to the reply. Success, or one of three listed error codes,
     * dismisses the dialog, stops the player and unmutes the room. Any other failure shows a retry
     * toast and leaves playback running. Types 1 and 3 ignore the reply.
     */
    private void reportSongEnd(final DialogInterface dialog, final int endType) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("std_kid", UserSession.getAccountId());
            postData.put("roomId", RoomState.getCurrentChatId());
            postData.put("songHash", songHash);
            postData.put("songId", songId);
            postData.put("endType", endType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.SONG_STOP_SING.getUrl()).usePost().setParams(postData)
                .execute(new ResponseCallbacks.BaseCallback() {
            @Override
            public void onSuccess(String json) {
                if (endType == 2) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    stopPlayer();
                    RoomState.setMuted(false);
                }
            }

            @Override
            public void onFail(Integer errorCode, String exception) {
                if (endType == 2) {
                    if (errorCode != null && (errorCode == 1000510009 || errorCode == 1000510010 || errorCode == 1000510014)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        stopPlayer();
                        RoomState.setMuted(false);
                    } else {
                        ToastUtils.showShort("结束失败，请重试");
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (endType == 2) {
                    // A network failure during a confirmed stop keeps the dialog open and the song
                    // playing.
                    ToastUtils.showShort(R.string.fa_no_network_tips);
                }
            }
        });
    }

    /**
     * An event of this type ends an active song with type 3 and resets the player. The panel is
     * hidden even when no song is active.
     */
    public void onEventMainThread(SongFriendPlaceholder event) {
        if (event == null) {
            return;
        }
        if (player != null && currentSong != null) {
            reportSongEnd(null, 3);
            syncRoomSong(null);
            resetPlayer(true);
        }
        hideLyricView();
    }

    /**
     * Snapshot of a song's source and play position. The constructor always sets seekMs, and
     * stopPlayer later overwrites it with the live position before a reset.
     */
    private static class PlayRecord {
        private long seekMs = -1;
        private String path;
        private String singerName;
        private String songName;
        private String songHash;
        private int bitRate;
        private int songIdValue;
        private boolean paused;
        private long mixSongId;
        private long streamPtr;
        private boolean isVip;
        private long fileSize;

        public PlayRecord(String path, String singerName, String songName, String songHash, int bitRate, int songIdValue, long seekMs, boolean paused, long mixSongId, long streamPtr, long fileSize, boolean isVip) {
            this.path = path;
            this.singerName = singerName;
            this.songName = songName;
            this.songHash = songHash;
            this.bitRate = bitRate;
            this.songIdValue = songIdValue;
            this.seekMs = seekMs;
            this.paused = paused;
            this.mixSongId = mixSongId;
            this.streamPtr = streamPtr;
            this.isVip = isVip;
            this.fileSize = fileSize;
        }
    }

    /**
     * Describes the song now playing. resumeSong fills it from its arguments and the file on disk,
     * and playLyric reads the name, hash, length and fromSource from it.
     */
    public static class SongEntity {
        private long songId;
        private String songName;
        private String singerName;
        private String songHash;
        private long songLength;
        private long position;
        private int fromSource;
        private long fileSize;
        private int bitRate;
        private long mixSongId;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Single-line key:value dump of every field.
            builder.append("songId:").append(songId).append(",songName:").append(songName).append(",singerName:").append(singerName).append(",songHash:").append(songHash).append(",mixSongId:").append(mixSongId).append(",songLength:").append(songLength).append(",position:").append(position).append(",songFileSize:").append(fileSize).append(",bitRate:").append(bitRate).append(",from:").append(fromSource);
            return builder.toString();
        }

        /**
         * A missing name or hash makes resumeSong stop before setting currentSong, loading lyrics
         * or reporting the start.
         */
        public boolean isIncomplete() {
            return TextUtils.isEmpty(songName) || TextUtils.isEmpty(songHash);
        }
    }
}
