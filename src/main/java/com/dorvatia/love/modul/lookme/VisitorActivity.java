/*
 * Lists visitor entries with pull-to-refresh and scroll-triggered paging. A tap opens a user's
 * info, and a long press opens a menu whose single action deletes the entry. VisitorPresenter
 * loads and deletes the data, then reports back through the VisitorView methods at the end, which
 * forward rows to VisitorAdapter and load results to VisitorPager. The steps in onCreate must keep
 * their order: views are found before the adapter is attached, and the pager and adapter exist
 * before paging and listeners use them.
 */
package com.dorvatia.love.modul.lookme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean.VisitorInfoEntity;
import com.dorvatia.love.modul.lookme.callback.VisitorView;
import com.dorvatia.love.modul.lookme.presenter.VisitorPresenter;
import com.dorvatia.love.modul.mainframe.dialog.LongPressMenu;
import com.dorvatia.love.modul.mainframe.ui.message.bean.TitledAction;

import java.util.Arrays;
import java.util.List;

public class VisitorActivity extends BaseUIActivity implements VisitorView, LongPressMenu.PopupMenuListener {
    private VisitorAdapter adapter;
    private ImageView backButton;
    private LinearLayoutManager layoutManager;
    private VisitorPager pager;
    private LongPressMenu<VisitorInfoEntity> popupMenu;
    private VisitorPresenter presenter;
    private RecyclerView recyclerView;
    private TextView titleView;

    /**
     * Adapts the shared pull-to-refresh helper to this screen, sending every data request to the
     * presenter.
     */
    private class VisitorPager extends PtrRefreshDelegate {
        public VisitorPager(Activity delegateActivity) {
            super(delegateActivity, true, true);
        }

        @Override
        protected boolean hasData() {
            return VisitorActivity.this.adapter == null || VisitorActivity.this.adapter.getItemCount() == 0;
        }

        @Override
        protected void requestData(boolean showProgressDialog) {
            // The flag passes straight through, so the first load shows a progress dialog and
            // scroll paging does not.
            VisitorActivity.this.presenter.loadVisitors(showProgressDialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_visitor_list);
        findViews();
        initComponents();
        setupPagingAndMenu();
        bindListeners();
    }

    private void findViews() {
        this.recyclerView = (RecyclerView) findView(R.id.fa_recyclerview);
        this.backButton = (ImageView) findView(R.id.title_back_btn);
        this.titleView = (TextView) findView(R.id.title_tv);
    }

    private void initComponents() {
        // Created first because the pager's requests and the menu action both call into it.
        this.presenter = new VisitorPresenter(this);
        this.adapter = new VisitorAdapter();
        this.pager = new VisitorPager(this);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupPagingAndMenu() {
        this.pager.setStateViewEnabled(true);
        this.pager.setPtrEnabled(true);
        this.pager.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        this.pager.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        // Binding follows the id setup above so the pager can find those views inside the content
        // container.
        this.pager.bindView(getContentContainer());
        // Load-more in the refresh layout is turned off because the scroll listener in
        // bindListeners drives paging.
        this.pager.getPtrLayout().setLoadMoreEnabled(false);
        this.pager.requestData(true);
        this.popupMenu = new LongPressMenu<>(this, this);
        // Only the delete action is offered; the shown list changes only when removeVisitor is
        // later called.
        this.popupMenu.setActions(Arrays.asList(new TitledAction[]{this.popupMenu.addAction(AppResources.getString(R.string.text_delete), new TitledAction.ActionListener() {
            @Override
            public void onAction() {
                // Ignores the action when no row is selected or there is no presenter.
                if (VisitorActivity.this.popupMenu.getSelected() != null && VisitorActivity.this.presenter != null) {
                    VisitorActivity.this.presenter.deleteVisitor(((VisitorInfoEntity) VisitorActivity.this.popupMenu.getSelected()).getKugouId());
                }
            }
        })}));
    }

    private void bindListeners() {
        // The back button and the title both close the screen.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisitorActivity.this.finish();
            }
        });
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisitorActivity.this.finish();
            }
        });
        this.adapter.setOnVisitorClickListener(new VisitorAdapter.OnVisitorClickListener() {
            @Override
            public void onVisitorTap(MotionEvent motionEvent, int position, View itemView, VisitorInfoEntity visitorEntity) {
                // Entries without a positive id do not open a user's info.
                if (visitorEntity.getKugouId() > 0) {
                    ActivityNavigator.openUserInfo(itemView.getContext(), visitorEntity.getKugouId());
                }
            }

            @Override
            public void onVisitorLongPress(MotionEvent motionEvent, int position, View itemView, VisitorInfoEntity visitorEntity) {
                // The menu opens at the raw screen coordinates of the press, with the pressed
                // entity as its selection.
                VisitorActivity.this.popupMenu.show(itemView, visitorEntity, 51, motionEvent.getRawX(), motionEvent.getRawY());
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int itemCount = VisitorActivity.this.adapter.getItemCount();
                int lastVisibleItem = VisitorActivity.this.layoutManager.findLastVisibleItemPosition();
                // Asks for the next page when the last item is visible and the presenter reports
                // more, for example 20 items with the last visible position 19; at least one item
                // is required.
                if (itemCount >= 1 && lastVisibleItem >= itemCount - 1 && VisitorActivity.this.presenter.hasMore()) {
                    VisitorActivity.this.pager.requestData(false);
                }
            }
        });
    }

    @Override
    public void setVisitors(List<VisitorInfoEntity> visitors) {
        this.adapter.setVisitors(visitors);
    }

    @Override
    public void appendVisitors(List<VisitorInfoEntity> visitors) {
        this.adapter.appendVisitors(visitors);
    }

    @Override
    public void showError(boolean refresh, Integer errorCode, String message) {
        // Failure handling goes to the pager, which is told whether the request was a refresh.
        this.pager.onLoadingFailed(refresh, errorCode, message);
    }

    @Override
    public void setLastRefreshTime(long time) {
        // A successful load is reported to the pager together with the refresh time.
        this.pager.onLoadingSuccess(false, time);
    }

    @Override
    public void removeVisitor(long kugouId) {
        // Removal happens by id, and the adapter ignores ids that match no row.
        this.adapter.removeVisitor(kugouId);
    }
}
