package com.dorvatia.love.modul.liveroom.entity;

import org.json.JSONObject;

/**
 * Just to carry a json.
 */
public class JsonObjectCarrier {

    /**
     * Final reference; the JSONObject it points to can still change.
     */
    public final JSONObject json;

    public JsonObjectCarrier(JSONObject json) {
        this.json = json;
    }
}
