/*
 * Listens for two IM message types, registered in the constructor and removed in onDestroy. On
 * 5002 it dispatches a gift message (1000064) built from both partners' names and pictures. On
 * 5003 it shows a toast, but only for the current chat room and role 1. It also opens the bind
 * dialog fragment, closes it when a CloseBindLoversEvent arrives, and sends an unbind request
 * after the user confirms.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;
import com.dorvatia.love.modul.liveroom.event.CloseBindLoversEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftDto;
import com.dorvatia.love.modul.liveroom.immessage.BindLoversSucMsg;
import com.dorvatia.love.modul.liveroom.immessage.CanBindLoversMsg;
import com.dorvatia.love.modul.liveroom.lovers.LoversBindDialog;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.util.text.DisplayTextUtils;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONObject;

/**
 * 绑定情侣的代理
 */

public class BindLoversDelegate extends BaseRoomPresenter{

    private LiveRoomActivity liveRoomActivity;
    private DialogFragment bindDialog;


    public BindLoversDelegate(LiveRoomActivity activity,LiveRoomHost host){
       super(activity,host);
       // Kept so that fragment transactions can use the activity's support fragment manager; it is
       // set to null in onDestroy, and showBindDialog checks for that.
       this.liveRoomActivity = activity;
       // Both listeners are fields, so the same instances can be removed in onDestroy; removing
       // different instances would leave these callbacks registered.
       IMManager.getInstance().addMessageListener(5002,bindSucCallback);
       IMManager.getInstance().addMessageListener(5003,canBindCallback);
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       liveRoomActivity = null;
       IMManager.getInstance().removeMessageListener(5002,bindSucCallback);
       IMManager.getInstance().removeMessageListener(5003,canBindCallback);
    }

    //绑定成功
    private TypedCommandDispatcher<BindLoversSucMsg> bindSucCallback = new TypedCommandDispatcher<BindLoversSucMsg>(BindLoversSucMsg.class) {
        @Override
        public void onContent(BindLoversSucMsg message) {
            if (message == null) return;
            String male = message.boyNickName;
            String female = message.girlNickName;
            // Both nicknames are shortened with the same limits, 120dp and 24sp converted to
            // pixels for the current context, before they go into the gift display.
            final String dealMale =DisplayTextUtils.ellipsize( male, DisplayTextUtils.dpToPx(getContext(),120f),DisplayTextUtils.spToPx(getContext(),24f));
            final String dealFemale = DisplayTextUtils.ellipsize( female, DisplayTextUtils.dpToPx(getContext(),120f),DisplayTextUtils.spToPx(getContext(),24f));
            // Notice and degradation are turned off. The male partner's picture and name go in the
            // sender slots and the female partner's in the receiver slots.
            GiftDto lightGiftDto = new GiftDto.Builder(10010000, 1)
                    .setNeedNotice(false)
                    .setNeedDegradation(false)
                    .setSenderUserLogo(message.boyImg)
                    .setReceiverUserLogo(message.girlImg)
                    .setSenderName(dealMale)
                    .setReceiverName(dealFemale)
                    .build();
            dispatchMessage(BaseRoomPresenter.obtainMessage(1000064,lightGiftDto));
        }
    };

    /**
     * 能绑定情侣的消息：仅当roomId与当前直播间一致且当前角色相符时提示
     */
    private TypedCommandDispatcher<CanBindLoversMsg> canBindCallback = new TypedCommandDispatcher<CanBindLoversMsg>(CanBindLoversMsg.class) {
        @Override
        public void onContent(CanBindLoversMsg message) {
            if (message == null) return;
            //与当前房间不一致不做提示
            if (message.roomId != RoomState.getChatId())
                return;
            //当前角色不符时也不做提示
            if (RoomState.resolveRole() != 1)
                return;

            if (!TextUtils.isEmpty(message.msg)) {
                ToastUtils.showShort(message.msg);
            } else { //提示当前的双方是否可以进行绑定情侣操作了
                // When the message has no text of its own, the toast is built from both nicknames.
                ToastUtils.showShort("当前 " + message.boyNickName + " 和 " + message.girlNickName + " 可以绑定为情侣啦，点击嘉宾资料卡可以进行绑定");
            }

        }
    };


    /**
     * 弹出绑定情侣面板
     */
    public void showBindDialog(){
        if(liveRoomActivity == null)
            return;
        // The dialog fragment is created once and reused for later shows.
        if(bindDialog == null){
            bindDialog = LoversBindDialog.newInstance();
        }

        Fragment fragment = liveRoomActivity.getSupportFragmentManager().findFragmentByTag("BindLoversDelegate");
        // Both the isAdded check and the tag lookup stop a second copy from being shown. Running
        // the pending transactions makes the add take effect now, so a quick second call finds the
        // fragment by its tag.
        if(!bindDialog.isAdded() && fragment == null) {
            bindDialog.show(liveRoomActivity.getSupportFragmentManager(), "BindLoversDelegate");
            liveRoomActivity.getSupportFragmentManager().executePendingTransactions();
        }

    }


    /**
     *解绑情侣对话框
     */
    public void showUnbindConfirm(final UserInfoEntity.Lover loverInfo){
        if(loverInfo == null || TextUtils.isEmpty(loverInfo.nickName))
            return;
        String message = "确定要与 <strong>"+loverInfo.nickName+"</strong> 解除情侣关系吗？";
        // The nickname is wrapped in strong tags inside the message text. Tapping the positive
        // button closes the dialog and starts the unbind request, unless the presenter is no
        // longer available.
        DialogUtils.showDialog(getActivity(), null, "",message,"立即解除", "取消", false,  true,  false, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                if(isUnavailable()){
                    return;
                }
                dialog.dismiss();
                 /*
                        执行解除情侣操作
                       */
                requestUnbind(loverInfo.nickName);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
            }
        });
    }


    /**
     * 执行解绑请求
     */
    private void requestUnbind(final String nickName){
        // When not logged in, no request is made; the login is shown instead.
        if(AppHelper.checkLoginState()){
            FxHttpClient.getClientWithInterceptors().withVerify().url(ApiEndpoints.LOVES_BROKEN.getUrl()).enqueue(new ResponseCallback<String>() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                    // A null response is passed on to onFailure.
                    if (response == null) {
                        onFailure(response);
                    } else {
                        String json = response.body;
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // The body must hold code, msg and data. If any is missing, getInt
                                // or getString throws, the exception is caught and no toast
                                // appears.
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                int success = object.getInt("data");
                                // Success requires both code 0 and data 1. Otherwise the server's
                                // msg is shown if it is not empty, and nothing is shown if it is.
                                if(code == 0 && success == 1){//解绑成功后的提示
                                    ToastUtils.showShort("已解除与 "+nickName+" 的情侣关系");
                                }else if(!TextUtils.isEmpty(msg)){
                                    ToastUtils.showShort(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpResponse<String> response) {
                }

            });
        }

    }


    public void onEventMainThread(CloseBindLoversEvent event){
        // Dismisses only a dialog this delegate has created; before the first showBindDialog call,
        // the event has no effect.
        if(bindDialog != null){
            bindDialog.dismiss();
        }
    }




}
