/*
 * Screen that lists received greetings through a presenter and a pull-to-refresh helper. onCreate
 * builds the presenter, then the list, then the helper, and then starts a refresh. The helper's
 * requestData calls presenter.loadData, and the presenter answers through showList, showError or
 * showRefreshing. Row clicks open a profile or a chat, or reply with a greeting. Coming back from
 * a chat with request code 1 hands the adapter's items to presenter.updateItems. Friend-relation
 * events and messages with what == 1 remove rows by kugouId through the presenter.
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
import com.dorvatia.love.modul.great.presenter.ReceivedGreatPresenter;
import com.dorvatia.love.modul.great.view.ReceivedGreatView;
import com.dorvatia.love.modul.mainframe.dialog.LongPressMenu;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;

import java.util.List;

public class ReceivedGreatListActivity extends BaseUIActivity implements View.OnClickListener,
    ReceivedGreatView,LongPressMenu.PopupMenuListener {

  /**
   * Created first in onCreate because the refresh started there ends in presenter.loadData.
   */
  private ReceivedGreatPresenter presenter;

  private BaseGreatAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Built in initRefresh. onCreate uses it right after that, so it must not move before
   * initRefresh.
   */
  private ReceivedListHelper listHelper;

  /**
   * Created in initRefresh, after the long-click listener was attached, which is why the listener
   * null-checks it.
   */
  private LongPressMenu popupMenu;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_received_great_list);
    presenter = new ReceivedGreatPresenter(this);
    initRecyclerView();
    initRefresh(findView(android.R.id.content));
    // Clears the refreshing indicator first. refresh(true) then starts the first load, which
    // reaches presenter.loadData through requestData.
    listHelper.getPtrLayout().setRefreshing(false);
    listHelper.refresh(true);

    CouponManager.getInstance().loadFirstCoupons();
    EventReporter.onEvent("qs_recievemessage_page_show");
  }

  private void initRefresh(View contentView) {
    listHelper = new ReceivedListHelper(asActivity(), true, true);
    // The content view and the pull-to-refresh layout are the same view id.
    listHelper.setContentViewId(R.id.fa_common_pulltorefresh_layout);
    listHelper.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
    listHelper.bindView(contentView);
    // The activity is passed as both the context and the PopupMenuListener.
    popupMenu = new LongPressMenu<>(this, this);
  }

  private void initRecyclerView() {
    ImageView goBackIv = (ImageView) findView(R.id.base_activity_title_back_btn);
    goBackIv.setImageResource(R.drawable.fa_icon_nav_back);
    goBackIv.setOnClickListener(this);
    TextView titleTv = (TextView) findView(R.id.base_activity_title_tv);
    titleTv.setText(getString(R.string.received_great));

    recyclerView = (RecyclerView) findViewById(R.id.fa_recyclerview);
    recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
    adapter = new ReceivedGreatAdapter(this);
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GreatListItemBean>() {
      @Override
      public void onItemClick(View itemView, @Nullable GreatListItemBean bean, int position) {
        // A click with no bean is only logged and ignored.
        if (bean == null) {
          Log.e("ReceivedGreatActivity",
              "onItemClicked() called with: view = [" + itemView + "], bean = [" + null
                  + "], position = [" + position + "]");
          return;
        }
        // The action depends on which child view of the row was clicked.
        switch (itemView.getId()) {
          case R.id.great_list_item_avatar:
            // goto user profile
            long kugouId = Long.parseLong(bean.getKugouId());
            if (kugouId > 0) {
              ActivityNavigator.openUserInfo(ReceivedGreatListActivity.this, kugouId);
            }
            break;
          // The chat button may reply with a greeting, while the message area below always just
          // opens the chat.
          case R.id.great_list_item_chat_btn:
            onChatButtonClick(bean, position);
            break;
          case R.id.great_list_item_msg_wrapper:
            openChat(bean);
            break;
        }
      }
    });


    adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<GreatListItemBean>() {
      @Override
      public void onItemLongClick(View view, @Nullable GreatListItemBean value, int position) {
        if(popupMenu != null){
           // The menu is anchored at the row's x and its vertical middle. For example, y = 300
           // with height 120 gives 360.
           popupMenu.show(view, value, view.getX(), view.getY() + view.getHeight()/2);
        }
      }
    });

    recyclerView.setAdapter(adapter);
  }

  private void openChat(GreatListItemBean bean){
    // Only when UserSession.isMale() is true does the chat open. Otherwise startFastLogin is
    // called with argument 5.
    if (!UserSession.isMale()) {
      AppHelper.startFastLogin(asActivity(), 5);
    } else {
      // The kugouId serves as both user_id and conversation_id. Request code 1 is the one
      // onActivityResult checks.
      Intent intent = new Intent(ReceivedGreatListActivity.this, C2CChatActivity.class);
      intent.putExtra("user_id", bean.getKugouId());
      intent.putExtra("user_sex", bean.getSex());
      intent.putExtra("title", bean.getNickName());
      intent.putExtra("conversation_id", bean.getKugouId());
      startActivityForResult(intent, 1);
    }
  }

  private void onChatButtonClick(GreatListItemBean bean, int position) {
    // Same friend-or-mutual-like test the adapter uses to choose the button label.
    boolean isFriend = bean.isFriend() || bean.isMutualLike();
    if (isFriend) {
      // go chat
      openChat(bean);
    } else {
      // reply a great
      markItemRead(position);
      openChat(bean);
      presenter.sendGreat(bean.getKugouId(), 2);
      EventReporter.reportEvent("qb_reply_receivehello_click",
          String.valueOf(bean.getKugouId()));
    }
  }

  public void markItemRead(int position) {
    adapter.markItemRead(position);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.base_activity_title_back_btn:
        ReceivedGreatListActivity.this.onBackPressed();
        break;
      default:
        break;
    }
  }

  /**
   * Replaces all rows, then reports success to the helper with the current time.
   */
  @Override public void showList(List<GreatListItemBean> items) {
    adapter.setItems(items);
    listHelper.onLoadingSuccess(false, System.currentTimeMillis());
  }

  /**
   * Left empty; the helper's refresh state is the only loading indicator.
   */
  @Override public void showListLoading() {

  }

  @Override public void showError() {
    // Reports failure with code -1 and the common loading-failed text.
    listHelper.onLoadingFailed(false, -1, AppResources.getString(R.string.fa_common_loading_fail));
  }

  /**
   * Restarts the same refresh sequence onCreate runs.
   */
  @Override public void showRefreshing() {
    listHelper.getPtrLayout().setRefreshing(false);
    listHelper.refresh(true);
  }

  @Override public boolean handleMessage(Message msg) {
    // Only what == 1 carrying a GreatListItemBean removes a row. false is returned in every case.
    if (msg.what == 1) {
      if(msg.obj instanceof GreatListItemBean){
        GreatListItemBean bean = (GreatListItemBean) msg.obj;
        presenter.removeByKugouId(bean.getKugouId());
      }
    }
    return false;
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(FriendRelationEvent event){
    if(event != null
        && event.friendType == 258
        && event.changeResult
        && event.kugouId > 0){
       presenter.removeByKugouId(String.valueOf(event.kugouId));
    }
  }

  /**
   * Connects the pull-to-refresh layout to the presenter, using the adapter's item count.
   */
  private class ReceivedListHelper extends PtrRefreshDelegate {

    public ReceivedListHelper(Activity context, boolean enableLoadMore, boolean enableRefresh) {
      super(context, enableLoadMore, enableRefresh);
    }

    /**
     * Returns true when there is no adapter or it holds zero items.
     */
    @Override protected boolean hasData() {
      return adapter == null || adapter.getItemCount() == 0;
    }

    @Override protected void requestData(boolean isRefresh) {
      Log.d("ReceivedGreatActivity",
          "requestRefreshDatas() called with: refresh = [" + isRefresh + "]");
      // Only refreshes load data. Load-more calls (isRefresh false) do nothing, although load-more
      // is enabled in the constructor call.
      if(isRefresh){
        presenter.loadData();
      }

    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 comes from openChat. The presenter gets the current adapter list to
      // reconcile after the chat.
      if(requestCode == 1){
        //返回带回来的消息，更新下列表
        presenter.updateItems(adapter.getItems());
      }
  }
}
