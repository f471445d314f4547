/*
 * Calls BaseProtocol.toJsonString on insertion-ordered maps and checks the JSON text it writes. It
 * also hands a LoginResponseHandler a failed HttpResponse and checks the error code its callback
 * receives once the main looper has run.
 */
package com.dorvatia.love.modul.user.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login service's JSON body: numbers travel as numbers, text as strings, escaped; a failed
 * request reaches the caller's onError.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseProtocolTest {

    @Test
    public void numbersAreWrittenUnquoted() {
        // LinkedHashMap keeps insertion order, so the expected string can fix the key order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appid", 3130);
        params.put("clienttime", 1734567890L);
        params.put("mid", "42");
        // Integer 3130 and Long 1734567890 come out bare, while "42" stays quoted because it is a
        // String.
        assertEquals("{\"appid\":3130,\"clienttime\":1734567890,\"mid\":\"42\"}", BaseProtocol.toJsonString(params));
    }

    @Test
    public void quotesAndBackslashesStayInTheirString() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", "a\"b\\c");
        // The text is parsed back with JSONObject instead of being compared as a string, so any
        // valid escaping passes; the input a"b\c must come back unchanged.
        assertEquals("a\"b\\c", new JSONObject(BaseProtocol.toJsonString(params)).getString("username"));
    }

    @Test
    public void aSocketErrorWithoutMessageReachesOnError() {
        final Integer[] code = new Integer[1];
        new LoginApi.LoginResponseHandler(new LoginApi.LoginCallback() {
            @Override
            public void onSuccess(long userId, String token, String username) {
            }

            @Override
            public void onError(Integer errorCode, String errorMsg, String tip) {
                code[0] = errorCode;
            }
        }).onFailure(new HttpResponse<String>(new SocketException()));
        // Idling the main looper delivers the callback before the code is read.
        shadowOf(Looper.getMainLooper()).idle();
        // code[0] stays null if onError never ran, which fails this check.
        assertEquals(Integer.valueOf(100000), code[0]);
    }
}
