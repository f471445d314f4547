/*
 * Shows the friend applications the current user has sent, 30 per page, using the same adapter,
 * presenter and paging delegate setup as ReceivedApplyFragment but with page type 0 and
 * loadSentApplies. Rows react only to avatar taps, which open the user's profile.
 * onEventMainThread takes a ReceverFriendApplyEntity and marks the matching sent application as
 * accepted in place. Pages come back through showFirstPage and showNextPage, which keep applyList
 * and the adapter in step and report each page to the delegate.
 */
package com.dorvatia.love.modul.friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.friend.adapter.ApplyFriendAdapter;
import com.dorvatia.love.modul.friend.bean.AppplyCantInfoEntity;
import com.dorvatia.love.modul.friend.bean.ReceverFriendApplyEntity;
import com.dorvatia.love.modul.friend.presenter.ApplyPresenter;
import com.dorvatia.love.modul.friend.view.ApplyListView;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.util.ArrayList;
import java.util.List;

public class SentApplyFragment extends MainTabFragment implements ApplyListView{
    private RecyclerView recyclerView;
    private ApplyFriendAdapter adapter;
    /**
     * Shared with the adapter by reference; every change here is followed by an adapter notify
     * call.
     */
    private List<AppplyCantInfoEntity> applyList = new ArrayList<>();
    private ApplyPresenter presenter;
    private SentApplyPageDelegate pageDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cp_friend_apply_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        adapter = new ApplyFriendAdapter(getContext(), applyList);
        // Page type 0 marks the sent list; the received tab uses 1.
        adapter.setPageType(0);
        presenter=new ApplyPresenter(this);
        recyclerView.setAdapter(adapter);

        pageDelegate = new SentApplyPageDelegate(getActivity(), 30);
        pageDelegate.setStateViewEnabled(true);
        pageDelegate.setPtrEnabled(true);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(view);
        pageDelegate.getStateView().setEmptyText(AppResources.getString(R.string.cp_friend_my_apply_empty_tip));
        // The pull gesture is turned off even though pull-to-refresh is enabled on the delegate.
        pageDelegate.getPtrLayout().setPullEnabled(false);
        pageDelegate.refresh(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View visibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (visibleView == null) {
                    return;
                }
                int lastPosition = recyclerView.getLayoutManager().getPosition(visibleView);
                // Loads more when the last attached row is within three of the end, for example
                // position 47 of 50 items, but not 46.
                if (pageDelegate.hasNextPage() && lastPosition >= recyclerView.getLayoutManager().getItemCount() - 3) {
                    pageDelegate.loadNextPage(false);
                }
            }

        });
        // Only avatar taps are handled; other clicked views fall through the switch with no
        // effect.
        adapter.setListener(new ApplyFriendAdapter.OnApplyActionListener() {
            @Override
            public void onItemAction(AppplyCantInfoEntity dataEntity, View clickView, int position) {
                switch (clickView.getId()) {
                    case R.id.cp_apply_friend_item_avatar:
                        ActivityNavigator.openUserInfo(clickView.getContext(), dataEntity.getKugouId());
                        break;

                }
            }
        });

    }

    @Override
    public void showFirstPage(List<AppplyCantInfoEntity> list, boolean hasnextPage) {
        applyList.clear();
        applyList.addAll(list);
        adapter.notifyDataSetChanged();
        // Passes the page's item count, the current time and the has-more flag to the delegate.
        pageDelegate.onLoadingSuccess(list.size(), false, System.currentTimeMillis(), hasnextPage);
    }

    @Override
    public void showNextPage(List<AppplyCantInfoEntity> list, boolean hasnextPage) {
        // A null or empty page returns before touching the list or the delegate, so
        // onLoadingSuccess is not called for it.
        if (list == null || list.size() < 1) return;
        // Start index for the ranged insert: 30 existing rows plus a page of 5 announces rows 30
        // to 34.
        int formerSize = applyList.size();
        applyList.addAll(list);
        adapter.notifyItemRangeInserted(formerSize, list.size());
        pageDelegate.onLoadingSuccess(list.size(), false, System.currentTimeMillis(), hasnextPage);
    }

    @Override
    public void showLoadError(String message) {
        // Reached only for page-1 failures; failures on later pages go to showLoadMoreError.
        pageDelegate.onLoadingFailed(false,-1,message);
    }

    @Override
    public void showLoadMoreError() {

    }

    /**
     * Marks the first row whose user id equals the entity's sender id as accepted (status 1) and
     * refreshes just that row; a null entity, an empty list or no match changes nothing.
     */
    public void onEventMainThread(ReceverFriendApplyEntity entity) {
        if (applyList != null && applyList.size() > 0) {
            if (entity != null) {
                for (int i = 0; i < applyList.size(); i++) {
                    if (applyList.get(i) != null && applyList.get(i).getKugouId() == entity.getFromKugouId()) {
                        applyList.get(i).setApplyStatus(1);
                        adapter.notifyItemChanged(i);
                        // Stops at the first match, so a second row for the same sender keeps its
                        // old status.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adapts AbsPageDelegate to this fragment, reading the adapter for hasData and forwarding page
     * requests to the presenter.
     */
    private class SentApplyPageDelegate extends AbsPageDelegate{

        public SentApplyPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        protected boolean hasData() {
            return adapter.isEmpty();
        }

        @Override
        protected void requestPage(PageItem page) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + page + "]");
            // A refresh restarts at page 1, which the presenter shows as a replacement.
            if(page.isRefresh()){
                presenter.loadSentApplies(1);
            }else{
                presenter.loadSentApplies(page.getPage());
            }

        }
    }
}
