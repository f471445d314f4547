/*
 * Shows a group invite that arrives in the intent as a serialized InviteEnterGroupMsg: the owner's
 * name and the group name in the title, and the member and girl counts in the content. Without the
 * message or its group info, the activity finishes at once. The accept button, relabelled as look,
 * opens the group's details by id; either button then closes the activity.
 */
package com.dorvatia.love.modul.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;

/**
 * A group owner invites me into the group (an IM command): look opens the group's details, where
 * joining is done.
 */
public class InviteAddGroupDialogActivity extends FragmentActivity implements View.OnClickListener {

    private InviteEnterGroupMsg inviteMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_invite_join_dialog);
        inviteMsg = (InviteEnterGroupMsg) getIntent().getSerializableExtra("KEY_INVITE_ADD_GROUP_MSG");
        // Finishing here also leaves both buttons without listeners, so onClick only runs when the
        // message and its group info are present.
        if (inviteMsg == null || inviteMsg.groupInfoVO == null) {
            finish();
            return;
        }
        InviteEnterGroupMsg.GroupInfoEntity group = inviteMsg.groupInfoVO;
        ((TextView) findViewById(R.id.cp_invite_title_tv)).setText(
            getString(R.string.cp_invite_group_title, group.masterName, group.getGroupName()));
        ((TextView) findViewById(R.id.cp_invite_content_tv)).setText(
            getString(R.string.cp_invite_group_content, group.getMemberSize(), group.getGirlSize()));
        ((TextView) findViewById(R.id.cp_invite_accept_btn)).setText(R.string.cp_invite_group_look);
        findViewById(R.id.cp_invite_accept_btn).setOnClickListener(this);
        findViewById(R.id.cp_invite_refuse_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cp_invite_accept_btn) {
            InviteEnterGroupMsg.GroupInfoEntity group = inviteMsg.groupInfoVO;
            // The owner's numeric id is passed as text.
            ActivityNavigator.openGroupDetailsById(this, group.groupId, String.valueOf(group.masterId));
        }
        finish();
    }
}
