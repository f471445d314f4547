/*
 * Shows match records in a RecyclerView, each row holding a female guest, a male guest, a status
 * label and a record time. setRecords installs a whole list and appendRecords grows it, and
 * getItemCount reads that same list, so the adapter shares it with the caller who passed it in.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder passes the record at a position
 * to the holder's bind. It then attaches a click handler to each guest area that reports through
 * the single registered OnItemClickListener. When a guest is absent, bind blanks that seat, so a
 * recycled row does not keep the previous record's guest.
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
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;
import com.dorvatia.love.modul.blindDateRecord.entity.RecordUserEntity;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MatchDateRecordAdapter extends RecyclerView.Adapter<MatchDateRecordAdapter.MatchRecordViewHolder> {
    /**
     * Backing list. Null counts as zero rows. The list handed to setRecords or appendRecords is
     * kept as the same object, and later appends add to it in place.
     */
    private List<MatchDateRecordEntity> records;
    /**
     * Optional. The click handlers read it only when a tap happens, so a listener set after rows
     * are bound still receives those taps.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(MatchDateRecordAdapter.MatchRecordViewHolder holder, int position) {
        bindRecordViewHolder(holder, position);
    }

    @Override
    public MatchDateRecordAdapter.MatchRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public void setRecords(List<MatchDateRecordEntity> records) {
        // Replaces the whole list and redraws every row. Passing null leaves zero rows.
        this.records = records;
        notifyDataSetChanged();
    }

    public void appendRecords(List<MatchDateRecordEntity> records) {
        // A null or empty page is ignored, and no notify is sent.
        if (records == null || records.size() < 1) {
            return;
        }
        if (this.records == null) {
            // With no list yet, the incoming list itself becomes the backing list.
            this.records = records;
            notifyDataSetChanged();
        } else {
            this.records.addAll(records);
            // The start index is the size after adding minus the added count, which is the old
            // size. For example, 10 existing rows plus 5 new ones give notifyItemRangeInserted(10,
            // 5), so only the new rows are bound.
            notifyItemRangeInserted(this.records.size() - records.size(), records.size());
        }
    }

    public List<MatchDateRecordEntity> getRecords() {
        return records;
    }

    public MatchRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Every row uses this
        // one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_match_making_record_item, parent, false);
        return new MatchRecordViewHolder(view);
    }

    /**
     * Binds the record and then sets new handlers on both guest areas on every bind. Each handler
     * reads records.get(position) at tap time and passes the tapped guest layout, so the callee
     * can tell the female seat from the male seat.
     */
    public void bindRecordViewHolder(final MatchRecordViewHolder holder, final int position) {
        holder.bind(records.get(position));
        holder.femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.femaleLayout, records.get(position), position);
                }
            }
        });
        holder.maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.maleLayout, records.get(position), position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views, looked up once in the constructor so that bind does no view searches.
     */
    public class MatchRecordViewHolder extends RecyclerView.ViewHolder {
        TextView recordTimeText;
        TextView dateStatusText;
        LinearLayout femaleLayout;
        ImageView femaleLogo;
        TextView femaleNickname;
        TextView femaleAge;
        TextView femaleAreaName;

        LinearLayout maleLayout;
        ImageView maleLogo;
        TextView maleNickname;
        TextView maleAge;
        TextView maleAreaName;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

        public MatchRecordViewHolder(View itemView) {
            super(itemView);
            femaleLayout = itemView.findViewById(R.id.cp_female_guest_ll);
            maleLayout = itemView.findViewById(R.id.cp_male_guest_ll);
            femaleLogo = itemView.findViewById(R.id.cp_female_guest_logo);
            femaleNickname = itemView.findViewById(R.id.cp_female_guest_nickname);
            femaleAge = itemView.findViewById(R.id.cp_female_guest_age);
            femaleAreaName = itemView.findViewById(R.id.cp_female_guest_area_name);
            maleLogo = itemView.findViewById(R.id.cp_male_guest_logo);
            maleNickname = itemView.findViewById(R.id.cp_male_guest_nickname);
            maleAge = itemView.findViewById(R.id.cp_male_guest_age);
            maleAreaName = itemView.findViewById(R.id.cp_male_guest_area_name);
            recordTimeText = itemView.findViewById(R.id.cp_blind_date_record_time);
            dateStatusText = itemView.findViewById(R.id.cp_date_status);
        }

        /**
         * A null entity returns at once and leaves the row as it was last bound.
         */
        public void bind(MatchDateRecordEntity entity) {
            if (entity == null) {
                return;
            }
            // A guest is shown only when present with a kugouId above zero. Otherwise the else
            // branch blanks the seat.
            if (entity.getFemale() != null && entity.getFemale().getKugouId() > 0) {
                RecordUserEntity female = entity.getFemale();
                femaleNickname.setText(female.getName());
                String cityName = null;
                try {
                    // A null location makes this read throw. The catch logs the error and leaves
                    // cityName null, so the province fallback below still runs.
                    cityName = female.getLocationEntity().cityName;
                } catch (Exception e) {
                    FxLogger.e("MatchMakingRecordAdapter", e.getMessage());
                }
                try {
                    // Falls back to the province name when the city is empty. For example, an
                    // empty city with a non-empty province shows the province.
                    if (TextUtils.isEmpty(cityName) && female.getLocationEntity() != null && !TextUtils.isEmpty(female.getLocationEntity().provinceName)) {
                        cityName = female.getLocationEntity().provinceName;
                    }
                } catch (Exception e) {
                    femaleAreaName.setVisibility(View.GONE);
                }
                // The area label is hidden when neither the city nor the province has text.
                if (TextUtils.isEmpty(cityName)) {
                    femaleAreaName.setVisibility(View.GONE);
                } else {
                    femaleAreaName.setVisibility(View.VISIBLE);
                    femaleAreaName.setText(cityName);
                }
                // Age is shown only when positive. A sex of 1 selects the male background and
                // icon; any other value selects the female ones, whichever seat is being bound.
                if (female.getAge() > 0) {
                    femaleAge.setVisibility(View.VISIBLE);
                    femaleAge.setText("" + female.getAge());
                    femaleAge.setBackgroundResource(female.getSex() == 1 ? R.drawable.cp_user_card_male_age_bg : R.drawable.cp_user_card_female_age_bg);
                    Drawable ageDrawable = AppResources.getDrawable(female.getSex() == 1 ? R.drawable.cp_pub_label_img_male : R.drawable.cp_pub_label_img_female);
                    // setCompoundDrawables uses the drawable's bounds as set, so they are set to
                    // its intrinsic size first.
                    ageDrawable.setBounds(0, 0, ageDrawable.getIntrinsicWidth(), ageDrawable.getIntrinsicHeight());
                    femaleAge.setCompoundDrawables(ageDrawable, null, null, null);
                } else {
                    femaleAge.setVisibility(View.GONE);
                }
                AppHelper.getLoginListener().displayImageSimple(female.getImg(), femaleLogo, R.drawable.cp_default_female_circle);
            } else {
                // No female guest: a reused row shows an empty seat, not the previous record's guest.
                femaleNickname.setText("");
                femaleAge.setVisibility(View.GONE);
                femaleAreaName.setVisibility(View.GONE);
                AppHelper.getLoginListener().displayImageSimple("", femaleLogo, R.drawable.cp_default_female_circle);
            }

            if (entity.getMale() != null && entity.getMale().getKugouId() > 0) {
                RecordUserEntity male = entity.getMale();
                maleNickname.setText(male.getName());
                // Negative ages are clamped to 0 and written back into the entity. The male age
                // label is therefore always visible, so an age of -3 displays as 0.
                male.setAge(Math.max(0, male.getAge()));
                maleAge.setVisibility(View.VISIBLE);
                maleAge.setText(male.getAge() + "");
                maleAge.setBackgroundResource(male.getSex() == 1 ? R.drawable.cp_user_card_male_age_bg : R.drawable.cp_user_card_female_age_bg);
                Drawable ageDrawable = AppResources.getDrawable(male.getSex() == 1 ? R.drawable.cp_pub_label_img_male : R.drawable.cp_pub_label_img_female);
                ageDrawable.setBounds(0, 0, ageDrawable.getIntrinsicWidth(), ageDrawable.getIntrinsicHeight());
                maleAge.setCompoundDrawables(ageDrawable, null, null, null);
                String cityName = null;
                try {
                    // Same lookup as the female seat, but an exception here is dropped without
                    // logging.
                    cityName = male.getLocationEntity().cityName;
                } catch (Exception e) {
                }
                try {
                    if (TextUtils.isEmpty(cityName) && male.getLocationEntity() != null && !TextUtils.isEmpty(male.getLocationEntity().provinceName)) {
                        cityName = male.getLocationEntity().provinceName;
                    }
                } catch (Exception e) {
                    maleAreaName.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(cityName)) {
                    maleAreaName.setVisibility(View.GONE);
                } else {
                    maleAreaName.setVisibility(View.VISIBLE);
                    maleAreaName.setText(cityName);
                }
                AppHelper.getLoginListener().displayImageSimple(male.getImg(), maleLogo, R.drawable.cp_default_male_circle);
            } else {
                // No male guest: a reused row shows an empty seat, not the previous record's guest.
                maleNickname.setText("");
                maleAge.setVisibility(View.GONE);
                maleAreaName.setVisibility(View.GONE);
                AppHelper.getLoginListener().displayImageSimple("", maleLogo, R.drawable.cp_default_male_circle);
            }
            // Status 4 and status 5 each show a fixed label. Any other status hides the label.
            if (entity.getStatus() == 4) {
                dateStatusText.setVisibility(View.VISIBLE);
                dateStatusText.setText("互相心动");
            } else if (entity.getStatus() == 5) {
                dateStatusText.setVisibility(View.VISIBLE);
                dateStatusText.setText("牵手成功");
            } else {
                dateStatusText.setVisibility(View.GONE);
            }
            // record time is given in seconds
            if (entity.getTime() > 1) {
                // Multiplying by 1000L keeps the seconds-to-milliseconds product in long
                // arithmetic. For example, 1,600,000,000 s becomes 1,600,000,000,000 ms, which is
                // past the int range. A time of 0 or 1 takes the else branch and hides the label.
                String time = DateFormatUtils.formatChatTime(new Date(1000L * entity.getTime()));
                // Only a non-empty formatted string is written to the label.
                if (!TextUtils.isEmpty(time)) {
                    recordTimeText.setVisibility(View.VISIBLE);
                    recordTimeText.setText(time);
                }
            } else {
                recordTimeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives taps on a guest area, with the tapped layout, the record at that position and the
     * position itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, MatchDateRecordEntity entity, int position);
    }
}
