/*
 * Shows a dialog of chat topics for the live room. Topics come from JSON cached in SharedPrefs
 * under "liveroom_topic", or otherwise from a network request whose reply is then cached. Role 1
 * gets a tall dialog with a vertical list of matchmaker topics. Other roles get a short dialog
 * with a horizontal strip of guest topics that auto-scrolls one item at a time. The constructor
 * preloads data, show builds the views once and refreshes them on every call, and dismissing the
 * dialog cancels pending scroll steps.
 */
package com.dorvatia.love.modul.liveroom.dateprocess;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.common.widget.recyclerview.NoSnapSmoothScroller;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.dateprocess.adapter.TopicAdapter;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.TopicContextEntity;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.TopicEntity;
import com.dorvatia.love.modul.liveroom.delegate.DialogDelegate;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;

public class ChatTopicDelegate extends DialogDelegate implements View.OnClickListener {
    private View topicView;

    private RecyclerView topicRecycler;
    private View bgView;
    private TextView matchGuideText;
    private TextView phaseTitle;
    private TextView chatTitle;
    private TopicAdapter topicAdapter;
    private FixLinearLayoutManager layoutManager;
    private TopicEntity topicEntity;

    /**
     * Main-thread handler that schedules scrollRunnable; show creates a new one each time it shows
     * the guest layout, and the dismiss listener removes pending runs from the current one.
     */
    private Handler handler;
    private NoSnapSmoothScroller smoothScroller;

    /**
     * Loads without refreshing because no views exist yet; a cache hit fills topicEntity
     * immediately, otherwise the network reply fills it later.
     */
    public ChatTopicDelegate(Activity _a, LiveRoomHost _h) {
        super(_a, _h);
        loadTopics(false);
    }

    public void show() {
        // The dialog and its views are built once and reused; topicView, which createContentView
        // returns, is set by initViews before showDialog is called.
        if (dialog == null) {
            initViews();
            // Role 1 gets a 450dp dialog for the vertical list, and other roles get 150dp for the
            // single horizontal row.
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(RoomState.resolveRole() == 1 ? 450 : 150), true, true);
        }
        // Runs on every show so that topics arriving later from the network callback still appear.
        refreshTopics();
        dialog.show();

        //埋点
        EventReporter.reportRealtimeEvent("qb_room_phrase_popup_show",
                RoomState.resolveRole() == 1 ? "2" : "1");

        // setOnDismissListener replaces any earlier listener, so setting it on each show still
        // leaves exactly one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 弹框消失后移除自动滚动
                if (handler != null) {
                    handler.removeCallbacks(scrollRunnable);
                }
            }
        });

        // 粉丝端话题列表自动滚动
        if (topicAdapter.getViewType() == 0) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(scrollRunnable, 3000);
        }
    }

    /**
     * Moves the strip one item forward: the target is the first visible position plus one, capped
     * at the last index. With 5 items and position 2 first visible it targets 3; with position 4
     * first visible it stays at 4; if nothing is visible, RecyclerView.NO_POSITION (-1) plus one
     * targets 0.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog.isShowing() && layoutManager != null) {
                if (topicAdapter != null && topicAdapter.getItemCount() > 0) {
                    int firstVisibleItemPosition = Math.min(layoutManager.findFirstVisibleItemPosition() + 1,
                            topicAdapter.getItemCount() - 1);
                    smoothScroller.setTargetPosition(firstVisibleItemPosition);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            }
        }
    };

    /**
     * The role picks setupMatchLayout or setupGuestLayout, and each sets the adapter view type
     * that show and refreshTopics branch on; the load at the end fills the list at once when the
     * cache has data.
     */
    private void initViews() {
        topicView = LayoutInflater.from(activity)
                .inflate(R.layout.cp_liveroom_chat_topic_layout, null);
        topicAdapter = new TopicAdapter();
        bgView = topicView.findViewById(R.id.cp_live_topic_bg_view);
        matchGuideText = (TextView) topicView.findViewById(R.id.cp_live_topic_match_guide);
        phaseTitle = (TextView) topicView.findViewById(R.id.cp_live_topic_phase_title);
        chatTitle = (TextView) topicView.findViewById(R.id.cp_live_topic_chat_title);
        topicRecycler = (RecyclerView) topicView.findViewById(R.id.cp_live_topic_rv);

        if (RoomState.resolveRole() == 1) {
            setupMatchLayout();
        } else {
            setupGuestLayout();
        }
        loadTopics(true);
    }


    private void setupGuestLayout() {
        layoutManager = new FixLinearLayoutManager(getContext());
        smoothScroller = new NoSnapSmoothScroller(getContext());
        matchGuideText.setVisibility(View.GONE);
        phaseTitle.setVisibility(View.GONE);
        chatTitle.setVisibility(View.GONE);
        bgView.setBackground(AppResources.getDrawable(R.drawable.cp_live_topic_guest_bg));
        topicAdapter.setViewType(0);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicRecycler.setLayoutManager(this.layoutManager);
        topicRecycler.setAdapter(topicAdapter);

        topicRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time a scroll settles, the next step is queued only while more content lies
                // to the right, so the chain stops at the last item; it posts on the handler
                // created in show.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollHorizontally(1)) {
                    handler.postDelayed(scrollRunnable, 3000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void setupMatchLayout() {
        layoutManager = new FixLinearLayoutManager(getContext());
        bgView.setBackground(AppResources.getDrawable(R.drawable.fa_liveroom_common_dialog_bg));
        topicAdapter.setViewType(1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicRecycler.setLayoutManager(this.layoutManager);
        topicRecycler.setAdapter(topicAdapter);
    }

    /**
     * Does nothing until topics are loaded; view type 1 shows the matchmaker list and any other
     * type shows the guest list.
     */
    private void refreshTopics() {
        if (topicEntity == null || topicEntity.getCommonTopics() == null) {
            return;
        }

        List<TopicContextEntity> topicContextList;
        if (topicAdapter.getViewType() == 1) {
            topicContextList = topicEntity.getCommonTopics().getMatchMaker();
        } else {
            topicContextList = topicEntity.getCommonTopics().getGuestTopic();
        }
        topicAdapter.setTopics(topicContextList);
        // Setting the adapter again makes the recycler rebind every row from the new list.
        topicRecycler.setAdapter(topicAdapter);
    }


    /**
     * Prefers the cached JSON; a parse failure is logged and treated like a cache miss. Only the
     * network path saves the reply and sets RoomState's retry count from getBeckoningSucTime.
     * refresh must be false until initViews has created the adapter, because refreshTopics uses it
     * once topics exist.
     */
    public void loadTopics(final boolean refresh) {
        try {
            topicEntity = JsonUtils.fromJson(SharedPrefs.getSharedData("liveroom_topic", "").toString(), TopicEntity.class);
        } catch (Exception e) {
            FxLogger.error("ChatTopicDelegate", "SP json 解析失败");
        }

        if (null == topicEntity) {
            // 获取话题
            LiveApiRequests.queryBlindDateTopic(new SafeApiCallback<TopicEntity>() {
                @Override
                public void handleData(TopicEntity data) {
                    // A null reply leaves topicEntity null, so the next loadTopics call asks the
                    // network again.
                    if (data == null) {
                        return;
                    }
                    // 保存话题到本地
                    SharedPrefs.writeSharedDataDefault("liveroom_topic", JsonUtils.toJson(data));

                    topicEntity = data;

                    RoomState.setRetryCount(topicEntity.getBeckoningSucTime());
                    if (refresh) {
                        refreshTopics();
                    }
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<TopicEntity>> result) {
                }
            });

        } else {
            if (refresh) {
                refreshTopics();
            }
        }
    }

    @Override
    protected View createContentView() {
        return topicView;
    }

    @Override
    public void onClick(final View v) {
    }
}
