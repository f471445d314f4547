/*
 * Edits the user's WeChat account and returns it to the caller. It starts from the
 * "weixin_account" extra, and on save checks that the input is non-empty and uses only letters,
 * digits, underscore and hyphen. It then sends the value through NickNameRequest. Only when the
 * server call succeeds does it return the account with result code 3 and finish.
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.session.NickNameRequest;

import java.util.regex.Pattern;

public class UpdateWeixinAccountActivity extends BaseUIActivity {
    private EditText accountEdit;
    /**
     * Holds the incoming extra, or "" when it is missing. Save overwrites it with the edit text,
     * and returnAccount sends it back.
     */
    private String account = "";
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_update_weixin_account_activity);
        // The save button's click reads accountEdit, which loadAccount assigns. Both run in
        // onCreate, before any click can happen.
        setupSaveButton();
        loadAccount();
        EventReporter.onEvent("qb_wechat_alter_page_show");
    }

    private void loadAccount() {
        account = getIntent().getStringExtra("weixin_account");
        // A missing or empty extra becomes "", so the field starts blank and unfocused.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        accountEdit = (EditText) findView(R.id.cp_update_weixin_account_et);
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.requestFocus();
        }
    }

    private void setupSaveButton() {
        setTopBarTitle("微信号");
        saveButton = new TextView(asActivity());
        saveButton.setText("保存");
        saveButton.setTextColor(getResources().getColor(R.color.fa_c_666666));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within one second is dropped, which avoids sending the same request
                // twice.
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }
                // The text is not trimmed, so a leading or trailing space fails the character
                // check.
                account = accountEdit.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showShort("请输入你的微信号");
                    return;
                }
                if (isValidAccount(account)) {
                    showError();
                } else {
                    ToastUtils.showShort("只能填写数字、字母、下划线和减号哦");
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.rightMargin = SystemUtils.dpToPx(asActivity(), 10.0F);
        setTopRightViewWithParams(saveButton, params);
    }

    private void returnAccount() {
        Intent intent = new Intent();
        intent.putExtra("weixin_account", account);
        // The caller reads the account from the "weixin_account" extra.
        setResult(3, intent);
        finish();
    }

    /**
     * On failure nothing happens here, and the screen stays open with the typed text.
     */
    public void showError() {
        NickNameRequest.buildRequest().addParam("weixinAccount", account)
                .execute(new NickNameRequest.NickNameRequestCallback(12) {
                    @Override
                    public void onBindSucceeded() {
                        EventReporter.onEvent("qb_wechat_alter_success");
                        ToastUtils.showShort("编辑成功");
                        returnAccount();
                    }

                    @Override
                    public void onBindFailed() {

                    }
                });
    }

    public boolean isValidAccount(String account) {
        // Finding any character outside the allowed set makes the account invalid. "ab_c-1"
        // passes, while "ab c" and "ab.c" fail.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9_\\-]");
        return !pattern.matcher(account).find();
    }
}
