/*
 * Collects a real name and an ID number, checks both locally, then runs two requests in sequence.
 * AuthApi.submitRealName returns a scene, a transaction id and an access token, and
 * AuthApi.queryCertToken uses the last two to fetch a token. That token, combined with the scene,
 * is passed to AppHelper.startAuthState. The loading indicator goes up once both checks pass, and
 * every callback path of the two requests takes it down again; the success path of the first does
 * so only by way of the second. An AuthEvent of TYPE_START closes the screen.
 */
package com.dorvatia.love.modul.authen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.IdCardValidator;
import com.dorvatia.love.common.utils.StringValidate;
import com.dorvatia.love.common.utils.ValidationRule;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks.ResponseCallback;
import com.dorvatia.love.modul.auth.entity.CertificationEntity;
import com.dorvatia.love.modul.auth.event.AuthEvent;
import com.dorvatia.love.modul.auth.flow.AuthFlow;
import com.dorvatia.love.modul.auth.flow.FaceAuthFlow;
import com.dorvatia.love.modul.authen.api.AuthApi;
import com.dorvatia.love.modul.authen.entity.ApplyResultEntity;
import com.dorvatia.love.modul.authen.entity.CertTokenEntity;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证
 */
public class RealNameAuthActivity extends BaseUIActivity implements View.OnClickListener {


    private FXInputEditText realNameInput;
    private FXInputEditText idNumberInput;
    private Button confirmButton;

    protected AuthFlow certPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_real_name_auth_activity);
        setTopBarTitle("实名认证");
        showError();
    }


    /**
     * Binds the two inputs and the confirm button and makes this activity the button's click
     * listener. It is called from onCreate after setContentView, because the views come from that
     * layout.
     */
    private void showError() {
        realNameInput = (FXInputEditText) findViewById(R.id.cp_auth_edt_realname);
        idNumberInput = (FXInputEditText) findViewById(R.id.cp_auth_edt_id);
        confirmButton = (Button) findViewById(R.id.cp_btn_confirm);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, so any click here submits the
        // current text of both inputs.
        submitAuth(realNameInput.getText(), idNumberInput.getText());
    }


    /**
     * Runs the name checks before the ID check and stops at the first failure. Each check shows
     * its own toast, so returning early needs no further message.
     */
    private void submitAuth(String realName, String IDNumber) {

        if (!validateRealName(realName)) {
            return;
        }

        if (!validateIdNumber(IDNumber)) {
            return;
        }
        showLoading();
        AuthApi.submitRealName(realName, IDNumber, new ResponseCallback<ApplyResultEntity>() {
            @Override
            public void onSuccess(ApplyResultEntity applyResultEntity) {
                onApplyResult(applyResultEntity);
            }

            public void onApplyResult(ApplyResultEntity applyResultEntity) {
                if (null == applyResultEntity) {
                    hideLoading();
                    ToastUtils.showShort(R.string.fa_register_recommend_data_empty);
                    return;
                }
                // Loading is left showing on purpose; fetchCertToken hides it when its own request
                // finishes.
                fetchCertToken(applyResultEntity.scene, applyResultEntity.transactionId, applyResultEntity.accessToken);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                hideLoading();
                ToastUtils.showShort(errorMessage);
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                ToastUtils.showShort(R.string.fa_no_network_tips);
            }
        });
    }

    /**
     * 初审通过后，拉取认证token并启动认证
     */
    private void fetchCertToken(final String scene, final String transactionId, final String accessToken) {
        AuthApi.queryCertToken(transactionId, accessToken, new ResponseCallback<CertTokenEntity>() {
            @Override
            public void onSuccess(CertTokenEntity certTokenEntity) {
                onCertTokenResult(certTokenEntity);
            }

            public void onCertTokenResult(CertTokenEntity certTokenEntity) {
                // Hidden before the null check so that both the empty branch and the success
                // branch clear the indicator.
                hideLoading();
                if (null == certTokenEntity) {
                    ToastUtils.showShort(R.string.fa_register_recommend_data_empty);
                    return;
                }
                // The scene comes from the earlier apply response, captured as a final parameter,
                // since the token response has no scene field.
                CertificationEntity certifyEntity = CertificationEntity.convertFromCertToken(certTokenEntity, scene);
                startAliAuth(certifyEntity);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                hideLoading();
                ToastUtils.showShort(errorMessage);
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                ToastUtils.showShort(R.string.fa_no_network_tips);
            }
        });
    }

    private void startAliAuth(CertificationEntity certifyEntity) {
        if (null == certifyEntity) {
            return;
        }
        if(certPresenter == null){
            certPresenter = new FaceAuthFlow();
        }
        AppHelper.startAuthState(RealNameAuthActivity.this, certifyEntity, 0);
        Log.d("rrrrrrrrrrrr", "startAliAuth: " + certifyEntity.transactionId);
    }


    /**
     * Any non-empty result from IdCardValidator.validate is treated as an error message. The
     * message about a length of 15 or 18 is swapped for the app's own string resource, and any
     * other message is shown unchanged.
     */
    private boolean validateIdNumber(String IDNumber) {
        String result = IdCardValidator.validate(IDNumber);
        if (!TextUtils.isEmpty(result)) {
            if ("身份证号码长度应该为15位或18位".equals(result)) {
                result = getString(R.string.fx_auth_enter_real_id);
            }
            ToastUtils.showShort(result);
            return false;
        }
        return true;
    }

    /**
     * Rules run in list order, and the first one that StringValidate.validate reports as failed
     * ends the loop; its rule.value is read back as the string resource for the toast. If the
     * isEmpty rule fails, only that message is shown, and the length rule (bounds 4 and 30) and
     * the character rule are never checked.
     */
    private boolean validateRealName(String realName) {
        List<ValidationRule> rules = new ArrayList<ValidationRule>();

        rules.add(new ValidationRule("isEmpty", R.string.fx_auth_enter_real_name, new Object[]{realName}));
        rules.add(new ValidationRule(false, "validateLength", R.string.fx_auth_real_name_length, new Object[]{realName, 4, 30}));
        rules.add(new ValidationRule(false, "chineseAndLetterAndNumber", R.string.fx_auth_reg_tip_not_realname, new Object[]{realName}));

        int resId = 0;
        boolean passed = true;
        for (ValidationRule rule : rules) {
            boolean failed = StringValidate.validate(rule);
            if (failed) {
                resId = (Integer) rule.value;
                passed = false;
                break;
            }
        }
        if (!passed) {
            ToastUtils.showShort(resId);
        }
        return passed;
    }

    /**
     * Closes this screen once an AuthEvent of TYPE_START arrives. Null events, events arriving
     * while the activity is already finishing, and other event types are ignored.
     */
    public void onEventMainThread(AuthEvent authEvent) {
        if (isFinishing() || null == authEvent) {
            return;
        }
        if (authEvent.type == AuthEvent.TYPE_START) {
            finish();
        }
    }
}
