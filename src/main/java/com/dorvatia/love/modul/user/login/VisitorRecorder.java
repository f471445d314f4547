/*
 * Records a profile visit on the server for one target user. It skips the request when that user
 * is the current account, and logs either outcome at debug level only.
 */
package com.dorvatia.love.modul.user.login;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

/**
 * 添加一次访客
 *
 */
public class VisitorRecorder {

    private long userId;

    public VisitorRecorder(long userId) {
        this.userId = userId;
    }

    @SuppressWarnings("unchecked")
    public void addVisitor() {
        // Prevents users from counting as visitors of their own profile.
        if (userId == UserSession.getAccountId()) {
            return;
        }
        LiveApiRequests.addVisitRecord(new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(
                    HttpResponse<BaseResponseEntity<Void>> res) {
                FxLogger.debug("UserInfoDelegate", "addVisitor SUCCESS");
            }

            @Override
            public void onFailure(
                    HttpResponse<BaseResponseEntity<Void>> res) {
                FxLogger.debug("UserInfoDelegate", "addVisitor Failure");
            }
        }, userId);
    }
}
