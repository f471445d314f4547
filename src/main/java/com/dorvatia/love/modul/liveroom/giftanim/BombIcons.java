/*
 * Maps a 1-based bomb level, and for level icons an index, to Android drawable resource ids held
 * in two fixed tables. One table has a single click icon per level. The other has ten icons per
 * level. A level above the highest row is clamped to the last row, and any other out-of-range
 * level or index returns 0 instead of throwing.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import com.dorvatia.love.R;

public class BombIcons {
    /**
     * Five click icons, looked up at position level - 1, so level 1 reads entry 0.
     */
    public static final int[] clickIcons = new int[]{R.drawable.fx_bomb_level_1_icon_click, R.drawable.fx_bomb_level_2_icon_click, R.drawable.fx_bomb_level_3_icon_click, R.drawable.fx_bomb_level_4_icon_click, R.drawable.fx_bomb_level_5_icon_click};
    /**
     * Five rows of ten icons. The row is level - 1 and the column is the index, from 0 to 9.
     */
    public static final int[][] levelIcons = new int[][]{new int[]{R.drawable.fx_bomb_level_1_icon_0, R.drawable.fx_bomb_level_1_icon_1, R.drawable.fx_bomb_level_1_icon_2, R.drawable.fx_bomb_level_1_icon_3, R.drawable.fx_bomb_level_1_icon_4, R.drawable.fx_bomb_level_1_icon_5, R.drawable.fx_bomb_level_1_icon_6, R.drawable.fx_bomb_level_1_icon_7, R.drawable.fx_bomb_level_1_icon_8, R.drawable.fx_bomb_level_1_icon_9}, new int[]{R.drawable.fx_bomb_level_2_icon_0, R.drawable.fx_bomb_level_2_icon_1, R.drawable.fx_bomb_level_2_icon_2, R.drawable.fx_bomb_level_2_icon_3, R.drawable.fx_bomb_level_2_icon_4, R.drawable.fx_bomb_level_2_icon_5, R.drawable.fx_bomb_level_2_icon_6, R.drawable.fx_bomb_level_2_icon_7, R.drawable.fx_bomb_level_2_icon_8, R.drawable.fx_bomb_level_2_icon_9}, new int[]{R.drawable.fx_bomb_level_3_icon_0, R.drawable.fx_bomb_level_3_icon_1, R.drawable.fx_bomb_level_3_icon_2, R.drawable.fx_bomb_level_3_icon_3, R.drawable.fx_bomb_level_3_icon_4, R.drawable.fx_bomb_level_3_icon_5, R.drawable.fx_bomb_level_3_icon_6, R.drawable.fx_bomb_level_3_icon_7, R.drawable.fx_bomb_level_3_icon_8, R.drawable.fx_bomb_level_3_icon_9}, new int[]{R.drawable.fx_bomb_level_4_icon_0, R.drawable.fx_bomb_level_4_icon_1, R.drawable.fx_bomb_level_4_icon_2, R.drawable.fx_bomb_level_4_icon_3, R.drawable.fx_bomb_level_4_icon_4, R.drawable.fx_bomb_level_4_icon_5, R.drawable.fx_bomb_level_4_icon_6, R.drawable.fx_bomb_level_4_icon_7, R.drawable.fx_bomb_level_4_icon_8, R.drawable.fx_bomb_level_4_icon_9}, new int[]{R.drawable.fx_bomb_level_5_icon_0, R.drawable.fx_bomb_level_5_icon_1, R.drawable.fx_bomb_level_5_icon_2, R.drawable.fx_bomb_level_5_icon_3, R.drawable.fx_bomb_level_5_icon_4, R.drawable.fx_bomb_level_5_icon_5, R.drawable.fx_bomb_level_5_icon_6, R.drawable.fx_bomb_level_5_icon_7, R.drawable.fx_bomb_level_5_icon_8, R.drawable.fx_bomb_level_5_icon_9}};

    /**
     * Returns 0 for a level below 1, for a negative index, or for an index of 10 or more. It never
     * throws.
     */
    public static int getLevelIcon(int level, int index) {
        int position = level - 1;
        // Levels above 5 clamp to the last row. For example, level 7 gives position 6, which
        // becomes 4, the level-5 row. Level 0 gives position -1, which falls through to the guard
        // below and returns 0.
        if (position >= levelIcons.length) {
            position = levelIcons.length - 1;
        }
        if (position < 0 || position >= levelIcons.length || levelIcons[position] == null || index < 0 || index >= levelIcons[position].length) {
            return 0;
        }
        return levelIcons[position][index];
    }

    public static int getClickIcon(int level) {
        int position = level - 1;
        // Clamps the same way as getLevelIcon. Level 9 returns the level-5 click icon, and level 0
        // or a negative level returns 0.
        if (position >= clickIcons.length) {
            position = clickIcons.length - 1;
        }
        if (position < 0 || position >= clickIcons.length) {
            return 0;
        }
        return clickIcons[position];
    }
}
