/*
 * Shows a single-choice list of two hard-coded payment methods, each with an icon, a label and a
 * numeric id. Tapping a row's root view takes the position from the view tag, makes it the
 * selected position and redraws all rows, so only that row shows its marker. getSelectedType turns
 * the selected position into a payment id, and setSelectedType turns an id back into a position.
 */
package com.dorvatia.love.modul.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;

import java.util.ArrayList;
import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeHolder>
    implements View.OnClickListener {

    private Context context;

    private List<PayTypeItem> items;

    /**
     * Defaults to the first row, which is the id 2 entry because of the insertion order in
     * loadPayTypes.
     */
    private int selectedPosition = 0;

    /**
     * Cache for getSelectedType; stays 0 until a valid position has been read.
     */
    private int selectedType;

    public PayTypeAdapter(Context context) {
        this.items = new ArrayList<PayTypeItem>();
        this.context = context;

        loadPayTypes();
    }

    private void loadPayTypes() {
        PayTypeItem alipayItem = new PayTypeItem();
        alipayItem.payTypeId = 1;
        alipayItem.iconRes = R.drawable.cp_recharge_img_alipay;
        alipayItem.label = "支付宝";

        PayTypeItem wxpayItem = new PayTypeItem();
        wxpayItem.payTypeId = 2;
        wxpayItem.iconRes = R.drawable.cp_recharge_img_wxpay;
        wxpayItem.label = "微信";

        // Insertion order sets the positions: id 2 is row 0 and id 1 is row 1.
        items.add(wxpayItem);
        items.add(alipayItem);
    }

    public PayTypeHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cp_wallet_paytype_select_item_layout,
                null, false);
        PayTypeHolder holder = new PayTypeHolder(view);

        // The adapter handles every row's click; the position comes from the root view tag written
        // in bindHolder.
        holder.root.setOnClickListener(this);

        return holder;
    }

    public void bindHolder(PayTypeHolder holder, int position) {

        PayTypeItem item = this.items.get(position);

        holder.iconView.setImageResource(item.iconRes);
        holder.nameView.setText(item.label);

        // Rewritten on each bind because holders are recycled across positions.
        holder.root.setTag(position);

        if (selectedPosition == position) {
            holder.setSelectedState(true);
        } else {
            holder.setSelectedState(false);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(PayTypeHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PayTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        // Only the row root's id counts; a full redraw clears the marker on the previously
        // selected row.
        if (v.getId() == R.id.cp_wallet_paytype_select_item_layout) {
            selectedPosition = (int) v.getTag();

            notifyDataSetChanged();
        }
    }

    /**
     * With the default position 0 this returns 2; with position 1 it returns 1.
     */
    public int getSelectedType() {
        if (selectedPosition != -1 && selectedPosition < this.items.size()) {
            selectedType = this.items.get(selectedPosition).payTypeId;
        }

        return selectedType;
    }

    /**
     * Selects the row with the given id; negative ids are ignored, and an unknown id leaves the
     * selection unchanged. Only selectedPosition changes, and rows show it on their next bind. For
     * example, setSelectedType(1) sets position 1.
     */
    public void setSelectedType(int type) {
        if (this.items == null || type < 0) {
            return;
        }

        for (int i = 0; i < this.items.size(); i ++) {
            int value = this.items.get(i).payTypeId;
            if (type == value) {
                selectedPosition = i;
            }
        }
    }

    private class PayTypeItem {

        int payTypeId;

        int iconRes;

        String label;
    }

    public class PayTypeHolder extends RecyclerView.ViewHolder {

        View root;

        ImageView iconView;

        TextView nameView;

        ImageView tagView;

        public PayTypeHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.cp_wallet_paytype_select_item_layout);
            iconView = itemView.findViewById(R.id.cp_wallet_paytype_select_icon_iv);
            nameView = itemView.findViewById(R.id.cp_wallet_paytype_select_name_tv);
            tagView = itemView.findViewById(R.id.cp_wallet_paytype_select_tag_iv);
        }

        public void setSelectedState(boolean selected) {
            root.setSelected(selected);

            if (selected) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
    }
}
