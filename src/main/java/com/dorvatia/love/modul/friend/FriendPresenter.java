/*
 * Sends friend-related requests through LiveApiRequests and passes results to an optional
 * MessageListView. queryRelation and sendApply forward straight to request methods with the
 * caller's own callback. loadFriends supplies its own callback, which replaces the view's list for
 * a first page and appends to it otherwise. Two callback fields handle bodiless responses. One
 * only runs validation. The other reacts to the result code: it posts an AddFriendEvent on
 * success, opens the wallet on code 601, and shows a toast text chosen by getErrorMessage.
 */
package com.dorvatia.love.modul.friend;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.friend.view.MessageListView;
import com.dorvatia.love.modul.liveroom.entity.RelationEntity;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;


import java.util.List;

public class FriendPresenter {
    /**
     * Null when built with the no-argument constructor; only the one-argument constructor sets it.
     */
    @Nullable
    private MessageListView view;

    public FriendPresenter() {
    }

    public FriendPresenter(MessageListView view) {
        this.view = view;
    }

    public void queryRelation(String targetId, SafeApiCallback<RelationEntity> callback) {
        // targetId must be a decimal number. Otherwise Long.parseLong throws NumberFormatException
        // before any request is made.
        LiveApiRequests.queryRelationWithFriend(callback, Long.parseLong(targetId));
    }

    public void sendApply(String toUserId, int roomId, String originalSpeak, String message, long backendNum, long sVipUid, ResponseCallback<BaseResponseEntity<Void>> callback) {
        LiveApiRequests.unbindRelateAccount(toUserId, roomId, callback);
    }

    public void loadFriends(final boolean firstPage, int page, int pagesize) {
        // The request takes pagesize before page, the reverse of this method's parameter order.
        LiveApiRequests.queryPagedMessages(new ResponseCallback<BaseResponseEntity<List<FriendInfoEntity>>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<List<FriendInfoEntity>>> response) {
                if (response != null && response.body != null) {
                    Log.d("FriendPresenter", "onSuccess() called with: response = [" + response.body + "]");

                    // A first page replaces the shown list; any later page is appended to it.
                    if (firstPage) {
                        view.showList(response.body.data);
                    } else {
                        view.appendList(response.body.data);
                    }
                } else {
                    // A null response or body clears the list with showList(null), even when a
                    // later page was requested.
                    view.showList(null);
                }

            }

            @Override
            public void onFailure(HttpResponse response) {
                Log.d("FriendPresenter", "onFailure() called with: response = [" + response + "]");
                // Only a failed first page clears the list; a failed later page leaves the rows
                // already shown.
                if (firstPage) {
                    view.showList(null);
                }

            }
        }, pagesize, page);
    }

    private final ValidatedCallback<Void> defaultCallback = new ValidatedCallback<Void>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Void>> responseEntity) {
            // Runs validation only; its result is not acted on.
            isValid(responseEntity);
        }
    };

    private final ValidatedCallback<Void> addFriendCallback = new ValidatedCallback<Void>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Void>> responseEntity) {
            // Stops here when isValid rejects the response. Past this point body is read without a
            // null check.
            if (!isValid(responseEntity)) {
                return;
            }

            int code = responseEntity.body.code;
            switch (code) {
                case 0:
                    //add friend success
                    EventBus.getDefault().post(new AddFriendEvent(true, 0L));
                    view.showLoading3();
                    break;
                default:
                    // 601: balance is not enough
                    if (responseEntity != null && responseEntity.body != null && responseEntity.body.code == 601) {
                        ToastUtils.showShort(R.string.add_friend_balance_insufficient);
                        ActivityNavigator.openMyWallet(AppHelper.getApplication());
                    }
                    // Runs for every non-zero code, so code 601 gets the balance toast and wallet
                    // screen as well as this toast.
                    view.showToast(getErrorMessage(code, responseEntity.body.msg), code);
                    break;
            }
        }
    };

    /**
     * Codes 601 and 603 replace the server text with local strings. Any other code returns
     * errorMessage unchanged, so (602, "x") returns "x".
     */
    public String getErrorMessage(int errorCode,String errorMessage){
        switch (errorCode) {
            case 601:
                errorMessage = AppResources.getString(R.string.money_not_enough);
                break;
            case 603:
                errorMessage = AppResources.getString(R.string.already_was_friend);
                break;
        }
        return errorMessage;
    }
}
