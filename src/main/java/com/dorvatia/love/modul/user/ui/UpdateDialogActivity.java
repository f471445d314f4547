/*
 * Shows a title-less update screen: it inflates the update layout and looks up its two buttons and
 * three text views, but sets no text or listeners, and isForced stays false.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;

public class UpdateDialogActivity extends BaseUIActivity {

    private Button cancelButton;
    private Button updateButton;
    private TextView versionNameText;
    private TextView forceTip;
    private TextView newVersionTip;

    private boolean isForced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cp_update_activity);
        updateButton = (Button) findView(R.id.cp_btn_update);
        cancelButton = (Button) findView(R.id.cp_btn_cancle);
        versionNameText = (TextView) findView(R.id.cp_tv_version_name);
        forceTip = (TextView) findView(R.id.cp_tv_force_tip);
        newVersionTip = (TextView) findView(R.id.cp_tv_new_version_tip);
    }

}
