/*
 * Supplies the ids of views inside an item that accept clicks.
 */
package com.zaltatro.common.ui.recycler;

/**
 * 用于返回可以被点击的view的id
 * classname: ClickableViewProvider
 *
 */

public interface ClickableViewProvider {

	int[] clickableViewIds();
}
