/*
 * Friend-apply row for a recycler list: a FriendInfoEntity that also carries an unread count, with
 * its own layout and a single clickable root view.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import com.dorvatia.love.R;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class FriendApplyItem extends FriendInfoEntity implements LayoutItem {

    /**
     * Set only through setUnreadCount and stays 0 until then.
     */
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.inner_friend_apply_item_root_view};
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_inner_friend_apply_item;
    }
}
