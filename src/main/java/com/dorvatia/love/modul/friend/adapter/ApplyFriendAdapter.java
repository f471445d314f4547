/*
 * RecyclerView adapter that shows friend application entries, one cp_apply_friend_item row each.
 * onCreateViewHolder and onBindViewHolder delegate to createItemHolder and bindItem. bindItem
 * hands the entry to ApplyViewHolder.bind, which fills the profile fields, hides those that are
 * empty, and styles a status label from the entry's applyStatus and the adapter's pageType. Taps
 * on the status label and on the avatar go to one OnApplyActionListener. The listener tells them
 * apart by the View passed with each call.
 */
package com.dorvatia.love.modul.friend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.friend.bean.AppplyCantInfoEntity;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class ApplyFriendAdapter extends RecyclerView.Adapter<ApplyFriendAdapter.ApplyViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and binding follow changes made
     * to that list.
     */
    List<AppplyCantInfoEntity> items;
    private OnApplyActionListener listener;
    /**
     * Only matters for status 0 entries: 0 shows them as a plain in-progress label, and any other
     * value shows them as a filled agree button.
     */
    private int pageType = 0;
    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ApplyFriendAdapter(Context context, List<AppplyCantInfoEntity> list) {
        this.items = list;
    }

    public void setPageType(int type){
        this.pageType = type;
    }

    public ApplyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_apply_friend_item, parent, false);
        return new ApplyViewHolder(view);
    }

    public void bindItem(ApplyViewHolder holder, int position) {
        // Guards against a null list and positions past its end; such rows are left as they are.
        if (items != null && position < items.size()) {
            AppplyCantInfoEntity bean = items.get(position);
            holder.bind(bean, position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ApplyViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private TextView nameView,ageView,locationView,tagView;
        private TextView statusView;
        private TextView signView;
        public ApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.cp_apply_friend_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.cp_apply_friend_item_name);
            ageView = (TextView) itemView.findViewById(R.id.cp_apply_friend_item_user_age);
            locationView = (TextView) itemView.findViewById(R.id.cp_apply_friend_item_user_location);
            tagView = (TextView) itemView.findViewById(R.id.cp_even_mac_tv);
            statusView = (TextView) itemView.findViewById(R.id.cp_apply_friend_item_status);
            signView = (TextView) itemView.findViewById(R.id.cp_apply_friend_item_user_sig);
        }

        public void bind(final AppplyCantInfoEntity entity, final int position){
            // A null entry leaves the recycled row showing whatever it held before.
            if(entity == null){
                return;
            }
            AppHelper.getLoginListener().displayImageSimple(entity.getUserLogo(),avatarView,DefaultAvatarRes.getDefaultAvatarBySex(entity.getSex()));
            if(!TextUtils.isEmpty(entity.getNickName())){
                nameView.setText(entity.getNickName());
                nameView.setVisibility(View.VISIBLE);
            }else{
                nameView.setVisibility(View.GONE);
            }
            // Negative ages show as 0. For example, an age of -1 displays "0".
            int age = 0;
            if(entity.getAge() >= 0){
                age = entity.getAge();
            }
            ageView.setText(String.valueOf(age));
            if(!TextUtils.isEmpty(entity.getLocation())){
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(entity.getLocation());
            }else{
                locationView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(entity.getUserTag())){
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(entity.getUserTag());
            }else{
                tagView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(entity.getDescp())){
                signView.setText(entity.getDescp());
                signView.setVisibility(View.VISIBLE);
            }else{
                signView.setVisibility(View.GONE);
            }
            // Stays empty for any status outside 0 to 3. For example, status 4 gets a blank label
            // on a transparent background in 999999 grey.
            String text = "";
            int color;
            Drawable drawable;
            // Status 0 is the only one whose label tap reaches the listener, so its look depends
            // on pageType.
            if(entity.getApplyStatus() == 0){
                if(pageType == 0) {
                    text = AppResources.getString(R.string.cp_friend_apply_ing);
                    drawable = AppResources.getDrawable(R.color.fa_transparent);
                    color = AppResources.getColor(R.color.fa_c_333333);
                }else{
                    text = AppResources.getString(R.string.cp_friend_apply_agree);
                    drawable = AppResources.getDrawable(R.drawable.bg_round_rect_ff7436_fe3559_btn);
                    color = AppResources.getColor(R.color.fa_c_ffffff);
                }
            }else{
                // Every non-zero status shares the same transparent background and grey text; only
                // the label differs for 1, 2 and 3.
                drawable = AppResources.getDrawable(R.color.fa_transparent);
                color = AppResources.getColor(R.color.fa_c_999999);
                if(entity.getApplyStatus() == 1){
                    text = "已添加";
                }else if(entity.getApplyStatus() == 2){
                    text = "已拒绝";
                }else if(entity.getApplyStatus() == 3){
                    text = "已过期";
                }
            }
            statusView.setText(text);
            statusView.setBackground(drawable);
            statusView.setTextColor(color);
            // Each bind installs fresh listeners that capture this bind's entity and position,
            // replacing those from the row's previous entry.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is checked at tap time, so an entry whose status changed in place
                    // away from 0 no longer reaches the listener.
                    if(entity.getApplyStatus() == 0 && listener != null){
                        listener.onItemAction(entity,statusView,position);
                    }
                    return;
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar taps reach the listener whatever the entry's status.
                    if(listener != null){
                        listener.onItemAction(entity,avatarView,position);
                    }
                    return;
                }
            });
        }

    }

    /**
     * True for both a null list and an empty one, since getItemCount returns 0 for each.
     */
    public boolean isEmpty() {
        return getItemCount() < 1;
    }
    /**
     * The view argument is either the status label or the avatar, which is how a listener tells an
     * action tap from a profile tap.
     */
    public interface OnApplyActionListener{
        void onItemAction(AppplyCantInfoEntity applyCanceInfoEntity, View view, int position);
    }

    public void setListener(OnApplyActionListener listener) {
        this.listener = listener;
    }
}
