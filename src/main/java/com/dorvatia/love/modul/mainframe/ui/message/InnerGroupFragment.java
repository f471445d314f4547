/*
 * Shows the groups the user has joined above a list of recommended groups, with pull-to-refresh, a
 * state view and paging run by the inner GroupPageDelegate. A refresh resets the adapter and calls
 * presenter.loadGroupList(), and later pages are requested through loadGroupPage() when the scroll
 * listener sees the end of the list. The presenter answers through the GroupListView callbacks:
 * showGroupList fills the top section, showAppliedGroups fills the bottom one and reports the page
 * result, and both error callbacks report a failure. initRecyclerView must run before
 * initPageDelegate and the presenter, because the delegate and presenter work on the adapter it
 * creates. Becoming visible, GroupItem and EnterGroundEvent events, loadData and the end of a live
 * event each force a full refresh.
 */
package com.dorvatia.love.modul.mainframe.ui.message;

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
import com.dorvatia.love.common.widget.recyclerview.LinearSpacingDecoration;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.group.pending.GroupItem;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.GroupListAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.conversation.GroupListPresenter;
import com.dorvatia.love.modul.mainframe.ui.message.listener.GroupListView;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupListTitleBean;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

import java.util.List;

public class InnerGroupFragment extends MainTabFragment implements GroupListView {

    private static final String TAG = "InnerGroupFragment";
    private                              GroupListAdapter   adapter;
    private                              RecyclerView       recyclerView;
    private                              GroupListPresenter presenter;
    private                              GroupPageDelegate  pageDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater par = inflater;
        View view = par.inflate(R.layout.layout_inner_group_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initRecyclerView(View view) {
        adapter = new GroupListAdapter(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(15), 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs on every scroll-state change. The last child held by the layout
                // manager stands for the lowest visible row, and it is null when the list has no
                // children. For example, with 5 children the row at index 4 might sit at adapter
                // position 17; if the item count is 20, then 17 >= 20 - 3, so the next page is
                // requested.
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView == null) {
                    return;
                }
                int position = recyclerView.getLayoutManager().getPosition(lastView);
                // load the next page once the last visible item is within the last few items
                int tailOffsetMostSize = 3;
                if (pageDelegate.hasNextPage() && position >= recyclerView.getLayoutManager().getItemCount() - tailOffsetMostSize) {
                    pageDelegate.loadNextPage(false);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GroupInfoItemEntity>() {
            @Override
            public void onItemClick(View view, @Nullable GroupInfoItemEntity bean, int position) {
                Log.d(TAG, "onItemClicked() called with: view = [" + view + "], bean = [" + bean + "], position = [" + position + "]");
                String createType = "";
                // Footer positions hold recommended groups, so those open the group details page.
                // Every other row is a joined group and opens its chat, with the chat tag passed
                // as both the second and third arguments.
                if (adapter.isFooterPosition(position)) {
                    ActivityNavigator.openGroupDetailsById(getActivity(), bean.getChatTag(), bean.getMasterId());
                    createType = "recommended";
                } else {
                    ActivityNavigator.openGroupChat(getActivity(), bean.getGroupName(), bean.getChatTag(), bean.getChatTag());
                    createType = "have_joined";
                }
                EventReporter.reportTimedEvent("qs_groups_message_click", createType, bean.getChatTag(), null, null);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initPageDelegate(view);
        presenter = new GroupListPresenter(this);
    }

    private void initPageDelegate(View view) {
        // Pages hold 6 items. The same view id is used for both the content view and the
        // pull-to-refresh layout, and bindView has to come after the ids are set.
        pageDelegate = new GroupPageDelegate(getActivity(), 6);
        pageDelegate.setStateViewEnabled(true);
        pageDelegate.setPtrEnabled(true);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(view);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Each time the tab becomes visible, it reports a page-show event and reloads from the
        // first page. The null check covers visibility changes that arrive before onCreateView has
        // built the delegate.
        if (visible) {
            EventReporter.onEvent("qs_groups_page_show");
            if (pageDelegate != null) {
                pageDelegate.setAutoRefreshEnabled(false);
                pageDelegate.refresh(true);
            }
        }
    }

    public void onEventMainThread(GroupItem itemEvent) {
        if (itemEvent != null && pageDelegate != null) {
            pageDelegate.refresh(true);
        }
    }

    public void onEventMainThread(EnterGroundEvent event) {
        if (event != null) {
            if (pageDelegate != null) {
                pageDelegate.setAutoRefreshEnabled(false);
                pageDelegate.refresh(true);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        //页面请求放置在首次加载上
        pageDelegate.refresh(true);
    }

    @Override
    public void showGroupList(List<GroupInfoItemEntity> groups) {
        if (groups == null || groups.size() == 0) {
            Log.e(TAG, "onMyJoinedGroupsReceived: empty groups");
            return;
        }

        // This callback never reports to pageDelegate. In this file, onLoadingSuccess is only
        // reached through showAppliedGroups, and a failure is only reported through the two error
        // callbacks.
        if (adapter.isTopEmpty()) {
            // The count is taken before the title row is inserted. For example, 4 joined groups
            // give a header formatted with 4, and the adapter then receives 5 entries. The title
            // is only added when the top section reports empty, so later pages do not add a second
            // header.
            String headerJoined = String.format(AppResources.getString(R.string.text_join_group), groups.size());
            groups.add(0, new GroupListTitleBean(headerJoined));
        }
        adapter.addTopGroups(groups);
    }

    @Override
    public void showLoadError(int errCode, String errMsg) {
        Log.e(TAG, "onMyJoinedGroupFetchFailed() called");
        // Both error callbacks pass the same arguments to the delegate, so a failure of either
        // list is reported the same way.
        pageDelegate.onLoadingFailed(false, errCode, errMsg);
    }

    @Override
    public void showAppliedGroups(List<GroupInfoItemEntity> groups) {
        if (groups == null) {
            Log.e(TAG, "onRecommendGroupsReceived() called with: null groups. ");
            return;
        }
        // The size is captured before the title row is added, so the delegate receives the number
        // of real groups. For example, 6 groups are reported as 6, even though the adapter
        // receives 7 entries.
        int size = groups.size();
        if (adapter.isBottomEmpty()) {
            groups.add(0, new GroupListTitleBean(AppResources.getString(R.string.text_recommend_groups)));
        }
        adapter.addBottomGroups(groups);

        pageDelegate.onLoadingSuccess(size, false, System.currentTimeMillis(), false);
    }

    @Override
    public void showApplyError(int errCode, String errMsg) {
        Log.e(TAG, "onRecommendGroupFetchFailed() called");
        pageDelegate.onLoadingFailed(false, errCode, errMsg);
    }

    @Override
    public void onLiveEventEnd() {
        super.onLiveEventEnd();
        if (pageDelegate != null) {
            pageDelegate.refresh(true);
        }
    }

    @Override
    public void onLiveEventRefresh() {
        super.onLiveEventRefresh();
        // This only empties the list. Reloading happens later, in onLiveEventEnd.
        if (adapter != null) {
            adapter.clear();
        }
    }

    private class GroupPageDelegate extends AbsPageDelegate {

        public GroupPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        protected boolean hasData() {
            return adapter.isInitialLoading();
        }

        @Override
        protected void requestPage(PageItem item) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + item + "]");
            // A refresh resets the adapter before reloading. The title rows in showGroupList and
            // showAppliedGroups are added only when their section reports empty. A non-refresh
            // request passes the delegate's page number and page size straight to the presenter.
            if (item.isRefresh()) {
                adapter.reset();
                presenter.loadGroupList();
            } else {
                presenter.loadGroupPage(item.getPage(), item.getPageSize());
            }
        }
    }
}
