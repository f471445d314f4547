/*
 * A group member shown in the preview layout, with its root view as the only click target; the
 * data fields are the same as in GroupMemberBean.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;

public class GroupMemberPreview extends GroupMemberBean{
    @Override
    public int getLayoutId() {
        return R.layout.view_group_member_preview;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.group_member_preview_item_root};
    }
}
