/*
 * Lists the user's matchmaking records page by page in a RecyclerView, reusing the date record
 * layout with its bottom button relabelled for going live. MatchDateRecordPresenter loads the data
 * and calls back through the MatchDateRecordView methods. Those methods pass records to the
 * adapter and load results to a PtrRefreshDelegate subclass that shows empty and error states.
 * Scrolling to the last item advances the page and requests more. The button closes this screen
 * and posts events to switch the main screen to the home tab.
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
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.blindDateRecord.adapter.MatchDateRecordAdapter;
import com.dorvatia.love.modul.blindDateRecord.b.MatchDateRecordPresenter;
import com.dorvatia.love.modul.blindDateRecord.c.MatchDateRecordView;
import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.chat.message.PlainMessage;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.zaltatro.common.utils.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MatchMakingRecordActivity extends BaseUIActivity implements MatchDateRecordView {

    private RecyclerView recyclerView;
    private MatchDateRecordAdapter matchAdapter;
    private LinearLayoutManager layoutManager;
    private MatchDateRecordPresenter presenter;
    private MatchMakingRecordPager pager;
    private TextView goLiveView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MatchMakingRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_blind_date_record_activity);
        setTopBarTitle("牵线记录");
        // showError creates the pager used by setupRefresh, so the two calls must stay in this
        // order.
        showError();
        setupRefresh();
        EventReporter.onEvent("qb_message_pulling_record_page_show");
    }


    public void showError() {
        presenter = new MatchDateRecordPresenter(this);
        pager = new MatchMakingRecordPager(asActivity());

        recyclerView = (RecyclerView) findViewById(R.id.fa_recyclerview);

        // Same view id as on the date record screen, since both screens inflate
        // cp_blind_date_record_activity.
        goLiveView = (TextView) findViewById(R.id.cp_inner_friend_go_greet);
        goLiveView.setText("去开播");

        recyclerView.setBackground(AppResources.getDrawable(R.drawable.cp_record_bg_icon));
        layoutManager = new LinearLayoutManager(asActivity());
        recyclerView.setLayoutManager(layoutManager);
        int spacing = DensityUtil.dp2px(15);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(spacing, LinearLayoutManager.VERTICAL));
        matchAdapter = new MatchDateRecordAdapter();

        recyclerView.setAdapter(matchAdapter);
        // The first page is requested with isPullRefresh true, matching what the pager forwards
        // for a refresh.
        presenter.loadRecords(true);
        matchAdapter.setItemClickListener(new MatchDateRecordAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, MatchDateRecordEntity record, int position) {
                // A profile opens only for a tap on the male or female guest block whose user
                // exists with a positive kugouId. A missing user or an id of 0 opens nothing,
                // though the click is still reported.
                if (view.getId() == R.id.cp_male_guest_ll && record.getMale() != null && record.getMale().getKugouId() > 0) {
                    ActivityNavigator.openUserInfo(MatchMakingRecordActivity.this, record.getMale().getKugouId());
                } else if (view.getId() == R.id.cp_female_guest_ll && record.getFemale() != null && record.getFemale().getKugouId() > 0) {
                    ActivityNavigator.openUserInfo(MatchMakingRecordActivity.this, record.getFemale().getKugouId());
                }
                // Status 4 maps to "1", status 5 to "2", and any other status to "3".
                EventReporter.reportEvent("qb_message_pulling_record_page_click", record.getStatus() == 4 ? "1" : record.getStatus() == 5 ? "2" : "3");
            }
        });
        goLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes first, then posts a CodeHolder for the home tab and a PlainMessage on
                // the default EventBus.
                MatchMakingRecordActivity.this.finish();
                EventBus.getDefault().post(new CodeHolder(MainTab.HOME.getTabId()));
                EventBus.getDefault().post(new PlainMessage());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (matchAdapter == null || layoutManager == null || presenter == null || pager == null) {
                    return;
                }
                int itemCount = matchAdapter.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Fires when the list is non-empty and the last index is visible, for example with
                // 10 items once position 9 shows. The page is advanced before the request so the
                // presenter fetches the next page.
                if (itemCount >= 1 && lastVisibleItem >= (itemCount - 1)) {
                    if (presenter.isHasMore()) {
                        presenter.setPage(presenter.getPage() + 1);
                        // Routed through the pager, whose requestData calls
                        // presenter.loadRecords(false).
                        pager.requestData(false);
                    }
                }
            }
        });
    }

    /**
     * Binds the delegate to the content container, with one id used for both the content and the
     * pull-to-refresh layout. The empty-list text is set, and the pull gesture is switched off.
     */
    private void setupRefresh() {
        pager.setStateViewEnabled(true);
        pager.setPtrEnabled(true);
        pager.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pager.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pager.bindView(getContentContainer());
        pager.getStateView().setEmptyText("还没牵线过哦");
        pager.getPtrLayout().setRefreshEnabled(false);
    }

    /**
     * 获取数据-设置记录内容数据
     *
     * @param records
     */
    @Override
    public void setRecords(List<MatchDateRecordEntity> records) {
        matchAdapter.setRecords(records);
    }

    /**
     * 加载更多-设置数据
     *
     * @param records
     */
    @Override
    public void appendRecords(List<MatchDateRecordEntity> records) {
        matchAdapter.appendRecords(records);
    }

    /**
     * 显示 加载结果
     *
     * @param success      加载结果
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    @Override
    public void showLoadResult(boolean success, Integer errorCode, String errorMessage) {
        // The success flag, code and message are forwarded unchanged.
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


    private class MatchMakingRecordPager extends PtrRefreshDelegate {
        /**
         * @param activity on which the delegate will work
         */
        public MatchMakingRecordPager(Activity activity) {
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
            return matchAdapter == null || matchAdapter.getRecords() == null || matchAdapter.getRecords().size() < 1;

        }

        @Override
        protected void requestData(boolean isPullRefresh) {
            // The scroll listener calls this with false when paging; the flag is passed straight
            // through.
            presenter.loadRecords(isPullRefresh);
        }
    }
}
