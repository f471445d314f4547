/*
 * Shows PhotoEntity objects in a three-column grid where the user picks up to a maximum number of
 * photos, and each chosen cell shows its order number. Tapping a cell's select area adds or
 * removes its entity, keeping selectedCount, selectedHolders and selectedEntities in step and
 * reporting the change through SelectCallback. Tapping elsewhere in the cell reports the holder's
 * position. bindItem adds holders to the tracked list as cells are bound and recycleViewHolder
 * prunes it, while setPhotos and setSelectedCount replace the data and the selection state from
 * outside.
 */
package com.dorvatia.love.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.SelectViewHolder> {

	private List<PhotoEntity> photos;

	private Activity activity;

	private int itemSize;

	private SelectCallback listener;

	/**
	 * Holders now bound to selected entities, used to rewrite their number labels after a
	 * deselection.
	 */
	private List<SelectViewHolder> selectedHolders = new ArrayList<SelectViewHolder>();
	private List<PhotoEntity> selectedEntities = new ArrayList<PhotoEntity>();
	private int maxNum;
	/**
	 * Number of current selections. Each new selection takes the next number, and setSelectedCount
	 * can seed it.
	 */
	private int selectedCount;

	public interface SelectCallback {
		public void onItemSelected(PhotoEntity entity);

		public void onItemDeselected(PhotoEntity entity);

		public void onSelectedCountChanged(int count);
	}

	protected static class SelectViewHolder extends RecyclerView.ViewHolder {

		private PhotoEntity entity;
		private int position;

		private ImageView photoView;
		private TextView numText;
		private View clickView;

		public SelectViewHolder(View itemView) {
			super(itemView);
			photoView = (ImageView) itemView.findViewById(R.id.photo);
			numText = (TextView) itemView.findViewById(R.id.photo_select);
			clickView = itemView.findViewById(R.id.fx_rl_click_select);
		}

		public void bind(PhotoEntity entity, int position) {
			this.entity = entity;
			this.position = position;
			// A number above zero shows as selected. Anything else goes through the clearing path,
			// which also stores -1 on the entity.
			if (entity.getSelectNum() > 0) {
				updateSelectNum(entity.getSelectNum());
			} else {
				updateSelectNum(-1);
			}
		}

		public void updateSelectNum(int num) {
			// Only 1 through 9 show as selected. Any other value, 10 included, clears the view and
			// writes -1 to the bound entity.
			if (num > 0 && num <= 9) {
				itemView.setSelected(true);
				numText.setText(num + "");
			} else {
				itemView.setSelected(false);
				entity.setSelectNum(-1);
				numText.setText("");
			}
		}
	}

	@Override
	public void onBindViewHolder(SelectViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(SelectViewHolder holder) {
		recycleViewHolder(holder);
	}

	public PhotoSelectAdapter(Activity activity, int maxSelectNum) {
		super();
		this.activity = activity;
		this.maxNum = maxSelectNum;
		// Cells take a plain third of the display width with no spacing, so a width of 1080 gives
		// 360.
		itemSize = SystemUtils.getDisplayWidth(activity) / 3;
	}

	public SelectViewHolder createHolder(ViewGroup parent, int type) {
		final View v = LayoutInflater.from(activity).inflate(R.layout.fx_dynamic_photo_select_item, parent, false);
		applyItemLayout(v, type);
		final SelectViewHolder holder = new SelectViewHolder(v);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setListener must be called before any tap, because both handlers call the
				// listener without a null check.
				listener.onSelectedCountChanged(holder.position);
			}
		});
		holder.clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On deselection, the listener is told first, then the counter and both lists drop
				// this entry, the remaining labels are refreshed, and finally this cell is
				// cleared.
				if (holder.entity.getSelectNum() > 0) {
					listener.onItemDeselected(holder.entity);
					selectedCount--;
					selectedHolders.remove(holder);
					selectedEntities.remove(holder.entity);
					// Rewrites each remaining tracked label from its entity's stored number, so
					// numbers already changed on the entities appear on screen.
					updateSelectNumbers();
					holder.updateSelectNum(-1);
				} else if (selectedCount >= maxNum) {
					ToastUtils.showLong(activity,
							activity.getString(R.string.cp_photo_select_over_max_num, maxNum));
				} else {
					listener.onItemSelected(holder.entity);
					selectedCount++;
					// The new selection is labelled with the count after the increment, so the
					// third pick shows 3.
					holder.updateSelectNum(selectedCount);
					selectedHolders.add(holder);
					selectedEntities.add(holder.entity);
				}
			}
		});
		return holder;
	}

	private void updateSelectNumbers() {
		for (SelectViewHolder holder : selectedHolders) {
			holder.numText.setText("" + holder.entity.getSelectNum());
		}
	}

	private void applyItemLayout(View v, int type) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		lp.width = lp.height = itemSize;
		v.setLayoutParams(lp);
	}

	private PhotoEntity getEntity(int position) {
		return photos.get(position);
	}

	public void bindItem(final SelectViewHolder holder, final int position) {
		// Positions past the end of the list are left unbound.
		if (position < photos.size()) {
			final PhotoEntity e = getEntity(position);
			// Removing first stops a reused holder from being listed twice or kept for its
			// previous entity.
			selectedHolders.remove(holder);
			if (e.getSelectNum() > 0) {
				selectedHolders.add(holder);
				if (!selectedEntities.contains(e)) {
					selectedEntities.add(e);
				}
			}
			holder.bind(e, position);
			AppHelper.getLoginListener().displayImageWithSizeAndListener("file://" + e.getUri(),
					holder.photoView, 0, itemSize, itemSize, new ImageLoadListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, String failReason) {
							// The number label becomes visible after the load either fails or
							// succeeds. recycleViewHolder hides it again.
							holder.numText.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.numText.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	@Override
	public int getItemCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public int getItemViewType(int position) {
		int remainder = position % 3;
		if (remainder == 0) {
			return 1;
		} else if (remainder == 1) {
			return 2;
		}
		return 3;
	}

	public void recycleViewHolder(final SelectViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder != null) {
			holder.numText.setVisibility(View.INVISIBLE);
			holder.photoView.setImageDrawable(null);
			// Only holders whose entity is selected are in the tracked list, so only those are
			// removed.
			if (holder.entity.getSelectNum() > 0) {
				selectedHolders.remove(holder);
			}
		}
	}

	public void setListener(SelectCallback listener) {
		this.listener = listener;
	}

	public void setPhotos(List<PhotoEntity> data) {
		// Null or empty input keeps the current photos. This method does not notify the adapter,
		// so the grid changes only when the caller triggers a refresh.
		if (data == null || data.isEmpty()) {
			return;
		}
		if (this.photos == null) {
			this.photos = new ArrayList<PhotoEntity>();
		} else {
			this.photos.clear();
		}

		this.photos.addAll(data);
	}

	/**
	 * Clears the tracking lists only. The entities' stored numbers and the visible labels are left
	 * as they are.
	 */
	public void setSelectedCount(int count) {
		this.selectedCount = count;
		// reset selects
		selectedHolders.clear();
		selectedEntities.clear();
	}
}
