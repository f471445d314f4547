/*
 * Shows image items in a three-column RecyclerView grid whose square cells are sized from the
 * display width in the constructor. setItems copies the caller's list and refreshes the grid.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindItem, which load each
 * item's file path through the AppHelper image loader. A tap either reports the photo to a
 * PhotoClickListener or, in selectable mode, flips the cell's selected state.
 */
package com.dorvatia.love.modul.photo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ImageViewHolder> {

	private int screenWidth;
	private int padding;
	/**
	 * Side of each square cell in pixels. It is also the width and height asked of the image
	 * loader.
	 */
	private int itemSize;
	private Activity activity;
	private List<ImageItem> items;
	/**
	 * When true, taps toggle the cell's selected state and the listener is not called.
	 */
	private boolean selectable;
	
	private boolean showTakePhoto;

	protected static class ImageViewHolder extends RecyclerView.ViewHolder {
		private ImageView photoView;
		private ImageView takePhotoView;
		private ImageView selectView;

		/**
		 * Null until bind is called, and the click handler skips the listener while it is null.
		 */
		private ImageItem item;
		private int position;

		public ImageViewHolder(View itemView) {
			super(itemView);
			photoView = (ImageView) itemView.findViewById(R.id.photo);
			takePhotoView = (ImageView) itemView.findViewById(R.id.take_photo);
			selectView = (ImageView) itemView.findViewById(R.id.photo_select);
		}

		public void bind(int position, ImageItem item) {
			this.position = position;
			this.item = item;
		}
	}

	public static class ImageItem {
		public String path;
		public long time;
		public int width;
		public int height;
	}

	private PhotoClickListener listener;

	@Override
	public void onBindViewHolder(ImageViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(ImageViewHolder holder) {
		recycleViewHolder(holder);
	}

	public PhotoGridAdapter(Activity activity, boolean selectable,
			boolean showTakePhoto) {
		super();
		this.selectable = selectable;
		this.showTakePhoto = showTakePhoto;
		this.activity = activity;
		this.screenWidth = SystemUtils.getDisplayWidth(activity);
		this.padding = SystemUtils.dpToPx(activity, 4);
		// Subtracts the outer padding and a further 5 dp on each side, then splits the rest by
		// three. For example, with padding at 12 px and 5 dp at 15 px, a width of 1080 gives (1080
		// - 24 - 30) / 3 = 342.
		itemSize = (screenWidth - 2 * padding - 2 * SystemUtils.dpToPx(
				activity, 5)) / 3;
	}

	public ImageViewHolder createHolder(ViewGroup parent, int type) {
		final View v = LayoutInflater.from(activity).inflate(
				R.layout.fx_photo_select_item, parent, false);
		applyItemLayout(v);
		final ImageViewHolder holder = new ImageViewHolder(v);
		// The handler reads holder.item at tap time, so a recycled holder reports whichever item
		// is bound to it now.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectable) {
					if (listener != null && holder.item != null) {
						// Reports the larger side as the size, so an 800 x 1200 photo gives 1200.
						listener.onPhotoClick(holder.item.path,
								holder.item.time,
								Math.max(holder.item.width, holder.item.height));
					}
				} else {
					if (v.isSelected()) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
				}
			}
		});
		return holder;
	}

	private void applyItemLayout(View v) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		// Keeps cells square, and the bottom margin spaces the rows apart.
		lp.width = lp.height = itemSize;
		lp.bottomMargin = padding;
		v.setLayoutParams(lp);
	}

	public void bindItem(final ImageViewHolder holder, final int position) {
		int type = getItemViewType(position);
		if (type == 0) {
			holder.bind(position, null);
			holder.photoView.setVisibility(View.INVISIBLE);
			holder.selectView.setVisibility(View.INVISIBLE);
			holder.takePhotoView.setVisibility(View.VISIBLE);
			holder.itemView.setBackgroundResource(R.drawable.fx_photo_select_take_bg);
		} else {
			// Clears any background a reused cell may still carry.
			holder.itemView.setBackgroundColor(0);
			if (position < 0 || position > items.size()) {
				return;
			}
			final ImageItem e = items.get(position);
			holder.bind(position, e);
			// The path is turned into a file URI and decoded at the cell size.
			AppHelper.getLoginListener().displayImageWithSizeAndListener(
					"file://" + e.path, holder.photoView, 0, itemSize,
					itemSize, null);

			boolean isSelect = selectable;
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Chooses the type by column, so position 4 has remainder 1 and gets type 2. The only
		// values returned are 1, 2 and 3.
		int remainder = position % 3;
		if (remainder == 0) {
			return 1;
		} else if (remainder == 1) {
			return 2;
		}
		return 3;
	}

	public void recycleViewHolder(final ImageViewHolder holder) {
		super.onViewRecycled(holder);
		// Position 0 keeps its views. Every other cell has its select mark hidden and its image
		// cleared before reuse.
		if (holder.position > 0) {
			holder.selectView.setVisibility(View.INVISIBLE);
			holder.photoView.setImageResource(0);
		}
	}

	public interface PhotoClickListener {
		public void onPhotoClick(String path, long dateTime, int size);
	}

	public void setListener(PhotoClickListener listener) {
		this.listener = listener;
	}

	public void setItems(List<ImageItem> data) {
		// Null or empty input keeps the current list and does not refresh the grid.
		if (data == null || data.isEmpty()) {
			return;
		}
		// The adapter owns its own list and copies the caller's items into it.
		if (this.items == null) {
			this.items = new ArrayList<ImageItem>();
		} else {
			this.items.clear();
		}

		this.items.addAll(data);
		this.notifyDataSetChanged();
	}
}
