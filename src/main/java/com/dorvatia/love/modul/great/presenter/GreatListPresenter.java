package com.dorvatia.love.modul.great.presenter;

import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.modul.great.bean.DeleteGreatEvent;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A likes list made of the users I talk with: the one-to-one conversations that {@link #accepts}
 * are asked about on the server ({@link #query}), and each user's row gets the conversation's
 * last message and unread count.
 */
abstract class GreatListPresenter {

    private final Map<String, IMConversation> conversations = new LinkedHashMap<>();
    private final List<GreatListItemBean> items = new ArrayList<>();

    abstract void showLoading();

    abstract void showList(List<GreatListItemBean> items);

    abstract void showError();

    /** Whether the one-to-one conversation with this user is asked about. */
    abstract boolean accepts(String kugouId);

    /** Asks the server which of these users belong in the list. */
    abstract void query(List<String> kugouIds, ValidatedCallback<List<GreatListItemBean>> callback);

    public void loadData() {
        showLoading();
        readConversations();
    }

    private void readConversations() {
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
                    showError();
                }
            });
    }

    private void queryGreats(List<IMConversation> list) {
        conversations.clear();
        if (list != null) {
            for (IMConversation conversation : list) {
                if (!conversation.isGroup() && accepts(conversation.getId())) {
                    conversations.put(conversation.getId(), conversation);
                }
            }
        }
        if (conversations.isEmpty()) {
            items.clear();
            showList(new ArrayList<>(items));
            return;
        }
        query(new ArrayList<>(conversations.keySet()), new ValidatedCallback<List<GreatListItemBean>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
                if (!isValid(response) || response.body.data == null) {
                    showError();
                    return;
                }
                items.clear();
                items.addAll(response.body.data);
                fillFromConversations();
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<List<GreatListItemBean>>> response) {
                showError();
            }
        });
    }

    /**
     * After a chat: the conversations are read again and the rows asked for again, so each row
     * shows its conversation's last message and unread count and its user's state as they are now
     * (a greet replied to is a mutual like). Until then the given rows stay.
     */
    public void updateItems(List<GreatListItemBean> list) {
        if (list != items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        readConversations();
    }

    /** Each row takes its conversation's last message and unread count. */
    private void fillFromConversations() {
        for (GreatListItemBean bean : items) {
            IMConversation conversation = conversations.get(bean.getKugouId());
            if (conversation != null) {
                bean.setBaseContent(conversation.getLastMessage());
                bean.setUnreadCount(conversation.getUnreadCount());
            }
        }
        showList(new ArrayList<>(items));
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
        showList(new ArrayList<>(items));
        EventBus.getDefault().post(new DeleteGreatEvent(kugouId));
    }
}
