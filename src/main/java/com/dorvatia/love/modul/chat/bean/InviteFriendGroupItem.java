/*
 * A friend entry for the invite list that adds an invited flag to the friend data. The flag starts
 * false and is set through InviteFriendGroupAdapter.markInvited. The invite button and the avatar
 * are the click targets.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class InviteFriendGroupItem extends FriendInfoEntity implements LayoutItem {

	@Override
	public int[] clickableViewIds() {
		return new int[]{R.id.invite_friend_group_invite_btn, R.id.invite_friend_group_avatar};
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_invite_friend_join_group;
	}

	/**
	 * Read by InviteFriendGroupAdapter to choose the button's background and label.
	 */
	private boolean invited = false;

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}
}
