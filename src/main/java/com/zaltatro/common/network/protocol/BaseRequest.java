package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * A request for RetryAttempt: url, method, headers, GET parameters and body.
 */
public abstract class BaseRequest implements RequestInfo {
    private Hashtable<String, Object> params;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    public Hashtable<String, Object> getParams() {
        return params;
    }

    public abstract Header[] getHeaders();

    public abstract HttpEntity getEntity();
}
