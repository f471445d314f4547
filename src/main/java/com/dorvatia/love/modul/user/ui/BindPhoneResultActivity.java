/*
 * Shows the outcome of phone binding in one of two layouts chosen by KEY_VERIFY_CODE_SCENE. Scenes
 * 2 and 4 show the second layout with the masked number and a visible button that counts down and
 * then closes the screen; every other scene shows the first layout with a back icon and the button
 * hidden. onDestroy clears the countdown's queued messages.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 绑定手机号码成功页面
 *
 */
public class BindPhoneResultActivity extends BaseNoNotificationActivity {

    private LinearLayout resultLayout1;
    private LinearLayout resultLayout2;
    private TextView numberText1;
    private TextView numberText2;
    private TextView actionButton;

    private int countdown;
    private String mobileNumber;
    private int sceneCode;
    private Handler countdownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_bind_phone_result_activity);

        initViews();

        EventReporter.onEvent("qb_phonebinding_sussess_show");
    }

    private void initViews() {
        resultLayout1 = (LinearLayout) findViewById(R.id.cp_bind_phone_result_1_ll);
        numberText1 = (TextView) findViewById(R.id.cp_bind_phone_result_number_1_tv);

        resultLayout2 = (LinearLayout) findViewById(R.id.cp_bind_phone_result_2_ll);
        numberText2 = (TextView) findViewById(R.id.cp_bind_phone_result_number_2_tv);

        actionButton = (TextView) findViewById(R.id.cp_bind_phone_result_btn);

        // Defaults to scene 1 when the extra is missing, which takes the first-layout branch.
        sceneCode = getIntent().getIntExtra("KEY_VERIFY_CODE_SCENE", 1);
        mobileNumber = getIntent().getStringExtra("KEY_MOBILE_NUMBER");

        if (sceneCode == 2 || sceneCode == 4) {
            setTopLeftImageResource(R.drawable.fa_nav_close);
            resultLayout1.setVisibility(View.GONE);
            resultLayout2.setVisibility(View.VISIBLE);

            numberText2.setText("你已经成功绑定 " + StringUtils.maskPhoneNumber(mobileNumber));
            startCountdown();
            actionButton.setVisibility(View.VISIBLE);
        } else {
            setTopBarTitle("手机认证");
            setTopLeftImageResource(R.drawable.fa_nav_back);
            resultLayout1.setVisibility(View.VISIBLE);
            resultLayout2.setVisibility(View.GONE);

            numberText1.setText(StringUtils.maskPhoneNumber(mobileNumber));

            actionButton.setText("更换手机号");
            actionButton.setVisibility(View.GONE);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set in every scene, but only scenes 2 and 4 close on click; in
                // the others the button is hidden.
                if (sceneCode == 2 || sceneCode == 4) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    public void startCountdown() {
        countdown = 3;
        // The handler is created once; a restart clears queued ticks first, so only one chain
        // runs.
        if (countdownHandler == null) {
            countdownHandler = new ResultCountdownHandler(this);
        } else {
            countdownHandler.removeMessages(0);
        }

        countdownHandler.sendEmptyMessage(0);
    }

    public void stopCountdown() {
        if (countdownHandler != null)
            countdownHandler.removeMessages(0);
    }

    /**
     * Static with a weak reference, so a pending one-second tick does not keep a finished activity
     * alive; ticks stop once it is gone or finishing.
     */
    public static class ResultCountdownHandler extends Handler {

        private WeakReference<BindPhoneResultActivity> activityRef;

        public ResultCountdownHandler(BindPhoneResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null)
                return;

            BindPhoneResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;

            if (activity.actionButton == null)
                return;

            // Starting from 3, ticks show 3s, 2s, 1s and 0s a second apart; after the 0s tick
            // countdown drops to -1 and no further message is sent.
            activity.actionButton.setText("完成（" + activity.countdown + "s）");

            // finish() comes before the decrement, so the 0s label is set as the screen closes.
            if (activity.countdown == 0) {
                activity.finish();
            }

            activity.countdown -= 1;
            if (activity.countdown >= 0)
                sendEmptyMessageDelayed(0, 1000);
        }
    }

}
