/*
 * Item that names its own layout id and clickable view ids.
 */
package com.zaltatro.common.ui.recycler;

public interface LayoutItem extends ClickableViewProvider{

	int getLayoutId();
}
