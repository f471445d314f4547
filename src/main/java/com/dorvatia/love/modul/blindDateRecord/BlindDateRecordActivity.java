/*
 * Lists the user's date records page by page in a RecyclerView, with empty and error states
 * handled by a PtrRefreshDelegate subclass. UserDateRecordPresenter does the loading and calls
 * back through the UserDateRecordView methods, which hand records to the adapter and load results
 * to the pager. Scrolling to the last item advances the presenter's page and requests more. The
 * bottom button asks the presenter for a recommendation, which either opens a live room or, when
 * there is none, switches the main screen to the home tab and closes this one.
 */
package com.dorvatia.love.modul.blindDateRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.widget.recyclerview.LinearSpacingDecoration;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.blindDateRecord.adapter.UserDateRecordAdapter;
import com.dorvatia.love.modul.blindDateRecord.b.UserDateRecordPresenter;
import com.dorvatia.love.modul.blindDateRecord.c.UserDateRecordView;
import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.user.entity.RecommendInfoEntity;
import com.zaltatro.common.utils.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BlindDateRecordActivity extends BaseUIActivity implements UserDateRecordView {

    private RecyclerView recyclerView;
    private UserDateRecordAdapter blindDateAdapter;
    private LinearLayoutManager layoutManager;
    private UserDateRecordPresenter presenter;
    private BlindDateRecordPager pager;
    private TextView goGreetView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlindDateRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_blind_date_record_activity);
        setTopBarTitle("相亲记录");
        // showError builds the presenter, pager and list and must run before setupRefresh, which
        // configures the pager it creates.
        showError();
        setupRefresh();
        EventReporter.onEvent("qb_message_record_page_show");
    }


    public void showError() {
        presenter = new UserDateRecordPresenter(this);
        pager = new BlindDateRecordPager(asActivity());

        recyclerView = (RecyclerView) findViewById(R.id.fa_recyclerview);

        goGreetView = (TextView) findViewById(R.id.cp_inner_friend_go_greet);
        goGreetView.setText("去相亲");

        recyclerView.setBackground(AppResources.getDrawable(R.drawable.cp_record_bg_icon));
        layoutManager = new LinearLayoutManager(asActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 15dp converted to pixels for the vertical gap between items.
        int spacing = DensityUtil.dp2px(15);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(spacing, LinearLayoutManager.VERTICAL));
        blindDateAdapter = new UserDateRecordAdapter();
        blindDateAdapter.setItemClickListener(new UserDateRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, UserDateRecordEntity record, int position) {
                // Opens a profile only for a tap on the date-user or matchmaker block whose user
                // is present. Any other click opens nothing but is still reported below.
                if (view.getId() == R.id.cp_date_user_info && record.getConnectUser() != null) {
                    ActivityNavigator.openUserInfo(view.getContext(), record.getConnectUser().getKugouId());
                } else if (view.getId() == R.id.cp_matchmaker_info && record.getMatcherUser() != null) {
                    ActivityNavigator.openUserInfo(view.getContext(), record.getMatcherUser().getKugouId());
                }
                // Status 4 reports "1", status 5 reports "2", and every other status reports "3".
                EventReporter.reportEvent("qb_message_record_page_click", record.getStatus() == 4 ? "1" : record.getStatus() == 5 ? "2" : "3");
            }
        });
        recyclerView.setAdapter(blindDateAdapter);
        // The first page is requested with isPullRefresh true, the same flag the pager passes
        // through requestData for a refresh.
        presenter.loadRecords(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int itemCount = blindDateAdapter.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Triggers when the list is non-empty and the last visible position is the final
                // index, for example 20 items with position 19 visible. The page is bumped before
                // the request so the presenter loads the next one.
                if (itemCount >= 1 && lastVisibleItem >= (itemCount - 1)) {
                    if (presenter.isHasMore()) {
                        presenter.setPage(presenter.getPage() + 1);
                        // Goes through the pager, whose requestData forwards to
                        // presenter.loadRecords(false).
                        pager.requestData(false);
                    }
                }
            }
        });
        goGreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadRecommend();
            }
        });
    }

    /**
     * Binds the delegate to the content container, with one layout id serving as both the content
     * view and the pull-to-refresh view. The state view gets the empty-list text, and the pull
     * gesture itself is switched off.
     */
    private void setupRefresh() {
        pager.setStateViewEnabled(true);
        pager.setPtrEnabled(true);
        pager.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pager.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pager.bindView(getContentContainer());
        pager.getStateView().setEmptyText("你还没相过亲哦，去上麦聊聊天吧");
        pager.getPtrLayout().setRefreshEnabled(false);
    }


    /**
     * 获取数据-设置记录内容数据
     *
     * @param records
     */
    @Override
    public void setRecords(List<UserDateRecordEntity> records) {
        blindDateAdapter.setRecords(records);
    }

    /**
     * 加载更多-设置数据
     *
     * @param records
     */
    @Override
    public void appendRecords(List<UserDateRecordEntity> records) {
        blindDateAdapter.appendRecords(records);
    }

    /**
     * 显示 加载结果
     *
     * @param success
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void showLoadResult(boolean success, Integer errorCode, String errorMessage) {
        // Forwards the success flag, code and message to the delegate unchanged.
        pager.onLoadingFailed(success, errorCode, errorMessage);
    }

    /**
     * 设置 刷新时间
     *
     * @param refreshTime
     */
    @Override
    public void setRefreshTime(long refreshTime) {
        pager.onLoadingSuccess(false, refreshTime);
    }

    /**
     * 显示推荐直播间
     */
    @Override
    public void showRecommend(RecommendInfoEntity data) {
        ActivityNavigator.openLiveRoom(this, data.ownerRoomId, 12, 0L);
    }

    @Override
    public void showNoRecommend() {
        ToastUtils.showShort("当前无人相亲，在这找人聊聊吧");
        // Posts a CodeHolder with the home tab id on the default EventBus before finishing, so the
        // tab-switch request is sent before this screen closes.
        EventBus.getDefault().post(new CodeHolder(MainTab.HOME.getTabId()));
        finish();
    }


    private class BlindDateRecordPager extends PtrRefreshDelegate {
        /**
         * @param activity on which the delegate will work
         */
        public BlindDateRecordPager(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected void showError() {
            super.showError();
        }

        @Override
        protected void showNetworkError() {
            super.showNetworkError();
        }

        @Override
        protected boolean hasData() {
            return blindDateAdapter == null || blindDateAdapter.getRecords() == null || blindDateAdapter.getRecords().size() < 1;

        }

        @Override
        protected void requestData(boolean isPullRefresh) {
            // The scroll listener calls this with false when paging; the flag is passed straight
            // to the presenter.
            presenter.loadRecords(isPullRefresh);
        }
    }
}
