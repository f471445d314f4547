/*
 * Base controller that validates an authentication request, remembers its request id and listener,
 * and reacts to AuthEvent posts on the main thread. Construction registers it on the default
 * EventBus, so release must be called to unregister it and reset any attached flow. Incoming
 * events are dropped once the activity is gone or when their request id differs from the stored
 * one. A matching start-type event maps to onPass, and any other event maps to onFail with the
 * event's code and message. The pass, fail and retry hooks are empty here so subclasses can
 * override them.
 */
package com.dorvatia.love.modul.auth.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvatia.love.modul.auth.event.AuthEvent;
import com.dorvatia.love.modul.authen.entity.AuthEntity;

import de.greenrobot.event.EventBus;

public class BaseAuthController implements AuthFlowListener {

    private static boolean enabled = true;

    protected Activity activity;
    protected AuthEntity entity;
    protected int requestId;
    protected AuthFlowListener listener;
    protected AuthFlow flow;

    public BaseAuthController(Activity activity) {

        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void release() {

        EventBus.getDefault().unregister(this);
        if (flow != null) {
            flow.reset();
            flow = null;
        }
        activity = null;
        listener = null;
    }

    public void startAuth(final AuthEntity entity, int requestId, final AuthFlowListener listener) {

        // A rejected request reports failure type 3 and leaves the stored request id, listener and
        // entity as they were.
        if (isParamsInvalid(entity)) {
            if (listener != null) {
                listener.onFail(3, "参数不能为空");
            }
            return;
        }
        this.requestId = requestId;
        this.listener = listener;
        this.entity = entity;
        onAuthResult(this.entity.transactionId, this.entity.accessToken);
    }

    protected void onAuthResult(String resultCode, String message) {
    }

    @Override
    public void onPass() {
    }

    @Override
    public void onFail(int failType, String failMsg) {
    }

    @Override
    public void onRetry() {

    }

    protected boolean isActivityGone() {

        return activity == null || activity.isFinishing();
    }

    protected boolean isParamsInvalid(AuthEntity entity) {
        return entity == null
                || TextUtils.isEmpty(entity.accessToken)
                || TextUtils.isEmpty(entity.transactionId)
                || TextUtils.isEmpty(entity.scene);
    }

    public void onEventMainThread(AuthEvent event) {

        if (isActivityGone()) {
            return;
        }
        if (event == null) {
            return;
        }
        if (requestId != event.requestId) {
            return;
        }
        if (event.type == AuthEvent.TYPE_START) {
            onPass();
        } else {
            onFail(event.code, event.message);
        }
    }
}
