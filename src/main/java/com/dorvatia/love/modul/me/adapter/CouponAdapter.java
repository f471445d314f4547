/*
 * Lists wallet coupons in a RecyclerView. Each row shows the coupon name, a usage or expiry note,
 * a held count and a use button. setCoupons replaces the list and redraws; bindHolder fills a row
 * through CouponHolder.bind and sends the button tap, with the coupon and its position, to an
 * optional CouponClickListener.
 */
package com.dorvatia.love.modul.me.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.user.entity.WalletCouponEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    /**
     * Starts empty, so getItemCount returns zero before any list is set.
     */
    private List<WalletCouponEntity> coupons = new ArrayList<>();

    private CouponClickListener itemClickListener;

    public CouponAdapter() {

    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setCoupons(List<WalletCouponEntity> coupons) {
        this.coupons = coupons;

        notifyDataSetChanged();
    }

    public List<WalletCouponEntity> getCoupons() {
        return coupons;
    }

    public CouponHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_wallet_coupon_item, parent, false);
        CouponHolder holder = new CouponHolder(view);

        return holder;
    }

    /**
     * The click handler is attached again on each bind because holders are recycled; it captures
     * this bind's coupon and position.
     */
    public void bindHolder(final CouponHolder holder, final int position) {
        final WalletCouponEntity coupon = this.coupons.get(position);

        holder.bind(coupon);

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when no listener is set or the entry is null.
                if (itemClickListener != null && coupon != null) {
                    itemClickListener.onItemClick(holder.useButton, coupon, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.coupons.size();
    }

    public void setItemClickListener(CouponClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class CouponHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView useView;

        TextView amountView;

        Button useButton;

        ImageView expireView;

        public CouponHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.coupon_name_tv);
            this.useView = itemView.findViewById(R.id.coupon_use_tv);
            this.amountView = itemView.findViewById(R.id.coupon_amount_tv);
            this.useButton = itemView.findViewById(R.id.coupon_use_btn);
            this.expireView = itemView.findViewById(R.id.coupon_expire_view);
        }

        /**
         * A null coupon leaves the previous row contents in place.
         */
        public void bind(WalletCouponEntity coupon) {
            if (coupon != null) {
                nameView.setText(coupon.name);
                // When some coupons are about to expire, the note turns red and says, in Chinese,
                // that this many coupons expire on the given day. expireTime is in seconds, so it
                // is multiplied by 1000L into milliseconds for Date and then formatted as
                // yyyy/MM/dd. Otherwise the note is grey and shows the coupon description.
                if (coupon.expireNum > 0) {
                    expireView.setVisibility(View.VISIBLE);
                    useView.setTextColor(itemView.getContext().getResources().getColor(R.color.fa_c_ff5544));
                    useView.setText("有" + coupon.expireNum + "张券将于" + DateFormatUtils.formatDate(new Date(coupon.expireTime * 1000L), "yyyy/MM/dd") + "过期");
                } else {
                    expireView.setVisibility(View.GONE);
                    useView.setTextColor(itemView.getContext().getResources().getColor(R.color.fa_c_999999));
                    useView.setText(coupon.desc);

                }
                // Counts above 999 are capped in the label: 1200 shows "999+张", while 5 shows
                // "5张".
                if (coupon.num > 999) {
                    amountView.setText("999+张");
                } else {
                    amountView.setText(coupon.num + "张");
                }
            }
        }
    }

    /**
     * Receives the use button, the tapped coupon and its adapter position.
     */
    public interface CouponClickListener {
        void onItemClick(View view, WalletCouponEntity coupon, int position);
    }
}
