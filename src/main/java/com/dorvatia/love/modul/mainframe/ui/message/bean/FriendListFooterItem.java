/*
 * Footer row for the friend list: a FriendInfoEntity subtype holding a count, with its own footer
 * layout.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import com.dorvatia.love.R;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class FriendListFooterItem extends FriendInfoEntity implements LayoutItem {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int[] clickableViewIds() {
        // An empty array marks the footer as having no clickable views at all.
        return new int[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_friend_list_footer;
    }
}
