/*
 * Lets the user change their nickname. The current name comes in under the "nick_name" extra and
 * fills the edit box. A tap on save, throttled to one per second, trims the text and checks it. An
 * empty name shows a toast, and an unchanged name just closes the screen. Any other name is sent
 * with NickNameRequest, and only on success does the screen finish with result code 2 and the new
 * name under "nick_name".
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.user.session.NickNameRequest;

/**
 * Edits the nickname: an empty name is refused; a saved name goes back to the caller under
 * "nick_name".
 */
public class UpdateNickNameActivity extends BaseUIActivity {

    private EditText nickNameEdit;
    private TextView saveButton;
    private String originalNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_update_nickname_activity);
        setTopBarTitle(getString(R.string.cp_update_nickname_title));
        // A missing extra becomes "", so the unchanged-name check in save() never compares against
        // null.
        originalNickName = getIntent().getStringExtra("nick_name");
        if (originalNickName == null) {
            originalNickName = "";
        }
        nickNameEdit = (EditText) findView(R.id.cp_update_nickname_et);
        nickNameEdit.setText(originalNickName);
        saveButton = (TextView) findView(R.id.cp_update_nickname_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }
                save();
            }
        });
    }

    private void save() {
        // Trimmed, so "  Ann " counts as "Ann" and a name of only spaces counts as empty.
        final String text = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(getString(R.string.cp_update_nickname_empty));
            return;
        }
        if (text.equals(originalNickName)) {
            finish();
            return;
        }
        // Disabled during the request so a second save cannot start another one; both callbacks
        // enable it again.
        saveButton.setEnabled(false);
        NickNameRequest.buildRequest().addParam("nickName", text).execute(new NickNameRequest.NickNameRequestCallback() {
            @Override
            public void onBindSucceeded() {
                saveButton.setEnabled(true);
                Intent result = new Intent();
                result.putExtra("nick_name", text);
                setResult(2, result);
                finish();
            }

            @Override
            public void onBindFailed() {
                saveButton.setEnabled(true);
            }
        });
    }
}
