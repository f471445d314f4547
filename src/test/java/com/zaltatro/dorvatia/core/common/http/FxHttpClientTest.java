/*
 * Exercises FxHttpClient against the test server. First the app's own start runs, which fetches
 * the app config and fills ApiEndpoints.SPARE_TEXT_D and SplashConfig. Then the test makes direct
 * calls built with the client's fluent builder, which report into a Result callback. The
 * parameters actually sent, read back from the executed request, show the common parameters and
 * the signature added to the caller's own.
 */
package com.zaltatro.dorvatia.core.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.stubserver.StubServer;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/**
 * The HTTP stack from the app's start: the main frame that the launcher opens asks the app config
 * (SplashConfig, LiveApiRequests) through FxHttpClient (common parameters and signature, resolver,
 * converter, error-code step), FANetService and KGHttpClient; the stand-in's answer comes back
 * parsed and applied; asked again, the app's appid is answered (the request carries the common
 * parameters and its signature), and an empty one gets a business error code, which takes the
 * error path.
 */
@RunWith(RobolectricTestRunner.class)
public class FxHttpClientTest extends WithStandInServer {

    /**
     * Holds whichever callbacks fired; a field left null or false shows that path was not taken.
     */
    private static class Result extends ResponseCallbacks.BaseCallback {
        String data;
        Integer code;
        String msg;
        boolean networkError;
        boolean finished;
        Map<String, Object> sent;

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
        // getRequest().params is the parameter map as sent, which is checked below for the common
        // parameters and sign besides appid.
        result.sent = FxHttpClient.getClientWithInterceptors()
                .url(ApiEndpoints.APP_CONFIG.getUrl())
                .get()
                .param("appid", appId)
                .execute(result).getRequest().params;
        return result;
    }

    @Test
    public void answerIsParsedAndErrorCodeTakesErrorPath() throws Exception {
        // Emptied first, so the loop below can tell when the app's own config answer has been
        // applied.
        ApiEndpoints.SPARE_TEXT_D = "";
        FromAppStart.mainScreen();
        // Up to 3000 rounds of main-looper idle plus a 20 ms sleep, ending once the field is
        // filled.
        for (int i = 0; i < 3000 && ApiEndpoints.SPARE_TEXT_D.isEmpty(); i++) {
            MainThread.idle();
            Thread.sleep(20);
        }
        assertEquals("online.example:" + StubServer.SOCKET_PORT, ApiEndpoints.SPARE_TEXT_D);
        assertEquals(Arrays.asList("你好", "很高兴认识你", "可以交个朋友吗"), SplashConfig.getInstance().getQuickChatTexts());

        Result answered = appConfig("3130");
        assertTrue(answered.finished);
        assertNull(answered.code);
        assertTrue(answered.data, answered.data.contains("\"quickChatText\":\"你好|很高兴认识你|可以交个朋友吗\""));
        assertTrue(answered.sent.keySet().containsAll(Arrays.asList("std_plat", "version", "device", "times")));
        // The signature must be exactly 16 lowercase hex characters.
        assertTrue(String.valueOf(answered.sent.get("sign")).matches("[0-9a-f]{16}"));

        // An empty appid is answered with business code 100002, which is routed to onFail and not
        // onSuccess.
        Result refused = appConfig("");
        assertTrue(refused.finished);
        assertNull(refused.data);
        assertEquals(Integer.valueOf(100002), refused.code);
        assertEquals("E5", refused.getErrorType());
    }

    @Test
    public void cachedAnswerOfOneUrlIsNotGivenForAnother() {
        Result config = new Result();
        // The assertions follow execute directly, so both calls here must have delivered their
        // callbacks by the time execute returns.
        FxHttpClient.getClientWithVerify().url(ApiEndpoints.APP_CONFIG.getUrl()).get().param("appid", "3130").enableCache().execute(config);
        Result offline = new Result();
        // Same parameters and caching, but a different URL on local port 1. Its result must come
        // from that URL and not from the cached config answer, hence no data and code 200001.
        FxHttpClient.getClientWithVerify().url("http://127.0.0.1:1/cupid/other").get().param("appid", "3130").enableCache().execute(offline);
        assertTrue(config.data, config.data.contains("quickChatText"));
        assertNull(offline.data);
        assertEquals(Integer.valueOf(200001), offline.code);
    }
}
