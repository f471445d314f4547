/*
 * View holder that inflates a layout by id, caches child lookups by view id, and wires click and
 * long-click listeners onto the ids an item reports.
 */
package com.zaltatro.common.ui.recycler;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	protected int layoutId;
	protected SparseArray<View> views;


	/**
	 * 创建ItemViewHolder
	 */
	public static final ItemViewHolder create(ViewGroup parent, int layoutId) {
		// attachToRoot is false because the RecyclerView attaches item views itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new ItemViewHolder(itemView, layoutId);
	}

	public void setClickListeners(View.OnClickListener listener, @Nullable LayoutItem itemData) {
		// A null item or null id array sets no listeners; ids not found in the layout are skipped.
		if (itemData != null && itemData.clickableViewIds() != null) {
			int[] ids = itemData.clickableViewIds();
			int cnt = itemData.clickableViewIds().length;
			for (int i = 0; i < cnt; i++) {

				View v = findView(ids[i]);
				if (v != null) {
					v.setOnClickListener(listener);
				}
			}
		}
	}


	public void setLongClickListeners(View.OnLongClickListener listener, @Nullable LayoutItem itemData) {
		if (itemData != null && itemData.clickableViewIds() != null) {
			int[] ids = itemData.clickableViewIds();
			int cnt = itemData.clickableViewIds().length;
			for (int i = 0; i < cnt; i++) {

				View v = findView(ids[i]);
				if (v != null) {
					v.setOnLongClickListener(listener);
				}
			}
		}
	}


	public ItemViewHolder(View itemView, int layoutId) {
		super(itemView);
		this.layoutId = layoutId;
		views = new SparseArray<View>(10);
	}


	// 查找控件并缓存
	public <T extends View> T findView(int resid) {
		View ret = views.get(resid);
		// Misses are stored as null, so a missing id is searched again on every call.
		if (ret == null && itemView != null) {
			ret = itemView.findViewById(resid);
			views.put(resid, ret);
		}
		// Unchecked cast: a wrong target type fails only where the caller assigns the result.
		return (T) ret;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
