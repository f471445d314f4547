/*
 * Lets the user edit a short declaration text and send it to the server. onCreate first builds the
 * save button in the top bar. showError then reads the current text from the "declaration" extra,
 * fills the editor and attaches a watcher that enables saving only while the text differs from the
 * original, and that updates a live character count. A tap on save trims the text, validates it
 * and sends it through NickNameRequest. On success the activity finishes with result code 1 and
 * the new text under "declaration".
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.StringValidate;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.utils.ValidationRule;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.user.session.NickNameRequest;

public class UpdateDeclarationActivity extends BaseUIActivity {
    private TextView countText;
    private EditText declarationEdit;
    /**
     * The starting text that edits are compared against. It is never null, because showError
     * replaces a missing extra with an empty string.
     */
    private String originalDeclaration = "";
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_update_declaration_activity);
        initSaveButton();
        showError();
    }

    private void showError() {
        countText = (TextView) findView(R.id.cp_update_declaration_text_num_tv);
        originalDeclaration = getIntent().getStringExtra("declaration");
        // A missing or empty extra becomes "", so the equals checks below never meet null.
        if (TextUtils.isEmpty(originalDeclaration)) {
            originalDeclaration = "";
        }
        declarationEdit = (EditText) findView(R.id.cp_update_declaration_et);
        // The text is set before the watcher is attached, so filling it does not enable the save
        // button. For the same reason the count is set by hand here.
        if (!TextUtils.isEmpty(originalDeclaration)) {
            declarationEdit.setText(originalDeclaration);
            declarationEdit.requestFocus();
            countText.setText(String.valueOf(originalDeclaration.length()));
        }
        declarationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the untrimmed text, so adding only spaces enables the button. The click
                // handler then trims the text and returns early, because it matches the original
                // again.
                if (originalDeclaration.equals(s.toString())) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
                // At 30 characters or more the cursor is hidden, but the length itself is not
                // limited here.
                if (s.length() >= 30) {
                    declarationEdit.setCursorVisible(false);
                } else {
                    declarationEdit.setCursorVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars, so a character outside the basic plane, such as many emoji,
                // counts as 2.
                countText.setText(String.valueOf(s.toString().length()));
            }
        });
    }

    /**
     * 初始化保存按钮
     */
    private void initSaveButton() {
        setTopBarTitle("");
        saveButton = new TextView(asActivity());
        saveButton.setText("");
        saveButton.setBackgroundResource(R.drawable.cp_update_declaration_save_btn);
        saveButton.setTextColor(getResources().getColor(R.color.fa_c_666666));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once whenever ClickThrottle.acceptClick1s rejects the tap.
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }

                final String text = declarationEdit.getText().toString().trim();
                if (originalDeclaration.equals(text)) {
                    return;
                }

                if (!validateDeclaration(text)) {
                    return;
                }

                // Disabled while the request is running so it cannot be sent twice. Both callbacks
                // enable it again.
                saveButton.setEnabled(false);
                NickNameRequest.buildRequest().addParam("declaration", text).execute(new NickNameRequest.NickNameRequestCallback() {
                    @Override
                    public void onBindSucceeded() {
                        saveButton.setEnabled(true);
                        returnResult(text);
                    }

                    @Override
                    public void onBindFailed() {
                        saveButton.setEnabled(true);
                    }
                });
            }
        });
        // Starts disabled, and only the text watcher enables it, once the text differs from the
        // original.
        saveButton.setEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.rightMargin = SystemUtils.dpToPx(asActivity(), 10f);
        setTopRightViewWithParams(saveButton, params);
    }

    /**
     * 结果回传
     */
    private void returnResult(String declaration) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("declaration", declaration);
        // Result code 1 with the saved, trimmed text under "declaration" is how the caller learns
        // about the change.
        setResult(1, resultIntent);
        finish();
    }

    /**
     * 校验输入个性
     *
     * @return 验证结果，true通过，false没通过
     */
    private boolean validateDeclaration(String declaration) {
        // Runs each rule in order and stops at the first one for which StringValidate.validate
        // returns true, then toasts that rule's message id. With the single "isEmpty" rule here, a
        // true result shows cp_reg_tip_declaration and returns false.
        boolean validateResult = true;
        int errorResId = 0;
        @SuppressWarnings("unchecked")
        ValidationRule<Integer>[] rules = new ValidationRule[]{
                new ValidationRule<Integer>("isEmpty", Integer.valueOf(R.string.cp_reg_tip_declaration), new Object[]{declaration})
        };

        for (ValidationRule<Integer> rule : rules) {
            if (StringValidate.validate(rule)) {
                errorResId = rule.value;
                validateResult = false;
                break;
            }
        }

        if (!validateResult) {
            ToastUtils.showShort(errorResId);
        }

        return validateResult;
    }
}
