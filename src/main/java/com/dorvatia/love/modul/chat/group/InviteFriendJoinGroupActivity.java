/*
 * Lists friends who can be invited into a group and sends invites from each row. The group id and
 * master id from the launching extras go to the presenter before the first refresh. showList
 * replaces the rows and appendList extends them, and both report the batch size to the page
 * delegate. Later pages are requested by the id of the last friend listed, and scrolling near the
 * end triggers them. Tapping invite sends the invite and marks the row, then reports a statistics
 * event once the group's details come back.
 */
package com.dorvatia.love.modul.chat.group;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.security.rp.RPSDK;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.common.widget.recyclerview.LinearSpacingDecoration;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.adapter.InviteFriendGroupAdapter;
import com.dorvatia.love.modul.chat.bean.InviteFriendGroupItem;
import com.dorvatia.love.modul.chat.presenter.InviteFriendPresenter;
import com.dorvatia.love.modul.friend.view.MessageListView;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class InviteFriendJoinGroupActivity extends BaseUIActivity implements View.OnClickListener,
        MessageListView<InviteFriendGroupItem> {
    private RecyclerView recyclerView;
    private InviteFriendGroupAdapter inviteAdapter;
    private InviteFriendPresenter presenter;
    private InviteMembersPageDelegate pageDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invite_friend_join_group);
        // Created before the extras are read, since showError stores the group and master ids on
        // it.
        presenter = new InviteFriendPresenter(this);
        showError();
        initViews();
        initPageDelegate();
        pageDelegate.refresh(true);

    }

    private void showError() {
        Bundle intent = getIntent().getExtras();
        // With no extras the room and user ids are never set on the presenter.
        if (intent == null) {
            Log.d("InviteFriendJoinGroup", "initBundles() called with null bundle.");
            return;
        }
        String groupId = intent.getString("group_id");
        presenter.setRoomId(groupId);
        String masterId = intent.getString("master_id");
        presenter.setUserId(masterId);
    }

    private void initPageDelegate() {
        // Built after initViews, because its hasData and requestPage read inviteAdapter without a
        // null check.
        pageDelegate = new InviteMembersPageDelegate(asActivity(), 6);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(findView(android.R.id.content));
    }

    private void initViews() {
        inviteAdapter = new InviteFriendGroupAdapter(RPSDK.getContext());
        findViewById(R.id.invite_friend_group_back_btn).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dpToPx(15), 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return;
                }
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                // Same prefetch rule as the member list: the next page loads when the last
                // attached row is within three of the end, for example at position 3 or later with
                // 6 items.
                if (pageDelegate.hasNextPage() && lastPosition >= recyclerView.getLayoutManager().getItemCount() - 3) {
                    pageDelegate.loadNextPage(false);
                }
            }
        });

        //点击
        inviteAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<InviteFriendGroupItem>() {
            @Override
            public void onItemClick(View v, @Nullable final InviteFriendGroupItem bean, int position) {
                Log.d("InviteFriendJoinGroup", "onItemClicked() called with: view = [" + v + "], bean = [" + bean + "], position = [" + position + "]");
                if (bean == null) return;
                switch (v.getId()) {
                    case R.id.invite_friend_group_avatar:
                        // A zero or negative id opens no profile.
                        if (bean.getKugouId() > 0) {
                            ActivityNavigator.openUserInfo(InviteFriendJoinGroupActivity.this, bean.getKugouId());
                        }
                        break;
                    case R.id.invite_friend_group_invite_btn:
                        // The invite is sent and the row marked without waiting for a reply;
                        // without a network only a toast is shown and the row stays unmarked.
                        if (NetworkUtils.isNetworkAvailable()) {
                            presenter.sendInvite(String.valueOf(bean.getKugouId()));
                            inviteAdapter.markInvited(position);
                        } else {
                            ToastUtils.showShort(R.string.fa_no_network_tips);
                        }

                        // Runs on every invite tap, with or without a network, and asks for the
                        // group's details by the presenter's room id so the event can carry its
                        // group id.
                        LiveApiRequests.queryGroupInfoByChatTag(new SafeApiCallback<InviteEnterGroupMsg.GroupInfoEntity>() {

                            @Override
                            public void handleResponse(HttpResponse<BaseResponseEntity<InviteEnterGroupMsg.GroupInfoEntity>> responseEntityHttpResponse2) {
                            }

                            @Override
                            public void handleData(InviteEnterGroupMsg.GroupInfoEntity groupInfoEntity) {
                                // The reply can arrive after the activity has closed, and it is
                                // dropped in that case.
                                if (isDestroyedOrFinishing()) {
                                    return;
                                }
                                // Reported only when the reply has a non-empty group id; the event
                                // pairs the invited friend's id with that group id.
                                if (groupInfoEntity != null && bean != null && !TextUtils.isEmpty(groupInfoEntity.groupId)) {
                                    EventReporter.reportEventWithParams("qb_invite_bygroupmember_click", String.valueOf(bean.getKugouId()), groupInfoEntity.groupId);
                                }

                            }
                        }, presenter.getRoomId());

                        break;
                }
            }
        });
        recyclerView.setAdapter(inviteAdapter);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.invite_friend_group_back_btn) {
            onBackPressed();
        }
    }


    @Override
    public void showList(List<InviteFriendGroupItem> items) {
        // Replaces all rows, while appendList below adds to them; both then report the batch size
        // and the current time to the delegate.
        inviteAdapter.setItems(items);
        pageDelegate.onLoadingSuccess(items.size(), false, System.currentTimeMillis(), false);
    }

    @Override
    public void hideLoading2() {
        // Shows the invite-success toast.
        ToastUtils.showShort(R.string.text_invite_friend_suc);
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    @Override
    public void setLoadMoreEnabled(boolean isEnabled) {

    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showToast(String msg, int duration) {

    }

    @Override
    public void appendList(List<InviteFriendGroupItem> items) {
        inviteAdapter.addItems(items);
        pageDelegate.onLoadingSuccess(items.size(), false, System.currentTimeMillis(), false);
    }

    private class InviteMembersPageDelegate extends AbsPageDelegate {
        public InviteMembersPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        protected boolean hasData() {
            // True only while the adapter has no rows.
            return inviteAdapter.getItemCount() == 0;
        }

        @Override
        protected void requestPage(PageItem pageItem) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + pageItem + "]");
            // A refresh asks for "1"; a later page asks for the friends after the last one listed.
            if (pageItem.isRefresh()) {
                presenter.fetchFriendList("1");
            } else {
                // Relies on at least one friend being listed, since it reads the row at
                // getItemCount() - 1; with 6 friends listed that is index 5.
                presenter.fetchFriendList(String.valueOf(inviteAdapter.getItems().get(inviteAdapter.getItemCount() - 1).getKugouId()));
            }
        }
    }
}
