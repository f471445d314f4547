/*
 * Shows a paged list of recommended users in a live room and lets the current user invite them,
 * one at a time or in a batch. RecommendLoader fetches pages through
 * LiveApiRequests.queryRecommendUsers and fills the shared recommendUsers list, putting uninvited
 * users first within each page, and it also updates the remaining-invitations tip.
 * RecommendAdapter renders that same list, and a scroll listener asks the loader for the next page
 * near the end. sendInvite and batchInvite write invite statuses back into the list's entities and
 * notify the adapter so rows redraw. The list reloads when the fragment becomes visible, on an
 * InviteListRefreshEvent, or at view creation if already visible.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.base.BaseFragment;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.BatchInviteResultEntity;
import com.dorvatia.love.modul.liveroom.entity.InviteJoinEntity;
import com.dorvatia.love.modul.liveroom.entity.RecommendUserEntity;
import com.dorvatia.love.modul.liveroom.entity.RecommendUserResponseEntity;
import com.dorvatia.love.modul.liveroom.event.InviteListRefreshEvent;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose loader, adapter and invite callbacks all read and write the single recommendUsers
 * list, so every change to that list must be followed by an adapter notification.
 */
public class RecommendInviteFragment extends BaseFragment {
    /**
     * Created in initViews, so refreshList treats null as "views not built yet" and does nothing.
     */
    private RecommendLoader loader;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecommendAdapter adapter;
    /**
     * Backing data for the adapter and source of ids for batch invites; final so the adapter and
     * loader always see the same instance while its contents are cleared and refilled.
     */
    private final List<RecommendUserEntity> recommendUsers = new ArrayList<RecommendUserEntity>();
    private TextView tipsView;
    private TextView inviteButton;
    /**
     * Upper bound on how many uninvited ids one press of the batch button sends; extra uninvited
     * users wait for a later press.
     */
    private int maxInvitePerBatch = 10;
    /**
     * Page size passed both to the AbsPageDelegate constructor and to each queryRecommendUsers
     * request, so the two stay in step.
     */
    private int pageSize = 30;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a recreated view hierarchy returns the same
        // rootView and initViews runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cp_liveroom_group_members_sub_fragment, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * Wires views, loader, adapter, batch-invite button and paging scroll listener; assumes
     * rootView is already inflated.
     */
    private void initViews() {
        tipsView = (TextView) rootView.findViewById(R.id.cp_liveroom_group_members_tips);

        loader = new RecommendLoader(getActivity());
        // The same pull-to-refresh layout id serves as both content view and refresh layout;
        // bindView below must come after these ids are set.
        loader.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        loader.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fa_recyclerview);
        layoutManager = new FixLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        loader.bindView(rootView);
        adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);
        tipsView.setVisibility(View.VISIBLE);
        // Placeholder count of zero until the first page response supplies the real remaining
        // count.
        tipsView.setText("今日剩余可邀请次数：0次");
        inviteButton = (TextView) rootView.findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The batch button works only on users already loaded; with an empty list it just
                // shows the "no invitable users" toast.
                if (recommendUsers != null && recommendUsers.size() > 0) {
                    showLoading();
                    // Builds a comma-separated id list from the first maxInvitePerBatch users
                    // whose server invite status is 0, scanning in list order, so users already
                    // invited or failed are skipped.
                    StringBuffer stringBuffer = new StringBuffer();
                    int count = 0;
                    for (RecommendUserEntity entity : recommendUsers) {
                        if (entity.getInviteStatus() == 0) {
                            if (count < maxInvitePerBatch) {
                                stringBuffer.append(entity.getKugouId() + ",");
                                count++;
                            }
                        }
                    }
                    // A non-empty buffer means at least one id was picked; otherwise the loading
                    // indicator shown above must be hidden here, since no request will hide it.
                    if (stringBuffer.toString().length()>0){
                        // Drops the trailing comma: with picked ids 11, 12 and 13 the buffer is
                        // "11,12,13," and idList becomes "11,12,13" with count 3.
                        String idList = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
                        // Invite type 1 is sent only when genderSelection equals 1 and this
                        // account's "_male_free_join_check" preference is true; every other
                        // combination sends type 0. The single-user button uses the same rule.
                        if (GroundMembersDialog.genderSelection == 1
                                && (boolean)SharedPrefs.getSharedData(UserSession.getAccountId() + "_male_free_join_check", false)){
                            batchInvite(idList, 1, count);
                        }else {
                            batchInvite(idList, 0, count);
                        }
                    }else {
                        hideLoading();
                        ToastUtils.showShort("当前暂无可邀请用户");
                    }
                } else {
                    ToastUtils.showShort("当前暂无可邀请用户");
                }
            }
        });
        inviteButton.setVisibility(View.VISIBLE);
        // With all state icons set to 0, the empty and error states show only text.
        loader.getStateView().showErrorText("当前暂无在线用户");
        loader.getStateView().setEmptyIcon(0);
        loader.getStateView().setErrorIcon(0);
        loader.getStateView().setNetworkErrorIcon(0);
        // Loads at once only if the fragment is already visible; otherwise setUserVisibleHint
        // triggers the first load when it becomes visible.
        if (getUserVisibleHint()) {
            loader.refresh(true);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Takes the last attached child from the layout manager; with no children (empty
                // list) the listener returns early.
                final View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return;
                }
                final int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                // load the next page when scrolled close to the end
                if (loader.hasNextPage() && lastPosition >= recyclerView.getLayoutManager().getItemCount() - 2) {
                    loader.loadNextPage(false);
                }
            }
        });
    }

    /**
     * Reloads from the first page, which clears and replaces recommendUsers; safe to call before
     * the views exist because of the null check.
     */
    public void refreshList(){
        if (loader != null){
            loader.refresh(true);
        }
    }

    /**
     * Each time the fragment becomes visible it reloads, so the list and remaining count are fresh
     * when a user switches to this tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            refreshList();
        }
    }

    /**
     * Event-bus entry point that reloads the list whenever an InviteListRefreshEvent is posted.
     */
    public void onEventMainThread(InviteListRefreshEvent event) {
        refreshList();
    }

    /**
     * Adapter over recommendUsers with a single row type; every row is a RecommendViewHolder.
     */
    private class RecommendAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RecommendViewHolder createHolder(ViewGroup parent, int pos) {
            final View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.cp_liveroom_recomend_user_item, parent, false);
            return new RecommendViewHolder(v);
        }

        /**
         * Fills one row from the entity at position and stores the entity as a tag on both the row
         * and its invite button so the click handlers can read it back; a null entity leaves the
         * recycled row's old contents in place.
         */
        public void bindHolder(RecommendViewHolder holder, int position) {
            RecommendUserEntity userEntity = recommendUsers.get(position);
            if (userEntity != null) {
                holder.inviteButton.setTag(userEntity);
                holder.itemView.setTag(userEntity);
                AppHelper.getLoginListener().displayImageSimple(userEntity.getUserLogo(), holder.avatar, DefaultAvatarRes.getDefaultAvatarBySex(userEntity.getSex()));
                holder.info.setText(StringUtils.nullToEmpty(userEntity.getLocation()));
                holder.age.setText(userEntity.getAge() + "");
                String recommendReason = userEntity.getRecommendReason();
                // Sex 1 gets the male icon; any other value, including unknown ones, gets the
                // female icon.
                if (userEntity.getSex() == 1) {
                    holder.genderIcon.setBackgroundResource(R.drawable.yd_icon_male);
                } else {
                    holder.genderIcon.setBackgroundResource(R.drawable.yd_icon_female);
                }
                if (!TextUtils.isEmpty(recommendReason)) {
                    // Only the first two comma-separated reasons are shown; with "a,b,c" the row
                    // shows "a" and "b". An empty first reason hides the whole reason layout, even
                    // if a second reason exists.
                    String[] reasonArray = recommendReason.split(",");
                    if (reasonArray.length > 0) {
                        String oneReason = reasonArray[0];
                        if (!TextUtils.isEmpty(oneReason)) {
                            holder.reasonFirst.setVisibility(View.VISIBLE);
                            holder.reasonFirst.setText(oneReason);
                            holder.reasonLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.reasonFirst.setVisibility(View.GONE);
                            holder.reasonLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.reasonLayout.setVisibility(View.GONE);
                    }

                    // The second reason is set on its own, so "a," shows only the first reason and
                    // ",b" hides the layout that holds the second.
                    if (reasonArray.length > 1) {
                        String twoReason = reasonArray[1];
                        if (!TextUtils.isEmpty(twoReason)) {
                            holder.reasonSecond.setVisibility(View.VISIBLE);
                            holder.reasonSecond.setText(twoReason);
                        } else {
                            holder.reasonSecond.setVisibility(View.GONE);
                        }
                    } else {
                        holder.reasonSecond.setVisibility(View.GONE);
                    }
                } else {
                    holder.reasonLayout.setVisibility(View.GONE);
                }

                // Height and its divider are hidden together when height is zero or negative, so
                // no stray divider is left.
                if (userEntity.getHeight() > 0){
                    holder.height.setText(userEntity.getHeight() + "");
                    holder.height.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.height.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
                // The certification icon shows only for status 1.
                if (userEntity.getCerStatus() == 1){
                    holder.certIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.certIcon.setVisibility(View.GONE);
                }
                holder.nickname.setText(StringUtils.nullToEmpty(userEntity.getNickName()));
                // Local invite status 1 draws the greyed "invited" style; statuses 0 and 2 both
                // draw the active style.
                if (userEntity.getLocalInviteStatus() == 1) {
                    holder.inviteButton.setText("");
                    holder.inviteButton.setTextColor(getResources().getColor(R.color.fa_c_999999));
                    holder.inviteButton.setBackgroundResource(R.drawable.cp_member_invated_bg);
                } else {
                    holder.inviteButton.setTextColor(getResources().getColor(R.color.fa_white));
                    holder.inviteButton.setText("");
                    holder.inviteButton.setBackgroundResource(R.drawable.cp_member_invate_new_bg);
                }
            }

        }

        @Override
        public int getItemCount() {
            return recommendUsers.size();
        }
    }

    /**
     * Holds one row's views and installs click handlers once per holder; handlers read the current
     * entity from view tags, so they stay correct as the row is recycled.
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView inviteButton;
        public TextView nickname;
        public TextView info;
        public TextView certIcon;
        public TextView height;
        public TextView age;
        public TextView reasonFirst;
        public TextView reasonSecond;
        public View reasonLayout;
        public View genderIcon;
        public View divider;

        public RecommendViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.cp_liveroom_group_members_user_logo);
            inviteButton = (TextView) v.findViewById(R.id.cp_liveroom_group_members_viewer);
            nickname = (TextView) v.findViewById(R.id.cp_liveroom_group_members_nickname);
            info = (TextView) v.findViewById(R.id.cp_liveroom_group_members_info);
            certIcon = (TextView) v.findViewById(R.id.cp_liveroom_group_members_sign);
            height = (TextView) v.findViewById(R.id.cp_liveroom_group_members_height);
            age = (TextView) v.findViewById(R.id.cp_liveroom_group_members_age);
            reasonFirst = (TextView) v.findViewById(R.id.cp_liveroom_recommend_0);
            reasonSecond = (TextView) v.findViewById(R.id.cp_liveroom_recommend_1);
            reasonLayout = v.findViewById(R.id.cp_liveroom_recommend_ll);
            genderIcon = v.findViewById(R.id.cp_liveroom_group_members_gender);
            divider = v.findViewById(R.id.cp_liveroom_group_members_divider);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks when the tag is not an entity or the entity's id is not
                    // positive.
                    if (view.getTag() instanceof RecommendUserEntity) {
                        if (((RecommendUserEntity) view.getTag()).getKugouId() > 0) {
                            if (GroundMembersDialog.genderSelection == 1
                                    && (boolean)SharedPrefs.getSharedData(UserSession.getAccountId() + "_male_free_join_check", false)){
                                sendInvite((RecommendUserEntity) view.getTag(), 1);
                            }else {
                                sendInvite((RecommendUserEntity) view.getTag(), 0);
                            }
                        }
                    }
                }
            });
            // Tapping the row opens the user's profile from the live room.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof RecommendUserEntity) {
                        if (((RecommendUserEntity) view.getTag()).getKugouId() > 0) {
                            // The last argument is true only when the current account is the
                            // room's anchor and the tapped user is someone else; all other cases
                            // pass false.
                            if (RoomState.getAnchorUid() == UserSession.getAccountId() ) {
                                if ( ((RecommendUserEntity) view.getTag()).getKugouId() != UserSession.getAccountId() ) {
                                    ActivityNavigator.openUserInfoFromLive(getActivity(), ((RecommendUserEntity) view.getTag()).getKugouId(),true);
                                } else {
                                    ActivityNavigator.openUserInfoFromLive(getActivity(), ((RecommendUserEntity) view.getTag()).getKugouId(),false);
                                }
                            }else {
                                ActivityNavigator.openUserInfoFromLive(getActivity(), ((RecommendUserEntity) view.getTag()).getKugouId(),false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Invites one user, but only if its local invite status is 0; already invited or failed
     * entities send no request.
     */
    private void sendInvite(final RecommendUserEntity userInfo, int inviteType) {
        if (((RecommendUserEntity) userInfo).getLocalInviteStatus() == 0) {
            LiveApiRequests.inviteGuest(new ResponseCallback<BaseResponseEntity<InviteJoinEntity>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                    // Drops the result if the hosting activity is finishing, so no toast or
                    // adapter update happens on a dead screen.
                    if (isFinishingActivity()) {
                        return;
                    }
                    // Success requires both a body and code 0; any other code is shown as a
                    // request error with the user's nickname.
                    if (response.body != null && response.body.code == 0) {
                        ToastUtils.showShort(getActivity(), "");
                        // Both status fields are set to 1 so the batch scan skips this user and
                        // the row draws as invited after the notify.
                        userInfo.setInviteStatus(1);
                        userInfo.setLocalInviteStatus(1);
                        adapter.notifyDataSetChanged();
                    } else {
                        LiveApiRequests.showRequestError(response, "" + userInfo.getNickName() + "");
                    }
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<InviteJoinEntity>> errorResponse) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    LiveApiRequests.showRequestError(errorResponse, "" + userInfo.getNickName() + "");
                }
            }, ((RecommendUserEntity) userInfo).getKugouId(), RoomState.getChatId(), inviteType);
        }
    }

    /**
     * Sends the prepared id list in one request; inviteCount is the number of ids in it and is
     * used to compare against the success list and build the toast.
     */
    private void batchInvite(String idList, int inviteType, final int inviteCount) {
        LiveApiRequests.batchInviteGuests(RoomState.getChatId(), idList, 1, inviteType, new ResponseCallbacks.ObjectCallback<BatchInviteResultEntity>() {
            @Override
            public void onEntity(BatchInviteResultEntity batchInviteResultEntity) {
                if (isFinishingActivity()) {
                    return;
                }
                hideLoading();
                // Failed ids are marked with status 2 on both fields, which excludes them from the
                // next batch scan.
                if (batchInviteResultEntity != null && batchInviteResultEntity.failKugouIds != null && batchInviteResultEntity.failKugouIds.size() > 0) {
                    ToastUtils.showShort(getActivity(), "" + inviteCount + "名在线用户，" + "其中" + batchInviteResultEntity.failKugouIds.size() + "名不符合上麦条件邀请失败");
                    for (RecommendUserEntity tmp : recommendUsers) {
                        // Each failed id is checked with contains against every loaded entity, so
                        // the cost grows with list size times failure count.
                        if (batchInviteResultEntity.failKugouIds.contains(tmp.getKugouId())) {
                            tmp.setInviteStatus(2);
                            tmp.setLocalInviteStatus(2);
                        }
                    }
                }
                // The adapter is notified and the remaining count updated only inside this branch,
                // when at least one id succeeded.
                if (batchInviteResultEntity != null && batchInviteResultEntity.successKugouIds != null && batchInviteResultEntity.successKugouIds.size() > 0){
                    // The full-success toast appears only when every sent id succeeded; for 10
                    // sent with 2 failed, only the partial-failure toast above is shown.
                    if (batchInviteResultEntity.successKugouIds.size() == inviteCount){
                        ToastUtils.showShort(getActivity(), "" + inviteCount + "");
                    }
                    for (RecommendUserEntity tmp : recommendUsers) {
                        if (batchInviteResultEntity.successKugouIds.contains(tmp.getKugouId())) {
                            tmp.setInviteStatus(1);
                            tmp.setLocalInviteStatus(1);
                        }
                    }
                    // Shows the remaining count returned by the batch response, replacing the
                    // value from the last page load.
                    tipsView.setText("今日剩余可邀请次数：" + batchInviteResultEntity.onlineInviteCount + "");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Integer integer, String s) {
                // Both failure paths hide the loading indicator shown by the batch button and
                // toast a message, unless the activity is finishing.
                if (isFinishingActivity()) {
                    return;
                }
                hideLoading();
                ToastUtils.showShort(getActivity(), s);
            }

            @Override
            public void onNetworkError() {
                if (isFinishingActivity()) {
                    return;
                }
                hideLoading();
                ToastUtils.showShort(getActivity(), "当前网络出小差");
            }
        });
    }

    /**
     * Paging delegate that supplies each page of recommendUsers and reports results back through
     * onLoadingSuccess and onLoadingFailed.
     */
    public class RecommendLoader extends AbsPageDelegate {
        public RecommendLoader(Activity activity) {
            // Passes pageSize to the base class, which uses it in its paging state.
            super(activity, pageSize);
        }

        /**
         * Answers from the current size of recommendUsers.
         */
        @Override
        protected boolean hasData() {
            return recommendUsers.isEmpty();
        }

        /**
         * Requests one page using the room's audience and guest ids, the page number, pageSize and
         * the current genderSelection; the callback merges the result into recommendUsers.
         */
        @Override
        protected void requestPage(final PageItem pageItem) {
            LiveApiRequests.queryRecommendUsers(new ResponseCallback<BaseResponseEntity<RecommendUserResponseEntity>>() {

                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<RecommendUserResponseEntity>> response) {
                    // A missing or finishing activity drops the response without touching the list
                    // or the loader state.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    List<RecommendUserEntity> list = null;
                    final List<RecommendUserEntity> invitedList = new ArrayList<RecommendUserEntity>();
                    final List<RecommendUserEntity> noInviteList = new ArrayList<RecommendUserEntity>();
                    // Splits the page into uninvited (status 0) and other users, then appends
                    // uninvited first; the ordering holds within one page only, so a later page's
                    // uninvited users still follow earlier pages.
                    if (response.body != null && response.body.data != null && response.body.data.getList() != null && response.body.data.getList().size() > 0) {
                        list = response.body.data.getList();
                        // users not yet invited come first
                        for (RecommendUserEntity userEntity : list) {
                            if (userEntity.getInviteStatus() == 0) {
                                noInviteList.add(userEntity);
                            } else {
                                invitedList.add(userEntity);
                            }
                        }
                        // The first page replaces the whole list and redraws everything; this is
                        // how refresh discards stale entries.
                        if (pageItem.isFirstPage()) {
                            recommendUsers.clear();
                            if (noInviteList.size() > 0) {
                                recommendUsers.addAll(noInviteList);
                            }
                            if (invitedList.size() > 0) {
                                recommendUsers.addAll(invitedList);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (noInviteList.size() > 0) {
                                recommendUsers.addAll(noInviteList);
                            }
                            if (invitedList.size() > 0) {
                                recommendUsers.addAll(invitedList);
                            }
                            // For later pages only the new tail is announced: with 30 items held
                            // and a 20-item page, size becomes 50, startPos 30 and count 20.
                            int startPos = Math.max(recommendUsers.size() - list.size(), 0);
                            int count = Math.min(list.size(), recommendUsers.size());
                            adapter.notifyItemRangeInserted(startPos, count);

                        }
                    } else {
                        // An empty first page clears the list so the empty state shows; an empty
                        // later page leaves the list unchanged.
                        if (pageItem.isFirstPage()) {
                            recommendUsers.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The remaining count and next-page flag come from data when it exists;
                    // without data, the loader is told there is no next page, which stops further
                    // paging.
                    if (response.body != null && response.body.data != null) {
                        tipsView.setText("今日剩余可邀请次数：" + response.body.data.getInviteCount() + "");
                        // Reports the raw page size (0 when the page was empty) so the base class
                        // can judge paging progress.
                        onLoadingSuccess(list == null ? 0 : list.size(), false, System.currentTimeMillis(), response.body.data.getHasNextPage() == 1);
                    } else {
                        onLoadingSuccess(list == null ? 0 : list.size(), false, System.currentTimeMillis(), false);
                    }
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<RecommendUserResponseEntity>> errorResponse) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Which failure handling runs depends on AppHelper.isCustomFlagEnabled():
                    // either a reported failure with the error code and message, or ending the
                    // refresh and returning to the loading state.
                    if (AppHelper.isCustomFlagEnabled()) {
                        loader.onLoadingFailed(false, errorResponse.code, errorResponse.exception.getMessage());
                    } else {
                        loader.completeRefresh();
                        loader.showLoading();
                    }
                }
            }, RoomState.getAudienceUid(), RoomState.getGuestUid(), pageItem.getPage(), pageSize, GroundMembersDialog.genderSelection);
        }
    }
}
