/*
 * Contract for an authentication step that is started with an activity, certification data and a
 * listener, and is reset afterwards.
 */
package com.dorvatia.love.modul.auth.flow;

import android.app.Activity;

import com.dorvatia.love.modul.auth.entity.CertificationEntity;

public interface AuthFlow {

    void start(Activity activity, CertificationEntity entity, AuthFlowListener listener);
    void reset();
}
