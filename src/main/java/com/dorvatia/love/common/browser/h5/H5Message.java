/*
 * Plain holder for one H5 message: the code selects the handler in H5Router, data carries the JSON
 * payload, and name is just stored.
 */
package com.dorvatia.love.common.browser.h5;

import org.json.JSONObject;

public class H5Message {
    private int code;
    private JSONObject data;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
