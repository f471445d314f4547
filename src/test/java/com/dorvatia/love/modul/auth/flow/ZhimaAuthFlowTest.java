/*
 * Starts the identity check flow on a hand-built AuthEntity, posts its result on the default
 * EventBus, and checks that a failed result the flow offers no retry for reaches the listener's
 * onFail.
 */
package com.dorvatia.love.modul.auth.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorvatia.love.modul.auth.event.AuthEvent;
import com.dorvatia.love.modul.authen.entity.AuthEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** The identity check's result reaches the flow as an AuthEvent; a failure the flow offers no retry for is told to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthFlowTest {

    @Test
    public void failedAuditWithoutRetryIsTold() {
        ZhimaAuthFlow flow = new ZhimaAuthFlow(Robolectric.buildActivity(Activity.class).setup().get());
        AuthEntity entity = new AuthEntity();
        entity.transactionId = "t1";
        entity.accessToken = "a1";
        entity.scene = AuthEntity.SCENE_VERIFY;
        entity.isShowRetry = false;
        // A one-element array lets the anonymous listener record the fail type; it stays 0 if
        // onFail never runs.
        int[] told = {0};
        flow.startAuth(entity, 7, new AuthFlowListener() {
            public void onPass() {}
            public void onFail(int failType, String failMsg) { told[0] = failType; }
            public void onRetry() {}
        });
        // Carries the same 7 given to startAuth and fail type 2, the value asserted below.
        EventBus.getDefault().post(new AuthEvent(7, 0, 2, "audit failed"));
        flow.release();
        assertEquals(2, told[0]);
    }
}
