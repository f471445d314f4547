/*
 * Shows the reward for an invited friend from intent extras: the friend's name in the title, and
 * in the content either the reward text or, when an error text is given, that error instead. The
 * look button appears only with a redirect URL and opens it in the browser; either button closes
 * the activity.
 */
package com.dorvatia.love.modul.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.zaltatro.common.AppHelper;

/**
 * The reward of an invited friend: who joined, what I get, and a link to the invite page. With an
 * error text, the error is shown instead of the reward.
 */
public class InviteFriendDialogActivity extends FragmentActivity implements View.OnClickListener {

    private String redirectUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_invite_join_dialog);
        // A missing name or reward is passed to the format strings as empty text, so neither ever
        // shows as null.
        String name = getIntent().getStringExtra("KEY_INVITE_NAME");
        String reward = getIntent().getStringExtra("KEY_INVITE_REWARD");
        String error = getIntent().getStringExtra("KEY_ERROR_MSG");
        redirectUrl = getIntent().getStringExtra("KEY_REDIRECT_URL");
        ((TextView) findViewById(R.id.cp_invite_title_tv)).setText(
            getString(R.string.cp_invite_friend_title, name == null ? "" : name));
        ((TextView) findViewById(R.id.cp_invite_content_tv)).setText(TextUtils.isEmpty(error)
            ? getString(R.string.cp_invite_friend_reward, reward == null ? "" : reward) : error);
        TextView accept = (TextView) findViewById(R.id.cp_invite_accept_btn);
        accept.setText(R.string.cp_invite_friend_look);
        // Without a link the look button is hidden; onClick checks the link again before opening
        // it.
        accept.setVisibility(TextUtils.isEmpty(redirectUrl) ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(this);
        findViewById(R.id.cp_invite_refuse_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cp_invite_accept_btn && !TextUtils.isEmpty(redirectUrl)) {
            AppHelper.openBrowserWithOptions(this, redirectUrl, "", true, false, true);
        }
        finish();
    }
}
