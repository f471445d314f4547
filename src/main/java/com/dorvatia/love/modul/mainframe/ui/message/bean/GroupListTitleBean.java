/*
 * Section title row placed among group rows: it subclasses GroupInfoItemEntity but only holds
 * display text, and uses a title layout with no clickable views.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import com.dorvatia.love.R;

public class GroupListTitleBean extends GroupInfoItemEntity {
    public String text;

    public GroupListTitleBean(String text) {
        this.text = text;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_inner_group_title_item;
    }
}
