/*
 * Runs one real-name verification for the CertificationEntity passed in the Intent and shows a
 * success or failure page. onCreate either jumps straight to the pass state or starts an AuthFlow
 * chosen by certChannel. The flow reports back through onPass, onFail or onRetry, which move to
 * the UI thread and let only the first report of each attempt update the screen. On pass, the
 * user's local certification list is updated, the server is notified and the masked ID is fetched.
 * finish() resets any flow and posts an AuthEvent with fromType, the result, and the failure code
 * and message.
 */
package com.dorvatia.love.modul.auth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.modul.auth.entity.CertificationEntity;
import com.dorvatia.love.modul.auth.event.AuthEvent;
import com.dorvatia.love.modul.auth.flow.AuthFlow;
import com.dorvatia.love.modul.auth.flow.AuthFlowListener;
import com.dorvatia.love.modul.auth.flow.FaceAuthFlow;
import com.dorvatia.love.modul.authen.api.AuthApi;
import com.dorvatia.love.modul.authen.entity.UserIDEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AuthMiddleStateActivity extends BaseUIActivity implements View.OnClickListener, AuthFlowListener {

    private final static String TAG = "AuthMiddleStateActivity";

    //arguments:
    private CertificationEntity certEntity;
    private int fromType;

    private View confirmButton;
    private View returnButton;

    private ViewSwitcher resultSwitcher;
    /**
     * Set by the first onPass or onFail of an attempt and cleared by startVerification, so late or
     * repeated flow callbacks do not redraw the result.
     */
    private boolean resultShown;
    private ImageView resultImage;
    private TextView resultStatusText;
    private TextView resultText1;
    private TextView resultText2;

    private TextView idNameText;
    private TextView idNumberText;

    private AuthFlow verifier;
    private int authResult;
    /**
     * Starts at 1, the code for which onFail closes the screen; finish() posts this value even
     * when no failure happened.
     */
    private int failCode = 1;
    private String failMessage = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fx_auth_middle_state_activity);
        setHomeAsUpVisible(true);
        setSlidingEnabled(false);
        setTopBarTitle("实名认证");

        resultSwitcher = (ViewSwitcher)findViewById(R.id.fx_auth_vs_layout);
        confirmButton = findViewById(R.id.fx_confire_btn);
        returnButton = findViewById(R.id.fx_return_btn);

        resultImage = (ImageView)findViewById(R.id.fx_auth_result_image);
        resultStatusText = (TextView)findViewById(R.id.fx_auth_result_status_text);
        resultText1 = (TextView)findViewById(R.id.fx_auth_result_text1);
        resultText2 = (TextView)findViewById(R.id.fx_auth_result_text2);

        idNameText = (TextView)findViewById(R.id.fx_auth_id_name_tv);
        idNumberText = (TextView)findViewById(R.id.fx_auth_id_number_tv);

        confirmButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        //see if we have start with preset cert info
        Intent intent = this.getIntent();
        // AUTH_RESULT true means the check already passed elsewhere. The pass page is then shown
        // with no certEntity, so submitCertification returns early while the identity fetch still
        // runs.
        boolean passedAlready = intent.getBooleanExtra("AUTH_RESULT", false);
        if (passedAlready) {
            onPass();
        } else {
            certEntity = intent.getParcelableExtra("auth_cert_info");
            fromType = intent.getIntExtra("auth_from_type", 0);
            if (null != certEntity) {
                // The switcher stays hidden until showResult makes it visible after the flow
                // reports.
                resultSwitcher.setVisibility(View.GONE);
                startVerification();
            } else {
                ToastUtils.showShort(this, "页面参数异常");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        //must reset verifier if not yet
        if (null != verifier) {
            verifier.reset();
            verifier = null;
        }
        // Posted on every finish call, whether from the return button or from onFail with code 1.
        // authResult stays at its default 0 unless onPass or onFail has set it.
        EventBus.getDefault().post(new AuthEvent(fromType, authResult, failCode, failMessage));
    }

    @Override
    public void onClick(View v) {
        // Clicks closer together than the throttle window are dropped, so one tap cannot start two
        // flows.
        if (!ClickThrottle.acceptClick500ms()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.fx_confire_btn) {
            // Confirm retries with the same certEntity; startVerification discards any previous
            // flow first.
            startVerification();
        } else if (id == R.id.fx_return_btn) {
            finish();
        }
    }


    private void showResult() {
        if (resultSwitcher != null) {
            resultSwitcher.setVisibility(View.VISIBLE);
            // Child index 1 of the switcher is the result page.
            resultSwitcher.setDisplayedChild(1);
        }

        // TYPE_START is the value onPass stores, so this branch draws the success page.
        if (authResult == AuthEvent.TYPE_START) {
            resultImage.setImageResource(R.drawable.fx_authentication_img_facesuccess);
            resultStatusText.setText("认证成功");
            resultText1.setVisibility(View.GONE);
            resultText2.setText("感谢您的信任与支持");

            returnButton.setVisibility(View.INVISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.fx_authentication_img_facefaild);
            resultStatusText.setText("认证失败");
            // The remaining-attempts line appears only for the CERTIFY scene with a known count.
            // For example, certifyCount 2 fills the string with "2", while the default -1 leaves
            // the line untouched.
            if (null != certEntity && certEntity.certifyCount >= 0 && "CERTIFY".equals(certEntity.mScene)) {
                resultText1.setText(getResources().getString(R.string.fx_authorization_certify_count, String.valueOf(certEntity.certifyCount)));
                resultText1.setVisibility(View.VISIBLE);
            }
            resultText2.setText(failMessage == null ? "" : failMessage);

            returnButton.setVisibility(View.VISIBLE);
        }
    }

    private void startVerification() {
        if (certEntity == null) {
            return;
        }
        // The old flow is reset before a new one is created, so a stopped attempt does not keep
        // reporting into this listener.
        if (verifier != null) {
            verifier.reset();
            verifier = null;
        }

        resultShown = false;
        verifier = createVerifier(certEntity.certChannel);
        if (verifier == null) {
            // Unsupported channels, including TYPE_ZM, end as failure code 3, which shows the
            // failure page but does not close the screen.
            onFail(3, "找不到对应的认证方式");
        } else {
            verifier.start(this, certEntity, this);
        }

    }

    /**
     * Create verifier by specified channel type, or null if the type is not supported.
     * Override this method to support other type
     */
    protected AuthFlow createVerifier(@NonNull String channelType) {
        switch (channelType) {
            case CertificationEntity.TYPE_ALI:
                return new FaceAuthFlow();
            default:
                return null;
        }
    }


    //******************* AuthFlow listener ******************

    @Override
    public void onPass() {
        // Posting to the UI thread lets flows call back from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultShown) return;
                resultShown = true;

                authResult = AuthEvent.TYPE_START;

                //mark the current user as certified locally
                markUserCertified();
                showResult();
                //notify server
                submitCertification();

                loadUserIdentity();
            }
        });

    }

    /**
     * Marks the current user's type-2 certification entry as done, creating the list or the entry
     * as needed. The loop has no break, so if several type-2 entries exist, only the last one is
     * updated. With no type-2 entry, a new UserCertificationEntity(2, true) is appended.
     */
    private static void markUserCertified() {
        if (UserSession.getCurrentUser() == null) {
            return;
        }

        List<UserCertificationEntity> listEntity = UserSession.getCurrentUser().getCertificationListEntity();
        UserCertificationEntity certificationItem = null;
        if (listEntity == null) {
            //create
            listEntity= new ArrayList<>();
            UserSession.getCurrentUser().setCertificationListEntity(listEntity);
        } else {
            for (int i = 0; i < listEntity.size(); i++) {
                UserCertificationEntity entity = listEntity.get(i);
                if (entity.getCerType() == 2) {
                    certificationItem = entity;
                }
            }
        }
        if (certificationItem != null) {
            //update
            certificationItem.setCerStatus(true);
        } else {
            certificationItem = new UserCertificationEntity(2, true);
            listEntity.add(certificationItem);
        }
    }

    //notify server auth info
    private void submitCertification() {
        if (null == certEntity) return;

        // Server responses are ignored, because the pass page is already shown before this request
        // goes out.
        AuthApi.submitCertVerify(certEntity.transactionId, certEntity.certToken, certEntity.mScene,
                new ResponseCallbacks.ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {

                    }


                    @Override
                    public void onFail(Integer retcode, String retmsg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    private void loadUserIdentity() {
        AuthApi.fetchUserId(new ResponseCallbacks.ResponseCallback<UserIDEntity>() {
            @Override
            public void onSuccess(UserIDEntity userIDEntity) {
                showUserIdentity(userIDEntity);
            }

            @Override
            public void onFail(Integer retcode, String retmsg) {
            }

            @Override
            public void onNetworkError() {

            }

            public void showUserIdentity(UserIDEntity userIDEntity) {
                // The request completes asynchronously, so the screen may already be closing; a
                // null body is also skipped.
                if (isFinishing() || userIDEntity == null) {
                    return;
                }

                // Replaces the thank-you line with the masked name and ID number, and swaps the
                // image for the ID-card success picture.
                findViewById(R.id.fx_auth_id_divider).setVisibility(View.VISIBLE);
                findViewById(R.id.fx_auth_id_layout).setVisibility(View.VISIBLE);

                resultText2.setVisibility(View.GONE);
                idNameText.setText("真实姓名：" + userIDEntity.secretName);
                idNumberText.setText("身份证号："+ userIDEntity.secretCardNo);
                resultImage.setImageResource(R.drawable.fx_authentication_img_face_suceess_id_card);
            }
        });
    }

    @Override
    public void onFail(int code, String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultShown) return;
                resultShown = true;

                // AuthEvent.sequence is the non-pass result value that finish() later posts.
                authResult = AuthEvent.sequence;
                failCode = code;
                failMessage = msg;

                showResult();

                // Only code 1 closes the screen at once; codes 0 (retry) and 3 (no flow) leave the
                // failure page up with its return button.
                if (failCode == 1) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // A retry request is shown as a failure with code 0 and an empty message, so the screen
        // stays open.
        onFail(0, "");
    }
}
