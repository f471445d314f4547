/*
 * Runs the message tab: a list of conversation previews held by ConversationPreviewAdapter,
 * covering group chats, private chats and fixed entries for system messages, greetings, visitors
 * and date records. ConversationPresenter loads the data and calls back through the
 * ConversationListView methods, which replace the whole list, refresh the unread badge or keep
 * single keyed entries in sync. MessagePageDelegate drives pull-to-refresh, and when the IM
 * connection is not logged in it logs in before loading. A click is routed by the item's type
 * mask, and a long press on a group or private chat opens LongPressMenu. The delete action from
 * that menu comes back through handleMessage with what == 1. The presenter is registered in
 * loadData and in onLiveEventEnd and unregistered in onDestroyView, and EventBus events refresh or
 * remove single conversations.
 */
package com.dorvatia.love.modul.mainframe.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.common.base.PtrRefreshDelegate;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.im.util.BitMasks;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.blindDateRecord.BlindDateRecordActivity;
import com.dorvatia.love.modul.blindDateRecord.MatchMakingRecordActivity;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter;
import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.chat.sys.SystemMessageActivity;
import com.dorvatia.love.modul.great.bean.DeleteGreatEvent;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.lookme.VisitorActivity;
import com.dorvatia.love.modul.lookme.bean.VisitorEvent;
import com.dorvatia.love.modul.mainframe.dialog.LongPressMenu;
import com.dorvatia.love.modul.mainframe.dialog.UserTaskTipPresenter;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.mainframe.ui.message.conversation.ConversationPresenter;
import com.dorvatia.love.modul.mainframe.ui.message.listener.ConversationListView;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class InnerMessageFragment extends MainTabFragment
        implements LongPressMenu.PopupMenuListener, ConversationListView {

    private RecyclerView                  recyclerView;
    private ConversationPreviewAdapter    adapter;
    private LongPressMenu                 popupHelper;
    private ConversationPresenter         presenter;
    private MessagePageDelegate           pageDelegate;
    private UserTaskTipPresenter          tipHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("InnerMessageFragment", "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        View view = inflater.inflate(R.layout.layout_inner_message_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initPagerAndHelpers(view);
        presenter = new ConversationPresenter(this);
    }

    private void initPagerAndHelpers(View view) {
        // Both pull-to-refresh and the state view are enabled. The content and the pull-to-refresh
        // layout share one view id, and bindView comes after the ids are set.
        pageDelegate = new MessagePageDelegate(getActivity(), true, true);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(view);

        // The fragment itself is the menu listener. The decorator sets a ConstraintLayout row back
        // to transparent, which is the counterpart of the dark background applied in
        // onItemLongClick before the menu is shown.
        popupHelper = new LongPressMenu<ConversationPreItem>(getActivity(), this);
        popupHelper.setViewDecorator(new LongPressMenu.ViewDecorator() {
            @Override
            public void decorate(View view) {
                if (view instanceof ConstraintLayout) {
                    ((ConstraintLayout) view).setBackgroundResource(R.color.fa_transparent);
                }
            }
        });

        tipHelper = new UserTaskTipPresenter(getActivity(), 2);
        tipHelper.attachView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        adapter = new ConversationPreviewAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ConversationPreItem>() {
            @Override
            public void onItemClick(View view, @Nullable ConversationPreItem chatPanelItem, int position) {
                // Only clicks on the row root view are handled. The mask checks run in order and
                // the first one that matches wins. targetId is set only for group and private
                // chats, so the system entries are reported with an empty target.
                int mask = chatPanelItem.getType();
                int id = view.getId();

                String createType = "";
                String targetId = "";
                if (id == R.id.inner_friend_item_root_view) {
                    // type masks: 131072 group chat, 65536 private chat, 196608 system entries
                    if (BitMasks.matchesMask(mask, 131072)) {
                        ActivityNavigator.openGroupChat(getActivity(), chatPanelItem.getTitle(), chatPanelItem.getId(), chatPanelItem.getId());
                        targetId = chatPanelItem.getId();
                        createType = "group_message";
                    } else if (BitMasks.matchesMask(mask, 65536)) {
                        // The item's sort weight is passed in the sex slot and ends up as the
                        // user_sex extra.
                        startPrivateChat(chatPanelItem.getTitle(),
                                chatPanelItem.getId(), chatPanelItem.getId(),
                                chatPanelItem.getSortWeight());
                        targetId = chatPanelItem.getId();
                        createType = "private_message";
                    } else if (BitMasks.matchesMask(mask, 196608)) {
                        // Inside the 196608 family, the exact mask value picks the entry. 196608
                        // opens system messages with request code 1, so returning from that screen
                        // reloads the conversations in onActivityResult. 196610 opens the received
                        // greetings and 196611 opens the sent greetings.
                        if (mask == 196608) {
                            Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                            intent.putExtra("user_id", chatPanelItem.getId());
                            intent.putExtra("title", chatPanelItem.getTitle());
                            intent.putExtra("conversation_id", chatPanelItem.getId());
                            startActivityForResult(intent, 1);
                            createType = "sys_message";
                        } else if (mask == 196610) {
                            ActivityNavigator.openReceivedGreatList(getActivity());
                            createType = "greeting_recieve";
                        } else if (mask == 196611) {
                            ActivityNavigator.openSentGreatList(getActivity(), presenter.receivedGreatUids());
                            createType = "greeting_send";
                        } else if (mask == 196612) {
                            // A missing user returns before any event is reported. If an unchecked
                            // logo exists, a toast is shown. If both logos are empty, the upload
                            // dialog is shown. Otherwise the visitor screen opens and the visitor
                            // count is reset. For example, a checked logo with an empty unchecked
                            // logo reaches the third branch.
                            UserInfo me = UserSession.getCurrentUser();
                            if (me == null) {
                                return;
                            }
                            if (!TextUtils.isEmpty(me.getUserLogoUnchecked())) {
                                ToastUtils.showShort(AppResources.getString(R.string.cp_logo_uploading_visitor_tip));
                            } else if (TextUtils.isEmpty(me.getUserLogo()) && TextUtils.isEmpty(me.getUserLogoUnchecked())) {
                                showLogoUploadDialog();
                            } else {
                                startVisitorActivity();
                                presenter.resetVisitorCount();
                            }
                            createType = "visitor";
                        } else if (mask == 196613 && UserSession.getCurrentUser() != null) {
                            if (UserSession.getCurrentUser().isMatchmaker())
                            {
                                MatchMakingRecordActivity.start(getActivity());
                            }
                            else
                            {
                                BlindDateRecordActivity.start(getActivity());
                            }
                        }
                    }
                    EventReporter.reportTimedEvent("qs_messagepage_message_click", createType, targetId, null, null);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<ConversationPreItem>() {
            @Override
            public void onItemLongClick(View view, @Nullable ConversationPreItem chatPanelItem, int position) {
                // 在指定布局上长按才能触发删除
                int id = view.getId();
                if (id == R.id.inner_friend_item_root_view) {
                    // Only exact type values 65536 and 131072 open the menu, so system entries
                    // cannot be long-pressed for deletion.
                    if (popupHelper != null && chatPanelItem != null &&
                            (chatPanelItem.getType() == 65536
                            || chatPanelItem.getType() == 131072)) {
                        if (view instanceof ConstraintLayout) {
                            ((ConstraintLayout) view).setBackgroundResource(R.color.fa_black_25);
                        }
                        // The menu is placed at the row's vertical middle, but never higher than
                        // twice the row height. For example, y = 300 and height = 100 give 350 and
                        // 200, and the larger value, 350, is used. For a row at y = 0, 50 and 200
                        // give 200.
                        float verticalOffset = view.getY() + (view.getHeight() >> 1);
                        float popMaxOffset = view.getHeight() << 1;
                        popMaxOffset = Math.max(verticalOffset, popMaxOffset);
                        popupHelper.show(view, chatPanelItem,
                                view.getX(),
                                popMaxOffset);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        //移除一些端上的消息
        if (msg.what == 1) {
            Object o = msg.obj;
            if (o instanceof ConversationPreItem) {
                ConversationPreItem preItem = (ConversationPreItem) o;
                // The menu is dismissed and the toast shown only when the presenter reports that
                // the removal succeeded. The method returns false in every case.
                boolean result = presenter.removeConversation(preItem);
                if (result) {
                    ToastUtils.showShort(R.string.im_delete_conver_succ);
                    popupHelper.dismiss();
                }
            }
        }
        return false;
    }


    private void startPrivateChat(String targetTitle, String talkId, String convId, int sex) {
        // When UserSession.isMale() is false, the user is sent to fast login with 5 instead of the
        // chat. Request code 1 makes onActivityResult reload the conversations when the chat
        // closes.
        if (!UserSession.isMale()) {
            AppHelper.startFastLogin(getActivity(), 5);
        } else {
            Intent intent = new Intent(getActivity(), C2CChatActivity.class);
            intent.putExtra("user_id", talkId);
            intent.putExtra("user_sex", sex);
            intent.putExtra("title", targetTitle);
            intent.putExtra("conversation_id", convId);
            startActivityForResult(intent, 1);
        }
    }

    private void startVisitorActivity() {
        // This uses the same gate as startPrivateChat. Request code 2 does not trigger a reload in
        // onActivityResult.
        if (!UserSession.isMale()) {
            AppHelper.startFastLogin(getActivity(), 5);
        } else {
            Intent intent = new Intent(getActivity(), VisitorActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    private void showLogoUploadDialog() {
        // The dialog can be dismissed by either button. Only the positive button posts
        // IntHolder(111) on the default EventBus for another subscriber to handle.
        DialogUtils.showDialog(getContext(), "系统提示", AppResources.getString(R.string.cp_logo_visitor_tip), "立即上传", true, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                EventBus.getDefault().post(new IntHolder(111));
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            EventReporter.onEvent("qs_message_page_show");
            // The task tip is only loaded for a logged-in big user who has received at least one
            // greeting.
            if (tipHelper != null && UserSession.isLoggedIn() && UserSession.isBigUser() && presenter.getReceivedGreatTotal() > 0) {
                tipHelper.loadTaskTip(2);
            }
        }
        // This runs on both show and hide. Force-show is true only while the tab is visible and
        // the host activity is resumed, and a host that is not a BaseActivity counts as resumed.
        if (tipHelper != null) {
            boolean activityResuming = getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).isResumed() : true;
            tipHelper.setForceShow(visible && activityResuming);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1, the private-chat and system-message requests, triggers a reload.
        if (requestCode == 1) {
            presenter.loadAllConversations();
        }
    }

    public void onEventMainThread(FriendRelationEvent event) {
        if (event == null) {
            return;
        }
        // For type 258, a successful change with a positive id removes just that conversation,
        // while a success without an id reloads the whole list. For type 257, only a success with
        // a positive id refreshes that conversation. Failed changes and other types are ignored.
        switch (event.friendType) {
            case 258:
                if (event.changeResult && event.kugouId > 0) {
                    presenter.removeConversationById(event.kugouId);
                } else if (event.changeResult) {
                    presenter.loadAllConversations();
                }
                break;
            case 257:
                if (event.changeResult && event.kugouId > 0) {
                    presenter.refreshConversationById(event.kugouId);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(AddFriendEvent event) {
        if (event != null && event.isAdd && event.kugouId > 0) {
            //add friend conversation
            presenter.refreshConversationById(event.kugouId);
        }
    }

    public void onEventMainThread(VisitorEvent event) {
        // Action 0 queries the visitors again, action 1 resets the visitor count, and any other
        // action is ignored.
        if (event != null && event.action == 0) {
            presenter.queryVisitors();
        } else if (event != null && event.action == 1) {
            presenter.resetVisitorCount();
        }
    }

    @Override
    public void showConversations(List<ConversationPreItem> conversationItems) {
        // The delegate is told the load succeeded before any checks, so the refresh indicator ends
        // even when the list is dropped. An empty or null list leaves the current items in place
        // rather than clearing them.
        pageDelegate.onLoadingSuccess(false, System.currentTimeMillis());
        if (!isDataLoaded()) {
            Log.d("InnerMessageFragment", "onRefreshConversation() called at invisible user hit, do not refresh conversations.");
            return;
        }
        if (conversationItems == null || conversationItems.isEmpty()) {
            Log.e("InnerMessageFragment", "onRefreshConversation() called with empty list.");
            return;
        }
        adapter.updateList(conversationItems);
    }

    @Override
    public List<ConversationPreItem> getConversations() {
        return adapter.getItems();
    }

    @Override
    public void showConversation(ConversationPreItem conversationItem) {
        Log.d("InnerMessageFragment", "updateILikeItemUI() called with: likeMeItem = [" + conversationItem + "]");
        // This keeps the entry keyed "SENT_GREAT_ITEM_KGCP" in sync. A null item removes the entry
        // if present. An item that is not yet listed is added, the list is sorted and then fully
        // redrawn. An item that is already listed has its last message, time and unread count
        // copied onto the existing row, and the row is redrawn even when there is no message to
        // copy.
        int index = adapter.findPositionInTop("SENT_GREAT_ITEM_KGCP");

        if (conversationItem == null) {
            Log.e("InnerMessageFragment", "there is null likeMeItem.");
            if (index != -1) {
                adapter.notifyItemRemoved(index);
                adapter.getItems().remove(index);
            }
        } else if (index == -1) {
            adapter.addItem(conversationItem);
            Collections.sort(adapter.getItems());
            adapter.notifyDataSetChanged();
        } else {
            IMMessage message = conversationItem.getLastMessage();
            if (message != null) {
                adapter.getItems().get(index).setLastMessage(message);
                adapter.getItems().get(index).setLastMessageTime(message.getTimestamp());
                adapter.getItems().get(index).setUnreadCount(conversationItem.getUnreadCount());
            }
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onConversationTop(ConversationPreItem conversationItem) {
        Log.d("InnerMessageFragment", "updateLikeMeItemUI() called with: iLikeItem = [" + conversationItem + "]");
        // This uses the same three cases as showConversation, applied to the entry keyed
        // "RECEIVED_GREAT_ITEM_ID".
        int index = adapter.findPositionInTop("RECEIVED_GREAT_ITEM_ID");
        if (conversationItem == null) {
            Log.e("InnerMessageFragment", "there is null iLikeItem.");
            if (index > -1) {
                adapter.notifyItemRemoved(index);
                adapter.getItems().remove(index);
            }
        } else if (index == -1) {
            adapter.addItem(conversationItem);
            Collections.sort(adapter.getItems());
            adapter.notifyDataSetChanged();
        } else {
            IMMessage message = conversationItem.getLastMessage();
            if (message != null) {
                adapter.getItems().get(index).setLastMessage(message);
                adapter.getItems().get(index).setLastMessageTime(message.getTimestamp());
                adapter.getItems().get(index).setUnreadCount(conversationItem.getUnreadCount());
            }
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onConversationRemoved(ConversationPreItem lookMeItem) {
        // This keeps the visitor entry in sync. Unlike the greeting entries, an existing row is
        // replaced by the new object rather than having fields copied onto it. When the row is
        // absent and the item is null, nothing happens.
        int index = adapter.indexOfUser("VISITOR_ITEM_ID");
        FxLogger.debug("InnerMessageFragment", "index=" + index + ".lookMeItem" + lookMeItem);
        if (index > -1 && lookMeItem == null) {
            adapter.getItems().remove(index);
            adapter.notifyItemRemoved(index);
        } else if (index > -1 && lookMeItem != null) {
            adapter.getItems().set(index, lookMeItem);
            adapter.notifyItemChanged(index);
        } else if (index < 0 && lookMeItem != null) {
            adapter.addItem(lookMeItem);
            Collections.sort(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConversationUpdated(ConversationPreItem blindDateRecordItem) {
        // This uses the same remove, replace or insert-and-sort rules as onConversationRemoved,
        // for the entry keyed "RECORD_ITEM_ID".
        int index = adapter.indexOfUser("RECORD_ITEM_ID");
        FxLogger.debug("InnerMessageFragment", "index=" + index + ".blindDateRecordItem" + blindDateRecordItem);
        if (index > -1 && blindDateRecordItem == null) {
            adapter.getItems().remove(index);
            adapter.notifyItemRemoved(index);
        } else if (index > -1 && blindDateRecordItem != null) {
            adapter.getItems().set(index, blindDateRecordItem);
            adapter.notifyItemChanged(index);
        } else if (index < 0 && blindDateRecordItem != null) {
            adapter.addItem(blindDateRecordItem);
            Collections.sort(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLiveEventRefresh() {
        // The presenter's data and the list are both cleared here. A new presenter is created,
        // registered and refreshed later, in onLiveEventEnd.
        super.onLiveEventRefresh();
        if (presenter != null) {
            presenter.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void showError(String singleId) {
        adapter.removeByUserId(singleId);
    }

    @Override
    public void showUnreadCount(long unreadCount) {
        Log.d("InnerMessageFragment", "updateUnreadCount() called with: unreadTotal = [" + unreadCount + "]");
        FragmentActivity activity = getActivity();
        // A negative count is treated as no value. The badge is updated only when the host is
        // MainFrameActivity.
        if (activity != null &&
                activity instanceof MainFrameActivity
                && unreadCount > -1) {
            ((MainFrameActivity) activity).updateMessageRedDot(unreadCount);
        }
    }

    @Override
    protected void loadData() {
        // This registration is paired with presenter.unregister() in onDestroyView.
        super.loadData();
        presenter.register();
        //页面请求放置在首次加载上
        pageDelegate.refresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu is only hidden on pause. It is released in onDestroyView.
        if (popupHelper != null) {
            popupHelper.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupHelper != null) {
            popupHelper.release();
        }
        if (presenter != null) {
            presenter.unregister();
        }
        if (tipHelper != null) {
            tipHelper.detachView();
        }
    }

    public void onEventMainThread(DeleteGreatEvent event) {
        if (event == null || TextUtils.isEmpty(event.id)) {
            return;
        }
        // The id must be a decimal number, because Long.parseLong throws NumberFormatException for
        // any other non-empty text.
        presenter.removeConversationById(Long.parseLong(event.id));
    }

    @Override
    public void onLiveEventEnd() {
        super.onLiveEventEnd();
        if (pageDelegate != null) {
            // The presenter is replaced only after the view exists, which is when pageDelegate has
            // been created. The new presenter is registered before the refresh.
            presenter = new ConversationPresenter(this);
            presenter.register();
            pageDelegate.refresh(true);
        }
    }

    private class MessagePageDelegate extends PtrRefreshDelegate {

        public MessagePageDelegate(Activity activity, boolean enablePtr, boolean enableState) {
            super(activity, enablePtr, enableState);
        }

        @Override
        protected boolean hasData() {
            // This reports true when the adapter holds zero items.
            return adapter.getItemCount() == 0;
        }

        @Override
        protected void requestData(final boolean refresh) {
            Log.d("InnerMessageFragment", "requestRefreshDatas() called with: refresh = [" + refresh + "]");
            // When IM is not logged in, the request logs in first. On error, loading is marked
            // failed with code 0 and an empty message, and the date records are still queried: the
            // matchmaker records for a matchmaker, otherwise the user's records. On success,
            // conversations are loaded only for a refresh. A non-refresh request loads nothing in
            // any branch.
            if (!IMManager.getInstance().isLoggedIn()) {
                EventReporter.reportRealtimeEvent("qs_tim_login", "2");
                IMManager.getInstance().login(new TypedListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        pageDelegate.onLoadingFailed(false, Integer.valueOf(0), "");
                        EventReporter.reportEventWithThreeParams("qs_tim_login_result", "2", "0", String.valueOf(errorCode));
                        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isMatchmaker()) {
                            presenter.queryMatchDateRecord();
                        } else {
                            presenter.queryUserDateRecord();
                        }
                    }

                    @Override
                    public void onContent(Object content) {
                        if (refresh) {
                            presenter.loadAllConversations();
                        }
                        EventReporter.reportEventWithParams("qs_tim_login_result", "2", "1");
                    }
                });
            } else {
                if (refresh) {
                    presenter.loadAllConversations();
                }
            }
        }
    }
}
