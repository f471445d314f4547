/*
 * Binds friend entries into invite rows with avatar, name, age badge, location, signature and an
 * invite button whose style depends on whether the friend has already been invited. Labels and
 * button backgrounds are loaded once per adapter. Each row gets a new drawable built from the
 * cached one's constant state. markInvited sets an item's flag and rebinds that row, which
 * switches its button to the already-invited style.
 */
package com.dorvatia.love.modul.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.chat.bean.InviteFriendGroupItem;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

public class InviteFriendGroupAdapter extends SimpleRecyclerAdapter<InviteFriendGroupItem> {

	private final String ageLabel = AppResources.getString(R.string.text_age);
	private final String alreadyInvitedLabel = AppResources.getString(R.string.already_invited);
	/**
	 * Template drawables that are never set on a view directly; bindData builds a new instance
	 * from each one's constant state, so every button gets its own Drawable object.
	 */
	private final Drawable disabledBackground = AppResources.getDrawable(R.drawable.bg_btn_disable);
	private final String inviteLabel = AppResources.getString(R.string.invite_member_text);
	private final Drawable joiningBackground = AppResources.getDrawable(R.drawable.cp_ground_members_joining);
	private final RoundedCorners avatarTransform = new RoundedCorners(DensityUtil.dpToPx(25));

	public InviteFriendGroupAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(@NonNull ItemViewHolder holder, @Nullable InviteFriendGroupItem item, int pos, int type) {
		// A null item returns at once, leaving the row's views as they were last bound.
		if (item == null) return;

		ImageView avatar = (ImageView) holder.findView(R.id.invite_friend_group_avatar);
		Glide.with(avatar.getContext()).load(item.getUserLogo())
				.apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(item.getSex()))
						.transforms(new CenterCrop(), avatarTransform)).into(avatar);

		((TextView) holder.findView(R.id.invite_friend_group_title)).setText(item.getNickName());
		TextView age = (TextView) holder.findView(R.id.invite_friend_group_user_age);

		// Same rule as the member list: the badge shows only for ages above 0, and only sex 1 and
		// 2 set a background and icon.
		if(item.getAge() > 0) {
			age.setText(String.format(AppResources.getString(R.string.text_age), item.getAge()));
			age.setVisibility(View.VISIBLE);
			if(item.getSex() == 1) {
				age.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
				Drawable d = context.getResources().getDrawable(R.drawable.cp_pub_label_img_male);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				age.setCompoundDrawables(d, null, null, null);
			} else if(item.getSex() == 2) {
				age.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
				Drawable d = context.getResources().getDrawable(R.drawable.cp_pub_label_img_female);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				age.setCompoundDrawables(d, null, null, null);
			}
		} else {
			age.setVisibility(View.GONE);
		}

		TextView location = (TextView) holder.findView(R.id.invite_friend_group_user_location);
		if(TextUtils.isEmpty(item.getLocation())) {
			location.setVisibility(View.GONE);
		}
		else {
			location.setVisibility(View.VISIBLE);
			location.setText(item.getLocation());
		}

		TextView inviteButton = (TextView) holder.findView(R.id.invite_friend_group_invite_btn);
		// Invited friends get the disabled background and already-invited text; all others get the
		// joining background and invite text.
		if (item.isInvited()) {
			inviteButton.setBackground(disabledBackground.getConstantState().newDrawable());
			inviteButton.setText(alreadyInvitedLabel);
		} else {
			inviteButton.setBackground(joiningBackground.getConstantState().newDrawable());
			inviteButton.setText(inviteLabel);
		}
		((TextView) holder.findView(R.id.invite_friend_group_user_sig)).setText(item.getDescp());
	}

	/**
	 * Positions outside 0 to items.size() - 1 are ignored, for example -1 or items.size().
	 * notifyItemChanged rebinds the row so the button shows the invited style.
	 */
	public void markInvited(int position) {
		if (position >= 0 && position < items.size()) {
			items.get(position).setInvited(true);
			notifyItemChanged(position);
		}
	}
}
