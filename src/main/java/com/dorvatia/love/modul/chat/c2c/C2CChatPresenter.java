/*
 * Feeds the one-to-one chat screen. It loads the peer's status, queries the friend relation after
 * each successful status reply, and keeps the friend, block and self flags that the activity
 * reads. Server replies arrive in callbacks, which pass the results to the view through
 * showSession, updateFriendState and onAddFriendError. Adding or deleting a friend goes through
 * FriendPresenter, and the success paths post an AddFriendEvent on the event bus. userId has to be
 * set before loadUserInfo, queryRelation or addFriend is called.
 */
package com.dorvatia.love.modul.chat.c2c;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.c2c.view.C2cChatView;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.dorvatia.love.modul.friend.FriendPresenter;
import com.dorvatia.love.modul.liveroom.entity.RelationEntity;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

public class C2CChatPresenter extends BaseChatPresenter<C2cChatView> {
    /**
     * Null until the status reply arrives; getRoomId and isDating then fall back to 0 and false.
     */
    @Nullable
    private RoomStatus imUserStatus;
    protected String userId;
    /**
     * Extra fee value sent with every friend request; nothing in this class changes it from 0.
     */
    protected long fee = 0;
    private boolean isFriend = false;
    private boolean isBlack = false;
    private boolean isBlacked = false;
    /**
     * True when the peer's living room id, as a string, equals userId.
     */
    private boolean isSelf = false;

    public C2CChatPresenter(C2cChatView view) {
        super(view);
    }

    /**
     * 好友关系检查接口
     */
    private final ValidatedCallback<Integer> blackCallback = new ValidatedCallback<Integer>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> data) {
            if (isValid(data) && data.body.data != null) {
                isFriend = 1 == data.body.data;
                view.updateFriendState(isFriend);
            } else {
                //失败
                view.updateFriendState(false);
            }
        }
    };
    /**
     * The relation reply sets the block, blocked and friend flags before telling the view; the
     * handleResponse override reports "not a friend".
     */
    private final SafeApiCallback<RelationEntity> relationCallback = new SafeApiCallback<RelationEntity>() {
        @Override
        public void handleData(RelationEntity data) {
            isBlack = data.isBlack();
            isBlacked = data.isBlacked();
            isFriend = data.isFriends();
            view.updateFriendState(isFriend);
        }

        @Override
        public void handleResponse(HttpResponse<BaseResponseEntity<RelationEntity>> data) {
            view.updateFriendState(false);
        }
    };

    /**
     * 对方的信息，用于初始化当前用户的状态。
     */
    private final ValidatedCallback<RoomStatus> userInfoCallback = new ValidatedCallback<RoomStatus>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<RoomStatus>> data) {
            if (isValid(data)) {
                imUserStatus = data.body.data;
                if (imUserStatus != null) {
                    // Compares strings, so a userId of "123" and a room id of 123 give true.
                    isSelf = userId.equals(String.valueOf(imUserStatus.getLivingRoomId()));
                    view.showSession(imUserStatus);
                } else if (!TextUtils.isEmpty(data.body.msg)) {
                    ToastUtils.showShort(data.body.msg);
                }
            }
            // Runs after every successful status reply, whatever that reply contained.
            queryRelation();
        }
    };

    /**
     * 请求添加好友
     */
    private final ValidatedCallback<Void> addFriendCallback = new ValidatedCallback<Void>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Void>> data) {
            // Loading is hidden first so every path clears it.
            view.hideLoading();
            if (isValid(data)) {
                switch (data.body.code) {
                    // 0 means the request was sent. 603 marks the peer as a friend and posts an
                    // AddFriendEvent. Any other code goes to onAddFriendError with the message
                    // mapped by friendApi.
                    case 0:
                        ToastUtils.showShort(TextUtils.isEmpty(data.body.msg) ? "申请添加好友成功" : data.body.msg);
                        break;
                    case 603:
                        isFriend=true;
                        ToastUtils.showShort(TextUtils.isEmpty(data.body.msg) ? "对方已经是好友" : data.body.msg);
                        // Long.parseLong needs userId to be numeric.
                        EventBus.getDefault().post(new AddFriendEvent(true, Long.parseLong(userId)));
                        break;
                    default:
                        view.onAddFriendError(friendApi.getErrorMessage(data.body.code, data.body.msg), data.body.code);
                        break;
                }
            }


        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Void>> data) {
            super.onFailure(data);
            view.hideLoading();
            // For a valid error body the view gets the mapped hint and the raw message is also
            // toasted; otherwise a generic failure toast is shown.
            if (isValid(data)) {
                int error = data.body.code;
                String errorMsg = data.body.msg;
                String hint = friendApi.getErrorMessage(error, errorMsg);
                view.onAddFriendError(hint, data.body.code);
                ToastUtils.showShort(data.body.msg);
            } else {
                ToastUtils.showShort("申请加好友失败");
            }
        }
    };
    /**
     * 删除好友
     */
    private final ValidatedCallback<Void> deleteFriendCallback = new ValidatedCallback<Void>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Void>> data) {
            view.hideLoading();
            if (isValid(data)) {
                // Code 0 clears isFriend and broadcasts the removal with isFriend false; any other
                // code reports a failed delete.
                if (data.body.code == 0) {
                    isFriend = false;
                    view.onFriendDeleted();
                    EventBus.getDefault().post(new AddFriendEvent(isFriend, Long.parseLong(userId)));
                } else {
                    view.onDeleteFriendFailed();
                }
            }

        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Void>> data) {
            view.hideLoading();
            view.onDeleteFriendFailed();
            super.onFailure(data);
        }
    };
    /**
     * Handles the relation query, friend requests and error-message mapping. It is declared after
     * the callbacks that use it, which is fine because they read it only when replies arrive,
     * after construction.
     */
    private final FriendPresenter friendApi = new FriendPresenter();

    /**
     * 检查好友关系
     */
    public void queryRelation() {
        // A null or empty id skips the request, so the view gets no relation update.
        if (TextUtils.isEmpty(userId)) {
            Log.d("BaseChatPresenter", "queryRelation() called with invlid userId. ");
            return;
        }
        friendApi.queryRelation(userId, relationCallback);
    }

    public void clearIm() {
        // Preloads the coupons whose first type id addFriend sends.
        CouponManager.getInstance().loadFirstCoupons();
    }

    public void loadUserInfo() {
        LiveApiRequests.queryChatUserInfo(getUserId(), userInfoCallback);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setBlack(boolean black) {
        isBlack = black;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * 添加好友
     */
    public void addFriend(int fee, @Nullable String remark, @Nullable String source) {
        // Sends the fee parameter and the fee field separately, plus the first coupon type id.
        // Loading is shown after the request is dispatched and is hidden in addFriendCallback.
        friendApi.sendApply(userId, fee, remark, source, this.fee,CouponManager.getInstance().getFirstCouponTypeId(), addFriendCallback);
        view.showLoading();
        EventReporter.reportEventWithParams("qb_makefriends_click", "2", String.valueOf(userId));
    }

    public long getRoomId() {
        return imUserStatus != null ? imUserStatus.getLivingRoomId() : 0;
    }

    public boolean isDating() {
        // Status 2 is the dating state that the activity's banner logic checks.
        return imUserStatus != null && imUserStatus.getOnlineStatus() == 2;
    }

    public boolean isInsufficientBalance(int errorCode) {
        // Only code 601 counts as insufficient balance.
        return errorCode == 601;
    }
}
