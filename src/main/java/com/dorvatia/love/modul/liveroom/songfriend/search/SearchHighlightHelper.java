/*
 * Looks up the primary highlight color from the item view's resources and passes it to
 * SearchHighlighter, so a view holder does not have to resolve the color itself.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.text.SpannableString;
import android.view.View;

import com.dorvatia.love.R;

/**
 * 搜索结果辅助
 *
 */
public class SearchHighlightHelper {

    /**
     * 给搜索关键词添加高亮。
     *
     * @param keyword  用户输入的搜索关键词，或者搜索接口返回的匹配词。
     * @param matchWord 将要添加高亮的目标词。
     * @return 带有高亮的目标词。
     */
    public static SpannableString highlightKeyword(String keyword, String matchWord, View itemView) {
        return SearchHighlighter.highlightKeyword(keyword, matchWord, itemView.getResources().getColor(R.color.yd_default_primary_color));
    }

}
