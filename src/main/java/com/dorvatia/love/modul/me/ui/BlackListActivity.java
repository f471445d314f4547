/*
 * Screen listing blocked users, with pull-to-refresh and load-more on scroll. showError builds the
 * views, presenter, pager and adapter; listeners and the pager are wired next, and onResume
 * refreshes from page 1. The presenter answers through the BlackListView methods: the first page
 * replaces the adapter data, later pages append, and the pager is told of success or failure.
 * Unblocking goes through a confirm dialog, and a successful unblock reloads the list from page 1.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.me.adapter.BlackUserAdapter;
import com.dorvatia.love.modul.me.callback.BlackListView;
import com.dorvatia.love.modul.me.entity.BlackInfoBean;
import com.dorvatia.love.modul.me.presenter.BlackListPresenter;
import com.dorvatia.love.modul.utils.DialogHelper;

import java.util.List;

public class BlackListActivity extends BaseUIActivity implements BlackListView {
    private BlackUserAdapter adapter;

    private RecyclerView recyclerView;
    private BlackListPresenter presenter;
    private BlackListPager pager;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_black_list);

        showError();

        initListeners();

        initPaging();
    }


    /**
     * Must run before initListeners and initPaging, which use the fields created here.
     */
    private void showError() {
        recyclerView = (RecyclerView) findView(R.id.fa_recyclerview);
        backButton = (ImageView) findView(R.id.title_back_btn);
        presenter = new BlackListPresenter(this);
        pager = new BlackListPager(this);
        adapter = new BlackUserAdapter();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private void initPaging() {
        pager.setStateViewEnabled(true);
        pager.setPtrEnabled(true);//设置开启下拉刷新
        pager.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pager.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);//设置下拉刷新的视图id
        pager.bindView(getContentContainer());

        // The pager's built-in load-more is off; further pages come from the scroll listener
        // instead.
        pager.getPtrLayout().setLoadMoreEnabled(false);

    }



    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int itemCount = adapter.getItemCount();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads more only when scrolling stops with the last item visible and the
                // presenter knows of another page. For example, with 30 items a last visible
                // position of 29 triggers it.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || itemCount < 1 || lastItemPosition < itemCount - 1 || !presenter.getHasMore()) {
                    return;
                } else if (lastItemPosition >= itemCount - 1) {
                    // The page is advanced before the request because loadPage(false) sends the
                    // presenter's current page. The callback then treats any page other than 1 as
                    // data to append.
                    presenter.setPage(presenter.getPage()+1);
                    pager.requestData(false);
                }
            }
        });

        adapter.setItemClickListener(new BlackUserAdapter.BlackUserClickListener() {
            @Override
            public void onItemClick(View view, BlackInfoBean.BlackUserInfo info, int position) {
                int vId = view.getId();
                if (vId == R.id.tv_cancle_black) {
                    //取消黑名单
                    showCancelBlackDialog(info.getKugouId());
                }else if(vId == R.id.iv_visitor_avatar){
                    // Ids of 0 or below open no profile.
                    if (info.getKugouId() > 0) {
                        ActivityNavigator.openUserInfo(BlackListActivity.this, info.getKugouId());
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * 取消黑名单弹框
     */
    private void showCancelBlackDialog(final long kugouId) {
        // The positive button confirms the unblock; its result arrives later through onEmpty or
        // onLoadStart.
        DialogUtils.showDialog(
                asActivity(),
                "",
                getResources().getString(R.string.im_cancle_black_tip),
                getResources().getString(R.string.im_cancle_black),
                getResources().getString(R.string.fa_common_cancel),
                true,
                true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        presenter.cancelBlack(kugouId);
                        dialog.dismiss();

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reloads page 1 each time the screen returns to the front, including the
        // first time it opens.
        presenter.loadPage(true);
    }

    @Override
    public void onBlackListLoaded(List<BlackInfoBean.BlackUserInfo> blackUserList) {
        adapter.setBlackUsers(blackUserList);
    }


    @Override
    public void onMoreLoaded(List<BlackInfoBean.BlackUserInfo> blackUserList) {
        adapter.appendBlackUsers(blackUserList);
    }

    /**
     * Called after every loaded page, first or later, to end the pager's loading state with that
     * time.
     */
    @Override
    public void onUnblocked(long time) {
        pager.onLoadingSuccess(false, time);
    }

    @Override
    public void onResult(boolean success, Integer errcode, String errmsg) {
        pager.onLoadingFailed(success, errcode, errmsg);

    }

    /**
     * Called by the presenter when an unblock succeeds. It shows a toast and reloads from page 1
     * so the removed user disappears from the list.
     */
    @Override
    public void onEmpty() {
        ToastUtils.showShort(AppResources.getString(R.string.im_cancle_black_succ));
        presenter.loadPage(true);
    }

    /**
     * Called when an unblock request fails or returns a code other than 0; only a toast is shown.
     */
    @Override
    public void onLoadStart() {
        ToastUtils.showShort(AppResources.getString(R.string.im_cancle_black_error));
    }




    /**
     * Pull-to-refresh delegate that sends its data requests to the presenter, with the refresh
     * flag passed through.
     */
    private class BlackListPager extends PtrRefreshDelegate {

        public BlackListPager(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected void showError() {
            super.showError();
        }

        @Override
        protected void showNetworkError() {
            super.showNetworkError();
        }

        @Override
        protected boolean hasData() {
            return adapter == null || adapter.getBlackUsers() == null || adapter.getBlackUsers().size() < 1;
        }

        @Override
        protected void requestData(boolean refresh) {
            // Pull-to-refresh calls this with true, which resets to page 1; the scroll listener
            // calls it with false after advancing the page.
            presenter.loadPage(refresh);
        }
    }

}
