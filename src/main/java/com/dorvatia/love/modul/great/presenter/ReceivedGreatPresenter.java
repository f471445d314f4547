package com.dorvatia.love.modul.great.presenter;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.modul.great.bean.DeleteGreatEvent;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.great.view.ReceivedGreatView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse2;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The users who liked me and talk with me: the one-to-one conversations are asked about on the
 * server (who of them liked me), and each user's row gets the conversation's last message and
 * unread count.
 */
public class ReceivedGreatPresenter {

    private final ReceivedGreatView view;
    private final Map<String, IMConversation> conversations = new LinkedHashMap<>();
    private final List<GreatListItemBean> items = new ArrayList<>();

    public ReceivedGreatPresenter(ReceivedGreatView view) {
        this.view = view;
    }

    public void loadData() {
        view.showLoading4();
        IMManager.getInstance().loadAllConversations()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<IMConversation>>() {
                @Override
                public void call(List<IMConversation> list) {
                    queryGreats(list);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    view.showError();
                }
            });
    }

    private void queryGreats(List<IMConversation> list) {
        conversations.clear();
        if (list != null) {
            for (IMConversation conversation : list) {
                if (!conversation.isGroup()) {
                    conversations.put(conversation.getId(), conversation);
                }
            }
        }
        if (conversations.isEmpty()) {
            items.clear();
            view.showList(new ArrayList<>(items));
            return;
        }
        LiveApiRequests.queryWhoLikedMe(new ArrayList<>(conversations.keySet()),
            new ValidatedCallback<List<GreatListItemBean>>() {
                @Override
                public void onSuccess(HttpResponse2<BaseResponseEntity<List<GreatListItemBean>>> response) {
                    if (!isValid(response) || response.body.data == null) {
                        view.showError();
                        return;
                    }
                    items.clear();
                    items.addAll(response.body.data);
                    updateItems(items);
                }

                @Override
                public void onFailure(HttpResponse2<BaseResponseEntity<List<GreatListItemBean>>> response) {
                    view.showError();
                }
            });
    }

    /**
     * Takes each row's last message and unread count from its conversation again (after a chat).
     */
    public void updateItems(List<GreatListItemBean> list) {
        if (list != items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        for (GreatListItemBean bean : items) {
            IMConversation conversation = conversations.get(bean.getKugouId());
            if (conversation != null) {
                bean.setBaseContent(conversation.getLastMessage());
                bean.setUnreadCount(conversation.getUnreadCount());
            }
        }
        view.showList(new ArrayList<>(items));
    }

    /**
     * Likes the user back (source 2: from the likes list).
     */
    public void sendGreat(String kugouId, int source) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("relateKugouId", kugouId);
        params.put("source", source);
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.LIKE_ADD.getUrl()).usePost()
            .putAllParams(params).execute(new ValidatedCallback<Object>() {
                @Override
                public void onSuccess(HttpResponse2<BaseResponseEntity<Object>> response) {
                }
            });
    }

    /**
     * Drops the user's row; the message tab drops the conversation.
     */
    public void removeByKugouId(String kugouId) {
        if (kugouId == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (kugouId.equals(items.get(i).getKugouId())) {
                items.remove(i);
            }
        }
        conversations.remove(kugouId);
        view.showList(new ArrayList<>(items));
        EventBus.getDefault().post(new DeleteGreatEvent(kugouId));
    }
}
