/*
 * Holds one org.json JSONObject in a final field, with the reference stored as given.
 */
package com.dorvatia.love.modul.liveroom.entity;

import org.json.JSONObject;

public class JsonObjectWrapper {
    public final JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }
}
