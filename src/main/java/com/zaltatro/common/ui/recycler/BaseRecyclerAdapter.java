/*
 * Keeps a RecyclerView adapter's items in one list and pairs each change to it with the matching
 * notification; subclasses supply holders and binding and read the listener fields when items are
 * clicked.
 */
package com.zaltatro.common.ui.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据适配器
 * classname: BaseRecyclerAdapter
 *
 */

public abstract class BaseRecyclerAdapter<DATA, HOLDER extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<HOLDER> {

	protected Context context;
	protected final List<DATA> items;
	protected OnItemClickListener<DATA> itemClickListener; //列表点击事件
	protected OnItemLongClickListener<DATA> itemLongClickListener; //列表长按事件

	public BaseRecyclerAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<>();
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 *  在某个位置插入一些数据列表
	 */
	public BaseRecyclerAdapter addItemsAt(int pos, @NonNull List<DATA> appendItems) {
		// pos must lie between 0 and the current size; inserting 2 items at 1 into 3 items reports
		// positions 1 and 2 as new.
		items.addAll(pos, appendItems);
		notifyItemRangeInserted(pos, appendItems.size());
		return this;
	}
  /**
   * 在列表中添加数据
   */
	public BaseRecyclerAdapter addItems(List<DATA> appendItems) {
		items.addAll(appendItems);
		notifyDataSetChanged();
		return this;
	}
  /**
   * 新增一条数据
   */
	public BaseRecyclerAdapter addItem(DATA item) {
		items.add(item);
		// After the add, the new item sits at the last index, size minus one.
		notifyItemInserted(items.size() - 1);
		return this;
	}
  /**
   * 给recycler view 赋值
   */
	public BaseRecyclerAdapter setItems(List<DATA> data) {
		// The copy lets callers pass getItems() itself, which clear() would otherwise empty before
		// addAll.
		List<DATA> copy = new ArrayList<>(data);
		items.clear();
		items.addAll(copy);
		notifyDataSetChanged();
		return this;
	}

/**
 * 清空集合
 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made through it send no notification.
	 */
	public List<DATA> getItems() {
		return items;
	}

/**
 * item点击事件
 */
	public void setOnItemClickListener(OnItemClickListener l){
		this.itemClickListener = l;
	}

	/**
	 * item长按事件
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener l){
		this.itemLongClickListener = l;
	}

	public interface OnItemClickListener<DATA> {
		void onItemClick( View view, @Nullable DATA data, int position);
	}

	public interface OnItemLongClickListener<DATA>{
		void onItemLongClick(View view,@Nullable DATA data, int pos);
	}

}
