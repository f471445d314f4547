/*
 * Bottom-sheet DialogFragment for binding two live-room users as a couple. It first fills both
 * sides from RoomState, with the guest on the left as male and the viewer on the right as female.
 * It then asks the server for the pair's values and redraws from the returned boy and girl. The
 * confirm button is enabled only when the server marks the pair eligible. Confirming posts both
 * ids to the register endpoint, shows a toast and closes the dialog on every outcome.
 */
package com.dorvatia.love.modul.liveroom.lovers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.LoversInfoEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 情侣绑定的dialog
 */
public class LoversBindDialog extends DialogFragment {

    private View view;
    private LoversViewHolder holder;
    /**
     * Set only when the attaching activity implements LiveRoomHost; otherwise it stays null.
     */
    private LiveRoomHost host;

    /**
     * Creates the dialog with no arguments Bundle, since all data comes from RoomState and the
     * network.
     */
    public static LoversBindDialog newInstance() {
        LoversBindDialog dialog = new LoversBindDialog();
        return dialog;
    }

    public LoversBindDialog() {
        super();
        // The style is set in the constructor so it is in place before the framework creates the
        // Dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fa_Dorvatia_LiveRoom_Dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LiveRoomHost) {
            host = (LiveRoomHost) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window params are applied in onStart, once getDialog() exists, so they override the
        // theme's size: full width, 261dp tall converted to pixels, anchored at the bottom.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = SystemUtils.dpToPx(getActivity(), 261.0F);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.fa_transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The default DialogFragment view is null, so the layout is inflated with no parent and
        // its root layout params are dropped; the window size set in onStart decides the final
        // size.
        view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.cp_bind_lovers_dialog, null);
        }
        // A new holder is made for each view, and loadData fills it at once and starts the network
        // request.
        holder = new LoversViewHolder(this, view);
        holder.loadData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds the two user columns and the confirm button, keeps the server result in lovers, and
     * performs the bind request.
     */
    public static class LoversViewHolder {

        ImageView leftAvatar, rightAvatar;
        TextView leftNickname, leftLabel, leftCoin, rightNickname,
                rightLabel, rightCoin;
        View confirmButton; //确认绑定按钮

        LoversInfoEntity lovers;
        int avatarRadius;
        int accentColor;
        /**
         * Network callbacks reach the dialog only through this soft reference; once it is cleared,
         * dismissDialog does nothing.
         */
        SoftReference<LoversBindDialog> dialogRef;

        public LoversViewHolder(LoversBindDialog dialog, View view) {
            avatarRadius = SystemUtils.dpToPx(dialog.getContext(), 4.0F);
            accentColor = Color.parseColor("#ff6f8c");
            dialogRef = new SoftReference<>(dialog);
            // Stays null until requestLovers succeeds; submit refuses to send while it is null.
            lovers = null;

            leftAvatar = (ImageView) view.findViewById(R.id.cp_bind_lovers_left_avatar);
            leftNickname = (TextView) view.findViewById(R.id.cp_bind_lovers_left_nickname_tv);
            leftLabel = (TextView) view.findViewById(R.id.cp_bind_lovers_left_label_tv);
            leftCoin = (TextView) view.findViewById(R.id.cp_bind_lovers_left_coin_tv);
            rightAvatar = (ImageView) view.findViewById(R.id.cp_bind_lovers_right_avatar);
            rightNickname = (TextView) view.findViewById(R.id.cp_bind_lovers_right_nickname_tv);
            rightLabel = (TextView) view.findViewById(R.id.cp_bind_lovers_right_label_tv);
            rightCoin = (TextView) view.findViewById(R.id.cp_bind_lovers_right_coin_tv);
            confirmButton = view.findViewById(R.id.cp_bind_lovers_btn);


            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            // Starts disabled; only refreshViews can enable it.
            confirmButton.setEnabled(false);
        }

        private void submit() {
            // Both server-side ids must be positive; otherwise a failure toast is shown and the
            // dialog closes without a request.
            if (lovers != null && lovers.boy != null && lovers.boy.kugouId > 0
                    && lovers.girl != null && lovers.girl.kugouId > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("boyKugouId", lovers.boy.kugouId);
                params.put("girlKugouId", lovers.girl.kugouId);
                FxHttpClient.getClientWithInterceptors().withVerify().
                        setUrl(ApiEndpoints.LOVES_REGISTER.getUrl()).setParams(params).execute(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        // A null response goes to onFailure, which only closes the dialog, so no
                        // toast is shown.
                        if (response == null) {
                            onFailure(response);
                            return;
                        }
                        String body = response.body;
                        // Success needs both code 0 and data 1; otherwise the server msg is shown
                        // if it is not empty. A missing code throws, is caught, and the dialog
                        // still closes, so every path ends in dismissDialog().
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int code = jsonObject.getInt("code");
                                int data = jsonObject.optInt("data", 0);
                                String msg = jsonObject.optString("msg", "");
                                if (code == 0 && data == 1) {
                                    ToastUtils.showShort("绑定成功");
                                } else if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showShort(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpResponse<String> response) {
                        // Network or HTTP failures close the dialog without any message.
                        dismissDialog();
                    }

                });
            } else {
                ToastUtils.showShort("绑定失败");
                dismissDialog();
            }
        }

        private void dismissDialog() {
            LoversBindDialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public void loadData() {
            // Placeholder data: the guest fills the left side with sexCustom 1 and the viewer the
            // right with sexCustom 2, both showing value 0 until the server answers.
            ViewerRoomInfoResponseEntity.RoomActorEntity leftUser = RoomState.getGuestActor();
            ViewerRoomInfoResponseEntity.RoomActorEntity rightUser = RoomState.getViewerActor();
            LoversInfoEntity.LoversInfo left = new LoversInfoEntity.LoversInfo();
            if (leftUser != null) {
                left.kugouId = leftUser.kugouId;
                left.logo = leftUser.userLogo;
                left.nickName = leftUser.name;
                left.value = 0;
                left.sexCustom = 1;
            } else {
                left = null;
            }

            LoversInfoEntity.LoversInfo right = new LoversInfoEntity.LoversInfo();
            if (rightUser != null) {
                right.kugouId = rightUser.kugouId;
                right.logo = rightUser.userLogo;
                right.nickName = rightUser.name;
                right.value = 0;
                right.sexCustom = 2;
            } else {
                right = null;
            }

            // Each side is reset to the empty state before binding, so a side with no user ends up
            // blank and does not keep stale text.
            bindUser(true, null);
            bindUser(false, null);

            bindUser(true, left);
            bindUser(false, right);

            // The audience uid is sent as boyId and the guest uid as girlId; if either is not
            // positive, no request is made and the placeholders stay with the button disabled.
            requestLovers(RoomState.getAudienceUid(), RoomState.getGuestUid(), RoomState.getChatId());
        }


        /**
         * A null user shows the default female avatar with blank texts and hides the label.
         * Otherwise sexCustom 1 gets the male label and any other value the female one. A value of
         * 25 shows "已送25爱慕值", while 0 or a negative value shows 0.
         */
        private void bindUser(boolean isLeftUser, LoversInfoEntity.LoversInfo user) {
            if (isLeftUser) {
                if (user != null) {
                    AppHelper.getLoginListener().displayImageWithSize(user.logo, leftAvatar, DefaultAvatarRes.getDefaultAvatarBySex(user.sexCustom),
                            accentColor, avatarRadius);

                    if (!TextUtils.isEmpty(user.nickName)) {
                        leftNickname.setText(user.nickName);
                    } else {
                        leftNickname.setText("");
                    }

                    if (user.sexCustom == 1) {
                        leftLabel.setText("男嘉宾");
                        leftLabel.setBackgroundResource(R.drawable.cp_user_man_label_bg);
                    } else {
                        leftLabel.setText("女嘉宾");
                        leftLabel.setBackgroundResource(R.drawable.cp_user_female_label_bg);
                    }
                    leftLabel.setVisibility(View.VISIBLE);

                    if (user.value > 0) {
                        leftCoin.setText("已送" + user.value + "爱慕值");
                    } else {
                        leftCoin.setText("已送0爱慕值");
                    }

                } else {
                    AppHelper.getLoginListener().displayImageWithSize("", leftAvatar, R.drawable.cp_default_female_circle, accentColor, avatarRadius);
                    leftNickname.setText("");
                    leftLabel.setVisibility(View.GONE);
                    leftCoin.setText("");
                }
            } else {
                if (user != null) {
                    AppHelper.getLoginListener().displayImageWithSize(user.logo, rightAvatar, DefaultAvatarRes.getDefaultAvatarBySex(user.sexCustom),
                            accentColor, avatarRadius);

                    if (!TextUtils.isEmpty(user.nickName)) {
                        rightNickname.setText(user.nickName);
                    } else {
                        rightNickname.setText("");
                    }

                    if (user.sexCustom == 1) {
                        rightLabel.setText("男嘉宾");
                        rightLabel.setBackgroundResource(R.drawable.cp_user_man_label_bg);
                    } else {
                        rightLabel.setText("女嘉宾");
                        rightLabel.setBackgroundResource(R.drawable.cp_user_female_label_bg);
                    }
                    rightLabel.setVisibility(View.VISIBLE);

                    if (user.value > 0) {
                        rightCoin.setText("已送" + user.value + "爱慕值");
                    } else {
                        rightCoin.setText("已送0爱慕值");
                    }

                } else {
                    AppHelper.getLoginListener().displayImageWithSize("", rightAvatar, R.drawable.cp_default_female_circle, accentColor, avatarRadius);
                    rightNickname.setText("");
                    rightLabel.setVisibility(View.GONE);
                    rightCoin.setText("");
                }
            }

        }

        private void requestLovers(long boyId, long girlId, long chatId) {
            if (boyId > 0 && girlId > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("boyKugouId", boyId);
                params.put("girlKugouId", girlId);
                params.put("roomId", chatId);
                FxHttpClient.getClientWithInterceptors().withVerify().
                        setUrl(ApiEndpoints.LOVES_VALUES.getUrl()).setParams(params).execute(new ResponseCallbacks.ObjectCallback<LoversInfoEntity>() {
                    @Override
                    public void onEntity(LoversInfoEntity result) {
                        if (result != null) {
                            lovers = result;
                            refreshViews();
                        } else {
                            // A null entity is handled as a failure with an empty message, so no
                            // toast appears and the placeholders remain.
                            onFail(-1, "");
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer errCode, String errMsg) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showShort(errMsg);
                        }
                    }
                });
            }
        }

        private void refreshViews() {
            if (lovers == null) {
                return;
            }

            // The server's boy and girl are forced to sexCustom 1 and 2, so labels and default
            // avatars follow their side. This changes the same entity that submit later reads,
            // although submit uses only the ids.
            LoversInfoEntity.LoversInfo leftUser = lovers.boy;
            if (leftUser != null) {
                leftUser.sexCustom = 1;
            }
            LoversInfoEntity.LoversInfo rightUser = lovers.girl;
            if (rightUser != null) {
                rightUser.sexCustom = 2;
            }

            bindUser(true, null);
            bindUser(false, null);

            bindUser(true, leftUser);
            bindUser(false, rightUser);

            // Enabled only when both users are present and isEligible is 1; nothing in this class
            // disables the button again.
            if (leftUser != null && rightUser != null && lovers.isEligible == 1) {
                confirmButton.setEnabled(true);
            }
        }
    }

}
