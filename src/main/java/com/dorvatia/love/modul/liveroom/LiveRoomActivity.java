/*
 * Runs a live dating room screen in which one activity builds a large set of delegates, hands most
 * of them to forwardRoomEvent, and routes requests between them. onCreate must run its steps in
 * order: it lays out the screen, copies the intent's role and room id into the static RoomState,
 * finds views, builds the delegates, and then either creates the room (role 1) or asks for room
 * info. handleMessage is a switch on integer codes that calls the matching delegate, and the
 * activity's own code also calls it directly. RoomState is shared by most methods and is wiped in
 * onLeaveRoom. MediaProjection screen captures feed either a report dialog or an album save, and
 * EventBus-style onEventMainThread handlers close or update the room.
 */
package com.dorvatia.love.modul.liveroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.app.BitmapCallback;
import com.dorvatia.love.common.luban.CompressListener;
import com.dorvatia.love.common.luban.Luban;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.ScreenShot;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.ContainerLayout;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.group.pending.GroupItem;
import com.dorvatia.love.modul.liveroom.blinddate.BlindDateDialog;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.dateprocess.ChatTopicDelegate;
import com.dorvatia.love.modul.liveroom.dateprocess.DatePhaseDelegate;
import com.dorvatia.love.modul.liveroom.dateprocess.DateProcessDelegate;
import com.dorvatia.love.modul.liveroom.dateprocess.HandSuccDelegate;
import com.dorvatia.love.modul.liveroom.dateprocess.OneMinInviteJoinDelegate;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.HandSuccEntity;
import com.dorvatia.love.modul.liveroom.delegate.AllInOneGiftNoticeDelegate;
import com.dorvatia.love.modul.liveroom.delegate.AudienceCountDelegate;
import com.dorvatia.love.modul.liveroom.delegate.BeautyDelegate;
import com.dorvatia.love.modul.liveroom.delegate.BindLoversDelegate;
import com.dorvatia.love.modul.liveroom.delegate.BindLoversHeadDelegate;
import com.dorvatia.love.modul.liveroom.delegate.BlindDateDelegate;
import com.dorvatia.love.modul.liveroom.delegate.CpTaskDelegate;
import com.dorvatia.love.modul.liveroom.delegate.EndLiveDelegate;
import com.dorvatia.love.modul.liveroom.delegate.EnterGroupDialog;
import com.dorvatia.love.modul.liveroom.delegate.EnterRoomDelegate;
import com.dorvatia.love.modul.liveroom.delegate.ExitDialogDelegate;
import com.dorvatia.love.modul.liveroom.delegate.GiftAnimationDelegate;
import com.dorvatia.love.modul.liveroom.delegate.GroupMembersDelegate;
import com.dorvatia.love.modul.liveroom.delegate.InviteJoinDelegate;
import com.dorvatia.love.modul.liveroom.delegate.JoinCoinDelegate;
import com.dorvatia.love.modul.liveroom.delegate.JoinCoinInputDelegate;
import com.dorvatia.love.modul.liveroom.delegate.LiveRoomNoticeDelegate;
import com.dorvatia.love.modul.liveroom.delegate.LoadingDelegate;
import com.dorvatia.love.modul.liveroom.delegate.LoginConflictDelegate;
import com.dorvatia.love.modul.liveroom.delegate.MagicRankDelegate;
import com.dorvatia.love.modul.liveroom.delegate.MaleFreeInviteDelegate;
import com.dorvatia.love.modul.liveroom.delegate.MicApplyDelegate;
import com.dorvatia.love.modul.liveroom.delegate.NetStatusDelegate;
import com.dorvatia.love.modul.liveroom.delegate.PanelDelegate;
import com.dorvatia.love.modul.liveroom.delegate.PortraitUploadDelegate;
import com.dorvatia.love.modul.liveroom.delegate.ShareDelegate;
import com.dorvatia.love.modul.liveroom.delegate.SongFriendInviteDelegate;
import com.dorvatia.love.modul.liveroom.delegate.SongFriendRuleDelegate;
import com.dorvatia.love.modul.liveroom.delegate.SongFriendSearchDelegate;
import com.dorvatia.love.modul.liveroom.delegate.TouchListenerDelegate;
import com.dorvatia.love.modul.liveroom.delegate.UserCardDelegate;
import com.dorvatia.love.modul.liveroom.delegate.WeixinInputDelegate;
import com.dorvatia.love.modul.liveroom.delegate.beauty.EffectParam;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterItem;
import com.dorvatia.love.modul.liveroom.delegate.cutin.GroundDialogDelegate;
import com.dorvatia.love.modul.liveroom.entity.BlindDateInfoEntity;
import com.dorvatia.love.modul.liveroom.entity.UserEnterGroundMsg;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;
import com.dorvatia.love.modul.liveroom.event.CaptureEvent;
import com.dorvatia.love.modul.liveroom.event.CpTaskEndEvent;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.event.UserIdEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgent;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftDto;
import com.dorvatia.love.modul.liveroom.gift.core.view.group.GroupGiftAdapterRenderView;
import com.dorvatia.love.modul.liveroom.gift.core.view.mp4.MP4RenderView;
import com.dorvatia.love.modul.liveroom.gift.core.view.svga.SVGARenderView;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftDialogPresenter;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.service.GiftCoinManager;
import com.dorvatia.love.modul.liveroom.immessage.InviteJoinMsg;
import com.dorvatia.love.modul.liveroom.immessage.OneMinInviteJoinMsg;
import com.dorvatia.love.modul.liveroom.immessage.StartOrStopSingMsg;
import com.dorvatia.love.modul.liveroom.publichat.PublicChatDelegate;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.CoupleTipChatItem;
import com.dorvatia.love.modul.liveroom.songfriend.SongLyricHelper;
import com.dorvatia.love.modul.liveroom.songfriend.SongRequester;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendSearchPanel;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchEntity;
import com.dorvatia.love.modul.liveroom.weight.ResizeLayout;
import com.dorvatia.love.modul.liveroom.widget.keyboard.EmptyKeyboardListener;
import com.dorvatia.love.modul.liveroom.widget.keyboard.KeyboardWatcher;
import com.dorvatia.love.modul.mainframe.dialog.PhotoSelectDialog;
import com.dorvatia.love.modul.mainframe.holder.ActivityRefreshEvent;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.dorvatia.love.widget.CardPopupWindow;
import com.dorvatia.love.widget.ReportDialog;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.GLGiftView;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 直播间
 */
public class LiveRoomActivity extends BaseLiveRoomActivity implements View.OnClickListener,
        LiveRoomHost, PhotoSelectDialog.PhotoSelectCallback {
    /**
     * Together with the other delegate fields, this is assigned once in initDelegates. Methods
     * that run later, such as resetRoom, call it without a null check, so they depend on
     * initDelegates having finished first.
     */
    private EndLiveDelegate endLiveDelegate;
    private MicApplyDelegate micApplyDelegate;
    private BlindDateDelegate dateBlindDelegate;
    private GroundDialogDelegate inviteGroundDelegate;
    private GroundDialogDelegate memberGroundDelegate;
    private GroundDialogDelegate guideGroundDelegate;
    private UserCardDelegate userCardDelegate;
    /**
     * settingButton and singButton are found in findViews. onEnterRoomSuccess makes one of them
     * visible, depending on the resolved role.
     */
    private View settingButton;
    private View singButton;
    private BindLoversDelegate bindLoversDelegate;
    private BindLoversHeadDelegate bindLoversHeadDelegate;
    private MagicRankDelegate magicRankDelegate;
    private InviteJoinDelegate inviteJoinDelegate;
    private EnterRoomDelegate enterRoomDelegate;
    private LoginConflictDelegate loginConflictDelegate;
    private EnterGroupDialog enterGroupDialog;
    private ExitDialogDelegate exitDialogDelegate;
    /*进入房间的时间*/
    private long roomStartTime;
    /**
     * Created lazily on the first window focus gain and dismissed in onDestroy. The null check in
     * onWindowFocusChanged keeps it to a single instance for the activity's life.
     */
    private KeyboardWatcher keyboardWatcher;
    private TouchListenerDelegate touchDelegate;
    private LoadingDelegate loadingDelegate;
    private LiveRoomNoticeDelegate noticeDelegate;
    private BeautyDelegate beautyDelegate;
    private AudienceCountDelegate audienceCountDelegate;
    private PhotoSelectDialog photoSelectDialog;
    private PortraitUploadDelegate portraitUploadDelegate;
    private ShareDelegate shareDelegate;
    /**
     * Fetched lazily by message 1000102 and by the CaptureEvent handler, just before a capture
     * consent screen is launched. onActivityResult uses it without a null check, so a result for
     * either capture request code expects it to be set by then.
     */
    private MediaProjectionManager mediaProjectionManager;
    private SongFriendRuleDelegate songFriendRuleDelegate;
    private SongFriendInviteDelegate songFriendInviteDelegate;
    private SongLyricHelper songLyricHelper;
    private SongFriendSearchDelegate songFriendSearchDelegate;
    private SongFriendSearchPanel songFriendSearchPanel;
    private NetStatusDelegate netStatusDelegate;
    private MaleFreeInviteDelegate maleFreeInviteDelegate;
    private WeixinInputDelegate weixinInputDelegate;
    private JoinCoinDelegate joinCoinDelegate;
    private JoinCoinInputDelegate joinCoinInputDelegate;
    private DatePhaseDelegate datePhaseDelegate;
    private ChatTopicDelegate chatTopicDelegate;
    private CpTaskDelegate cpTaskDelegate;
    private BlindDateDialog blindDateDialog;
    private DateProcessDelegate dateProcessDelegate;
    private HandSuccDelegate handSuccDelegate;
    private OneMinInviteJoinDelegate oneMinInviteJoinDelegate;
    /**
     * Public so other code holding this activity can reach the panel directly. The enter, network,
     * error and mic paths in this class all call it.
     */
    public PanelDelegate panelDelegate;
    /**
     * The four gift fields below are protected and can be set to null: onLeaveRoom clears
     * giftAgent and giftAnimationDelegate, and clearViewRefs clears all four. The methods that use
     * them check for null first.
     */
    protected GiftAgent giftAgent;
    protected GiftDialogPresenter giftController;
    protected AllInOneGiftNoticeDelegate giftNoticeDelegate;
    protected GiftAnimationDelegate giftAnimationDelegate;
    protected GroupGiftAdapterRenderView groupGiftView;
    protected PublicChatDelegate publicChat;
    /**
     * Set by the CaptureEvent handler and read by every ReportDialog opened from onActivityResult
     * and compressScreenshot. Those later callbacks therefore report on whichever user was last
     * captured.
     */
    public UserInfoEntity captureUser;
    private ResizeLayout rootLayout;
    private SVGARenderView svgaView;
    private MP4RenderView mp4View;
    private GroupMembersDelegate groupMembersDelegate;
    /*相亲人截屏*/
    private int requestCodeScreen = 1;
    /*牵手成功截屏*/
    private int requestCodeShot = 2;
    /*已离开房间，onLeaveRoom 只执行一次*/
    private boolean hasLeftRoom;

    /**
     * The order matters. The layout must exist before findViews, rootLayout must be found before
     * delegates attach to it, and enterRoom uses enterRoomDelegate, panelDelegate and
     * loadingDelegate, which initDelegates creates. checkRoomParams can call finish(), but the
     * steps after it still run in this call.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static flag is turned back off in onDestroy, so it stays true for the whole life of
        // this activity.
        RoomState.anchorMode = true;
        initLayout();
        checkRoomParams();
        findViews();
        initDelegates();
        enterRoom();
    }

    private void initLayout() {
        ContainerLayout containerLayout = new ContainerLayout(asActivity());
        containerLayout.setHostContext(asActivity());
        containerLayout.setFitsSystemWindows(true);
        // setContentView inflates the layout resource. Everything findViews and initDelegates look
        // up comes from this layout.
        setContentView(R.layout.yd_liveroom_activity);
        registerNetworkReceiver(false);
    }

    /**
     * A user who is not logged in gets a toast and finish(), and the method returns before
     * anything is read. Otherwise the intent extras are copied into RoomState, with 0 as the
     * default for each. Example: an intent without KEY_ROOM_ID yields chat id 0L, and because 0 <=
     * 0 the room-id toast is shown and the activity finishes. A null intent takes the same toast
     * and finish. The coupon load still runs in both of those cases, but not in the not-logged-in
     * case.
     */
    private void checkRoomParams() {
        if (!AppHelper.checkLoginState()) {
            ToastUtils.showShort(this, "请登录后再进入房间");
            finish();
            return;
        }
        /*房间的必要参数检查*/
        Intent intent = getIntent();
        if (intent != null) {
            int role = intent.getIntExtra("KEY_ROOM_ROLE", 0);/*房间角色*/
            long currentChatId = intent.getLongExtra("KEY_ROOM_ID", 0L);/*房间id*/
            RoomState.setRole(role);
            RoomState.setChatId(currentChatId);
            // The switch index read here (KEY_REFERER) is later passed to the EnterRoomDelegate
            // constructor. The last-op time comes from the logId extra.
            RoomState.setSwitchIndex(intent.getIntExtra("KEY_REFERER", 0));
            RoomState.setLastOpTime(intent.getLongExtra("logId", 0L));
            if (RoomState.getChatId() <= 0L) {
                ToastUtils.showShort(this, "房间Id小于0");
                finish();
            }
        } else {
            ToastUtils.showShort(this, "房间Id小于0");
            finish();
        }
        CouponManager.getInstance().loadSecondCoupons();
    }

    /**
     * The static inLiveRoom flag is set here and cleared in onDestroy. Both role branches end with
     * refreshGiftPanel, which needs giftController from initDelegates.
     */
    private void enterRoom() {
        InviteJoinDialogActivity.inLiveRoom = true;
        // Role 1 (the matchmaker from the start-live tab) opens her room (named after her) in place
        // of the enter-room request. The panel is initialised, and message 1000030 is dispatched
        // synchronously with obj true, so updateMicMode(true) runs right away.
        if (RoomState.resolveRole() == 1) {
            enterRoomDelegate.createMatchMakerRoom(UserSession.getCurrentNickName());
            panelDelegate.initPanel();
            Message message = Message.obtain();
            message.what = 1000030;
            message.obj = true;
            handleMessage(message);
        } else {
            // The timed loading started here is cancelled later by message 1000065, by resetRoom,
            // or by the cancelTimeout call in onEnterRoomSuccess.
            loadingDelegate.showLoadingWithTimeout();
            enterRoomDelegate.getRoomInfo(RoomState.resolveRole());
        }
        refreshGiftPanel();
    }

    /**
     * rootLayout must be set here before initDelegates runs, because nearly every delegate
     * attaches to it or to one of its children. The Activity itself receives clicks from the five
     * buttons and dispatches them by id in onClick.
     */
    private void findViews() {
        rootLayout = (ResizeLayout) findViewById(R.id.yd_root_layout);
        /*快速发送礼物*/
        findViewById(R.id.yd_fast_send_gift_btn).setOnClickListener(this);
        findViewById(R.id.yd_gift_list_btn).setOnClickListener(this);
        /*分享*/
        findViewById(R.id.cp_liveroom_bottom_share).setOnClickListener(this);
        /*设置*/
        settingButton = findViewWithClick(R.id.cp_liveroom_bottom_setting, this);
        singButton = findViewWithClick(R.id.cp_liveroom_bottom_sing, this);
    }

    /*初始化各种业务代理*/
    private void initDelegates() {
        // loadingDelegate is built first because panelDelegate binds its loading wrapper a few
        // lines below.
        loadingDelegate = new LoadingDelegate(this, this);
        loadingDelegate.attachView(rootLayout);
        forwardRoomEvent(loadingDelegate);
        /*触摸层*/
        touchDelegate = new TouchListenerDelegate(this, this);
        touchDelegate.attachView(rootLayout.findViewById(R.id.fa_touch_helper_layout));
        forwardRoomEvent(touchDelegate);
        panelDelegate = new PanelDelegate(this, getRoomDelegate(), this);
        panelDelegate.attachView(rootLayout);
        panelDelegate.bindLoadingWrapper(loadingDelegate.getLoadingWrapper());
        forwardRoomEvent(panelDelegate);
        // Receives the switch index that checkRoomParams stored, so checkRoomParams must run
        // before this constructor.
        enterRoomDelegate = new EnterRoomDelegate(this, this, RoomState.getSwitchIndex());
        forwardRoomEvent(enterRoomDelegate);
        loginConflictDelegate = new LoginConflictDelegate(this, this);
        forwardRoomEvent(loginConflictDelegate);
        exitDialogDelegate = new ExitDialogDelegate(this, this);
        forwardRoomEvent(exitDialogDelegate);
        endLiveDelegate = new EndLiveDelegate(this, this);
        endLiveDelegate.attachView(rootLayout.findViewById(R.id.yd_liveroom_end_live));
        forwardRoomEvent(endLiveDelegate);
        // A single GiftAgent feeds the gift presenter, the notice delegate and each render view
        // registered below. It is bound to the current chat id here and unbound in onLeaveRoom.
        giftAgent = new GiftAgent(asActivity(), this, false);
        giftAgent.bindRoom(RoomState.getCurrentChatId());
        cpTaskDelegate = new CpTaskDelegate(this, this);
        cpTaskDelegate.attachView(rootLayout.findViewById(R.id.cp_live_room_timer_layout));
        forwardRoomEvent(cpTaskDelegate);
        // GiftDialogPresenter is given the same agent. showGiftPanel later also passes the agent
        // on each showGiftDialog call.
        giftController = new GiftDialogPresenter(this, this, giftAgent);
        forwardRoomEvent(giftController);
        giftNoticeDelegate = new AllInOneGiftNoticeDelegate(asActivity(), this);
        giftNoticeDelegate.attachView(rootLayout);
        forwardRoomEvent(giftNoticeDelegate);
        // The agent gets a list target and then one render target per distinct integer page: 1 is
        // the animation delegate, 2 the group view, 3 the SVGA view and 8 the MP4 view. onResume,
        // onPause, onStop and onLeaveRoom drive the lifecycle of the last three.
        giftAgent.updateGiftList(giftNoticeDelegate);
        View animalLayout = rootLayout.findViewById(R.id.fa_gift_animal_layout);
        giftAnimationDelegate = new GiftAnimationDelegate(asActivity(), this);
        giftAnimationDelegate.attachView(animalLayout);
        forwardRoomEvent(giftAnimationDelegate);
        giftAgent.updateGiftPage(giftAnimationDelegate, 1);
        GLGiftView glGiftView = (GLGiftView) rootLayout.findViewById(R.id.fa_gift_glgiftview);
        ViewGroup svgaGroup = (ViewGroup) rootLayout.findViewById(R.id.fa_svga_group_layout);
        // The group renderer wraps both the GL gift view and the SVGA container found in the root
        // layout.
        groupGiftView = new GroupGiftAdapterRenderView(glGiftView, svgaGroup);
        giftAgent.updateGiftPage(groupGiftView, 2);
        svgaView = new SVGARenderView(asActivity());
        svgaView.setDisplayCallback(null);
        giftAgent.updateGiftPage(svgaView, 3);
        mp4View = new MP4RenderView((ViewGroup) rootLayout.findViewById(R.id.fa_mp4_gift_layout));
        giftAgent.updateGiftPage(mp4View, 8);
        /*公屏信息*/
        publicChat = new PublicChatDelegate(this, this);
        publicChat.attachView(rootLayout);
        // The public chat is forwarded through its asLiveRoomEvents view rather than directly. The
        // touch handler, key handler and keyboard listener all consult this delegate.
        forwardRoomEvent(publicChat.asLiveRoomEvents());
        groupMembersDelegate = new GroupMembersDelegate(this, this);
        groupMembersDelegate.attachView(rootLayout.findViewById(R.id.yd_liveroom_title));
        forwardRoomEvent(groupMembersDelegate);
        micApplyDelegate = new MicApplyDelegate(this, this);
        micApplyDelegate.attachView(rootLayout.findViewById(R.id.yd_liveroom_join));
        forwardRoomEvent(micApplyDelegate);
        /*相亲*/
        dateBlindDelegate = new BlindDateDelegate(this, this);
        dateBlindDelegate.attachView(rootLayout.findViewById(R.id.yd_liveroom_date_blind));
        forwardRoomEvent(dateBlindDelegate);
        // There are three separate GroundDialogDelegate instances. handleMessage uses the invite
        // one for 1000033, the member one for 1000034 and 1000089, and the guide one for the match
        // dialog in 1000035.
        inviteGroundDelegate = new GroundDialogDelegate(this, this);
        forwardRoomEvent(inviteGroundDelegate);
        memberGroundDelegate = new GroundDialogDelegate(this, this);
        forwardRoomEvent(memberGroundDelegate);
        guideGroundDelegate = new GroundDialogDelegate(this, this);
        forwardRoomEvent(guideGroundDelegate);
        userCardDelegate = new UserCardDelegate(this, this);
        forwardRoomEvent(userCardDelegate);
        magicRankDelegate = new MagicRankDelegate(this, this);
        forwardRoomEvent(magicRankDelegate);
        inviteJoinDelegate = new InviteJoinDelegate(this, this);
        forwardRoomEvent(inviteJoinDelegate);
        enterGroupDialog = new EnterGroupDialog(this, this);
        forwardRoomEvent(enterGroupDialog);
        noticeDelegate = new LiveRoomNoticeDelegate(this, this);
        forwardRoomEvent(noticeDelegate);
        bindLoversDelegate = new BindLoversDelegate(this, this);
        forwardRoomEvent(bindLoversDelegate);
        bindLoversHeadDelegate = new BindLoversHeadDelegate(this, this);
        bindLoversHeadDelegate.attachView(rootLayout);
        forwardRoomEvent(bindLoversHeadDelegate);
        beautyDelegate = new BeautyDelegate(this, this);
        forwardRoomEvent(beautyDelegate);
        audienceCountDelegate = new AudienceCountDelegate(this, this);
        audienceCountDelegate.attachView(rootLayout.findViewById(R.id.player_wrapper));
        forwardRoomEvent(audienceCountDelegate);
        photoSelectDialog = new PhotoSelectDialog(this, this);
        forwardRoomEvent(photoSelectDialog);
        portraitUploadDelegate = new PortraitUploadDelegate(this, this);
        forwardRoomEvent(portraitUploadDelegate);
        /*分享*/
        shareDelegate = new ShareDelegate(this);
        forwardRoomEvent(shareDelegate);
        songFriendRuleDelegate = new SongFriendRuleDelegate(this);
        forwardRoomEvent(songFriendRuleDelegate);
        songFriendInviteDelegate = new SongFriendInviteDelegate(this, this);
        forwardRoomEvent(songFriendInviteDelegate);
        /*歌词*/
        songLyricHelper = new SongLyricHelper(this, this);
        forwardRoomEvent(songLyricHelper);
        songLyricHelper.attachView(findViewById(R.id.fa_lyric_viewstub));
        songFriendSearchDelegate = new SongFriendSearchDelegate(this, this);
        forwardRoomEvent(songFriendSearchDelegate);
        songFriendSearchPanel = new SongFriendSearchPanel(this, this);
        forwardRoomEvent(songFriendSearchPanel);
        /*网络质量面板*/
        netStatusDelegate = new NetStatusDelegate(this, this);
        netStatusDelegate.attachView(rootLayout.findViewById(R.id.yd_liveroom_net));
        forwardRoomEvent(netStatusDelegate);
        maleFreeInviteDelegate = new MaleFreeInviteDelegate(this, this);
        forwardRoomEvent(maleFreeInviteDelegate);
        blindDateDialog = new BlindDateDialog(this, this);
        forwardRoomEvent(blindDateDialog);
        weixinInputDelegate = new WeixinInputDelegate(this, this);
        forwardRoomEvent(weixinInputDelegate);
        joinCoinDelegate = new JoinCoinDelegate(this, this);
        forwardRoomEvent(joinCoinDelegate);
        joinCoinInputDelegate = new JoinCoinInputDelegate(this, this);
        forwardRoomEvent(joinCoinInputDelegate);
        chatTopicDelegate = new ChatTopicDelegate(this, this);
        forwardRoomEvent(chatTopicDelegate);
        datePhaseDelegate = new DatePhaseDelegate(this, this);
        forwardRoomEvent(datePhaseDelegate);
        dateProcessDelegate = new DateProcessDelegate(this, this);
        dateProcessDelegate.attachView(rootLayout.findViewById(R.id.cp_live_guest_exchange_ll));
        forwardRoomEvent(dateProcessDelegate);
        handSuccDelegate = new HandSuccDelegate(this, this);
        handSuccDelegate.attachView(rootLayout.findViewById(R.id.cp_live_hand_succ_layout));
        forwardRoomEvent(handSuccDelegate);
        oneMinInviteJoinDelegate = new OneMinInviteJoinDelegate(this, this);
        forwardRoomEvent(oneMinInviteJoinDelegate);
    }

    /**
     * Only an available network is handed to the panel. When the info is null or unavailable, the
     * loading overlay is hidden instead, and the panel is not told.
     */
    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isAvailable()) {
            panelDelegate.handleNetworkInfo(networkInfo);
        } else {
            if (loadingDelegate != null) {
                loadingDelegate.hideLoading();
            }
        }
    }

    /**
     * showError and onPhoneIdle form a pair: an error pauses the panel, and the phone returning to
     * idle resumes it. Each runs after the base class behaviour.
     */
    @Override
    public void showError() {
        super.showError();
        panelDelegate.pauseOnError();
    }

    @Override
    public void onPhoneIdle() {
        super.onPhoneIdle();
        panelDelegate.resumeOnIdle();
    }

    /**
     * On a finger lift that reaches the activity while the chat input is open, the soft keyboard
     * is hidden. The event still goes on to super, so nothing is consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (publicChat.isInputShowing()) {
                SystemUtils.hideSoftInput(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Central dispatcher: each code calls a delegate or a private helper, and codes not listed
     * fall to default with no effect. The activity itself calls it synchronously from enterRoom,
     * onClick and the InviteJoinMsg handler. It always returns false. Cases that take msg.obj
     * check its type first and skip or use a default when the type differs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000001:
                enterRoomDelegate.checkLiveStatus();
                break;
            case 1000004:
                exitDialogDelegate.showNetworkErrorDialog();
                break;
            case 1000005:
                beautyDelegate.refreshEffects();
                break;
            case 1000011:
                panelDelegate.showCurrentTab();
                break;
            case 1000012:/*隐藏loading*/
                if (loadingDelegate != null) {
                    loadingDelegate.hideLoading();
                }
                break;
            case 1000013:/*展示loading*/
                if (loadingDelegate != null) {
                    // arg2 == 3 selects the timed loading and ignores arg1. Otherwise arg1 == 1
                    // gives showLoading(false) and any other arg1 gives showLoading(true).
                    // Example: arg1 0 with arg2 0 calls showLoading(true).
                    if (msg.arg2 == 3) {
                        loadingDelegate.showLoadingWithTimeout();
                        break;
                    }
                    loadingDelegate.showLoading(msg.arg1 == 1 ? false : true);
                }
                break;
            case 1000023:
                // Three obj shapes are accepted. A room actor becomes a GiftTarget from its id,
                // name, logo and gender with type 0. A GiftTarget is used as is, with arg1 as the
                // type. Anything else shows the panel with a null target, which showGiftPanel
                // resolves from RoomState.
                if (msg.obj instanceof ViewerRoomInfoResponseEntity.RoomActorEntity) {
                    ViewerRoomInfoResponseEntity.RoomActorEntity actor = (ViewerRoomInfoResponseEntity.RoomActorEntity) msg.obj;
                    showGiftPanel(new GiftTarget(actor.kugouId, actor.name, actor.userLogo, actor.gender), 0);
                    break;
                }
                if (msg.obj instanceof GiftTarget) {
                    showGiftPanel((GiftTarget) msg.obj, msg.arg1);
                    break;
                }
                showGiftPanel(null, 0);
                break;
            case 1000024:
                panelDelegate.updatePanel();
                break;
            case 1000025:/*获取房间信息成功*/
                onEnterRoomSuccess();
                break;
            case 1000026:
                onRoomClosed();
                break;
            case 1000027:
                onLinkRejected();
                break;
            case 1000028:
                onLinkEnd();
                break;
            case 1000030:
                // A non-Boolean or missing obj is treated as false.
                updateMicMode(msg.obj instanceof Boolean ? (Boolean) msg.obj : false);
                break;
            case 1000031:
                showApplyMicFailed();
                break;
            case 1000032:
                // Only an Integer obj chooses the exit type. Without one, type 0 is used, and
                // handleExitRoom then finishes at once with no confirm dialog.
                if (msg.obj instanceof Integer) {
                    handleExitRoom((Integer) msg.obj);
                    break;
                }
                handleExitRoom(0);
                break;
            case 1000033: {
                int position;
                // A Bundle supplies the dialog position and default_check. The check value is
                // stored under the key "<userId>_invite_check", but only when the session user id
                // is positive. With no Bundle, as from the setting button in onClick, the position
                // is 0 and nothing is stored.
                if (msg.obj instanceof Bundle) {
                    position = ((Bundle) msg.obj).getInt("position");
                    int defaultCheck = ((Bundle) msg.obj).getInt("default_check");
                    if (UserSession.getKugouId() > 0L) {
                        SharedPrefs.put(UserSession.getKugouId() + "_invite_check", Integer.valueOf(defaultCheck));
                    }
                } else {
                    position = 0;
                }
                inviteGroundDelegate.showInviteDialog(position);
                break;
            }
            case 1000034: {
                int memberType = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
                memberGroundDelegate.showMembersDialog(memberType);
                break;
            }
            case 1000035:
                guideGroundDelegate.showMatchDialog();
                break;
            case 1000036:
                if (msg.obj instanceof Long) {
                    // Only a Long obj, the user id, opens the card. An arg1 of 0 is replaced by 1.
                    // Example: arg1 0 gives show(1, id), and arg1 2 gives show(2, id).
                    userCardDelegate.show(msg.arg1 != 0 ? msg.arg1 : 1, (Long) msg.obj);
                }
                break;
            case 1000039:
                refreshRoomViews();
                break;
            case 1000040:
                // The magic rank is shown only for an actor whose id is positive. Other objects
                // and ids of 0 or below are ignored.
                if (msg.obj instanceof ViewerRoomInfoResponseEntity.RoomActorEntity
                        && ((ViewerRoomInfoResponseEntity.RoomActorEntity) msg.obj).kugouId > 0L) {
                    magicRankDelegate.show((ViewerRoomInfoResponseEntity.RoomActorEntity) msg.obj);
                }
                break;
            case 1000041:
                if (msg.obj != null && (msg.obj instanceof InviteJoinMsg)) {
                    inviteJoinDelegate.showInvite(((InviteJoinMsg) msg.obj).logId, ((InviteJoinMsg) msg.obj).micCoin);
                }
                break;
            case 1000042:
                micApplyDelegate.requestMic();
                break;
            case 1000043:
                reloadRoomInfo();
                break;
            case 1000044:
                enterGroupDialog.showDialog(msg.arg1, msg.arg2);
                break;
            case 1000045:
                resetRoom();
                break;
            case 1000047:
                enterRoomDelegate.updateJoinInfo();
                break;
            case 1000048:
                if (msg.obj instanceof UserEnterGroundMsg) {
                    UserEnterGroundMsg groundMsg = (UserEnterGroundMsg) msg.obj;
                    // The ground dialog is built from the message's manager, size, name and sex
                    // fields, plus the session user type, with a first argument of 0.
                    enterGroupDialog.prepareAndShow(0, UserSession.getUserType(), groundMsg.groupManager,
                            groundMsg.memberSize, groundMsg.groupName, groundMsg.sex);
                }
                break;
            case 1000049:
                if (msg.obj instanceof String) {
                    exitDialogDelegate.showFinishDialog((String) msg.obj);
                }
                break;
            case 1000050:
                // This case and 1000092 mirror each other. Here the SVGA view is told the keyboard
                // closed with height 0, and false goes to setJoinVisible and setTemporarilyHidden.
                // 1000092 passes true to both, as the keyboard listener does for state 0.
                if (svgaView != null) {
                    svgaView.onKeyboardStateChange(false, 0);
                }
                if (micApplyDelegate != null) {
                    micApplyDelegate.setJoinVisible(false);
                }
                if (dateBlindDelegate != null) {
                    dateBlindDelegate.setTemporarilyHidden(false);
                }
                break;
            case 1000051:
                micApplyDelegate.notifyMicStateUpdated();
                break;
            case 1000052:
                panelDelegate.openPanelView();
                break;
            case 1000053:
                panelDelegate.closePanelView();
                break;
            case 1000054:
                exitDialogDelegate.dismissNetworkErrorDialog();
                break;
            case 1000056:/*美颜特效回调*/
                if (msg.obj != null && msg.obj instanceof EffectParam) {
                    EffectParam effectParam = (EffectParam) msg.obj;
                    panelDelegate.applyEffectParam(effectParam);
                }
                break;
            case 1000057:/*滤镜状态改变*/
                if (msg.obj != null && msg.obj instanceof FilterItem) {
                    panelDelegate.applyFilterItem((FilterItem) msg.obj);
                }
                break;
            case 1000058:
                beautyDelegate.showBeautyDialog();
                break;
            case 1000059:
                panelDelegate.refreshBeauty();
                break;
            case 1000060:
                exitDialogDelegate.showNetworkUnavailableDialog();
                break;
            case 1000061:
                noticeDelegate.showMuteDialog(null);
                break;
            case 1000062:
                if (bindLoversDelegate != null) {
                    bindLoversDelegate.showBindDialog();
                }
                break;
            case 1000063:
                if (bindLoversDelegate != null && msg.obj != null && msg.obj instanceof UserInfoEntity.Lover) {
                    bindLoversDelegate.showUnbindConfirm((UserInfoEntity.Lover) msg.obj);
                }
                break;
            case 1000064:
                // giftAgent is checked because onLeaveRoom and clearViewRefs set it to null, and a
                // GiftDto can still arrive after that.
                if (giftAgent != null && msg.obj != null && msg.obj instanceof GiftDto) {
                    giftAgent.dispatchGift((GiftDto) msg.obj);
                }
                break;
            case 1000065:
                // Besides hiding the overlay, the pending timeout from showLoadingWithTimeout is
                // cancelled. resetRoom ends with the same pair of calls.
                loadingDelegate.hideLoading();
                loadingDelegate.cancelTimeout();
                break;
            case 1000066:
                // Uses the cp_no_logo_tip string. checkUserLogo opens the same dialog with
                // cp_no_logo_mac_tip instead.
                showLogoUploadDialog(AppResources.getString(R.string.cp_no_logo_tip));
                break;
            case 1000067:
                showAuthDialog();
                break;
            case 1000070:
                if (micApplyDelegate != null) {
                    micApplyDelegate.showNetworkErrorDialog();
                }
                break;
            case 1000071:
                if (micApplyDelegate != null) {
                    micApplyDelegate.dismissNetworkErrorDialog();
                }
                if (panelDelegate != null) {
                    panelDelegate.dismissPanel();
                }
                break;
            case 1000072:
                if (panelDelegate != null) {
                    panelDelegate.refreshSinging();
                }
                break;
            case 1000073:
                showNetworkTimeoutDialog();
                break;
            case 1000074:
                if (micApplyDelegate != null) {
                    micApplyDelegate.showReconnectTip();
                }
                break;
            case 1000075:
                if (songFriendSearchPanel != null) {
                    songFriendSearchPanel.showDialog(10012);
                }
                break;
            case 1000076:
                if (songFriendSearchDelegate != null) {
                    songFriendSearchDelegate.showDialog();
                }
                break;
            case 1000077:
                if (songFriendRuleDelegate != null) {
                    songFriendRuleDelegate.showRule();
                }
                break;
            case 1000078:
                // The song request runs only when the lyric helper exists. Both search dialogs are
                // closed first, and then a SongFriendSearchEntity obj is requested through
                // SongRequester with its name, hash, singer and id cast to int.
                if (songLyricHelper != null) {
                    if (songFriendSearchDelegate != null) {
                        songFriendSearchDelegate.dismissDialog();
                    }
                    if (songFriendSearchPanel != null) {
                        songFriendSearchPanel.dismissDialog();
                    }
                    if (msg.obj != null && msg.obj instanceof SongFriendSearchEntity) {
                        SongFriendSearchEntity song = (SongFriendSearchEntity) msg.obj;
                        SongRequester.requestSong(asActivity(), song.name, song.songHash, song.singer, 0,
                                (int) song.songId, 0, true, 0L);
                    }
                }
                break;
            case 1000079:
                // The invite dialog opens in mode 1001 here. In 1000080 it opens in mode 1002 with
                // the song name taken from msg.obj.
                songFriendInviteDelegate.setMode(1001);
                songFriendInviteDelegate.showDialog();
                break;
            case 1000080:
                if (msg.obj != null && msg.obj instanceof String) {
                    songFriendInviteDelegate.setSongName((String) msg.obj);
                }
                songFriendInviteDelegate.setMode(1002);
                songFriendInviteDelegate.setSongName((String) msg.obj);
                songFriendInviteDelegate.showDialog();
                break;
            case 1000081:
                if (msg.obj != null && msg.obj instanceof StartOrStopSingMsg) {
                    StartOrStopSingMsg startStopSingMsg = (StartOrStopSingMsg) msg.obj;
                    panelDelegate.onSingStarted(startStopSingMsg.kugouId, startStopSingMsg.actorRole, startStopSingMsg.songName);
                }
                break;
            case 1000082:/*停止唱歌*/
                panelDelegate.onSingStop();
                break;
            case 1000083:
                // Forwards a ZegoPublishStreamQuality sample to the network status panel. 1000084
                // clears that panel and also closes the mic network error dialog.
                if (netStatusDelegate != null && msg.obj != null && msg.obj instanceof ZegoPublishStreamQuality) {
                    ZegoPublishStreamQuality quality = (ZegoPublishStreamQuality) msg.obj;
                    netStatusDelegate.updateStreamQuality(quality);
                }
                break;
            case 1000084:
                if (netStatusDelegate != null) {
                    netStatusDelegate.clearStatus();
                }
                if (micApplyDelegate != null) {
                    micApplyDelegate.dismissNetworkErrorDialog();
                }
                break;
            case 1000086:
                if (maleFreeInviteDelegate != null) {
                    maleFreeInviteDelegate.show();
                }
                break;
            case 1000087:
                if (inviteJoinDelegate != null) {
                    inviteJoinDelegate.refreshInviteInfo();
                }
                break;
            case 1000088:
                if (cpTaskDelegate != null) {
                    // Schedule loads use argument 3 here and 5 in 1000089. 1000089 also closes the
                    // member dialog and posts CpTaskEndEvent, and both happen only when
                    // memberGroundDelegate exists.
                    cpTaskDelegate.loadUserTaskSchedule(3);
                }
                break;
            case 1000089:
                if (cpTaskDelegate != null) {
                    cpTaskDelegate.loadUserTaskSchedule(5);
                }
                if (memberGroundDelegate != null) {
                    memberGroundDelegate.dismissDialog();
                    EventBus.getDefault().post(new CpTaskEndEvent());
                }
                break;
            case 1000090:
                if (blindDateDialog != null && msg.obj != null && msg.obj instanceof BlindDateInfoEntity) {
                    blindDateDialog.show((BlindDateInfoEntity) msg.obj);
                }
                break;
            case 1000091:
                if (blindDateDialog != null && msg.obj != null && msg.obj instanceof Bundle) {
                    // Rank, micCount and maxRank come from the Bundle. A key that is missing reads
                    // as 0, Bundle.getInt's default.
                    Bundle bundle = (Bundle) msg.obj;
                    int rank = bundle.getInt("rank");
                    int micCount = bundle.getInt("micCount");
                    int maxRank = bundle.getInt("maxRank");
                    blindDateDialog.onRankChanged(rank, micCount, maxRank);
                }
                break;
            case 1000092:
                if (micApplyDelegate != null) {
                    micApplyDelegate.setJoinVisible(true);
                }
                if (dateBlindDelegate != null) {
                    dateBlindDelegate.setTemporarilyHidden(true);
                }
                break;
            case 1000093:
                if (panelDelegate != null) {
                    panelDelegate.clearPanel();
                }
                break;
            case 1000094:
                if (weixinInputDelegate != null && msg.obj != null && msg.obj instanceof Long) {
                    weixinInputDelegate.showWeixinInput((Long) msg.obj);
                }
                break;
            case 1000095:
                if (weixinInputDelegate != null) {
                    weixinInputDelegate.dismissDialog();
                }
                break;
            case 1000096:
                if (joinCoinDelegate != null) {
                    joinCoinDelegate.showJoinCoinDialog();
                }
                break;
            case 1000097:
                if (joinCoinInputDelegate != null) {
                    joinCoinInputDelegate.show();
                }
                break;
            case 1000098:
                if (chatTopicDelegate != null) {
                    chatTopicDelegate.show();
                }
                break;
            case 1000099:
                if (datePhaseDelegate != null) {
                    datePhaseDelegate.show();
                }
                break;
            case 1000100:
                if (panelDelegate != null && msg.obj != null && msg.obj instanceof String) {
                    panelDelegate.showPanelMessage((String) msg.obj);
                }
                break;
            case 1000101:
                if (handSuccDelegate != null && msg.obj != null && msg.obj instanceof HandSuccEntity) {
                    handSuccDelegate.showSuccess((HandSuccEntity) msg.obj);
                }
                break;
            case 1000102:
                // Screen capture needs API 21 or higher, so on older versions this case does
                // nothing. handSuccDelegate's hide is cancelled before the consent screen opens,
                // and onActivityResult calls hideLater for requestCodeShot whether the user
                // accepts or declines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mediaProjectionManager == null) {
                        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    }
                    handSuccDelegate.cancelHide();
                    startActivityForResult(
                            mediaProjectionManager.createScreenCaptureIntent(), requestCodeShot);
                }
                break;
            case 1000103:
                if (msg.obj != null && msg.obj instanceof OneMinInviteJoinMsg) {
                    oneMinInviteJoinDelegate.showInvite((OneMinInviteJoinMsg) msg.obj);
                }
                break;
            case 1000105:
                // A couple tip item is appended to the public chat directly, without a null check
                // on publicChat.
                if (msg.obj != null && msg.obj instanceof CoupleTipChatItem) {
                    publicChat.addChatItem((CoupleTipChatItem) msg.obj);
                }
                break;
            case 1000106:
                if (panelDelegate != null) {
                    panelDelegate.restartSinging();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shared by messages 1000045 and 1000026 (through onRoomClosed). It closes the login conflict
     * dialog, shows the end-live view, resets the panel, and clears the loading overlay along with
     * its timeout.
     */
    private void resetRoom() {
        loginConflictDelegate.dismissConflictDialog();
        endLiveDelegate.showEndLive();
        panelDelegate.resetPanel();
        loadingDelegate.hideLoading();
        loadingDelegate.cancelTimeout();
    }

    /**
     * Refreshes the panel, mic and date phase views in that order. A mic status of 1 also triggers
     * notifyMicStateUpdated, which is the same check updateMicMode makes.
     */
    private void refreshRoomViews() {
        panelDelegate.onMicListReady();
        micApplyDelegate.refreshMicState();
        dateProcessDelegate.refreshPhase();
        if (RoomState.getMicStatus() == 1) {
            micApplyDelegate.notifyMicStateUpdated();
        }
    }

    private void reloadRoomInfo() {
        enterRoomDelegate.getRoomInfo(RoomState.resolveRole());
    }

    private void showApplyMicFailed() {
        ToastUtils.showShort(this, "申请上麦失败");
    }

    /**
     * The changed flag goes to getPushStreamInfo together with the resolved role. enterRoom sends
     * true through message 1000030 for role 1.
     */
    private void updateMicMode(boolean changed) {
        enterRoomDelegate.getPushStreamInfo(RoomState.resolveRole(), changed);
        if (RoomState.getMicStatus() == 1) {
            micApplyDelegate.notifyMicStateUpdated();
        }
    }

    /**
     * Mic status and role are both set to 0 before the resolveRole check, so the branch follows
     * whatever RoomState reports after that reset. Stopping the song and cancelling the join timer
     * happen in every case.
     */
    private void onLinkEnd() {
        RoomState.setMicStatus(0);
        RoomState.setRole(0);
        if (RoomState.resolveRole() != 1) {
            panelDelegate.stopPublish();
            micApplyDelegate.refreshMicState();
        }
        panelDelegate.onSingStop();
        cpTaskDelegate.cancelJoinTimer();
    }

    /**
     * Records mic status 2 in RoomState before telling the panel. refreshRoomViews and
     * updateMicMode act only on status 1, so they do not send a mic update for this state.
     */
    private void onLinkRejected() {
        RoomState.setMicStatus(2);
        panelDelegate.onLinkRejected();
    }

    /**
     * roomStartTime uses elapsedRealtime, so the duration that onLeaveRoom reports is not affected
     * by wall-clock changes. Example: entry at 10000 ms and leave at 70000 ms reports "60000". The
     * loading timeout is cancelled and then started again, which gives a new timeout window after
     * entry.
     */
    private void onEnterRoomSuccess() {
        roomStartTime = SystemClock.elapsedRealtime();
        GiftCoinManager.getInstance().refreshCoin();
        CouponManager.getInstance().loadSecondCoupons();
        groupMembersDelegate.refreshMemberInfo();
        panelDelegate.onRoomInfoReady();
        micApplyDelegate.refreshMicState();
        dateBlindDelegate.refresh();
        publicChat.enterRoom();
        enterGroupDialog.joinIfNeeded();
        loadingDelegate.cancelTimeout();
        loadingDelegate.showLoadingWithTimeout();
        audienceCountDelegate.showCountViews();
        loginConflictDelegate.subscribePush();
        dateProcessDelegate.refreshPhase();
        // Role 1 gets the setting button. Any other role gets the sing button and the one-time
        // song tip, and role 0 also stops publishing.
        if (RoomState.resolveRole() == 1) {
            settingButton.setVisibility(View.VISIBLE);
        } else {
            if (RoomState.resolveRole() == 0) {
                panelDelegate.stopPublish();
            }
            singButton.setVisibility(View.VISIBLE);
            showApplySongTips();
        }
        // A room opened to take an invite (its referer, log id) offers it at the room's mic price.
        inviteJoinDelegate.onMicModeChanged(RoomState.getSceneCount());
    }

    private void onRoomClosed() {
        resetRoom();
    }

    /**
     * Called from onDestroy. With giftController set to null, later calls to showGiftPanel and
     * refreshGiftPanel do nothing.
     */
    private void clearViewRefs() {
        giftAgent = null;
        giftController = null;
        giftNoticeDelegate = null;
        giftAnimationDelegate = null;
    }

    /**
     * An empty message falls back to cp_no_logo_tip. The positive button opens the photo selector
     * in LOGO_MODE with -1, if the selector exists, and both buttons dismiss the dialog.
     */
    private void showLogoUploadDialog(String message) {
        DialogUtils.showDialog(this, "系统提示",
                TextUtils.isEmpty(message) ? AppResources.getString(R.string.cp_no_logo_tip) : message,
                "立即上传", true, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                if (LiveRoomActivity.this.photoSelectDialog != null) {
                    LiveRoomActivity.this.photoSelectDialog.show("LOGO_MODE", -1);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The auth dialog appears only when checkUserLogo returns true. When it returns false,
     * checkUserLogo has already shown its own upload dialog or toast, or nothing if user info is
     * null.
     */
    private void showAuthDialog() {
        if (checkUserLogo()) {
            DialogUtils.showDialog(this, "",
                    "上麦前,请先完成真人认证哦",
                    "立即认证", "取消", true, true, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    ActivityNavigator.openVideoAuth(LiveRoomActivity.this);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A null target is resolved from RoomState. Nothing opens when there is no anchor actor.
     * Otherwise the viewer actor is preferred, and the anchor actor is used only when no viewer
     * actor is set. Example: with both present, gifts go to the viewer actor.
     */
    protected void showGiftPanel(GiftTarget target, int type) {
        if (target == null) {
            if (RoomState.getAnchorActor() == null) {
                return;
            }
            if (RoomState.getViewerActor() != null) {
                target = new GiftTarget(RoomState.getViewerActor().kugouId, RoomState.getViewerActor().name,
                        RoomState.getViewerActor().userLogo, RoomState.getViewerActor().gender);
            } else {
                target = new GiftTarget(RoomState.getAnchorActor().kugouId, RoomState.getAnchorActor().name,
                        RoomState.getAnchorActor().userLogo, RoomState.getAnchorActor().gender);
            }
        }
        if (giftController != null) {
            giftController.showGiftDialog(target, type, giftAgent);
        }
    }

    /**
     * The long chat id is narrowed to int, which keeps only its low 32 bits. True is passed as the
     * send state.
     */
    protected void refreshGiftPanel() {
        if (giftController != null) {
            giftController.updateSendState(true, (int) RoomState.getCurrentChatId());
        }
    }

    /**
     * The group and SVGA renderers resume and pause together with onResume and onPause, while the
     * MP4 view resumes here but stops only in onStop. groupGiftView is set to null in onLeaveRoom,
     * so its resume is skipped after that.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (groupGiftView != null) {
            groupGiftView.resume();
        }
        if (svgaView != null) {
            svgaView.resume();
        }
        if (mp4View != null) {
            mp4View.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (groupGiftView != null) {
            groupGiftView.pause();
        }
        if (svgaView != null) {
            svgaView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mp4View != null) {
            mp4View.onStop();
        }
    }

    /**
     * The setting button goes through handleMessage(1000033) with no obj, so the invite dialog
     * opens at position 0. The share event is reported only when shareDelegate exists. The sing
     * button opens the search panel with 1001, while message 1000075 uses 10012.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_liveroom_bottom_setting: {
                EventReporter.onEvent("qs_room_invite_click");
                Message message = Message.obtain();
                message.what = 1000033;
                handleMessage(message);
                break;
            }
            /*分享*/
            case R.id.cp_liveroom_bottom_share:
                if (shareDelegate != null) {
                    shareDelegate.showShareDialog();
                    EventReporter.onEvent("qb_ room_share_click");
                }
                break;
            case R.id.cp_liveroom_bottom_sing:
                if (songFriendSearchPanel != null) {
                    songFriendSearchPanel.showDialog(1001);
                }
                break;
            //快速发送礼物
            case R.id.yd_fast_send_gift_btn:
                EventReporter.onEvent("qs_room_sendgift_click");
                // Quick send posts a gift event with a null argument through GiftDialogPresenter's
                // static method, not through the giftController instance.
                GiftDialogPresenter.postGiftEvent(null);
                break;
            //显示礼物面板按钮
            case R.id.yd_gift_list_btn:
                EventReporter.onEvent("qs_room_gift_click");
                // A null target makes showGiftPanel choose the viewer or anchor actor.
                showGiftPanel(null, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The public chat gets first claim on any key, for example to close its input. A back key it
     * does not consume opens the exit confirm dialog through type 1, and every other key goes to
     * super.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (publicChat.handleBackKey(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExitRoom(1);
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Any non-zero type asks for confirmation and type 0 finishes at once. The exit event is
     * reported with the type in both cases, before the dialog is answered.
     */
    private void handleExitRoom(int type) {
        if (type != 0) {
            exitDialogDelegate.showExitConfirmDialog();
        } else {
            finish();
        }
        EventReporter.onEventWithValue("qs_handle_exit_room", String.valueOf(type));
    }

    /**
     * The hasLeftRoom guard makes this run its work at most once. showNetworkTimeoutDialog calls
     * it, and any later call returns straight away. If onEnterRoomSuccess never ran, roomStartTime
     * is still 0, and the reported duration is the whole elapsedRealtime value.
     */
    @Override
    protected void onLeaveRoom() {
        if (hasLeftRoom) {
            return;
        }
        // The leave request reads the chat id before RoomState.reset() further down wipes it, so
        // this call must stay above the clear.
        LiveApiRequests.leaveRoom((ResponseCallback) null, RoomState.getChatId());
        EventReporter.onEventWithDuration("qs_room_out", String.valueOf(SystemClock.elapsedRealtime() - roomStartTime));
        if (panelDelegate != null) {
            panelDelegate.releasePlayer();
        }
        // The flag is set after the leave request and player release but before the push
        // unsubscribe and the gift teardown.
        hasLeftRoom = true;
        if (loginConflictDelegate != null) {
            loginConflictDelegate.unsubscribePush();
        }
        RoomState.reset();
        // The agent is unbound before being set to null. The animation, group, SVGA and MP4
        // renderers are then released one by one, and only the first two fields are cleared.
        if (giftAgent != null) {
            giftAgent.unbindRoom();
        }
        giftAgent = null;
        if (giftAnimationDelegate != null) {
            giftAnimationDelegate.clear();
        }
        giftAnimationDelegate = null;
        if (groupGiftView != null) {
            groupGiftView.release();
        }
        groupGiftView = null;
        if (svgaView != null) {
            svgaView.release();
        }
        if (mp4View != null) {
            mp4View.release();
        }
    }

    /**
     * Turns off the two static flags that onCreate and enterRoom turned on, clears the gift
     * references, and dismisses the keyboard watcher if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RoomState.anchorMode = false;
        InviteJoinDialogActivity.inLiveRoom = false;
        clearViewRefs();
        if (keyboardWatcher != null) {
            keyboardWatcher.dismiss();
        }
    }

    /**
     * The watcher is created only on the first focus gain. It is assigned to the field before
     * show() so that onInitialLayout can pass the field to publicChat.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && keyboardWatcher == null) {
            keyboardWatcher = new KeyboardWatcher();
            keyboardWatcher.show(this, new EmptyKeyboardListener() {
                @Override
                public void onKeyboardStateChanged(int state, int height) {
                    // publicChat receives state == 0 as its boolean. For state 0, the join view
                    // and the date-blind flag get true, and the SVGA view gets true with the
                    // height unless the emotion panel is visible. This mirrors the false values
                    // that message 1000050 sends.
                    super.onKeyboardStateChanged(state, height);
                    if (LiveRoomActivity.this.publicChat != null) {
                        LiveRoomActivity.this.publicChat.onKeyboardStateChanged(state == 0, height);
                    }
                    if (state == 0) {
                        if (LiveRoomActivity.this.micApplyDelegate != null) {
                            LiveRoomActivity.this.micApplyDelegate.setJoinVisible(true);
                        }
                        if (LiveRoomActivity.this.dateBlindDelegate != null) {
                            LiveRoomActivity.this.dateBlindDelegate.setTemporarilyHidden(true);
                        }
                        if (LiveRoomActivity.this.publicChat != null && !LiveRoomActivity.this.publicChat.isEmotionPanelVisible()
                                && LiveRoomActivity.this.svgaView != null) {
                            LiveRoomActivity.this.svgaView.onKeyboardStateChange(true, height);
                        }
                    }
                }

                @Override
                public void onNavigationStateChanged(int state, int height) {
                    super.onNavigationStateChanged(state, height);
                    if (LiveRoomActivity.this.publicChat != null) {
                        LiveRoomActivity.this.publicChat.refreshChatLayout(state, height);
                    }
                }

                @Override
                public void onInitialLayout() {
                    super.onInitialLayout();
                    if (LiveRoomActivity.this.publicChat != null) {
                        LiveRoomActivity.this.publicChat.bindSystemViewState(LiveRoomActivity.this.keyboardWatcher);
                    }
                }
            });
        }
    }

    /**
     * Gives the LiveRoomHost interface the touch delegate created in initDelegates. The value is
     * null before that method runs.
     */
    @Override
    public TouchListenerDelegate getDelegate() {
        return touchDelegate;
    }

    /**
     * A positive user id that differs from the current chat id closes the room. An id of 0 or the
     * same id is ignored.
     */
    public void onEventMainThread(UserIdEvent event) {
        if (event.userId > 0L && event.userId != RoomState.getChatId()) {
            finish();
        }
    }

    /** An invite to this room accepted from the invite dialog: the room's invite panel takes it. */
    public void onEventMainThread(InviteJoinMsg event) {
        // Goes through handleMessage code 1000041 synchronously, so its type check and its use of
        // logId and micCoin apply.
        handleMessage(Message.obtain(null, 1000041, event));
    }

    public void onEventMainThread(GroupItem event) {
        // The quit group's owner id (carried in timestamp) is compared with the host's kugouId. On a match, the joined flag is cleared
        // and EnterGroundEvent is broadcast.
        if (event.timestamp > 0L && event.timestamp == RoomState.getAnchorUid()) {
            RoomState.setJoinedGroup(false);
            EventBus.getDefault().post(new EnterGroundEvent());
        }
    }

    /**
     * With RESULT_OK, the request code picks the crop, upload or capture path. Without it, only 16
     * with result 17, a declined screen capture and a declined hand-success capture are handled.
     * The two null-data returns skip the super call at the end.
     */
    @Override
    @RequiresApi(api = 21)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                // Cropping starts only when the camera flag is set and the temporary image exists.
                // The crop result comes back as 13, and the flag is cleared after the crop screen
                // launches.
                if (TakingUserImageUtil.isCameraFlag(asActivity()) && FileIoUtils.exists(TakingUserImageUtil.TEMP_IMAGE_PATH)) {
                    Intent cropIntent = TakingUserImageUtil.getCropIntent(this, TakingUserImageUtil.getCropOutputPath(this));
                    cropIntent.setData(Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH)));
                    startActivityForResult(cropIntent, 13);
                    TakingUserImageUtil.saveCameraFlag(asActivity(), false);
                }
            } else if (requestCode == 13) {
                if (data == null) {
                    return;
                }
                portraitUploadDelegate.onImagePicked(data);
            } else if (requestCode == requestCodeScreen) {
                // This relies on mediaProjectionManager having been set by the CaptureEvent
                // handler when it launched the consent screen.
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                ScreenShot.capture(SystemUtils.getScreenWidth(getApplicationContext()),
                        SystemUtils.getScreenHeight(getApplicationContext()), mediaProjection, new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        // The host, audience and guest ids are drawn onto the capture as strings.
                        // The captured bitmap is recycled right after drawRoomInfo returns, and
                        // its result is passed on for compression.
                        long hostId = RoomState.getAnchorUid();
                        long guestId = RoomState.getAudienceUid();
                        long secondGuestId = RoomState.getGuestUid();
                        LiveRoomActivity.this.compressScreenshot(ScreenShot.drawRoomInfo(bitmap, "" + hostId,
                                "" + guestId, "" + secondGuestId,
                                SystemUtils.getScreenWidth(LiveRoomActivity.this.getApplicationContext()), true));
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
            } else if (requestCode == requestCodeShot) {
                if (handSuccDelegate != null) {
                    // hideLater is called before the capture starts and undoes the cancelHide from
                    // message 1000102.
                    handSuccDelegate.hideLater();
                }
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                ScreenShot.capture(SystemUtils.getScreenWidth(getApplicationContext()),
                        SystemUtils.getScreenHeight(getApplicationContext()), mediaProjection, new BitmapCallback() {
                    @Override
                    public void onBitmap(final Bitmap bitmap) {
                        // Saving waits for storage permission. When it is granted, a non-empty
                        // saved path is announced to the media scanner and a toast confirms it,
                        // and when the request is dismissed nothing happens.
                        NecessaryPermissionHelper.requestPermissionsWithDialog(LiveRoomActivity.this.asActivity(),
                                "保存截图需要存储权限", "保存截图需要存储权限", new SplashCallbacks.Listener() {
                            @Override
                            public void onAllowed() {
                                String path = ScreenShot.saveToAlbum(bitmap);
                                if (!TextUtils.isEmpty(path)) {
                                    /*通知相册刷新*/
                                    Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    scanIntent.setData(Uri.fromFile(new File(path)));
                                    LiveRoomActivity.this.asActivity().sendBroadcast(scanIntent);
                                    ToastUtils.showShort(LiveRoomActivity.this.asActivity(),
                                            "牵手成功时刻已为您截图保存至相册哦");
                                }
                            }

                            @Override
                            public void onDismissed() {}
                        }, NecessaryPermissionHelper.STORAGE_PERMISSIONS);
                    }
                });
            }
        } else if (requestCode == 16 && resultCode == 17) {
            if (data == null) {
                return;
            }
            portraitUploadDelegate.onImagePicked(data);
        } else if (requestCode == requestCodeScreen) {
            // A declined screen capture still opens the report dialog, with false as the third
            // argument. compressScreenshot passes true only after it has stored the base64
            // screenshot.
            new ReportDialog().show(asActivity(), captureUser, false);
        } else if (requestCode == requestCodeShot) {
            if (handSuccDelegate != null) {
                handSuccDelegate.hideLater();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compression starts from the bitmap and writes into the LubanImage cache directory. onStart
     * shows loading. On success, the file is decoded, stored as base64 under
     * living_screenshot_base64, reported with true, and then recycled. On error, loading is hidden
     * and the report opens with false.
     */
    private void compressScreenshot(Bitmap bitmap) {
        Luban.with(asActivity()).setSourceMode(Luban.CompressSourceMode.MODE_BITMAP).load(bitmap)
                .setTargetDir(getLubanCacheDir()).ignoreBy(600)
                .setCompressListener(new CompressListener<File>() {
            @Override
            public void onStart() {
                LiveRoomActivity.this.showLoading();
            }

            @Override
            public void onSuccess(File file) {
                // When the result is not a regular file, nothing in this branch runs, including
                // hideLoading.
                if (file != null && file.isFile()) {
                    LiveRoomActivity.this.hideLoading();
                    Bitmap compressed = BitmapFactory.decodeFile(file.getAbsolutePath());
                    String base64 = ScreenShot.toBase64(compressed);
                    SharedPrefs.put(LiveRoomActivity.this.getApplicationContext(),
                            "living_screenshot_base64", base64);
                    new ReportDialog().show(LiveRoomActivity.this.asActivity(), LiveRoomActivity.this.captureUser, true);
                    if (compressed != null) {
                        compressed.recycle();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LiveRoomActivity.this.hideLoading();
                new ReportDialog().show(LiveRoomActivity.this.asActivity(), LiveRoomActivity.this.captureUser, false);
            }
        }).launch();
    }

    private String getLubanCacheDir() {
        if (asActivity() == null) {
            return "";
        }
        // Gives "<cacheDir>/LubanImage/" with a trailing separator. mkdirs creates any missing
        // parents and does nothing when the directory already exists.
        String dir = asActivity().getCacheDir().getAbsolutePath() + File.separator + "LubanImage" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    /**
     * The wording depends on role: role 1 gets the live-ended text and others get the mic-ended
     * text. onLeaveRoom runs as soon as the dialog is shown, without waiting for the button, and
     * the button later dismisses the dialog and finishes the activity.
     */
    private void showNetworkTimeoutDialog() {
        String title = RoomState.resolveRole() == 1 ? "直播已结束" : "连麦已结束";
        String content = RoomState.resolveRole() == 1
                ? "由于您当前网络异常超过1min未重试，直播已结束，请重新开播"
                : "由于您当前网络异常超过1min未重试，连麦已中断，请重新上麦";
        DialogUtils.showDialog(asActivity(), title, content, "我知道了", false,
                new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                LiveRoomActivity.this.finish();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        onLeaveRoom();
        EventReporter.onEventWithValue("qs_leave_room", "2");
    }

    /**
     * Returns true only when user info exists, the logo is non-empty and the logo status is not 0.
     * An empty logo opens the upload dialog with cp_no_logo_mac_tip. Status 0 shows a toast. Null
     * user info returns false with nothing shown.
     */
    public boolean checkUserLogo() {
        if (UserSession.getUserInfo() == null) {
            return false;
        }
        String userLogo = UserSession.getUserInfo().getUserLogo();
        int userLogoStatus = UserSession.getUserInfo().getUserLogoStatus();
        if (TextUtils.isEmpty(userLogo)) {
            showLogoUploadDialog(AppResources.getString(R.string.cp_no_logo_mac_tip));
            return false;
        }
        /*头像审核中*/
        if (userLogoStatus == 0) {
            ToastUtils.showShort("请等待头像审核通过后再进行认证");
            return false;
        }
        return true;
    }

    /**
     * Nothing happens once the activity is finishing or destroyed. A screen capture is requested
     * only when the user has isMatchmaker 1, matches the anchor uid and SplashConfig allows
     * capture. Example: a matching user with capture turned off gets the report dialog without a
     * screenshot.
     */
    @RequiresApi(api = 21)
    public void onEventMainThread(CaptureEvent event) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        captureUser = event.userInfoEntity;
        if (captureUser.isMatchmaker == 1 && RoomState.getAnchorUid() == captureUser.kugouId
                && SplashConfig.getInstance().isScreenCaptureEnabled()) {
            if (mediaProjectionManager == null) {
                mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            }
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCodeScreen);
        } else {
            new ReportDialog().show(asActivity(), captureUser, false);
        }
    }

    /**
     * The tip is shown once, controlled by a SharedPrefs flag that is set as soon as the popup is
     * shown, not when it closes. It uses a transparent background, WRAP_CONTENT width (-2) and a
     * 25dp height, drops below the sing button shifted 60dp left, and dismisses itself after 3000
     * ms.
     */
    private void showApplySongTips() {
        if (isDestroyedOrFinishing()) {
            return;
        }
        /*点歌提示只展示一次*/
        if (!(Boolean) SharedPrefs.get(asActivity(), "liveroom_apply_song_tips_hasShow",
                Boolean.valueOf(false))) {
            final CardPopupWindow popupWindow = new CardPopupWindow();
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setWidth(-2);
            popupWindow.setHeight(DensityUtil.dip2px(25));
            View view = LayoutInflater.from(asActivity())
                    .inflate(R.layout.cp_liveroom_apply_song_tips_layout, null);
            popupWindow.setContentView(view);
            popupWindow.showAsDropDown(singButton, -DensityUtil.dip2px(60), 0);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }, 3000L);
            SharedPrefs.put(asActivity(), "liveroom_apply_song_tips_hasShow", Boolean.valueOf(true));
        }
    }

    /**
     * Any ActivityRefreshEvent closes the room screen, with no check on the event's contents.
     */
    public void onEventMainThread(ActivityRefreshEvent event) {
        finish();
    }
}
