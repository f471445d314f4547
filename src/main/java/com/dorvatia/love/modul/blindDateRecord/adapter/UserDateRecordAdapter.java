/*
 * Shows a user's date records in a RecyclerView, each row holding the other guest, the matchmaker,
 * a record time and a status label. setRecords and appendRecords fill a list that the adapter
 * shares with the caller. onBindViewHolder passes the record at a position to the holder's bind,
 * then sets click handlers. Taps on the guest info area and on the matchmaker area both go to one
 * OnItemClickListener, which tells them apart by the view it receives.
 */
package com.dorvatia.love.modul.blindDateRecord.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.blindDateRecord.entity.RecordMatchEnty;
import com.dorvatia.love.modul.blindDateRecord.entity.RecordUserEntity;
import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.Date;
import java.util.List;

public class UserDateRecordAdapter extends RecyclerView.Adapter<UserDateRecordAdapter.UserRecordViewHolder> {
    /**
     * Backing list, kept as the same object the caller passed. Null means zero rows.
     */
    private List<UserDateRecordEntity> records;
    /**
     * Optional callback, checked for null at tap time.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(UserDateRecordAdapter.UserRecordViewHolder holder, int position) {
        bindRecordViewHolder(holder, position);
    }

    @Override
    public UserDateRecordAdapter.UserRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public void setRecords(List<UserDateRecordEntity> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void appendRecords(List<UserDateRecordEntity> records) {
        // A null or empty page is ignored, and no notify is sent.
        if (records == null || records.size() < 1) {
            return;
        }
        if (this.records == null) {
            this.records = records;
            notifyDataSetChanged();
        } else {
            this.records.addAll(records);
            // The start index is the old size. For example, 8 rows plus 4 new ones give
            // notifyItemRangeInserted(8, 4).
            notifyItemRangeInserted(this.records.size() - records.size(), records.size());
        }
    }

    public List<UserDateRecordEntity> getRecords() {
        return records;
    }

    public UserRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_blind_date_record_item, parent, false);
        return new UserRecordViewHolder(view);
    }

    /**
     * Both handlers pass the clicked view v, which is either userInfoLayout or matchmakerLayout,
     * together with the record at position as read when the tap happens.
     */
    public void bindRecordViewHolder(final UserRecordViewHolder holder, final int position) {
        holder.bind(records.get(position), position);
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, records.get(position), position);
                }
            }
        });
        holder.matchmakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, records.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return records == null ? 0 : records.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Holds one row's views, looked up once in the constructor.
     */
    public class UserRecordViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout userInfoLayout;
        LinearLayout matchmakerLayout;
        ImageView guestLogo;
        TextView guestNickname;
        TextView guestAge;
        TextView areaNameText;
        ImageView actorLogo;
        TextView actorNickname;
        TextView dateStatusText;
        TextView recordTimeText;

        public UserRecordViewHolder(View itemView) {
            super(itemView);
            userInfoLayout = itemView.findViewById(R.id.cp_date_user_info);
            matchmakerLayout = itemView.findViewById(R.id.cp_matchmaker_info);
            guestLogo = itemView.findViewById(R.id.cp_guest_logo);
            guestNickname = itemView.findViewById(R.id.cp_guest_nickname);
            guestAge = itemView.findViewById(R.id.cp_guest_age);
            areaNameText = itemView.findViewById(R.id.area_name_tv);
            actorLogo = itemView.findViewById(R.id.cp_actor_logo);
            recordTimeText = itemView.findViewById(R.id.cp_blind_date_record_time);
            actorNickname = itemView.findViewById(R.id.cp_actor_nickname);
            dateStatusText = itemView.findViewById(R.id.cp_date_status);
        }


        public void bind(UserDateRecordEntity record, int position) {
            if (record == null) {
                return;
            }
            RecordUserEntity guestUser = record.getConnectUser();
            // The guest is shown only when present with a kugouId above zero.
            if (guestUser != null && guestUser.getKugouId() > 0) {
                guestNickname.setText(guestUser.getName());
                String cityName = null;
                try {
                    // A null location makes this read throw. The error is logged and cityName
                    // stays null.
                    cityName = guestUser.getLocationEntity().cityName;
                } catch (Exception e) {
                    FxLogger.e("BlindDateRecordAdapter", e.getMessage());
                }
                // This check has no try around it; the explicit null check on the location guards
                // the province lookup instead.
                if (TextUtils.isEmpty(cityName) && guestUser.getLocationEntity() != null && !TextUtils.isEmpty(guestUser.getLocationEntity().provinceName)) {
                    cityName = guestUser.getLocationEntity().provinceName;
                }
                if (TextUtils.isEmpty(cityName)) {
                    areaNameText.setVisibility(View.GONE);
                } else {
                    areaNameText.setVisibility(View.VISIBLE);
                    areaNameText.setText(cityName);
                }
                // Age is shown only when positive. A sex of 1 selects the male background and
                // icon; any other value selects the female ones.
                if (guestUser.getAge() > 0) {
                    guestAge.setVisibility(View.VISIBLE);
                    guestAge.setText("" + guestUser.getAge());
                    guestAge.setBackgroundResource(guestUser.getSex() == 1 ? R.drawable.cp_user_card_male_age_bg : R.drawable.cp_user_card_female_age_bg);
                    Drawable ageDrawable = AppResources.getDrawable(guestUser.getSex() == 1 ? R.drawable.cp_pub_label_img_male : R.drawable.cp_pub_label_img_female);
                    // Bounds are set to the intrinsic size because setCompoundDrawables uses the
                    // drawable's bounds as set.
                    ageDrawable.setBounds(0, 0, ageDrawable.getIntrinsicWidth(), ageDrawable.getIntrinsicHeight());
                    guestAge.setCompoundDrawables(ageDrawable, null, null, null);
                } else {
                    guestAge.setVisibility(View.GONE);
                }
                // The placeholder avatar is chosen from the guest's sex through DefaultAvatarRes.
                AppHelper.getLoginListener().displayImageSimple(guestUser.getImg(), guestLogo, DefaultAvatarRes.getDefaultAvatarBySex(guestUser.getSex()));
            } else {
                // No other guest: a reused row shows an empty seat, not the previous record's guest.
                guestNickname.setText("");
                guestAge.setVisibility(View.GONE);
                areaNameText.setVisibility(View.GONE);
                // A null guest passes sex 0 to pick the placeholder avatar. A guest with a kugouId
                // of zero or below passes its own sex.
                AppHelper.getLoginListener().displayImageSimple("", guestLogo, DefaultAvatarRes.getDefaultAvatarBySex(guestUser == null ? 0 : guestUser.getSex()));
            }

            RecordMatchEnty match = record.getMatcherUser();
            // Matchmaker views are written only when a matcher is present. The nickname view shows
            // getDescMore rather than a name.
            if (match != null) {
                AppHelper.getLoginListener().displayImageSimple(match.getImg(), actorLogo, DefaultAvatarRes.getDefaultAvatarBySex(match.getSex()));
                actorNickname.setText(match.getDescMore());
            }
            // record time is given in seconds
            if (record.getTime() > 1) {
                // Multiplying by 1000L keeps the milliseconds in long arithmetic. For example,
                // 1,600,000,000 s becomes 1,600,000,000,000 ms.
                String time = DateFormatUtils.formatChatTime(new Date(record.getTime() * 1000L));
                if (!TextUtils.isEmpty(time)) {
                    recordTimeText.setVisibility(View.VISIBLE);
                    recordTimeText.setText(time);
                } else {
                    // An empty formatted time hides the label instead of showing blank text.
                    recordTimeText.setVisibility(View.GONE);
                }
            } else {
                recordTimeText.setVisibility(View.GONE);
            }

            // Status 4 and status 5 each show a fixed label. Any other status hides it.
            if (record.getStatus() == 4) {
                dateStatusText.setVisibility(View.VISIBLE);
                dateStatusText.setText("互相心动");
            } else if (record.getStatus() == 5) {
                dateStatusText.setVisibility(View.VISIBLE);
                dateStatusText.setText("牵手成功");
            } else {
                dateStatusText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Receives a tap on the guest area or the matchmaker area, with that view, the row's record
     * and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, UserDateRecordEntity entity, int position);
    }
}
