package com.dorvatia.love.modul.mainframe.ui.message.conversation;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.ImListener;
import com.dorvatia.love.im.util.BitMasks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;
import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;
import com.dorvatia.love.modul.chat.conversation.bean.NewVisitorMsg;
import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.mainframe.ui.message.listener.ConversationListView;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This class is used to response listener from the IMManager listeners, and coordinate
 * the specific flow of processing.
 */

public class ConversationPresenter implements ImListener {

  private Map<String, IMConversation> c2cConvs;
  private Map<String, IMConversation> groupConvs;
  private Map<String, IMConversation> receivedGreatMap;
  private Map<String, IMConversation> sentGreatMap;
  private Map<String, IMConversation> pendingConvs;

  /** 首次拉取判断标志. */
  private boolean queried;

  /** 刷新中判断标志. */
  private boolean refreshing;

  /** 已发送过的赞的未读数 */
  private long sentGreatTotal;
  /** 收到过的赞的未读数 */
  private long receivedGreatTotal;
  /** 单聊消息未读数. */
  private long c2cTotal;
  /** 群聊消息未读数. */
  private long groupTotal;
  /** 访客数量. */
  private long visitorCount;
  /** 收到的赞的会话. */
  private ConversationPreItem receivedGreatConv;

  /** 发送的赞的会话. */
  private ConversationPreItem sentGreatConv;

  private volatile boolean greatRequestPending;

  private ConversationListView view;

  private final CommandDispatcher<IMCommand<NewVisitorMsg>, NewVisitorMsg> visitorListener;

  public ConversationPresenter(ConversationListView view) {
    c2cConvs = new HashMap<>();
    groupConvs = new HashMap<>();
    receivedGreatMap = new HashMap<>();
    sentGreatMap = new HashMap<>();
    pendingConvs = new LinkedHashMap<>();
    queried = false;
    refreshing = false;
    sentGreatTotal = 0L;
    receivedGreatTotal = 0L;
    c2cTotal = 0L;
    groupTotal = 0L;
    visitorCount = 0L;
    greatRequestPending = false;
    this.view = view;
    this.visitorListener = new CommandDispatcher<IMCommand<NewVisitorMsg>, NewVisitorMsg>(NewVisitorMsg.class) {
      @Override public void onMessages(List<IMCommand<NewVisitorMsg>> messages) {
        if (messages != null && messages.size() > 0 && messages.get(0) != null && messages.get(0).getContent() != null) {
          NewVisitorMsg msg = messages.get(0).getContent();
          FxLogger.debug("InnerMessagePresenter", "cmdNewVisitorListener" + msg);

          if (msg.isNeedAddNum()) {
            visitorCount++;
            SharedPrefs.writeSharedData(CPApplication.getApplication(),
                "visitor_number", visitorCount);
          }
          updateVisitorItem(msg.getVisitTime(), msg.getVisitorNickName());
        }
      }
    };
  }

  private void updateVisitorItem(long visitTime, String nickName) {
    view.showUnreadCount(totalUnreadCount());

    List<ConversationPreItem> conversations = view.getConversations();

    ConversationPreItem visitorConv = null;
    if (conversations == null || conversations.isEmpty()) {
      visitorConv = newVisitorConversation(visitTime, nickName);
    } else {
      for (ConversationPreItem item : conversations) {
        if (item == null) continue;
        // 196612: visitor item type
        if (196612 == item.getType()) {
          item.setUnreadCount(visitorCount);
          if (visitTime > 0) {
            item.setLastMessageTime(visitTime);
          }

          if (!TextUtils.isEmpty(nickName)) {
            item.getLastMessage().getBaseContent().setContent(String.format(AppResources.getString(R.string.cp_look_me), nickName));
          }

          visitorConv = item;
          break;
        }
      }

      // 如果为空，则新建一个
      if (visitorConv == null) {
        visitorConv = newVisitorConversation(visitTime, nickName);
      }
    }

    view.onConversationRemoved(visitorConv);
  }

  @MainThread
  private void processReceivedGreat(List<GreatListItemBean> uids) {
    Log.i("InnerMessagePresenter", "processReceivedGreatConversation");
    Log.i("InnerMessagePresenter", "RECEIVED GREAT CONV = [" + uids + "]");

    if (uids == null || uids.isEmpty()) {
      if (receivedGreatMap == null || receivedGreatMap.size() == 0) {
        receivedGreatConv = null;
      }

      Log.e("InnerMessagePresenter", "there are no received great conversation.");
    }

    List<IMConversation> receivedGreats = new ArrayList<>(receivedGreatMap.values());

    if (uids != null && !uids.isEmpty()) {
      for (GreatListItemBean bean : uids) {
        IMConversation conv = pendingConvs.get(bean.getKugouId());

        if (conv == null) continue;

        Log.i("InnerMessagePresenter", "RECEIVED GREAT CONV = [" + conv + "]");

        receivedGreatMap.put(bean.getKugouId(), conv);
        pendingConvs.remove(bean.getKugouId());
        receivedGreats.add(conv);
      }
    }

    if (receivedGreats.size() == 0) {
      Log.e("InnerMessagePresenter", "there are no received great conversations.");

      receivedGreatConv = null;

      return;
    }

    long total = 0L;
    for (IMConversation tempConv : receivedGreatMap.values()) {
      total += tempConv.getUnreadCount();
    }

    receivedGreatTotal = total;

    buildReceivedGreatItem(receivedGreats);
  }

  private void buildReceivedGreatItem(List<IMConversation> receivedGreats) {
    Collections.sort(receivedGreats);

    IMMessage lastMsg = receivedGreats.get(0).getLastMessage();

    receivedGreatConv = new ConversationPreItem();
    receivedGreatConv.setId("RECEIVED_GREAT_ITEM_ID");
    receivedGreatConv.setTitle(AppResources.getString(R.string.received_great));
    receivedGreatConv.setTop(true);
    if (lastMsg != null) {
      receivedGreatConv.setLastMessage(lastMsg);
      receivedGreatConv.setLastMessageTime(lastMsg.getTimestamp());
    }
    receivedGreatConv.setType(196610);
    receivedGreatConv.setUnreadCount(receivedGreatTotal);
  }

  @MainThread
  private void refreshNormalC2cConversation() {
    diffUpdateConversations(pendingConvs.values(), false, 2);
    view.showUnreadCount(totalUnreadCount());
    refreshing = false;

    Log.d("InnerMessagePresenter", "attemptUpdateNormalC2CConversation() called = ["
        + pendingConvs.values() + "]");
  }

  @MainThread
  private void processSentGreat(List<GreatListItemBean> uids) {
    Log.i("InnerMessagePresenter", "processSentGreatConversation.");

    refreshing = true;
    c2cTotal = 0;

    if (uids == null || uids.isEmpty()) {
      Log.e("InnerMessagePresenter", "there are no sent great conversation.");

      if (sentGreatMap == null || sentGreatMap.size() == 0) {
        sentGreatConv = null;
      }

      view.onConversationTop(receivedGreatConv);
      view.showConversation(sentGreatConv);

      refreshNormalC2cConversation();
    }

    List<IMConversation> sentGreats = new ArrayList<>(sentGreatMap.values());

    if (uids != null && !uids.isEmpty()) {

      for (GreatListItemBean bean : uids) {
        IMConversation conv = pendingConvs.get(bean.getKugouId());

        if (conv == null) continue;

        Log.i("InnerMessagePresenter", "SEND GREAT CONV = [" + conv + "]");

        sentGreatMap.put(bean.getKugouId(), conv);
        pendingConvs.remove(bean.getKugouId());
        sentGreats.add(conv);
      }
    }

    if (sentGreats.size() == 0) {
      Log.e("InnerMessagePresenter", "there are no sent great conversation.");

      if (sentGreatMap == null || sentGreatMap.size() == 0) {
        sentGreatConv = null;
      }

      view.showConversation(sentGreatConv);
      view.onConversationTop(receivedGreatConv);
      refreshNormalC2cConversation();

      return;
    }

    long total = 0;
    for (IMConversation tempConv : sentGreatMap.values()) {
      total += tempConv.getUnreadCount();
    }

    sentGreatTotal = total;

    buildSentGreatItem(sentGreats);

    view.showConversation(sentGreatConv);
    view.onConversationTop(receivedGreatConv);
    refreshNormalC2cConversation();
  }

  private void buildSentGreatItem(List<IMConversation> sentGreats) {
    Collections.sort(sentGreats);

    IMMessage lastMsg = sentGreats.get(0).getLastMessage();

    sentGreatConv = new ConversationPreItem();
    sentGreatConv.setId("SENT_GREAT_ITEM_KGCP");
    sentGreatConv.setTitle(AppResources.getString(R.string.sent_great));
    sentGreatConv.setTop(true);

    if (lastMsg != null) {
      sentGreatConv.setLastMessage(lastMsg);
      sentGreatConv.setLastMessageTime(lastMsg.getTimestamp());
    }

    sentGreatConv.setType(196611);
    sentGreatConv.setUnreadCount(sentGreatTotal);
  }

  /**
   * Registers this presenter as IM listener and registers the new visitor command dispatcher.
   */
  public void register() {
    IMManager.getInstance().setListener(this);
    IMManager.getInstance().addMessageListener(7001, visitorListener);
  }

  public void loadAllConversations() {
    clear();

    refreshing = true;

    IMManager.getInstance().loadAllConversations()
        .subscribeOn(Schedulers.io()).map(new Func1<List<IMConversation>, List<IMConversation>>() {
          @Override
          public List<IMConversation> call(final List<IMConversation> conversations) {
            return prepareConversations(conversations);
          }

          public List<IMConversation> prepareConversations(List<IMConversation> conversations) {
            Collections.sort(conversations);

            return conversations;
          }
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<IMConversation>>() {
      @Override
      public void call(List<IMConversation> conversations) {
        queryVisitors();
        queryDateRecord();
        handleLoaded(conversations);
      }

      public void handleLoaded(List<IMConversation> conversations) {
        Log.e("InnerMessagePresenter", "获取全部会话loadAllConversationV2");
        onMessages(conversations);
      }
    });
  }

  private long totalUnreadCount() {
    return groupTotal + c2cTotal + receivedGreatTotal
        + sentGreatTotal + visitorCount;
  }

  @MainThread public void clear() {
    sentGreatTotal = 0L;
    receivedGreatTotal = 0L;
    c2cTotal = 0L;
    groupTotal = 0L;

    receivedGreatMap.clear();
    pendingConvs.clear();
    sentGreatMap.clear();

    receivedGreatConv = null;
    sentGreatConv = null;

    groupConvs.clear();
    c2cConvs.clear();
  }

  public ArrayList<String> receivedGreatUids() {
    return new ArrayList<>(receivedGreatMap.keySet());
  }

  public void querySentGreat(List<String> uids) {
    Log.i("InnerMessagePresenter", "querySentGreatConversations.uids  " + uids);
    LiveApiRequests.queryLikedUsers(uids, sentGreatCallback);
    queried = true;
  }

  public void queryReceivedGreat(List<String> uids) {
    Log.i("InnerMessagePresenter", "queryReceivedGreatConversations.uids  " + uids);
    if (greatRequestPending) return;
    greatRequestPending = true;
    receivedGreatCallback.replaceUids(uids);
    LiveApiRequests.queryWhoLikedMe(uids, receivedGreatCallback);
    queried = true;
  }

  private abstract static class GreatCallback extends ValidatedCallback<List<GreatListItemBean>> {

    protected List<String> uids;

    protected GreatCallback() {
      uids = new ArrayList<>();
    }

    public void replaceUids(List<String> uids) {
      if (uids == null || uids.isEmpty()) return;
      this.uids.clear();
      this.uids.addAll(uids);
    }
  }

  private GreatCallback receivedGreatCallback = new GreatCallback() {
    @Override
    public void onSuccess(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
      Log.i("InnerMessagePresenter", "ReceivedGreatCallback");
      if (isValid(response)) {
        processReceivedGreat(response.body.data);
      }

      querySentGreat(uids);
    }

    @Override
    public void onFailure(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
      super.onFailure(response);
      querySentGreat(uids);
    }
  };

  private GreatCallback sentGreatCallback = new GreatCallback() {
    @Override
    public void onSuccess(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
      Log.i("InnerMessagePresenter", "SentGreatCallback");
      if (isValid(response)) {
        processSentGreat(response.body.data);
      }

      greatRequestPending = false;
    }

    @Override
    public void onFailure(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
      super.onFailure(response);
      greatRequestPending = false;
    }
  };

  public void queryVisitors() {
    LiveApiRequests.queryVisitorList(1, 1, 1, (ResponseCallback) new SafeApiCallback<VisitorBean>() {
      @Override public void handleData(VisitorBean data) {
        ConversationPreItem visitorConv = null;
        if (data != null && data.visitorList != null
            && !data.visitorList.isEmpty()) {
          visitorConv = buildVisitorConversation(data);
        }
        view.onConversationRemoved(visitorConv);
      }

      @Override public void handleResponse(HttpResponse<BaseResponseEntity<VisitorBean>> response) {
        FxLogger.error("InnerMessagePresenter", response);
      }
    });
  }

  public void queryDateRecord() {
    if (UserSession.getCurrentUser() != null) {
      if (UserSession.getCurrentUser().isMatchmaker()) {
        queryMatchDateRecord();
      } else {
        queryUserDateRecord();
      }
    }
  }

  public void queryMatchDateRecord() {
    LiveApiRequests.queryMatchDateRecords(1, 1, new SafeApiCallback<List<MatchDateRecordEntity>>() {
      @Override public void handleData(List<MatchDateRecordEntity> data) {
        if (data != null && data.size() > 0) {
          MatchDateRecordEntity bean = data.get(0);
          if (bean != null) {
            String content = "一条相亲记录";
            try {
              content =  bean.getFemale().getName() + "/" + bean.getMale().getName();
            } catch (Exception ignored) {
            }
            addDateRecord(content, bean.getTime(), true);
          } else {
            handleResponse(null);
          }
        } else {
          handleResponse(null);
        }
      }

      @Override public void handleResponse(HttpResponse<BaseResponseEntity<List<MatchDateRecordEntity>>> response) {
        FxLogger.error("InnerMessagePresenter", response);
        addDateRecord("还没牵过线哦",
            System.currentTimeMillis() / 1000,
            true);
      }
    });
  }

  public void queryUserDateRecord() {
    LiveApiRequests.queryUserDateRecords(1, 1, new SafeApiCallback<List<UserDateRecordEntity>>() {
      @Override public void handleData(List<UserDateRecordEntity> data) {
        if (data != null && data.size() > 0) {
          UserDateRecordEntity bean = data.get(0);
          if (bean != null) {
            String content = "一条相亲记录";
            try {
              content =  bean.getConnectUser().getName();
            } catch (Exception ignored) {
            }
            addDateRecord(content, bean.getTime(), false);
          } else {
            handleResponse(null);
          }
        } else {
          handleResponse(null);
        }
      }

      @Override public void handleResponse(HttpResponse<BaseResponseEntity<List<UserDateRecordEntity>>> response) {
        FxLogger.error("InnerMessagePresenter", response);
        addDateRecord("还没相过亲哦",
            System.currentTimeMillis() / 1000,
            false);
      }
    });
  }

  @NonNull
  private ConversationPreItem buildVisitorConversation(VisitorBean data) {
    VisitorBean.VisitorInfoEntity bean = data.visitorList.get(0);
    ConversationPreItem visitorConv = newVisitorConversation(bean.getLastVisitTime(), bean.getNickName());

    visitorConv.setLastMessageText(bean.getLocation());
    visitorConv.setSortWeight(bean.getSex());
    return visitorConv;
  }

  @NonNull
  private ConversationPreItem newVisitorConversation(long time, String nickName) {
    ConversationPreItem visitorConv;
    visitorConv = new ConversationPreItem();
    visitorConv.setId("VISITOR_ITEM_ID");
    visitorConv.setTitle(AppResources.getString(R.string.who_look_me));
    visitorConv.setType(196612);
    visitorCount = (Long) SharedPrefs.readSharedData(CPApplication.getApplication(),"visitor_number",Long.valueOf(0L));
    visitorConv.setUnreadCount(visitorCount);
    visitorConv.setTop(true);

    IMMessage message = new IMMessage();
    message.setMsgType(512);
    BaseIMContent baseIMContent = new BaseIMContent();
    baseIMContent.setContent(String.format(AppResources.getString(R.string.cp_look_me), nickName));
    message.setBaseContent(baseIMContent);
    visitorConv.setLastMessage(message);
    visitorConv.setLastMessageTime(time);
    return visitorConv;
  }

  private void addDateRecord(String content, long time, boolean isMatchmaking) {
    ConversationPreItem item = new ConversationPreItem();
    item.setId("RECORD_ITEM_ID");
    item.setTitle(AppResources.getString(isMatchmaking ? R.string.cp_date_record_matchmaking_item_title : R.string.cp_date_record_item_title));
    item.setType(196613);
    item.setTop(true);

    IMMessage message = new IMMessage();
    message.setMsgType(512);
    BaseIMContent baseIMContent = new BaseIMContent();
    baseIMContent.setContent(content);
    message.setBaseContent(baseIMContent);
    item.setLastMessage(message);
    item.setLastMessageTime(time);

    view.onConversationUpdated(item);
  }

  public boolean removeConversation(ConversationPreItem conv) {
    if (conv == null) return false;

    final int type = conv.getType();

    // only group (131072) and C2C (65536) conversations can be deleted
    if (type == 131072
        || type == 65536) {
      final boolean success = TIMManager.getInstance().deleteConversation(
          conv.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, conv.getId());

      if (success) {
        final long count = conv.getUnreadCount();
        c2cTotal -= count;

        onFailure4(conv.getId());

        view.showUnreadCount(totalUnreadCount());

        pendingConvs.remove(conv.getId());
        receivedGreatMap.remove(conv.getId());
        sentGreatMap.remove(conv.getId());
      }

      return success;
    } else {

      return false;
    }
  }

  public boolean removeConversationById(long kugouId) {
    if (pendingConvs.containsKey(String.valueOf(kugouId))) {
      IMConversation entry = pendingConvs.get(String.valueOf(kugouId));
      if (entry != null) {
        ConversationPreItem item = new ConversationPreItem(enrichConversation(entry));
        removeConversation(item);
      }
    } else if (sentGreatMap.containsKey(String.valueOf(kugouId))) {
      IMConversation entry = sentGreatMap.remove(String.valueOf(kugouId));
      if (entry != null) {
        TIMManager.getInstance().deleteConversation(
            entry.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C,
            entry.getId());
        ArrayList<IMConversation> copyList = new ArrayList<>(sentGreatMap.values());
        sentGreatTotal -= entry.getUnreadCount();
        sentGreatConv = buildGreatItem(copyList, sentGreatConv, sentGreatTotal, 196611);

        view.showConversation(sentGreatConv);
      }
    } else if (receivedGreatMap.containsKey(String.valueOf(kugouId))) {
      IMConversation entry = receivedGreatMap.remove(String.valueOf(kugouId));
      if (entry != null) {
        TIMManager.getInstance().deleteConversation(
            entry.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C,
            entry.getId());
        receivedGreatTotal -= entry.getUnreadCount();
        receivedGreatConv = buildGreatItem(new ArrayList<>(receivedGreatMap.values()), receivedGreatConv, receivedGreatTotal, 196610);

        view.onConversationTop(receivedGreatConv);
      }
    }

    view.showUnreadCount(totalUnreadCount());

    return true;
  }

  private ConversationPreItem buildGreatItem(List<IMConversation> list, ConversationPreItem item, long totalCount, int type) {
    if (list != null && !list.isEmpty()) {
      Collections.sort(list);

      IMMessage lastMsg = list.get(0).getLastMessage();

      item.setTop(true);
      if (lastMsg != null) {
        item.setLastMessage(lastMsg);
        item.setLastMessageTime(lastMsg.getTimestamp());
      }

      item.setType(type);
      item.setUnreadCount(totalCount);
    } else {
      item = null;
    }
    return item;
  }

  public void refreshConversationById(long kugouId) {
    IMConversation conv = pendingConvs.get(String.valueOf(kugouId));
    if (conv != null) {
      onMessages(Arrays.asList(conv));
    }
  }

  private boolean hasGroupName(TIMGroupDetailInfo groupDetailInfo) {
    return groupDetailInfo != null && !TextUtils.isEmpty(groupDetailInfo.getGroupName());
  }

  private boolean hasNickName(TIMUserProfile profile) {
    return profile != null && !TextUtils.isEmpty(profile.getNickName());
  }

  private boolean isValidC2c(IMConversation conv) {
    if (conv == null) return false;

    String id = conv.getId();
    if (TextUtils.isEmpty(id)) return false;
    if (id.startsWith("chat_") || "commander".equals(id)) {
      return false;
    }

    return true;
  }

  private boolean isValidConversation(ConversationPreItem conv) {
    if (conv == null) return false;

    if (TextUtils.isEmpty(conv.getId())) return false;
    if (TextUtils.isEmpty(conv.getTitle())) return false;

    String id = conv.getId();
    if (id.startsWith("chat_")) {
      return false;
    }

    return true;
  }

  private IMConversation enrichConversation(IMConversation conversation) {
    if (conversation == null) return null;

    int type = conversation.getType();
    String id = conversation.getId();

    // 65536: C2C conversation, 131072: group conversation
    if (BitMasks.matchesMask(type, 65536)) {
      if (!id.equals("")) {
        TIMUserProfile userProfile = TIMFriendshipManager.getInstance().queryUserProfile(id);

        if (hasNickName(userProfile)) {
          conversation.setIconUrl(userProfile.getFaceUrl());
          conversation.setTitle(userProfile.getNickName());
          conversation.setSortWeight(userProfile.getGender());
          conversation.setMemberCount((int) userProfile.getBirthday());
          conversation.setLastMessageText(userProfile.getLocation());
        }

        c2cConvs.put(id, conversation);
      }
    } else if (BitMasks.matchesMask(type, 131072)) {
      TIMGroupDetailInfo groupDetailInfo =
          TIMGroupManager.getInstance().queryGroupInfo(id);

      if (hasGroupName(groupDetailInfo)) {
        conversation.setTitle(groupDetailInfo.getGroupName());
        conversation.setIconUrl(groupDetailInfo.getFaceUrl());
        conversation.setGroupOwner(groupDetailInfo.getGroupOwner());
      }

      groupConvs.put(id, conversation);
    }

    return conversation;
  }

  private boolean isUid(String uid) {
    return !TextUtils.isEmpty(uid) && !uid.equals("0") && TextUtils.isDigitsOnly(uid);
  }

  private void diffUpdateConversations(final Collection<IMConversation> newIMConvs,
                                                final boolean replace,
                                                final int convType) {
    Log.d("InnerMessagePresenter", "diffUpdateConversationAndRefresh() called with: newIMConvs = ["
            + newIMConvs + "]");
    if (newIMConvs == null || newIMConvs.isEmpty()) {
      view.showConversations((List<ConversationPreItem>) null);
      return;
    }

    List<ConversationPreItem> newConvs = new ArrayList<>();

    for (IMConversation newIMConv : newIMConvs) {
      if (newIMConv == null) continue;

      ConversationPreItem conv = new ConversationPreItem(enrichConversation(newIMConv));

      if (isValidConversation(conv)) {
        newConvs.add(conv);
      }

    }

    List<ConversationPreItem> oldConvs = view.getConversations();

    if (oldConvs == null) {
      Log.e("InnerMessagePresenter", "get null conversation adapter cache.");

      view.showConversations(newConvs);
    } else {
      Iterator<ConversationPreItem> iterator = oldConvs.iterator();

      while (iterator.hasNext()) {
        ConversationPreItem item = iterator.next();

        if (receivedGreatMap.containsValue(item) || sentGreatMap.containsValue(item)) {
          iterator.remove();
        }

      }

      List<ConversationPreItem> mergeConvList = new LinkedList<>(oldConvs);

      Map<String, ConversationPreItem> hashMap = new HashMap<>();

      for (ConversationPreItem item : mergeConvList) {
        hashMap.put(item.getId(), item);
      }

      for (ConversationPreItem newConv : newConvs) {
        ConversationPreItem oldConv = hashMap.get(newConv.getId());

        if (oldConv != null) {
          int oldIndex = mergeConvList.indexOf(newConv);

          mergeConvList.remove(newConv);

          mergeConvList.add(oldIndex, newConv);
        } else {
          mergeConvList.add(newConv);
        }

        if (!replace) {
          if (refreshing || oldConv == null) {
            if (convType == 1) {
              groupTotal += newConv.getUnreadCount();
            } else if (convType == 2) {
              c2cTotal += newConv.getUnreadCount();
            }
          } else {
            long oldCount = oldConv.getUnreadCount();
            long newCount = newConv.getUnreadCount();

            if (convType == 1) {
              groupTotal += newCount - oldCount;
            } else if (convType == 2) {
              c2cTotal += newCount - oldCount;
            }
          }
        }
      }

      mergeConvList = sortConversations(mergeConvList);

      view.showConversations(mergeConvList);
    }
  }

  @Override
  public void onMessages(List<IMConversation> list) {
    Log.d("InnerMessagePresenter", "onRefreshConversation() called with: list = [" + list + "]");
    if (list == null || list.isEmpty()) {
      view.showConversations((List<ConversationPreItem>) null);
      String content = AppResources.getString(R.string.cp_date_record_empty);
      boolean isMatchmaking = false;
      if (UserSession.getCurrentUser() != null
              && UserSession.getCurrentUser().isMatchmaker()) {
        content = AppResources.getString(R.string.cp_date_record_matchmaking_empty);
        isMatchmaking = true;
      }
      addDateRecord(content,
              System.currentTimeMillis() / 1000, isMatchmaking);
      return;
    }
    Map<String, IMConversation> originC2CConversations = new LinkedHashMap<>();
    Map<String, IMConversation> originGroupAndLiveConversations = new LinkedHashMap<>();
    List<String> c2cUids = new ArrayList<>();

    for (IMConversation conv : list) {
      if (!isValidC2c(conv)) continue;
      if (conv.isSelfConversation()
          || !BitMasks.matchesMask(
          conv.getType(), 65536)) {
        originGroupAndLiveConversations.put(conv.getId(), conv);
        continue;
      }

      String id = conv.getId();
      if (isUid(id)) {
        c2cUids.add(id);
        originC2CConversations.put(conv.getId(), conv);
      }
    }

    if (originC2CConversations.isEmpty()
        && originGroupAndLiveConversations.isEmpty()) {
      Log.i("InnerMessagePresenter", "there is no valid conversation.");
      return;
    }

    if (!originGroupAndLiveConversations.isEmpty()) {
      handleNonC2cConversation(originGroupAndLiveConversations.values());
    }

    if (!originC2CConversations.isEmpty()) {
      handleC2cConversation(c2cUids, originC2CConversations);
    }

    if (originC2CConversations.isEmpty() && !originGroupAndLiveConversations.isEmpty()) {
      view.showUnreadCount(totalUnreadCount());
    }
  }

  private void handleC2cConversation(List<String> c2cUids,
                                     Map<String, IMConversation> originC2CConversations) {
    Log.i("InnerMessagePresenter", "handleC2cConversation.c2cUids  " + c2cUids);
    Log.i("InnerMessagePresenter", "handleC2cConversation.originC2CConversations  "
        + originC2CConversations);

    if (!originC2CConversations.isEmpty()) {
      pendingConvs.putAll(originC2CConversations);
    }

    if (!c2cUids.isEmpty()) {

      for (int i = 0; i < c2cUids.size(); i++) {
        sentGreatMap.remove(c2cUids.get(i));
        receivedGreatMap.remove(c2cUids.get(i));
      }

      queryReceivedGreat(c2cUids);
    }
  }

  private void handleNonC2cConversation(Collection<IMConversation> values) {
    Log.i("InnerMessagePresenter", "handleNonC2cConversation. " + values);

    diffUpdateConversations(values, false, 1);
    refreshing = false;
  }

  @Override
  public void onEmpty() {

  }

  @Override
  public void onFailure4(String msg) {
    view.showError(msg);
  }

  public void resetVisitorCount() {
    visitorCount = 0;
    updateVisitorItem(0, null);
    SharedPrefs.writeSharedData(CPApplication.getApplication(),"visitor_number", visitorCount);
  }

  public long getReceivedGreatTotal() {
    return receivedGreatTotal;
  }

  public void unregister() {
    IMManager.getInstance().removeMessageListener(7001, visitorListener);
  }

  public List<ConversationPreItem> sortConversations(List<ConversationPreItem> list){
    Collections.sort(list);
    return list;
  }
}
