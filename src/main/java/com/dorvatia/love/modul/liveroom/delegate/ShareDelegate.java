/*
 * Shows a panel with one cell per channel from the ShareProvider and shares the current room
 * through the channel the user taps. The first tap fetches a ShareEntity for the chat id and
 * caches it, so later taps skip that request. Channels of type 6 receive only the link. Other
 * channels first get the picture loaded and then share it with the full text, falling back to the
 * app icon if loading fails. A loading dialog covers the work and closes on fetch errors, after a
 * type-6 share, on any ShareEvent, 5 seconds after the panel closes, and in onDestroy.
 */
package com.dorvatia.love.modul.liveroom.delegate;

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
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.share.ShareChannel;
import com.dorvatia.love.modul.share.ShareChannelManager;
import com.dorvatia.love.modul.share.ShareEntity;
import com.dorvatia.love.modul.share.ShareEvent;
import com.dorvatia.love.modul.share.ShareParamsBuilder;
import com.dorvatia.love.modul.share.ShareProvider;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

/**
 * DialogPresenter shows whatever getContentView returns, which here is the share panel.
 */
public class ShareDelegate extends DialogPresenter {
    /**
     * Inflated on the first showShareDialog call and kept for later showings.
     */
    private View shareView;

    private ShareProvider shareProvider;

    /**
     * Kept between shares, so a hidden instance can simply be shown again.
     */
    private Dialog loadingDialog = null;

    /**
     * Filled by the first successful fetch and never cleared in this class, so every later share
     * reuses it.
     */
    private ShareEntity shareEntity;

    public ShareDelegate(Activity activity) {
        super(activity);
        this.shareProvider = new ShareChannelManager(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
    }

    @Override
    protected View getContentView() {
        return this.shareView;
    }

    /**
     * Each cell's width is the display width divided by the grid's column count; for example, 1080
     * px across 4 columns gives 270 px. No cells are added when the provider is null.
     */
    private void buildShareView() {
        this.shareView = this.activity.getLayoutInflater().inflate(R.layout.fa_share_layout, null);
        GridLayout gvShareTypeList = (GridLayout) this.shareView.findViewById(R.id.fa_gridlayout);

        // 屏幕宽度按列数等分
        int availableWidth = SystemUtils.getDisplayWidth(this.activity);
        int eachWidth = availableWidth / gvShareTypeList.getColumnCount();

        if (this.shareProvider != null) {
            for (final ShareChannel shareChannel : this.shareProvider.getShareChannels()) {
                this.addShareItem(gvShareTypeList, eachWidth, shareChannel);
            }
        }
    }

    private void addShareItem(GridLayout gvShareTypeList, int eachWidth, final  ShareChannel shareChannel) {
        View shareItem = this.activity.getLayoutInflater().inflate(R.layout.fa_common_share_item_layout, gvShareTypeList, false);
        shareItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle.acceptClick1s rejects are ignored, so a burst of taps
                // starts only one share.
                if (!ClickThrottle.acceptClick1s())
                    return;

                shareToChannel(shareChannel);

                // 房间分享渠道点击率
                EventReporter.reportRealtimeTimedEvent("qb_room_choose_sharechannel_click", String.valueOf(shareChannel.getType()), "2", null, null);
            }
        });

        ImageView imageView = (ImageView) shareItem.findViewById(R.id.fa_share_icon);
        TextView textView = (TextView) shareItem.findViewById(R.id.fa_share_text);

        imageView.setImageResource(shareChannel.getIconResId());
        textView.setText(shareChannel.getName());

        // A height of -2 is WRAP_CONTENT, so each cell is as tall as its icon and text.
        ViewGroup.MarginLayoutParams itemParams = new ViewGroup.MarginLayoutParams(eachWidth, -2);
        gvShareTypeList.addView(shareItem, itemParams);
    }

    public void showShareDialog() {
        // Does nothing when there is no provider or sharing is unavailable.
        if (this.shareProvider == null || !this.shareProvider.isShareAvailable()) {
            return;
        }
        if (this.shareView == null) {
            this.buildShareView();
        }

        // The panel spans the full display width, and -2 lets its height wrap its content.
        this.showDialog(SystemUtils.getDisplayWidth(this.getHostActivity()), -2, true).show();
    }

    private void showLoadingDialog() {
        // A hidden existing dialog is shown again; otherwise a new cancelable dialog is built and
        // shown.
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
            return;
        }

        this.loadingDialog = new LoadingDialogBuilder(this.activity, 0).setMessage(R.string.fa_liveroom_share_loading).setCancelable(true).setCanceledOnTouchOutside(true).build();
        this.loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    public void dismissShareDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    private void shareToChannel(final ShareChannel channel) {
        // Type 6 gets no loading dialog because it shares only the link, with no image load.
        if (channel.getType() != 6) {
            this.showLoadingDialog();
        }

        // Fetches the entity only once. Each failure path shows a toast and closes the loading
        // dialog, and a null entity counts as a failure.
        if (shareEntity == null) {
            FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_SHARE.getUrl()).get().param("roomId", RoomState.getChatId()).execute(
                    new ResponseCallbacks.ObjectCallback<ShareEntity>(){

                        @Override
                        public void onEntity(ShareEntity entity) {
                            if (entity != null) {
                                shareEntity = entity;
                                fetchAndShare(channel);
                            } else {
                                ToastUtils.showShort("分享信息加载失败，请重试！");
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMsg) {
                            ToastUtils.showShort("分享信息加载失败，请重试！");
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.showShort("无网络，请重试！");
                            dismissLoadingDialog();
                        }

                    });
        } else {
            fetchAndShare(channel);
        }
    }

    private void fetchAndShare(final ShareChannel channel) {
        if (shareEntity == null) {
            return;
        }

        FxLogger.debug("Share", "分享第一步");

        // 类型6只分享链接，不加载图片
        if (channel.getType() == 6) {
            // Only the link is set, since type 6 skips the picture.
            Bundle params = ShareParamsBuilder.create().setUrl(shareEntity.link).build();
            this.dispatchShare(channel, params);
            dismissLoadingDialog();
            dismissShareDialog();
            return;
        }

        // 关闭分享面板，5秒后关闭加载框
        dismissShareDialog();
        // Closes the loading dialog after 5000 ms even if no ShareEvent arrives. The Handler posts
        // to the looper of the current thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        }, 5000);
        // 加载图片
        AppHelper.getLoginListener().loadBitmapAsync(this.getHostActivity(), shareEntity.pic, new ImageLoadListener() {

            @Override
            public void onLoadingFailed(String imageUrl, View view, String reason) {
                if (isUnavailable()) {
                    return;
                }
                // A failed image load still shares, using the app icon as the image.
                shareWithImage(channel, AppHelper.getAppIcon());
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                if (isUnavailable()) {
                    return;
                }

                shareWithImage(channel, loadedImage);
            }
        });
    }

    private void shareWithImage(ShareChannel channel, Bitmap bitmap) {
        FxLogger.debug("Share", "分享第二步");

        // Fills every share field from the cached entity: content becomes the description, link
        // the URL, pic both the image URL and the source of the bitmap, and title the title.
        Bundle params = ShareParamsBuilder
                .create()
                .setDesc(shareEntity.content)
                .setUrl(shareEntity.link)
                .setImgUrl(shareEntity.pic)
                .setImage(bitmap)
                .setTitle(shareEntity.title)
                .build();
        this.dispatchShare(channel, params);
    }

    private void dispatchShare(final ShareChannel channel, Bundle params) {
        FxLogger.debug("Share", "分享第三步");

        channel.share(params);
    }

    public void onEventMainThread(ShareEvent event) {
        // Any non-null ShareEvent closes the loading dialog while a provider exists.
        if (event == null) {
            return;
        }
        if (this.shareProvider == null) {
            return;
        }

        int status = event.status;

        this.dismissLoadingDialog();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not stay on screen after the presenter is
        // destroyed.
        this.dismissLoadingDialog();
    }
}
