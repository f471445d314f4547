/*
 * Feeds a RecyclerView with rows for the users in blackUsers. The list is replaced by
 * setBlackUsers or grown by appendBlackUsers, and each row is inflated by createHolder and filled
 * by BlackUserHolder.bind. Taps on a row's avatar or cancel view go to one optional
 * BlackUserClickListener, set through setItemClickListener, together with the row's entry and
 * position. The field holds the caller's own list object, so changes made to that list elsewhere
 * change what the adapter shows.
 */
package com.dorvatia.love.modul.me.adapter;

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
import com.dorvatia.love.modul.me.entity.BlackInfoBean;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BlackUserAdapter extends RecyclerView.Adapter<BlackUserAdapter.BlackUserHolder> {

    /**
     * Null until a list is set or appended; getItemCount treats null as zero rows.
     */
    private List<BlackInfoBean.BlackUserInfo> blackUsers;

    private BlackUserClickListener itemClickListener;

    public BlackUserAdapter() {

    }


    @Override
    public BlackUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BlackUserHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Replaces the whole list and redraws every row; null is accepted and counts as empty.
     */
    public void setBlackUsers(List<BlackInfoBean.BlackUserInfo> blackUsers) {
        this.blackUsers = blackUsers;

        notifyDataSetChanged();
    }

    /**
     * Ignores null or empty input. With no list yet, the given list itself becomes the backing
     * list; otherwise its items are added to the end and only the new range is announced. For
     * example, 10 existing rows plus 5 appended gives size 15, so the insert starts at 15 - 5 = 10
     * with count 5.
     */
    public void appendBlackUsers(List<BlackInfoBean.BlackUserInfo> blackUsers) {
        if (blackUsers == null || blackUsers.size() < 1) {
            return;
        }
        if (this.blackUsers == null) {
            this.blackUsers = blackUsers;

            notifyDataSetChanged();
        } else {
            this.blackUsers.addAll(blackUsers);

            notifyItemRangeInserted(this.blackUsers.size() - blackUsers.size(), blackUsers.size());
        }
    }

    public List<BlackInfoBean.BlackUserInfo> getBlackUsers() {
        return blackUsers;
    }

    public BlackUserHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_black_user_item, parent, false);
        return new BlackUserHolder(view);
    }

    /**
     * Listeners are attached again on every bind because holders are recycled. The captured entry
     * and position are the ones bound here, so a click reports the row as it was at bind time.
     */
    public void bindHolder(final BlackUserHolder holder, final int position) {
        final BlackInfoBean.BlackUserInfo blackUserInfo = this.blackUsers.get(position);

        holder.bind(blackUserInfo);

        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped silently while no listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.cancelView, blackUserInfo, position);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.avatarView, blackUserInfo, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.blackUsers == null ? 0 : blackUsers.size();
    }

    public void setItemClickListener(BlackUserClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class BlackUserHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        TextView nameView;

        TextView ageView;

        TextView locationView;

        TextView blackTimeView;

        TextView cancelView;

        /**
         * One formatter per holder, in the device's default locale and time zone, showing
         * year/month/day hour:minute.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

        public BlackUserHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_visitor_avatar);
            nameView = itemView.findViewById(R.id.tv_visitor_name);
            ageView = itemView.findViewById(R.id.tv_black_user_age);
            locationView = itemView.findViewById(R.id.tv_black_user_location);
            blackTimeView = itemView.findViewById(R.id.tv_black_time);
            cancelView = itemView.findViewById(R.id.tv_cancle_black);

        }

        /**
         * A null entry leaves the views as they were from their last bind.
         */
        public void bind(BlackInfoBean.BlackUserInfo blackUserInfo) {
            if (blackUserInfo == null) {
                return;
            }
            // The placeholder avatar is picked from the user's sex value.
            AppHelper.getLoginListener().displayImageSimple(blackUserInfo.getUserLogo(), this.avatarView, DefaultAvatarRes.getDefaultAvatarBySex(blackUserInfo.getSex()));
            this.nameView.setText(TextUtils.isEmpty(blackUserInfo.getNickName()) ? "" : blackUserInfo.getNickName());

            this.ageView.setText(String.format(AppResources.getString(R.string.text_age), Math.max(blackUserInfo.getAge(), 0)));
            // An age of zero or below hides the age badge. A positive age is shown as the bare
            // number, with the male style for sex 1, the female style for sex 2, and no style
            // change for any other value.
            if (blackUserInfo.getAge() > 0) {
                this.ageView.setVisibility(View.VISIBLE);
                this.ageView.setText("" + blackUserInfo.getAge());
                if (blackUserInfo.getSex() == 1) {
                    ageView.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
                    Drawable drawable = AppResources.getResources().getDrawable(R.drawable.cp_pub_label_img_male);
                    // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                    // intrinsic width and height before it is attached on the left.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    ageView.setCompoundDrawables(drawable, null, null, null);
                } else if (blackUserInfo.getSex() == 2) {
                    ageView.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
                    Drawable drawable = AppResources.getResources().getDrawable(R.drawable.cp_pub_label_img_female);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    ageView.setCompoundDrawables(drawable, null, null, null);

                }

            } else {
                this.ageView.setVisibility(View.GONE);
            }

            // An empty or null location hides the location view instead of showing blank text.
            if (!TextUtils.isEmpty(blackUserInfo.getLocation())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(blackUserInfo.getLocation());
            } else {
                locationView.setVisibility(View.GONE);

            }

            // The time is shown only when it is positive. Multiplying by 1000L keeps the product
            // in long arithmetic, so large second counts turn into milliseconds without wrapping.
            if (blackUserInfo.getBlackTime() > 0) {
                // the black time is in seconds
                String blackTime = dateFormat.format(blackUserInfo.getBlackTime() * 1000L);

                this.blackTimeView.setText(String.format(AppResources.getString(R.string.text_black_time), blackTime));
            }
        }
    }

    /**
     * Receives the tapped view (avatar or cancel), the row's entry and its adapter position.
     */
    public interface BlackUserClickListener {
        void onItemClick(View view, BlackInfoBean.BlackUserInfo blackUserInfo, int position);
    }
}
