/*
 * Builds a player stream configuration as JSON from a stream profile object sp. buildStreamConfig
 * reads the defaults, and buildStreamInfo builds the single entry of streamProfiles.
 * joinJsonStringArray turns the rtmp and httpflv URL arrays into comma-separated quoted strings.
 * Everything is assembled with String.format and parsed back with new JSONObject, so a parse
 * failure gives null.
 */
package com.dorvatia.love.modul.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamProfileJson {

    /**
     * 拼装播放流配置JSON：defCodec、defProtc、defRate、freeTag、sid 及 streamProfiles
     */
    public static JSONObject buildStreamConfig(int codec, JSONObject sp) {
        JSONObject result = null;
        // Missing keys fall back to 0 for layout, 2 for defaultRate and 1 for protocal, a key
        // spelled as in the input.
        int defLayout = sp.optInt("layout");
        int defRate = sp.optInt("defaultRate", 2);
        int defProtocol = sp.optInt("protocal", 1);

        String streamInfo = buildStreamInfo(codec, defLayout, defRate, defProtocol, sp);

        try {
            String t = String.format("{" +
                            "\"defCodec\":%d," +
                            "\"defProtc\":%d," +
                            "\"defRate\":%d," +
                            "\"freeTag\":%d," +
                            "\"sid\":%d," +
                            "\"streamProfiles\":[%s]" +
                            "}",
                    codec,
                    sp.optInt("protocal", 1),
                    sp.optInt("defaultRate", 2),
                    sp.optInt("freeTag"),
                    sp.optInt("sid"),
                    streamInfo
            );
            result = new JSONObject(t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String buildStreamInfo(int codec, int defLayout, int defRate, int defProtocol, JSONObject sp) {

        String rtmpJsonStr = joinJsonStringArray(sp, "rtmp");
        String flvJsonStr = joinJsonStringArray(sp, "httpflv");
        String streamName = "";

        try {
            if (defProtocol == 1) {
                // rtmp的时候，取“/”最后到“?”间
                int start = rtmpJsonStr.lastIndexOf('/');
                int end = rtmpJsonStr.lastIndexOf('?');
                if (end <= -1) {
                    end = rtmpJsonStr.length() - 1;
                }
                streamName = rtmpJsonStr.substring(start + 1, end);
            } else if (defProtocol == 2) {
                // flv的时候，取“/”最后到“.flv”间
                int start = flvJsonStr.lastIndexOf('/');
                int end = flvJsonStr.lastIndexOf(".flv");
                streamName = flvJsonStr.substring(start + 1, end);
            }
        } catch (Exception e) {
            // An empty URL list makes substring throw, because start and end are both -1. The name
            // then comes from the "stream" key, or stays empty. A protocol other than 1 or 2
            // leaves streamName empty without reaching this fallback.
            streamName = sp.optString("stream", "");
        }

        return String.format("{" +
                        "\"codec\":%d," +
                        "\"flv\":[%s]," +
                        "\"rtmp\":[%s]," +
                        "\"layout\":%d," +
                        "\"rate\":%d," +
                        "\"streamName\":\"%s\"" +
                        "}",
                codec,
                flvJsonStr,
                rtmpJsonStr,
                defLayout,
                defRate,
                streamName
        );
    }

    /**
     * Produces the elements without the surrounding brackets, ready to drop inside [%s]. For
     * example ["a","b"] becomes "a","b" with the quotes included. A missing or empty array gives
     * an empty string.
     */
    public static String joinJsonStringArray(JSONObject json, String jsonArrayKey) {
        if (json.has(jsonArrayKey) && json.optJSONArray(jsonArrayKey).length() > 0) {
            JSONArray rtmpJsonStr = json.optJSONArray(jsonArrayKey);
            StringBuilder sb = new StringBuilder();
            sb.append('"');
            for (int i = 0; i < rtmpJsonStr.length(); i++) {
                sb.append(rtmpJsonStr.optString(i));
                if (i == rtmpJsonStr.length() - 1) {
                    sb.append('"');
                } else {
                    sb.append("\",\"");
                }
            }
            return sb.toString();
        }
        return "";
    }
}
