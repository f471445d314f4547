/*
 * Binds a mixed RecyclerView list of friends, a friend-request entry and a trailing footer that
 * shows a total count, picking the binder by layout id. bindData casts the item to the footer or
 * request subtype according to that layout, so each item's type and its layout must match.
 * addFriends inserts a batch of new friends just before the last item and adds the batch size to
 * the footer's count. isEmpty counts only the rows that are neither request nor footer rows.
 */
package com.dorvatia.love.modul.mainframe.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.badgesys.view.RedDotView;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendApplyItem;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendListFooterItem;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

import java.util.List;

public class FriendListAdapter extends SimpleRecyclerAdapter<FriendInfoEntity> {

    /**
     * The format strings are read once per adapter instance; the age and total-count values are
     * filled in later with String.format.
     */
    private final String ageFormat = AppResources.getString(R.string.text_age);

    private final String totalCountFormat = AppResources.getString(R.string.text_friend_total_count);

    /**
     * One shared transform rounds corners by 25dp converted to pixels and is applied after a
     * center crop to every avatar.
     */
    private final RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(25));

    public FriendListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable FriendInfoEntity item, int position, int layoutId) {
        // A null item binds nothing, so the recycled view keeps whatever it showed before.
        if (item == null) {
            return;
        }
        // The layout id decides the cast, so a footer or apply layout paired with an item of
        // another type would throw ClassCastException. Layouts not listed here are left unbound.
        if (layoutId == R.layout.view_friend_list_footer) {
            bindFooter(holder, (FriendListFooterItem) item, position);
        } else if (layoutId == R.layout.view_inner_friend_item) {
            bindFriend(holder, item, position);
        } else if (layoutId == R.layout.view_inner_friend_apply_item) {
            bindApply(holder, (FriendApplyItem) item, position);
        }
    }

    private void bindFooter(ItemViewHolder holder, FriendListFooterItem footer, int position) {
        TextView totalCountTv = (TextView) holder.findView(R.id.total_count_tv);
        // A count of zero or less hides the label instead of showing zero; for example, a count of
        // 12 is passed as the single argument of the format.
        if (footer.getCount() > 0) {
            totalCountTv.setVisibility(View.VISIBLE);
            totalCountTv.setText(String.format(totalCountFormat, footer.getCount()));
        } else {
            totalCountTv.setVisibility(View.GONE);
        }
    }

    private void bindFriend(ItemViewHolder holder, FriendInfoEntity item, int position) {
        ImageView userAvatar = (ImageView) holder.findView(R.id.inner_friend_item_avatar);
        // Glide shows a default avatar chosen by sex until the logo loads, then center-crops it
        // and rounds the corners.
        Glide.with(userAvatar.getContext())
                .load(item.getUserLogo())
                .apply(new RequestOptions()
                    .placeholder(DefaultAvatarRes.getDefaultAvatarBySex(item.getSex()))
                    .transforms(new CenterCrop(), roundedCorners))
                .into(userAvatar);

        ((TextView) holder.findView(R.id.inner_friend_item_title)).setText(item.getNickName());

        TextView userAge = (TextView) holder.findView(R.id.inner_friend_item_user_age);
        // Both visibility and text are set on each bind, because a recycled row may still be GONE
        // from an earlier friend with no age.
        if (item.getAge() > 0) {
            userAge.setVisibility(View.VISIBLE);
            userAge.setText(String.format(ageFormat, item.getAge()));

            if (item.getSex() == 1) {  //男
                userAge.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
                // setCompoundDrawables draws only within the bounds already set on the drawable,
                // so the bounds are set to its intrinsic size first.
                Drawable drawable = context.getResources().getDrawable(R.drawable.cp_pub_label_img_male);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                userAge.setCompoundDrawables(drawable, null, null, null);
            } else if (item.getSex() == 2) { // 女
                userAge.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
                Drawable drawable = context.getResources().getDrawable(R.drawable.cp_pub_label_img_female);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                userAge.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            userAge.setVisibility(View.GONE);
        }

        TextView userLocation = (TextView) holder.findView(R.id.inner_friend_item_user_location);
        if (!TextUtils.isEmpty(item.getLocation())) {
            userLocation.setVisibility(View.VISIBLE);
            userLocation.setText(item.getLocation());
        } else {
            userLocation.setVisibility(View.GONE);
        }

        // There are three status areas: the dating row with its animation, the online label, and
        // the last-online text. Each branch below sets all three visibilities, so a recycled row
        // never keeps another friend's status.
        LinearLayout datingLayout = (LinearLayout) holder.findView(R.id.cp_dating_layout);
        ImageView datingAnim = (ImageView) holder.findView(R.id.cp_dating_anim);

        LinearLayout onlineLayout = (LinearLayout) holder.findView(R.id.cp_online_status_layout);
        TextView onlineStatus = (TextView) holder.findView(R.id.inner_friend_item_user_status_text);

        TextView lastOnlineTime = (TextView) holder.findView(R.id.inner_friend_item_last_time);

        //1：在线；2：约会中；3：刚刚在线；其他：显示最后在线时间
        if (item.getOnlineStatus() == 2) {
            datingLayout.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);
            lastOnlineTime.setVisibility(View.GONE);
            // The drawable is cast to AnimationDrawable and started. Any exception here, such as a
            // failed cast, is swallowed, so the row still binds without the animation.
            try {
                AnimationDrawable anim = (AnimationDrawable) AppResources.getResources().getDrawable(R.drawable.cp_common_blind_date_anim);
                if (anim != null && datingAnim != null) {
                    datingAnim.setBackground(anim);
                    anim.start();
                }
            } catch (Exception e) {
            }

        } else if (item.getOnlineStatus() == 1) {
            // Statuses 1 and 3 share the online label and differ only in its text and background
            // drawable.
            datingLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            lastOnlineTime.setVisibility(View.GONE);
            onlineStatus.setText("在线");
            onlineStatus.setBackground(AppResources.getResources().getDrawable(R.drawable.bg_online_status_online));
        } else if (item.getOnlineStatus() == 3) {
            datingLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            lastOnlineTime.setVisibility(View.GONE);
            onlineStatus.setBackground(AppResources.getResources().getDrawable(R.drawable.bg_just_online_coner_8dp));
            onlineStatus.setText("刚刚在线");
        } else {
            // Any other status hides all three areas. It then shows the last-online text only when
            // that text is non-empty, so a null or empty value leaves the whole status area
            // hidden.
            datingLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.GONE);
            lastOnlineTime.setVisibility(View.GONE);
            String onlineTime = item.getLastOnlineTime();
            if (!TextUtils.isEmpty(onlineTime)) {
                lastOnlineTime.setVisibility(View.VISIBLE);
                lastOnlineTime.setText(onlineTime);
            }
        }

        ((TextView) holder.findView(R.id.inner_friend_item_user_sig)).setText(item.getDescp());

    }

    /**
     * The title is fixed. The red dot shows the unread count only when it is positive; otherwise
     * it is hidden and its text reset to 0.
     */
    public void bindApply(ItemViewHolder holder, FriendApplyItem applyItem, int position) {
        TextView titleTV = (TextView) holder.findView(R.id.inner_friend_apply_item_title);
        RedDotView unreadCountView = (RedDotView) holder.findView(R.id.cp_new_friend_red_dot);

        titleTV.setText("新的朋友");
        if (applyItem.getUnreadCount() > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setText(String.valueOf(applyItem.getUnreadCount()));
        } else {
            unreadCountView.setVisibility(View.GONE);
            unreadCountView.setText(String.valueOf(0));
        }
    }

    public void addFriends(List<FriendInfoEntity> items) {
        // This works only when the list already has at least one item; on an empty list the new
        // friends are not added. The last item is taken as the footer, and the batch goes in at
        // its index so that item stays last.
        if (this.items.size() > 0) {
            int footIndex = this.items.size() - 1;
            FriendInfoEntity entity = this.items.get(footIndex);
            if (entity instanceof FriendListFooterItem) {
                // The footer count grows by the batch size; for example, a footer at 10 plus 5 new
                // friends gives 15.
                FriendListFooterItem footer = (FriendListFooterItem) this.items.get(footIndex);
                ((FriendListFooterItem) this.items.get(footIndex)).setCount(items.size() + footer.getCount());
            }
            // The batch is inserted before the last item whether or not that item is a footer.
            this.items.addAll(footIndex, items);
            // After the inserted range is notified, the last position is refreshed so the footer
            // redraws with its new count.
            notifyItemRangeInserted(footIndex, items.size());
            notifyItemChanged(this.items.size() - 1);
        }
    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        if (items == null) {
            return true;
        }
        int totalSize = items.size();
        // The count starts from the full size and subtracts each request and footer row. For
        // example, [request, footer] gives 2 - 2 = 0, so the list is empty.
        for (int i = 0; i < items.size(); i++){
            if (items.get(i) instanceof FriendApplyItem){
                totalSize--;
                continue;
            }
            if (items.get(i) instanceof FriendListFooterItem){
                totalSize--;
                continue;
            }
        }
        return totalSize > 0? false:true;
    }
}
