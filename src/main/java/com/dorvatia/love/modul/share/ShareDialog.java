/*
 * Shows a grid of share channels taken from a ShareChannelManager and runs a share when one is
 * tapped. A tap closes the grid and calls shareWithChannel. For the copy-link type it shares the
 * link directly. For other types it shows a loading dialog, loads the entity's picture and shares
 * with that bitmap or with the app icon. The loading dialog is hidden by a ShareEvent, by a
 * five-second timer or by onDestroy. setShareEntity must be called before a tap, or nothing is
 * shared.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;

/**
 * 分享渠道选择弹窗
 *
 * @ClassName: ShareDialog
 */
public class ShareDialog extends DialogPresenter {

	/**
	 * 分享渠道来源提供者
	 */
	private ShareProvider channelSource;

	/**
	 * 分享实体数据
	 */
	private ShareEntity shareEntity;

	private Dialog loadingDialog = null;

	private View contentView;

	public ShareDialog(Activity activity) {
		super(activity);
		channelSource = new ShareChannelManager(activity);
	}

	public void setShareEntity(ShareEntity shareEntity){
		this.shareEntity = shareEntity;
	}

	@Override
	public void attachView(View contentView) {
		super.attachView(contentView);
	}

	@Override
	protected View getContentView() {
		return contentView;
	}

	/**
	 * The view is built once, on the first show, and reused afterwards. Channel order in the grid
	 * follows the order of getShareChannels.
	 */
	private void buildContentView() {
		this.contentView = activity.getLayoutInflater().inflate(R.layout.fa_share_layout, null);
		GridLayout layout = (GridLayout) contentView.findViewById(R.id.fa_gridlayout);
		int displayWidth = SystemUtils.getDisplayWidth(activity);
		int columnCount = layout.getColumnCount();
		// Each cell gets an equal share of the screen width by integer division; for example, 1080
		// px over 4 columns gives 270 px per item, and any remainder is dropped.
		int itemWidth = displayWidth / columnCount;
		if (channelSource != null) {
			List<ShareChannel> channels = channelSource.getShareChannels();
			for (final ShareChannel channel : channels) {
				addChannelItem(layout, itemWidth, channel);
			}
		}
	}

	private void addChannelItem(GridLayout layout, int itemWidth, final ShareChannel channel) {
		View channelItem = activity.getLayoutInflater().inflate(R.layout.fa_common_share_item_layout, layout, false);
		channelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap rejected by ClickThrottle.acceptClick1s does nothing: no share, no dismiss
				// and no report.
				if (!ClickThrottle.acceptClick1s()) {
					return;
				}
				shareWithChannel(channel);
				dismissDialog();
				EventReporter.reportEventWithParams("qb_room_choose_sharechannel_click", String.valueOf(channel.getType()),"1");
			}
		});
		ImageView iconView = (ImageView) channelItem.findViewById(R.id.fa_share_icon);
		TextView textView = (TextView) channelItem.findViewById(R.id.fa_share_text);
		iconView.setImageResource(channel.getIconResId());
		textView.setText(channel.getName());
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(channelItem, params);
	}

	public void show() {
		if ((channelSource == null) || !channelSource.isShareAvailable()) {
			return;
		}
		// The grid is built only on the first show and then reused, so the channels fixed at that
		// point stay for the dialog's lifetime.
		if (contentView == null) {
			buildContentView();
		}
		int width = SystemUtils.getDisplayWidth(getActivity3());
		showDialog(width, ViewGroup.LayoutParams.WRAP_CONTENT, true).show();
	}

	private void showLoading() {
		// An existing dialog that is hidden is shown again. When none exists yet, or the existing
		// one is already showing, a new cancelable one is built and shown.
		if ((loadingDialog != null) && !loadingDialog.isShowing()) {
			loadingDialog.show();
		} else {
			loadingDialog = new LoadingDialogBuilder(activity, 0)
					.setMessage(R.string.fa_liveroom_share_loading)
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.show();
		}
	}

	private void hideLoading() {
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
	}

	public void dismiss(){
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	private void shareWithChannel(final ShareChannel channel) {
		if (shareEntity == null) {
			return;
		}
		FxLogger.debug("Share", "分享第一步");
		// The copy-link channel needs only the URL, so it skips both the loading dialog and the
		// image load.
		if (channel.getType() == 6){ //复制链接渠道，不用展示Loading
			dispatchShare(channel, ShareParamsBuilder.create().setUrl(shareEntity.link).build());
			hideLoading();
			dismiss();
			return;
		}
		else {
			showLoading();
		}
		// 超时自动隐藏Loading
		Handler handler = new Handler();
		// Hides the loading dialog after 5000 ms even if the image load or the share never reports
		// back; hiding a dialog that is not showing does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		}, 5000);
		AppHelper.getLoginListener().loadBitmapAsync(getActivity3(),shareEntity.pic, new ImageLoadListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Once isUnavailable reports true, the loaded image is dropped and nothing is
					// shared.
					if (isUnavailable()) {
						return;
					}
					shareWithImage(channel, loadedImage);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, String failReason) {
					if (isUnavailable()) {
						return;
					}
					// A failed picture load still shares, using the app icon as the image.
					Bitmap bitmap = AppHelper.getAppIcon();
					shareWithImage(channel, bitmap);
				}
		});
	}

	private void shareWithImage(ShareChannel channel,Bitmap bitmap) {
		FxLogger.debug("Share", "分享第二步");
		// The bundle holds the picture URL as well as the bitmap that was loaded from it, or the
		// app icon fallback.
		Bundle params = ShareParamsBuilder.create().setDesc(shareEntity.content)
			.setUrl(shareEntity.link)
			.setImgUrl(shareEntity.pic)
			.setImage(bitmap).setTitle(shareEntity.title).build();
		dispatchShare(channel, params);
	}

	private void dispatchShare(ShareChannel channel, Bundle params) {
		FxLogger.debug("Share", "分享第三步");
		channel.share(params);
	}

	public void onEventMainThread(ShareEvent event){
		if (event == null) {
			return;
		}
		if (channelSource == null) {
			return;
		}
		int status = event.status;
		// Any non-null event hides the loading dialog, whatever its status.
		hideLoading();
	}

	@Override
	public void resume() {
		super.resume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoading();
	}
}
