/*
 * Shows a user's gifts in a RecyclerView, one row per UserGiftEntity with its image and count. The
 * RecyclerView overrides only forward to createHolder and bindHolder, which inflate the row layout
 * and fill a GiftHolder from the list entry at that position. The list given to the constructor is
 * used as is, and a null list shows no rows.
 */
package com.dorvatia.love.modul.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.user.entity.UserGiftEntity;
import com.zaltatro.common.AppHelper;

import java.util.List;

/**
 * 用户礼物列表adapter
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftHolder> {

    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, not a copy, so the caller must call a notify method after
     * changing it.
     */
    private final List<UserGiftEntity> gifts;
    private Context context;

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GiftAdapter(Context context, List<UserGiftEntity> entities) {
        this.gifts = entities;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public class GiftHolder extends RecyclerView.ViewHolder {

        private ImageView giftImage;
        private TextView giftNum;

        public GiftHolder(View itemView) {
            super(itemView);
            giftImage = (ImageView) itemView.findViewById(R.id.cp_gift_img);
            giftNum = (TextView) itemView.findViewById(R.id.cp_gift_num);
        }

        /**
         * Loads the image through the login listener's image helper with 0 as its last argument,
         * then writes the count.
         */
        public void bind(UserGiftEntity entity) {
            AppHelper.getLoginListener().displayImageSimple(entity.giftImg, giftImage, 0);
            giftNum.setText(entity.giftNum);
        }
    }

    public GiftHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params but passes false so RecyclerView, not
        // the inflater, attaches the row.
        View view = inflater.inflate(R.layout.cp_user_info_gift_item, parent, false);
        return new GiftHolder(view);
    }

    public void bindHolder(GiftHolder holder, int position) {
        // A null list or null entry leaves the holder showing what it held before; getItemCount
        // returns 0 for a null list, so this lookup is not reached then.
        if (gifts != null) {
            UserGiftEntity entity = gifts.get(position);
            if (entity != null) {
                holder.bind(entity);
            }
        }
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }
}
