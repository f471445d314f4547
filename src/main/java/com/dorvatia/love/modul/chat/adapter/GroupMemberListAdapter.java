/*
 * Binds group member beans into list rows with avatar, name, signature, age badge, location and an
 * optional checkbox for picking members. Selection is held in a map keyed by member id, apart from
 * the views, so it survives row recycling. Each bind clears the checkbox listener, restores the
 * checked state from the map, then attaches a listener that adds or removes the member and
 * notifies the SelectionListener. setCheckable only affects rows bound after it is called. Section
 * titles for grouped display come from each item's group title.
 */
package com.dorvatia.love.modul.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.chat.bean.GroupMemberBean;
import com.dorvatia.love.modul.chat.decoration.ChatMemberSelection.SelectionChangeListener;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberListAdapter extends SimpleRecyclerAdapter<GroupMemberBean> implements SelectionChangeListener
{
	/**
	 * Keyed by getKugouId, so a duplicate id replaces its entry and the size counts distinct ids;
	 * the checked-change listener caps it at 10 entries.
	 */
	private Map<String, GroupMemberBean> selectedMembers = new HashMap<>();
	/**
	 * One rounded-corner transform with a 25dp radius, converted to pixels once and reused for
	 * every avatar load.
	 */
	private final RoundedCorners avatarTransform = new RoundedCorners(DensityUtil.dpToPx(25));
	private int leftMargin;
	private int rightMargin;
	/**
	 * When true, non-owner rows show a checkbox and a click anywhere on the row toggles it.
	 */
	private boolean checkable;
	private SelectionListener listener;

	public GroupMemberListAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(@NonNull ItemViewHolder holder, @Nullable final GroupMemberBean bean, int pos,int layoutId) {
		ImageView avatar = (ImageView) holder.findView(R.id.group_member_item_avatar);
		final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_check_memeber);

		// The owner never gets a visible checkbox, so the owner cannot be selected through it.
		checkBox.setVisibility(checkable && !bean.isOwner()?View.VISIBLE:View.GONE);

		Glide.with(avatar.getContext()).load(bean.getAvatarUrl())
				.apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(bean.getSex()))
						.transforms(new CenterCrop(), avatarTransform)).into(avatar);

		TextView isOwner=(TextView)holder.findView(R.id.tv_is_owner);
		FxLogger.debug("GroupMemberAdapter","checkMemberList containsKey " + selectedMembers.containsKey(bean.getKugouId()) + ",bean.getKugouId() = " + bean.getKugouId());

		// The old listener must be detached before setChecked; otherwise restoring state on a
		// recycled row would fire the previous row's listener and add or remove that row's member
		// instead.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedMembers.containsKey(bean.getKugouId()));
		isOwner.setVisibility(bean.isOwner() ? View.VISIBLE : View.GONE);

		((TextView) holder.findView(R.id.group_member_item_title)).setText(bean.getNickName());
		((TextView) holder.findView(R.id.group_member_item_user_sig)).setText(TextUtils.isEmpty(bean.getDescription()) ?
				AppResources.getString(R.string.text_defult_descp) : bean.getDescription());
		TextView location = (TextView) holder.findView(R.id.group_member_item_user_location);
		TextView age = (TextView) holder.findView(R.id.group_member_item_user_age);
		// The badge shows only for ages above 0; sex 1 and 2 pick the male or female background
		// and icon, and other values set neither.
		if(bean.getAge() > 0) {
			age.setText(String.format(AppResources.getString(R.string.text_age), bean.getAge()));
			age.setVisibility(View.VISIBLE);
			if(bean.getSex() == 1) {
				age.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
				Drawable d = context.getResources().getDrawable(R.drawable.cp_pub_label_img_male);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's intrinsic size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				age.setCompoundDrawables(d, null, null, null);
			} else if(bean.getSex() == 2) {
				age.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
				Drawable d = context.getResources().getDrawable(R.drawable.cp_pub_label_img_female);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				age.setCompoundDrawables(d, null, null, null);
			}
		} else {
			age.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(bean.getLocation())) {
			location.setVisibility(View.GONE);
		}
		else {
			location.setVisibility(View.VISIBLE);
			location.setText(bean.getLocation());
		}
		// Toggling the checkbox here runs the checked-change listener below, so a row click and a
		// box tap update the selection the same way.
		if (checkable) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					FxLogger.debug("GroupMemberAdapter","itemView Click mCbChoose.setChecked = " + !checkBox.isChecked());
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				FxLogger.debug("GroupMemberAdapter","isChecked = " + isChecked);
				FxLogger.debug("GroupMemberAdapter","bean.getKugouId = " + bean.getKugouId());
				FxLogger.debug("GroupMemberAdapter","kugouId "+bean.getKugouId());

				if (isChecked) {
					// At most 10 members can be selected
					if (selectedMembers.size() >= 10) {
						ToastUtils.showShort(String.format(AppResources.getString(R.string.invite_del_member), 10));
						checkBox.setChecked(false);
						FxLogger.debug("GroupMemberAdapter","checkMemberList.size()>=maxSelectNum;"+selectedMembers.size());
					} else {
						selectedMembers.put(bean.getKugouId(), bean);
						FxLogger.debug("GroupMemberAdapter","put bean.getKugouId() = " + bean.getKugouId());
					}
				} else {
					selectedMembers.remove(bean.getKugouId());
					FxLogger.debug("GroupMemberAdapter","remove bean.getKugouId() = " + bean.getKugouId());
				}
				// Runs after every change, including a rejected check at the cap.
				if (listener != null) {
					listener.onSelectionChanged();
				}
			}
		});
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	/**
	 * Only the map is cleared; no notify is sent, so visible checkboxes keep their state until the
	 * rows are bound again.
	 */
	public void clearSelection(){
		selectedMembers.clear();
	}

	public void setCheckable(boolean checkable){
		this.checkable = checkable;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public interface SelectionListener {
		void onSelectionChanged();
	}

	/**
	 * position must be a valid index into items; the title comes from the member's groupTitle.
	 */
	@Override
	public String getSectionTitle(int position)
	{
		return items.get(position).getGroupTitle();
	}

	/**
	 * Returns the live map, so changes the caller makes affect which rows are restored as checked.
	 */
	public Map<String, GroupMemberBean> getSelectedMembers(){
		return selectedMembers;
	}
}
