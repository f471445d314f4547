/*
 * Base for retry modes, holding the server URL without its query, the push manager, the current
 * and connecting users, and a persist flag. Subclasses supply the query string, which
 * getQueryFromMap builds from a parameter table. The persist flag is exposed as both getPersisMode
 * and isOpen, and increaseTime returns zero unless overridden.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.retry.event.TimeIncreaseProperty;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;
import com.zaltatro.dorvatia.push.websocket.utils.UrlEncoderUtil;

import java.util.Hashtable;

public abstract class AbstractRetryMode implements IScreenOnOffListener,IUserChangeListener,RetryMode, TimeIncreaseProperty {


    protected static final int TYPE_BASE = 0;

    /**
     * 1000 * 60 * 30 ms, that is 30 minutes.
     */
    protected long DELAY_PERSIST_MODE = 1000 * 60 * 30;

    protected abstract String getUrlQuery();


    protected String mOriUrl;
    protected String mCurUrl;

    protected PushImpl mPushImpl;
    protected UserState mCurUser;
    protected UserState userToConnect; // 记录LiveRoomRetryMode的Url中使用的用户
    /**
     * LiveRoomRetryMode sets this on a retryable failure and clears it on a successful connection.
     */
    protected boolean persistMode;

    public AbstractRetryMode(String inititialUrl, PushImpl manager) {
        if (inititialUrl.indexOf("?") != -1) {
            mOriUrl = inititialUrl.substring(0, inititialUrl.indexOf("?"));
        } else {
            mOriUrl = inititialUrl;
        }
        InternalLogUtil.d("PushImpl", "mOriUrl=" + mOriUrl);
        mPushImpl = manager;
    }

    /**
     * Values are URL-encoded through String.valueOf but keys are not; Hashtable order is
     * unspecified, so parameter order can vary between calls.
     */
    protected String getQueryFromMap(Hashtable<String, Object> params) {
        if (params == null || params.size() < 0) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        query.append("?");
        for (String key : params.keySet()) {
            query.append(key).append("=").append(UrlEncoderUtil.encode(String.valueOf(params.get(key)))).append("&");
        }
        // Removes the trailing '&'; with an empty table it removes the '?' itself, giving an empty
        // string.
        query.deleteCharAt(query.length() - 1);
        return query.toString();
    }



    public boolean getPersisMode() {
        return persistMode;
    }

    public String getmOriUrl() {
        return mOriUrl;
    }

    @Override
    public boolean isOpen() {
        return persistMode;
    }
    @Override
    public long increaseTime() {
        return 0;
    }
}
