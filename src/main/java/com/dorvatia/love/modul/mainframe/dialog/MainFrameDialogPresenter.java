/*
 * Runs the main screen's chain of start-up popups and the verification dialog. showActivityPopup
 * is the entry point. When the activity popup can't be shown, control falls through checkNewUser,
 * then showSpringActivities, then showFirstInvite, and finally checkInviteCode. Each step either
 * shows its dialog and stops, or calls the next step. A step with a network request moves on from
 * its callback. EventBus events restart the chain at different steps. Dialogs and helpers are
 * created lazily on first use, kept in fields, and released in onDestroy.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.common.utils.ClipboardUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.network.api.ApiCallback;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.liveroom.entity.ActivitiesInfoEntity;
import com.dorvatia.love.modul.liveroom.entity.BooleanHolder;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.entity.FirstInviteEntity;
import com.dorvatia.love.modul.mainframe.holder.ActivityRefreshEvent;
import com.dorvatia.love.modul.mainframe.holder.MainFrameEvent;
import com.dorvatia.love.modul.mainframe.holder.NewUserCheckEvent;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.NewUserEntity;
import com.dorvatia.love.modul.user.event.CheckInviteFriendEvent;
import com.dorvatia.love.modul.user.event.CheckPhoneEvent;
import com.dorvatia.love.modul.user.event.CheckSpringActivitiesEvent;
import com.dorvatia.love.modul.user.event.SwitchEvent;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

public class MainFrameDialogPresenter extends BasePresenter {
    /**
     * Built once on the first showVerifyDialog call and reused afterwards; only the button
     * listeners and labels are refreshed on later calls.
     */
    private Dialog verifyDialog;   //完成审核的dialog
    private NewUserPackageDialog newUserPackageDialog;  //新用户领礼包dialog
    private SpringActivityDialog springActivityDialog; //首页弹窗 春节活动和领取春节免费券
    private FirstInviteDialog firstInviteDialog;//首次邀请活动
    private PendingInviteDialog pendingInviteDialog;
    private InviteFriendHelper inviteFriendHelper;
    /**
     * Holds clipboard invite text captured while logged out. handleInviteCode falls back to it
     * once the user is logged in and the clipboard is empty, and clears it after the invite is
     * handed to InviteFriendHelper.
     */
    private String pendingInviteText; //未登录时缓存的邀请口令，登录后再使用
    private ActivityPopupHelper mActivityPopupHelper; //活动弹窗
    private int pageType = -1; // -1为默认
    /**
     * Main-looper handler used for the delayed invite check; onDestroy clears its queue so a
     * pending check can't run after teardown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainFrameDialogPresenter(Activity activity){
        super(activity);
    }

    /**
     * 验证中心dialog
     * **/
    public void showVerifyDialog(final boolean isBigUser, final boolean isLogin, final boolean isBand, final boolean isTaskComplete){
        if (this.verifyDialog == null){
            // The dialog, its 275dp width and its content view are set up only on this first call,
            // so the finish button's listener is attached only once.
            verifyDialog = new Dialog(getActivity3(), R.style.fa_Dorvatia_Custom_Dialog);
            View viewInflate = LayoutInflater.from(getActivity3()).inflate(R.layout.cp_verify_dialog, null);
            Window window = verifyDialog.getWindow();
            window.setWindowAnimations(R.style.fa_dialog_show_fade);
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = SystemUtils.dpToPx(getActivity3(), 275.0F);
            // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the content.
            attributes.height = -2;
            window.setAttributes(attributes);
            this.verifyDialog.setContentView(viewInflate);
            this.verifyDialog.setCancelable(true);
            viewInflate.findViewById(R.id.verify_dialog_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (verifyDialog != null && verifyDialog.isShowing()){
                        verifyDialog.dismiss();
                    }
                }
            });
        }
        // The listeners on both buttons are replaced on every call, so each click uses the flags
        // from the latest showVerifyDialog call rather than those of the call that built the
        // dialog.
        final TextView mBtnOne = (TextView) this.verifyDialog.findViewById(R.id.cp_verify_one);
        mBtnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLogin){
                    //去登录
                    AppHelper.startFastLogin(getActivity3(),1);
                }else {
                    // A logged-in big user who isn't bound posts IntHolder(333) for another
                    // subscriber to handle. A user who isn't a big user goes to real-name auth. A
                    // big user who is bound gets no action, only the dismiss below.
                    if (!isBand && isBigUser){
                        EventBus.getDefault().post(new IntHolder(333));
                    }else if (!isBigUser){
                        AppHelper.startRealNameAuth(getActivity3());
                    }
                }
                if (verifyDialog != null && verifyDialog.isShowing()){
                    verifyDialog.dismiss();
                }
            }
        });
        final TextView mBtnTwo = (TextView) this.verifyDialog.findViewById(R.id.cp_verify_two);
        mBtnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTaskComplete){
                    if (UserSession.isLoggedIn()){
                        // The task page URL carries the account id, the user signature and the
                        // URL-encoded nickname as the k, t and n query parameters.
                        String url = ApiEndpoints.RECRUIT_URL + "?k=" + UserSession.getAccountId() + "&t=" + UserSession.getUserSig() + "&n=" + Uri.encode(UserSession.getCurrentNickName());
                        AppHelper.openBrowserWithOptions(getActivity3(), url, "任务", true, false, true);
                    }else {
                        AppHelper.showLogin(getActivity3());
                    }
                }
                if (verifyDialog != null && verifyDialog.isShowing()){
                    verifyDialog.dismiss();
                }
            }
        });

        // Button one shows as done only when all three conditions hold: logged in, big user and
        // bound. Button two depends only on isTaskComplete.
        if (isLogin && isBigUser && isBand){
            mBtnOne.setBackgroundResource(R.drawable.cp_verifyed_button_bg);
            mBtnOne.setText("已完成");
        }else {
            mBtnOne.setBackgroundResource(R.drawable.cp_member_invate_bg);
            mBtnOne.setText("去完成");
        }
        if (isTaskComplete){
            mBtnTwo.setBackgroundResource(R.drawable.cp_verifyed_button_bg);
            mBtnTwo.setText("已完成");
        }else {
            mBtnTwo.setBackgroundResource(R.drawable.cp_member_invate_bg);
            mBtnTwo.setText("去完成");
        }
        this.verifyDialog.show();

    }

    /**
     * 活动弹窗加载
     * **/
    public void showActivityPopup(){
        if (UserSession.isLoggedIn()){
            // Both values are in whole seconds, and the per-account stored time defaults to 0.
            // With a stored 1000 and a current 8300, the gap is 7300, which is more than 7200 (two
            // hours), so the popup may show. With a current 8000, the gap is 7000, so the chain
            // moves on to checkNewUser.
            int now_seconds = (int) (System.currentTimeMillis() / 1000);
            int user_seconds = (Integer) SharedPrefs.getSharedData(UserSession.getAccountId() + "_activity_last_show_time", 0);

            if (SplashConfig.getInstance().isActivityShow() && now_seconds - user_seconds > 2 * 60 * 60) {
                // The activity image URL has to be non-empty, and the image has to finish loading,
                // before the popup is shown. A load failure continues the chain just like the
                // other not-shown branches.
                if (!TextUtils.isEmpty(ApiEndpoints.SPARE_TEXT_A)) {
                    AppHelper.getLoginListener().loadBitmapAsync(getActivity3(), ApiEndpoints.SPARE_TEXT_A, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason) {
                            // 活动弹窗展示失败 判断新用户弹窗
                            checkNewUser();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // 展示弹窗
                            initActivityPopup();
                            mActivityPopupHelper.show();
                        }
                    });
                } else {
                    // 活动弹窗展示失败 判断新用户弹窗
                    checkNewUser();
                }
            } else {
                // 活动弹窗展示失败 判断新用户弹窗
                checkNewUser();
            }
        }else{
            // 活动弹窗展示失败 判断新用户弹窗
            checkNewUser();
        }

    }

    /**
     * 验证新用户请求
     */
    public void checkNewUser() {
        // The response handling has two outcomes. handleData decides whether the new-user package
        // is shown. handleResponse is the other outcome, and it goes straight to the spring step.
        // Both return without doing anything once the presenter is no longer alive.
        LiveApiRequests.queryNewUserInfo((ResponseCallback) new SafeApiCallback<NewUserEntity>() {
            @Override
            public void handleData(NewUserEntity newUserEntity) {
                if (!alive) {
                    return;
                }
                if (newUserEntity != null) {
                    boolean isNewUser = newUserEntity.isNewUser();
                    if (isNewUser) {
                        // The playing flag is set for every new user, whether or not the package
                        // dialog ends up showing.
                        UserSession.setPlaying(true);
                        initNewUserDialog();
                        // This per-account flag is written as true when the package dialog's claim
                        // button is pressed, so the package appears only until it is claimed.
                        boolean isShow = (boolean) SharedPrefs.readSharedData(getActivity3(),
                                "SHOW_NEW_USER_PACKAGE" + UserSession.getAccountId(), false);
                        if (!isShow) {
                            // The chain stops here while the dialog is open. Its buttons post
                            // CheckSpringActivitiesEvent, and the handler for that event resumes
                            // the chain at showSpringActivities.
                            newUserPackageDialog.showDialog();
                            return;
                        } else {
                            showSpringActivities();
                        }
                    } else {
                        showSpringActivities();
                    }
                } else {
                    showSpringActivities();
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<NewUserEntity>> response) {
                if (!alive) {
                    return;
                }
                showSpringActivities();
            }
        });
    }

    /**
     * 判断春节活动弹窗
     */
    public void showSpringActivities() {
        String saveShowDate = (String) SharedPrefs.readSharedData(getActivity3(),
                UserSession.getAccountId() + "_spring_activities_show_date", null);
        final String currentShowDate = DateFormatUtils.formatNow();
        // Both the stored date and today's date are parsed as integers and compared numerically. A
        // stored value at or above today's value means the spring popup was already shown, so the
        // request is skipped and the chain goes on to the first-invite check.
        if (!TextUtils.isEmpty(saveShowDate) && Integer.parseInt(saveShowDate) >= Integer.parseInt(currentShowDate)) {
            showFirstInvite();
            return;
        }
        LiveApiRequests.queryActivitiesInfo(new ResponseCallback<BaseResponseEntity<ActivitiesInfoEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<ActivitiesInfoEntity>> response) {
                if (!alive) {
                    return;
                }
                // 展示春节活动
                if (response.body.data != null && response.body.data.display == 1) {
                    SharedPrefs.writeSharedData(getActivity3(), UserSession.getAccountId() + "_spring_activities_show_date",
                            currentShowDate);
                    initSpringDialog();
                    springActivityDialog.setLinkUrl(response.body.data.linkUrl);
                    springActivityDialog.show();
                    EventReporter.reportEvent("qb_poppup_freeticket_show",
                            String.valueOf(UserSession.getUserType()));
                } else {
                    // 不展示春节活动
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<ActivitiesInfoEntity>> response) {
                if (!alive) {
                    return;
                }
                showFirstInvite();
            }
        });
    }

    /**
     * 处理邀请码逻辑
     * **/
    public void checkInviteCode(int... codes) {
        // No invite handling happens while the first-invite dialog is on screen.
        if (getFirstInviteDialog().isShowing()) {
            return;//正在展示首次邀请弹窗
        }
        // On API 29 and above, the clipboard read is delayed by one second. The runnable checks
        // alive again because the presenter may be destroyed during the wait.
        if (Build.VERSION.SDK_INT >= 29) {
            //如果是大于29  那么延时1秒执行
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alive) {
                        handleInviteCode(codes);
                    }
                }
            }, 1000L);// 延时1秒发送
        } else {
            handleInviteCode(codes);
        }
    }

    private void handleInviteCode(int... codes) {
        String clipText = ClipboardUtils.getClipText(getActivity3());
        // The cached text is used only when logged in and only when the clipboard is empty;
        // non-empty clipboard text always takes priority.
        if (TextUtils.isEmpty(clipText) && UserSession.isLoggedIn()) {
            clipText = pendingInviteText;
        }
        if (TextUtils.isEmpty(clipText)) {
            return;
        }

        if (UserSession.isLoggedIn()){
            // A logged-in check whose source is SOURCE_LOGIN stops here. Any cached text stays in
            // place, because it is cleared only after a successful hand-off.
            if (codes.length > 0 && codes[0] == InviteFriendHelper.SOURCE_LOGIN) {
                return;
            }
            // The text must split on the "￥" character into exactly two or three parts, and the
            // middle part is used as the inviter's id. For example, "a￥12345￥b" gives
            // ["a","12345","b"], and "12345" is passed on unless it equals the user's own account
            // id.
            String[] split = clipText.split("￥");
            if ((split.length == 2 || split.length == 3) && !String.valueOf(UserSession.getAccountId()).equals(split[1])) {
                initInviteHelper();
                inviteFriendHelper.handleInvite(split[1],codes);
                pendingInviteText = null;
            }
        }else {
            //没有登陆缓存起来
            pendingInviteText = clipText;
            ActivityNavigator.openInviteFriendDialog(CPApplication.getApplication(), "牵伴好友", "800", "", codes[0]);
        }
    }

    /**
     * 显示首次邀请活动弹窗 查看是否有首次邀请活动弹窗
     */
    public void showFirstInvite() {
        // A logged-out user skips the request and goes straight to the invite-code check. A
        // logged-in user reaches that check only when the server doesn't ask for the first-invite
        // dialog, or from the handleResponse outcome.
        if (UserSession.isLoggedIn()) {
            LiveApiRequests.queryFirstInvite(new ApiCallback<FirstInviteEntity>() {
                @Override
                public void handleData(FirstInviteEntity data) {
                    if (isUnavailable()) {
                        return;
                    }
                    if (data != null && data.isShow()) {
                        getFirstInviteDialog().show();
                    } else {
                        // 检查邀请码
                        checkInviteCode(InviteFriendHelper.SOURCE_MAIN);
                    }
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<FirstInviteEntity>> response) {
                    if (isUnavailable()) {
                        return;
                    }
                    // 检查邀请码
                    checkInviteCode(InviteFriendHelper.SOURCE_MAIN);
                }
            });
        } else {
            // 检查邀请码
            checkInviteCode(InviteFriendHelper.SOURCE_MAIN);
        }
    }


    /**
     * 新用户礼包领取
     * **/
    private void initNewUserDialog(){
        if (newUserPackageDialog == null){
            newUserPackageDialog = new NewUserPackageDialog(getActivity3());
        }
    }

    /**
     * 春节弹窗
     * **/
    private void initSpringDialog(){
        if (this.springActivityDialog == null){
            this.springActivityDialog = new SpringActivityDialog(getActivity3());
        }
    }

    /**
     * 邀请好友处理
     * **/
    private void initInviteHelper(){
        if (this.inviteFriendHelper == null){
            this.inviteFriendHelper = new InviteFriendHelper();
        }
    }

    /**
     * 首次邀请弹窗
     * **/
    private FirstInviteDialog getFirstInviteDialog(){
        if (this.firstInviteDialog == null){
            this.firstInviteDialog = new FirstInviteDialog(getActivity3());
        }
        return this.firstInviteDialog;
    }

    /**
     * 活动弹窗
     * **/
    private void initActivityPopup(){
        if (mActivityPopupHelper == null){
            mActivityPopupHelper = new ActivityPopupHelper(getActivity3());
        }
    }

    /**
     * 设置页面类型
     * **/
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        // The verify dialog reference is cleared only when the dialog was showing at teardown.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }

        if (newUserPackageDialog != null) {
            newUserPackageDialog.onDestroy();
            newUserPackageDialog = null;
        }

        if (springActivityDialog != null) {
            springActivityDialog.onDestroy();
            springActivityDialog = null;
        }
        if (inviteFriendHelper != null) {
            inviteFriendHelper = null;
        }
        if (pendingInviteDialog != null) {
            pendingInviteDialog.onDestroy();
            pendingInviteDialog = null;
        }
        if (firstInviteDialog != null) {
            firstInviteDialog.onDestroy();
            firstInviteDialog = null;
        }
        if (mActivityPopupHelper != null) {
            mActivityPopupHelper.onDestroy();
            mActivityPopupHelper = null;
        }
    }


    /**
     * Each of these methods is an EventBus main-thread subscriber, and each re-enters the popup
     * chain at a different step.
     */
    public void onEventMainThread(SwitchEvent event) {
        if (event.enabled) {
            // Users who still need to complete their profile are sent to that screen instead, and
            // no popup chain runs.
            if (UserSession.getCurrentUser().isNeedSupply()) {
                // 需要完善信息
                ActivityNavigator.openCompleteInfo(getActivity3());
            } else {
                showActivityPopup();
            }
        }
    }

    public void onEventMainThread(CheckPhoneEvent event){
        if (UserSession.getCurrentUser().isNeedSupply()) {
            // 需要完善信息
            ActivityNavigator.openCompleteInfo(getActivity3());
        } else {
            showActivityPopup();
        }
    }

    public void onEventMainThread(CheckSpringActivitiesEvent event){
        showSpringActivities();
    }

    public void onEventMainThread(CheckInviteFriendEvent event){
        showFirstInvite();
    }

    public void onEventMainThread(BooleanHolder event){
        // Only a false flag triggers the invite check, which is tagged with the live-room source.
        if (event != null && !event.enabled){
            checkInviteCode(new int[]{InviteFriendHelper.SOURCE_LIVE_ROOM});
        }
    }

    public void onEventMainThread(MainFrameEvent mainFrameEvent){
        showActivityPopup();
    }

    public void onEventMainThread(NewUserCheckEvent newUserCheckEvent){
        checkNewUser();
    }

    public void onEventMainThread(ActivityRefreshEvent event){
        // A refresh event that arrives before the activity popup has ever loaded is ignored.
        if (mActivityPopupHelper != null){
            mActivityPopupHelper.refresh();
        }
    }
}
