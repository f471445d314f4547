/*
 * Draws the filters of a FilterSelector as RecyclerView cells of icon and name. The count and each
 * cell's name, icon and selected look are read from the selector at bind time, so after the
 * selection changes the adapter must be notified to redraw. A tap on a cell's icon only passes its
 * position to the OnFilterClickListener; nothing here changes the selection.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatia.love.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private OnFilterClickListener clickListener;
    private FilterSelector source;
    /**
     * When false, position 0 shows a fixed built-in label and drawable instead of the selector's
     * entry for that position.
     */
    private boolean self;

    public FilterAdapter(FilterSelector filterProvider, boolean self) {
        this.source = filterProvider;
        this.self = self;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_self_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Skips binding when the position is past the selector's current count, so that cell keeps
        // whatever it showed before.
        if (position < source.getCount()) {
            holder.bindItem(source, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = source.getCount();
        return count;
    }

    public void setClickListener(OnFilterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnFilterClickListener {
        void onFilterClick(View view, int position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView descView;
        private View maskView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.fx_beauty_filter_icon);
            descView = (TextView) itemView.findViewById(R.id.fx_beauty_filter_desc);
            maskView = itemView.findViewById(R.id.fx_beauty_filter_mask);
        }

        private void bindItem(FilterSelector filterProvider, final int position) {
            if (!self && position == 0) {
                descView.setText("自然");
                iconView.setImageResource(R.drawable.fx_ds_ttpt_beauty_natural);
            } else {
                // Icon order: a non-zero drawable id from getFilterStyle, else the image URL
                // loaded by Glide, else a default drawable; FilterProvider always returns style 0,
                // so its filters use the URL or the default.
                if (filterProvider.getFilterStyle(position) != 0) {
                    iconView.setImageResource(filterProvider.getFilterStyle(position));
                } else if (!TextUtils.isEmpty(filterProvider.getImageUrl(position))) {
                    Glide.with(itemView.getContext()).load(filterProvider.getImageUrl(position)).into(iconView);
                } else {
                    iconView.setImageResource(R.drawable.fx_sv_beauty_selector);
                }
                descView.setText(filterProvider.getName(position));
            }

            // Both branches set the mask and the text color, because a recycled holder keeps the
            // look of the cell it showed before.
            if (position == filterProvider.getSelectedIndex()) {
                maskView.setVisibility(View.VISIBLE);
                descView.setTextColor(descView.getContext().getResources().getColor(R.color.fa_white));
            } else {
                descView.setTextColor(descView.getContext().getResources().getColor(R.color.fa_c_999999));
                maskView.setVisibility(View.GONE);
            }

            // Replaced on each bind so the captured position matches this binding; clickListener
            // is read at tap time, so it may be set after binding.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFilterClick(v, position);
                    }
                }
            });
        }
    }
}
