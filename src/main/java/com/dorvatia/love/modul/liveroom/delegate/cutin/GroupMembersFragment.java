/*
 * Shows a paged list of room or group members in a RecyclerView, with its look and data source
 * picked by an integer fragment type read from the arguments (101, 102 and 201 are handled
 * specially). MembersListController requests each page through GroupMembersApi and writes the
 * results into the shared members list, putting uninvited members ahead of invited ones within
 * each page; MembersAdapter renders that same list. A reload of the first page happens when the
 * fragment becomes visible and when a MembersChangedEvent arrives over EventBus (registered in
 * onCreate, unregistered in onDestroy). Scrolling near the end loads the next page. Tapping the
 * invite button calls LiveApiRequests.inviteGuest and marks the member as invited locally.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersItemEntity;
import com.dorvatia.love.modul.liveroom.entity.InviteJoinEntity;
import com.dorvatia.love.modul.liveroom.event.MembersChangedEvent;
import com.dorvatia.love.modul.liveroom.giftanim.GroupMembersApi;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表Fragment
 */
public class GroupMembersFragment extends Fragment{
    /**
     * Passed as the last inviteMember argument only for a male member when the logged-in account
     * has its "_male_free_join_check" preference set to true; every other invite passes
     * normalJoinType (0).
     */
    private static int freeJoinType = 1;

    private static int normalJoinType = 0;

    /**
     * Static, so one value is shared by every instance: it sets the title line's visibility in
     * initViews and, when false, also hides the tag row of every bound item.
     */
    public static boolean showTitleLine = true;

    private LinearLayoutManager layoutManager;

    private View rootView;
    private RecyclerView recyclerView;
    private MembersAdapter adapter;
    private TextView tipsView;
    private View titleLine;

    /**
     * Single backing list shared by the adapter, which reads it by position, and the page
     * callback, which clears and appends to it. Being final, the adapter always sees the same list
     * object across refreshes.
     */
    private final List<GroupMembersItemEntity> members = new ArrayList<>();
    //当前fragment类型
    private int fragmentType;
    /**
     * Created in initViews, so it stays null until the first onCreateView; refresh() checks for
     * this.
     */
    private MembersListController listController;
    /**
     * Sent as the join type of every invite: initViews sets it to 2 for type 101 and 3 for type
     * 102, and any other type keeps this default of 3.
     */
    private int joinType = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them fragmentType stays 0, which matches no handled
        // type, so the list uses the fetchMembersWithCount request and the default row style.
        Bundle bundle = getArguments();
        if(bundle!=null){
            this.fragmentType = bundle.getInt("EXTRA_FRAGMENT_TYPE");
        }
        // Needed for onEventMainThread to receive MembersChangedEvent; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same tree and initViews
        // (with its controller, adapter and scroll listener) runs only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cp_liveroom_group_members_sub_fragment, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews(){
        tipsView = (TextView) rootView.findViewById(R.id.cp_liveroom_group_members_tips);
        titleLine = rootView.findViewById(R.id.cp_title_line);

        // 初始化PTR控制类
        listController = new MembersListController(getActivity());
        //设置内容部分view的container的layout id
        listController.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        //设置ptr 控件id
        listController.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.fa_recyclerview);
        layoutManager = new FixLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        listController.bindView(rootView);
        // The adapter captures fragmentType when it is built, so onCreate must already have read
        // the arguments; the type then stays fixed for the adapter and all of its holders.
        adapter = new MembersAdapter(fragmentType);
        recyclerView.setAdapter(adapter);
        if(showTitleLine){
            titleLine.setVisibility(View.VISIBLE);
        }else{
            titleLine.setVisibility(View.GONE);
        }
        //根据Fragment的类型，将Fragment展现不同的样式
        if(fragmentType == 101){
            joinType = 2;
            tipsView.setText("根据群最近的活跃度，从高到低进行排序");
            tipsView.setVisibility(View.VISIBLE);
            listController.getStateView().showErrorText("没有群员在线");
        } else if (fragmentType == 102) {
            joinType = 3;
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("根据进房时间，从近到远进行排序");
            listController.getStateView().showErrorText("房间没有观众");
        } else if(fragmentType == 201){
            tipsView.setVisibility(View.GONE);
            listController.getStateView().showErrorText("");
        }
        //设置加载/空/错误页面样式
        listController.getStateView().setLoadingStyle(0);
        listController.getStateView().setNoDataStyle(0);
        listController.getStateView().setErrorStyle(0);
        //刷新列表
        if(getUserVisibleHint()) {
            listController.refresh(true);
        }
            // Paging trigger: after each scroll state change, take the last attached child, find
            // its adapter position and load the next page when the controller reports more pages
            // and that position is within the last two items. Example: 10 items loaded and last
            // visible position 8 gives 8 >= 10 - 2, so loadNextPage runs.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    View lastVisibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    // With no attached children there is no position to check, so nothing is
                    // loaded.
                    if (lastVisibleView == null) {
                        return;
                    }
                    int lastVisiblePosition = recyclerView.getLayoutManager().getPosition(lastVisibleView);
                    if(listController.hasNextPage() && lastVisiblePosition >= recyclerView.getLayoutManager().getItemCount() - 2) {
                        listController.loadNextPage(false);
                    }
                }
            });
    }

    /**
     * Shared entry point for the visibility hint and the members event; it does nothing before
     * initViews has created the controller, which can happen when the hint arrives before the view
     * exists.
     */
    public void refresh() {
        if (listController != null) {
            listController.refresh(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment is marked visible, the first page is fetched again, so returning
        // to it shows fresh data.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            refresh();
        }
}

    /**
     * 收到成员变化事件时刷新列表
     */
    public void onEventMainThread(MembersChangedEvent event) {
        // EventBus delivers this on the main thread because of the onEventMainThread method name,
        // so the refresh can touch views directly.
        refresh();
    }

    /**
     * 群成员信息viewHolder
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder{
        public TextView actorView;

        public TextView viewerView;

        public View genderView;

        public LinearLayout tagsLayout;
        public TextView tagView0;
        public TextView tagView1;

        public TextView signView;

        /**
         * 用户logo
         */
        public ImageView logoView;
        /**
         * 用户昵称
         */
        public TextView nicknameView;

        /**
         * 用户信息view
         */
        public TextView infoView;

        /**
         * 身高值
         */
        public TextView heightView;
        /**
         * 年龄值
         */
        public TextView ageView;
        /**
         * 身高旁的分隔符View
         */
        public View dividerView;
        /**
         * fragmentType is captured here and decides both which buttons are shown and whether a
         * button tap sends an invite.
         */
        public MemberViewHolder(View itemView, final int fragmentType) {
            super(itemView);
            this.logoView = (ImageView) itemView.findViewById(R.id.cp_liveroom_group_members_user_logo);
            this.actorView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_actor);
            this.viewerView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_viewer);
            this.nicknameView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_nickname);
            this.infoView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_info);
            this.signView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_sign);
            this.heightView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_height);
            this.ageView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_age);
            this.genderView = itemView.findViewById(R.id.cp_liveroom_group_members_gender);
            this.dividerView = itemView.findViewById(R.id.cp_liveroom_group_members_divider);
            this.tagsLayout = (LinearLayout) itemView.findViewById(R.id.cp_group_member_tags_layout);
            tagView0 = (TextView) itemView.findViewById(R.id.cp_group_member_tags_0);
            tagView1 = (TextView) itemView.findViewById(R.id.cp_group_member_tags_1);
            // Types 101 and 102 show viewerView as the invite button; for every type actorView is
            // set to GONE.
            if (fragmentType == 101
                    || fragmentType == 102) {
                //可邀请成员的样式
                signView.setBackgroundResource(R.drawable.cp_userinfo_label_img_certified);
                viewerView.setVisibility(View.VISIBLE);
                actorView.setVisibility(View.GONE);
            }else{
                //默认样式
                signView.setBackgroundResource(R.drawable.cp_userinfo_label_img_certified);
                viewerView.setVisibility(View.GONE);
                actorView.setVisibility(View.GONE);
            }
            // Listeners read the bound item from the view tag set in onBindViewHolder, so one
            // listener per holder serves whichever row the holder is recycled to. An invite is
            // sent only for a positive kugouId and type 101 or 102.
            actorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof GroupMembersItemEntity) {
                        if (((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                            //可以邀请
                            if (fragmentType == 101
                                    || fragmentType == 102) {
                                if(((GroupMembersItemEntity) v.getTag()).gender== 1) {
                                    // The account id is checked first, so no preference is read
                                    // when it is not positive. The key is the account id followed
                                    // by "_male_free_join_check", with a default of false; for
                                    // example, account 123 reads "123_male_free_join_check".
                                    if(UserSession.getAccountId() > 0 &&
                                            (Boolean) SharedPrefs.getSharedData(UserSession.getAccountId()+"_male_free_join_check",false)) {
                                        inviteMember((GroupMembersItemEntity) v.getTag(), joinType, freeJoinType);
                                    }else{
                                        inviteMember((GroupMembersItemEntity) v.getTag(), joinType, normalJoinType);
                                    }
                                }else{
                                    inviteMember((GroupMembersItemEntity) v.getTag(), joinType, normalJoinType);
                                }
                            }
                        }
                    }
                }
            });
            // Same decision as the actorView listener: a free join only for male members whose
            // viewer has the preference set, a normal join otherwise.
            viewerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof GroupMembersItemEntity) {
                        if (((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                            if (fragmentType == 101
                                    || fragmentType == 102) {
                                if(((GroupMembersItemEntity) v.getTag()).gender== 1) {
                                    if(UserSession.getAccountId() > 0 &&
                                            (Boolean) SharedPrefs.getSharedData(UserSession.getAccountId()+"_male_free_join_check",false)) {
                                        inviteMember((GroupMembersItemEntity) v.getTag(), joinType, freeJoinType);
                                    }else{
                                        inviteMember((GroupMembersItemEntity) v.getTag(), joinType, normalJoinType);
                                    }
                                }else{
                                    inviteMember((GroupMembersItemEntity) v.getTag(), joinType, normalJoinType);
                                }
                            }
                        }
                    }
                }
            });

            //点击条目
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row tap opens the member's profile. The flag passed is true only when the
                    // current account is the room anchor and the tapped member is someone other
                    // than the current account.
                    if (v.getTag() instanceof GroupMembersItemEntity) {
                        if (((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                            if(RoomState.getAnchorUid() == UserSession.getAccountId() && ((GroupMembersItemEntity) v.getTag()).kugouId != UserSession.getAccountId()) {
                                ActivityNavigator.openUserInfoFromLive(getActivity(), ((GroupMembersItemEntity) v.getTag()).kugouId, true);
                            }else{
                                ActivityNavigator.openUserInfoFromLive(getActivity(), ((GroupMembersItemEntity) v.getTag()).kugouId, false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 群成员列表使用的适配器
     */
   private class MembersAdapter extends RecyclerView.Adapter<MemberViewHolder>{

        //当前fragment类型
        private int fragmentType;

        /**
         * Holds its own copy of the type for building holders and choosing button styles, while it
         * reads items straight from the outer members list.
         */
        public MembersAdapter(int fragmentType){
            this.fragmentType = fragmentType;
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_liveroom_group_member_item, parent, false);
            return new MemberViewHolder(itemView,fragmentType);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            // Position indexes the shared list directly; a null entry skips all binding for that
            // row.
            GroupMembersItemEntity item = members.get(position);
            if (item != null) {
                // All three clickable views carry the item so their listeners can find the row's
                // member.
                holder.viewerView.setTag(item);
                holder.actorView.setTag(item);
                holder.itemView.setTag(item);
                //头像
                AppHelper.getLoginListener().displayImageSimple(item.userLogo, holder.logoView, DefaultAvatarRes.getDefaultAvatarBySex(item.gender));
                //用户信息
                if(TextUtils.isEmpty(item.cityName)){
                    holder.infoView.setText(StringUtils.nullToEmpty(item.provinceName));
                }else{
                    holder.infoView.setText(StringUtils.nullToEmpty(item.cityName));
                }
                holder.ageView.setText(item.age+"");

                //身高
                if(item.height > 0){
                    holder.heightView.setText(item.height+"");
                    holder.heightView.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                }else{
                    holder.heightView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                }
                //认证状态
                if(item.verifyStatus == 1){//1:已认证
                    holder.signView.setVisibility(View.VISIBLE);
                }else{
                    holder.signView.setVisibility(View.GONE);
                }
                holder.nicknameView.setText(String.valueOf(item.name));
                //设置性别图标
                if (item.gender == 1) {
                    holder.genderView.setBackgroundResource(R.drawable.yd_icon_male);
                } else { // 设置女性性别图标
                    holder.genderView.setBackgroundResource(R.drawable.yd_icon_female);
                }
                if(fragmentType == 101 ||
                        fragmentType == 102){
                    // The button style follows localInviteStatus, which inviteMember sets to 1
                    // after a successful invite: grey text on the invited background, or white
                    // text on the invite background.
                    if(item.localInviteStatus == 1){//成员的本地化邀请状态 1:已邀请 0:未邀请
                        holder.viewerView.setText("");
                        holder.viewerView.setTextColor(getResources().getColor(R.color.fa_c_999999));
                        holder.viewerView.setBackgroundResource(R.drawable.cp_member_invated_bg);
                    }else{
                        holder.viewerView.setTextColor(getResources().getColor(R.color.fa_white));
                        holder.viewerView.setText("");
                        holder.viewerView.setBackgroundResource(R.drawable.cp_member_invate_new_bg);
                    }
                }

                // The tag row is hidden when there are no tags or when showTitleLine is false.
                // Otherwise both tag views are reset to GONE first, because holders are recycled,
                // and the first two tags are shown only if non-null with a non-empty desc.
                // Example: tags [null, {desc "x"}] shows only tagView1 with "x".
                if (item.tags == null || item.tags.size() <= 0 || !showTitleLine) {
                    holder.tagsLayout.setVisibility(View.GONE);
                } else {
                    holder.tagsLayout.setVisibility(View.VISIBLE);
                    holder.tagView0.setVisibility(View.GONE);
                    holder.tagView1.setVisibility(View.GONE);

                    if (item.tags.size() >= 1 && item.tags.get(0) != null && !TextUtils.isEmpty(item.tags.get(0).desc)) {
                        holder.tagView0.setVisibility(View.VISIBLE);
                        holder.tagView0.setText(item.tags.get(0).desc);
                    }
                    if (item.tags.size() >= 2 && item.tags.get(1) != null && !TextUtils.isEmpty(item.tags.get(1).desc)) {
                        holder.tagView1.setVisibility(View.VISIBLE);
                        holder.tagView1.setText(item.tags.get(1).desc);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
   }

    /**
     * 邀请成员
     */
    private void inviteMember(final GroupMembersItemEntity member,int joinType, int freeJoinType){
        // Only members still marked 0 locally are sent, so tapping again after a successful invite
        // sends no second request. The request carries kugouId, the room chat id, joinType and the
        // join-fee type.
        if(member.localInviteStatus == 0) {//成员的本地化邀请状态 1:已邀请 0:未邀请
            LiveApiRequests.inviteGuest(new ResponseCallback<BaseResponseEntity<InviteJoinEntity>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                    // The response may arrive after the activity has gone; the check avoids
                    // showing toasts or updating the adapter for a finished activity.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                    // A response code of 0 counts as success; any other code, or missing data,
                    // shows the request error together with the member's name.
                    if (response.data != null && response.data.code == 0) {
                        ToastUtils.showShort(getActivity(), "");
                        // Both the local and the server-side flags are set so the button restyles
                        // right away; notifyDataSetChanged rebinds every row, because the item's
                        // position is not tracked here.
                        member.localInviteStatus = 1;
                        member.inviteStatus = 1;
                        adapter.notifyDataSetChanged();
                    } else {
                        //错误的提示
                        LiveApiRequests.showRequestError(response, "" + member.name + "");
                    }
                }
            }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                    // Transport failures show the same error, provided the activity is still
                    // alive.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                    //错误的提示
                    LiveApiRequests.showRequestError(response, "" + member.name + "");
                }
            }
            }, member.kugouId, RoomState.getChatId(),joinType,freeJoinType);
        }
    }

   @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate so the bus stops delivering events to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page size is 10 both in the super call and in the size sent by the 101 and other requests.
     */
    public class MembersListController extends AbsPageDelegate {

        public MembersListController(Activity activity) {
            super(activity, 10);
        }

        @Override
        protected void requestPage(final PageItem page) {

            // One callback serves all three request kinds; it owns the merge of each page into the
            // shared list.
            GroupMembersApi.MembersCallback membersCallback = new GroupMembersApi.MembersCallback<List<GroupMembersItemEntity>>() {
                @Override
                public void onSuccess(HttpResponse<List<GroupMembersItemEntity>> response) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        List<GroupMembersItemEntity> list = null;
                        // This local list holds the invited members of this page and shadows the
                        // outer field, which is why the outer list is always reached through
                        // GroupMembersFragment.this.
                        List<GroupMembersItemEntity> members = new ArrayList<GroupMembersItemEntity>();
                        List<GroupMembersItemEntity> uninvitedMembers = new ArrayList<GroupMembersItemEntity>();

                        if (response.data != null && response.data.size() > 0) {
                            //全部数据会保存到list中，按照成员的邀请状态进行归类，放到两个集合中
                            list = response.data;
                            // Split by server inviteStatus, keeping order within each group.
                            // Example: page [A(1), B(0), C(1), D(0)] becomes B, D, A, C. The split
                            // applies within one page only; later pages are appended after earlier
                            // ones.
                            for(GroupMembersItemEntity item:list){
                                if(item.inviteStatus == 0){//0，未邀请
                                    uninvitedMembers.add(item);
                                }else{//已邀请
                                    members.add(item);
                                }
                            }
                            // The first page replaces the whole list, so a refresh never keeps
                            // items from an earlier load.
                            if (page.isFirstPage()) {
                                //如果是首页，清空members，并将两种类型的成员列表分别添加
                                GroupMembersFragment.this.members.clear();
                                if (uninvitedMembers.size() > 0) {
                                    GroupMembersFragment.this.members.addAll(uninvitedMembers);
                                }
                                if (members.size() > 0) {
                                    GroupMembersFragment.this.members.addAll(members);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (uninvitedMembers.size() > 0) {
                                    GroupMembersFragment.this.members.addAll(uninvitedMembers);
                                }
                                if (members.size() > 0) {
                                    GroupMembersFragment.this.members.addAll(members);
                                }
                                // The new page is taken to fill the last list.size() entries.
                                // Example: 10 existing plus a page of 10 gives size 20, start 10
                                // and count min(10, 20 - 10) = 10; since 10 + 10 < 20 is false,
                                // the full notifyDataSetChanged runs.
                                int startPosition = Math.max(GroupMembersFragment.this.members.size() - list.size(), 0);
                                int count = Math.min(list.size(), GroupMembersFragment.this.members.size() - startPosition);

                                if (count > 0 && startPosition + count < GroupMembersFragment.this.members.size()) {
                                    //如果是加载更多成员，使用Adapter的notifyItemRangeChanged方法更新
                                    adapter.notifyItemRangeChanged(startPosition, count);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else if (page.isFirstPage()) {
                            GroupMembersFragment.this.members.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Reports the number of items in this response (0 when the data was null
                        // or empty) to the paging base class.
                        onLoadingSuccess(list == null ? 0 : list.size(), false, System.currentTimeMillis(), false);
                    }
                }

                @Override
                public void onFailure(HttpResponse<List<GroupMembersItemEntity>> response) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        // How a failure is shown depends on AppHelper.isCustomFlagEnabled():
                        // either the error is reported with the response code and exception
                        // message, or the refresh ends and the loading view is shown.
                        if (AppHelper.isCustomFlagEnabled()) {
                            listController.onLoadingFailed(false, response.code, response.exception.getMessage());
                        } else {
                            listController.completeRefresh();
                            listController.showLoading();//显示加载页面
                        }
                    }
                }

                @Override
                public void onTotalCount(int totalCount) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Fragment f = getParentFragment();
                        if (f instanceof MoreMembersDialogFragment) {
                            ((MoreMembersDialogFragment) f).setMemberCount(totalCount);
                        }
                    }
                }
            };

            // The endpoint follows the type: 102 uses fetchMembers and 101 uses fetchMembersPage
            // with size 10, both sending GroundMembersDialog.genderSelection as a string. Every
            // other type uses fetchMembersWithCount with size 10 and no gender filter.
            if (fragmentType == 102) {//根据进房时间排列成员
                GroupMembersApi.fetchMembers(membersCallback, RoomState.getChatId(),  page.getPage(),""+ GroundMembersDialog.genderSelection);
            } else if (fragmentType == 101) {//根据群活跃度排列成员
                GroupMembersApi.fetchMembersPage(membersCallback, RoomState.getChatId(), page.getPage(), 10,""+ GroundMembersDialog.genderSelection);
            } else {//其余类型
                GroupMembersApi.fetchMembersWithCount(membersCallback, RoomState.getChatId(), page.getPage(), 10);
            }
        }

        @Override
        protected boolean hasData() {
            return members.isEmpty();
        }
    }
}
