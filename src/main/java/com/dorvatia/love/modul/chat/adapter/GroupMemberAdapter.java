/*
 * Binds group member preview cells: an entry whose nickname matches the invite text gets the add
 * icon, an entry matching the delete text with a fixed id string gets the delete icon, and every
 * other entry gets its avatar loaded by Glide with a rounded transform. Owners also get a visible
 * tag and a name prefix chosen by sex.
 */
package com.dorvatia.love.modul.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.chat.bean.GroupMemberPreview;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

public class GroupMemberAdapter extends SimpleRecyclerAdapter<GroupMemberPreview>{
    private String inviteText = AppResources.getString(R.string.invite_member_text);
    private String deleteText = AppResources.getString(R.string.delete_member_text);
    private final String femaleOwnerPrefix = AppResources.getString(R.string.female_group_owner_prefix);
    private final String maleOwnerPrefix = AppResources.getString(R.string.male_group_owner_prefix);
    private final RoundedCorners circleTransform = new RoundedCorners(DensityUtil.dpToPx(25));

    public GroupMemberAdapter(Context context){
        super(context);

    }


    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable GroupMemberPreview t, int position, int type) {
        String userNickName = t.getNickName();
        ImageView avatar = (ImageView)holder.findView(R.id.group_member_preview_item_avatar);
        // Clears any Glide request still pending on this recycled view, so that a late load cannot
        // overwrite the icon set below.
        Glide.with(avatar.getContext()).clear(avatar);
        if (inviteText.equals(userNickName)) {
            avatar.setImageResource(R.drawable.icon_pub_msg_icon_add_circle);

        } else if("-0x100001".equals(t.getKugouId()) && deleteText.equals(userNickName)){
            avatar.setImageResource(R.drawable.icon_pub_msg_icon_delete_circle);

        } else {
            Glide.with(avatar.getContext()).load(t.getAvatarUrl()).apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(t.getSex()))
                .transforms(new CenterCrop(), circleTransform)).into(avatar);

        }
        // 群主标签
        ImageView ownerTag = (ImageView) holder.findView(R.id.group_owner_tag);

        TextView userName = (TextView) holder.findView(R.id.group_member_preview_user_name);
        // Sex 2 selects the female owner prefix; any other value selects the male one.
        String ownerPrefixText = t.getSex() == 2 ? femaleOwnerPrefix : maleOwnerPrefix;
        if (t.isOwner()) {
            ownerTag.setVisibility(View.VISIBLE);
            userName.setText(ownerPrefixText + userNickName);
        } else {
            ownerTag.setVisibility(View.GONE);
            userName.setText(userNickName);
        }
    }


}
