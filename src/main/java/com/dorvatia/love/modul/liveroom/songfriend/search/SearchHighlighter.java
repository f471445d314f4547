/*
 * Builds a SpannableString of a match word with the first case-insensitive occurrence of a keyword
 * colored, while the text keeps its original case.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 匹配高亮
 *
 */
public class SearchHighlighter {

    /**
     * 给关键词添加高亮效果。
     *
     * @param keyword 用户输入的关键词，或者搜索接口返回的匹配词。
     * @param matchWord        匹配目标词。
     * @param matchColor   匹配词高亮颜色。
     * @return 带有高亮的目标词；如果不匹配，则返回原词。
     */
    public static SpannableString highlightKeyword(String keyword, String matchWord, int matchColor) {
        // An empty or null match word is rejected with NullPointerException, so callers check it
        // first, as bindHighlightedText does.
        if (TextUtils.isEmpty(matchWord)) {
            throw new NullPointerException("match word is null !");
        }
        SpannableString spanString = new SpannableString(matchWord);
        if (TextUtils.isEmpty(keyword)) {
            return spanString;
        }

        // 全部采用小写形式，匹配高亮返回的是原值（非小写）
        String lowerMatchWord = matchWord.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();

        if (lowerMatchWord.equals(lowerKeyword)) {  // 全部匹配
            spanString.setSpan(new ForegroundColorSpan(matchColor), 0, lowerMatchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (lowerMatchWord.contains(lowerKeyword)) { //部分匹配
            // Only the first occurrence is colored. For match word "Hello hello" and keyword
            // "HELLO", the span covers 0 to 5. The indices are found in the lowercased copy and
            // applied to the original text.
            int pos = lowerMatchWord.indexOf(lowerKeyword);
            int end = pos + lowerKeyword.length();
            spanString.setSpan(new ForegroundColorSpan(matchColor), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }
}
