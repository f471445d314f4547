package com.zaltatro.dorvatia.core.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.util.AppContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The HTTP stack: a request built by FxHttpClient (common parameters and signature, resolver,
 * converter, error-code step) goes through FANetService and KGHttpClient to the stand-in server;
 * the answer comes back parsed into the app's callback, and a business error code takes the
 * error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FxHttpClientTest extends WithStandInServer {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        AppContext.init(app);
    }

    private static class Result extends ResponseCallbacks.BaseCallback {
        String data;
        Integer code;
        String msg;
        boolean networkError;
        boolean finished;

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onFail(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onNetworkError() {
            networkError = true;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private Result appConfig(String appId) {
        Result result = new Result();
        FxHttpClient.getClientWithInterceptors()
                .url("http://api.example/cupid/operation/getAppConfig")
                .get()
                .param("appid", appId)
                .execute(result);
        return result;
    }

    @Test
    public void answerIsParsedAndErrorCodeTakesErrorPath() throws Exception {
        Result ok = appConfig("3130");
        assertTrue(ok.finished);
        assertNull(ok.code);
        JSONObject config = new JSONObject(ok.data);
        assertEquals("online.example:1028", config.getString("kgWebsocketAckList"));

        Result refused = appConfig("");
        assertTrue(refused.finished);
        assertNull(refused.data);
        assertEquals(Integer.valueOf(100002), refused.code);
        assertEquals("E5", refused.getErrorType());
    }
}
