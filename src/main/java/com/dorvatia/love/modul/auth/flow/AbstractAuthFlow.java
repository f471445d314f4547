/*
 * Base for authentication flows. It stores the host activity and listener on start and clears both
 * on reset, so subclasses call super.start first and use isActivityGone before touching the
 * activity.
 */
package com.dorvatia.love.modul.auth.flow;

import android.app.Activity;

import com.dorvatia.love.modul.auth.entity.CertificationEntity;

public abstract class AbstractAuthFlow implements AuthFlow {

    protected Activity activity;
    protected AuthFlowListener listener;

    @Override
    public void start(Activity activity, CertificationEntity entity, AuthFlowListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void reset() {
        this.activity = null;
        this.listener = null;
    }

    protected boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }
}
