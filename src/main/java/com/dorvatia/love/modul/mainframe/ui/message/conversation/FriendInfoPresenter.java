/*
 * Fetches a user's info as a string for a given id and hands it to a StringCallback view.
 */
package com.dorvatia.love.modul.mainframe.ui.message.conversation;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.mainframe.ui.message.listener.StringCallback;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

public class FriendInfoPresenter {

    /**
     * Package-visible and reassignable, so callers can clear it to stop later results from
     * reaching a view.
     */
    StringCallback view;

    public FriendInfoPresenter(StringCallback view) {
        this.view = view;
    }

    public void requestFriendInfo(long kugouId) {
        LiveApiRequests.queryUserStringInfo(kugouId, new SafeApiCallback<String>() {
            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<String>> response) {

            }

            @Override
            public void handleData(String data) {
                // When the view is null the result is dropped without notice.
                if (view != null) {
                    view.onResult(data);
                }
            }
        });
    }
}
