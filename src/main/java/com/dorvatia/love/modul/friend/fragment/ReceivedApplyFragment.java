/*
 * Shows the friend applications the current user has received, 30 per page, in a RecyclerView.
 * initViews puts the shared applyList into ApplyFriendAdapter, creates an ApplyPresenter with this
 * fragment as its view, and sets up a page delegate whose requestPage asks the presenter for page
 * 1 on a refresh or the delegate's page otherwise. The presenter answers through showFirstPage and
 * showNextPage, which edit applyList, notify the adapter and report the page back to the delegate.
 * Tapping an item's status accepts the application; tapping the avatar opens that user's profile.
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
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.friend.adapter.ApplyFriendAdapter;
import com.dorvatia.love.modul.friend.bean.AppplyCantInfoEntity;
import com.dorvatia.love.modul.friend.presenter.ApplyPresenter;
import com.dorvatia.love.modul.friend.view.ApplyListView;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReceivedApplyFragment extends MainTabFragment implements ApplyListView{
    private RecyclerView recyclerView;
    private ApplyFriendAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; change it only together with a matching
     * adapter notify call so the rows stay in step.
     */
    private List<AppplyCantInfoEntity> applyList = new ArrayList<>();
    private ApplyPresenter presenter;
    private ReceivedApplyPageDelegate pageDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cp_friend_apply_fragment, container, false);
        initViews(view);
        EventReporter.onEvent("qb_makefriends_apply_page_show");
        return view;
    }

    private void initViews(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        adapter = new ApplyFriendAdapter(getContext(), applyList);
        // Page type 1 marks the received list; SentApplyFragment passes 0 to the same adapter.
        adapter.setPageType(1);
        presenter=new ApplyPresenter(this);
        recyclerView.setAdapter(adapter);
        pageDelegate = new ReceivedApplyPageDelegate(getActivity(), 30);
        pageDelegate.setStateViewEnabled(true);
        pageDelegate.setPtrEnabled(true);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(view);
        // Pull-to-refresh is wired to the layout, but the pull gesture is switched off, so the
        // user cannot refresh by pulling.
        pageDelegate.getPtrLayout().setPullEnabled(false);
        pageDelegate.getStateView().setEmptyText(AppResources.getString(R.string.cp_friend_apply_empty_tip));
        pageDelegate.refresh(true);

        adapter.setListener(new ApplyFriendAdapter.OnApplyActionListener() {
            @Override
            public void onItemAction(final AppplyCantInfoEntity dataEntity, View clickView, final int position) {
                switch (clickView.getId()) {
                    case R.id.cp_apply_friend_item_status:
                       // Accepts the application by its apply id; the row changes only after the
                       // server reports success.
                       LiveApiRequests.acceptFriendApply(dataEntity.getApplyId(), new ValidatedCallback<String>() {
                            @Override
                            public void onSuccess(HttpResponse<BaseResponseEntity<String>> resp) {
                                // Skips all UI work when the hosting activity is going away, since
                                // the reply can arrive after the user has left.
                                if (isFinishingActivity()) {
                                    return;
                                }
                                // Status 1 is the accepted state, the same value SentApplyFragment
                                // sets; position is the index captured when the item was tapped.
                                dataEntity.setApplyStatus(1);
                                adapter.notifyItemChanged(position);
                                // Announces the new friend with the applicant's id, then opens a
                                // one-to-one chat, passing that id string as both id arguments.
                                EventBus.getDefault().post(new AddFriendEvent(true, dataEntity.getKugouId()));
                                ActivityNavigator.openC2CChat(getActivity(), dataEntity.getNickName(), String.valueOf(dataEntity.getKugouId()),String.valueOf(dataEntity.getKugouId()), dataEntity.getSex());
                            }
                        });
                        // Reported on every tap, right after the request is sent, whether or not
                        // the accept later succeeds.
                        EventReporter.reportEvent("qb_makefriends_apply_page_pass_click", String.valueOf(dataEntity.getKugouId()));
                        break;
                    case R.id.cp_apply_friend_item_avatar:
                        ActivityNavigator.openUserInfo(clickView.getContext(), dataEntity.getKugouId());
                        break;

                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Takes the last attached child of the layout manager; it is null when no rows are
                // laid out, and the listener then does nothing.
                View visibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (visibleView == null) {
                    return;
                }
                int lastPosition = recyclerView.getLayoutManager().getPosition(visibleView);
                // Loads more once the last attached row is within three of the end: with 30 items,
                // position 27 or later triggers loadNextPage, 26 does not.
                if (pageDelegate.hasNextPage() && lastPosition >= recyclerView.getLayoutManager().getItemCount() - 3) {
                    pageDelegate.loadNextPage(false);
                }

            }
        });
    }

    @Override
    public void showFirstPage(List<AppplyCantInfoEntity> list, boolean hasnextPage) {
        // A first page replaces everything, so a full notifyDataSetChanged is used instead of
        // ranged updates.
        applyList.clear();
        applyList.addAll(list);
        adapter.notifyDataSetChanged();
        pageDelegate.onLoadingSuccess(list.size(), false, System.currentTimeMillis(), hasnextPage);
    }

    @Override
    public void showNextPage(List<AppplyCantInfoEntity> list, boolean hasnextPage) {
        // The old size is where the insert starts: with 30 rows and a page of 12, rows 30 to 41
        // are announced as inserted.
        int formerSize = applyList.size();
        applyList.addAll(list);
        adapter.notifyItemRangeInserted(formerSize, list.size());
        pageDelegate.onLoadingSuccess(list.size(), false, System.currentTimeMillis(), hasnextPage);
    }

    @Override
    public void showLoadError(String errMsg) {
        // Reached only for page-1 failures; the message is handed to the delegate's failure
        // handling.
        pageDelegate.onLoadingFailed(false,-1,errMsg);
    }

    @Override
    public void showLoadMoreError() {

    }

    /**
     * Adapts AbsPageDelegate to this fragment, reading the adapter for hasData and forwarding page
     * requests to the presenter.
     */
    private class ReceivedApplyPageDelegate extends AbsPageDelegate {

        public ReceivedApplyPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);

        }

        @Override
        protected boolean hasData() {
            return adapter.isEmpty();
        }

        @Override
        protected void requestPage(PageItem page) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + page + "]");
            // A refresh always restarts at page 1, which the presenter shows as a full
            // replacement; otherwise the delegate's own page number is used.
            if (page.isRefresh()) {
                presenter.loadReceivedApplies(1);
            } else {
                presenter.loadReceivedApplies(page.getPage());
            }
        }
    }
}
