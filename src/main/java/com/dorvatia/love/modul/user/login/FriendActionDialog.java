/*
 * Handles deleting, blocking and unblocking a friend. Each public method first shows a confirm
 * dialog; on confirm it fires a LiveApiRequests call and dismisses the dialog at once without
 * waiting for the reply. A reply counts as success only when isValid accepts it and its code is 0;
 * success shows a toast and posts a FriendRelationEvent on the default EventBus, while anything
 * else goes to onFailure, which toasts the server message when present or a local fallback text.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

/**
 * 好友删除、拉黑、取消拉黑
 */
public class FriendActionDialog extends BasePresenter{

    public FriendActionDialog(Activity activity) {
        super(activity);
    }

    /**
     * The id is sent to removeFriend as a decimal string.
     */
    public void deleteFriend(final long userId){
        DialogUtils.showDialog(getActivity3(), "", getResources3().getString(R.string.im_delete_friend_tip),
                getResources3().getString(R.string.im_delete_friend),
                getResources3().getString(R.string.fa_common_cancel),
                true, true, new com.dorvatia.love.modul.utils.DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        LiveApiRequests.removeFriend(String.valueOf(userId), new ValidatedCallback<Void>() {
                            @Override
                            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> e) {
                                // The reply can arrive after the screen has closed, so it is
                                // dropped when the activity is null, finishing or destroyed.
                                if (getActivity3() == null || getActivity3().isFinishing()
                                        || getActivity3().isDestroyed())
                                    return;
                                // Routing a bad reply through onFailure keeps one error toast
                                // path.
                                if (!isValid(e) || e.data.code != 0) {
                                    onFailure(e);
                                    return;
                                }
                                ToastUtils.showShort(AppResources.getString(R.string.im_delete_friend_succ));
                                // Posts the event with 257, true and the id; block and unblock use
                                // 258 instead.
                                EventBus.getDefault().post(new FriendRelationEvent(257,
                                        true, userId));
                            }

                            @Override
                            public void onFailure(HttpResponse<BaseResponseEntity<Void>> e) {
                                // super runs before the activity check, so the base callback's
                                // handling happens even when no toast is shown.
                                super.onFailure(e);
                                if (getActivity3() == null || getActivity3().isFinishing()
                                        || getActivity3().isDestroyed())
                                    return;
                                String msg = AppResources.getString(R.string.im_delete_friend_error);
                                // The server message replaces the local text only when the
                                // response passes isValid and the message is not empty.
                                if (isValid(e) && !TextUtils.isEmpty(e.data.msg))
                                    msg = e.data.msg;
                                ToastUtils.showShort(msg);
                            }
                        });
                        // Dismissed right away; the request keeps running and reports through the
                        // callback.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }


    public void blockFriend(final long userId){
        // Ids of zero or below return at once without showing a dialog.
        if(userId <= 0){
            return;
        }
        DialogUtils.showDialog(getActivity3(), "", getResources3().getString(R.string.im_black_friend_tip),
                getResources3().getString(R.string.im_black),
                getResources3().getString(R.string.fa_common_cancel),
                true, true, new com.dorvatia.love.modul.utils.DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        requestBlock(userId);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    public void unblockFriend(final long userId){
        DialogUtils.showDialog(getActivity3(), "", getResources3().getString(R.string.im_cancle_black_tip),
                getResources3().getString(R.string.im_cancle_black),
                getResources3().getString(R.string.fa_common_cancel),
                true, true, new com.dorvatia.love.modul.utils.DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        requestUnblock(userId);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends the block through queryFriendStatus; on success it posts 258 with true.
     */
    private void requestBlock(final long userId){
        LiveApiRequests.queryFriendStatus(userId, new ValidatedCallback<Void>() {
            
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> e) {
                if (getActivity3() == null || getActivity3().isFinishing()
                        || getActivity3().isDestroyed())
                    return;
                if (!isValid(e) || e.data.code != 0) {
                    onFailure(e);
                    return;
                }
                ToastUtils.showShort(AppResources.getString(R.string.im_black_friend_succ));
                EventBus.getDefault().post(new FriendRelationEvent(258,
                        true, userId));
            }
            
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> e) {
                super.onFailure(e);
                String msg = AppResources.getString(R.string.im_black_friend_error);
                // Checks e and e.data for null directly rather than through isValid before using
                // the server message.
                ToastUtils.showShort(e != null && e.data != null && !TextUtils.isEmpty(e.data.msg) ? e.data.msg : msg);
            }
        });
    }

    /**
     * Sends the unblock through cancelFriendRequest; success posts 258 with false, the same code
     * as blocking with the flag flipped.
     */
    private void requestUnblock(final long userId){
        LiveApiRequests.cancelFriendRequest(userId, new ValidatedCallback<Void>() {
            
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> e) {
                if (!isValid(e) || e.data.code != 0){
                    onFailure(e);
                    return;
                }
                ToastUtils.showShort(AppResources.getString(R.string.im_cancle_black_succ));
                EventBus.getDefault().post(new FriendRelationEvent(258,
                        false, userId));
            }
            
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> e) {
                super.onFailure(e);
                String msg = AppResources.getString(R.string.im_cancle_black_error);
                ToastUtils.showShort(isValid(e) && !TextUtils.isEmpty(e.data.msg) ? e.data.msg : msg);
            }
        });
    }

    /**
     * Only delegates to BasePresenter; this class holds no state of its own to release.
     */
    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
