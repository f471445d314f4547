/*
 * Shows a dialog explaining the dating process, with content that depends on the room role. Role
 * 1, marked 美咖 in the code, sees a guide text and a switch whose state is written to SharedPrefs
 * and broadcast as a StateEvent on EventBus. Other roles see a guide and, in room mode 0, an
 * apply-for-mic button whose label and price depend on privileges, the scene count and free-mic
 * coupons. The views are built once and refreshed on every show. A click on the apply button
 * dispatches message 1000042 and closes the dialog.
 */
package com.dorvatia.love.modul.liveroom.dateprocess;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.DialogDelegate;
import com.dorvatia.love.modul.liveroom.event.StateEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;

import de.greenrobot.event.EventBus;

/**
 * 类描述：相亲阶段：美咖和观众分别展示不同信息
 */
public class DatePhaseDelegate extends DialogDelegate implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View phaseView;

    private TextView stepThreeInfoText;
    private TextView matchGuideText;
    private TextView phaseTitle;
    private TextView bubbleText;
    private Switch bubbleSwitch;
    private LinearLayout applyJoinLayout;
    private TextView joinPriceText;
    private TextView applyText;

    public DatePhaseDelegate(Activity _a, LiveRoomHost _h) {
        super(_a, _h);
    }

    /**
     * Views are built once; refreshPhaseViews runs on every show so role, room mode, privilege and
     * coupon state are read fresh each time.
     */
    public void show() {
        if (dialog == null) {
            initViews();
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, true);
        }
        refreshPhaseViews();
        dialog.show();

        if (RoomState.resolveRole() == 1) {
            EventReporter.reportSimpleEvent("qb_room_assistant_popup_show");
        } else {
            EventReporter.reportSimpleEvent("qb_room_lookingforpartner_process_popup_show");
        }
    }

    private void initViews() {

        phaseView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_date_phase_layout, null);
        stepThreeInfoText = (TextView) phaseView.findViewById(R.id.cp_live_process_step_three_info_tv);
        matchGuideText = (TextView) phaseView.findViewById(R.id.cp_live_topic_match_guide);
        phaseTitle = (TextView) phaseView.findViewById(R.id.cp_live_date_phase_title);
        bubbleText = (TextView) phaseView.findViewById(R.id.cp_live_date_phase_bubble_tv);
        bubbleSwitch = (Switch) phaseView.findViewById(R.id.cp_live_date_phase_bubble_switch);
        applyJoinLayout = (LinearLayout) phaseView.findViewById(R.id.cp_apply_join);
        joinPriceText = (TextView) phaseView.findViewById(R.id.cp_join_accept_price);
        applyText = (TextView) phaseView.findViewById(R.id.cp_apply_tv);

        // Fills the texts before the listeners are attached; show calls this again immediately
        // afterwards.
        refreshPhaseViews();
        applyJoinLayout.setOnClickListener(this);
        bubbleSwitch.setOnCheckedChangeListener(this);
    }

    private void refreshPhaseViews() {
        // A retry count of zero or less falls back to 180 seconds; integer division shows whole
        // minutes, so 180 gives 3 and 150 gives 2.
        int timeRetry = RoomState.getRetryCount();
        if (timeRetry <= 0) {
            timeRetry = 180;
        }
        stepThreeInfoText.setText(String.format(AppResources.getString(R.string.cp_live_date_phase_three_info), timeRetry / 60));

        if (RoomState.resolveRole() == 1) {
            //美咖
            phaseTitle.setText("牵线流程");
            applyJoinLayout.setVisibility(View.GONE);
            bubbleText.setVisibility(View.VISIBLE);
            bubbleSwitch.setVisibility(View.VISIBLE);
            matchGuideText.setBackground(AppResources.getDrawable(R.color.cp_c_fcfcfc));
            matchGuideText.setText(AppResources.getString(R.string.cp_live_date_phase_guide_text));
        } else {
            //粉丝
            phaseTitle.setText("相亲流程");
            matchGuideText.setText(AppResources.getString(R.string.cp_live_date_phase_user_guide_text));
            matchGuideText.setBackground(null);
            // A user who is a matchmaker never sees the apply button, although the mode-0 branch
            // below still sets its texts.
            if (UserSession.getUserInfo() != null&&UserSession.getUserInfo().isMatchmaker()) {
                applyJoinLayout.setVisibility(View.GONE);
            } else {
                applyJoinLayout.setVisibility(View.VISIBLE);
            }
            bubbleText.setVisibility(View.GONE);
            bubbleSwitch.setVisibility(View.GONE);
            // In mode 0, a free-mic privilege or a scene count of 0 shows a free apply button with
            // no price; otherwise the price line shows the coupon when one is held, and the scene
            // count followed by the coin label when not. Any other mode hides the button,
            // overriding the check above.
            if (RoomState.getRoomMode() == 0) {
                if (UserSession.hasFreeMicPrivilege()) {
                    joinPriceText.setVisibility(View.GONE);
                    applyText.setText("免费上麦");
                } else {
                    if (RoomState.getSceneCount() == 0) {
                        joinPriceText.setVisibility(View.GONE);
                        applyText.setText("免费上麦");
                    } else {

                        applyText.setText("申请上麦");
                        joinPriceText.setVisibility(View.VISIBLE);
                        if (CouponManager.getInstance().hasFreeMicCoupon()) {
                            //免费上麦券
                            joinPriceText.setText("(免费上麦券 x 1)");
                        } else {
                            joinPriceText.setText("(" + RoomState.getSceneCount() + "金币)");
                        }
                    }
                }
            } else {
                applyJoinLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the apply layout reacts; it reports the click, sends message 1000042 through the
        // delegate's dispatch and closes the dialog.
        if (v.getId() == R.id.cp_apply_join) {
            EventReporter.reportSimpleEvent("qb_room_lookingforpartner_process_popup_click");
            dispatchMessage(obtainMessage(1000042));
            dismissDialog();
        }
    }


    @Override
    protected View createContentView() {
        return phaseView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored flag is the inverse of the switch: checked stores false and unchecked stores
        // true.
        if (isChecked) {
            //打开
            SharedPrefs.writeSharedDataDefault("liveroom_date_process_switch", false);
        } else {
            // 关闭
            SharedPrefs.writeSharedDataDefault("liveroom_date_process_switch", true);
        }

        //埋点  样式（1：关闭 2：开启）
        EventReporter.reportRealtimeEvent("qb_room_assistant_popup_switch", isChecked ? "2" : "1");
        // The event carries the same inverted value that was just stored.
        EventBus.getDefault().post(new StateEvent(!isChecked));

    }
}
