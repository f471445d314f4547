/*
 * Shows a paged list of guests applying to join the live room's mic, chosen by fragmentType, and
 * lets the user invite an applicant onto the mic, remove the on-mic guest, invite a guest to a
 * song, or open a profile. ApplyListPager fetches pages with LiveApiRequests.queryApplyList and
 * fills the shared members list: the on-mic user, then a title row on the first page, then
 * applicants. It then asks for the room's singing status to tag the singer's row before notifying
 * ApplyListAdapter. Row clicks read the entity stored as a view tag and route into the confirm,
 * API and navigation methods, whose success callbacks edit members or reload the pager. Loading
 * starts on first visibility, on each visibility change, on scrolling near the end and on
 * RefreshApplyListEvent.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.ApplyListRepsonseEntity;
import com.dorvatia.love.modul.liveroom.entity.BanOutEntity;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersItemEntity;
import com.dorvatia.love.modul.liveroom.entity.RoomSongEntity;
import com.dorvatia.love.modul.liveroom.entity.VerifyApplyEntity;
import com.dorvatia.love.modul.liveroom.event.RefreshApplyListEvent;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class GuestListFragment extends Fragment {

    /**
     * Read from the EXTRA_FRAGMENT_TYPE argument and stays 0 when no arguments were set; 1 and 2
     * select the two applicant lists, whose empty texts name male and female guests. It decides
     * both the request type and the adapter's listType.
     */
    private int fragmentType;
    /**
     * Backing list shared by the pager and the adapter: the pager rewrites it from network
     * callbacks and the adapter reads it by position, so every change must be followed by a notify
     * call on the adapter.
     */
    private final List<GroupMembersItemEntity> members = new ArrayList<>();

    private View rootView;
    private RecyclerView recyclerView;
    private ApplyListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ApplyListPager pager;
    /**
     * Guest currently on the mic as last reported by the server, or null. It shifts the order
     * numbers shown in rows and decides whether the action button invites or removes.
     */
    private GroupMembersItemEntity livingUser;
    private TextView tipsView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getInt("EXTRA_FRAGMENT_TYPE");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view and initViews, which
        // also registers with EventBus, runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cp_liveroom_group_members_sub_fragment, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        tipsView = (TextView) rootView.findViewById(R.id.cp_liveroom_group_members_tips);
        pager = new ApplyListPager(getActivity());
        // The pull-to-refresh layout serves as both the content view and the refresh layout for
        // the delegate.
        pager.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pager.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fa_recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        pager.bindView(rootView);

        adapter = new ApplyListAdapter(fragmentType);
        recyclerView.setAdapter(adapter);

        // Both known list types hide the tips view and set an empty-state text naming the guest
        // gender; any other type keeps the tips view and the default empty text.
        if (fragmentType == 1) {
            tipsView.setVisibility(View.GONE);
            pager.getStateView().setEmptyText("没有申请连麦的男嘉宾");
        } else if (fragmentType == 2){
            tipsView.setVisibility(View.GONE);
            pager.getStateView().setEmptyText("没有申请连麦的女嘉宾");
        }
        pager.getStateView().setEmptyImage(0);//去掉图片
        pager.getStateView().setEmptyTextColor(0);
        pager.getStateView().setEmptyTopMargin(0);


        //首屏时加载数据
        if (getUserVisibleHint()) {
            // setUserVisibleHint can arrive before the views exist, when refresh() does nothing
            // because pager is still null, so the first load is started here once the pager is
            // built.
            pager.refresh(true);
        }
        //滑到底部时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Uses the last child the layout manager holds; null means no rows are laid out
                // yet, so there is nothing to measure.
                View lastView = view.getLayoutManager().getChildAt(view.getLayoutManager().getChildCount() - 1);
                if (lastView == null) {
                    return;
                }
                int lastPosition = view.getLayoutManager().getPosition(lastView);
                // Loads the next page when the last laid-out row is within the final two items.
                // For example, with 30 items, positions 28 and 29 trigger it and 27 does not. It
                // is checked on every scroll-state change, including when scrolling stops, and
                // hasNextPage ends it once the server reports no more pages.
                if (pager.hasNextPage() && lastPosition >= view.getLayoutManager().getItemCount() - 2) {
                    pager.loadNextPage(false);

                }
            }
        });

        // Registered once here and unregistered in onDestroy; onEventMainThread receives
        // RefreshApplyListEvent.
        EventBus.getDefault().register(this);
    }


    /**
     * Reloads from the first page; does nothing before initViews has created the pager.
     */
    public void refresh() {
        if (pager != null) {
            pager.refresh(true);
        }
    }

    /**
     * Each time the fragment becomes visible again the list is reloaded, so returning to it shows
     * fresh data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }
    }


    /**
     * Paging delegate bound to the pull-to-refresh layout and state view. AbsPageDelegate hands
     * page number and size through PageItem to requestPage, and results go back to it with
     * onLoadingSuccess, onLoadingFailed or onLoadingCancelled.
     */
    public class ApplyListPager extends AbsPageDelegate {

        public ApplyListPager(Activity activity) {
            super(activity, 30);
        }

        @Override
        protected boolean hasData() {
            return members.isEmpty();
        }

        @Override
        protected void requestPage(final PageItem pageItem) {
            // Type 1 for the first list and 2 for every other fragmentType, including 0.
            final int type = fragmentType != 1 ? 2 : 1;
            LiveApiRequests.queryApplyList(new ResponseCallback<BaseResponseEntity<ApplyListRepsonseEntity>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<ApplyListRepsonseEntity>> response) {
                    // Results that arrive after the host activity is gone or finishing are
                    // dropped, leaving members and the adapter untouched.
                    if (ApplyListPager.this.getActivity2() == null || ApplyListPager.this.getActivity2().isFinishing()) {
                        return;
                    }
                    // A page's entries are collected in temp first, so the first page can replace
                    // members in one step and temp.size() can be reported as the page's count.
                    List<GroupMembersItemEntity> temp = new ArrayList<GroupMembersItemEntity>();
                    if (response.body != null && response.body.data != null) {
                        // A reported on-mic user is forced to joinStatus 1 so it renders as the
                        // highlighted row, and it is put at the front of this page's entries. A
                        // response without one clears livingUser.
                        if (response.body.data.livingUser != null) {
                            response.body.data.livingUser.joinStatus = 1;
                            temp.add(response.body.data.livingUser);
                            livingUser = response.body.data.livingUser;
                        } else {
                            livingUser = null;
                        }
                        // The title row (itemType 2, the title layout) is added only on the first
                        // page and only when there are applicants. Page one therefore reads:
                        // on-mic user if any, title, applicants.
                        if (pageItem.isFirstPage()) {
                            if (response.body.data.applyList != null && response.body.data.applyList.size() > 0) {
                                //添加标题
                                GroupMembersItemEntity titleItem = new GroupMembersItemEntity();
                                titleItem.itemType = 2;
                                temp.add(titleItem);
                            }

                        }
                        if (response.body.data.applyList != null) temp.addAll(response.body.data.applyList);
                    }

                    // members is cleared only here, after the response has arrived, so the old
                    // rows stay visible while the first page is loading.
                    if (pageItem.isFirstPage()) {
                        members.clear();
                    }
                    members.addAll(temp);

                    if (response.body != null && response.body.data != null) {
                        // hasMore == 1 tells the delegate another page exists; a response without
                        // a body or data reports no more pages.
                        onLoadingSuccess(temp.size(), false, System.currentTimeMillis(), response.body.data.hasMore == 1);
                    } else {
                        onLoadingSuccess(temp.size(), false, System.currentTimeMillis(), false);
                    }

                    // When members is non-empty the adapter is not notified yet. A second request
                    // for the room's singing status runs first, and each of its outcomes ends with
                    // notifyDataSetChanged, so the new rows appear only after it returns.
                    if (!members.isEmpty()) {
                        FxHttpClient.getClientWithInterceptors()
                                .url(ApiEndpoints.ROOM_SING_STATUS.getUrl())
                                .request()
                                .param("", UserSession.getAccountId())
                                .param("roomId", RoomState.getCurrentChatId())
                                .send(new ResponseCallbacks.ObjectCallback<RoomSongEntity>() {
                                    @Override
                                    public void onEntity(RoomSongEntity entity) {
                                        if (GuestListFragment.ApplyListPager.this.isActivityGone()) {
                                            return;
                                        }
                                        // Only status 3 with a positive singer id copies songName
                                        // onto every member with that kugouId. That songName then
                                        // hides the invite-song button and shows the singing tip
                                        // in the row.
                                        if (entity != null && entity.singerKugouId > 0 && entity.status == 3) {
                                            for (GroupMembersItemEntity member : members) {
                                                if (member.kugouId == entity.singerKugouId) {
                                                    member.songName = entity.songName;
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onFail(Integer errorCode, String error) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                    } else {
                        // An empty list skips the status request and refreshes the adapter
                        // straight away.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<ApplyListRepsonseEntity>> response) {
                    if (ApplyListPager.this.getActivity2() == null || ApplyListPager.this.getActivity2().isFinishing()) {
                        return;
                    }
                    // With AppHelper.isCustomFlagEnabled() the delegate is told of the failure
                    // with the error code and message; otherwise the refresh is ended and the load
                    // is treated as cancelled.
                    if (AppHelper.isCustomFlagEnabled()) {
                        pager.onLoadingFailed(false, response.errorCode, response.exception.getMessage());
                    } else {
                        pager.completeRefresh();
                        pager.onLoadingCancelled();
                    }
                }
            }, RoomState.getChatId(), pageItem.getPage(), pageItem.getPageSize(), type);
        }
    }


    /**
     * Renders members by each entry's itemType: 1 gives an applicant row and 2 the title row.
     */
    private class ApplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int listType;

        public ApplyListAdapter(int listType) {
            this.listType = listType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_liveroom_apply_list_item, parent, false);
                return new ApplyViewHolder(itemView, listType);
            }
            if (viewType == 2) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_liveroom_apply_list_title_item, parent, false);
                return new TitleViewHolder(itemView, listType);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof ApplyViewHolder) {
                // Rows are read straight from members by adapter position, so the list must change
                // only on the main thread, followed by a notify call.
                GroupMembersItemEntity entity = members.get(position);
                if (entity == null) {
                    return;
                }

                ((ApplyViewHolder) viewHolder).viewerText.setTag(entity);
                ((ApplyViewHolder) viewHolder).actionButton.setTag(entity);
                ((ApplyViewHolder) viewHolder).inviteSongButton.setTag(entity);
                ((ApplyViewHolder) viewHolder).itemView.setTag(entity);

                // The entity stored as a tag on the four views above lets the click listeners,
                // created once per holder, act on whichever entity the recycled row now shows. The
                // avatar falls back to a default chosen by gender.
                AppHelper.getLoginListener().displayImage(entity.userLogo, ((ApplyViewHolder) viewHolder).logo, DefaultAvatarRes.getDefaultAvatarBySex(entity.gender));

                // Shows the city when present, otherwise the province, with null turned into empty
                // text.
                if (!TextUtils.isEmpty(entity.cityName)) {
                    ((ApplyViewHolder) viewHolder).infoText.setText(StringUtils.nullToEmpty(entity.cityName));
                } else {
                    ((ApplyViewHolder) viewHolder).infoText.setText(StringUtils.nullToEmpty(entity.provinceName));
                }
                ((ApplyViewHolder) viewHolder).ageText.setText(entity.age + "");
                // Height and its divider are shown only for a positive height, so 0 hides both.
                if (entity.height > 0) {
                    ((ApplyViewHolder) viewHolder).heightText.setText(entity.height + "");
                    ((ApplyViewHolder) viewHolder).heightText.setVisibility(View.VISIBLE);
                    ((ApplyViewHolder) viewHolder).divider.setVisibility(View.VISIBLE);
                } else {
                    ((ApplyViewHolder) viewHolder).heightText.setVisibility(View.GONE);
                    ((ApplyViewHolder) viewHolder).divider.setVisibility(View.GONE);
                }
                ((ApplyViewHolder) viewHolder).nicknameText.setText(String.valueOf(entity.name));


                // joinStatus 1 marks the on-mic guest: highlighted background, invite-song area
                // shown, order number and coin hidden. Every other row gets the white background,
                // an order number and its coin if positive. Each branch sets every view it
                // touches, so recycled rows keep no state from their previous entity.
                if (entity.joinStatus == 1) {
                    ((ApplyViewHolder) viewHolder).parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.cp_c_FFF8ED));
                    ((ApplyViewHolder) viewHolder).actionButton.setText("");
                    ((ApplyViewHolder) viewHolder).actionButton.setTextColor(getResources().getColor(R.color.fa_white));
                    ((ApplyViewHolder) viewHolder).actionButton.setBackgroundResource(R.drawable.cp_member_invate_bg);

                    ((ApplyViewHolder) viewHolder).signText.setBackgroundResource(R.drawable.cp_member_join_bg);
                    ((ApplyViewHolder) viewHolder).signText.setText("");
                    ((ApplyViewHolder) viewHolder).signText.setTextColor(getActivity().getResources().getColor(R.color.fa_white));

                    ((ApplyViewHolder) viewHolder).inviteSongLayout.setVisibility(View.VISIBLE);
                    ((ApplyViewHolder) viewHolder).orderText.setVisibility(View.GONE);
                    ((ApplyViewHolder) viewHolder).coinText.setVisibility(View.GONE);

                } else {
                    ((ApplyViewHolder) viewHolder).parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.fa_white));
                    ((ApplyViewHolder) viewHolder).signText.setBackgroundResource(R.drawable.cp_member_join_waitting_bg);
                    ((ApplyViewHolder) viewHolder).signText.setText("");
                    ((ApplyViewHolder) viewHolder).signText.setTextColor(getActivity().getResources().getColor(R.color.fa_c_ff5544));

                    ((ApplyViewHolder) viewHolder).actionButton.setText("");
                    ((ApplyViewHolder) viewHolder).actionButton.setTextColor(getResources().getColor(R.color.fa_c_ff5544));
                    ((ApplyViewHolder) viewHolder).actionButton.setBackgroundResource(R.drawable.cp_member_actor_apply_bg);

                    ((ApplyViewHolder) viewHolder).inviteSongLayout.setVisibility(View.GONE);
                    ((ApplyViewHolder) viewHolder).orderText.setVisibility(View.VISIBLE);

                    // Order numbers count applicants from 1, past the header rows. With an on-mic
                    // user, the first applicant sits at position 2 (user, title, applicant) and
                    // shows 2 - 1 = 1; without one, it sits at position 1 behind the title and
                    // shows 1.
                    if (livingUser != null) {
                        ((ApplyViewHolder) viewHolder).orderText.setText(position - 1 + "");
                    } else {
                        ((ApplyViewHolder) viewHolder).orderText.setText(position + "");
                    }

                    if (entity.coin > 0) {
                        ((ApplyViewHolder) viewHolder).coinText.setVisibility(View.VISIBLE);
                        ((ApplyViewHolder) viewHolder).coinText.setText(entity.coin + "");
                    } else {
                        ((ApplyViewHolder) viewHolder).coinText.setVisibility(View.GONE);
                    }
                }

                // A known song name replaces the invite button with a singing tip, using the name
                // shortened by StringUtils.ellipsizeByWidth with 20.
                if (!TextUtils.isEmpty(entity.songName)) {
                    String songName = StringUtils.ellipsizeByWidth(entity.songName, 20);
                    ((ApplyViewHolder) viewHolder).songTipsText.setText("正在为对方演唱《" + songName + "");
                    ((ApplyViewHolder) viewHolder).inviteSongButton.setVisibility(View.GONE);
                } else {
                    ((ApplyViewHolder) viewHolder).songTipsText.setText("嘉宾相亲时，可向其发起以歌会友邀约");
                    ((ApplyViewHolder) viewHolder).inviteSongButton.setVisibility(View.VISIBLE);
                }
            } else if (viewHolder instanceof TitleViewHolder) {
                ((TitleViewHolder) viewHolder).titleText.setText("排麦嘉宾按照上麦付费金额从高到低排序");
            }

        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout for each position comes from the entry itself, so server entries and the
            // locally built title row can share one list.
            return members.get(position).itemType;
        }

    }


    /**
     * Holds the applicant row views. Its click listeners are attached once here and always act on
     * the entity found in the clicked view's tag.
     */
    private class ApplyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public TextView orderText;
        public ImageView logo;
        public TextView actionButton;
        public TextView viewerText;
        public TextView nicknameText;
        public TextView infoText;
        public TextView heightText;
        public TextView ageText;
        public View divider;
        public TextView signText;
        public TextView coinText;
        public RelativeLayout inviteSongLayout;
        public TextView songTipsText;
        public TextView inviteSongButton;

        public ApplyViewHolder(View itemView, int listType) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.cp_apply_list_parent_layout);
            orderText = (TextView) itemView.findViewById(R.id.cp_apply_list_order_text);
            logo = (ImageView) itemView.findViewById(R.id.cp_liveroom_group_members_user_logo);
            actionButton = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_actor);
            viewerText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_viewer);
            nicknameText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_nickname);
            infoText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_info);
            heightText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_height);
            ageText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_age);
            divider = itemView.findViewById(R.id.cp_liveroom_group_members_divider);
            signText = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_sign);
            coinText = (TextView) itemView.findViewById(R.id.cp_apply_coin_text);
            inviteSongLayout = (RelativeLayout) itemView.findViewById(R.id.invite_song_layout);
            songTipsText = (TextView) itemView.findViewById(R.id.song_tips_btn);
            inviteSongButton = (TextView) itemView.findViewById(R.id.invite_song_btn);

            viewerText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only entities with a positive kugouId are acted on.
                    if (v.getTag() instanceof GroupMembersItemEntity && ((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                        final GroupMembersItemEntity entity = (GroupMembersItemEntity) v.getTag();
                        // A row that is neither joined nor the on-mic user is offered an
                        // invitation onto the mic; the on-mic row, or any row with joinStatus 1,
                        // is offered removal.
                        if (entity.joinStatus != 1 && (livingUser == null || livingUser.kugouId != entity.kugouId)) {
                            confirmInviteToMic(entity);
                        } else {
                            confirmBanMember(entity);
                        }

                    }
                }
            });

            itemView.findViewById(R.id.song_question_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The question icon's tap is handed to the room delegate as a message built by
                    // BasePresenter.obtainMessage.
                    dispatchMessage(BasePresenter.obtainMessage(1000077));
                }
            });

            inviteSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickThrottle.acceptClick1s filters rapid repeat taps before any invitation
                    // request is sent.
                    if (!ClickThrottle.acceptClick1s()) return;
                    if (v.getTag() instanceof GroupMembersItemEntity && ((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                        final GroupMembersItemEntity entity = (GroupMembersItemEntity) v.getTag();
                        inviteToSong(entity.kugouId);
                    }
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof GroupMembersItemEntity && ((GroupMembersItemEntity) v.getTag()).kugouId > 0) {
                        // The last argument to openUserInfoFromLive is true only when the current
                        // account is the room's anchor and the tapped guest is someone else.
                        if (RoomState.getAnchorUid() == UserSession.getAccountId() && ((GroupMembersItemEntity) v.getTag()).kugouId != UserSession.getAccountId()) {
                            ActivityNavigator.openUserInfoFromLive(getActivity(), ((GroupMembersItemEntity) v.getTag()).kugouId, true);
                        } else {
                            ActivityNavigator.openUserInfoFromLive(getActivity(), ((GroupMembersItemEntity) v.getTag()).kugouId, false);
                        }
                    }
                }
            });
        }

    }

    /**
     * Holder for the title row; its text is set in onBindViewHolder.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public TitleViewHolder(View itemView, int listType) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.cp_apply_list_title_text);
        }
    }

    /**
     * Asks the server to remove the guest from the mic in the current chat. On code 0 the guest's
     * row is removed from members and livingUser is cleared without a reload; any other code, or a
     * failure, shows the request error. Results that arrive after the activity is gone are
     * ignored.
     */
    private void banMember(final GroupMembersItemEntity entity) {
        //下麦
        LiveApiRequests.banOutGuest(new ResponseCallback<BaseResponseEntity<BanOutEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<BanOutEntity>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(entity.name + "用户下麦成功");
                    members.remove(entity);
                    livingUser = null;
                    adapter.notifyDataSetChanged();
                } else {
                    LiveApiRequests.showRequestError(response, "" + entity.name + "");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<BanOutEntity>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "" + entity.name + "");
            }
        }, RoomState.getChatId(), entity.kugouId);
    }

    /**
     * Approves the guest's application by applyId with 1. On code 0 the entity is marked
     * joinStatus 1 for an immediate highlight, then the list is reloaded from the first page so
     * the server's order and on-mic user replace it.
     */
    private void inviteToMic(final GroupMembersItemEntity entity) {
        //上麦
        LiveApiRequests.verifyApply(new ResponseCallback<BaseResponseEntity<VerifyApplyEntity>>() {

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<VerifyApplyEntity>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(entity.name + "用户上麦成功");
                    entity.joinStatus = 1;
                    adapter.notifyDataSetChanged();
                    pager.refresh(true);
                } else {
                    LiveApiRequests.showRequestError(response, "" + entity.name + "");
                }

            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<VerifyApplyEntity>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "" + entity.name + "");
            }

        }, entity.applyId, 1);
    }

    /**
     * With no one on the mic the invitation is sent at once. Otherwise a confirmation dialog names
     * both the applicant and the current on-mic guest, and inviteToMic runs only from the positive
     * button.
     */
    private void confirmInviteToMic(final GroupMembersItemEntity entity) {
        StringBuffer content = new StringBuffer();
        if (livingUser == null) {
            inviteToMic(entity);
            return;
        }
        content.append("");
        content.append(StringUtils.wrapInColorTag("", entity.name));
        content.append("抱上麦序，\n并将");
        content.append(StringUtils.wrapInColorTag("", livingUser.name == null ? "" : livingUser.name));
        content.append("");
        DialogUtils.showDialog(getActivity(), null, "", content.toString(), "", "", true,
                true, false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        inviteToMic(entity);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Always asks for confirmation before removal; the positive button calls banMember only while
     * the activity is still alive.
     */
    private void confirmBanMember(final GroupMembersItemEntity entity) {
        StringBuffer content = new StringBuffer();
        content.append("");
        content.append(StringUtils.wrapInColorTag("", entity.name));
        content.append("");
        DialogUtils.showDialog(getActivity(), null, "", content.toString(), "", "", true,
                true, false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            banMember(entity);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Hands a message to GroundMembersDialog.roomDelegate and does nothing when it is null. Calls
     * made on the main thread go straight through; from other threads the message is re-posted
     * with RxJava onto AndroidSchedulers.mainThread(), so handleMessage runs on the main thread.
     */
    protected void dispatchMessage(Message msg) {
        if (GroundMembersDialog.roomDelegate != null) {
            //不在主线程时切换到主线程处理
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                GroundMembersDialog.roomDelegate.handleMessage(msg);
            } else {
                rx.Observable.just(msg)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                dispatchOnMainThread((Message) o);
                            }
                        });
            }
        }
    }

    private void dispatchOnMainThread(Message msg) {
        GroundMembersDialog.roomDelegate.handleMessage(msg);
    }

    /**
     * Sends a song invitation from the current account to the given guest in this chat and reports
     * the outcome by toast, with a default text when the server's error message is empty.
     */
    private void inviteToSong(long kugouId) {
        LiveApiRequests.inviteToRoom(UserSession.getAccountId(), RoomState.getChatId(), kugouId, new ResponseCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ToastUtils.showShort("");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                ToastUtils.showShort(TextUtils.isEmpty(errorMsg) ? "操作失败，请重试" : errorMsg);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("当前没有网络");
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each RefreshApplyListEvent posted while the
     * fragment is registered; it reloads the first page.
     */
    public void onEventMainThread(RefreshApplyListEvent event) {
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration in initViews, which runs once for the lifetime of the
        // cached view.
        EventBus.getDefault().unregister(this);
    }

}
