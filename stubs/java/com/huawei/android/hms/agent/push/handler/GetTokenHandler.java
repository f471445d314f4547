package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * Stand-in for the Huawei HMS agent: result of a token request (0 is success).
 */
public interface GetTokenHandler {
    void onResult(int rtnCode, TokenResult tokenResult);
}
