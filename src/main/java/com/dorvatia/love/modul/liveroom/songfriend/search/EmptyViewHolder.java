/*
 * Holds the single row the search list shows when there are no results, and fills its text view
 * with either a fixed message or a formatted string that includes the search keyword.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;

/**
 * 搜索列表为空的 ViewHolder。
 *
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    private TextView emptyText;

    /**
     * 构建一个 {@link EmptyViewHolder} 实例。
     *
     * @param itemView Item View。
     */
    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyText = (TextView) itemView.findViewById(R.id.fa_search_live_empty_tv);
    }

    /**
     * 显示数据为空的提示信息。
     *
     * @param keyword 搜索关键词。
     */
    public void showEmptyText(String keyword) {
        // A null or empty keyword gets the fixed fallback text; otherwise the keyword fills the
        // format argument of the string resource.
        if (TextUtils.isEmpty(keyword)) {
            emptyText.setText("暂无数据");
        } else {
            emptyText.setText(itemView.getResources().getString(R.string.fa_search_live_empty_text, keyword));
        }
    }

}
