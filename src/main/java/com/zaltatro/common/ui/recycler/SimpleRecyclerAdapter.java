package com.zaltatro.common.ui.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * SimpleRecyclerAdapter 基类
 *
 */

public class SimpleRecyclerAdapter<DATA extends LayoutItem> extends BaseRecyclerAdapter<DATA, ItemViewHolder> {

	private static final String TAG = "d";

	/**
	 * viewType is a layout resource id, because getItemViewType returns one.
	 */
	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}



	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
		bindItemHolder(holder, position);
	}



	public SimpleRecyclerAdapter(Context context) {
		super(context);
	}


	/**
	 * Called when RecyclerView needs a new and empty ViewHolder of the given
	 * layout id
	 *
	 */
	@NonNull
	public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
		return newHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		Log.d(TAG, "getItemViewType() called with: position = [" + position + "]");
		// The layout id doubles as the view type, letting onCreateViewHolder inflate it directly.
		return items.get(position).getLayoutId();
	}

	/**
	 * Called by RecyclerView to display the data at the specified position. This
	 * method should update the content of the ViewHolder's <code>itemView</code> to reflect the
	 * item at the given position.
	 *
	 */
	public void bindItemHolder(@NonNull final ItemViewHolder holder, final int position) {
		// Listeners are set again on every bind because holders are reused for other items.
		Log.d(TAG, "onBindViewHolder() called with: holder = [" + holder + "], position = [" + position + "]");
		// The data is captured at bind time. The position is read from the holder when the event
		// fires, so it stays current if items move without a rebind.
		final DATA data = items.get(position);
		//添加点击事件
		holder.setClickListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, data, currentPosition(holder, position));
				}
			}
		}, data);

		// 长按事件
		holder.setLongClickListeners(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemLongClickListener != null) {
					itemLongClickListener.onItemLongClick(v, data, currentPosition(holder, position));
				}
				// The long click is always consumed, even with no listener set, so no click
				// follows it.
				return true;
			}
		}, data);


		// The holder's layout id matches this item's layout, since it was created for this view
		// type.
		connectHolder(holder, items == null ? null : data, position, holder.getLayoutId());
	}

	private static int currentPosition(ItemViewHolder holder, int boundPosition) {
		int pos = holder.getAdapterPosition();
		return pos == RecyclerView.NO_POSITION ? boundPosition : pos;
	}

	/**
	 * connect view holder and data
	 */
	public void connectHolder(ItemViewHolder viewHolder, DATA data, int position, int layoutid) {
		Log.d(TAG, "connect() called with: viewHolder = [" + viewHolder + "], data = [" + data + "], position = [" + position + "], layoutId = [" + layoutid + "]");
		// Subclasses fill the views in bindData. The default implementation does nothing.
		this.bindData(viewHolder, data, position, layoutid);
	}

	/**
	 * 填充数据
	 *
	 * @param holder   数据容器,可以通过holder 获取界面控件，填充数据
	 */
	protected void bindData(@NonNull ItemViewHolder holder, @Nullable DATA itemData, int position, int layoutId) {

	}
	/**
	 * 新建一个item
	 *
	 */
	public <H extends ItemViewHolder> H newHolder(@NonNull ViewGroup parent, int layoutId) {

		// create only builds an ItemViewHolder, so any other H needs an override of this method.
		return (H) ItemViewHolder.create(parent, layoutId);
	}


}
