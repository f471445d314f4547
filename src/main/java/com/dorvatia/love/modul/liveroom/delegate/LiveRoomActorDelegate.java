/*
 * Runs the three on-screen seats of a live room (matchMakerSeat, maleSeat, femaleSeat) and the
 * publishing side of the room's audio and video. Seat content comes from RoomState actors through
 * reloadSeats and bindActor. Publishing goes through a lazily created ZegoController, and its
 * StatusListener and PlayerEventListener callbacks switch each seat's placeholder and loading
 * spinner and report most outcomes upward as numbered messages through dispatchMessage. IM command
 * listeners (rank updates and mic closing) and EventBus events feed back into the same seats,
 * matched by each holder's seatUserId. attachView must run before any other method, because nearly
 * every path reads the bound views or seat holders. Either initPublisher or startPublish must
 * create the controller before loginRoom or toggleTorch. onDestroy removes the IM listeners and
 * releases the controller.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.image.transform.CircleTransformation;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity.RoomActorEntity;
import com.dorvatia.love.modul.liveroom.delegate.beauty.EffectParam;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterItem;
import com.dorvatia.love.modul.liveroom.entity.FaZegoStreamInfo;
import com.dorvatia.love.modul.liveroom.entity.MagicRankResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.MagicRankResponseEntity.MagicRankEntity;
import com.dorvatia.love.modul.liveroom.entity.PushStreamInfo;
import com.dorvatia.love.modul.liveroom.entity.SendWeixinEntity;
import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.event.JoinPriceEvent;
import com.dorvatia.love.modul.liveroom.event.PositionEvent;
import com.dorvatia.love.modul.liveroom.event.StateEvent;
import com.dorvatia.love.modul.liveroom.immessage.CloseMikeMsg;
import com.dorvatia.love.modul.liveroom.immessage.UpdateRankMsg;
import com.dorvatia.love.modul.liveroom.media.inner.PlayerEventListener;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendPlaceholder;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.PlayerAdapter.ZegoController;
import com.zaltatro.common.PlayerAdapter.ZegoRoomManager;
import com.zaltatro.dorvatia.allinone.base.util.NetworkUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONObject;

/**
 * View clicks from every seat and from the room-level buttons arrive in onClick, and publisher and
 * player callbacks arrive through the two listener interfaces.
 */
public class LiveRoomActorDelegate extends BaseRoomPresenter
        implements View.OnClickListener, StatusListener, PlayerEventListener {
    /**
     * Stays null until the first initPublisher or startPublish call. After that it is reused,
     * including after stopPublish, so a later startPublish takes its reuse branch instead of a
     * full init.
     */
    private ZegoController zegoController;
    /**
     * Set only by startPreview, and only when a controller exists. No code here clears it again.
     */
    private boolean previewing;
    /**
     * Holds the stream info most recently passed to initPublisher, and stopPublish clears it.
     * onStreamUpdate reads it to skip the local stream; while it is null, every reported stream is
     * treated as remote.
     */
    private PushStreamInfo pushStreamInfo;
    /**
     * Mirrors what was last sent to enableTorch. It is forced to false on each stream setup, and
     * switchCamera, stopPublish and onDestroy call toggleTorch to turn the torch off first when it
     * is on.
     */
    private boolean torchOn;
    private ActorSeatHolder matchMakerSeat;
    private ActorSeatHolder maleSeat;
    private ActorSeatHolder femaleSeat;
    private View actorContainer;
    /**
     * Rebuilt on every push success as accountId + "_" + millis, for example "42_123456".
     */
    private String sessionId = "";
    /**
     * Reset to 0 on every push success and incremented once per full batch of quality callbacks
     * counted in qualityCounter.
     */
    private int reportCount = 0;
    /**
     * Counts qualifying onPublishQuality calls and wraps to 0 each time it reaches
     * ApiEndpoints.RETRY_COUNT.
     */
    private int qualityCounter;
    private LinearLayout joinMicSettingLayout;
    private View maleWeixinTips;
    private View femaleWeixinTips;
    private ConstraintLayout dateProcessLayout;
    private TextView dateProcessText;
    private ImageView dateProcessIcon;
    private TextView dateProcessGuestTip;
    private ImageView dateProcessTri;
    private View dateProcessBg;

    private ImageView dateHelperImg;
    private TextView dateHelperTv;
    private TextView dateHelperTipTv;
    private ImageView dateHelperTipClose;
    private LinearLayout dateHelperTipLayout;

    private LinearLayout topicLayout;
    private LinearLayout topicContextLayout;
    private ImageView topicTriTwo;
    private TextView topicTipText;

    /**
     * Registered for IM type 2001 in the constructor. It reloads one seat's rank icons with
     * emptyVisible false, so an empty or failed reload leaves the icons already shown.
     */
    private TypedCommandDispatcher<UpdateRankMsg> rankListener = new TypedCommandDispatcher<UpdateRankMsg>(UpdateRankMsg.class) {

        @Override
        public void onContent(UpdateRankMsg content) {
            // A zero or negative id cannot match any occupied seat, because empty seats keep
            // seatUserId 0, so such messages are dropped.
            if (content.kugouId > 0) {
                loadMagicRank(content.kugouId, false);
            }
        }
    };
    /**
     * Runs every delayed runnable posted on the presenter's behalf. onDestroy removes all of its
     * callbacks and messages, so pending tip hides cannot run after teardown.
     */
    private WeakRefHandler handler = new WeakRefHandler(this);

    /**
     * Each listener added here has a matching removeMessageListener in onDestroy. Without that,
     * the IM manager would keep calling into a destroyed presenter.
     */
    public LiveRoomActorDelegate(Activity context, LiveRoomHost liveRoomHost) {
        super(context, liveRoomHost);
        IMManager.getInstance().addMessageListener(2001, rankListener);
        IMManager.getInstance().addMessageListener(1019, closeMikeListener);
    }

    /**
     * Reaches the presenter only through a WeakReference, so a queued message does not keep the
     * presenter reachable.
     */
    private static class WeakRefHandler extends Handler {
        private static WeakReference<LiveRoomActorDelegate> delegateRef;

        private WeakRefHandler(LiveRoomActorDelegate liveRoomActorDelegate) {
            delegateRef = new WeakReference<>(liveRoomActorDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the presenter has been collected are dropped. what == 1
            // is the only case handled, and it shows the actor container.
            if (delegateRef != null && delegateRef.get() != null) {
                LiveRoomActorDelegate delegate = delegateRef.get();
                switch (msg.what) {
                case 1:
                    if (delegate.actorContainer != null) {
                        delegate.actorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * True once startPreview has run with a controller present.
     */
    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * The base class binds first, and bindViews relies on that. bindViews calls this.findViewById
     * for the three seat roots, which goes through the base class.
     */
    @Override
    public void attachView(View itemView) {
        super.attachView(itemView);
        bindViews(itemView);
    }

    /**
     * Looks up every view once and builds the three ActorSeatHolders. It then splits the layout by
     * role: role 1 gets the invite and fee-setting UI and the date helper, and every other role
     * gets the apply-to-join UI and the date-process entry.
     */
    private void bindViews(View itemView) {
        joinMicSettingLayout = (LinearLayout) itemView.findViewById(R.id.cp_join_mic_setting_layout);
        dateProcessLayout = (ConstraintLayout) itemView.findViewById(R.id.cp_date_process_layout);
        dateProcessGuestTip = (TextView) itemView.findViewById(R.id.cp_date_process_guest_tip);
        dateProcessTri = (ImageView) itemView.findViewById(R.id.cp_live_tri_one);
        topicLayout = (LinearLayout) itemView.findViewById(R.id.cp_live_topic_layout);
        topicContextLayout = (LinearLayout) itemView.findViewById(R.id.cp_live_topic_context);
        topicTriTwo = (ImageView) itemView.findViewById(R.id.cp_live_tri_two);
        topicTipText = (TextView) itemView.findViewById(R.id.cp_topic_tip);
        joinMicSettingLayout.setOnClickListener(this);
        topicContextLayout.setOnClickListener(this);
        // Each holder is given this presenter as its click listener, so gift, info, follow, rank,
        // logo, mike, weixin and beckoning clicks from every seat end up in onClick.
        matchMakerSeat = new ActorSeatHolder(this.findViewById(R.id.yd_liveroom_actor_match_maker), this);
        maleSeat = new ActorSeatHolder(this.findViewById(R.id.yd_liveroom_actor_male), this);
        femaleSeat = new ActorSeatHolder(this.findViewById(R.id.yd_liveroom_actor_female), this);
        actorContainer = itemView.findViewById(R.id.yd_liveroom_actor);
        maleWeixinTips = actorContainer.findViewById(R.id.cp_male_weixin_tips_layout);
        femaleWeixinTips = actorContainer.findViewById(R.id.cp_female_weixin_tips_layout);
        // These per-seat tweaks are fixed for the whole session: the seat backgrounds, no apply
        // button, height divider or age on the matchmaker seat, and no price on the female seat.
        maleSeat.holderView.setBackgroundResource(R.drawable.cp_liveroom_male_holder_bg);
        femaleSeat.holderView.setBackgroundResource(R.drawable.cp_liveroom_female_holder_bg);
        matchMakerSeat.applyJoinView.setVisibility(View.GONE);
        matchMakerSeat.heightInfoDivider.setVisibility(View.GONE);
        matchMakerSeat.ageText.setVisibility(View.GONE);
        femaleSeat.joinPriceText.setVisibility(View.GONE);
        dateProcessBg = itemView.findViewById(R.id.cp_date_process_bg);
        dateProcessText = (TextView) itemView.findViewById(R.id.cp_date_process);
        dateProcessIcon = (ImageView) itemView.findViewById(R.id.cp_date_process_ic);
        dateHelperImg = (ImageView) itemView.findViewById(R.id.cp_date_helper_img);
        dateHelperTv = (TextView) itemView.findViewById(R.id.cp_date_helper_tv);
        dateHelperTipTv = (TextView) itemView.findViewById(R.id.cp_date_helper_tip_tv);
        dateHelperTipClose = (ImageView) itemView.findViewById(R.id.cp_date_helper_tip_close);
        dateHelperTipLayout = (LinearLayout) itemView.findViewById(R.id.cp_date_helper_tip_ll);
        dateHelperTipClose.setOnClickListener(this);
        dateProcessBg.setOnClickListener(this);
        dateHelperTv.setOnClickListener(this);
        dateHelperImg.setOnClickListener(this);
        // Role 1 is the role whose own seat is matchMakerSeat (see getSeatByRole).
        if (RoomState.resolveRole() == 1) {
            maleSeat.joinText.setText("邀请相亲");
            femaleSeat.joinText.setText("邀请相亲");
            maleSeat.joinPriceText.setVisibility(View.GONE);
            joinMicSettingLayout.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.VISIBLE);
            dateProcessBg.setVisibility(View.GONE);
            dateProcessText.setVisibility(View.GONE);
            dateProcessIcon.setVisibility(View.GONE);
            dateProcessGuestTip.setVisibility(View.GONE);
            dateProcessTri.setVisibility(View.GONE);
            dateHelperImg.setVisibility(View.VISIBLE);
            dateHelperTv.setVisibility(View.VISIBLE);
            // The saved switch defaults to true, so role 1 sees the helper tip on first use until
            // it is switched off. Showing it also starts the 10 s auto-hide.
            setDateHelperTipVisible(
                    (Boolean) SharedPrefs.getSharedData("liveroom_date_process_switch", true));
            // Role 1 never sees follow, gift, beckoning or the user-info group on its own seat.
            matchMakerSeat.hideSeatExtras();
            // CPApplication.isReportMicSet is a process-wide flag, so the show event is reported
            // at most once per process, not once per room.
            if (!CPApplication.isReportMicSet) {
                CPApplication.isReportMicSet = true;
                EventReporter.onEvent("qb_room_feesetting_btn_show");
            }
        } else {
            maleSeat.joinText.setText("申请上麦");
            femaleSeat.joinText.setText("申请上麦");
            // Users who are not big users and hold at least one coupon see the coupon text,
            // formatted with the number 1. Everyone else sees the plain price text.
            int couponCount = CouponManager.getInstance().getCouponCount();
            if (!UserSession.isBigUser() && couponCount > 0) {
                maleSeat.joinPriceText.setText(String.format(AppResources.getString(R.string.cp_join_coupon), 1));
            } else {
                maleSeat.joinPriceText.setText(AppResources.getString(R.string.cp_join_price));
            }
            joinMicSettingLayout.setVisibility(View.GONE);
            dateProcessBg.setVisibility(View.VISIBLE);
            dateProcessText.setVisibility(View.VISIBLE);
            dateProcessIcon.setVisibility(View.VISIBLE);
            // The key includes the account id, for example "liveroom_date_process_tip42". The flag
            // is written as soon as the tip is shown, so each account sees this guest tip on its
            // first attach only.
            if (!((Boolean) SharedPrefs.getSharedData(
                    "liveroom_date_process_tip" + UserSession.getAccountId(),
                    false))) {
                dateProcessGuestTip.setVisibility(View.VISIBLE);
                dateProcessTri.setVisibility(View.VISIBLE);
                SharedPrefs.writeSharedDataDefault("liveroom_date_process_tip" + UserSession.getAccountId(),
                        true);
            }
            dateHelperImg.setVisibility(View.GONE);
            dateHelperTv.setVisibility(View.GONE);
            setDateHelperTipVisible(false);
            // Hides the guest tip after 5 s even if it was never shown. Any click handled by
            // onClick hides it sooner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dateProcessGuestTip.setVisibility(View.GONE);
                    dateProcessTri.setVisibility(View.GONE);
                }
            }, 5000);
        }
        // This replaces the click listener that the ActorSeatHolder constructor set on the male
        // apply button. Clicks here no longer reach onClick's apply-join branch.
        maleSeat.applyJoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomState.resolveRole() == 1) {
                    // Role 1 records which seat was tapped under accountId + "_invite_check": 0
                    // for the male seat, 1 for the female seat. This happens before dispatching,
                    // and only for a positive account id.
                    if (UserSession.getAccountId() > 0) {
                        SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_invite_check", 0);
                    }
                    dispatchMessage(obtainMessage(1000033));
                } else {
                    dispatchMessage(obtainMessage(1000042));
                }
            }
        });
        // Mirrors the male seat's handler but stores 1, so the stored value tells the two seats
        // apart.
        femaleSeat.applyJoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomState.resolveRole() == 1) {
                    if (UserSession.getAccountId() > 0) {
                        SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_invite_check", 1);
                    }
                    dispatchMessage(obtainMessage(1000033));
                } else {
                    dispatchMessage(obtainMessage(1000042));
                }
            }
        });
    }

    /**
     * Binds each seat to its RoomState actor and passes the seat's role (1, 2, 3) as myRole. The
     * matchmaker seat must be bound first: binding a userType 1 actor hides the weixin buttons on
     * all three seats, and the guest bindings that follow can show them again.
     */
    public void reloadSeats() {
        matchMakerSeat.bindActor(RoomState.getAnchorActor(), 1);
        maleSeat.bindActor(RoomState.getGuestActor(), 2);
        femaleSeat.bindActor(RoomState.getViewerActor(), 3);
    }

    /**
     * Each holder ignores the message unless the message's target id equals the holder's current
     * actor, so at most the matching seat changes.
     */
    public void dispatchCloseMike(CloseMikeMsg msg) {
        matchMakerSeat.onCloseMike(RoomState.getAnchorActor(), msg);
        maleSeat.onCloseMike(RoomState.getGuestActor(), msg);
        femaleSeat.onCloseMike(RoomState.getViewerActor(), msg);
    }

    /**
     * playBeckoning acts only on a seat whose beckoning layout is currently shown, so calling it
     * on both guest seats is harmless.
     */
    public void playGuestBeckoning() {
        maleSeat.playBeckoning();
        femaleSeat.playBeckoning();
    }

    /**
     * Hides only the video containers. Seat info and the buttons stay as they are.
     */
    public void hidePlayers() {
        femaleSeat.playerLayout.setVisibility(View.GONE);
        maleSeat.playerLayout.setVisibility(View.GONE);
        matchMakerSeat.playerLayout.setVisibility(View.GONE);
    }

    public void showPlayers() {
        femaleSeat.playerLayout.setVisibility(View.VISIBLE);
        maleSeat.playerLayout.setVisibility(View.VISIBLE);
        matchMakerSeat.playerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A single shared instance so that removeCallbacks in setDateHelperTipVisible can cancel an
     * earlier pending hide.
     */
    private final Runnable hideDateHelperTipRunnable = new Runnable() {
        @Override
        public void run() {
            setDateHelperTipVisible(false);
        }
    };

    /**
     * Every call cancels the pending auto-hide; a call with true posts a fresh 10 s one. A tip
     * shown again therefore stays 10 s after the latest show. onDestroy() clears all pending
     * hides.
     */
    public void setDateHelperTipVisible(boolean visible) {
        dateHelperTipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(hideDateHelperTipRunnable);
        if (visible) {
            handler.postDelayed(hideDateHelperTipRunnable, 10000L);
        }
    }

    /**
     * A null or empty string is ignored entirely, keeping the previous text and the current
     * visibility.
     */
    public void showDateHelperTip(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            dateHelperTipTv.setText(tips);
            setDateHelperTipVisible(true);
        }
    }

    /**
     * Picks the current user's own actor by role and enables the local mic only when its micStatus
     * is 0. Any other status mutes it. If the role is not 1–3, or the actor is absent, the mic
     * state is not changed.
     */
    public void refreshMicStatus() {
        int role = RoomState.resolveRole();
        RoomActorEntity actor = null;
        if (role == 1) {
            actor = RoomState.getAnchorActor();
        } else if (RoomState.resolveRole() == 2) {
            actor = RoomState.getGuestActor();
        } else if (RoomState.resolveRole() == 3) {
            actor = RoomState.getViewerActor();
        }
        if (actor != null) {
            setMicEnabled(actor.micStatus == 0);
        }
    }

    /**
     * With no controller yet, it delegates to initPublisher. Otherwise it stops any current
     * publishing, rebinds the three preview views and sets the new stream on the existing
     * controller. This path does not update pushStreamInfo.
     */
    public void startPublish(PushStreamInfo streamInfo, boolean useHS) {
        if (streamInfo == null) {
            return;
        }
        if (zegoController == null) {
            initPublisher(streamInfo, useHS);
        } else {
            if (zegoController.getPublisher() != null) {
                zegoController.getPublisher().stopPublishing();
            }
            zegoController.setPreview(matchMakerSeat.playerView, maleSeat.playerView,
                    femaleSeat.playerView, getActivity3());
            // The audio preprocessing mode is read from the same extraData string that is
            // validated below.
            int audioPreprocessing = ZegoRoomManager.parseAudioMode(streamInfo.extraData);
            torchOn = false;
            // Role 1 publishes under streamName, and every other role publishes under
            // soloStreamName.
            String streamName = streamInfo.soloStreamName;
            if (RoomState.resolveRole() == 1) {
                streamName = streamInfo.streamName;
            }
            // extra data is only passed on when it parses as JSON
            String extraData = "";
            try {
                JSONObject jsonObject = new JSONObject(streamInfo.extraData);
                jsonObject.has("heartbeatConfig");
                extraData = streamInfo.extraData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            zegoController.setStreamInfo(streamInfo.forwardAddr, streamName, extraData, useHS, audioPreprocessing);
        }

    }

    /**
     * Stores the stream info first, because onStreamUpdate uses it to recognise the local stream.
     * Then it creates the controller if needed, re-inits it with the signing values, wires preview
     * views, the player manager and the effect callback, and sets the stream last. The stream name
     * and extra data follow the same rules as startPublish.
     */
    public void initPublisher(PushStreamInfo streamInfo, boolean useGpu) {
        if (streamInfo == null) {
            return;
        }
        pushStreamInfo = streamInfo;
        if (this.zegoController == null) {
            this.zegoController = new ZegoController();
        }

        zegoController.init(this, streamInfo.signKey, streamInfo.appId, streamInfo.extraData, getRoomDelegate());

        zegoController.setPreview(matchMakerSeat.playerView, maleSeat.playerView, femaleSeat.playerView, getActivity3());
        zegoController.setPlayManager(getPusher());
        zegoController.setVideoEffectCB(this);
        int audioPreprocessing = ZegoRoomManager.parseAudioMode(streamInfo.extraData);
        torchOn = false;
        String streamName = streamInfo.soloStreamName;
        if (RoomState.resolveRole() == 1) {
            streamName = streamInfo.streamName;

        }

        // extra data is only passed on when it parses as JSON
        String extraData = "";
        try {
            JSONObject jsonObject = new JSONObject(streamInfo.extraData);
            jsonObject.has("heartbeatConfig");
            extraData = streamInfo.extraData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        zegoController.setStreamInfo(streamInfo.forwardAddr, streamName, extraData, useGpu, audioPreprocessing);

    }

    /**
     * Clears both guest tips first, so at most one seat shows a singing tip. Role 2 uses the male
     * seat, role 3 the female seat, and any other role just clears them.
     */
    public void showSingingTip(long kugouId, int role, String songName) {
        maleSeat.singTipsLayout.setVisibility(View.GONE);
        femaleSeat.singTipsLayout.setVisibility(View.GONE);
        if (role == 2) {
            maleSeat.singTipsLayout.setVisibility(View.VISIBLE);
            maleSeat.singTipsText.setText("正在演唱《" + songName + "》");
        } else if (role == 3) {
            femaleSeat.singTipsLayout.setVisibility(View.VISIBLE);
            femaleSeat.singTipsText.setText("正在演唱《" + songName + "》");
        }
    }

    public void hideSingingTips() {
        maleSeat.singTipsLayout.setVisibility(View.GONE);
        femaleSeat.singTipsLayout.setVisibility(View.GONE);
    }

    /**
     * When both state and errorCode are positive and the controller does not report a camera
     * exception, the user's own seat loses its placeholder and spinner and an error message is
     * dispatched. Every call then reports the camera facing: arg1 is 1 for the rear camera and 0
     * for the front.
     */
    @Override
    public void onStateChanged(int state, int errorCode) {
        if (state > 0 && errorCode > 0) {
            int curRole = RoomState.resolveRole();
            ActorSeatHolder holder = getSeatByRole(curRole);
            if (holder != null && zegoController != null) {
                if (!zegoController.isCameaException()) {
                    holder.holderView.setVisibility(View.GONE);
                    dispatchMessage(obtainMessage(1000012));
                    holder.stopLoading();

                }
            }
        }
        if (zegoController != null) {
            boolean frontCamera = zegoController.isFrontCamera();
            Message msg = obtainMessage(1000002);
            msg.arg1 = (!frontCamera) ? 1 : 0;
            dispatchMessage(msg);
        }
    }

    /**
     * The seat is chosen from the stream id through RoomState.classifyRecentMessage. An id that
     * maps to no role 1–3 changes nothing.
     */
    @Override
    public void onError(int state, int errorCode, String streamId) {
        if (state > 0 && errorCode > 0) {
            int role = RoomState.classifyRecentMessage(streamId);
            ActorSeatHolder holder = getSeatByRole(role);
            if (holder != null) {
                holder.holderView.setVisibility(View.GONE);
                holder.stopLoading();

            }
        }
    }

    @Override
    public void onAudioData(String streamId, ByteBuffer dataBuffer, int dataLength) {
    }

    /**
     * Like the other callbacks that check isUnavailable, it stays silent once the presenter is
     * unavailable.
     */
    @Override
    public void onStreamAdded(String streamId) {
        if (!isUnavailable()) {
            dispatchMessage(obtainMessage(1000074));
        }
    }

    /**
     * Each successful push starts a new report session. sessionId and reportCount are reset here,
     * while qualityCounter is left running.
     */
    @Override
    public void onPushStreamSuccess() {
        dispatchMessage(obtainMessage(1000071));
        sessionId = UserSession.getAccountId() + "_" + System.currentTimeMillis();
        reportCount = 0;
        if (UserSession.getAccountId() > 0 && pushStreamInfo != null) {
            if (!TextUtils.isEmpty(pushStreamInfo.streamName)) {

            }
        }
        EventReporter.reportEvent("zego_faile", "onPushStreamSuccess");
    }

    @Override
    public void onPublishStart() {

        dispatchMessage(obtainMessage(1000043));
    }

    /**
     * Error code 12301011 gets its own message, and every other warning is sent as the generic
     * stream message. The failure event is reported only while the presenter is available.
     */
    @Override
    public void onWarning(int errorCode, String retryMsg) {

        if (!this.isUnavailable()) {
            if (errorCode == 12301011) {
                dispatchMessage(obtainMessage(1000093));
            } else {
                dispatchMessage(obtainMessage(1000074));
            }

            EventReporter.reportEvent("zego_faile", "onPushStreamFailed");
        }
    }

    /**
     * Ignored after the presenter becomes unavailable, so teardown-time disconnects produce no
     * message or event.
     */
    @Override
    public void onDisconnected() {
        if (!this.isUnavailable()) {
            dispatchMessage(obtainMessage(1000070));
            EventReporter.reportEvent("zego_faile", "onDisconnected");
        }
    }

    /**
     * Replays the push-success message and then the publish-start message, in that order, and does
     * not check isUnavailable.
     */
    @Override
    public void onReconnected() {
        dispatchMessage(obtainMessage(1000071));
        dispatchMessage(obtainMessage(1000043));
        EventReporter.reportEvent("zego_faile", "onReconnected");
    }

    /**
     * Reveals the placeholder of every seat that has a remote stream. Precedence is a || (b && c):
     * with no pushStreamInfo every non-null entry is handled, even an empty id. Otherwise only
     * non-empty ids that differ from the local streamName count. Example: local "s1" with updates
     * "s1" and "s2" handles only "s2".
     */
    @Override
    public void onStreamUpdate(FaZegoStreamInfo[] faZegoStreamInfo) {
        if (faZegoStreamInfo != null) {
            for (FaZegoStreamInfo faZegoStream : faZegoStreamInfo) {
                if (faZegoStream != null) {
                    String streamID = faZegoStream.streamID;
                    if (this.pushStreamInfo == null || !TextUtils.isEmpty(streamID) && !streamID.equals(this.pushStreamInfo.streamName)) {
                        int role = RoomState.classifyRecentMessage(streamID);
                        ActorSeatHolder holder = this.getSeatByRole(role);
                        if (holder != null) {
                            holder.holderView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The seat whose stream left shows its placeholder again and stops loading.
     */
    @Override
    public void onStreamRemoved(String streamId) {
        int role = RoomState.classifyRecentMessage(streamId);
        ActorSeatHolder holder = this.getSeatByRole(role);
        if (holder != null) {
            holder.holderView.setVisibility(View.VISIBLE);
            holder.stopLoading();
        }

    }

    @Override
    public void onStreamsRemoved(FaZegoStreamInfo[] faZegoStreamInfo) {
    }

    /**
     * The room id is classified like a stream id, and the matching seat's placeholder is hidden
     * along with its spinner.
     */
    @Override
    public void onRoomDisconnected(String roomId) {
        int role = RoomState.classifyRecentMessage(roomId);
        ActorSeatHolder holder = this.getSeatByRole(role);
        if (holder != null) {
            holder.holderView.setVisibility(View.GONE);
            holder.stopLoading();
        }

    }

    /**
     * Acts only when the network is already unavailable. After 2 s it reports the disconnect if
     * the presenter is still available, without rechecking the network. onDestroy cancels the
     * pending runnable through the handler.
     */
    @Override
    public void onTempBroken() {

        if (!NetworkUtils.isNetworkAvailable(this.getActivity3())) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (!LiveRoomActorDelegate.this.isUnavailable()) {
                        LiveRoomActorDelegate.this.dispatchMessage(obtainMessage(1000070));
                        EventReporter.reportEvent("zego_faile", "onTempBroken");
                    }
                }
            }, 2000L);
        }
    }

    /**
     * With PUBLISH_QUALITY_SWITCH at 1, a quality below 2 sends one message and any other value
     * sends another that carries the quality object. The counting below is separate from the
     * switch.
     */
    @Override
    public void onPublishQuality(String streamId, ZegoPublishStreamQuality quality) {
        if (quality != null && ApiEndpoints.PUBLISH_QUALITY_SWITCH == 1) {
            if (quality.quality < 2) {
                dispatchMessage(obtainMessage(1000084));
            } else {
                dispatchMessage(obtainMessage(1000083, quality));
            }
        }
        if (!TextUtils.isEmpty(streamId) && quality != null) {
            // Only logged-in users (account id above 0) with a non-empty stream id are counted.
            // With RETRY_COUNT 5, the 5th call increments reportCount, logs vnetFps and resets the
            // counter to 0.
            if (UserSession.getAccountId() > 0) {
                ++this.qualityCounter;
                if (this.qualityCounter >= ApiEndpoints.RETRY_COUNT) {
                    ++reportCount;
                    this.qualityCounter = 0;
                    FxLogger.debug("ZegoPublishStreamQuality report" + quality.vnetFps);
                }
            }
        }
    }

    /**
     * The reconnected seat shows its placeholder and restarts the loading spinner until a stream
     * appears.
     */
    @Override
    public void onRoomReconnected(String roomId) {
        int role = RoomState.classifyRecentMessage(roomId);
        ActorSeatHolder holder = this.getSeatByRole(role);
        if (holder != null) {
            holder.holderView.setVisibility(View.VISIBLE);
            holder.startLoading();
        }

    }

    /**
     * Restarts loading on the user's own seat, but only when a controller exists and it does not
     * report a camera exception.
     */
    @Override
    public void onRoomMessage(String content) {
        int role = RoomState.resolveRole();
        ActorSeatHolder holder = this.getSeatByRole(role);
        if (holder != null && zegoController != null && !zegoController.isCameaException()) {
            holder.startLoading();
            holder.holderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Teardown runs in this order: pending handler work is cancelled first so no delayed runnable
     * touches views, the torch is turned off while the controller still exists, reporting stops,
     * and the controller is released with true. The listeners registered in the constructor are
     * removed last.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (zegoController != null) {
            if (torchOn) {
                // toggleTorch also dispatches the torch-off message, so observers learn the torch
                // state even during teardown.
                toggleTorch();
            }
            zegoController.stopReport(true);
            zegoController.release(true);
            zegoController.setVideoEffectCB(null);
        }
        super.onDestroy();
        IMManager.getInstance().removeMessageListener(2001, rankListener);
        IMManager.getInstance().removeMessageListener(1019, closeMikeListener);
    }

    /**
     * The torch is turned off before switching, so torchOn never stays true for a camera it was
     * not set on.
     */
    public void switchCamera() {
        if (zegoController != null) {
            if (this.torchOn) {
                this.toggleTorch();
            }
            zegoController.switchCamera();
        }
    }


    /**
     * Without a controller the call does nothing and previewing stays false.
     */
    public void startPreview(TextureView textureView) {
        if (this.zegoController != null) {
            this.zegoController.startPreviewOnly(textureView);
            this.previewing = true;
        }
    }

    public void onEnterRoomPlaceholder() {}

    /**
     * Requires zegoController to exist, so call initPublisher or startPublish first. The flag
     * passed along is true only for role 1.
     */
    public void loginRoom(String roomId) {
        zegoController.loginRoom(roomId, RoomState.resolveRole() == 1);
    }

    public void setMicEnabled(boolean enabled) {
        if (zegoController == null) {
            return;
        }
        zegoController.enableMic(enabled);
    }

    /**
     * A failure reported through this callback becomes one dispatched message. The matching
     * success callback below does nothing.
     */
    @Override
    public void onFailure2() {
        dispatchMessage(obtainMessage(1000005));
    }

    @Override
    public void onSuccess3() {
    }

    /**
     * Flips torchOn before calling the controller and dispatches one of two messages for the new
     * state. It requires a controller; the callers in this class reach it with one present.
     */
    public void toggleTorch() {
        torchOn = !torchOn;
        zegoController.enableTorch(torchOn);
        dispatchMessage(obtainMessage(torchOn ? 1000006 : 1000007));
    }

    /**
     * Reports true when no controller exists yet.
     */
    public boolean isFrontCamera() {
        if (zegoController != null) {
            return zegoController.isFrontCamera();
        }
        return true;
    }

    /**
     * Notifies other parts of the app through SongFriendPlaceholder, sends the quality-cleared
     * message and turns the torch off. It then stops reporting and releases with false while
     * keeping the controller object. Clearing pushStreamInfo makes onStreamUpdate treat every
     * stream as remote afterwards.
     */
    public void stopPublish() {
        EventBus.getDefault().post(new SongFriendPlaceholder());
        dispatchMessage(obtainMessage(1000084));
        if (torchOn) {
            toggleTorch();
        }
        if (zegoController != null) {
            zegoController.stopReport(false);
            zegoController.release(false);
        }
        pushStreamInfo = null;

    }

    public void restartStream() {
        if (zegoController != null) {
            zegoController.makeUpStream();
        }
    }

    /**
     * Turning the camera off and then on again on every resume forces capture to restart.
     */
    @Override
    public void resume() {
        super.resume();
        if (zegoController != null) {
            zegoController.enableCamera(false);
            zegoController.enableCamera(true);
        }
    }

    /**
     * Routes each click by view id. Most seat branches find the seat's RoomActorEntity by walking
     * up from the clicked view to the seat root tagged in bindActor. Whatever the branch, the
     * click also hides the date-process guest tip if it is on screen.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.yd_liveroom_actor_item_gift) {
            if (v.getParent() != null) {
                // The gift view sits two levels below the info area, so the grandparent is passed.
                // findActorEntity keeps climbing from there to the tagged seat root.
                showActorInfo(v.getParent().getParent());
            }
        } else if (id == R.id.yd_liveroom_actor_info_layout) {
            showActorInfo(v.getParent());
        } else if (id == R.id.cp_actor_item_magic_rank) {
            if (v.getParent() != null) {
                RoomActorEntity entity = findActorEntity(v);
                if (entity != null) {
                    // Chooses the analytics event by comparing the seat's user with the room's
                    // three uids. An unmatched user still gets the rank message with its entity.
                    if (entity.kugouId == RoomState.getAnchorUid()) {
                        EventReporter.reportSimpleEvent("qs_room_list_matchmaker_click");
                    } else if (entity.kugouId == RoomState.getAudienceUid()) {
                        EventReporter.reportSimpleEvent("qs_room_list_maleguests_click");
                    } else if (entity.kugouId == RoomState.getGuestUid()) {
                        EventReporter.reportSimpleEvent("qs_room_list_femaleguests_click");
                    }
                    dispatchMessage(obtainMessage(1000040, entity));
                }
            }
        } else if (id == R.id.yd_liveroom_actor_apply_join) {
            if (RoomState.resolveRole() == 1) {
                dispatchMessage(obtainMessage(1000033));
            } else {
                dispatchMessage(obtainMessage(1000042));
            }
        } else if (id == R.id.yd_liveroom_actor_item_follow) {
            if (v.getParent() != null && v.getParent().getParent() != null) {
                RoomActorEntity entity = findActorEntity(v);
                if (entity != null) {
                    // The anchor seat's follow button joins the group. Anyone other than the
                    // anchor triggers the enter-group flow, with enter source 1 and their user
                    // type as arg2. The anchor tapping their own seat opens the group chat
                    // instead.
                    if (entity.kugouId == RoomState.getAnchorUid()) {
                        if (UserSession.getAccountId() != entity.kugouId) {
                            EnterGroupDialog.setEnterSource(1);
                            dispatchMessage(obtainMessage(1000044, 0, UserSession.getUserType()));
                        } else {
                            ActivityNavigator.openGroupChat(activity, RoomState.getOwnerId(),
                                    RoomState.getCursor(), RoomState.getCursor());
                        }
                    } else {
                        if (entity.kugouId == RoomState.getAudienceUid()) {
                            EventReporter.reportSimpleEvent("qs_room_makefriends_maleguests_click");
                        } else if (entity.kugouId == RoomState.getGuestUid()) {
                            EventReporter.reportSimpleEvent("qs_room_makefriends_femaleguests_click");
                        }
                        // Every non-anchor seat's follow button sends a friend request for that
                        // seat's user.
                        requestAddFriend(entity.kugouId);
                    }
                }
            }
        } else if (id == R.id.yd_liveroom_actor_item_user_logo) {
            if (v.getParent() != null && v.getParent().getParent() != null) {
                RoomActorEntity entity = findActorEntity(v);
                if (entity != null) {
                    if (entity.kugouId == RoomState.getAnchorUid()) {
                        EventReporter.reportSimpleEvent("qs_room_matchmaker_information_click");
                    } else if (entity.kugouId == RoomState.getAudienceUid()) {
                        EventReporter.reportSimpleEvent("qs_room_informationcard_click");
                    } else if (entity.kugouId == RoomState.getGuestUid()) {
                        EventReporter.reportSimpleEvent("qs_room_information_femaleguests_click");
                    }
                    // The message carries arg1 2 and arg2 0, with the seat's user id as the
                    // object.
                    dispatchMessage(obtainMessage(1000036, 2, 0, entity.kugouId));
                }
            }
        } else if (id == R.id.yd_liveroom_actor_mike) {
            // Only role 1 can change another seat's mic. Other roles' taps do nothing here.
            if (RoomState.resolveRole() == 1 && v.getParent() != null && v.getParent().getParent() != null) {
                RoomActorEntity entity = findActorEntity(v);
                if (entity != null) {
                    toggleMicrophone(entity);
                }
            }
        } else if (id == R.id.cp_join_mic_setting_layout) {
            {
                EventReporter.onEvent("qb_room_feesetting_btn_click");
                dispatchMessage(obtainMessage(1000096));
            }
        } else if (id == R.id.cp_live_topic_context) {
            {
                dispatchMessage(obtainMessage(1000098));
                EventReporter.reportRealtimeEvent("qb_room_phrase_click",
                        RoomState.resolveRole() == 1 ? "2" : "1");
            }
        } else if (id == R.id.yd_liveroom_actor_item_weixin) {
            // The event reports the target's id. When no local account is stored, the target id is
            // handed up in the message so the account can be supplied elsewhere.
            RoomActorEntity entity = findActorEntity(v);
            if (entity != null) {
                EventReporter.reportEvent("qb_room_send_wechat_click", entity.kugouId + "");
                // 登录情况下，优先发送本地微信号
                if (UserSession.isLoggedIn() && UserSession.getCurrentUser() != null
                        && !TextUtils.isEmpty(UserSession.getCurrentUser().getWeixinAccount())) {
                    sendWeixin(UserSession.getCurrentUser().getWeixinAccount(), entity.kugouId);
                } else {
                    dispatchMessage(obtainMessage(1000094, entity.kugouId));
                }
            }
        } else if (id == R.id.cp_date_process_bg) {
            dispatchMessage(obtainMessage(1000099));
            EventReporter.reportSimpleEvent("qb_room_lookingforpartner_process_click");
        } else if (id == R.id.cp_date_helper_img || id == R.id.cp_date_helper_tv) {
            dispatchMessage(obtainMessage(1000099));
            EventReporter.reportSimpleEvent("qb_room_assistant_click");
        } else if (id == R.id.cp_date_helper_tip_close) {
            setDateHelperTipVisible(false);
        } else if (id == R.id.cp_live_beckoning_layout) {
            EventReporter.reportSimpleEvent("qb_room_heartbeat_click");
            // The request is sent only after the user confirms. An id of 0 or below returns
            // without sending anything and without dismissing the dialog.
            DialogUtils.showDialog(getContext(), null, "你确定对ta点亮心动吗？点亮后不可取消哦", "心动", "取消", true, true, new DialogUtils.DialogListener() {
                @Override
                public void onPositive(final DialogInterface dialog) {
                    if (v.getParent() != null && v.getParent().getParent() != null) {
                        // 调用接口
                        RoomActorEntity entity = findActorEntity(v);
                        if (entity != null) {
                            if (entity.kugouId <= 0) {

                                return;
                            }
                            FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BECKONING_ALT.getUrl()).param("beckoningId", entity.kugouId).param("roomId", RoomState.getChatId()).execute(new ResponseCallbacks.SimpleCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The response is treated as a String, and success dismisses
                                    // the dialog and animates the view that was clicked.
                                    this.onConfirmed((String) result);
                                }

                                public void onConfirmed(String responseText) {
                                    if (!LiveRoomActorDelegate.this.isUnavailable()) {
                                        dialog.dismiss();
                                        LiveRoomActorDelegate.this.showBeckoning(v);
                                    }
                                }

                                @Override
                                public void onFail(Integer errCode, String errMsg) {
                                    if (!LiveRoomActorDelegate.this.isUnavailable()) {
                                        // An empty server message is replaced with a fixed retry
                                        // text, so the toast is never blank.
                                        if (TextUtils.isEmpty(errMsg))
                                            errMsg = "操作失败，请重试";
                                        ToastUtils.showShort(LiveRoomActorDelegate.this.getActivity3(), errMsg);
                                    }
                                }

                                @Override
                                public void onNetworkError() {
                                    if (!LiveRoomActorDelegate.this.isUnavailable()) {
                                        ToastUtils.showShort(LiveRoomActorDelegate.this.getActivity3(), LiveRoomActorDelegate.this.getActivity3().getResources().getString(R.string.fa_no_network_tip_toast));
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                }
            });
        }
        // Runs after every branch above, so any click on a routed view also clears the first-time
        // guest tip.
        if (dateProcessGuestTip.isShown()) {
            dateProcessGuestTip.setVisibility(View.GONE);
            dateProcessTri.setVisibility(View.GONE);
        }
    }

    /**
     * v is the beckoning layout itself, and findViewById also matches v's own id. It marks the
     * seat as lit in the same way as ActorSeatHolder.playBeckoning, and becoming unclickable stops
     * a second request.
     */
    private void showBeckoning(View v) {
        ImageView beckoningIcon = (ImageView) v.findViewById(R.id.cp_live_beckoning);
        View beckoningTv = v.findViewById(R.id.cp_live_beckoning_tv);
        View beckoningLayout = v.findViewById(R.id.cp_live_beckoning_layout);
        if (beckoningIcon != null && beckoningTv != null && beckoningLayout != null) {
            beckoningIcon.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.cp_liveroom_beckoning_anim));
            beckoningIcon.setImageResource(R.drawable.cp_liveroom_beckoninged);
            beckoningLayout.setClickable(false);
            beckoningTv.setVisibility(View.GONE);
        }
    }

    /**
     * Success and server failure both dispatch the same follow-up message, while a network error
     * only shows a toast. Nothing is shown once the presenter is unavailable.
     */
    private void sendWeixin(final String weixinAccount, long kugouId) {
        LiveApiRequests.sendWeixinAccount(weixinAccount, kugouId, new ResponseCallbacks.ObjectCallback<SendWeixinEntity>() {
            @Override
            public void onEntity(SendWeixinEntity entity) {
                if (!LiveRoomActorDelegate.this.isUnavailable()) {
                    ToastUtils.showShort("发送成功");
                    LiveRoomActorDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000095));
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (!LiveRoomActorDelegate.this.isUnavailable()) {
                    ToastUtils.showShort(errMsg);
                    LiveRoomActorDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000095));
                }
            }

            @Override
            public void onNetworkError() {
                if (!LiveRoomActorDelegate.this.isUnavailable()) {
                    ToastUtils.showShort("当前没有网络");
                }
            }
        });
    }

    /**
     * The ViewParent is cast to View and handed to the upward search. No message is sent when no
     * tagged entity is found.
     */
    private void showActorInfo(ViewParent itemView) {

        RoomActorEntity entity = findActorEntity((View) itemView);
        if (entity != null) {
            dispatchMessage(obtainMessage(1000023, entity));
        }
    }

    /**
     * Returns the tag of the first view, starting at itemView and moving up through its parents,
     * whose tag is a RoomActorEntity. A null itemView yields null.
     */
    private RoomActorEntity findActorEntity(View itemView) {
        RoomActorEntity entity = null;
        View view = itemView;
        while (view != null) {
            if (view.getTag() instanceof RoomActorEntity) {
                entity = (RoomActorEntity) view.getTag();
                break;
            }

            view = (View) view.getParent();
        }

        return entity;
    }

    public void reloadAllSeats() {
        reloadSeats();
    }

    /**
     * Ignored until a controller exists, so beauty settings made before publishing are not stored
     * here.
     */
    public void applyBeauty(EffectParam param) {
        if (zegoController != null) {//美颜
            zegoController.setSelfBeauty(param.mEffectType, param.value);
        }
    }

    public void applyFilter(FilterItem filterItem) {
        //滤镜索引
        if (zegoController != null) {
            zegoController.onFilterSelected(filterItem.model, filterItem.filterStrength);
        }
    }

    /**
     * Result codes: 0 shows the server message or a default, 601 shows a balance message and opens
     * the wallet, 603 posts AddFriendEvent(true) so the seat hides its follow button, and anything
     * else shows a generic error. The click event is reported right after sending, whatever the
     * outcome.
     */
    private void requestAddFriend(long accountId) {
        LiveApiRequests.unbindRelateAccount(String.valueOf(accountId), 1, new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (!isUnavailable()) {
                    if (response.body != null && response.body.code == 0) {//申请成功
                        ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ?
                                AppResources.getString(R.string.add_friend_click_tip) : response.body.msg);
                    } else if (response.body != null && response.body.code == 601) {
                        // 余额不足，跳转充值
                        ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ?
                                AppResources.getString(R.string.add_friend_balance_insufficient) : response.body.msg);
                        ActivityNavigator.openMyWallet(getActivity3());
                    } else if (response.body != null && response.body.code == 603) {//已经是好友了
                        ToastUtils.showShort("对方已经是好友");
                        EventBus.getDefault().post(new AddFriendEvent(true, accountId));
                    } else {//申请失败
                        LiveApiRequests.showRequestError(response, "申请好友失败");
                    }
                }

            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                if (!isUnavailable()) {
                    LiveApiRequests.showRequestError(response, "申请添加好友失败");
                }
            }
        });
        EventReporter.reportRealtimeTimedEvent("qb_makefriends_click", "4", String.valueOf(accountId), null, null);
    }

    /**
     * The action comes from the entity's current mic status, kept current by updateMicStatus.
     * Action 1 picks the close wording, and any other action the open wording. The toast subject
     * depends on userType: 1 is the user's own mic, 2 is chosen by isMale, and 3 is the female
     * guest.
     */
    private void toggleMicrophone(RoomActorEntity entity) {
        final long userId = entity.kugouId;
        final int action = entity.getChangeMacAction();
        final int userType = entity.userType;
        LiveApiRequests.sendUserAction(userId, action, new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (response != null && response.body != null && response.body.code == 0) {
                    String state = action == 1 ? "关闭" : "打开";
                    String msg = "你已" + state + "麦克风";
                    if (userType == 1) {
                        msg = "你已" + state + "自己的麦克风";
                    } else if (userType == 2) {
                        msg = entity.isMale() ? "你已" + state + "男嘉宾的麦克风" : "你已" + state + "女嘉宾的麦克风";
                    } else if (userType == 3) {
                        msg = "你已" + state + "女嘉宾的麦克风";
                    }
                    ToastUtils.showShort(msg);
                } else {
                    // A response with a non-zero code goes through the same failure toast as a
                    // transport failure.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                String state = action == 1 ? "关闭" : "打开";
                ToastUtils.showShort(response != null && response.body != null ?
                        state + "麦克风失败:" + response.body.msg : state + "麦克风失败");
            }
        });
    }

    /**
     * The answer is posted as an AddFriendEvent with isAdd true only when data is 1.
     * onEventMainThread(AddFriendEvent) then updates the follow button on the matching seat.
     */
    private void checkFriendStatus(final long kugouId) {
        LiveApiRequests.addFriendRequest(String.valueOf(kugouId), new SafeApiCallback<Integer>() {
            @Override
            public void handleData(Integer data) {
                if (!isUnavailable()) {
                    EventBus.getDefault().post(new AddFriendEvent(data == 1, kugouId));
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<Integer>> response) {

            }
        });
    }

    /**
     * Fetches the rank for one user in this chat room. With emptyVisible true, a missing list or a
     * failure clears that seat's icons; with false, the old icons stay. The failure path does not
     * check isUnavailable.
     */
    public void loadMagicRank(final long kugouId, final boolean emptyVisible) {
        LiveApiRequests.queryMagicRank(new ResponseCallback<BaseResponseEntity<MagicRankResponseEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<MagicRankResponseEntity>> response) {
                if (!isUnavailable()) {
                    if (response.body != null && response.body.data != null && response.body.data.rankVOList != null) {
                        showMagicRank(response.body.data.rankVOList, kugouId);
                    } else if (emptyVisible) {
                        showMagicRank(null, kugouId);
                    }
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<MagicRankResponseEntity>> response) {
                if (emptyVisible) {
                    showMagicRank(null, kugouId);
                }
            }

        }, RoomState.getChatId(), kugouId, 3);
    }

    /**
     * The response is matched to a seat by seatUserId, checking the matchmaker seat first. If that
     * user no longer holds any seat, the result is dropped.
     */
    private void showMagicRank(List<MagicRankEntity> rankList, long kugouId) {
        ActorSeatHolder holder = null;
        if (matchMakerSeat.seatUserId == kugouId) {
            holder = matchMakerSeat;
        } else if (maleSeat.seatUserId == kugouId) {
            holder = maleSeat;
        } else if (femaleSeat.seatUserId == kugouId) {
            holder = femaleSeat;
        }

        if (holder != null) {
            holder.showMagicRank(rankList);
        }
    }

    /**
     * Role 1 maps to matchMakerSeat, 2 to maleSeat and 3 to femaleSeat; any other value returns
     * null, and every caller checks for that.
     */
    private ActorSeatHolder getSeatByRole(int role) {
        ActorSeatHolder holder = null;
        if (role == 2) {
            holder = maleSeat;
        } else if (role == 3) {
            holder = femaleSeat;
        } else if (role == 1) {
            holder = matchMakerSeat;
        }
        return holder;
    }

    /**
     * Holds the views of one seat and the id of the user bound to it. seatUserId is 0 while the
     * seat is empty, and it is the key used to route rank results and friend events to a seat.
     */
    private class ActorSeatHolder {
        public View seatView;
        public long seatUserId;
        public TextureView playerView;
        public View holderView;
        public ImageView loadingView;
        public TextView loadingText;
        public View applyJoinView;
        public TextView joinPriceText;
        public TextView followText;
        public TextView nicknameText;
        public TextView infoText;
        public View heightInfoDivider;
        public TextView ageText;
        public TextView joinText;
        public View giftView;
        public View playerLayout;
        public ImageView userLogo;
        public View infoLayout;
        public ImageView mikeView;
        public ImageView mikeStatusView;
        public ImageView magicOne;
        public ImageView magicTwo;
        public ImageView magicThree;
        public View magicOneSign;
        public TextView beckoningText;
        /**
         * Created on the first startLoading and reused for every later start and stop on this
         * seat.
         */
        private AnimationDrawable loadingDrawable;
        private LinearLayout singTipsLayout;
        private TextView singTipsText;
        private ImageView weixinView;
        private Group userInfoGroup;
        private ImageView beckoningIcon;
        private View beckoningLayout;

        /**
         * Every interactive child routes its clicks to listener, which bindViews sets to the
         * presenter.
         */
        public ActorSeatHolder(View itemView, View.OnClickListener listener) {
            seatView = itemView;

            playerView = (TextureView) itemView.findViewById(R.id.yd_liveroom_actor_player);
            holderView = itemView.findViewById(R.id.yd_liveroom_actor_holder);
            loadingView = (ImageView) itemView.findViewById(R.id.yd_liveroom_actor_loading);
            loadingText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_loading_text);
            applyJoinView = itemView.findViewById(R.id.yd_liveroom_actor_apply_join);
            joinPriceText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_join_price);
            nicknameText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_item_nickname);
            infoText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_item_info);
            heightInfoDivider = itemView.findViewById(R.id.yd_liveroom_actor_item_height_info_divider);

            ageText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_item_age);
            followText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_item_follow);
            joinText = (TextView) itemView.findViewById(R.id.yd_liveroom_actor_join_tv);
            giftView = itemView.findViewById(R.id.yd_liveroom_actor_item_gift);
            playerLayout = itemView.findViewById(R.id.yd_liveroom_actor_player_layout);
            userLogo = (ImageView) itemView.findViewById(R.id.yd_liveroom_actor_item_user_logo);
            infoLayout = itemView.findViewById(R.id.yd_liveroom_actor_info_layout);
            mikeView = (ImageView) itemView.findViewById(R.id.yd_liveroom_actor_mike);
            mikeStatusView = (ImageView) itemView.findViewById(R.id.yd_liveroom_actor_item_mike_status);
            magicOne = (ImageView) itemView.findViewById(R.id.cp_actor_item_magic_one);
            magicTwo = (ImageView) itemView.findViewById(R.id.cp_actor_item_magic_two);
            magicThree = (ImageView) itemView.findViewById(R.id.cp_actor_item_magic_three);
            magicOneSign = itemView.findViewById(R.id.cp_actor_item_magic_one_sign);
            singTipsLayout = (LinearLayout) itemView.findViewById(R.id.cp_sing_song_tips_layout);
            singTipsText = (TextView) itemView.findViewById(R.id.cp_sing_song_tips_text);
            weixinView = (ImageView) itemView.findViewById(R.id.yd_liveroom_actor_item_weixin);
            userInfoGroup = (Group) itemView.findViewById(R.id.cp_user_info_group);
            beckoningIcon = (ImageView) itemView.findViewById(R.id.cp_live_beckoning);
            beckoningText = (TextView) itemView.findViewById(R.id.cp_live_beckoning_tv);
            beckoningLayout = itemView.findViewById(R.id.cp_live_beckoning_layout);

            giftView.setOnClickListener(listener);
            infoLayout.setOnClickListener(listener);
            followText.setOnClickListener(listener);
            beckoningLayout.setOnClickListener(listener);
            weixinView.setOnClickListener(listener);
            View rankView = itemView.findViewById(R.id.cp_actor_item_magic_rank);
            rankView.setOnClickListener(listener);
            itemView.findViewById(R.id.yd_liveroom_actor_item_user_logo).setOnClickListener(listener);
            mikeView.setOnClickListener(listener);
            mikeStatusView.setOnClickListener(listener);
            applyJoinView.setOnClickListener(listener);
        }

        /**
         * Does nothing once the presenter is unavailable. Any exception while loading or starting
         * the animation is swallowed, leaving the seat without a spinner.
         */
        public void startLoading() {
            if (LiveRoomActorDelegate.this.isUnavailable()) {
                return;
            } else {
                try {
                    if (this.loadingDrawable == null) {
                        this.loadingDrawable = (AnimationDrawable) LiveRoomActorDelegate.this.getResources3().getDrawable(R.drawable.cp_player_loading_bg);
                    }

                    this.loadingView.setVisibility(View.VISIBLE);
                    this.loadingView.setBackground(this.loadingDrawable);
                    this.loadingDrawable.start();
                } catch (Exception e) {
                }

            }

        }

        /**
         * Used for role 1's own seat so that the social controls never appear on it.
         */
        public void hideSeatExtras() {
            userInfoGroup.setVisibility(View.GONE);
            followText.setVisibility(View.GONE);
            giftView.setVisibility(View.GONE);
            beckoningLayout.setVisibility(View.GONE);
        }

        /**
         * Checking for null keeps the call safe before startLoading ever ran.
         */
        public void stopLoading() {
            if (LiveRoomActorDelegate.this.isUnavailable()) {
                return;
            } else {
                this.loadingView.setVisibility(View.GONE);
                if (this.loadingDrawable != null) {
                    this.loadingDrawable.stop();
                }

            }
        }

        /**
         * Three cases. A null entity empties the seat and may show its join button. The same
         * occupant only refreshes mic and beckoning state. A new occupant triggers a full rebind,
         * including a friend check, a rank load, tagging the seat and starting the loading
         * spinner.
         */
        public void bindActor(RoomActorEntity entity, int myRole) {
            if (entity == null) {
                infoLayout.setVisibility(View.GONE);
                this.stopLoading();
                this.seatUserId = 0L;
                // Role 1 gets a join button on each empty guest seat. Other users see one only on
                // their own side: userType 1 on the male seat (myRole 2) and userType 2 on the
                // female seat (myRole 3).
                if (RoomState.resolveRole() == 1) {
                    if (myRole != 1) {
                        applyJoinView.setVisibility(View.VISIBLE);
                    }
                } else if ((UserSession.getUserType() == 1 && myRole == 2)
                        || UserSession.getUserType() == 2 && myRole == 3) {
                    applyJoinView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // The seatUserId > 0 test stops an empty seat (id 0) from matching an entity whose id
            // is 0.
            boolean closeMike = this.seatUserId > 0L && this.seatUserId == entity.kugouId;
            if (closeMike) {
                this.updateMicStatus(entity, entity.micStatus);
                this.updateBeckoningVisibility(entity);
                return;
            }
            // The seat is the user's before the friend check: its answer (AddFriendEvent) may come at once.
            this.seatUserId = entity.kugouId;
            checkFriendStatus(entity.kugouId);
            loadMagicRank(seatUserId, true);
            applyJoinView.setVisibility(View.GONE);
            this.seatView.setTag(entity);
            this.infoLayout.setVisibility(View.VISIBLE);
            this.startLoading();

            // userType 1 is treated as the room's host seat: followers see the group-join text
            // unless force-visible is set, role 1 never does, and gender 1 picks one of the two
            // labels. Binding it hides the weixin buttons on all three seats.
            if (entity.userType == 1) {
                if (RoomState.resolveRole() != 1) {
                    followText.setVisibility(RoomState.isForceVisible() ? View.GONE : View.VISIBLE);
                    followText.setText("加群");
                } else {
                    followText.setVisibility(View.GONE);
                }
                if (entity.gender == 1) {
                    this.infoText.setText("月老");
                } else {
                    this.infoText.setText("红娘");
                }
                matchMakerSeat.weixinView.setVisibility(View.GONE);
                maleSeat.weixinView.setVisibility(View.GONE);
                femaleSeat.weixinView.setVisibility(View.GONE);
            } else {
                // The user's own seat hides its follow text. Other seats keep their current
                // visibility until the friend check's AddFriendEvent or updateBeckoningVisibility
                // changes it.
                if (seatUserId == UserSession.getAccountId()) {
                    followText.setVisibility(View.GONE);
                }
                followText.setText("加好友");
                this.updateBeckoningVisibility(entity);
                // When no province is set, both the province text and its divider are hidden, so
                // no stray separator shows.
                if (TextUtils.isEmpty(entity.provinceName)) {
                    infoText.setVisibility(View.GONE);
                    heightInfoDivider.setVisibility(View.GONE);
                } else {
                    infoText.setVisibility(View.VISIBLE);
                    heightInfoDivider.setVisibility(View.VISIBLE);
                    infoText.setText(StringUtils.nullToEmpty(entity.provinceName));
                }

                ageText.setText(entity.age + "岁");

                if (RoomState.resolveRole() == 1) {
                    // 邀约中微信
                    matchMakerSeat.weixinView.setVisibility(View.GONE);
                    // For role 1, only the seat just bound (male for myRole 2, female for myRole
                    // 3) shows its weixin button, together with a one-time tip.
                    if (myRole == 2) {
                        maleSeat.weixinView.setVisibility(View.VISIBLE);
                        showWeixinTip(maleWeixinTips);
                    } else if (myRole == 3) {
                        femaleSeat.weixinView.setVisibility(View.VISIBLE);
                        showWeixinTip(femaleWeixinTips);
                    }
                    EventReporter.onEvent("qb_room_send_wechat_show");
                } else {
                    matchMakerSeat.weixinView.setVisibility(View.GONE);
                    maleSeat.weixinView.setVisibility(View.GONE);
                    femaleSeat.weixinView.setVisibility(View.GONE);
                }
            }

            // The fallback avatar is chosen by the entity's gender, so a missing logo still shows
            // a gendered placeholder.
            AppHelper.getLoginListener().displayImageSimple(entity.userLogo, userLogo, DefaultAvatarRes.getDefaultAvatarBySex(entity.gender));
            this.nicknameText.setText(String.valueOf(entity.name));

            // Every full rebind ends with a mic update, which also tags the seat with the entity
            // again when the user is role 1.
            this.updateMicStatus(entity, entity.micStatus);
        }

        /**
         * The flag is stored per install, not per account, so the tip appears once in total. It
         * hides after 3 s through the view's own queue, which the presenter handler's cleanup in
         * onDestroy does not cancel.
         */
        private void showWeixinTip(final View tip) {
            if (isUnavailable()) {
                return;
            } else {
                boolean hasShow = (boolean) SharedPrefs.readSharedData(LiveRoomActorDelegate.this.getActivity3(), "liveroom_send_weixin_tips_hasShow", false);
                if (!hasShow) {
                    tip.setVisibility(View.VISIBLE);
                    tip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tip != null) {
                                tip.setVisibility(View.GONE);
                            }
                        }
                    }, 3000);

                    SharedPrefs.writeSharedData(LiveRoomActorDelegate.this.getActivity3(), "liveroom_send_weixin_tips_hasShow", true);
                }
            }
        }

        /**
         * A non-empty list fills up to three icons, and each missing slot is hidden; a list of 2
         * shows one and two and hides three. A null or empty list hides all three icons and the
         * first-place sign.
         */
        public void showMagicRank(List<MagicRankEntity> rankList) {
            if (rankList != null && rankList.size() > 0) {
                loadMagicIcon(rankList, 0, magicOne);
                loadMagicIcon(rankList, 1, magicTwo);
                loadMagicIcon(rankList, 2, magicThree);
            } else {
                magicOne.setVisibility(View.GONE);
                magicTwo.setVisibility(View.GONE);
                magicThree.setVisibility(View.GONE);
                magicOneSign.setVisibility(View.GONE);
            }

        }

        /**
         * Only the seat whose current actor is the message target reacts. The toast appears only
         * when that actor is the current user and the user is not role 1. The new status is always
         * applied.
         */
        public void onCloseMike(RoomActorEntity entity, CloseMikeMsg msg) {
            if (entity == null || msg.getTargetKugouId() != entity.kugouId) {
                return;
            }
            if (entity.kugouId == UserSession.getAccountId() && RoomState.resolveRole() != 1) {
                if (msg.getAction() == 1) {
                    ToastUtils.showShort("主持已关闭了你的麦克风");
                } else {
                    ToastUtils.showShort("主持已开启了你的麦克风");
                }
            }
            this.updateMicStatus(entity, msg.getAction());
        }

        /**
         * Role 1 sees a clickable mike icon (status 1 shows the closed icon) and the seat is
         * retagged, so toggleMicrophone reads the new status. Other roles see only the status
         * marker, and only while the mic is closed. The status is written into the entity in both
         * cases.
         */
        private void updateMicStatus(RoomActorEntity entity, int micStatus) {
            if (RoomState.resolveRole() == 1) {
                this.mikeView.setVisibility(View.VISIBLE);
                mikeView.setImageResource(micStatus == 1 ? R.drawable.cp_mike_close_icon : R.drawable.cp_mike_icon);
                entity.micStatus = micStatus;
                this.seatView.setTag(entity);
            } else {
                entity.micStatus = micStatus;
                this.mikeView.setVisibility(View.GONE);
                this.mikeStatusView.setVisibility(micStatus == 1 ? View.VISIBLE : View.GONE);
            }

        }

        /**
         * A seat whose beckoning layout is not on screen is left alone, so a lit state cannot
         * appear where the button was hidden.
         */
        public void playBeckoning() {
            if (beckoningLayout.isShown()) {
                beckoningIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cp_liveroom_beckoning_anim));
                beckoningIcon.setImageResource(R.drawable.cp_liveroom_beckoninged);
                beckoningLayout.setClickable(false);
                beckoningText.setVisibility(View.GONE);
            }
        }

        /**
         * The user's own seat is never changed. A role 3 user sees the button on the position 2
         * actor when the audience uid is positive, and a role 2 user sees it on the position 3
         * actor when the guest uid is positive. Both cases reset it to the unlit, clickable state
         * and hide follow; otherwise the layout is hidden.
         */
        private void updateBeckoningVisibility(RoomActorEntity entity) {
            if (entity.kugouId == UserSession.getAccountId()) {
                return;
            }
            if (RoomState.resolveRole() == 3 && RoomState.getAudienceUid() > 0
                    && entity.position == 2 && seatUserId != UserSession.getAccountId()) {
                followText.setVisibility(View.GONE);
                beckoningLayout.setVisibility(View.VISIBLE);
                beckoningIcon.setImageResource(R.drawable.cp_liveroom_unbeckoning);
                beckoningText.setVisibility(View.VISIBLE);
                beckoningLayout.setClickable(true);
            } else if (RoomState.resolveRole() == 2 && RoomState.getGuestUid() > 0
                    && entity.position == 3 && seatUserId != UserSession.getAccountId()) {
                followText.setVisibility(View.GONE);
                beckoningLayout.setVisibility(View.VISIBLE);
                beckoningIcon.setImageResource(R.drawable.cp_liveroom_unbeckoning);
                beckoningText.setVisibility(View.VISIBLE);
                beckoningLayout.setClickable(true);
            } else {
                beckoningLayout.setVisibility(View.GONE);
            }
        }

        /**
         * A slot is shown only when the list has an entry at that index and the entry is not null,
         * and index 0 also toggles the first-place sign. For a list of size 1, index 2 hides
         * magicThree.
         */
        private void loadMagicIcon(List<MagicRankEntity> rankList, int index, ImageView imageView) {
            if (rankList.size() > index && rankList.get(index) != null) {
                if (index == 0) {
                    magicOneSign.setVisibility(View.VISIBLE);
                }
                imageView.setVisibility(View.VISIBLE);
                if (rankList.get(index) != null) {
                    Glide.with(imageView.getContext()).load(rankList.get(index).userLogo)
                            .apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(rankList.get(index).sex))
                                    .transform(new CircleTransformation(imageView.getContext())).skipMemoryCache(false))
                            .into(imageView);
                }
            } else {
                if (index == 0) {
                    magicOneSign.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered for IM type 1019. When the current user is the target, the local mic is enabled
     * only for action 0. Then every seat gets a chance to update its icon.
     */
    private final CommandDispatcher<IMCommand<CloseMikeMsg>, CloseMikeMsg> closeMikeListener = new TypedCommandDispatcher<CloseMikeMsg>(CloseMikeMsg.class) {

        @Override
        public void onContent(CloseMikeMsg content) {
            if (isUnavailable()) {
                return;
            }
            if (content.getTargetKugouId() == UserSession.getAccountId()) {
                setMicEnabled(content.getAction() == 0);
            }
            dispatchCloseMike(content);
        }
    };

    /**
     * userType 1 updates the male seat's button and userType 2 the female seat's; any other type
     * changes nothing. The text itself is produced by MicApplyDelegate.updateJoinButton.
     */
    public void onEventMainThread(JoinPriceEvent joinPriceEvent) {
        TextView joinText = null;
        TextView priceText = null;
        if (UserSession.getUserType() == 1) {
            joinText = maleSeat.joinText;
            priceText = maleSeat.joinPriceText;
        } else if (UserSession.getUserType() == 2) {
            joinText = femaleSeat.joinText;
            priceText = femaleSeat.joinPriceText;
        }
        if (joinText != null) {
            MicApplyDelegate.updateJoinButton(joinText, priceText);
        }
    }

    /**
     * Shows the host seat's follow text to users other than role 1 again, unless force-visible is
     * set. The null check covers events that arrive before bindViews.
     */
    public void onEventMainThread(EnterGroundEvent enterGroundEvent) {
        if (matchMakerSeat != null && RoomState.resolveRole() != 1) {
            matchMakerSeat.followText.setVisibility(RoomState.isForceVisible() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Events about the current user are ignored. Only the two guest seats are matched, so the host
     * seat's follow text is not changed by friend results.
     */
    public void onEventMainThread(AddFriendEvent event) {
        if (event.kugouId == UserSession.getAccountId()) {
            return;
        }
        if (event.kugouId == maleSeat.seatUserId) {
            updateFollowVisibility(event, maleSeat);
        } else if (event.kugouId == femaleSeat.seatUserId) {
            updateFollowVisibility(event, femaleSeat);
        }
    }

    /**
     * A confirmed friend hides the follow button. A user who is not a friend gets it back only
     * while the beckoning layout is off screen, because beckoning takes that slot when both apply.
     */
    private void updateFollowVisibility(AddFriendEvent event, ActorSeatHolder holder) {
        if (event.isAdd) {
            holder.followText.setVisibility(View.GONE);
        } else if (!holder.beckoningLayout.isShown()) {
            holder.followText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives the date helper tip straight from the event's flag, including its 10 s auto-hide.
     */
    public void onEventMainThread(StateEvent stateEvent) {
        setDateHelperTipVisible(stateEvent.enabled);
    }

    /**
     * Role 1 never shows the topic entry. For other roles it appears only when the role is not 0,
     * the position is positive and both guest seats are filled. The tip under it is shown once per
     * account (key accountId + "liveroom_topic_tip_show") and hidden after 3 s if the presenter is
     * still available.
     */
    public void onEventMainThread(PositionEvent positionEvent) {
        if (RoomState.resolveRole() == 1) {
            return;
        }
        if (RoomState.resolveRole() != 0 && positionEvent.position > 0 && RoomState.getViewerActor() != null && RoomState.getGuestActor() != null) {
            topicLayout.setVisibility(View.VISIBLE);
            String key = UserSession.getAccountId() + "liveroom_topic_tip_show";
            boolean mHasTalked = (boolean) SharedPrefs.getSharedData(key, false);
            if (!mHasTalked) {
                topicTipText.setVisibility(View.VISIBLE);
                topicTriTwo.setVisibility(View.VISIBLE);
                SharedPrefs.writeSharedDataDefault(key, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!LiveRoomActorDelegate.this.isUnavailable()) {
                            topicTipText.setVisibility(View.GONE);
                            topicTriTwo.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        } else {
            topicLayout.setVisibility(View.GONE);
        }
    }
}
