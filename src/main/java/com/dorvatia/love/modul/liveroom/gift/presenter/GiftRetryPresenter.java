/*
 * Loads the room's stored-gift list from the STORAGE_GIFT_LIST endpoint, with the HTTP response
 * cache enabled, and feeds it to a GiftUi view, which gets this presenter as its callback. A page
 * selection calls refresh() on an inner PtrRefreshDelegate subclass, whose requestData() sends the
 * request with the current room id. Results land in the GiftPageCache singleton before the view
 * and the delegate are updated. A loading flag shared by the presenter and the response callbacks
 * lets only one request run at a time.
 */
package com.dorvatia.love.modul.liveroom.gift.presenter;

import android.app.Activity;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageCache;
import com.dorvatia.love.modul.liveroom.gift.ui.GiftUi;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

public class GiftRetryPresenter implements GiftUi.GiftViewCallback {
    private GiftUi.GiftView view;
    private EmptyGiftListLoader loader;
    /**
     * Set when a selection starts a refresh and cleared in each of the three response callbacks.
     * Selections made while it is true are dropped.
     */
    private boolean loading = false;

    public GiftRetryPresenter(GiftUi.GiftView view) {
        this.view = view;
        this.view.setCallback(this);

        loader = new EmptyGiftListLoader(view.getActivity3());
        loader.setContentViewId(R.id.fa_gift_viewpager);

        loader.getStateView().setErrorText("礼物加载异常，点击刷新");
        loader.getStateView().setErrorImage(0);
        // This presenter sets both the error and the empty text and image, so an empty storage
        // list gets its own message.
        loader.getStateView().setEmptyText("空空如也");
        loader.getStateView().setEmptyImage(0);
    }

    @Override
    public void onSelectionChanged(boolean selected, int page) {
        if (loading) {
            return;
        }
        loading = true;

        if (loader != null) {
            // The page is stored before refresh(), so the request sees it.
            loader.setPage(page);
            loader.refresh(selected);
        }
    }

    @Override
    public void onCancel() {
        if (loader != null) {
            // Cancelling only rebinds the delegate to the view's current content view; no request
            // is made.
            loader.bindView(view.getContentView());
        }
    }

    @Override
    public void onConfirm() {
        if (loader != null) {
            // Confirming shows the delegate's network-error state instead of reloading.
            loader.restoreState();
        }
    }

    private class EmptyGiftListLoader extends PtrRefreshDelegate {
        private int page;

        public EmptyGiftListLoader(Activity activity) {
            super(activity, true, false);
        }

        // True while no gifts are cached yet.
        @Override
        protected boolean hasData() {
            return GiftPageCache.getInstance().getGiftCount() <= 0;
        }

        @Override
        protected void requestData(boolean showStateView) {
            requestGifts(showStateView);
        }

        public void setPage(int page) {
            this.page = page;
        }

        private void requestGifts(boolean showStateView) {
            FxHttpClient.getClientWithInterceptors().setRequestType(1)
                    .setUrl(ApiEndpoints.STORAGE_GIFT_LIST.getUrl())
                    .addParam("roomId", RoomState.getCurrentChatId())
                    .enableCache()
                    .execute(new ResponseCallbacks.ObjectCallback<GiftListInfo>() {

                        @Override
                        public void onEntity(GiftListInfo entity) {
                            if (entity == null) {
                                // A null entity is turned into failure code 200001. The view then
                                // gets the failure layout, and loading is cleared in onFail.
                                onFail(200001, "数据解析错误");
                                return;
                            }
                            // The storage list is stored in GiftPageCache before updateLayout, so
                            // the view finds the new data in place.
                            GiftPageCache.getInstance().setGiftList(entity);
                            view.updateLayout(true, false);

                            onLoadingSuccess(isFromCache(), getLastUpdateTime(), isFromDisasterRecovery());
                            loading = false;
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            view.updateLayout(false, false);

                            onLoadingFailed(isFromCache(), errorCode, errorMessage);
                            loading = false;
                        }

                        @Override
                        public void onNetworkError() {
                            view.updateLayout(false, false);

                            // A network error is reported to the delegate as a cancelled load, not
                            // a failed one, while the view still gets the failure layout.
                            onLoadingCancelled();
                            loading = false;
                        }
                    });
        }

        public void restoreState() {
            showNetworkError();
        }
    }
}
