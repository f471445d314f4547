/*
 * Shows, in a full-width dialog, a paged ranking of users for one room actor together with a
 * session total. show() records the actor's id, builds the views once, empties the list, and asks
 * MagicRankListController to refresh. The controller's requestPage queries the rank for the
 * current chat and that id, then fills rankList, which MagicRankAdapter reads directly. Scrolling
 * asks for further pages while the controller reports one. Tapping a row opens that user's profile
 * through the tag set at bind time.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.MagicRankResponseEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class MagicRankDelegate extends DialogDelegate implements View.OnClickListener {

    private MagicRankListController refreshHelper;
    private MagicRankAdapter adapter;
    /**
     * Single backing list shared by the adapter and the controller. It is emptied on each show and
     * by a first-page response, and appended to by later pages.
     */
    private final List<MagicRankResponseEntity.MagicRankEntity> rankList = new ArrayList<MagicRankResponseEntity.MagicRankEntity>();
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private View contentView;
    /**
     * Id of the actor whose rank is displayed. requestPage copies it so that replies for a
     * previously shown actor can be recognized and dropped.
     */
    private long targetUserId;
    private TextView rankNumText;
    private TextView rankNameText;

    public MagicRankDelegate(Activity activity, LiveRoomHost HostDelegate) {
        super(activity, HostDelegate);
    }

    /**
     * Views and dialog (full width, 385dp tall) are created on the first call only. Every call
     * then empties the list and resets the total to 0 before refreshing, so the previous actor's
     * rows never appear while loading.
     */
    public void show(ViewerRoomInfoResponseEntity.RoomActorEntity actorEntity) {
        targetUserId = actorEntity.kugouId;
        if (dialog == null) {
            initViews();
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(activity, 385), true, true);
        }
        // Notifying right after clearing keeps the adapter in step with the emptied list before
        // the new request returns.
        rankList.clear();
        adapter.notifyDataSetChanged();
        refreshHelper.refresh(true);
        rankNameText.setText(actorEntity.name + "的爱慕榜");
        setTotalCoin(0);
        dialog.show();
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_magic_rank, null);
        rankNumText = (TextView) contentView.findViewById(R.id.cp_magic_rank_num);
        rankNameText = (TextView) contentView.findViewById(R.id.cp_magic_rank_name);
        refreshHelper = new MagicRankListController(getHostActivity());
        refreshHelper.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        refreshHelper.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.fa_recyclerview);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        refreshHelper.bindView(contentView);
        adapter = new MagicRankAdapter();
        recyclerView.setAdapter(adapter);
        refreshHelper.getStateView().setEmptyText("还没有人送TA礼物喔");

        // On every scroll state change, the next page is requested if the layout holds at least
        // one child and the controller reports another page. An empty list has no child and so
        // never triggers paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View lastVisibleItemView = recyclerView.getLayoutManager().getChildAt
                        (recyclerView.getLayoutManager().getChildCount() - 1);

                if (lastVisibleItemView == null) {
                    return;
                }
                if (refreshHelper.hasNextPage()) {
                    refreshHelper.loadNextPage(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only item layouts carry an entity tag, set in bind, so other views and untagged clicks
        // are ignored.
        if (v.getId() == R.id.cp_magic_rank_item_layout && v.getTag() instanceof MagicRankResponseEntity.MagicRankEntity) {
            MagicRankResponseEntity.MagicRankEntity magicRankEntity = (MagicRankResponseEntity.MagicRankEntity) v.getTag();
            ActivityNavigator.openUserInfo(getContext(), magicRankEntity.kugouId);
        }
    }

    /**
     * For example, a total of 120 displays 本场爱慕值120（10金币=1爱慕值）. The parenthesized rate is fixed
     * text; the number is shown as received.
     */
    private void setTotalCoin(long totalCoin) {
        rankNumText.setText("本场爱慕值" + totalCoin + "（10金币=1爱慕值）");
    }

    @Override
    protected View createContentView() {
        return contentView;
    }

    private class MagicRankAdapter extends RecyclerView.Adapter<MagicRankViewHolder> {

        /**
         * Returning the position makes each row its own view type, which lets createHolder give
         * position 0 a distinct layout.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public MagicRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MagicRankViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return rankList.size();
        }

        public MagicRankViewHolder createHolder(ViewGroup parent, int viewType) {
            // viewType equals the adapter position, so only the top entry inflates the first-item
            // layout. Every other row uses the regular item layout.
            int layoutId = 0;
            if (viewType == 0) {
                layoutId = R.layout.cp_liveroom_magic_rank_item_first;
            } else {
                layoutId = R.layout.cp_liveroom_magic_rank_item;
            }
            View view = LayoutInflater.from(getHostActivity()).inflate(layoutId, parent, false);
            // The delegate is passed as the click listener, so every row's item layout routes
            // clicks to onClick.
            return new MagicRankViewHolder(view, MagicRankDelegate.this);
        }

        public void bindHolder(MagicRankViewHolder holder, int position) {
            MagicRankResponseEntity.MagicRankEntity magicRankEntity = rankList.get(position);
            holder.bind(magicRankEntity, position);
        }
    }

    private class MagicRankViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public TextView nicknameView;
        public ImageView sexView;
        public TextView infoView;
        public TextView signView;
        public TextView valueView;
        public TextView indexView;
        public View itemLayout;

        public MagicRankViewHolder(View view, View.OnClickListener listener) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.cp_magic_rank_item_user_logo);
            nicknameView = (TextView) view.findViewById(R.id.cp_magic_rank_item_nickname);
            infoView = (TextView) view.findViewById(R.id.cp_magic_rank_item_info);
            signView = (TextView) view.findViewById(R.id.cp_magic_rank_item_sign);
            valueView = (TextView) view.findViewById(R.id.cp_magic_rank_item_value);
            indexView = (TextView) view.findViewById(R.id.cp_magic_rank_item_index);
            itemLayout = view.findViewById(R.id.cp_magic_rank_item_layout);
            sexView = (ImageView) view.findViewById(R.id.cp_magic_rank_item_sex);
            itemLayout.setOnClickListener(listener);
        }

        public void bind(MagicRankResponseEntity.MagicRankEntity magicRankEntity, int position) {
            if (magicRankEntity == null) {
                return;
            }
            // onClick reads this tag to find which user to open.
            itemLayout.setTag(magicRankEntity);
            AppHelper.getLoginListener().displayImageSimple(magicRankEntity.userLogo, logoView,
                    DefaultAvatarRes.getDefaultAvatarBySex(magicRankEntity.sex));
            nicknameView.setText(magicRankEntity.nickName);
            // Positions 0 to 2 show a medal drawable with no text. From position 3 on, the
            // background is cleared and the 1-based rank is shown; for example, position 3
            // displays 4.
            if (position == 0) {
                indexView.setBackgroundResource(R.drawable.cp_rank_first);
                indexView.setText("");
            } else if (position == 1) {
                indexView.setBackgroundResource(R.drawable.cp_rank_second);
                indexView.setText("");
            } else if (position == 2) {
                indexView.setBackgroundResource(R.drawable.cp_rank_three);
                indexView.setText("");
            } else {
                indexView.setBackgroundResource(0);
                indexView.setText(String.valueOf(position + 1));
            }
            // A sex value of 1 gets the male icon and background. Any other value gets the female
            // ones.
            if (magicRankEntity.sex == 1) {
                sexView.setImageResource(R.drawable.cp_pub_label_img_male);
                sexView.setBackgroundResource(R.drawable.bg_converastion_group_preview_male);
            } else {
                sexView.setBackgroundResource(R.drawable.bg_converastion_group_preview_female);
                sexView.setImageResource(R.drawable.cp_pub_label_img_female);
            }
            infoView.setText(magicRankEntity.age + "岁 | " + magicRankEntity.location);
            valueView.setText(magicRankEntity.coin + "爱慕值");
        }
    }

    public class MagicRankListController extends AbsPageDelegate {

        public MagicRankListController(Activity activity) {
            super(activity, 10);
        }

        @Override
        protected void requestPage(final PageItem pageItem) {
            // Captured at request time. If show() switched to another actor before the reply
            // arrives, targetUserId differs and both callbacks return without touching the list.
            final long userId = targetUserId;
            LiveApiRequests.queryMagicRank(new ResponseCallback<BaseResponseEntity<MagicRankResponseEntity>>() {
                @Override
                public void onSuccess(final HttpResponse<BaseResponseEntity<MagicRankResponseEntity>> response) {
                    if (isActivityGone()){
                        return;
                    }
                    if (targetUserId != userId) {
                        return;
                    }
                    List<MagicRankResponseEntity.MagicRankEntity> list = null;
                    // A missing body, data or rank list, or an empty list, counts as no results:
                    // the list is left unchanged and the total is set to 0. Otherwise a first-page
                    // reply replaces the list and later pages append to it.
                    if (response.body != null && response.body.data != null && response.body.data.rankVOList != null && response.body.data.rankVOList.size() > 0) {
                        list = response.body.data.rankVOList;
                        if (pageItem.isFirstPage()) {
                            rankList.clear();
                        }
                        rankList.addAll(list);
                        adapter.notifyDataSetChanged();
                        setTotalCoin(response.body.data.totalCoin);
                    } else {
                        setTotalCoin(0);
                    }
                    // Passes this page's row count, or 0 when nothing came back, to the base
                    // controller's success handling.
                    onLoadingSuccess(list == null ? 0 : list.size(), false, System.currentTimeMillis(), false);
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<MagicRankResponseEntity>> response) {
                    if (isActivityGone()){
                        return;
                    }
                    if (targetUserId != userId) {
                        return;
                    }
                    // With the custom flag on, the response code and exception message go to the
                    // controller's failure handling. Otherwise the refresh indicator is stopped
                    // and the loading view is shown again.
                    if (AppHelper.isCustomFlagEnabled()) {
                        refreshHelper.onLoadingFailed(false, response.code, response.exception.getMessage());
                    } else {
                        refreshHelper.completeRefresh();
                        refreshHelper.showLoading();
                    }
                }
            }, RoomState.getChatId(), userId, 5);
        }

        @Override
        protected boolean hasData() {
            return rankList.isEmpty();
        }
    }
}
