/*
 * Provider whose working method is verifyRealName. It sends a name and ID number through
 * RealNameRequest and reduces the HTTP outcome to a success or failure callback. setParams and
 * authenticate have empty bodies.
 */
package com.dorvatia.love.modul.auth.provider;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.modul.auth.request.AuthHttpRequest;
import com.dorvatia.love.modul.auth.request.RealNameRequest;

public class RealNameAuthProvider extends BaseAuthProvider {

    public RealNameAuthProvider(Context context) {
        super(context);
    }

    @Override
    public void setParams(AuthRequest request) {
    }

    @Override
    public void authenticate(String token, String imei, String imsi, AuthCallback authCallback) {
    }

    public void verifyRealName(String name, String idNo, final RealNameCallback callback) {

        new RealNameRequest(context).verifyRealName(name, idNo, new AuthHttpRequest.AuthHttpCallback() {
            @Override
            public void onSuccess(String data) {
                // The success payload must read as the text true, in any letter case. Anything
                // else, including null, reports failure -1 with an empty message.
                boolean hasSuccess = false;
                try {
                    hasSuccess = Boolean.parseBoolean(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!hasSuccess) {
                    notifyFailure(-1, "");
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                // this code is treated as already verified
                if (code == 30001403) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // Other errors pass their code through, and a null or empty message becomes an
                    // empty string.
                    notifyFailure(code, TextUtils.isEmpty(message) ? "" : message);
                }
            }

            @Override
            public void onLoginRequired() {
                // A missing login is reported as the same generic failure -1.
                notifyFailure(-1, "");
            }

            // Holds the null check for the callback in one place, so each failure path tolerates a
            // missing callback.
            private void notifyFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public interface RealNameCallback {
        void onSuccess();
        void onFailure(int code, String message);
    }
}
