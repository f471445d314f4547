package com.dorvatia.love.modul.mainframe.ui.message;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.friend.FriendPresenter;
import com.dorvatia.love.modul.friend.bean.ReceverFriendApplyEntity;
import com.dorvatia.love.modul.friend.view.MessageListView;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.FriendListAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendApplyItem;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendApplyUnreadCountEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendListFooterItem;
import com.dorvatia.love.modul.mainframe.ui.message.conversation.FriendInfoPresenter;
import com.dorvatia.love.modul.mainframe.ui.message.listener.StringCallback;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InnerFriendFragment extends MainTabFragment implements MessageListView<FriendInfoEntity>,StringCallback {

    private FriendPresenter friendPresenter;
    private FriendPageDelegate pageDelegate;
    private RecyclerView recyclerView;
    private TextView greetButton;
    private FriendListAdapter adapter;
    private FriendInfoPresenter friendListPresenter;
    private int unreadCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("InnerFriendFragment", "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        View v = inflater.inflate(R.layout.layout_inner_friend_fragment, container, false);
        initPresenters(v);
        return v;
    }

    private void initRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        greetButton = (TextView) view.findViewById(R.id.cp_inner_friend_go_greet);


        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //加载更多
                View lastItem = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastItem == null) {
                    return;
                }
                int llm = recyclerView.getLayoutManager().getPosition(lastItem);
                if (pageDelegate.hasNextPage() && llm >= (recyclerView.getLayoutManager().getItemCount() - 3)) {
                    pageDelegate.loadNextPage(false);
                }
            }

        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {

                int position = parent.getChildAdapterPosition(view);
                final int itemType = parent.getAdapter().getItemViewType(position);
                if (itemType == R.layout.view_friend_list_footer) {
                    outRect.top = DensityUtil.dp2px(30);
                    outRect.bottom = DensityUtil.dp2px(30);
                }
            }
        });
        adapter = new FriendListAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<FriendInfoEntity>() {
            @Override
            public void onItemClick(View view, @Nullable FriendInfoEntity bean, int position) {

                if (bean == null) {
                    Log.d("InnerFriendFragment", "onItemClicked() called with: null bean. ");
                    return;
                }
                switch (view.getId()) {
                    case R.id.inner_friend_item_root_view:
                        openFriendItem(bean);
                        break;
                    case R.id.inner_friend_item_avatar:
                        ActivityNavigator.openUserInfo(getActivity(),bean.getKugouId());
                        break;
                    case R.id.inner_friend_apply_item_root_view:
                        EventReporter.onEvent("qb_message_newfriend_click");
                        ActivityNavigator.openApplyFriend(getActivity());
                        if (unreadCount != 0) {
                            unreadCount = 0;
                            updateUnreadBadge();
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        greetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重定向到主页
                CodeHolder codeHolder = new CodeHolder(MainTab.HOME.getTabId());
                EventBus.getDefault().post(codeHolder);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            EventReporter.onEvent("qs_friends_page_show");

            if (pageDelegate != null) {
                pageDelegate.setAutoRefreshEnabled(false);
                pageDelegate.refresh(true);
            }

        }
    }

    public void onEventMainThread(AddFriendEvent event) {
        if (pageDelegate != null) {
            pageDelegate.setAutoRefreshEnabled(false);
            pageDelegate.refresh(true);
        }
    }

    private void openFriendItem(FriendInfoEntity bean) {
        if(bean.getLivingRoomId() > 0){
            ActivityNavigator.openLiveRoom(getActivity(), bean.getLivingRoomId(), 4, 0L);
        }else {
            ActivityNavigator.openUserInfo(getActivity(),bean.getKugouId());
        }
    }

    private void initPresenters(View view) {
        initRecycler(view);
        initPullToRefresh(view);
        friendPresenter = new FriendPresenter(this);
        friendListPresenter = new FriendInfoPresenter(this);
    }

    private void initPullToRefresh(View view) {
        pageDelegate = new FriendPageDelegate(getActivity(), 30);
        pageDelegate.setStateViewEnabled(true);
        pageDelegate.setPtrEnabled(true);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(view);
    }

    @Override
    protected void loadData() {
        super.loadData();
        pageDelegate.refresh(true);
    }

    public void onEventMainThread(FriendRelationEvent event) {
        if (event == null) return;
        if (event.friendType == 0x0101|| event.friendType==0x0102) {
            pageDelegate.refresh(true);
        }
    }

    @Override
    public void showList(List<FriendInfoEntity> items) {
        FriendApplyItem info = new FriendApplyItem();
        info.setUnreadCount(unreadCount);
        if (items == null) {
            items = new ArrayList<>();
            Log.e("InnerFriendFragment", "onFriendListRefresh() called with: null items. ");
        } else {
            FriendListFooterItem footer = new FriendListFooterItem();
            footer.setCount(items.size());
            items.add(footer);
        }
        items.add(0, info);
        adapter.setItems(items);

        pageDelegate.onLoadingSuccess(items.size(), false, System.currentTimeMillis(), false);
        if(adapter.isEmpty()) {
            pageDelegate.getStateView().showEmpty(true);
        }

    }

    @Override
    public void appendList(List<FriendInfoEntity> items) {
        adapter.addFriends(items);
        pageDelegate.onLoadingSuccess(items.size(), false, System.currentTimeMillis(), false);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading3() {
        showLoading();
    }

    @Override
    public void hideLoading2() {
        hideLoading();
    }

    @Override public void showToast(String text, int duration) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void setLoadMoreEnabled(boolean action) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMManager.getInstance().removeMessageListener(9001, friendApplyReceiver);
    }

    private class FriendPageDelegate extends AbsPageDelegate {

        public FriendPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        protected boolean hasData() {
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void requestPage(PageItem page) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + page + "]");
            friendPresenter.loadFriends(page.isRefresh(), page.getPage(), page.getPageSize());
            if (page.isRefresh() && UserSession.isLoggedIn() && UserSession.getAccountId() > 0) {
                friendListPresenter.requestFriendInfo(UserSession.getAccountId());
            }
        }


    }

    @Override
    public void onResult(String result) {
        if (!viewCreated) return;

        int unreadCount = this.unreadCount;
        try {
            unreadCount = Integer.valueOf(result);
        }catch (NumberFormatException e){
            unreadCount = this.unreadCount;
        }
        if (this.unreadCount != unreadCount) {
            this.unreadCount = unreadCount;
            updateUnreadBadge();
        }
    }

    private void updateUnreadBadge() {
        try {
            if (adapter != null
                    && adapter.getItems() != null
                    && adapter.getItems().size() > 0
                    && adapter.getItems().get(0) instanceof FriendApplyItem) {

                ((FriendApplyItem)adapter.getItems().get(0)).setUnreadCount(unreadCount);
                adapter.notifyItemChanged(0);
            }
            updateUnreadCount(unreadCount);
            EventBus.getDefault().post(new FriendApplyUnreadCountEntity(unreadCount));
        } catch (Exception e) {
        }
    }

    public void updateUnreadCount(long unreadCount) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainFrameActivity) {
            ((MainFrameActivity) activity).updateNotifyRedDot(unreadCount);
        }
    }

    private final TypedCommandDispatcher<ReceverFriendApplyEntity> friendApplyReceiver = new TypedCommandDispatcher<ReceverFriendApplyEntity>(ReceverFriendApplyEntity.class) {
        @Override
        public void onContent(ReceverFriendApplyEntity content) {
            if (content.getType() == 1) {
                unreadCount++;
                updateUnreadBadge();
            } else if (content.getType() == 2) {
                AddFriendEvent event = new AddFriendEvent(true,content.getFromKugouId());
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(content);

            }
        }
    };

    @Override
    public void onLiveEventEnd() {
        super.onLiveEventEnd();
        if (pageDelegate != null) {
            pageDelegate.refresh(true);
        }

        if (UserSession.isLoggedIn() && UserSession.getAccountId() > 0) {
            friendListPresenter.requestFriendInfo(UserSession.getAccountId());
        }
        IMManager.getInstance().addMessageListener(9001, friendApplyReceiver);
    }

    @Override
    public void onLiveEventRefresh() {
        super.onLiveEventRefresh();
        if (adapter != null) {
            adapter.clear();
        }
    }
}
