/*
 * Shows a single-choice list of coin packages, each pairing a coin amount with a price. Both
 * values are read from two parallel string-array resources at construction. A tap on a row's root
 * view reads the row position from the view tag, makes it the selected position and redraws all
 * rows, so only that row shows its selected state. Callers read the chosen price through
 * getSelectedValue or preselect a row by price with setSelectedAmount.
 */
package com.dorvatia.love.modul.me.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;

import java.util.ArrayList;
import java.util.List;

public class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.CoinHolder>
    implements View.OnClickListener {

    private Context context;

    private List<CoinItem> items;

    /**
     * Defaults to the first row.
     */
    private int selectedPosition = 0;

    /**
     * Last price returned by getSelectedValue; "0" until a valid position has been read.
     */
    private String selectedValue = "0";

    public CoinAdapter(Context context) {
        this.items = new ArrayList<CoinItem>();
        this.context = context;

        loadAmounts();
    }

    private void loadAmounts() {
        final Resources resource = context.getResources();

        String[] coinAmounts = resource.getStringArray(R.array.wallet_coin_amount);
        String[] rmbAmounts = resource.getStringArray(R.array.wallet_rmb_amount);

        // If either array is missing or their lengths differ, no items are loaded and the list
        // stays empty, because entries are paired by index.
        if (coinAmounts == null || rmbAmounts == null) {
            return;
        }
        if (coinAmounts.length != rmbAmounts.length) {
            return;
        }

        // Index i of one array pairs with index i of the other; for example, coin entry 0 and
        // price entry 0 form the first row.
        for (int i = 0; i < coinAmounts.length; i ++) {
            CoinItem item = new CoinItem();
            item.coinAmount = coinAmounts[i];
            item.rmbAmount = rmbAmounts[i];

            this.items.add(item);
        }
    }

    public CoinHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cp_wallet_coin_select_item_layout,
                null, false);
        CoinHolder holder = new CoinHolder(view);

        // The adapter itself is the click listener for every row; the row's position travels in
        // the root view's tag, which bindHolder sets.
        holder.root.setOnClickListener(this);

        return holder;
    }

    public void bindHolder(CoinHolder holder, int position) {

        CoinItem item = this.items.get(position);

        holder.coinText.setText(item.coinAmount);
        // Prices get a leading yuan sign; for example, "30" is shown as "￥30".
        holder.priceText.setText(String.format("￥%s", item.rmbAmount));

        // Rewritten on every bind because recycled holders move between positions.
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
    public void onBindViewHolder(CoinHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CoinAdapter.CoinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row root count. Redrawing every row clears the selected state on the
        // previously selected row.
        if (v.getId() == R.id.cp_wallet_coin_select_item_layout) {
            selectedPosition = (int) v.getTag();

            notifyDataSetChanged();
        }
    }

    /**
     * Reads the price at the selected position when that position is in range and caches it in
     * selectedValue; otherwise returns the last cached value.
     */
    public String getSelectedValue() {
        if (selectedPosition != -1 && selectedPosition < this.items.size()) {
            selectedValue = this.items.get(selectedPosition).rmbAmount;
        }

        return selectedValue;
    }

    /**
     * Selects the row whose price, parsed as an integer, equals the given amount; if several rows
     * match, the last one wins. A price that is not an integer string makes Integer.valueOf throw
     * NumberFormatException. Only selectedPosition changes, and rows show the new selection on
     * their next bind.
     */
    public void setSelectedAmount(int selectedAmount) {
        if (this.items == null || selectedAmount < 0) {
            return;
        }

        for (int i = 0; i < this.items.size(); i ++) {
            int value = Integer.valueOf(this.items.get(i).rmbAmount);
            if (selectedAmount == value) {
                selectedPosition = i;
            }
        }
    }

    private class CoinItem {

        String coinAmount;

        String rmbAmount;
    }

    public class CoinHolder extends RecyclerView.ViewHolder {

        View root;

        TextView coinText;

        TextView priceText;

        ImageView tagIcon;

        public CoinHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.cp_wallet_coin_select_item_layout);
            coinText = itemView.findViewById(R.id.cp_wallet_coin_select_item_coin_tv);
            priceText = itemView.findViewById(R.id.cp_wallet_coin_select_item_pirce_tv);
            tagIcon = itemView.findViewById(R.id.cp_wallet_coin_select_item_tag_iv);
        }

        public void setSelectedState(boolean selected) {
            root.setSelected(selected);

            if (selected) {
                tagIcon.setVisibility(View.VISIBLE);
            } else {
                tagIcon.setVisibility(View.GONE);
            }
        }
    }
}
