/*
 * Holds the row view for an empty hint state in a RecyclerView and looks up its text view once,
 * when the holder is created.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search.hint;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;

public class EmptyHintViewHolder extends RecyclerView.ViewHolder {

    private TextView emptyText;

    public EmptyHintViewHolder(View itemView) {
        super(itemView);
        emptyText = (TextView) itemView.findViewById(R.id.fa_search_live_empty_tv);
    }

}
