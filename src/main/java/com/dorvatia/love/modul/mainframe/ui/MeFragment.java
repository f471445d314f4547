/*
 * Shows the logged-in user's profile tab: the avatar and its review state, nickname, ID, labels,
 * certification icons, completion bars, task center, wallet and photo strip, and it uploads
 * avatars and photos from the camera, crop and picker results. The real layout sits behind a
 * ViewStub and is inflated the first time the tab is visible. After that, refreshUserInfo fills
 * every widget from UserSession.getCurrentUser() and runs again on login events and visibility
 * changes. Photo uploads put placeholder PicEntity objects into both photoList and pendingPhotos,
 * and UploadCallback counts results until the batch ends in onFinishUpload. refreshPhotoList later
 * drops pending entries that the server list already holds. Two handlers share the timed work:
 * uiHandler positions the certification tip, and handler runs the repeating highlight sweep and
 * the per-second task countdown; both are cleared when the tab is hidden or the fragment is
 * destroyed.
 */
package com.dorvatia.love.modul.mainframe.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.drawable.SafeBitmapDrawable;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.CloudImageUrl;
import com.dorvatia.love.common.guard.ViewListenerAttacher;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.luban.Luban;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.BitmapUtils;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.ImageUploader;
import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.recyclerview.PhotoListLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.liveroom.entity.SpringActEntity;
import com.dorvatia.love.modul.liveroom.event.RatioEvent;
import com.dorvatia.love.modul.liveroom.gift.service.GiftCoinManager;
import com.dorvatia.love.modul.mainframe.adapter.PhotoListAdapter;
import com.dorvatia.love.modul.mainframe.dialog.PhotoSelectDialog;
import com.dorvatia.love.modul.mainframe.dialog.PhotoUploadPresenter;
import com.dorvatia.love.modul.mainframe.dialog.VideoAuthGuide;
import com.dorvatia.love.modul.mainframe.holder.MainFrameRefreshEvent;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.SimpleAnimationListener;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.me.entity.UserTaskPreInfoEntity;
import com.dorvatia.love.modul.me.ui.MyWalletActivity;
import com.dorvatia.love.modul.me.ui.SettingActivity;
import com.dorvatia.love.modul.me.ui.UpdateMakeFriendConditionActivity;
import com.dorvatia.love.modul.me.ui.UpdateUserInfoActivity;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.CanReceviceCashEntity;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.entity.ReceiveCashAfterLoginEntity;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;
import com.dorvatia.love.modul.user.entity.UserIdHolder;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.dorvatia.love.widget.crop.CropImageManager;
import com.dorvatia.love.widget.crop.ImageSource;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class MeFragment extends MainTabFragment implements PhotoSelectDialog.PhotoSelectCallback {
    /**
     * Value of canReceive in the cash-eligibility response that leads to receiveCashAfterLogin.
     * Any other value, including null or an empty string, does nothing.
     */
    private static String CAN_RECEIVE_FLAG = "1";
    private final String tag = MeFragment.class.getName();

    /**
     * Pixel sizes set in onCreate from 200, 10 and 20 dp and from the screen width.
     * positionAvatarTip uses them to keep the certification tip on screen. All four are zero until
     * onCreate runs.
     */
    private int tipWidth;
    private int screenWidth;
    private int smallMargin;
    private int largeMargin;

    /**
     * Tracks one upload batch. The count starts at the number of files, and each onSuccess or
     * onFailure decrements it. Only the call that brings it to zero runs onFinishUpload, passing
     * the accumulated hasFailed and hasSucceeded flags. For example, a batch of 3 with one failure
     * ends with both flags true, which onFinishUpload shows as the partial-failure toast. Avatar
     * batches (isLogoUpload) also drive the review mask and avatarUploading.
     */
    private class UploadCallback implements ImageUploader.UploadCallback {
        private boolean isLogoUpload = false;
        private boolean hasFailed = false;
        private boolean hasSucceeded = false;

        /**
         * Batch size kept unchanged for onFinishUpload, while pendingCount is decremented as
         * results come in.
         */
        public final int totalCount;

        /**
         * An AtomicInteger, so decrementAndGet hands the zero result to just one caller even if
         * results arrive on different threads.
         */
        public AtomicInteger pendingCount;

        public UploadCallback(int pendingCount) {
            this.pendingCount = new AtomicInteger(pendingCount);
            totalCount = pendingCount;
        }

        public UploadCallback(int pendingCount, boolean isLogoUpload) {
            this.pendingCount = new AtomicInteger(pendingCount);
            this.isLogoUpload = isLogoUpload;
            totalCount = pendingCount;
        }

        @Override
        public void onStart() {
            // Only avatar uploads set avatarUploading and show the first-verify text and mask over
            // the avatar. The flag blocks avatar taps and stops refreshUserInfo from reloading the
            // avatar until onFinishUpload or resetProfileView clears it.
            if (isLogoUpload) {
                avatarUploading = true;
                if (views != null && views.avatarVerifyingText != null
                        && views.avatarVerifyingMask != null) {
                    views.avatarVerifyingText.setVisibility(View.VISIBLE);
                    views.avatarVerifyingMask.setVisibility(View.VISIBLE);
                    views.avatarVerifyingText.setText(R.string.cp_user_info_avatar_first_verify);
                }
            }
        }

        @Override
        public void onSuccess(ImageUploader.UploadResult result) {
            hasSucceeded = true;
            PicEntity entity = null;
            // For photo uploads, findPicEntityByPath also removes the matching entry from
            // pendingPhotos, so a finished upload no longer counts as pending.
            if (!isLogoUpload) {
                if (result != null) {
                    entity = findPicEntityByPath(result.path);
                }
            }
            // The batch-complete work runs once, on the last result. For an avatar batch, a
            // CountHolder(11) event is posted after onFinishUpload.
            if (pendingCount.decrementAndGet() == 0) {
                onFinishUpload(isLogoUpload, hasFailed, hasSucceeded, result, totalCount);
                if (isLogoUpload) {
                    EventBus.getDefault().post(new CountHolder(11));
                }
            }
        }

        @Override
        public void onFailure(ImageUploader.UploadResult result) {
            // A failed photo upload loses its placeholder twice over: from pendingPhotos through
            // findPicEntityByPath, and from the visible photoList here. onFinishUpload refreshes
            // the adapter afterwards unless NetworkUtils reports a network error.
            hasFailed = true;
            PicEntity entity = null;
            if (!isLogoUpload) {
                if (result != null) {
                    entity = findPicEntityByPath(result.path);
                }
                if (entity != null && photoList.size() > 0) {
                    photoList.remove(entity);
                }
            }
            if (pendingCount.decrementAndGet() == 0) {
                onFinishUpload(isLogoUpload, hasFailed, hasSucceeded, result, totalCount);
            }
        }
    }

    /**
     * Items shown by the photo RecyclerView. refreshPhotoList rebuilds this list from the server
     * pictures plus pendingPhotos, and the upload paths append placeholders to it directly. Every
     * add path treats six as the cap.
     */
    private final List<PicEntity> photoList = new ArrayList<PicEntity>();
    /**
     * 已经添加到列表，但图片还未上传到服务器端
     */
    private final List<PicEntity> pendingPhotos = new ArrayList<PicEntity>();

    /**
     * Set once the ViewStub has been inflated and the views bound. inflateMeLayout uses it so
     * inflation happens at most once per view, and onDestroyView clears it so a recreated view is
     * inflated again. refreshUserInfo and resetProfileView do nothing while it is false.
     */
    private boolean viewsInflated;
    private MeViews views;
    private MeClickListener clickListener;

    private PhotoListAdapter photoAdapter;
    private PhotoSelectDialog photoPicker;
    private PhotoUploadPresenter photoUploader;

    /**
     * True from the start of an avatar upload until onFinishUpload or resetProfileView. While it
     * is set, avatar taps and the LOGO_MODE shortcuts are ignored, and refreshUserInfo leaves the
     * avatar image alone so the local preview stays visible.
     */
    private boolean avatarUploading = false;

    /**
     * Task deadline in seconds since the epoch, compared against System.currentTimeMillis() /
     * 1000. loadTaskDeadline sets it only when the response value is positive.
     */
    private long taskDeadline = 0l;

    /**
     * Only cancelled in onDestroy; no code in this class schedules work on it.
     */
    private Timer timer = new Timer();


    /**
     * Created on first use, on the calling thread's looper. The highlight loop (hideTipRunnable)
     * and the countdown both post to it, and onDestroy empties it.
     */
    private Handler handler;

    private UserInfo userInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts the tooltip sizes to pixels once. On a 3x density screen, for example, 200 dp
        // becomes 600 px, 10 dp becomes 30 px and 20 dp becomes 60 px.
        tipWidth = SystemUtils.dpToPx(activity, 200);
        screenWidth = SystemUtils.getScreenWidth(activity);
        smallMargin = SystemUtils.dpToPx(activity, 10);
        largeMargin = SystemUtils.dpToPx(activity, 20);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Only the outer shell is inflated here. The content behind the ViewStub is inflated now
        // only if the tab is already visible; otherwise it waits for the first
        // onVisibilityChanged(true). The IM listener is registered in either case.
        final View contentView = inflater.inflate(R.layout.cp_main_me_fragment, container, false);

        if (isTabVisible()) {
            inflateMeLayout(contentView);
        }
        checkImMessages();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden tab skips this work, and onVisibilityChanged does the same sync when the tab is
        // shown. Reading the current user again here picks up photos added while the fragment was
        // paused.
        if (isTabVisible()) {
            syncLoginState();
            userInfo = UserSession.getCurrentUser();
            if (userInfo != null) {
                refreshPhotoList(userInfo);
            }
            GiftCoinManager.getInstance().refreshCoin();
            refreshNewVersionDot();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next onCreateView or onVisibilityChanged inflate and bind a
        // fresh ViewStub, instead of reusing views from the destroyed hierarchy.
        viewsInflated = false;
        if (authVideoPopup != null) {
            authVideoPopup.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoPicker != null) {
            photoPicker.release();
        }

        if (photoUploader != null) {
            photoUploader.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Removing all callbacks stops both the highlight repeat and the countdown. Each of these
        // re-posts itself, so without this they would keep running after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Removes the listener by the same dev-key name that checkImMessages registered it under.
        unregisterImListener();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // When the tab becomes visible, it inflates the layout if needed, syncs login data and
        // coins, and may show the daily video-auth guide. When the tab is hidden, it cancels the
        // pending tip post on uiHandler, stops the highlight loop and dismisses the guide.
        if (visible) {
            inflateMeLayout(getView());
            syncLoginState();
            GiftCoinManager.getInstance().refreshCoin();
            showAuthVideoPopup();
            EventReporter.onEvent("qs_myinformation_page_show");

        } else {
            uiHandler.removeCallbacksAndMessages(null);
            stopHighlightAnimation();
            hideAuthVideoPopup();
        }
    }

    private VideoAuthGuide authVideoPopup;

    /**
     * 注册IM消息监听器
     */
    private void checkImMessages() {
        // Registers under the dev key as its name; unregisterImListener passes the same name to
        // removeNamedListener.
        IMManager.getInstance().addNamedListener(IMManager.getInstance().getDevKey(), new MessageListener<IMMessage>() {
            @Override
            public void onMessages(List<IMMessage> messages) {
                if (messages != null) {
                    for (IMMessage message : messages) {
                        if (message == null) {
                            continue;
                        }
                        // Each message's content is searched for the URL-encoded UTF-8 form of two
                        // marker strings, so the content must carry them percent-encoded. The
                        // avatar-approved phrase marks the avatar verified and calls
                        // markAsRead(null). The videoDating marker runs syncLoginState to fetch
                        // fresh user data. Null messages are skipped.
                        String text = message.getBaseContent().getContent();
                        try {
                            // The markers are encoded again for every message. For videoDating,
                            // encoding leaves the text unchanged because it contains only letters.
                            String image = URLEncoder.encode("您的头像已成功通过审核", "UTF-8");
                            String video = URLEncoder.encode("videoDating", "UTF-8");
                            if (!TextUtils.isEmpty(text) && text.contains(image)) {
                                markAvatarVerified();
                                IMManager.getInstance().markAsRead(null);
                            } else if (!TextUtils.isEmpty(text) && text.contains(video)) {
                                syncLoginState();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置头像审核成功
     */
    private void markAvatarVerified() {
        // Updates both the UI and the cached UserInfo: the unchecked logo becomes the live logo
        // and its status is set to verified. A later refreshUserInfo therefore takes the verified
        // branch instead of showing the review mask again. Nothing happens when views are missing
        // or no user is logged in.
        if (views != null &&
                views.avatarVerifyingMask != null &&
                views.avatarVerifyingText != null &&
                UserSession.getCurrentUser() != null) {

            views.avatarVerifyingMask.setVisibility(View.GONE);
            views.avatarVerifyingText.setVisibility(View.GONE);

            UserInfo userInfo = UserSession.getCurrentUser();
            userInfo.setUserLogo(userInfo.getUserLogoUnchecked());
            userInfo.setUserLogoStatusVerify();
        }
    }

    /**
     * 移除Im消息监听器
     */
    private void unregisterImListener() {
        IMManager.getInstance().removeNamedListener(IMManager.getInstance().getDevKey());
    }

    private void inflateMeLayout(View contentView) {
        // Makes inflation one-shot. The null case covers getView() returning null when visibility
        // changes before a view exists.
        if (viewsInflated || contentView == null) {
            return;
        }
        // The layout resource is set just before inflate. A ViewStub cannot be inflated a second
        // time, which is why viewsInflated guards this method.
        ViewStub viewStub = findView(contentView, R.id.viewstub);
        viewStub.setLayoutResource(R.layout.cp_main_me_layout);
        View meLayoutView = viewStub.inflate();
        viewsInflated = true;
        bindViews(meLayoutView);
        refreshUserInfo();
    }

    private void bindViews(View contentView) {
        // Looks up every widget once into a MeViews holder. All clickable rows share one
        // MeClickListener, which dispatches on the view id.
        clickListener = new MeClickListener();
        views = new MeViews();
        views.authTipsLayout = findViewOnClick(contentView, R.id.cp_main_me_auth_tips_layout,
                clickListener);
        views.arrowImage = findView(contentView, R.id.cp_image_arror);
        views.avatarLayout = findViewOnClick(contentView, R.id.cp_main_me_avatar_layout,
                clickListener);
        views.avatarImage = findView(contentView, R.id.cp_main_me_avatar_iv);
        views.avatarVerifyingMask = findView(contentView, R.id.cp_main_me_avatar_verifing_mask);
        views.avatarVerifyingText = findView(contentView, R.id.cp_main_me_avatar_verifing);
        views.baseInfoLayout = findViewOnClick(contentView, R.id.cp_main_me_user_base_info_layout,
                clickListener);
        views.nicknameText = findView(contentView, R.id.cp_main_me_nickname_tv);
        views.certifiedImage = findViewOnClick(contentView, R.id.cp_main_me_certified_iv,
                clickListener);
        views.idText = findView(contentView, R.id.cp_main_me_id_tv);
        views.labelLayout = findView(contentView, R.id.cp_main_me_label_layout);
        views.ageLabel = findView(contentView, R.id.cp_main_me_age_label_tv);
        views.areaLabel = findView(contentView, R.id.cp_main_me_area_label_tv);
        views.heightLabel = findView(contentView, R.id.cp_main_me_height_label_tv);
        views.uploadImgLayout = findViewOnClick(contentView, R.id.cp_main_me_upload_img_layout,
                clickListener);
        views.phoneAuthLayout = findViewOnClick(contentView,
                R.id.cp_main_me_authentication_phone_layout, clickListener);
        views.phoneAuthIcon = findView(contentView, R.id.cp_main_me_authentication_phone_iv);
        views.videoAuthLayout = findViewOnClick(contentView,
                R.id.cp_main_me_authentication_video_layout, clickListener);
        views.videoAuthIcon = findView(contentView, R.id.cp_main_me_authentication_video_iv);
        views.nameAuthLayout = findViewOnClick(contentView,
                R.id.cp_main_me_authentication_name_layout, clickListener);
        views.nameAuthIcon = findView(contentView, R.id.cp_main_me_authentication_name_iv);
        views.extInfoLayout = findViewOnClick(contentView, R.id.cp_main_me_user_ext_info_layout,
                clickListener);
        views.extInfoTips = findView(contentView, R.id.cp_main_me_user_ext_info_tips);
        views.extInfoProgress = findView(contentView, R.id.cp_main_me_user_ext_info_progress_pb);
        views.extInfoProgressText = findView(contentView,
                R.id.cp_main_me_user_ext_info_progress_tv);
        views.conditionLayout = findViewOnClick(contentView,
                R.id.cp_main_me_user_ext_info_condition_layout, clickListener);
        views.conditionTips = findView(contentView, R.id.cp_main_me_user_ext_info_condition_tips);
        views.conditionProgress = findView(contentView,
                R.id.cp_main_me_user_ext_info_condition_progress_pb);
        views.conditionProgressText = findView(contentView,
                R.id.cp_main_me_user_ext_info_condition_progress_tv);
        views.taskCenterLayout = findViewOnClick(contentView, R.id.cp_main_me_task_center_layout,
                clickListener);
        views.taskRedPoint = findView(contentView, R.id.task_center_red_point_iv);
        views.taskHighlightImage = findView(contentView, R.id.cp_task_center_height_light_img);
        views.taskProgress = findView(contentView, R.id.cp_main_me_task_center_progress_pb);
        views.taskProgressText = findView(contentView, R.id.cp_main_me_task_center_progress_tv);
        views.taskCenterIcon = findView(contentView, R.id.cp_main_me_task_center_ic);
        views.taskTipsText = findView(contentView, R.id.cp_main_me_task_center_tips_tv);
        views.taskRewardText = findView(contentView, R.id.cp_main_me_task_reward_tv);
        views.taskProgressTips = findView(contentView, R.id.cp_main_me_task_center_progress_tips_tv);
        views.newUserPackageLayout = findViewOnClick(contentView,
                R.id.cp_main_me_new_user_package_layout, clickListener);
        views.walletLayout = findViewOnClick(contentView, R.id.cp_main_me_wallet_layout,
                clickListener);
        views.walletCoinText = findView(contentView, R.id.cp_main_me_wallet_coin_tv);
        views.cashoutLayout = findViewOnClick(contentView, R.id.cp_main_me_cashout_layout,
                clickListener);
        views.cashoutCoinText = findView(contentView, R.id.cp_main_me_cashout_coin_tv);
        views.taskLayout = findViewOnClick(contentView, R.id.cp_main_me_task_layout, clickListener);
        views.taskLayout.setVisibility(View.GONE);//默认不显示，查询开关ON后，再显示

        // 春节活动提示
        views.springActTips = findView(contentView, R.id.spring_act_tips);
        // The spring tips and the task divider start hidden. refreshUserInfo shows them only for
        // matchmakers when the task entrance switch is on.
        views.springActTips.setVisibility(View.GONE);
        views.taskDivider = findView(contentView, R.id.cp_main_me_task_divide);
        views.taskDivider.setVisibility(View.GONE);
        views.settingLayout = findViewOnClick(contentView, R.id.cp_main_me_setting_layout,
                clickListener);
        views.updatePointDot = findView(contentView, R.id.cp_update_point);
        views.photoRecycler = findView(contentView, R.id.cp_main_me_photo_list);
        // photoList itself is handed to the adapter. The rest of the class changes that list and
        // then calls notifyDataSetChanged.
        photoAdapter = new PhotoListAdapter(getActivity(), photoList);
        PhotoListLayoutManager layoutManager = new PhotoListLayoutManager(getContext(),
                photoAdapter, false, SystemUtils.dpToPx(activity, 45));
        views.photoRecycler.setLayoutManager(layoutManager);
        views.photoRecycler.setAdapter(photoAdapter);

        initPresenters(contentView);
        // With the user-task feature on, the new-user package row is hidden; otherwise its
        // visibility follows UserSession.isPlaying().
        if (SplashConfig.getInstance().isUserTaskEnabled()) {
            views.newUserPackageLayout.setVisibility(View.GONE);
        } else {
            views.newUserPackageLayout
                    .setVisibility(UserSession.isPlaying() ? View.VISIBLE : View.GONE);
        }
        refreshNewVersionDot();
    }

    private void showAuthVideoPopup() {
        // Shows the video-auth guide at most once per day per account. The last shown date is
        // stored under accountId + "auth_video_show_date" and compared with
        // DateFormatUtils.formatNow(). The guide appears only when the logo status is 1, the logo
        // URL is non-empty and certification 3 is not held. The date is written only when the
        // guide actually shows, so an ineligible user is checked again on every visibility change.
        if (UserSession.getCurrentUser() == null) {
            return;
        }
        //判断是否每天提醒用户
        String lastDate = (String) SharedPrefs.getSharedData(
                UserSession.getAccountId() + "auth_video_show_date", "");
        String currentDate = DateFormatUtils.formatNow();

        if (currentDate.equals(lastDate)) {
            return;
        }

        if (UserSession.getCurrentUser().getUserLogoStatus() == 1
                && !TextUtils.isEmpty(UserSession.getCurrentUser().getUserLogo())
                && !UserSession.getCurrentUser().isUserCertification(3)) {
            if (authVideoPopup == null) {
                authVideoPopup = new VideoAuthGuide(getActivity());
            }
            authVideoPopup.show();
            //记录提醒的时间
            SharedPrefs.writeSharedDataDefault(
                    UserSession.getAccountId() + "auth_video_show_date", currentDate);
        }
    }

    private void hideAuthVideoPopup() {
        if (authVideoPopup != null && authVideoPopup.isDialogShowing()) {
            authVideoPopup.dismissDialog();
        }
    }

    /**
     * The dot shows only when the stored NEW_VERSION_CODE is newer than both the installed version
     * code and the stored click_version. Example: installed 40, new 42, clicked 41 gives VISIBLE;
     * once click_version reaches 42, the dot is gone.
     */
    private void refreshNewVersionDot() {
        if (views == null || views.updatePointDot == null) {
            return;
        }
        int clickVersion = (Integer) SharedPrefs.readSharedData(getActivity(), "click_version",
                0);
        int newVersionCode = (Integer) SharedPrefs.readSharedData(getBaseActivity(),
                "NEW_VERSION_CODE", 0);

        views.updatePointDot.setVisibility((newVersionCode <= CPApplication.getVersionCode() || newVersionCode <= clickVersion) ? View.GONE : View.VISIBLE);
    }

    private void initPresenters(View contentView) {
        // The picker reports its selections back through this fragment's PhotoSelectCallback.
        photoPicker = new PhotoSelectDialog(getActivity(), this);
        photoUploader = new PhotoUploadPresenter(getActivity());
    }

    /**
     * 用户登录后是否可以提现
     */
    public void checkCanReceiveCash() {
        // A two-step request. Only an entity whose canReceive equals CAN_RECEIVE_FLAG leads to
        // receiveCashAfterLogin. A finishing activity, a failure or a network error ends the flow
        // without any feedback.
        LiveApiRequests.queryCanReceiveCash(new ResponseCallbacks.ObjectCallback<CanReceviceCashEntity>() {
            @Override
            public void onEntity(CanReceviceCashEntity entity) {
                if (isFinishingActivity()) {
                    return;
                }
                if (entity != null && !TextUtils.isEmpty(entity.canReceive)
                        && entity.canReceive.equals(CAN_RECEIVE_FLAG)) {// 有提现资格时领取登陆后提现
                    receiveCashAfterLogin();
                }
            }

            @Override
            public void onFail(Integer code, String message) {
            }

            @Override
            public void onNetworkError() {
            }

        });
    }

    /**
     * 登陆后提现接口
     */
    public void receiveCashAfterLogin() {

        // Every callback is empty, so the result is neither shown nor stored here.
        LiveApiRequests.queryReceiveCashAfterLogin(new ResponseCallbacks.ObjectCallback<ReceiveCashAfterLoginEntity>() {
            @Override
            public void onEntity(ReceiveCashAfterLoginEntity entity) {
            }

            @Override
            public void onFail(Integer code, String message) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void showAvatarVerifyGuide() {
        // Guide dialog for a user whose avatar is not verified. Its positive button goes through
        // openPhotoPicker, so the six-photo and pending-upload limits still apply.
        EventReporter.onEvent("qb_upload_pic_guide_popup_show");
        DialogUtils.showDialog(getActivity(), null, getString(R.string.cp_user_info_avatar_verify_title) + "\n" + getString(R.string.cp_user_info_avatar_verify_msg), "",
                "", true, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        EventReporter.onEvent("qb_upload_pic_guide_popup_upload_click");
                        openPhotoPicker();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void openPhotoPicker() {

        // Caps the strip at six photos and at one batch at a time: while pendingPhotos has
        // entries, a new pick is refused with a toast. The picker receives the number of free
        // slots; for example, four photos leave 6 - 4 = 2.
        if (photoList.size() >= 6) {
            ToastUtils.showShort(getActivity(), "最多上传6张照片，请删除后再上传");
            return;
        }

        if (pendingPhotos.size() > 0) {
            ToastUtils.showShort(getActivity(), "正在上传图片，请上传完后再继续上传");
            return;
        }

        if (photoPicker != null) {
            photoPicker.show("PHOTO_MODE", 6 - photoList.size());
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Fills every widget from the current user. It needs the stub inflated and falls back to
        // resetProfileView when nobody is logged in. It also starts the task-info, task-deadline
        // and spring-activity requests, so each call can trigger network traffic. It ends by
        // rebuilding the photo strip.
        if (!viewsInflated) {
            return;
        }

        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null) {
            resetProfileView();
            return;
        }

        MeViews viewHolder = views;

        // 如果没在上传图片，刷新头像
        if (!avatarUploading) {
            // 头像通过审核
            if (userInfo.isUserLogoVerify()) {
                viewHolder.avatarVerifyingText.setVisibility(View.GONE);
                viewHolder.avatarVerifyingMask.setVisibility(View.GONE);
                loadAvatar(userInfo.getUserLogo());
            } else { // 头像未通过，根据不同状态显示不同提示
                viewHolder.avatarVerifyingText.setVisibility(View.VISIBLE);
                viewHolder.avatarVerifyingMask.setVisibility(View.VISIBLE);
                // For an unverified avatar, status 2 switches the text to the second-review
                // message; any other status keeps the first-review text. The unchecked logo is
                // loaded so the user sees the image under review.
                String tips = getString(R.string.cp_user_info_avatar_first_verify);
                // 二次审核
                if (userInfo.getUserLogoStatus() == 2) {
                    tips = getString(R.string.cp_user_info_avatar_sec_vering);
                }
                viewHolder.avatarVerifyingText.setText(tips);
                // 加载未通过的头像
                loadAvatar(userInfo.getUserLogoUnchecked());
            }
        }

        // 用户昵称
        viewHolder.nicknameText.setText(userInfo.getNickName());

        // 用户ID
        viewHolder.idText.setText(userInfo.getKugouId() + "");

        // 认证图像
        isCertified = userInfo
                .isUserCertification(2)
                || userInfo.isUserCertification(3);
        // 清除悬浮头像缩略图认证提示
        uiHandler.removeCallbacksAndMessages(null);
        // Certification 2 or 3 counts as certified. The removeCallbacksAndMessages just before
        // this cancels any tip post left from an earlier refresh, so only the latest one runs.
        if (isCertified) {
            viewHolder.certifiedImage.setImageResource(R.drawable.cp_userinfo_label_img_certified);
            // A certified badge gets no click listener, so tapping it does nothing.
            viewHolder.certifiedImage.setOnClickListener(null);
            viewHolder.authTipsLayout.setVisibility(View.GONE);
        } else {
            viewHolder.certifiedImage.setImageResource(R.drawable.cp_userinfo_label_img_uncertified);
            viewHolder.certifiedImage.setOnClickListener(clickListener);
            // The 300 ms delay gives the badge time to be laid out. positionAvatarTip then also
            // waits for a global layout pass before it reads the badge's window position.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionAvatarTip(views.certifiedImage);
                }
            }, 300);
        }

        // 年龄，性别，城市，身高标签
        int age = userInfo.getAge();
        int sex = userInfo.getSex();
        String city = userInfo.getCityName();
        int height = userInfo.getHeight();

        // The label row is hidden only when all four values are missing: age not positive, sex
        // neither 1 nor 2, no city and height not positive. The age label itself needs both a
        // positive age and sex 1 or 2. For example, age 25 with sex 0 shows the city and height
        // labels but no age label.
        if (age <= 0 && sex != 1 && sex != 2 && TextUtils.isEmpty(city) && height <= 0) {
            viewHolder.labelLayout.setVisibility(View.GONE);
        } else {
            viewHolder.labelLayout.setVisibility(View.VISIBLE);

            // 年龄、性别标签
            if (age <= 0 || (sex != 1 && sex != 2)) {
                viewHolder.ageLabel.setVisibility(View.GONE);
            } else {
                viewHolder.ageLabel.setVisibility(View.VISIBLE);
                viewHolder.ageLabel.setText(age + "");
                // 性别为男
                if (sex == 1) {
                    viewHolder.ageLabel.setBackgroundResource(R.drawable.cp_user_man_label_bg);
                    // setCompoundDrawables draws using the drawable's bounds, so the bounds are
                    // set to the intrinsic size first.
                    Drawable drawable = getResources().getDrawable(R.drawable.cp_pub_label_img_male);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    viewHolder.ageLabel.setCompoundDrawables(drawable, null, null, null);
                } else if (sex == 2) {
                    viewHolder.ageLabel.setBackgroundResource(R.drawable.cp_user_female_label_bg);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.cp_pub_label_img_female);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    viewHolder.ageLabel.setCompoundDrawables(drawable, null, null, null);
                }
            }

            // 地区标签
            if (!TextUtils.isEmpty(city)) {
                viewHolder.areaLabel.setVisibility(View.VISIBLE);
                viewHolder.areaLabel.setText(city);
            } else {
                viewHolder.areaLabel.setVisibility(View.GONE);
            }

            // 身高标签
            if (height > 0) {
                viewHolder.heightLabel.setVisibility(View.VISIBLE);
                viewHolder.heightLabel.setText(height + "");
            } else {
                viewHolder.heightLabel.setVisibility(View.GONE);
            }
        }

        // 认证信息
        boolean hasPhoneAuth = userInfo.isUserCertification(1);
        boolean hasVideoAuth = userInfo.isUserCertification(3);
        boolean hasNameAuth = userInfo.isUserCertification(2);

        // Certification ids map to icons as 1 phone, 3 video and 2 name. A missing certification
        // uses the shared unauthenticated background.
        if (hasPhoneAuth) {
            viewHolder.phoneAuthIcon.setBackgroundResource(R.drawable.cp_main_me_authentication_phone_bg);
        } else {
            viewHolder.phoneAuthIcon
                    .setBackgroundResource(R.drawable.cp_user_unauthentication_icon_bg);
        }

        if (hasVideoAuth) {
            viewHolder.videoAuthIcon.setBackgroundResource(R.drawable.cp_main_me_authentication_video_bg);
        } else {
            viewHolder.videoAuthIcon
                    .setBackgroundResource(R.drawable.cp_user_unauthentication_icon_bg);
        }
        if (hasNameAuth) {
            viewHolder.nameAuthIcon.setBackgroundResource(R.drawable.cp_main_me_authentication_name_bg);
        } else {
            viewHolder.nameAuthIcon
                    .setBackgroundResource(R.drawable.cp_user_unauthentication_icon_bg);
        }

        // The name-auth row is visible only once name certification (2) is held.
        viewHolder.nameAuthLayout.setVisibility(hasNameAuth ? View.VISIBLE : View.GONE);

        // 用户扩展信息完成度
        int infoRate = userInfo.getInfoCompleteRate();

        // Exactly 100 shows the finished text and hides the bar. Any other value, including 0, is
        // shown as a bar and a percentage; for example, 65 sets the bar to 65 and the text to
        // "65%".
        if (infoRate == 100) {
            viewHolder.extInfoTips.setText(getString(R.string.cp_ext_user_info_finish_tips));
            viewHolder.extInfoProgress.setVisibility(View.GONE);
            viewHolder.extInfoProgressText.setVisibility(View.GONE);
        } else {
            viewHolder.extInfoTips.setText(getString(R.string.cp_ext_user_info_unfinish_tips));
            viewHolder.extInfoProgress.setVisibility(View.VISIBLE);
            viewHolder.extInfoProgressText.setVisibility(View.VISIBLE);

            viewHolder.extInfoProgress.setProgress(infoRate);
            viewHolder.extInfoProgressText.setText(infoRate + "%");
        }

        // 交友条件完成度
        int conditionRate = userInfo.getConditionCompleteRate();

        if (conditionRate == 100) {
            viewHolder.conditionTips.setText(getString(R.string.cp_ext_user_info_finish_tips));
            viewHolder.conditionProgress.setVisibility(View.GONE);
            viewHolder.conditionProgressText.setVisibility(View.GONE);
        } else {
            viewHolder.conditionTips
                    .setText(getString(R.string.cp_ext_user_info_condition_unfinish_tips));
            viewHolder.conditionProgress.setVisibility(View.VISIBLE);
            viewHolder.conditionProgressText.setVisibility(View.VISIBLE);

            viewHolder.conditionProgress.setProgress(conditionRate);
            viewHolder.conditionProgressText.setText(conditionRate + "%");
        }

        // 任务
        if (UserSession.isBigUser()) {
            viewHolder.taskTipsText.setText("");
        } else {
            viewHolder.taskTipsText.setText("");
        }

        // The task center appears only when the feature switch is on and the user is not a
        // matchmaker (getIsMatchmaker() != 1). Matchmakers get the separate task entrance further
        // down instead.
        if (SplashConfig.getInstance().isUserTaskEnabled() && userInfo.getIsMatchmaker() != 1) {
            viewHolder.taskCenterLayout.setVisibility(View.VISIBLE);

            // refresh red point state immediately, and refresh again after
            // request task info.
            refreshTaskRedDot();

            LiveApiRequests.queryTaskPreInfo(UserSession.getAccountId(),
                    new ResponseCallbacks.ResponseCallback<UserTaskPreInfoEntity>() {
                        @Override
                        public void onSuccess(UserTaskPreInfoEntity response) {

                            // The response can arrive after the host activity started finishing;
                            // returning early avoids touching views in that case.
                            if (isFinishingActivity()) {
                                return;
                            }

                            // A successful response grows the row to 70 dp, with MATCH_PARENT (-1)
                            // width, to fit the progress bar. onFail shrinks it to 50 dp and hides
                            // the bar.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                    SystemUtils.dpToPx(activity, 70));
                            views.taskCenterLayout.setLayoutParams(params);

                            // refresh task progress widget
                            views.taskProgressTips.setVisibility(View.VISIBLE);
                            views.taskProgressText.setVisibility(View.VISIBLE);
                            views.taskProgress.setVisibility(View.VISIBLE);

                            if (UserSession.isBigUser()) {
                                views.taskProgressTips.setText("");
                                views.taskProgressText.setText(response.completeRate + "");
                            } else {
                                views.taskProgressTips.setText("");
                                views.taskProgressText.setText(response.completeRate + "");
                            }
                            // The bar takes completeRate directly. After that, a positive
                            // giftCount shows the reward text in place of the tips, starts the
                            // highlight loop and lights the red dot. The claimable flag is written
                            // under accountId + "_user_task_claimable" so that refreshTaskRedDot
                            // can decide without a request. Both branches post
                            // MainFrameRefreshEvent.
                            views.taskProgress.setProgress(response.completeRate);
                            // refresh task reward
                            if (response.giftCount > 0) {
                                views.taskRewardText.setVisibility(View.VISIBLE);
                                views.taskTipsText.setVisibility(View.GONE);

                                startHighlightAnimation();

                                views.taskRedPoint.setVisibility(View.VISIBLE);

                                // save valid task state(user has valid task to
                                // claim) to SP
                                SharedPrefs.writeSharedData(getContext(),
                                        UserSession.getAccountId() + "_user_task_claimable", true);
                                EventBus.getDefault().post(new MainFrameRefreshEvent());
                            } else {
                                // save valid task state to SP
                                SharedPrefs.writeSharedData(getContext(),
                                        UserSession.getAccountId() + "_user_task_claimable", false);
                                refreshTaskRedDot();
                                views.taskRewardText.setVisibility(View.GONE);
                                views.taskTipsText.setVisibility(View.VISIBLE);
                                stopHighlightAnimation();
                                EventBus.getDefault().post(new MainFrameRefreshEvent());
                            }

                        }

                        @Override
                        public void onFail(Integer code, String message) {
                            if (isFinishingActivity()) {
                                return;
                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                    SystemUtils.dpToPx(activity, 50));
                            views.taskCenterLayout.setLayoutParams(params);

                            // hide task progress widget
                            views.taskProgressTips.setVisibility(View.GONE);
                            views.taskProgressText.setVisibility(View.GONE);
                            views.taskProgress.setVisibility(View.GONE);
                            stopHighlightAnimation();
                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });

            // Requested alongside the task info. If a positive deadline comes back, the tips text
            // turns into a countdown.
            loadTaskDeadline();
        } else {
            viewHolder.taskCenterLayout.setVisibility(View.GONE);
        }

        // show wallet coin
        if (UserSession.getLatitude() <= 0) {
            // The wallet amount comes from UserSession.getLatitude(). Zero or a negative value
            // leaves the text empty; otherwise NumberUtils.formatDouble formats it.
            // onEventMainThread(RatioEvent) applies the same rule.
            viewHolder.walletCoinText.setText("");
        } else {
            viewHolder.walletCoinText.setText(NumberUtils.formatDouble(UserSession.getLatitude())
                    + "");
        }


        // Matchmakers (getIsMatchmaker() == 1) with the entrance switch on get the task row and
        // its divider. The spring tips then depend on a request. A failed request leaves the tips
        // as they were.
        boolean hasTaskEntrance = SplashConfig.getInstance().isMatchmakerTaskEnterEnabled();
        if (hasTaskEntrance && userInfo.getIsMatchmaker() == 1) {
            viewHolder.taskLayout.setVisibility(View.VISIBLE);
            viewHolder.taskDivider.setVisibility(View.VISIBLE);// 添加任务入口的时候同时添加分割线

            // 请求春节活动接口
            LiveApiRequests.querySpringActivity(new ResponseCallback<BaseResponseEntity<SpringActEntity>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<SpringActEntity>> response) {
                    // Only a non-null data object with actStatus 1 shows the tips; anything else
                    // hides them.
                    if (response.body.data != null && response.body.data.actStatus == 1) {
                        views.springActTips.setVisibility(View.VISIBLE);
                    } else {
                        views.springActTips.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<SpringActEntity>> response) {

                }
            });

        } else {
            viewHolder.taskLayout.setVisibility(View.GONE);
            views.springActTips.setVisibility(View.GONE);
            views.taskDivider.setVisibility(View.GONE);
        }

        // 用户照片列表
        refreshPhotoList(userInfo);
    }

    private void loadTaskDeadline() {
        // The deadline is read from the response's kugouId field and treated as epoch seconds.
        // Zero or negative values leave taskDeadline and the tips text unchanged. A positive value
        // is drawn at once and then redrawn every second by startCountdown.
        LiveApiRequests.queryUserBonusInfo(new ResponseCallbacks.ResponseCallback<UserIdHolder>() {
            @Override
            public void onSuccess(UserIdHolder response) {
                if (response.kugouId > 0) {
                    taskDeadline = response.kugouId;
                    showCountdown(taskDeadline);
                    startCountdown();
                }
            }

            @Override
            public void onFail(Integer code, String message) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Shared listener that hides the highlight image when each sweep ends, so the image is not
     * visible between sweeps.
     */
    final private SimpleAnimationListener animationListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            views.taskHighlightImage.setVisibility(View.GONE);
        }
    };

    /**
     * Plays one 1.5 s sweep of the highlight image, moving it one parent width to the right. It
     * then posts hideTipRunnable 4 s later, which calls this method again. The result is a sweep
     * every 4 s until stopHighlightAnimation removes the post.
     */
    private void startHighlightAnimation() {
        if (views == null) {
            return;
        }

        views.highlightAnimation.setDuration(1500);
        views.taskHighlightImage.setVisibility(View.VISIBLE);
        views.taskHighlightImage.startAnimation(views.highlightAnimation);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(hideTipRunnable, 4 * 1000);

        views.highlightAnimation.setAnimationListener(animationListener);
    }

    private void stopHighlightAnimation() {
        // Can be called before inflation or more than once. It returns early without views;
        // otherwise it removes the pending repeat, cancels a started sweep and hides the image.
        if (views == null || views.taskHighlightImage == null
                || views.highlightAnimation == null) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(hideTipRunnable);
        if (views.highlightAnimation.hasStarted()) {
            views.highlightAnimation.cancel();
        }
        views.taskHighlightImage.setVisibility(View.GONE);
    }

    /**
     * Runs startHighlightAnimation again, which posts this runnable once more; this is the repeat
     * step of the highlight loop.
     */
    private Runnable hideTipRunnable = new Runnable() {

        @Override
        public void run() {

            startHighlightAnimation();

        }
    };

    private Runnable countdownRunnable;

    /**
     * Creates the tick runnable once and then restarts it. Removing before posting keeps a single
     * chain even when loadTaskDeadline fires again. Each tick redraws the remaining time and
     * re-posts itself after 1 s until the deadline passes. At that point it empties the tips text
     * and switches to the grey colour.
     */
    private void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {

                @Override
                public void run() {
                    showCountdown(taskDeadline);

                    // 时间到了,显示默认提示
                    if (taskDeadline <= System.currentTimeMillis() / 1000) {
                        views.taskTipsText.setText("");
                        views.taskTipsText.setTextColor(getResources().getColor(R.color.fa_c_999999));
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * The parameter is a deadline in epoch seconds, not a duration. The seconds left are split
     * into hours (with days folded in), minutes and seconds, each padded to two digits. Example:
     * 90061 s left gives day 1, hour 1, minute 1, second 1, so totalHours is 25 and the text ends
     * in 25:01:01.
     */
    public void showCountdown(long currentDuration) {
        long currentTime = System.currentTimeMillis() / 1000;
        long timeInterval = currentDuration - currentTime;

        long day = timeInterval / (60 * 60 * 24);
        long hour = (timeInterval - day * 60 * 60 * 24) / (60 * 60);
        long minute = (timeInterval - day * 60 * 60 * 24 - hour * 60 * 60) / 60;
        long second = (timeInterval - day * 60 * 60 * 24 - hour * 60 * 60 - minute * 60);

        long totalHours = hour + day * 24;

        String strHour = totalHours >= 10 ? totalHours + "" : "0" + totalHours;
        String strMinute = minute >= 10 ? minute + "" : "0" + minute;
        String strSecond = second >= 10 ? second + "" : "0" + second;

        views.taskTipsText.setText("置顶剩余时间 " + strHour + ":" + strMinute + ":" + strSecond);
        views.taskTipsText.setTextColor(getResources().getColor(R.color.fa_c_ff7436));


    }

    /**
     * Uses the same eligibility rule as the task center row. A stored claimable flag turns the dot
     * on. Otherwise the dot shows when the task center has not been clicked today. Both dates come
     * from DateFormatUtils.formatNow() and are compared with Integer.parseInt, so the code relies
     * on that format being all digits with later days larger. A click stored for today or later
     * hides the dot.
     */
    public void refreshTaskRedDot() {
        if (SplashConfig.getInstance().isUserTaskEnabled()
                && UserSession.getCurrentUser() != null
                && UserSession.getCurrentUser().getIsMatchmaker() != 1) {

            boolean hasValidTaskState = (Boolean) SharedPrefs.readSharedData(getContext(),
                    UserSession.getAccountId() + "_user_task_claimable", false);

            // 用户有未领取的置顶，直接高亮显示
            if (hasValidTaskState) {
                views.taskRedPoint.setVisibility(View.VISIBLE);
            } else {// 判断是否点击过任务按钮，
                // 从SP获取
                String lastClickDate = (String) SharedPrefs.readSharedData(getContext(),
                        UserSession.getAccountId() + "_user_task_click_date", null);
                String currentDate = DateFormatUtils.formatNow();

                if (TextUtils.isEmpty(lastClickDate)) {
                    views.taskRedPoint.setVisibility(View.VISIBLE);
                } else {
                    if (Integer.parseInt(lastClickDate) >= Integer.parseInt(currentDate)) {
                        views.taskRedPoint.setVisibility(View.GONE);
                    } else {
                        // 今天没有浏览过任务中心
                        views.taskRedPoint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds photoList in display order: verified pictures first, then pending uploads to fill
     * up to six, then unverified pictures. Before that, mergeSortedPics removes pending entries
     * whose upload time already appears in the server lists, so a photo is not shown twice once
     * the server has it. Null entries are skipped. A null picture list leaves only the pending
     * uploads.
     */
    private void refreshPhotoList(UserInfo userInfo) {
        if (photoAdapter == null) {
            return;
        }

        // 获取Pic，并进行排序
        List<PicEntity> picList = userInfo.getPicsEntity();
        photoList.clear();
        List<PicEntity> verifiedPics = null;
        List<PicEntity> unverifiedPics = null;

        if (picList != null) {
            verifiedPics = new ArrayList<PicEntity>();
            unverifiedPics = new ArrayList<PicEntity>();
            for (PicEntity picObj : picList) {
                if (picObj != null) {
                    if (picObj.isVerifed()) {
                        verifiedPics.add(picObj);
                    } else {
                        unverifiedPics.add(picObj);
                    }
                }
            }
            Collections.sort(verifiedPics);
            Collections.sort(unverifiedPics);

            if (pendingPhotos != null && pendingPhotos.size() > 0) {
                // 判断是否与待上传的相同，如果相同则删除
                mergeSortedPics(verifiedPics);
                mergeSortedPics(unverifiedPics);
            }
        }

        if (verifiedPics != null) {
            // At most six verified pictures are taken; with eight, for example, the first six in
            // sorted order are kept.
            for (int i = 0; i < 6; i++) {
                if (i >= verifiedPics.size()) {
                    break;
                }

                photoList.add(verifiedPics.get(i));
            }
        }

        if (photoList.size() < 6) {
            if (pendingPhotos.size() > 0) {
                // i counts photoList positions up to six while j walks pendingPhotos. With four
                // verified pictures and three pending ones, only the first two pending entries are
                // added.
                for (int i = photoList.size(), j = 0; i < 6; i++, j++) {

                    if (j >= pendingPhotos.size()) {
                        break;
                    }
                    PicEntity picEntity = pendingPhotos.get(j);
                    if (picEntity != null) {
                        photoList.add(picEntity);
                    }
                }
            }

        }

        if (unverifiedPics != null) {
            // This pass caps its own count at six and does not check photoList's current size.
            for (int i = 0; i < 6; i++) {
                if (i >= unverifiedPics.size()) {
                    break;
                }
                photoList.add(unverifiedPics.get(i));
            }
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Places the certification tip under the given view after layout. When the view's x in the
     * window falls within the last tipWidth pixels of the screen, the tip is pinned tipWidth +
     * smallMargin from the right edge and the arrow is shifted to meet the view. Otherwise the tip
     * starts largeMargin left of the view and the arrow sits largeMargin in.
     */
    private void positionAvatarTip(final View toolTipRelativeView) {
        if (isFinishingActivity() || views == null || views.authTipsLayout == null) {
            return;
        }
        ViewListenerAttacher attacher = new ViewListenerAttacher();

        attacher.attach(toolTipRelativeView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the positioning runs once per call.
                toolTipRelativeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View layout = views.authTipsLayout;
                View arrow = views.arrowImage;

                int[] point = new int[2];
                toolTipRelativeView.getLocationInWindow(point);

                RelativeLayout.LayoutParams toolParams = (RelativeLayout.LayoutParams) layout
                        .getLayoutParams();
                LinearLayout.LayoutParams arrorParams = (LinearLayout.LayoutParams) arrow
                        .getLayoutParams();

                arrorParams.gravity = Gravity.LEFT;

                // Example with screenWidth 1080, tipWidth 600, smallMargin 30 and largeMargin 60.
                // For x = 700, which is past 480, the tip margin is 450 and the arrow margin is
                // 700 + 600 - 1080 + 30 = 250, together 700. For x = 300, the tip margin is 240
                // and the arrow margin 60, together 300.
                if (point[0] > screenWidth - tipWidth) {
                    toolParams.leftMargin = screenWidth - tipWidth - smallMargin;
                    arrorParams.leftMargin = point[0] + tipWidth - screenWidth + smallMargin;
                } else {
                    toolParams.leftMargin = point[0] - largeMargin;
                    arrorParams.leftMargin = largeMargin;
                }

                layout.setLayoutParams(toolParams);
                arrow.setLayoutParams(arrorParams);

                // Visibility and the finishing state are checked again because they can change
                // between the post and the layout pass. The margins are applied either way.
                if (isFinishingActivity() || !isTabVisible()) {
                    return;
                }
                // 显示提示信息，如果未通过认证
                if (!isCertified) {
                    layout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Loads the avatar through the common image helper, with the default avatar as placeholder.
     * The last URL that finished loading is kept in the view tag R.id.fa_image_2, and an identical
     * request is skipped. The tag is written only on success, so a failed URL is tried again next
     * time; callers clear the tag to force a reload.
     */
    private void loadAvatar(String uri) {
        if (views != null && views.avatarImage == null) {
            return;
        }

        // The raw logo URI is first turned into the logo-size URL, so the tag comparison uses the
        // sized URL.
        final String url = CloudImageUrl.getLogoSizeUrl(uri, "");

        // 避免重复加载同一个URL
        String curUrl = (String) views.avatarImage.getTag(R.id.fa_image_2);
        if (!TextUtils.isEmpty(curUrl) && curUrl.equals(url)) {
            return;
        }
        getCommonHelper().displayImageSimpleWithListener(url, views.avatarImage,
                DefaultAvatarRes.getDefaultAvatar(), new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  final Bitmap loadedImage) {
                        // 界面已销毁时不再处理
                        if (!viewCreated) {
                            return;
                        }

                        if (views != null && views.avatarImage != null) {
                            views.avatarImage.setTag(R.id.fa_image_2, url);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String url, View view,
                                                String failReason) {
                        super.onLoadingFailed(url, view, failReason);
                        // On failure, the default avatar is set directly on the image.
                        views.avatarImage
                                .setImageResource(DefaultAvatarRes.getDefaultAvatar());
                    }
                });
    }

    /**
     * Returns the view to its logged-out state. Clearing the avatar tag makes the next loadAvatar
     * fetch even an unchanged URL, and clearing avatarUploading lets avatar taps work again.
     */
    private void resetProfileView() {
        if (!viewsInflated) {
            return;
        }

        isCertified = false;
        // 清除悬浮头像缩略图认证提示
        uiHandler.removeCallbacksAndMessages(null);
        views.authTipsLayout.setVisibility(View.GONE);

        views.avatarImage.setImageResource(DefaultAvatarRes.getDefaultAvatar());
        views.avatarImage.setTag(R.id.fa_image_2, null);
        views.nicknameText.setText("");
        views.idText.setText("");

        views.labelLayout.setVisibility(View.GONE);

        // 认证信息
        views.phoneAuthIcon.setBackgroundResource(R.drawable.cp_user_unauthentication_icon_bg);
        views.videoAuthIcon.setBackgroundResource(R.drawable.cp_user_unauthentication_icon_bg);

        views.nameAuthLayout.setVisibility(View.GONE);
        views.extInfoProgress.setProgress(0);
        views.extInfoProgressText.setText("0%");
        views.conditionProgress.setProgress(0);
        views.conditionProgressText.setText("0%");

        views.walletCoinText.setText("");

        avatarUploading = false;
    }

    /**
     * Written by refreshUserInfo and resetProfileView, and read inside the layout callback in
     * positionAvatarTip to decide whether to show the tip.
     */
    private volatile boolean isCertified = false;
    /**
     * Bound to the main looper and used for the delayed tip positioning. It is cleared on every
     * refresh, on reset and when the tab is hidden.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * A logged-in user triggers a fresh extended-info fetch; a logged-out one gets the profile
     * reset right away.
     */
    private void syncLoginState() {
        if (UserSession.isLoggedIn()) {
            UserInfoManager.getInstance().refreshExtInfo();
        } else {
            // 如果未登陆，那么还原默认图像
            resetProfileView();
        }
    }

    /**
     * Holds every bound widget; bindViews creates one per inflated view.
     */
    private class MeViews {
        View authTipsLayout;
        View arrowImage;
        View avatarLayout;
        ImageView avatarImage;
        View avatarVerifyingMask;
        TextView avatarVerifyingText;
        View baseInfoLayout;
        TextView nicknameText;
        ImageView certifiedImage;
        TextView idText;
        View labelLayout;
        TextView ageLabel;
        TextView areaLabel;
        TextView heightLabel;
        View uploadImgLayout;
        View phoneAuthLayout;
        ImageView phoneAuthIcon;
        View videoAuthLayout;
        ImageView videoAuthIcon;
        View nameAuthLayout;
        ImageView nameAuthIcon;
        View extInfoLayout;
        TextView extInfoTips;
        ProgressBar extInfoProgress;
        TextView extInfoProgressText;
        View conditionLayout;
        TextView conditionTips;
        ProgressBar conditionProgress;
        TextView conditionProgressText;
        View taskCenterLayout;
        ImageView taskCenterIcon;
        ImageView taskRedPoint;
        ImageView taskHighlightImage;
        TextView taskTipsText;
        TextView taskRewardText;
        TextView taskProgressTips;
        ProgressBar taskProgress;
        TextView taskProgressText;

        View newUserPackageLayout;
        View walletLayout;
        TextView walletCoinText;
        View cashoutLayout;
        TextView cashoutCoinText;
        View taskLayout;
        TextView springActTips;
        View taskDivider;

        View settingLayout;
        View updatePointDot;
        RecyclerView photoRecycler;
        /**
         * Moves the highlight from its own position to one parent width to the right, with no
         * vertical motion. startHighlightAnimation sets its 1500 ms duration.
         */
        TranslateAnimation highlightAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

    }

    // 个人页点击事件
    private class MeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each row id maps to one action. Several rows open a web page built by appending the
            // account id and user signature to a base URL, and send logged-out users to login
            // instead.
            switch (v.getId()) {
                case R.id.cp_main_me_wallet_layout:
                    EventReporter.onEvent("qs_mywallet_click");
                    MyWalletActivity.start(getActivity());
                    break;
                case R.id.cp_main_me_cashout_layout:
                    if (UserSession.isLoggedIn()) {
                        // The cash URL is the base followed by the account id, user signature and
                        // nickname, joined with empty separators.
                        String cashUrl = ApiEndpoints.CASH_URL
                                + "" + UserSession.getAccountId()
                                + "" + UserSession.getUserSig()
                                + "" + UserSession.getCurrentNickName();
                        AppHelper.openWebPage(getContext(), cashUrl, "", true, false, true);
                        EventReporter.onEvent("qb_cashoutpage_show");
                    } else {
                        AppHelper.goToLogin(getContext());
                    }
                    EventReporter.onEvent("qb_entrance_cashout_click");
                    break;
                case R.id.cp_main_me_task_layout:
                    if (UserSession.isLoggedIn()) {
                        String taskUrl = ApiEndpoints.TASK_URL
                                + "" + UserSession.getAccountId()
                                + "" + UserSession.getUserSig();
                        AppHelper.openWebPage(getContext(), taskUrl, "", true, false, true);
                        EventReporter.onEvent("qb_matchmaker_mytask_click");
                    } else {
                        AppHelper.goToLogin(getContext());
                    }
                    break;
                case R.id.cp_main_me_task_center_layout:
                    // ClickThrottle.isClickAllowed() drops rapid repeat taps before any side
                    // effect runs.
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }

                    EventReporter.onEventValue("", "" + UserSession.getUserType());

                    // 记录用户点击了任务中心入口
                    SharedPrefs.writeSharedData(getContext(), UserSession.getAccountId() + "_user_task_click_date", DateFormatUtils.formatNow());
                    // 同时也要刷新小红点
                    refreshTaskRedDot();
                    // 获取是否可以领取提现
                    checkCanReceiveCash();

                    // By this point, today's date has been stored as the last click, so
                    // refreshTaskRedDot hides the dot for the rest of the day, and the cash
                    // eligibility check has been started. The page is USER_TASK_FEMALE_URL when
                    // isBigUser() is true and USER_TASK_MALE_URL otherwise.
                    if (UserSession.isLoggedIn()) {
                        String url = UserSession.isBigUser() ? ApiEndpoints.USER_TASK_FEMALE_URL
                                : ApiEndpoints.USER_TASK_MALE_URL;
                        url = url + "" + UserSession.getAccountId() + ""
                                + UserSession.getUserSig();
                        AppHelper.openWebPage(getContext(), url, "", true, false, true);
                    } else {
                        AppHelper.goToLogin(getContext());
                    }
                    EventBus.getDefault().post(new MainFrameRefreshEvent());
                    break;
                case R.id.cp_main_me_new_user_package_layout:
                    if (UserSession.isLoggedIn()) {
                        String url = ApiEndpoints.REG_PACKAGE_URL
                                + "" + UserSession.getAccountId()
                                + "" + UserSession.getUserSig();
                        AppHelper.openWebPage(getContext(), url, "", true, false, true);
                    } else {
                        AppHelper.goToLogin(getContext());
                    }
                    break;
                case R.id.cp_main_me_auth_tips_layout:
                case R.id.cp_main_me_certified_iv:
                    // 点击认证上传头像
                    EventReporter.onEvent("qs_greymedal_realperson_certification_click");

                    // A video certification entry with cerStatus 0 leads to video auth, but only
                    // after checkAvatarForCertification passes. Any other state falls through to
                    // the real-name flow when name certification (2) is missing. Without a current
                    // user, the click ends here.
                    UserInfo userInfo = UserSession.getCurrentUser();
                    if (userInfo == null) {
                        return;
                    }

                    UserCertificationEntity entity = userInfo
                            .getUserCertificationEntity(3);
                    if (entity != null && entity.getCerStatus() == 0) {
                        if (checkAvatarForCertification(userInfo.getUserLogo(),
                                userInfo.getUserLogoStatus())) {
                            ActivityNavigator.openVideoAuth(getContext());
                        }
                        return;
                    }
                    if (!userInfo.isUserCertification(2)) {
                        AppHelper.startRealNameCertification(getContext());
                    }
                    break;
                case R.id.cp_main_me_authentication_phone_layout:
                    EventReporter.onEvent("qs_telephone_certification_click");
                    // 很容易多次点击
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    AppHelper.startPhoneBinding(MeFragment.this, getActivity(), 1, true);
                    break;
                case R.id.cp_main_me_authentication_video_layout:
                    // 很容易多次点击
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    EventReporter.onEvent("qs_realperson_certification_click");
                    if (UserSession.getCurrentUser() == null) {
                        return;
                    }
                    // Video auth opens only after the necessary permissions are granted and the
                    // avatar check passes. The current user is read again inside onAllowed because
                    // that callback runs after the permission step.
                    NecessaryPermissionHelper.checkNecessaryPermission(getActivity(),
                            new SplashCallbacks.Listener() {

                                @Override
                                public void onAllowed() {

                                    UserInfo userInfo = UserSession.getCurrentUser();

                                    if (checkAvatarForCertification(userInfo.getUserLogo(),
                                            userInfo.getUserLogoStatus())) {
                                        ActivityNavigator.openVideoAuth(getContext());
                                    }
                                }

                                @Override
                                public void onDismissed() {

                                }
                            });
                    break;
                case R.id.cp_main_me_authentication_name_layout:
                    // 很容易多次点击
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    EventReporter.onEvent("qs_realname_certification_click");
                    NecessaryPermissionHelper.checkNecessaryPermission(getActivity(),
                            new SplashCallbacks.Listener() {

                                @Override
                                public void onAllowed() {
                                    // A user who already holds name certification is shown it;
                                    // others start the certification flow.
                                    boolean isAuthCert = UserSession.getCurrentUser() != null && UserSession
                                            .getCurrentUser()
                                            .isUserCertification(2);
                                    if (isAuthCert) {
                                        AppHelper.showRealNameCertification(getContext());
                                    } else {
                                        AppHelper.startRealNameCertification(getContext());
                                    }

                                }

                                @Override
                                public void onDismissed() {

                                }
                            });

                    break;
                case R.id.cp_main_me_avatar_layout:
                    // 点击修改头像
                    if (UserSession.getCurrentUser() == null || avatarUploading) {
                        return;
                    }
                    // A verified avatar opens the picker in LOGO_MODE. An unverified one shows a
                    // review-stage toast when the strip already has six or more items, and the
                    // upload guide otherwise. For example, status 2 with six items shows the
                    // second-review tip.
                    UserInfo user = UserSession.getCurrentUser();
                    int status = UserSession.getCurrentUser().getUserLogoStatus();
                    if (photoPicker != null && UserSession.getCurrentUser().isUserLogoVerify()) {
                        photoPicker.show("LOGO_MODE", -1);
                    } else if (!user.isUserLogoVerify()) { // 只有当头像没通过时，判断是否有其他照片，若没有则引导上传
                        if (photoAdapter != null && photoAdapter.getItemCount() >= 6) {
                            ToastUtils.showShort(getString(status == 2 ?
                                    R.string.cp_user_info_avatar_sec_vering_tip : R.string.cp_user_info_avatar_first_verify_tip));
                        } else {
                            showAvatarVerifyGuide();
                        }
                    }
                    EventReporter.onEvent("qb_uploadphoto_inforpage_click");
                    break;
                case R.id.cp_main_me_upload_img_layout:
                    // 打开照片选择上传界面
                    openPhotoPicker();
                    EventReporter.onEvent("qs_uploadpicture_click");
                    break;
                case R.id.cp_main_me_user_base_info_layout:
                    // 跳转到个人资料头页
                    if (AppHelper.canOpenProfile()) {
                        // The profile page opens only when AppHelper.canOpenProfile() allows it;
                        // the event is logged either way.
                        ActivityNavigator.openUserInfo(getContext(), UserSession.getAccountId());
                    }
                    EventReporter.onEvent("qs_personal_information_read_click");
                    break;
                case R.id.cp_main_me_user_ext_info_layout:
                    // 跳转到编辑个人资料界面
                    EventReporter.onEvent("qs_personal_information_edit_click");
                    startActivity(new Intent(getContext(), UpdateUserInfoActivity.class));
                    break;
                case R.id.cp_main_me_user_ext_info_condition_layout:
                    // 跳转到编辑个人交友条件界面
                    EventReporter.onEvent("qs_makefriends_condition_edit_click");
                    startActivity(new Intent(getContext(), UpdateMakeFriendConditionActivity.class));
                    break;
                case R.id.cp_main_me_setting_layout:
                    // 跳转到设置界面
                    EventReporter.onEvent("qs_set_click");
                    startActivity(new Intent(getContext(), SettingActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(LoginUserInfoEvent event) {
        if (isFinishingActivity()) {
            return;
        }
        // Only login-info events of type 3 refresh the view; other types are ignored here.
        if (event.type == 3) {
            refreshUserInfo();
        }
    }

    /**
     * 处理拍照、裁剪和选图的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 returns from the camera: when the temp image exists, it starts the crop
        // intent as request 13 and clears the camera flag. Request 13 and the 16-with-result-17
        // case pass the returned intent to handleSelectedImage for an avatar upload. Request 17
        // with RESULT_OK carries a multi-select list. Request 15 uploads the temp image file as a
        // picture.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                // 判断是否是拍照
                if (TakingUserImageUtil.isCameraFlag(getActivity())) {
                    // 判断拍照的图片在SD卡中是否存在
                    if (FileIoUtils.exists(TakingUserImageUtil.TEMP_IMAGE_PATH)) {
                        // 加载处理拍照照片的工具
                        Intent intent = TakingUserImageUtil.buildCropIntent(getActivity(),
                                TakingUserImageUtil.defaultCropOptions(getContext()));
                        // 进行处理
                        intent.setData(Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH)));
                        startActivityForResult(intent, 13);
                        // 取消使用相机
                        TakingUserImageUtil.saveCameraFlag(getActivity(), false);
                    }
                }
            } else if (requestCode == 13) {
                // 处理从照片中选择的照片，并上传
                handleSelectedImage(data);
            } else if (requestCode == 17) {
                // 处理多选的照片
                if (photoUploader == null || data == null) {
                    return;
                }
                List<PhotoEntity> photos = data.getParcelableArrayListExtra("select_photos");

                // Each selected photo becomes a placeholder with status 0 and upload time
                // uploadTimestamp + index. The keys therefore differ by one second per photo,
                // which lets removePendingPic match each upload result. pendingPhotos receives
                // them newest first. Adding stops once photoList reaches six.
                if (photos != null) {
                    long uploadTimestamp = System.currentTimeMillis() / 1000;
                    int addedCount = 0;
                    int position = photoList.size();
                    for (int i = 0; i < photos.size(); i++) {
                        PhotoEntity photoEntity = photos.get(i);

                        if (photoList.size() < 6) {
                            PicEntity pic = new PicEntity();
                            pic.setPicUrl(photoEntity.getUri());
                            pic.setPicStatus(0);
                            pic.setUploadTime(uploadTimestamp + addedCount);
                            // Inserting at the same position each time pushes earlier picks to the
                            // right. With two existing photos, picks p0 then p1 end up as p1 at
                            // index 2 and p0 at index 3.
                            photoList.add(position, pic);
                            pendingPhotos.add(0, pic);
                            photoAdapter.notifyDataSetChanged();
                        } else {
                            break;
                        }
                        addedCount += 1;
                    }
                    // One callback covers the whole batch, counting the number of selected photos.
                    photoUploader.uploadPhotos(photos, uploadTimestamp, new UploadCallback(
                            photos.size()));

                }
            } else if (requestCode == 15) {
                handleImageUri(Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH)));
            }
        } else if (requestCode == 16
                && resultCode == 17) {
            // 单选照片
            handleSelectedImage(data);
        }
    }

    /**
     * 处理从照片中选择的照片，并上传
     */
    private void handleSelectedImage(Intent data) {
        if (data == null) {
            return;
        }

        // An "inline-data" action means the bitmap is in the "data" extra. Otherwise the action
        // string is parsed as a URI and decoded through MediaStore; any exception is logged and
        // leaves the bitmap null. The bitmap is shown on the avatar right away, before the upload,
        // when the views and a user exist. It is then uploaded as "logo".
        Bitmap bitmap = null;
        String dataString = data.getAction();
        if (!TextUtils.isEmpty(dataString) && "inline-data".equals(dataString)) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            Uri uri = Uri.parse(dataString);
            // uri图片转换成bitmap
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                        .getContentResolver(), uri);
            } catch (Exception e) {
                FxLogger.debug(e.getMessage());
            }
        }
        // 将新的图片换上去
        if (views != null && views.avatarImage != null && UserSession.getCurrentUser() != null) {
            views.avatarImage.setImageDrawable(new SafeBitmapDrawable(getResources(), bitmap));
        }
        uploadBitmap(bitmap, "logo");
    }

    /**
     * 处理拍照选择的照片，并上传
     *
     * @param uri
     */
    private void handleImageUri(Uri uri) {
        if (uri == null) {
            return;
        }
        // The crop manager is asked for the image at the URI. When it yields no bitmap, the file
        // at its path is decoded with an 800 by 800 sampling limit. A null source leaves the
        // bitmap null, and that null is still passed to uploadBitmap.
        ImageSource imageSource = CropImageManager.create(AppResources.getContentResolver(), uri, 1).getImage(uri);

        Bitmap bitmap = null;
        if (imageSource != null) {
            bitmap = imageSource.getBitmap(true);

            if (bitmap == null) {
                bitmap = BitmapUtils.decodeSampledFile(new File(imageSource.getPath()), 800, 800);
            }
        }
        uploadBitmap(bitmap, "picture");
    }

    /**
     * 保存bitmap并上传
     *
     * @param bitmap
     */
    private void uploadBitmap(Bitmap bitmap, final String uploadType) {
        // 压缩
        Luban.a(getActivity())
                .a(Luban.CompressSourceMode.MODE_BITMAP)
                .a(bitmap)
                .a(getCompressCacheDir())
                .a(600)
                .a(new com.dorvatia.love.common.luban.d<File>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(File file) {
                        // Runs when the compression chain delivers a file, and only a real file
                        // continues. "picture" uploads use the current epoch seconds as both the
                        // placeholder's upload time and the file name "<seconds>.jpg", for example
                        // 12345.jpg for 12345; findPicEntityByPath later parses that name back.
                        // "logo" uploads use 0 and an empty name. A missing file goes to
                        // onUploadError.
                        if (file != null && file.isFile()) {
                            FxLogger.info("portrait:upload file size: " + file.length() / 1024 + "");
                            long uploadTimestamp = "picture".equals(uploadType) ? System.currentTimeMillis() / 1000 : 0;
                            String uploadFileName = "picture".equals(uploadType) ? uploadTimestamp + ".jpg" : "";
                            UploadCallback callback;
                            // The placeholder is added only while the strip has fewer than six
                            // items, but the upload runs regardless.
                            if ("picture".equals(uploadType) && photoList.size() < 6) {
                                PicEntity pic = new PicEntity();
                                pic.setPicUrl(file.getPath());
                                pic.setPicStatus(0);
                                pic.setUploadTime(uploadTimestamp);
                                photoList.add(pic);
                                pendingPhotos.add(0, pic);
                                photoAdapter.notifyDataSetChanged();
                            }
                            // Avatar uploads get the logo variant of UploadCallback, which drives
                            // the review mask and avatarUploading. Both variants expect a single
                            // result.
                            if ("logo".equals(uploadType)) {
                                callback = new UploadCallback(1, true);
                            } else {
                                callback = new UploadCallback(1);
                            }

                            uploadFile(file, uploadType, uploadFileName, callback);
                        } else {
                            onUploadError(0, "");
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        ToastUtils.showShort(getActivity(), "");
                    }
                }).a();
    }

    /**
     * Returns the LubanImage folder under the app cache dir, with a trailing separator, creating
     * it if needed. mkdirs also returns false when the folder already exists, and the result is
     * ignored. Without an attached activity, an empty string is returned.
     */
    private String getCompressCacheDir() {
        if (getActivity() == null) {
            return "";
        }
        String dir = getActivity().getCacheDir().getAbsolutePath() + File.separator + "LubanImage" + File.separator;
        File dirFile = new File(dir);
        if (dirFile.mkdirs()) {
            // 创建缓存目录
        }
        return dir;
    }

    /**
     * @param file     文件
     * @param type     类型：“logo”/“picture”
     * @param fileName 文件名称：时间戳
     * @param callback 回调
     */
    private void uploadFile(File file, final String type, String fileName, UploadCallback callback) {
        // Without a presenter, which is the case before bindViews or after onDestroy, the upload
        // is skipped and the callback is never called.
        PhotoUploadPresenter presenter = photoUploader;
        if (presenter != null) {
            presenter.uploadFile(file, type, fileName, null, callback);
        }
    }

    private void onUploadError(Integer code, String message) {
    }

    @Override
    public void onLiveEventRefresh() {
        super.onLiveEventRefresh();
        // After a live event refresh, the profile is reset to its empty state unless the activity
        // is finishing.
        if (isFinishingActivity()) {
            return;
        }
        resetProfileView();
    }

    /**
     * 文件上传完成之后
     *
     * @param isLogo 是否为logo上传
     * @param result 上传结果
     */
    private void onFinishUpload(boolean isLogo, boolean hasFailed, boolean hasSucceeded,
                                ImageUploader.UploadResult result, int totalCount) {

        // For avatar uploads, the upload flag is cleared and the avatar tag removed. The next
        // refreshUserInfo then reloads the avatar even if its URL did not change.
        if (isLogo) {
            avatarUploading = false;
            if (views != null && views.avatarImage != null) {
                views.avatarImage.setTag(R.id.fa_image_2, null);
            }
        }

        // Full success shows the success toast. Any failure shows the partial message when
        // something also succeeded; otherwise it shows the result's message, or the generic
        // failure text when there is none. Example: 3 photos with 1 failure show the partial
        // message.
        if (!hasFailed) {
            ToastUtils.showShort(getActivity(), "照片上传成功");
        } else {
            String message = "照片上传失败";
            if (result != null && !TextUtils.isEmpty(result.message)) {
                message = result.message;
            }
            String moreFailedMessage = "部分照片上传失败";
            ToastUtils.showShort(getActivity(), hasSucceeded?moreFailedMessage:message);
            // After a failure, the adapter is refreshed only when NetworkUtils does not report a
            // network error. In every case, refreshExtInfo then asks for new user data.
            if (!NetworkUtils.isNetworkError()) {
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }

        // 刷新用户信息
        UserInfoManager.getInstance().refreshExtInfo();
    }

    /**
     * Maps an upload result path back to its pending placeholder. The text before the first "." is
     * parsed as an int timestamp, so "12345.jpg" gives 12345. removePendingPic then removes and
     * returns the entry with that upload time. An empty path, or text that does not parse as an
     * int, gives null.
     */
    private PicEntity findPicEntityByPath(String path) {
        String urlTimestampPart;

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        int picTypeEndIndex = path.indexOf(".");
        urlTimestampPart = path.substring(0, picTypeEndIndex);
        long timestamp;
        try {
            timestamp = Integer.parseInt(urlTimestampPart);
        } catch (Exception e) {
            return null;
        }
        return removePendingPic(timestamp);
    }

    /**
     * Removes the first pending entry whose upload time equals the timestamp and returns it. Null
     * entries are skipped, and no match returns null.
     */
    private PicEntity removePendingPic(long picTimestamp) {
        Iterator<PicEntity> iterator = pendingPhotos.iterator();
        while (iterator.hasNext()) {
            PicEntity pic = iterator.next();
            if (pic == null) {
                continue;
            }

            if (pic.getUploadTime() == picTimestamp) {
                iterator.remove();
                return pic;
            }

        }
        return null;
    }

    /**
     * Removes from pendingPhotos every entry whose upload time matches a picture in picList,
     * walking both lists once. Each comparison advances the side with the larger time, so all
     * matches are found only when both lists run from newest to oldest. Example: server times 300,
     * 200, 100 and pending 250, 200. 300 > 250 advances the server side, 200 < 250 advances
     * pending, and 200 equals 200, so that pending entry is removed, leaving 250.
     */
    private void mergeSortedPics(List<PicEntity> picList) {
        PicEntity picA;
        PicEntity picB;

        if (picList == null) {
            return;
        }
        Iterator<PicEntity> iteratorA = picList.iterator();
        Iterator<PicEntity> iteratorB = pendingPhotos.iterator();
        picA = iteratorA.hasNext() ? iteratorA.next() : null;
        picB = iteratorB.hasNext() ? iteratorB.next() : null;
        while (picA != null && picB != null) {
            if (picA.getUploadTime() > picB.getUploadTime()) {
                picA = iteratorA.hasNext() ? iteratorA.next() : null;
            } else if (picA.getUploadTime() < picB.getUploadTime()) {
                picB = iteratorB.hasNext() ? iteratorB.next() : null;
            } else {
                iteratorB.remove();
                picB = iteratorB.hasNext() ? iteratorB.next() : null;
                picA = iteratorA.hasNext() ? iteratorA.next() : null;
            }
        }
    }

    /**
     * Gate before video certification. An empty logo URL opens the upload-avatar dialog, status 0
     * shows a wait-for-review toast, and any other status passes.
     */
    public boolean checkAvatarForCertification(String logoUrl, int logoStatus) {
        if (TextUtils.isEmpty(logoUrl)) {
            showLogoRequiredDialog();
            return false;
        }

        if (logoStatus == 0) {
            ToastUtils.showShort("请等待头像审核通过后再进行认证");
            return false;
        }

        return true;
    }

    private void showLogoRequiredDialog() {
        DialogUtils.showDialog(activity, "", "请先上传头像", "", "", true, true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        // The positive button opens the logo picker only when the current avatar
                        // is verified and no avatar upload is running. The dialog closes either
                        // way.
                        if (photoPicker != null
                                && UserSession.getCurrentUser() != null
                                && UserSession.getCurrentUser().isUserLogoVerify()
                                && !avatarUploading) {
                            photoPicker.show("LOGO_MODE", -1);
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
     * Value 111 opens the logo picker under the same verified-avatar and not-uploading conditions
     * as the dialog. Value 222 goes through openPhotoPicker with its limits. Value 333 opens video
     * auth once checkAvatarForCertification passes. Other values, or a failed condition, do
     * nothing.
     */
    public void onEventMainThread(IntHolder holder) {
        if (holder != null) {
            if (holder.value == 111
                    && UserSession.getCurrentUser() != null
                    && UserSession.getCurrentUser().isUserLogoVerify()
                    && !avatarUploading) {
                photoPicker.show("LOGO_MODE", -1);
            } else if(holder.value == 222){
                openPhotoPicker();
            } else if (holder.value == 333
                    && UserSession.getCurrentUser() != null
                    && checkAvatarForCertification(UserSession.getCurrentUser().getUserLogo(), UserSession.getCurrentUser().getUserLogoStatus())) {
                ActivityNavigator.openVideoAuth(getContext());
            }
        }
    }

    public void onEventMainThread(RatioEvent event) {
        // Applies the same wallet text rule as refreshUserInfo when a RatioEvent arrives, provided
        // the views exist.
        if (isFinishingActivity() || views == null || views.walletCoinText == null) {
            return;
        }
        if (UserSession.getLatitude() <= 0) {
            views.walletCoinText.setText("");
        } else {
            views.walletCoinText.setText(NumberUtils.formatDouble(UserSession.getLatitude()) + "");
        }
    }
}
