/*
 * Shows the user's coupon list in a tab. A CouponListPresenter loads the coupons and calls back
 * into this fragment as its WalletCouponView. The fragment either fills a CouponAdapter or passes
 * empty and failed results to a PtrRefreshDelegate subclass, which shows state views. onCreateView
 * runs initViews before setupRefreshLayout because initViews creates the helper that the second
 * method configures and binds. The static couponPresenter gives other code the newest fragment's
 * presenter, and it is cleared on destroy only if no newer fragment has replaced it.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.widget.recyclerview.LinearSpacingDecoration;
import com.dorvatia.love.modul.chat.message.ChatCodeHolder;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.me.adapter.CouponAdapter;
import com.dorvatia.love.modul.me.callback.WalletCouponView;
import com.dorvatia.love.modul.me.presenter.CouponListPresenter;
import com.dorvatia.love.modul.user.entity.WalletCouponEntity;
import com.zaltatro.common.utils.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CouponFragment extends MainTabFragment implements WalletCouponView{

    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private CouponListHelper listHelper;
    /**
     * Shared by every instance and set by whichever fragment ran initViews last, so onDestroy must
     * not null it out for a newer fragment.
     */
    public static CouponListPresenter couponPresenter;
    private CouponListPresenter presenter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_coupon_fragment, container, false);
        initViews(view);
        setupRefreshLayout(view);
        return view;
    }

    public void initViews(View view) {
        presenter = new CouponListPresenter(this);
        couponPresenter = presenter;
        // Created here because setupRefreshLayout configures and binds this same instance right
        // after initViews returns.
        listHelper =  new CouponListHelper(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(10), LinearLayoutManager.VERTICAL));
        couponAdapter = new CouponAdapter();
        couponAdapter.setItemClickListener(new CouponAdapter.CouponClickListener() {
            @Override
            public void onItemClick(View view, WalletCouponEntity entity, int position) {
                // Taps on other parts of the row are ignored; only the use button leads anywhere.
                if(view.getId() == R.id.coupon_use_btn){
                    // Type 2 posts a CodeHolder for the Date tab plus a ChatCodeHolder(14) before
                    // reopening MainFrameActivity. Type 1 posts only the MESSAGE tab holder. Any
                    // other type does nothing.
                    if(entity.type == 2){
                        EventBus.getDefault().post(new CodeHolder(MainTab.Date.getTabId()));
                        EventBus.getDefault().post(new ChatCodeHolder(14));
                        Intent intentChat = new Intent(getActivity(), MainFrameActivity.class);
                        // NEW_TASK is set first, then CLEAR_TOP and NO_ANIMATION are added. An
                        // existing MainFrameActivity is brought forward with the screens above it
                        // cleared and no transition.
                        intentChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().startActivity(intentChat);
                    }else if(entity.type == 1){
                        EventBus.getDefault().post(new CodeHolder(MainTab.MESSAGE.getTabId()));
                        Intent intentChat = new Intent(getActivity(), MainFrameActivity.class);
                        intentChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().startActivity(intentChat);
                    }
                }
            }
        });
        recyclerView.setAdapter(couponAdapter);
        // Asks for the first page as soon as the list exists; results come back through
        // onCouponsLoaded and onResult.
        presenter.loadPage(true);
    }

    @Override
    public void onDestroy() {
        // Compares by identity, so a fragment destroyed after a newer one was created leaves the
        // newer presenter in place.
        if (couponPresenter == presenter) {
            couponPresenter = null;
        }
        super.onDestroy();
    }

    private void setupRefreshLayout(View contentView) {
        listHelper.setStateViewEnabled(true);
        listHelper.setPtrEnabled(true);
        // The content id and the pull-to-refresh id are the same layout, so the state views and
        // the refresh gesture act on one container.
        listHelper.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        listHelper.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        listHelper.bindView(contentView);
        // getPtrLayout is read only after bindView; pulling to reload is then switched off for
        // this list.
        listHelper.getPtrLayout().setRefreshEnabled(false);
    }
    @Override
    public void onCouponsLoaded(List<WalletCouponEntity> coupons) {
        // A null list and an empty list both show the "no coupons" text without touching the
        // adapter, so coupons set earlier stay in it.
        if(coupons == null || coupons.size() <= 0){
            listHelper.showError();
        }else{
            couponAdapter.setCoupons(coupons);
        }
    }
    @Override
    public void onResult(boolean success, Integer code, String msg) {
        // Every result, successful or not, is passed on with its code and message; the helper
        // picks the state view.
        listHelper.onLoadingFailed(success, code, msg);
    }

    @Override
    public void onCouponUsed(long cid) {
        listHelper.onLoadingSuccess(false, cid);
    }

    private class CouponListHelper extends PtrRefreshDelegate {
        public CouponListHelper(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected void showError() {
            // Replaces the generic error state with fixed "no coupons" text, which onCouponsLoaded
            // uses for empty lists.
            super.showErrorText("你当前没有任何卡券");
        }

        @Override
        protected void showNetworkError() {
            super.showNetworkError();
        }

        @Override
        protected boolean hasData() {
            return couponAdapter == null || couponAdapter.getCoupons() == null || couponAdapter.getCoupons().size() < 1;
        }

        @Override
        protected void requestData(boolean firstPage) {
            // Paging goes through this fragment's own presenter.
            presenter.loadPage(firstPage);
        }
    }
}
