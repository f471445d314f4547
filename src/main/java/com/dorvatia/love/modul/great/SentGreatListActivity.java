/*
 * Screen that lists sent greetings, built like the received list with a presenter and a
 * pull-to-refresh helper. onCreate creates the presenter and the list, passes the ids from the
 * "key_filter_uids" extra to presenter.setExcludedIds, then builds the helper and starts a refresh
 * that ends in presenter.loadData. Results come back through showList, showError or
 * showRefreshing. The chat button and the message area both only open a chat: there is no reply
 * and no mark-as-read. Returning from a chat, friend-relation events and what == 1 messages update
 * or remove rows through the presenter.
 */
package com.dorvatia.love.modul.great;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.great.presenter.SentGreatPresenter;
import com.dorvatia.love.modul.great.view.SentGreatView;
import com.dorvatia.love.modul.mainframe.dialog.LongPressMenu;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SentGreatListActivity extends BaseUIActivity implements View.OnClickListener,
    SentGreatView, LongPressMenu.PopupMenuListener {

  /**
   * Created before applyFilterUids and the first refresh, both of which use it.
   */
  private SentGreatPresenter presenter;

  private BaseGreatAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Built in initRefresh; onCreate calls getPtrLayout on it straight after.
   */
  private SentListHelper listHelper;

  /**
   * Assigned in initRefresh, after the long-click listener exists, hence the listener's null
   * check.
   */
  private LongPressMenu popupMenu;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_sent_great_list);
    presenter = new SentGreatPresenter(this);
    initRecyclerView();
    // Exclusions are passed to the presenter before the first refresh is started.
    applyFilterUids();
    initRefresh(findView(android.R.id.content));
    listHelper.getPtrLayout().setRefreshing(false);
    listHelper.refresh(true);
    EventReporter.onEvent("qs_sendmessage_page_show");
  }

  private void applyFilterUids() {
    // getStringArrayListExtra returns null when the extra is absent, and that null is passed on as
    // is.
    ArrayList<String> filterUids = getIntent().getStringArrayListExtra("key_filter_uids");

    presenter.setExcludedIds(filterUids);
  }

  private void initRefresh(View contentView) {
    // Load-more and refresh are both enabled, but requestData acts only on refresh.
    listHelper = new SentListHelper(asActivity(), true, true);
    listHelper.setContentViewId(R.id.fa_common_pulltorefresh_layout);
    listHelper.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
    listHelper.bindView(contentView);
    popupMenu = new LongPressMenu<>(this, this);
  }

  private void initRecyclerView() {
    ImageView goBackIv = (ImageView) findView(R.id.base_activity_title_back_btn);
    goBackIv.setImageResource(R.drawable.fa_icon_nav_back);
    goBackIv.setOnClickListener(this);
    TextView titleTv = (TextView) findView(R.id.base_activity_title_tv);
    titleTv.setText(getString(R.string.sent_great));

    recyclerView = (RecyclerView) findViewById(R.id.fa_recyclerview);
    recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
    adapter = new SentGreatAdapter(this);
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GreatListItemBean>() {
      @Override
      public void onItemClick(View itemView, @Nullable GreatListItemBean bean, int position) {
        // A click with no bean is logged and dropped.
        if (bean == null) {
          Log.e("SentGreatListActivity",
              "onItemClicked() called with: view = [" + itemView + "], bean = [" + null
                  + "], position = [" + position + "]");
          return;
        }

        switch (itemView.getId()) {
          case R.id.great_list_item_avatar:
            // goto user profile
            long kugouId = Long.parseLong(bean.getKugouId());
            if (kugouId > 0) {
              ActivityNavigator.openUserInfo(SentGreatListActivity.this, kugouId);
            }
            break;
          // Both targets share one path, so the chat button never sends a greeting here.
          case R.id.great_list_item_msg_wrapper:
          case R.id.great_list_item_chat_btn:
            // The chat opens only when UserSession.isMale() is true. Otherwise startFastLogin is
            // called with argument 5.
            if (!UserSession.isMale()) {
              AppHelper.startFastLogin(asActivity(), 5);
            } else {
              Intent intent = new Intent(SentGreatListActivity.this, C2CChatActivity.class);
              intent.putExtra("user_id", bean.getKugouId());
              intent.putExtra("user_sex", bean.getSex());
              intent.putExtra("title", bean.getNickName());
              intent.putExtra("conversation_id", bean.getKugouId());
              // Request code 1 is the one onActivityResult checks. The kugouId is used as both
              // user and conversation id.
              startActivityForResult(intent, 1);
            }
            break;
        }
      }
    });
    adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<GreatListItemBean>() {
      @Override
      public void onItemLongClick(View view, @Nullable GreatListItemBean value, int position) {
        if (popupMenu != null) {
          // Anchors the menu at the row's x and half its height below its top. For example, y = 80
          // with height 100 gives 130.
          popupMenu.show(view, value, view.getX(), view.getY() + view.getHeight() / 2);
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.base_activity_title_back_btn:
        SentGreatListActivity.this.onBackPressed();
        break;
      default:
        break;
    }
  }

  @SuppressWarnings("unused") public void onEventMainThread(FriendRelationEvent event) {
    // Requires friendType 258, a true changeResult and a positive kugouId. The id is converted to
    // a String before removal.
    if (event != null
        && event.friendType == 258
        && event.changeResult
        && event.kugouId > 0) {
      presenter.removeByKugouId(String.valueOf(event.kugouId));
    }
  }

  /**
   * Replaces all rows, then reports success with the current time.
   */
  @Override public void showList(List<GreatListItemBean> dataList) {
    adapter.setItems(dataList);
    listHelper.onLoadingSuccess(false, System.currentTimeMillis());
  }

  @Override public void showListLoading() {

  }

  /**
   * Reports failure with code -1 and the common loading-failed text.
   */
  @Override public void showError() {
    listHelper.onLoadingFailed(false, -1, AppResources.getString(R.string.fa_common_loading_fail));
  }

  /**
   * Repeats the refresh sequence from onCreate.
   */
  @Override public void showRefreshing() {
    listHelper.getPtrLayout().setRefreshing(false);
    listHelper.refresh(true);
  }

  @Override public boolean handleMessage(Message msg) {
    // Removal happens only for what == 1 with a GreatListItemBean payload. false is returned in
    // every case.
    if (msg.what == 1) {
      if (msg.obj instanceof GreatListItemBean) {
        GreatListItemBean greatListItemBean = (GreatListItemBean) msg.obj;
        presenter.removeByKugouId(greatListItemBean.getKugouId());
      }
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 comes from the chat launch. The presenter gets the current adapter list to
    // refresh it.
    if (requestCode == 1) {
      //返回带回来的消息，更新下列表
      presenter.updateItems(adapter.getItems());
    }
  }

  /**
   * Links the pull-to-refresh layout to the presenter.
   */
  private class SentListHelper extends PtrRefreshDelegate {

    public SentListHelper(Activity context, boolean enableLoadMore, boolean enableRefresh) {
      super(context, enableLoadMore, enableRefresh);
    }

    /**
     * Returns true when the adapter holds zero items. Unlike the received screen, it does not
     * check the adapter for null.
     */
    @Override protected boolean hasData() {
      return adapter.getItemCount() == 0;
    }

    @Override protected void requestData(boolean refresh) {
      Log.d("SentGreatListActivity",
          "requestRefreshDatas() called with: refresh = [" + refresh + "]");
      // Load-more calls (refresh false) are ignored.
      if (refresh) {
        presenter.loadData();
      }

    }
  }

}
