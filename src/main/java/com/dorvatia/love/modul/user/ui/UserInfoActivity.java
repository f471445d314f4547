/*
 * Shows one user's profile page for the id passed in the intent: a photo pager and profile details
 * in a list header, joined dating groups as list rows, and received gifts in the footer.
 * `refreshAllData` fires five independent requests (profile, groups, relation, dating status,
 * gifts). Only the profile and group requests gate the loading overlay, through `userInfoLoaded`,
 * `groupsLoaded` and `loadResult` in `checkLoadComplete`. Once the profile loads, further flows
 * hang off the shared fields `userInfo`, `relationEntity` and `isStranger`: greeting or chatting,
 * inviting to or joining groups, the report/delete/block menu, and, for profiles with sex 2, a
 * flower-watering game. A crop-and-upload path for the viewer's own avatar also runs through
 * `onActivityResult`.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.LoadingStateController;
import com.dorvatia.love.common.image.transform.CropTransformation;
import com.dorvatia.love.common.luban.Luban;
import com.dorvatia.love.common.luban.OnCompressListener;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.ImageUploader;
import com.dorvatia.love.common.utils.MathUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.StatusBarDarkMode;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.ContainerLayout;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.InviteJoinEntity;
import com.dorvatia.love.modul.liveroom.entity.RelationEntity;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.event.UserIdEvent;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.mainframe.dialog.PhotoSelectDialog;
import com.dorvatia.love.modul.mainframe.dialog.PhotoUploadPresenter;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.me.entity.WateringEntity;
import com.dorvatia.love.modul.me.ui.UpdateUserInfoActivity;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.ExtUserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.adapter.GiftAdapter;
import com.dorvatia.love.modul.user.adapter.RecyclingPagerAdapter;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;
import com.dorvatia.love.modul.user.entity.UserGiftEntity;
import com.dorvatia.love.modul.user.entity.WateringInfoEntity;
import com.dorvatia.love.modul.user.event.RefreshEvent;
import com.dorvatia.love.modul.user.login.ChiefGuardianDialog;
import com.dorvatia.love.modul.user.login.FriendActionDialog;
import com.dorvatia.love.modul.user.login.UploadLogoDialog;
import com.dorvatia.love.modul.user.login.VisitorRecorder;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.dorvatia.love.modul.utils.StringUtils;
import com.dorvatia.love.widget.FlowLayout;
import com.dorvatia.love.widget.ReportHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.HttpCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户资料页
 */
public class UserInfoActivity extends BaseUIActivity implements View.OnClickListener, PhotoSelectDialog.PhotoSelectCallback {

    /**
     * The list that hosts the header (photos and profile), the group rows from `GroupAdapter`, and
     * the footer (gifts plus the load-more link).
     */
    private ListView groupListView;
    /**
     * Created lazily by `showMoreMenu` and then reused; `onRelationLoaded` and the friend-relation
     * events refresh its labels only when it already exists.
     */
    private MoreOptionsPopup moreOptionsPopup;
    /**
     * Set only by `showSayHiTip`, so `hideSayHiTip` does nothing until a greeting tip has been
     * scheduled at least once.
     */
    private Handler sayHiHandler;
    /**
     * Main-looper handler that is reassigned by the flower-level and thanks animations;
     * `onDestroy` clears the instance it holds at that time.
     */
    private Handler mainHandler;
    private GroupAdapter groupAdapter;

    private View otherUserRoot;// 资料根布局
    private View headerView;// listview header layout
    private View headerContentView;
    private View footerView;
    private View titleView;// 标题根布局

    private TextView loadMoreView;// footer 查看更多

    private View groupTitleLayout;
    private View groupBottomLayout;
    private View joinSureButton;
    private Dialog joinGroupDialog;
    private TextView joinDialogInfo;
    private TextView groupNumView;
    private TextView joinDialogNumber;

    private ViewPager picViewPager;
    private TextView picIndicatorView;
    private PicPagerAdapter picAdapter;
    private TextView nicknameView;
    private View authView;
    private TextView idView;
    private TextView ageView;
    private TextView heightView;
    private TextView declarationView;
    private TextView locationView;
    private View matchMakerTab;
    private TextView matchCountView;
    private LinearLayout matchCountLayout;

    private TextView conditionView;
    // 职业,家乡
    private TextView jobView, hometownView;
    // 学历,月收入,情感状态
    private TextView educationView, incomeView, marriageView;

    private LinearLayout datingLayout;
    private ImageView datingAnimView, datingLayoutBg;
    private TextView sayHiTip;
    private ImageView sayHiTriangle;

    private TextView titleNickname;
    private ImageView greetImg;
    private ImageView backButton;
    private ImageView moreButton;
    private ConstraintLayout bottomLayout;
    private TextView bottomText;
    private Button inviteButton;
    private View editButton;

    private long kugouId;
    private ExtUserInfo userInfo;
    private boolean userInfoLoaded;
    private boolean groupsLoaded;

    /**
     * Outcome of the profile request, read by `checkLoadComplete` once both gating requests have
     * answered; holds one of the three STATUS constants below.
     */
    private byte loadResult;
    private final byte STATUS_NORMAL = 0;// 加载成功
    private final byte STATUS_FAIL = 1;// 请求失败
    private final byte STATUS_EMPTY = 2;// 没有用户数据

    /**
     * Photos shown by `PicPagerAdapter`; `bindProfile` rebuilds it from the profile's pictures,
     * keeping only entries whose status is 1.
     */
    private final ArrayList<PicEntity> picList = new ArrayList<>();// 照片列表
    private boolean isMatchmakerPartner = false;// 用户ID是否与其所在直播间ID相同

    /*** 邀请来自那个源 */
    private static int inviteSource = 1;

    private boolean isStranger;
    /**
     * Every group the user has joined, as returned by `loadGroups`; the load-more click copies all
     * of them into `displayGroups`.
     */
    private final List<InviteEnterGroupMsg.GroupInfoEntity> joinedGroups = new ArrayList<>();
    /**
     * The rows the adapter actually shows: at most the first three joined groups until the
     * load-more link is clicked, then all of them.
     */
    private final List<InviteEnterGroupMsg.GroupInfoEntity> displayGroups = new ArrayList<>();

    private LoadingStateController loadingView;
    /**
     * Starts as an empty entity so the menu and invite click can read it before the relation
     * request answers; `loadRelation` replaces it on success.
     */
    private RelationEntity relationEntity = new RelationEntity();
    // 送礼物列表
    private List<UserGiftEntity> giftList = new ArrayList<>();
    /**
     * Counts resumes so `onResume` can skip the first one, which comes right after creation and
     * whose visit is already recorded by `checkLoadComplete`.
     */
    private int resumeCount = 0;
    /**
     * Ten dp in pixels, cached once in `onCreate` and used to widen the touch area of each group's
     * join button.
     */
    private int dp10Px;

    private GiftAdapter giftAdapter;
    private RecyclerView giftRecyclerView;

    private TextView giftNumView;
    private TextView giftEmptyView;
    private View giftLayout;// 礼物布局

    private FriendActionDialog friendHelper;
    private VisitorRecorder visitorRecorder;
    private PhotoSelectDialog greetHelper;
    private PhotoUploadPresenter avatarUploader;
    private ChiefGuardianDialog chiefGuardianDialog;

    private UploadLogoDialog logoTipDialog;

    // 当前展示的照片位置
    public int currentPicIndex;

    private ImageView flowerView;
    private ImageView waterCountView;
    private ImageView kettleView;
    private AnimationDrawable kettleShakeAnim;
    private AnimationDrawable kettleWateringAnim;
    private AnimationDrawable flowerLevelAnim;
    private ImageView flowerAnimView;
    private RelativeLayout flowerLayout;
    private LinearLayout thanksLayout;// 感谢信息布局
    private TextView thanksText;

    /**
     * Flower level and watered count as last reported by `loadWateringInfo`; the `next` pair holds
     * the values returned by the latest watering request and drives the icons after the animations
     * finish.
     */
    private int waterLevel = 1;
    private int nextWaterLevel = 1;
    private int waterCount = 0;
    private int nextWaterCount = 0;

    /**
     * Thanks text from the latest watering response, shown by `showThanksInfo` for three seconds
     * when not empty.
     */
    private String thanksMsg = null;
    private String wateringInfo = null;// 浇花返回的提示信息
    /**
     * Level values matched by `setFlowerLevelIcon` and `playFlowerLevelAnim`; any other level
     * leaves the current image unchanged.
     */
    private static int FLOWER_LEVEL_1 = 1;
    private static int FLOWER_LEVEL_2 = 2;
    private static int FLOWER_LEVEL_3 = 3;
    private static int FLOWER_LEVEL_4 = 4;
    private static int FLOWER_LEVEL_5 = 5;
    /**
     * Has no initializer, so it holds the default 0 and matches a watered count of zero in
     * `setWaterCountIcon`.
     */
    private static int WATER_COUNT_0;
    private static int WATER_COUNT_1 = 1;
    private static int WATER_COUNT_2 = 2;
    private static int WATER_COUNT_3 = 3;

    // 兴趣标签的文字和边框颜色
    private final String[] flowerColors = {
            "#FF98D5",
            "#73CAFF",
            "#85DEAE",
            "#FFBD76",
            "#D19DFF",
            "#FF98A3",
            "#96BBFF",
            "#C1D900",
            "#FFC601"
    };

    private final Random random = new Random();

    // 是否是从直播间进入
    private boolean isFromLive = false;
    /**
     * Business type passed to `inviteJoinGroup` when the invite button is used on a page opened
     * from a live room; `inviteSource` is passed alongside it.
     */
    private int inviteBizType = 4;

    private AnimationSet datingAnimSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before `super.onCreate` so the status-bar setting is in place before the base
        // class builds the window.
        setStatusBarTint(false);
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());
        dp10Px = SystemUtils.dpToPx(this, 10);
        // The container is attached before `setContentView`; it is set to fit system windows.
        setupContainer();
        setContentView(R.layout.activity_user_info);
        // Must come before `initViews`, which reads `kugouId` and `isFromLive` to choose the
        // edit/more buttons and the invite button's visibility.
        readIntentData();
        initViews();
        // Starts every request, so it runs last, once the adapters and loading controller exist
        // for the callbacks to update.
        loadInitialData();
        EventReporter.onEvent("qs_usersinformation_page_show");
    }

    private void setupContainer() {
        ContainerLayout containerView = new ContainerLayout(asActivity());
        containerView.attach(asActivity());
        containerView.setFitsSystemWindows(true);
    }

    private void readIntentData() {
        // 初始化数据
        if (getIntent() == null || getIntent().getLongExtra("KEY_KUGOU_ID", 0) <= 0) {
            ToastUtils.showShort("用户酷狗id非法");
            finish();
            return;
        }

        kugouId = getIntent().getLongExtra("KEY_KUGOU_ID", 0);

        // 获得是否从直播间过来的标识
        if (getIntent() != null) {
            this.isFromLive = getIntent().getBooleanExtra("KEY_IS_FORM_LIVE", false);
        }
        // Helpers are bound to this id and activity; `onDestroy` releases most of them.
        visitorRecorder = new VisitorRecorder(kugouId);
        friendHelper = new FriendActionDialog(this);
        greetHelper = new PhotoSelectDialog(this, this);
        avatarUploader = new PhotoUploadPresenter(asActivity());
        chiefGuardianDialog = new ChiefGuardianDialog(this);
    }

    private int statusBarHeight;

    private void initViews() {
        backButton = (ImageView) findViewWithClick(R.id.user_info_back, this);
        moreButton = (ImageView) findViewWithClick(R.id.user_info_more, this);
        editButton = findViewWithClick(R.id.user_info_edit, this);
        // On the viewer's own profile the edit button replaces the more-options button, so the
        // report/block menu cannot be opened for oneself.
        if (kugouId == UserSession.getAccountId()) {
            moreButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
        groupBottomLayout = findViewById(R.id.user_info_group_bottom);
        titleView = findViewById(R.id.cp_user_info_title_view);
        titleNickname = (TextView) findViewById(R.id.cp_user_nickname_title);
        bottomText = (TextView) findViewById(R.id.user_info_group_bottom_tv);
        greetImg = (ImageView) findViewById(R.id.cp_greet_img);
        bottomLayout = (ConstraintLayout) findViewWithClick(R.id.user_info_group_bottom_cl, this);
        sayHiTip = (TextView) findViewWithClick(R.id.cp_say_hi_tip, this);
        sayHiTriangle = (ImageView) findViewWithClick(R.id.cp_triangle_img, this);
        inviteButton = (Button) findViewWithClick(R.id.cp_user_info_invite_btn, this);
        flowerLayout = (RelativeLayout) findViewWithClick(R.id.cp_flower_layout, this);
        flowerView = (ImageView) findViewById(R.id.cp_flower_view);
        waterCountView = (ImageView) findViewById(R.id.cp_water_count_view);
        kettleView = (ImageView) findViewWithClick(R.id.cp_kettle_view, this);
        flowerAnimView = (ImageView) findViewById(R.id.cp_flower_anim_view);
        thanksLayout = (LinearLayout) findViewById(R.id.thanks_info_layout);// 感谢信息布局
        thanksText = (TextView) findViewById(R.id.tips_text);

        groupListView = (ListView) findViewById(R.id.user_info_group);
        initHeaderView();
        initFooterView();
        groupAdapter = new GroupAdapter();
        groupListView.setAdapter(groupAdapter);

        otherUserRoot = findViewById(R.id.other_user_root);
        loadingView = new LoadingStateController(asActivity().getApplicationContext());
        loadingView.bindView(otherUserRoot);
        loadingView.setEmptyText("没有用户数据哦");
        // The refresh button on the failure view reruns the whole load, which puts the overlay
        // back into its loading state.
        loadingView.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAllData();
            }
        });
        if (loadingView.getLoadingLayout() != null) {
            loadingView.getLoadingLayout().setBackgroundColor(getResources().getColor(R.color.fa_white));
        }
        statusBarHeight = SystemUtils.getStatusBarHeight(this);

        if (loadingView.getRefreshLayout() != null) {
            loadingView.getRefreshLayout().setBackgroundColor(getResources().getColor(R.color.fa_white));
        }
        // Status-bar adjustments are wrapped in a catch, so a missing or unexpected layout-params
        // type only skips the adjustment.
        try {

            ViewGroup.LayoutParams titileParams = titleView.getLayoutParams();
            // The title bar's layout height gives up 20dp and gains the real status-bar height,
            // e.g. 64dp becomes 68dp with a 24dp status bar; the back button is pushed below the
            // status bar the same way.
            titileParams.height = titileParams.height - DensityUtil.dpToPx(20) + statusBarHeight;
            titleView.setLayoutParams(titileParams);
            titleView.setAlpha(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            params.topMargin = statusBarHeight;
            backButton.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's top edge goes negative as the list scrolls, so its absolute value
                // is the distance scrolled; the title stays invisible with white icons for the
                // first 32dp.
                int scroolY = Math.abs(headerView.getTop());
                FxLogger.debug("UserInfoActivity", "scroolY = " + scroolY);
                FxLogger.debug("UserInfoActivity", "OsUtil.dpToPx(32) = " + DensityUtil.dpToPx(32));
                if (scroolY <= DensityUtil.dpToPx(32)) {
                    titleView.setAlpha(0);
                    titleNickname.setVisibility(View.GONE);
                    StatusBarDarkMode.setDarkMode(UserInfoActivity.this, false);
                    backButton.setColorFilter(AppResources.getColor(R.color.white));
                    moreButton.setColorFilter(AppResources.getColor(R.color.white));
                } else {

                    float alpha = 0;

                    try {
                        // Alpha is the scrolled distance over 64dp, e.g. 48dp gives 0.75, above
                        // the 0.7 threshold, so the nickname appears with dark status bar and
                        // icons; 40dp gives 0.625, a half-faded title that keeps white icons.
                        alpha = (float) MathUtils.divide(scroolY, DensityUtil.dpToPx(64));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FxLogger.debug("UserInfoActivity", "alpha" + alpha);
                    titleView.setAlpha(alpha);


                    if (alpha > 0.7) {
                        titleNickname.setVisibility(View.VISIBLE);
                        StatusBarDarkMode.setDarkMode(UserInfoActivity.this, true);
                        backButton.setColorFilter(AppResources.getColor(R.color.cp_c_474747));
                        moreButton.setColorFilter(AppResources.getColor(R.color.cp_c_474747));

                    } else {
                        titleNickname.setVisibility(View.GONE);
                        StatusBarDarkMode.setDarkMode(UserInfoActivity.this, false);
                        backButton.setColorFilter(AppResources.getColor(R.color.white));
                        moreButton.setColorFilter(AppResources.getColor(R.color.white));
                    }
                }
            }
        });
        // A page opened from a live room shows the invite button at once; `updateInviteButton`
        // then returns early for such pages and leaves it as is.
        if (isFromLive) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }
    }

    private void initHeaderView() {
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params before `addHeaderView` adds it.
        headerView = LayoutInflater.from(this).inflate(R.layout.user_info_header_layout, groupListView, false);
        groupListView.addHeaderView(headerView);
        picViewPager = (ViewPager) headerView.findViewById(R.id.user_info_vp);
        headerContentView = headerView.findViewById(R.id.user_info_header_content);
        picAdapter = new PicPagerAdapter();
        picViewPager.setAdapter(picAdapter);

        hobbyFlowLayout = (FlowLayout) headerView.findViewById(R.id.user_info_label);
        labelCount = (TextView) headerView.findViewById(R.id.user_info_label_count);
        hobbyTitleLayout = headerView.findViewById(R.id.user_info_label_title_layout);
        nicknameView = (TextView) headerView.findViewById(R.id.user_info_nickname);
        authView = headerView.findViewById(R.id.user_info_auth);
        idView = (TextView) headerView.findViewById(R.id.user_info_id);
        ageView = (TextView) headerView.findViewById(R.id.user_info_age);

        selfInfoView = headerView.findViewById(R.id.user_info_self_info);
        locationView = (TextView) headerView.findViewById(R.id.user_info_location);
        heightView = (TextView) headerView.findViewById(R.id.user_info_height);
        declarationView = (TextView) headerView.findViewById(R.id.user_info_enounce);
        declarationTitle = headerView.findViewById(R.id.user_info_enounce_title);
        conditionView = (TextView) headerView.findViewById(R.id.user_info_options);

        hometownView = (TextView) headerView.findViewById(R.id.user_info_hometown);
        jobView = (TextView) headerView.findViewById(R.id.user_info_job);
        educationView = (TextView) headerView.findViewById(R.id.user_info_education);
        incomeView = (TextView) headerView.findViewById(R.id.user_info_income);
        marriageView = (TextView) headerView.findViewById(R.id.user_info_marriage);

        groupNumView = (TextView) headerView.findViewById(R.id.user_info_group_num);
        picIndicatorView = (TextView) headerView.findViewById(R.id.user_info_pic_indicate);
        groupTitleLayout = headerView.findViewById(R.id.user_info_group_title_layout);

        datingLayout = (LinearLayout) headerView.findViewById(R.id.cp_dating_layout);
        datingAnimView = (ImageView) headerView.findViewById(R.id.cp_dating_anim);
        datingLayoutBg = (ImageView) headerView.findViewById(R.id.cp_dating_layout_bg);
        matchMakerTab = headerView.findViewById(R.id.match_maker_tab);
        matchCountView = (TextView) headerView.findViewById(R.id.cp_hand_number_tv);
        matchCountLayout = (LinearLayout) headerView.findViewById(R.id.cp_hand_number_ll);

        // Updates the "n/total" indicator from the 1-based page number; any page other than the
        // first is added as a sliding-ignored view, and returning to the first page removes it.
        picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPicIndex = position;
                picIndicatorView.setText((position + 1) + "/" + picList.size());
                if (position == 0) {
                    removeIgnoredView(picViewPager);
                } else {
                    addSlidingIgnoredView(picViewPager);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        // Forces the photo pager to a square as wide as the screen, creating layout params when
        // none are set yet.
        ViewGroup.LayoutParams params = picViewPager.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    SystemUtils.getScreenWidth(this),
                    SystemUtils.getScreenWidth(this));
        } else {
            params.height = SystemUtils.getScreenWidth(this);
            params.width = SystemUtils.getScreenWidth(this);
        }
        picViewPager.setLayoutParams(params);
        // The dating badge stays hidden until `loadDatingStatus` finds the user live in a room.
        datingLayout.setVisibility(View.GONE);
        datingLayoutBg.setVisibility(View.GONE);
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.user_info_footer_layout, groupListView, false);
        loadMoreView = (TextView) footerView.findViewById(R.id.cp_user_info_footer_load_more);
        loadMoreView.setOnClickListener(this);
        groupListView.addFooterView(footerView);

        giftRecyclerView = (RecyclerView) footerView.findViewById(R.id.user_info_gift_list);
        giftLayout = footerView.findViewById(R.id.user_info_gift_layout);
        giftNumView = (TextView) footerView.findViewById(R.id.user_info_gift_num);
        giftEmptyView = (TextView) footerView.findViewById(R.id.user_info_gift_empty);

        // The adapter wraps `giftList` itself, so `loadGifts` refills that same list in place and
        // only needs to notify.
        giftAdapter = new GiftAdapter(asActivity(), giftList);
        giftRecyclerView.setHasFixedSize(true);
        // Gifts scroll horizontally in the footer; fixed size is set because the list's size does
        // not depend on its content.
        giftRecyclerView.setLayoutManager(new FixLinearLayoutManager(asActivity(), LinearLayout.HORIZONTAL, false));
        giftRecyclerView.setAdapter(giftAdapter);

    }

    private FlowLayout hobbyFlowLayout;
    private TextView labelCount;
    private View hobbyTitleLayout, selfInfoView, declarationTitle;

    /**
     * 请求页面初始化数据，并订阅该用户
     */
    private void loadInitialData() {
        refreshAllData();
        // Asks the IM layer for this single user's profile without a callback, alongside the
        // page's own requests.
        IMManager.getInstance().queryUserProfiles(Arrays.asList(String.valueOf(kugouId)), null);
    }

    /**
     * 加载浇花的状态
     */
    private void loadWateringInfo() {
        // Called only from `checkLoadComplete` for profiles whose sex is 2; failures and network
        // errors leave the flower area hidden.
        LiveApiRequests.queryWateringInfo(kugouId, new ResponseCallbacks.DataCallback<WateringInfoEntity>() {
            @Override
            public void onSuccess(WateringInfoEntity info) {
                // The activity may be closing by the time the response arrives, so views are not
                // touched then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                flowerLayout.setVisibility(View.VISIBLE);
                showWateringInfo(info);
            }

            @Override
            public void onFail(Integer code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 显示花朵和浇花的小水壶状态
     *
     * @param info
     */
    public void showWateringInfo(WateringInfoEntity info) {
        this.waterCount = info.waterCount;
        this.waterLevel = info.waterLevel;
        if (info.enable == 1 && UserSession.getCurrentUser() != null
                && UserSession.getCurrentUser().getIsMatchmaker() != 1
                && !UserSession.isBigUser()) {
            kettleView.setVisibility(View.VISIBLE);
            playKettleShakeAnim();
        } else {
            kettleView.setVisibility(View.GONE);
        }
        setFlowerLevelIcon(waterLevel);
        setWaterCountIcon(waterCount);
    }

    /**
     * 根据不同花朵的等级显示不同的资源
     *
     * @param level
     */
    public void setFlowerLevelIcon(int level) {
        if (level == FLOWER_LEVEL_1) {
            flowerView.setImageResource(R.drawable.cp_flower_level_1_icon);
        } else if (level == FLOWER_LEVEL_2) {
            flowerView.setImageResource(R.drawable.cp_flower_level_2_icon);
        } else if (level == FLOWER_LEVEL_3) {
            flowerView.setImageResource(R.drawable.cp_flower_level_3_icon);
        } else if (level == FLOWER_LEVEL_4) {
            flowerView.setImageResource(R.drawable.cp_flower_level_4_icon);
        } else if (level == FLOWER_LEVEL_5) {
            flowerView.setImageResource(R.drawable.cp_flower_level_5_icon);
        }
    }

    /**
     * 根据不同水的等级显示不同的资源
     *
     * @param count
     */
    public void setWaterCountIcon(int count) {
        if (count == WATER_COUNT_0) {
            waterCountView.setImageResource(R.drawable.cp_water_count_0_icon);
        } else if (count == WATER_COUNT_1) {
            waterCountView.setImageResource(R.drawable.cp_water_count_1_icon);
        } else if (count == WATER_COUNT_2) {
            waterCountView.setImageResource(R.drawable.cp_water_count_2_icon);
        } else if (count == WATER_COUNT_3) {
            waterCountView.setImageResource(R.drawable.cp_water_count_3_icon);
        }
    }

    /**
     * 浇花的小水壶播放摇晃的动画
     */
    public void playKettleShakeAnim() {
        // A fresh drawable is loaded on each call and set as the kettle's background so the frame
        // animation can start.
        kettleShakeAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_kettle_shake_anim);
        if (kettleView != null && kettleShakeAnim != null) {
            kettleView.setBackground(kettleShakeAnim);
            kettleShakeAnim.start();
        }
    }

    /**
     * 播放小水壶浇水的动画
     */
    public void playKettleWateringAnim() {
        kettleWateringAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_kettle_watering_anim);
        if (kettleView != null && kettleWateringAnim != null) {
            kettleView.setBackground(kettleWateringAnim);
            kettleWateringAnim.start();
            // The delay is the sum of all frame durations, e.g. 10 frames of 80ms each give 800ms,
            // so the follow-up steps run as the last frame ends.
            int duration = 0;
            for (int i = 0; i < kettleWateringAnim.getNumberOfFrames(); i++) {
                duration += kettleWateringAnim.getDuration(i);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kettleView.setVisibility(View.GONE);
                    setWaterCountIcon(nextWaterCount);
                    // `waterLevel` still holds the level from before this watering, so a higher
                    // `nextWaterLevel` means the flower grew.
                    if (nextWaterLevel > waterLevel) {
                        playFlowerLevelAnim();
                    } else {
                        showThanksInfo();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, duration);


        }
    }

    /**
     * 播放花朵升级的动画
     */
    public void playFlowerLevelAnim() {
        if (waterLevel == FLOWER_LEVEL_1) {
            flowerLevelAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_flower_level1_anim);
        } else if (waterLevel == FLOWER_LEVEL_2) {
            flowerLevelAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_flower_level2_anim);
        } else if (waterLevel == FLOWER_LEVEL_3) {
            flowerLevelAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_flower_level3_anim);
        } else if (waterLevel == FLOWER_LEVEL_4) {
            flowerLevelAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.fa_common_flower_level4_anim);
        }

        if (flowerAnimView != null && flowerLevelAnim != null) {
            flowerAnimView.setBackground(flowerLevelAnim);
            flowerLevelAnim.start();
            int duration = 0;
            for (int i = 0; i < flowerLevelAnim.getNumberOfFrames(); i++) {
                duration += flowerLevelAnim.getDuration(i);
            }
            // A new handler replaces `mainHandler` here, and the callback clears that handler's
            // own queue once it runs.
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFlowerLevelIcon(nextWaterLevel);
                    showThanksInfo();
                    if (mainHandler != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                }
            }, duration);
        }
    }

    /**
     * 加载用户的相关信息，相亲群组信息，关系信息
     */
    private void refreshAllData() {
        loadingView.showLoading();
        userInfoLoaded = false;
        groupsLoaded = false;
        loadUserInfo();
        loadGroups();
        loadRelation();
        loadDatingStatus();
        loadGifts();
    }

    @Override
    protected void onPause() {
        // The dating animation and the greeting tip stop while the page is hidden; `onResume`
        // restarts the dating animation.
        super.onPause();
        clearDatingAnim();
        hideSayHiTip();
    }

    private void hideSayHiTip() {
        // Hides both parts of the tip and drops the pending auto-hide; it does nothing when no tip
        // was ever scheduled.
        if (sayHiHandler != null) {
            sayHiTip.setVisibility(View.GONE);
            sayHiTriangle.setVisibility(View.GONE);
            sayHiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts the badge's frame animation and a pulsing ring behind it; any exception is swallowed,
     * so the badge can simply stay still.
     */
    private void startDatingAnim() {
        try {
            AnimationDrawable datingAnimDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.cp_userinfo_blind_date_anim);
            if (datingAnimDrawable != null && datingAnimView != null) {
                datingAnimView.setBackground(datingAnimDrawable);
                datingAnimDrawable.start();
            }
            // The pulse set is built once and reused: alpha 1 to 0 and scale 1 to 1.3 about the
            // center, 1300ms, repeating forever.
            if (datingAnimSet == null) {
                datingAnimSet = new AnimationSet(false);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setRepeatCount(Animation.INFINITE);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1300);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setRepeatCount(Animation.INFINITE);

                datingAnimSet.addAnimation(alphaAnimation);
                datingAnimSet.addAnimation(scaleAnimation);
                datingAnimSet.setFillAfter(true);
            }
            datingLayoutBg.startAnimation(datingAnimSet);
        } catch (Exception e) {
        }
    }

    private void clearDatingAnim() {
        if (datingAnimView != null) {
            datingAnimView.clearAnimation();
        }
        if (datingLayoutBg != null) {
            datingLayoutBg.clearAnimation();
        }
    }

    /**
     * 相亲中
     */
    private void loadDatingStatus() {
        // The badge appears only when the response reports online status 2 with a live room id
        // above zero; any other answer hides it.
        if (kugouId > 0) {
            LiveApiRequests.queryChatUserInfo(String.valueOf(kugouId), new ValidatedCallback<RoomStatus>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<RoomStatus>> response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (!isValid(response)) {
                        return;
                    }
                    final RoomStatus room = response.body.data;
                    if (room != null && room.getOnlineStatus() == 2 && room.getLivingRoomId() > 0) {
                        // True when the user's own id equals the id of the room they are live in;
                        // it is passed to the report dialog.
                        isMatchmakerPartner = kugouId == room.getLivingRoomId();
                        datingLayout.setVisibility(View.VISIBLE);
                        datingLayoutBg.setVisibility(View.VISIBLE);
                        // Old animations are cleared before restarting, so a repeated load does
                        // not stack them.
                        datingAnimView.clearAnimation();
                        datingLayoutBg.clearAnimation();
                        startDatingAnim();
                        datingLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (room == null) {
                                    return;
                                }
                                // Opening the room is limited to other users' profiles while the
                                // viewer's room role is 0; when a chat id is set, the user-id
                                // event is posted before the room opens.
                                if (kugouId != UserSession.getAccountId() && RoomState.getRole() == 0) {
                                    if (RoomState.getChatId() > 0) {
                                        EventBus.getDefault().post(new UserIdEvent(room.getLivingRoomId()));
                                    }
                                    ActivityNavigator.openLiveRoom(asActivity(), room.getLivingRoomId(), 5, 0L);
                                    EventReporter.reportEvent("qb_to_meet_userinformation_click", String.valueOf(kugouId));
                                }
                            }
                        });
                    } else {
                        datingLayout.setVisibility(View.GONE);
                        datingLayoutBg.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Load user info from remote api.
     */
    private void loadUserInfo() {
        // Marks the profile as loaded on both success and failure so `checkLoadComplete` is never
        // left waiting on it, and records which of the three outcomes occurred.
        LiveApiRequests.queryExtUserInfo(new HttpCallback<BaseResponseEntity<List<ExtUserInfo>>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<List<ExtUserInfo>>> response) {
                if (isFinishing()) {
                    return;
                }
                userInfoLoaded = true;
                // A response counts as real data only when its first entry has an id above zero;
                // anything else, including an empty list, yields the empty state.
                if (response.body != null && response.body.data != null && response.body.data.size() > 0
                        && response.body.data.get(0).getKugouId() > 0) {
                    userInfo = response.body.data.get(0);
                    bindProfile();
                    loadResult = STATUS_NORMAL;
                } else {
                    loadResult = STATUS_EMPTY;
                }
                checkLoadComplete();
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<List<ExtUserInfo>>> response) {
                if (isFinishing()) {
                    return;
                }
                userInfoLoaded = true;
                loadResult = STATUS_FAIL;
                checkLoadComplete();
            }
        }, kugouId);
    }

    /**
     * load gifts from remote api.
     */
    private void loadGifts() {
        // Gifts do not gate the loading overlay; their section is shown or hidden on its own once
        // this answers.
        LiveApiRequests.queryReceivedGifts(new SafeApiCallback<List<UserGiftEntity>>() {
            @Override
            public void handleData(List<UserGiftEntity> list) {
                if (isFinishing()) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    giftList.clear();
                    giftList.addAll(list);
                    giftAdapter.notifyDataSetChanged();
                    giftNumView.setText(String.valueOf(list.size()));
                    giftLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no gifts, the section still shows on the viewer's own profile with its
                    // empty text; on anyone else's profile it is hidden.
                    if (UserSession.getAccountId() > 0 && UserSession.getAccountId() == kugouId) {
                        // 是自己的个人资料
                        giftLayout.setVisibility(View.VISIBLE);
                        giftEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        giftLayout.setVisibility(View.GONE);
                        giftEmptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<List<UserGiftEntity>>> response) {
                if (isFinishing()) {
                    return;
                }
                // An error response hides the gift section and its empty text.
                giftLayout.setVisibility(View.GONE);
                giftEmptyView.setVisibility(View.GONE);
            }
        }, kugouId);
    }

    /***
     * 查询用户加入的相亲群
     */
    private void loadGroups() {
        // Success and error both set `groupsLoaded` and call `checkLoadComplete`, since this
        // request gates the loading overlay together with the profile.
        LiveApiRequests.queryKugouGroups(new SafeApiCallback<List<InviteEnterGroupMsg.GroupInfoEntity>>() {
            @Override
            public void handleData(List<InviteEnterGroupMsg.GroupInfoEntity> list) {
                if (isFinishing()) {
                    return;
                }

                groupsLoaded = true;
                joinedGroups.clear();
                if (list != null && list.size() > 0) {
                    joinedGroups.addAll(list);
                }

                if (joinedGroups.size() > 0) {
                    groupTitleLayout.setVisibility(View.VISIBLE);
                    groupNumView.setText(String.valueOf(joinedGroups.size()));

                    displayGroups.clear();
                    // Up to three groups are shown in full; with more, only the first three are
                    // shown and the load-more link appears, e.g. five groups show three rows until
                    // it is clicked.
                    if (joinedGroups.size() <= 3) {
                        displayGroups.addAll(joinedGroups);
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        displayGroups.add(0, joinedGroups.get(0));
                        displayGroups.add(1, joinedGroups.get(1));
                        displayGroups.add(2, joinedGroups.get(2));
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                } else {
                    groupTitleLayout.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    displayGroups.clear();
                }
                groupAdapter.notifyDataSetChanged();
                checkLoadComplete();
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<List<InviteEnterGroupMsg.GroupInfoEntity>>> response) {
                if (isFinishing()) {
                    return;
                }
                groupsLoaded = true;
                groupTitleLayout.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
                displayGroups.clear();
                groupAdapter.notifyDataSetChanged();
                checkLoadComplete();
            }
        }, kugouId);
    }

    /**
     * 查询当前用户与其他用户的关系信息
     */
    private void loadRelation() {
        // Only a successful answer is handled; an error leaves the previous relation and button
        // state unchanged.
        LiveApiRequests.queryRelationWithFriend(new SafeApiCallback<RelationEntity>() {
            @Override
            public void handleData(RelationEntity entity) {
                if (isFinishing()) {
                    return;
                }
                relationEntity = entity;
                onRelationLoaded(relationEntity.isStranger);
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<RelationEntity>> response) {

            }
        }, kugouId);
    }

    /**
     * Relation code 1 means stranger, which turns the bottom button into a greeting and shows the
     * timed tip; any other value shows the go-to-chat button.
     */
    private void onRelationLoaded(int isStranger) {
        // 1,陌生人
        // 0,不是陌生人
        this.isStranger = isStranger == 1;
        updateGreetButton(this.isStranger);
        showSayHiTip();

        // 是否加入群
        updateInviteButton(relationEntity.isJoinGroup);
        if (moreOptionsPopup != null) {
            moreOptionsPopup.refreshMenuState();
        }
    }

    /**
     * 更新邀请按钮状态
     */
    public void updateInviteButton(int isJoinGroup) {

        // Pages opened from a live room keep the invite button set up in `initViews` and its click
        // goes to `inviteJoinGroup`, so this method leaves them alone.
        if (isFromLive) {
            return;
        }

        // The button is shown only to a logged-in matchmaker viewing someone else; if that user
        // already joined the group it reads as joined and stops taking clicks.
        if (UserSession.getAccountId() != kugouId) {
            if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isMatchmaker()) {
                inviteButton.setVisibility(View.VISIBLE);
                inviteButton.setBackground(AppResources.getDrawable(R.drawable.bg_round_rect_0ff4de_12cbf0_btn));
                if (isJoinGroup == 1) {
                    inviteButton.setText("已加群");
                    inviteButton.setClickable(false);
                } else {
                    inviteButton.setText(AppResources.getString(R.string.invite_join_group));
                }
            }
        }
    }

    private void updateGreetButton(boolean isStranger) {
        if (!isStranger) {
            bottomText.setText("去聊天");
            bottomLayout.setBackgroundResource(R.drawable.cp_other_user_go_chat_bg);
            greetImg.setVisibility(View.GONE);
        } else {
            bottomText.setText("打个招呼吧");
            bottomLayout.setBackgroundResource(R.drawable.cp_other_user_say_hi_new_bg);
            greetImg.setVisibility(View.VISIBLE);
        }
    }

    private void showSayHiTip() {
        // The tip is for strangers only and hides itself after three seconds; `hideSayHiTip`
        // cancels it early when the page pauses.
        if (kugouId != UserSession.getAccountId() && isStranger) {
            sayHiTip.setVisibility(View.VISIBLE);
            sayHiTriangle.setVisibility(View.VISIBLE);
            sayHiHandler = new Handler();
            sayHiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sayHiTip.setVisibility(View.GONE);
                    sayHiTriangle.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * Acts only once both the profile and the group requests have answered; relation, dating and
     * gift results do not affect it.
     */
    private void checkLoadComplete() {
        if (groupsLoaded && userInfoLoaded) {
            if (loadResult == STATUS_NORMAL) {
                loadingView.hideAll();
                // A successful load records this visit; later visits are recorded from `onResume`.
                if (visitorRecorder != null) {
                    visitorRecorder.addVisitor();
                }
                showLogoUploadTips();

                // Only profiles whose sex is 2 fetch watering data; for others the kettle and
                // flower stay hidden.
                if (userInfo.getSex() == 2) {
                    // 加载浇花相关的信息
                    loadWateringInfo();
                } else {
                    // 不是被浇花对象，隐藏小水壶，隐藏花朵。
                    kettleView.setVisibility(View.GONE);
                    flowerLayout.setVisibility(View.GONE);
                }
            } else if (loadResult == STATUS_EMPTY) {
                loadingView.showEmpty();
            } else {
                loadingView.showLoadFailed();
            }
        }
    }

    /**
     * Shows the upload-avatar prompt at most once per day, keyed by the viewer's account id in
     * shared preferences.
     */
    public void showLogoUploadTips() {
        String showTips = (String) SharedPrefs.get(getApplicationContext(),
                UserSession.getAccountId() + "_user_logo_upload_tips_show_date", null);
        String currentDate = DateFormatUtils.formatNow();
        if (UserSession.getCurrentUser() == null) {
            return;
        }
        // The prompt is for a viewer who has no avatar and for whom `isUserLogoVerify()` is true,
        // and only while looking at someone else's profile.
        if (TextUtils.isEmpty(UserSession.getCurrentUser().getUserLogo())
                && UserSession.getCurrentUser().isUserLogoVerify()
                && UserSession.getAccountId() != userInfo.getKugouId()) {
            // 没有头像 , 并且已经通过审核的用户
            if (TextUtils.isEmpty(showTips) || Integer.parseInt(showTips) < Integer.parseInt(currentDate)) {
                logoTipDialog = new UploadLogoDialog(asActivity());
                logoTipDialog.show();
                SharedPrefs.put(getApplicationContext(), UserSession.getAccountId() + "_user_logo_upload_tips_show_date", currentDate);
            }
        }
    }

    /**
     * Copies the loaded profile into every header view, deciding each optional row's visibility
     * from whether its value is present.
     */
    private void bindProfile() {
        if (userInfo == null) {
            return;
        }
        // userInfo信息中的图片列表不为空的情况下，在列表中添加一个logo图片
        if (userInfo.getPics() != null && userInfo.getPics().size() > 0) {
            if (!TextUtils.isEmpty(userInfo.getUserLogo())) {
                // logo不为空，添加展示
                PicEntity picEntity = new PicEntity();
                picEntity.setPicUrl(userInfo.getUserLogo());
                picEntity.setPicStatus(1);
                userInfo.getPics().add(0, picEntity);
            }
        } else {
            // userInfo信息中的图片列表为空的情况下，新建一个图片列表，添加一个logo图片
            if (userInfo.getPics() == null) {
                userInfo.setPics(new ArrayList<PicEntity>());
            }
            PicEntity picEntity = new PicEntity();
            picEntity.setPicUrl(userInfo.getUserLogo());
            picEntity.setPicStatus(1);
            userInfo.getPics().add(0, picEntity);
        }

        // `addPics` drops pictures whose status is not 1, e.g. avatar L before pictures A with
        // status 1 and B with status 0 leaves [L, A], and the indicator reads "1/2".
        picList.clear();
        addPics(userInfo.getPics());
        picAdapter.notifyDataSetChanged();
        // The page indicator only appears when there is more than one photo to swipe through.
        if (picList.size() > 1) {
            picIndicatorView.setText(1 + "/" + picList.size());
            picIndicatorView.setVisibility(View.VISIBLE);
        } else {
            picIndicatorView.setVisibility(View.GONE);
        }
        if (userInfo.getHobby() != null && userInfo.getHobby().size() > 0) {
            hobbyFlowLayout.setVisibility(View.VISIBLE);
            hobbyTitleLayout.setVisibility(View.VISIBLE);
            labelCount.setText(String.valueOf(userInfo.getHobby().size()));
            // Old tags are removed before adding, so a reload does not duplicate them; hobbies
            // with empty names are skipped but still counted in the label.
            hobbyFlowLayout.removeAllViews();
            for (CodeEntity codeEntity : userInfo.getHobby()) {
                if (!TextUtils.isEmpty(codeEntity.getName())) {
                    addHobbyTag(codeEntity.getName());
                }
            }

        } else {
            hobbyFlowLayout.setVisibility(View.GONE);
            hobbyTitleLayout.setVisibility(View.GONE);
        }

        nicknameView.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());
        titleNickname.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());
        // Sex 1 gets the male age badge; every other value, including unknown, gets the female
        // one.
        if (userInfo.getSex() == 1) {
            ageView.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
            Drawable maleDr = getResources().getDrawable(R.drawable.cp_pub_label_img_male);
            // `setCompoundDrawables` draws nothing without bounds, so each icon is sized to its
            // intrinsic width and height first.
            maleDr.setBounds(0, 0, maleDr.getIntrinsicWidth(), maleDr.getIntrinsicHeight());
            ageView.setCompoundDrawables(maleDr, null, null, null);
        } else {
            ageView.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
            Drawable femaleDr = getResources().getDrawable(R.drawable.cp_pub_label_img_female);
            femaleDr.setBounds(0, 0, femaleDr.getIntrinsicWidth(), femaleDr.getIntrinsicHeight());
            ageView.setCompoundDrawables(femaleDr, null, null, null);
        }
        ageView.setText(String.valueOf(userInfo.getAge()));
        idView.setText("ID：" + userInfo.getKugouId());
        if (userInfo.getLocation() != null) {
            if (!TextUtils.isEmpty(userInfo.getLocation().getCityName())) {
                // Shows "province·city", or the city alone without a province. When the city is empty
                // it falls back to the province alone, and when both are empty the text is blank.
                locationView.setText(TextUtils.isEmpty(userInfo.getLocation().getProvinceName()) ? userInfo.getLocation().getCityName() : userInfo.getLocation().getProvinceName() + "·" + userInfo.getLocation().getCityName());
            } else {
                if (!TextUtils.isEmpty(userInfo.getLocation().getProvinceName())) {
                    locationView.setText(userInfo.getLocation().getProvinceName());
                } else {
                    locationView.setText("");
                }
            }
        } else {
            locationView.setText("");
        }
        // A height of zero or less is treated as unset and hides the row; otherwise it is shown in
        // centimetres, e.g. 170 becomes "170cm".
        if (userInfo.getHeight() > 0) {
            heightView.setText(userInfo.getHeight() + "cm");
            heightView.setVisibility(View.VISIBLE);
        } else {
            heightView.setVisibility(View.GONE);
        }
        //媒婆成功次数
        if (userInfo.isMatchmaker() && userInfo.matchSucNum > 0) {
            matchCountLayout.setVisibility(View.VISIBLE);
            matchCountView.setText(userInfo.matchSucNum + "对");
        } else {
            matchCountLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(userInfo.getDeclaration())) {
            declarationView.setVisibility(View.GONE);
            declarationTitle.setVisibility(View.GONE);
        } else {
            declarationView.setVisibility(View.VISIBLE);
            declarationTitle.setVisibility(View.VISIBLE);
            declarationView.setText(userInfo.getDeclaration());
        }

        // Each detail row shows only when its name is present; the labels collect those names so
        // the whole block can be hidden when all five are empty.
        String jobStr = "";
        String hometownStr = "";
        String eduTypeStr = "";
        String incomeTypeStr = "";
        String marriageTypeStr = "";
        if (userInfo.getJob() != null && !TextUtils.isEmpty(userInfo.getJob().getName())) {
            jobStr = userInfo.getJob().getName();
            jobView.setText("职业：" + jobStr);
            jobView.setVisibility(View.VISIBLE);
        } else {
            jobView.setVisibility(View.GONE);
        }
        if (userInfo.getHometown() != null && !TextUtils.isEmpty(userInfo.getHometown().getName())) {

            hometownStr = userInfo.getHometown().getName();
            hometownView.setText("家乡：" + hometownStr);
            hometownView.setVisibility(View.VISIBLE);
        } else {
            hometownView.setVisibility(View.GONE);
        }

        if (userInfo.getEducation() != null && !TextUtils.isEmpty(userInfo.getEducation().getName())) {
            eduTypeStr = userInfo.getEducation().getName();
            educationView.setText("学历：" + eduTypeStr);
            educationView.setVisibility(View.VISIBLE);
        } else {
            educationView.setVisibility(View.GONE);
        }
        if (userInfo.getIncome() != null && !TextUtils.isEmpty(userInfo.getIncome().getName())) {
            incomeTypeStr = userInfo.getIncome().getName();
            incomeView.setText("月收入：" + incomeTypeStr);
            incomeView.setVisibility(View.VISIBLE);
        } else {
            incomeView.setVisibility(View.GONE);
        }

        if (userInfo.getMarriage() != null && !TextUtils.isEmpty(userInfo.getMarriage().getName())) {
            marriageTypeStr = userInfo.getMarriage().getName();
            marriageView.setText("情感状况：" + marriageTypeStr);
            marriageView.setVisibility(View.VISIBLE);
        } else {
            marriageView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(jobStr) && TextUtils.isEmpty(hometownStr)
                && TextUtils.isEmpty(eduTypeStr) && TextUtils.isEmpty(incomeTypeStr)
                && TextUtils.isEmpty(marriageTypeStr)) {
            selfInfoView.setVisibility(View.GONE);
        } else {
            selfInfoView.setVisibility(View.VISIBLE);
        }

        // Without a stated condition, a fixed default sentence is shown instead of leaving the
        // line blank.
        ConditionEntity condition = userInfo.getCondition();
        if (condition != null && !TextUtils.isEmpty(condition.getCriteriaStr())) {
            conditionView.setText(condition.getCriteriaStr());
        } else {
            // 添加默认的显示
            conditionView.setText("我想找一个适合的异性");
        }

        // The greet/chat bar is hidden on the viewer's own profile.
        if (UserSession.getAccountId() == userInfo.getKugouId()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        List<UserCertificationEntity> userCertificationEntities = userInfo.getCertification();
        if (userCertificationEntities != null && userCertificationEntities.size() > 0) {
            for (UserCertificationEntity userCertificationEntity : userCertificationEntities) {
                if (userCertificationEntity != null && userCertificationEntity.getCerType() == 2) {

                } else if (userCertificationEntity != null) {
                    userCertificationEntity.getCerType();
                }
            }
        }
        // 添加媒婆标签
        if (userInfo.getIsMatchmaker() == 1) {
            matchMakerTab.setVisibility(View.VISIBLE);
            if (userInfo.getSex() == 1) {
                matchMakerTab.setBackground(getResources().getDrawable(R.drawable.cp_match_maker_male_icon));
            } else if (userInfo.getSex() == 2) {
                matchMakerTab.setBackground(getResources().getDrawable(R.drawable.cp_match_maker_female_icon));
            }
        } else {
            matchMakerTab.setVisibility(View.GONE);
        }
        // The real-person badge appears only when `getIsRealPersonUserLogo()` returns 1.
        if (userInfo.getIsRealPersonUserLogo() == 1) {
            authView.setVisibility(View.VISIBLE);
            authView.setBackgroundResource(R.drawable.cp_userinfo_label_img_certified);
        } else {
            authView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes entries with status other than 1 from the given list itself, not a copy, before
     * appending the rest to `picList`.
     */
    private void addPics(List<PicEntity> pics) {
        if (pics == null) return;
        for (Iterator<PicEntity> it = pics.iterator(); it.hasNext(); ) {
            PicEntity entity = it.next();
            if (entity.getPicStatus() != 1)
                it.remove();
        }
        picList.addAll(pics);
    }

    /**
     * Builds one rounded, outlined hobby tag 27dp tall with 5dp margins and 10dp side padding,
     * using a random palette color for both the text and the 1dp border.
     */
    private void addHobbyTag(String tag) {
        TextView tag_view = new TextView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                SystemUtils.dpToPx(this, 27));
        tag_view.setGravity(Gravity.CENTER);
        tag_view.setLayoutParams(params);
        int margin = SystemUtils.dpToPx(this, 5);
        params.topMargin = margin;
        params.bottomMargin = margin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        tag_view.setPadding(margin * 2, 0, margin * 2, 0);
        tag_view.setText(tag);

        int color = Color.parseColor(flowerColors[random.nextInt(flowerColors.length)]);
        tag_view.setTextColor(color);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(SystemUtils.dpToPx(this, 15));
        drawable.setStroke(SystemUtils.dpToPx(this, 1), color);
        tag_view.setBackground(drawable);

        hobbyFlowLayout.addView(tag_view);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_back:
                //关闭当前页面
                finish();
                break;
            // A viewer for whom `isMale()` is false is sent to `startFastLogin`; otherwise a
            // stranger gets a greeting and a known user opens the chat directly.
            case R.id.user_info_group_bottom_cl:// 聊天按钮
                if (userInfo == null) return;
                if (!UserSession.isMale()) {
                    AppHelper.startFastLogin(this, 5);

                } else if (isStranger) {
                    sendGreet(kugouId);
                    EventReporter.reportEvent("qb_sayhello_userinformation_click", String.valueOf(kugouId));
                } else {
                    ActivityNavigator.openC2CChat(this, userInfo.getNickName(),
                            String.valueOf(kugouId), String.valueOf(kugouId), userInfo.getSex());
                    EventReporter.reportEvent("qb_tochat_userinformation_click", String.valueOf(kugouId));
                }
                break;
            case R.id.user_info_edit:
                startActivity(new Intent(asActivity(), UpdateUserInfoActivity.class));
                EventReporter.onEvent("qb_edit_userinformation_click");
                break;
            case R.id.user_info_more:
                showMoreMenu();
                break;
            // The join buttons in group rows carry their group as a tag; a click only opens the
            // join dialog for groups not already marked as the viewer's own.
            case R.id.cp_other_user_group_join_status:
                // 未加入的群点击后弹出加群dialog
                if (view.getTag() instanceof InviteEnterGroupMsg.GroupInfoEntity) {
                    InviteEnterGroupMsg.GroupInfoEntity groupInfoEntity = (InviteEnterGroupMsg.GroupInfoEntity) view.getTag();
                    if (groupInfoEntity.ext == null || groupInfoEntity.ext.isMyGroup != 1) {
                        showJoinGroupDialog(groupInfoEntity);
                    }
                }
                break;
            // Shows every joined group and hides the link; the adapter refresh is needed because
            // the list it reads was just refilled.
            case R.id.cp_user_info_footer_load_more://加入相亲群更多
                if (joinedGroups.size() > 0) {
                    displayGroups.clear();
                    displayGroups.addAll(joinedGroups);
                }
                groupAdapter.notifyDataSetChanged();
                loadMoreView.setVisibility(View.GONE);
                break;
            case R.id.cp_user_info_invite_btn:
                // From a live room the click invites the user to the current room's chat;
                // otherwise the invite is sent only while the relation says the user has not
                // joined the group.
                if (isFromLive) {
                    //直播间邀请入群
                    inviteJoinGroup(inviteBizType, inviteSource);
                    return;
                }
                if (relationEntity.isJoinGroup == 0) {
                    inviteUser();
                }
                break;
            case R.id.cp_flower_layout:
                // On the viewer's own profile the flower just reports today's watered count, with
                // 3 as the daily limit; on someone else's it waters without the kettle animation.
                if (userInfo.getKugouId() == UserSession.getAccountId()) {
                    if (waterCount == 0) {
                        ToastUtils.showShort("快去叫异性给你浇花吧");
                    } else if (waterCount == 3) {
                        ToastUtils.showShort("今天给你浇花人数已达3人上限");
                    } else {
                        ToastUtils.showShort("今天有" + waterCount + "个人给你浇花哦");
                    }
                } else {
                    //给他人的花进行浇水
                    watering(true);
                }
                break;

            case R.id.cp_kettle_view:
                // The shake stops on every tap, but the throttle lets at most one watering request
                // through per second.
                if (kettleShakeAnim != null) {
                    kettleShakeAnim.stop();
                }
                if (ClickThrottle.acceptClick1s()) {
                    //给他人的花进行浇水
                    watering(false);
                }
                break;
        }
    }


    /**
     * 邀请用户入群（从直播间进入时）
     */
    private void inviteJoinGroup(int bind_biz_type, int inviteSourceParam) {

        if (userInfo == null) return;
        long targetKugouId = userInfo.getKugouId();
        String name = userInfo.getNickName();
        LiveApiRequests.inviteGuest(new HttpCallback<BaseResponseEntity<InviteJoinEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                // Success requires response code 0, after which the button reads as invited and is
                // disabled so the invite cannot be repeated.
                if (isDestroyedOrFinishing()) return;
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(asActivity(), "邀请成功");
                    inviteButton.setText("已邀请");
                    inviteButton.setEnabled(false);
                } else {
                    LiveApiRequests.showRequestError(response, "邀请" + name + "失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                if (isDestroyedOrFinishing()) return;
                LiveApiRequests.showRequestError(response, "邀请" + name + "失败");
            }
        }, targetKugouId, RoomState.getChatId(), bind_biz_type, inviteSourceParam);
    }

    /**
     * 邀请用户入群
     */
    private void inviteUser() {
        LiveApiRequests.inviteToMasterRoom(new HttpCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort("邀请成功");
                } else {
                    LiveApiRequests.showRequestError(response, "邀请失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                LiveApiRequests.showRequestError(response, "邀请失败");
            }
        }, UserSession.getAccountId(), userInfo.getKugouId());
    }

    /**
     * @param isClickFlower 用户是否是点击的花朵进行浇水
     */
    private void watering(boolean isClickFlower) {
        LiveApiRequests.queryWatering(kugouId, new ResponseCallbacks.DataCallback<WateringEntity>() {
            @Override
            public void onSuccess(WateringEntity wateringEntity) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (wateringEntity != null) {
                    thanksMsg = wateringEntity.thanks;
                    wateringInfo = wateringEntity.info;
                    nextWaterLevel = wateringEntity.waterLevel;
                    nextWaterCount = wateringEntity.waterCount;
                    if (!isClickFlower) {
                        playKettleWateringAnim();
                    }
                    // A response marked as top shows the chief-guardian dialog with the user's
                    // nickname instead of the plain info toast.
                    if (wateringEntity.isTop()) {
                        chiefGuardianDialog.showGuardian(userInfo.getNickName());
                    } else {
                        ToastUtils.showShort(wateringInfo);
                    }

                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtils.showShort(msg);
                // When a kettle tap fails, the shaking animation restarts, since the tap already
                // stopped it.
                if (!isClickFlower) {
                    playKettleShakeAnim();
                }
            }

            @Override
            public void onNetworkError() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtils.showShort("当前没有网络");
                if (!isClickFlower) {
                    playKettleShakeAnim();
                }
            }
        });
    }

    /**
     * Fills and shows the thanks banner, then hides it after three seconds on a new main-looper
     * handler; an empty message just keeps the banner hidden.
     */
    public void showThanksInfo() {
        // 显示浇花的提示信息，3秒之后消失
        if (!TextUtils.isEmpty(thanksMsg)) {
            thanksLayout.setVisibility(View.VISIBLE);
            thanksText.setText(thanksMsg);
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (thanksLayout != null) {
                        thanksLayout.setVisibility(View.GONE);
                        if (mainHandler != null) {
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            }, 3000);
        } else {
            thanksLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A friend being added reloads the relation so the bottom button and menu reflect it.
     */
    public void onEventMainThread(AddFriendEvent event) {
        if (event != null && event.isAdd) {
            loadRelation();
        }
    }

    public void onEventMainThread(FriendRelationEvent event) {
        if (event == null) {
            return;
        }
        // Event type 257 turns the user back into a stranger and clears the friend flag; type 258
        // sets the block flag from the change result; both refresh an open menu's labels.
        switch (event.friendType) {
            case 257:
                isStranger = true;
                if (relationEntity != null) {
                    relationEntity.isFriends = 0;
                }
                if (moreOptionsPopup != null) {
                    moreOptionsPopup.refreshMenuState();
                }
                break;
            case 258:
                if (relationEntity != null) {
                    relationEntity.isBlack = event.changeResult ? 1 : 0;
                }
                if (moreOptionsPopup != null) {
                    moreOptionsPopup.refreshMenuState();
                }
                break;
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // After the permission check passes, the photo picker opens in logo mode; a dismissed
        // check does nothing.
        NecessaryPermissionHelper.checkNecessaryPermission(asActivity(), new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {
                greetHelper.show("LOGO_MODE", -1);
            }

            @Override
            public void onDismissed() { }
        });
    }

    /**
     * 显示加群dialog
     */
    private void showJoinGroupDialog(InviteEnterGroupMsg.GroupInfoEntity data) {

        // The dialog is built once, 275dp wide, and reused; only its tag and texts change for each
        // group.
        if (joinGroupDialog == null) {
            joinGroupDialog = new Dialog(asActivity(), R.style.fa_Dorvatia_Custom_Dialog);
            View view = LayoutInflater.from(asActivity()).inflate(R.layout.cp_enter_group_dialog, null);

            Window dialogWindow = joinGroupDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.fa_dialog_show_fade);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = SystemUtils.dpToPx(asActivity(), 275);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            joinGroupDialog.setContentView(view);
            joinGroupDialog.setCancelable(true);

            joinDialogInfo = (TextView) view.findViewById(R.id.cp_enter_group_info);
            joinDialogNumber = (TextView) view.findViewById(R.id.cp_enter_group_number);
            view.findViewById(R.id.cp_enter_group_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGroupDialog.dismiss();
                }
            });
            joinSureButton = view.findViewById(R.id.cp_enter_group_sure);
            joinSureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof InviteEnterGroupMsg.GroupInfoEntity) {
                        joinGroup((InviteEnterGroupMsg.GroupInfoEntity) v.getTag());
                    }
                }
            });
        }

        // The confirm button's tag is replaced with the group being shown, so a confirm always
        // joins the group currently displayed.
        joinSureButton.setTag(data);
        int isMeipo = UserSession.getUserType();
        // The host prefix is chosen by the group owner's sex: sex 1 gets one title, anything else
        // the other, followed by the owner's name.
        String locationGroupStr = (data.masterSex == 1 ? "月老·" : "红娘·") + data.masterName;
        // 人数
        int number = data.memberSize;
        // 群的名字
        String groupName = data.groupName;
        setJoinDialogText(isMeipo, locationGroupStr, number, groupName, 0);
        // 显示dialog
        joinGroupDialog.show();
    }

    /**
     * 设置dialog上要显示的内容
     *
     */
    private void setJoinDialogText(int isMeipo, String locationGroupStr, int number, String groupName, int password) {

        StringBuilder builder = new StringBuilder();
        boolean isContain = password == 1 ? true : false;
        joinDialogNumber.setText(builder.append("当前群人数：").append(number).append("人").toString());

        if (isMeipo == 1) {
            if (isContain) {
                builder.setLength(0);
                joinDialogInfo.setText(Html.fromHtml(
                        builder.append(StringUtils.wrapInColorTag("#101010", locationGroupStr)).append("邀请你加入相亲群【")
                                .append(groupName).append("】").toString()));
            } else {
                builder.setLength(0);
                joinDialogInfo.setText(
                        Html.fromHtml(builder.append("确认加入").append(StringUtils.wrapInColorTag("#101010", locationGroupStr))
                                .append("的相亲群").toString()));
            }
        } else {
            if (isContain) {
                builder.setLength(0);
                joinDialogInfo.setText(Html.fromHtml(
                        builder.append(StringUtils.wrapInColorTag("#101010", locationGroupStr)).append("邀请你加入相亲群【")
                                .append(groupName).append("】").toString()));
            } else {
                builder.setLength(0);
                joinDialogInfo.setText(
                        Html.fromHtml(builder.append("确认加入").append(StringUtils.wrapInColorTag("#101010", locationGroupStr))
                                .append("的相亲群").toString()));
            }
        }
    }

    /**
     * 加入群组
     */
    private void joinGroup(final InviteEnterGroupMsg.GroupInfoEntity data) {
        // Binds to the group's owner id with type 3; on success the group entity is marked as
        // joined, so its row switches to the joined style when the adapter refreshes.
        LiveApiRequests.bindMasterRelation(new HttpCallback<BaseResponseEntity<Integer>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (isFinishing()) return;
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort("加群成功");

                    EventBus.getDefault().post(new EnterGroundEvent());

                    InviteEnterGroupMsg.JoinGroupStatus status = new InviteEnterGroupMsg.JoinGroupStatus();
                    status.isMyGroup = 1;
                    data.ext = status;
                    groupAdapter.notifyDataSetChanged();
                    if (joinGroupDialog != null) {
                        joinGroupDialog.dismiss();
                    }
                } else {

                    // Error code 601 opens the wallet screen before the error is shown.
                    if (response != null && response.body != null && response.body.code == 601) {
                        ActivityNavigator.openMyWallet(asActivity());
                    }
                    LiveApiRequests.showRequestError(response, "加群失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (isFinishing()) return;
                LiveApiRequests.showRequestError(response, "加群失败");
            }
        }, String.valueOf(data.masterId), 3);
    }

    @Override
    public void onBackPressed() {
        // 是否显示更多菜单
        if (moreOptionsPopup != null && moreOptionsPopup.isShowing()) {
            moreOptionsPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        // Records another visit on each return to a fully loaded page, skipping the first resume
        // and any time the loading layout is still visible.
        if (groupsLoaded && userInfoLoaded && loadResult == STATUS_NORMAL && visitorRecorder != null
                && !loadingView.getLoadingLayout().isShown()
                && resumeCount > 1) {// 第一次进入不重复记录
            visitorRecorder.addVisitor();
        }
        // The dating animation cleared in `onPause` is restarted half a second after resume, but
        // only while its view is visible.
        if (datingAnimView != null && datingAnimView.getVisibility() == View.VISIBLE) {
            datingAnimView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDatingAnim();
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 is the camera: if the camera flag is set and the temp photo exists, that file
        // is sent to the crop screen as request 13 and the flag is cleared.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                // 拍照完成后进入裁剪
                if (TakingUserImageUtil.isCameraFlag(asActivity()) && FileIoUtils.exists(TakingUserImageUtil.TEMP_IMAGE_PATH)) {
                    Intent geturlintent = TakingUserImageUtil.buildCropIntent(UserInfoActivity.this, TakingUserImageUtil.defaultCropOptions(UserInfoActivity.this));
                    geturlintent.setData(Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH)));
                    UserInfoActivity.this.startActivityForResult(geturlintent, 13);
                    TakingUserImageUtil.saveCameraFlag(asActivity(), false);
                }
            } else if (requestCode == 13) {
                if (data == null) {
                    return;
                }
                handlePickedImage(data);
            }
        } else if (requestCode == 16 && resultCode == 17) {
            if (data == null) {
                return;
            }
            handlePickedImage(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        FxLogger.debug("requestCode = " + requestCode + ".resultCode." + resultCode + ".data=" + data);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        // The menu needs the loaded profile for report and friend actions, so it does not open
        // before then.
        if (userInfo == null) {
            return;
        }
        if (moreOptionsPopup == null) {
            moreOptionsPopup = new MoreOptionsPopup(this);
        }
        moreOptionsPopup.setWidth(DensityUtil.dpToPx(90));
        moreOptionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A transparent background is set so outside touches reach the popup and close it.
        moreOptionsPopup.setBackgroundDrawable(new ColorDrawable(0));
        moreOptionsPopup.setOutsideTouchable(true);
        // Anchored under the more button and shifted 55dp left so the 90dp wide menu lines up
        // under it.
        moreOptionsPopup.showAsDropDown(findView(R.id.user_info_more), -SystemUtils.dpToPx(this, 55), 0);
    }

    @Override
    public void onDestroy() {
        // Releases helpers and dialogs that hold this activity and drops pending callbacks on the
        // current `mainHandler`.
        super.onDestroy();
        if (datingAnimView != null) {
            datingAnimView.clearAnimation();
        }
        if (logoTipDialog != null) {
            logoTipDialog.onDestroy();
        }
        if (avatarUploader != null) {
            avatarUploader.release();
        }
        if (greetHelper != null) {
            greetHelper.release();
        }
        if (chiefGuardianDialog != null) {
            chiefGuardianDialog.onDestroy();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (friendHelper != null) {
            friendHelper.onDestroy();
        }
    }

    /**
     * Builds one square photo page per `picList` entry; tapping a page opens the photo viewer at
     * that position with the whole list.
     */
    private class PicPagerAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public View createView(ViewGroup container, final int position) {
            RelativeLayout vPagerItem = new RelativeLayout(UserInfoActivity.this);
            ImageView ivPic = new ImageView(UserInfoActivity.this);
            ivPic.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

            // Sex 1 uses the male background as placeholder and error image; any other sex uses
            // the female one.
            int defRes;
            if (userInfo.getSex() == 1) {
                defRes = R.drawable.cp_user_info_male_pic_bg;
            } else {
                defRes = R.drawable.cp_user_info_famale_pic_bg;
            }
            Glide.with(ivPic.getContext()).load(picList.get(position).getPicUrl())
                    .apply(new RequestOptions().transform(new CropTransformation()).placeholder(defRes)
                    .error(defRes)).into(ivPic);

            vPagerItem.addView(ivPic);
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivityNavigator.openUserInfoPhoto(UserInfoActivity.this, position, picList);
                }
            });
            return vPagerItem;
        }
    }

    /**
     * 右上角更多菜单：举报、删除好友、拉黑
     */
    private final class MoreOptionsPopup extends PopupWindow implements View.OnClickListener {

        private Context context;
        private View contentView;
        private TextView deleteText;
        private TextView exitText;

        public MoreOptionsPopup(Context context) {
            super(context);
            this.context = context;
            initPopup();
        }

        private void initPopup() {

            setFocusable(true);
            setOutsideTouchable(true);
            contentView = LayoutInflater.from(context).inflate(R.layout.other_user_more_options, null);
            contentView.findViewById(R.id.group_details_more_options_alarm).setOnClickListener(this);
            exitText = (TextView) contentView.findViewById(R.id.group_details_more_options_exit);
            exitText.setOnClickListener(this);
            deleteText = (TextView) contentView.findViewById(R.id.group_details_more_options_delete);
            deleteText.setOnClickListener(this);
            // Labels are set from the current relation before the content view is attached, so the
            // first showing already matches it.
            refreshMenuState();
            setContentView(contentView);
        }

        // 根据是否是好友赋值
        public void refreshMenuState() {
            if (relationEntity != null) {
                // The delete entry only shows for friends, and the block entry switches to unblock
                // when the user is already blocked.
                setDeleteVisible(relationEntity.isFriends());
                setBlackText(relationEntity.isBlack());
            }
        }

        public void setBlackText(boolean isAlready) {
            exitText.setText(AppResources.getString(isAlready ? R.string.im_cancle_black : R.string.im_black));
        }

        public void setDeleteVisible(boolean isFriends) {
            deleteText.setVisibility(isFriends ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // From API 24 on, the popup height is set to the space left below the anchor on screen
            // before showing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0版本以上的处理
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            // On API 24 exactly, the popup is placed with `showAtLocation` at the anchor's window
            // position plus its height and the offsets, instead of `showAsDropDown`.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
            } else {
                super.showAsDropDown(anchor, xoff, yoff);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_details_more_options_alarm:
                    if (userInfo != null) {
                        // The report helper receives the partner flag from `loadDatingStatus`, the
                        // user's id, sex and nickname.
                        new ReportHelper().report(asActivity(), isMatchmakerPartner, userInfo.getKugouId(), userInfo.getSex(), userInfo.getNickName());
                        if (moreOptionsPopup != null && moreOptionsPopup.isShowing()) {
                            moreOptionsPopup.dismiss();
                        }
                    }
                    break;
                case R.id.group_details_more_options_delete:
                    if (userInfo != null) {
                        if (moreOptionsPopup != null && moreOptionsPopup.isShowing()) {
                            moreOptionsPopup.dismiss();
                        }
                        friendHelper.deleteFriend(kugouId);
                    }
                    break;
                // Calls unblock or block depending on the current relation; the new state arrives
                // later as a friend-relation event of type 258.
                case R.id.group_details_more_options_exit:
                    if (userInfo != null && friendHelper != null) {
                        if (relationEntity.isBlack()) {
                            friendHelper.unblockFriend(kugouId);
                        } else {
                            friendHelper.blockFriend(kugouId);
                        }
                        if (moreOptionsPopup != null && moreOptionsPopup.isShowing()) {
                            moreOptionsPopup.dismiss();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * List rows for `displayGroups`, reusing convert views through `GroupItemHolder`; `getItem`
     * and `getItemId` are not used for the rows' data.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(UserInfoActivity.this)
                        .inflate(R.layout.cp_other_user_group_item, parent, false);
                holder = new GroupItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }

            InviteEnterGroupMsg.GroupInfoEntity groupInfo = displayGroups.get(position);
            // Falls back to a default avatar chosen by the group owner's sex.
            AppHelper.getLoginListener().displayImageSimple(groupInfo.getUserLogo(), holder.logoView,
                    DefaultAvatarRes.getDefaultAvatarBySex(groupInfo.masterSex));
            holder.groupNameView.setText(StringUtils.nullToEmpty(groupInfo.getGroupName()));
            holder.groupDescView.setText(StringUtils.nullToEmpty(groupInfo.getIntroduction()));
            // Location and member count share one line, e.g. "Shanghai | 120人"; a null location
            // shows as empty before the separator.
            holder.groupLocationView
                    .setText(StringUtils.nullToEmpty(groupInfo.getLocation()) + " | " + groupInfo.getMemberSize() + "人");
            holder.groupFemaleNumView.setText(groupInfo.getGirlSize() + "人");

            // Groups marked as the viewer's own show a grey joined label; the rest show a white
            // join button.
            if (groupInfo.ext != null && groupInfo.ext.isMyGroup == 1) {
                holder.groupJoinStatusView.setText("已加入");
                holder.groupJoinStatusView
                        .setTextColor(UserInfoActivity.this.getResources().getColor(R.color.fa_c_999999));
                holder.groupJoinStatusView.setBackgroundResource(R.drawable.cp_member_invated_bg);
            } else {
                holder.groupJoinStatusView.setText("加入");
                holder.groupJoinStatusView.setTextColor(UserInfoActivity.this.getResources().getColor(R.color.fa_white));
                holder.groupJoinStatusView.setBackgroundResource(R.drawable.cp_member_invate_bg);
            }

            // The row's group is stored on the button so the activity's `onClick` can find it.
            holder.groupJoinStatusView.setTag(groupInfo);

            return convertView;
        }
    }

    private class GroupItemHolder {

        public TextView groupLocationView;
        public ImageView logoView;
        public TextView groupNameView;
        public TextView groupDescView;
        public TextView groupFemaleNumView;
        public TextView groupJoinStatusView;

        public GroupItemHolder(View convertView) {

            logoView = (ImageView) convertView.findViewById(R.id.cp_other_user_logo);
            groupNameView = (TextView) convertView.findViewById(R.id.cp_other_user_group_name);
            groupDescView = (TextView) convertView.findViewById(R.id.cp_other_user_group_desc);
            groupLocationView = (TextView) convertView.findViewById(R.id.cp_other_user_group_location);
            groupFemaleNumView = (TextView) convertView.findViewById(R.id.cp_other_user_group_female_num);
            groupJoinStatusView = (TextView) convertView.findViewById(R.id.cp_other_user_group_join_status);
            // All row buttons share the activity's click handler, and their touch area grows by
            // 10dp on every side.
            groupJoinStatusView.setOnClickListener(UserInfoActivity.this);

            SystemUtils.expandTouchArea(groupJoinStatusView, dp10Px, dp10Px, dp10Px, dp10Px);

        }
    }

    /**
     * Posts a like with source 2 for the target; on success the user is no longer a stranger, the
     * button changes to chat, and the chat opens.
     */
    private void sendGreet(final long kugouId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("relateKugouId", kugouId);
        params.put("source", 2);
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.LIKE_ADD.getUrl()).post().params(params)
                .execute(new ResponseCallbacks.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        isStranger = false;
                        updateGreetButton(isStranger);
                        ActivityNavigator.openC2CChat(UserInfoActivity.this, userInfo.getNickName(),
                                String.valueOf(kugouId), String.valueOf(kugouId), userInfo.getSex());
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        String tip = AppResources.getString(R.string.text_greet_error);
                        // Error 603 is handled as success, opening the chat, with the
                        // already-greeted tip; a non-empty server message always wins over the
                        // local tip.
                        if (errorCode == 603) {
                            onSuccess(errorMsg);
                            tip = "已经打过招呼了";
                        }
                        ToastUtils.showShort(TextUtils.isEmpty(errorMsg) ? tip : errorMsg);
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.showShort(AppResources.getString(R.string.text_greet_error));
                    }
                });
    }


    /**
     * An `inline-data` action carries the bitmap in the extras; any other action string is parsed
     * as a content uri and loaded through MediaStore.
     */
    private void handlePickedImage(Intent data) {
        if (data == null) {
            return;
        }
        // The loading state is shown before decoding; it is hidden by the compress or upload
        // callbacks.
        showLoading();
        Bitmap bitmap = null;
        String action = data.getAction();
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            Uri upLoadImage = Uri.parse(action);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(asActivity().getContentResolver(), upLoadImage);
            } catch (Exception e) {
                FxLogger.debug(e.getMessage());
            }
        }
        // If decoding failed the bitmap is null, and it is still passed on; the compressor's error
        // callback then hides the loading state.
        compressAndUpload(bitmap, "logo");
    }

    private void compressAndUpload(Bitmap imageBitmap, final String type) {
        // Compresses the bitmap into the activity's Luban cache folder with 600 as the `ignoreBy`
        // threshold, then uploads the resulting file as the avatar.
        Luban.with(asActivity()).setSourceMode(Luban.CompressSourceMode.MODE_BITMAP).load(imageBitmap).setTargetDir(getLubanCachePath())
                .ignoreBy(600).setCompressListener(new OnCompressListener<File>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                if (file != null && file.isFile()) {
                    FxLogger.info("portrait:upload file size: " + file.length() / 1024 + "kb");
                    // One expected callback, so the first successful upload hides the loading
                    // state and posts the count event.
                    UploadCallback callback = new UploadCallback(1, true);
                    uploadAvatar(file, type, "", callback);
                } else {
                    ToastUtils.showShort(asActivity(), "图片上传失败，请重试或者更换新的图片");
                    hideLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(asActivity(), "图片上传失败，请重试或者更换新的图片");
                hideLoading();
            }
        }).launch();
    }

    /**
     * Counts down from the number of uploads; when the last success brings it to zero it hides the
     * loading state and posts `CountHolder(11)`. Any failure hides the loading state at once and
     * shows the server's message.
     */
    private class UploadCallback implements ImageUploader.UploadCallback {

        private boolean isAvatarUpload = false;
        private boolean uploadFailed = false;
        private boolean uploadSucceeded = false;
        public AtomicInteger callbackCounter;
        public final int totalCount;

        public UploadCallback(int count, boolean isAvatarUpload) {
            this.callbackCounter = new AtomicInteger(count);
            this.isAvatarUpload = isAvatarUpload;
            totalCount = count;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ImageUploader.UploadResult result) {
            uploadSucceeded = true;
            ToastUtils.showShort("头像上传成功");
            if (callbackCounter.decrementAndGet() == 0) {
                hideLoading();
                EventBus.getDefault().post(new CountHolder(11));
            }
        }

        @Override
        public void onFailure(ImageUploader.UploadResult result) {
            uploadFailed = true;

            hideLoading();
            ToastUtils.showShort(result.message);
        }
    }

    private void uploadAvatar(File file, String type, String name, UploadCallback uploadCallback) {
        // Does nothing when the uploader has been released or never created.
        if (avatarUploader != null) {
            avatarUploader.uploadFile(file, type, name, null, uploadCallback);
        }
    }

    /**
     * Returns the `LubanImage` folder inside the app's cache directory, creating it when missing;
     * `mkdirs` returns false when the folder already exists, and that result is not used.
     */
    private String getLubanCachePath() {
        if (asActivity() == null) {
            return "";
        }
        String path = asActivity().getCacheDir().getAbsolutePath() + File.separator
                + "LubanImage" + File.separator;
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

}
