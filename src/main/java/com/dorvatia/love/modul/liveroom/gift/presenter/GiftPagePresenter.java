/*
 * Loads the gift list for the current room and feeds it to a GiftUi view, which gets this
 * presenter as its callback. A page selection calls refresh() on an inner PtrRefreshDelegate
 * subclass, whose requestData() calls the GIFT_LIST endpoint with the room id. A successful reply
 * is stored in the GiftPageManager singleton before the view and the delegate are told. A loading
 * flag shared by the presenter and the response callbacks lets only one request run at a time.
 */
package com.dorvatia.love.modul.liveroom.gift.presenter;

import android.app.Activity;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageManager;
import com.dorvatia.love.modul.liveroom.gift.ui.GiftUi;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

public class GiftPagePresenter implements GiftUi.GiftViewCallback {
    private GiftUi.GiftView view;
    private GiftListLoader loader;
    /**
     * Set when a selection starts a refresh and cleared in each of the three response callbacks.
     * While it is true, further selection changes are ignored, not queued.
     */
    private boolean loading = false;

    public GiftPagePresenter(GiftUi.GiftView view) {
        this.view = view;
        this.view.setCallback(this);

        loader = new GiftListLoader(view.getActivity3());
        loader.setContentViewId(R.id.fa_gift_viewpager);
        loader.getStateView().setErrorText("礼物加载异常，点击刷新");
        loader.getStateView().setErrorImage(0);
    }

    @Override
    public void onSelectionChanged(boolean selected, int page) {
        if (loading) {
            return;
        }
        loading = true;

        if (loader != null) {
            // The page is stored before refresh(), so it is in place when the request is built.
            loader.setPage(page);
            loader.refresh(selected);
        }
    }

    @Override
    public void onCancel() {
        if (loader != null) {
            // Cancelling only rebinds the delegate to the view's current content view; it does not
            // reload.
            loader.bindView(view.getContentView());
        }
    }

    @Override
    public void onConfirm() {
        if (loader != null) {
            // Confirming does not reload either; restoreState() switches the delegate to its
            // network-error state.
            loader.restoreState();
        }
    }

    private class GiftListLoader extends PtrRefreshDelegate {
        private int page;

        public GiftListLoader(Activity activity) {
            super(activity, true, false);
        }

        // True while no gifts are cached yet.
        @Override
        protected boolean hasData() {
            return GiftPageManager.getInstance().getGiftCount() <= 0;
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
                    .setUrl(ApiEndpoints.GIFT_LIST.getUrl())
                    .addParam("roomId", RoomState.getCurrentChatId())
                    .execute(new ResponseCallbacks.ObjectCallback<GiftListInfo>() {

                        @Override
                        public void onEntity(GiftListInfo entity) {
                            if (entity == null) {
                                // A null entity is sent down the failure path as code 200001. The
                                // view then gets updateLayout(false, false), and loading is
                                // cleared there.
                                onFail(200001, "数据解析错误");
                                return;
                            }
                            // The list is stored before the view is told to update, so the new
                            // gifts are in place when the view asks for them.
                            GiftPageManager.getInstance().setGiftList(entity);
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
                            // a failed one, though the view still gets the failure layout.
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
