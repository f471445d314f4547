/*
 * Lets the room owner choose between free joining and a coin fee, in a bottom dialog that is built
 * once and reused. showJoinCoinDialog restores the highlight from RoomState, onClick moves the
 * selection, and onEventMainThread fills in a custom amount that arrives as an IndexEvent.
 * selectedCoin is the shared state: 0 means free, a positive value is a fee, and -1 means the
 * custom option is picked but no amount has come in yet. The sure button submits only a
 * non-negative value, and RoomState is updated only after the request succeeds.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.RoomMicCoinEntity;
import com.dorvatia.love.modul.liveroom.event.IndexEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

public class JoinCoinDelegate extends DialogDelegate implements View.OnClickListener {
    private View contentView;
    private TextView freeJoinButton;
    private TextView coinJoinButton;
    private ImageView freeJoinSubscript;
    private ImageView coinJoinSubscript;
    private Button sureButton;

    /**
     * Starts at -1, but showJoinCoinDialog always overwrites it with 0 or the stored fee before
     * the dialog is shown.
     */
    private int selectedCoin = -1;

    public JoinCoinDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    @Override
    protected View createContentView() {
        // Returns the view inflated by initViews; showJoinCoinDialog runs initViews before
        // showDialog, so the field is set by then.
        return contentView;
    }

    public void showJoinCoinDialog() {
        // The views and dialog are created on the first call only; later calls reuse them and just
        // refresh the highlight below.
        if (dialog == null) {
            initViews();
            dialog = showDialog(-1, -2, Gravity.BOTTOM, true, true);
        }

        // The highlight is rebuilt from the stored fee on every show. If the stored value is 0 or
        // less, the free option is shown and selectedCoin is set to 0.
        if (RoomState.getSceneCount() > 0) {
            selectedCoin = RoomState.getSceneCount();
            // For example, a stored fee of 20 labels the coin button "20金币" and sets selectedCoin
            // to 20, so pressing sure right away resubmits 20.
            coinJoinButton.setText(selectedCoin + "金币");
            freeJoinButton.setTextColor(getResources().getColor(R.color.fa_c_101010));
            coinJoinButton.setTextColor(getResources().getColor(R.color.fa_c_ff5544));
            freeJoinButton.setBackgroundResource(R.drawable.cp_bg_gray_f8f8f8_12_corner);
            coinJoinButton.setBackgroundResource(R.drawable.cp_bg_red_ff5544_12_corner);
            freeJoinSubscript.setVisibility(View.GONE);
            coinJoinSubscript.setVisibility(View.VISIBLE);
        } else {
            selectedCoin = 0;
            coinJoinButton.setText("自定义金额");
            freeJoinButton.setTextColor(getResources().getColor(R.color.fa_c_ff5544));
            coinJoinButton.setTextColor(getResources().getColor(R.color.fa_c_101010));
            freeJoinButton.setBackgroundResource(R.drawable.cp_bg_red_ff5544_12_corner);
            coinJoinButton.setBackgroundResource(R.drawable.cp_bg_gray_f8f8f8_12_corner);
            freeJoinSubscript.setVisibility(View.VISIBLE);
            coinJoinSubscript.setVisibility(View.GONE);
        }

        dialog.show();
        EventReporter.onEvent("qb_room_feesetting_popup_show");
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_set_join_coin_layout, null);
        freeJoinButton = (TextView) contentView.findViewById(R.id.cp_free_join_btn);
        coinJoinButton = (TextView) contentView.findViewById(R.id.cp_coin_join_btn);
        freeJoinSubscript = (ImageView) contentView.findViewById(R.id.cp_free_join_subscript);
        coinJoinSubscript = (ImageView) contentView.findViewById(R.id.cp_coin_join_subscript);
        sureButton = (Button) contentView.findViewById(R.id.cp_sure_btn);
        // Only the three buttons get listeners; the subscript images just follow the selection.
        freeJoinButton.setOnClickListener(this);
        coinJoinButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Choosing free needs no amount, so it sets 0 at once and skips the click throttle.
        if (id == R.id.cp_free_join_btn) {
            selectedCoin = 0;
            freeJoinButton.setTextColor(getResources().getColor(R.color.fa_c_ff5544));
            coinJoinButton.setTextColor(getResources().getColor(R.color.fa_c_101010));
            freeJoinButton.setBackgroundResource(R.drawable.cp_bg_red_ff5544_12_corner);
            coinJoinButton.setBackgroundResource(R.drawable.cp_bg_gray_f8f8f8_12_corner);
            freeJoinSubscript.setVisibility(View.VISIBLE);
            coinJoinSubscript.setVisibility(View.GONE);
        } else if (id == R.id.cp_coin_join_btn) {
            if (!ClickThrottle.acceptClick1s()) {
                return;
            }

            // -1 marks the custom option as selected but without an amount; the sure button
            // refuses it until onEventMainThread stores a positive index.
            selectedCoin = -1;
            freeJoinButton.setTextColor(getResources().getColor(R.color.fa_c_101010));
            coinJoinButton.setTextColor(getResources().getColor(R.color.fa_c_ff5544));
            freeJoinButton.setBackgroundResource(R.drawable.cp_bg_gray_f8f8f8_12_corner);
            coinJoinButton.setBackgroundResource(R.drawable.cp_bg_red_ff5544_12_corner);
            freeJoinSubscript.setVisibility(View.GONE);
            coinJoinSubscript.setVisibility(View.VISIBLE);
            // The highlight is switched before message 1000097 is dispatched, so it stays red even
            // if no amount ever arrives.
            dispatchMessage(obtainMessage(1000097));
        } else if (id == R.id.cp_sure_btn) {
            if (!ClickThrottle.acceptClick1s()) {
                return;
            }
            // 0 (free) and positive fees are sent; -1 shows a toast asking for a custom amount
            // instead.
            if (selectedCoin >= 0) {
                submitCoinSetting();
            } else {
                ToastUtils.showShort("请设置自定义上麦费金额");
            }
        }
    }

    /**
     * 提交金币设置
     */
    public void submitCoinSetting() {
        // Captured in a final local so the value stored in RoomState on success is the one that
        // was sent, even if selectedCoin changes while the request is pending.
        final int submittedCoin = selectedCoin;
        LiveApiRequests.queryRoomMicCoin(RoomState.getCurrentChatId(), submittedCoin, new ResponseCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onMicCoinUpdated((RoomMicCoinEntity) result);
            }

            // The response entity is not read; success alone stores the fee and closes the dialog,
            // so the next show highlights it.
            public void onMicCoinUpdated(RoomMicCoinEntity response) {
                // When isUnavailable() reports true, each callback returns without showing a
                // toast, touching state or dismissing the dialog.
                if (isUnavailable()) {
                    return;
                }

                ToastUtils.showShort("男用户上麦费用已更新");
                RoomState.setSceneCount(submittedCoin);
                dismissDialog();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isUnavailable()) {
                    return;
                }

                ToastUtils.showShort(errorMessage);
            }

            @Override
            public void onNetworkError() {
                if (isUnavailable()) {
                    return;
                }

                ToastUtils.showShort("当前没有网络");
            }
        });
    }

    public void onEventMainThread(IndexEvent indexEvent) {
        // Only positive indexes are taken; null, 0 or negative leave the current selection as it
        // was. For example, index 50 sets selectedCoin to 50 and labels the button "50金币".
        if (indexEvent != null && indexEvent.index > 0) {
            selectedCoin = indexEvent.index;
            coinJoinButton.setText(indexEvent.index + "金币");
        }
    }
}
