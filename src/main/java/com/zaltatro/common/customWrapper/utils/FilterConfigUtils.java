package com.zaltatro.common.customWrapper.utils;

import android.content.Context;

import com.dorvatia.love.modul.liveroom.entity.StringTriple;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the beauty filters an asset folder offers from its filters.json:
 * [{"name":..,"image":..,"model":..}], a model path relative to the folder. Each filter is
 * (name, image url, model path in the assets).
 */
public class FilterConfigUtils {

    public static List<StringTriple> readFilters(Context context, String assetDir) {
        List<StringTriple> out = new ArrayList<>();
        try (InputStream in = context.getAssets().open(assetDir + "/filters.json")) {
            byte[] buf = new byte[in.available() > 0 ? in.available() : 8192];
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = in.read(buf)) > 0) {
                sb.append(new String(buf, 0, n, "UTF-8"));
            }
            JSONArray list = new JSONArray(sb.toString());
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                String model = f.optString("model", "");
                out.add(new StringTriple(f.optString("name", ""), f.optString("image", ""),
                        model.isEmpty() ? "" : assetDir + "/" + model));
            }
        } catch (Exception e) {
            return out;
        }
        return out;
    }

    /** The filters of the user's own camera (same layout). */
    public static List<StringTriple> readSelfFilters(Context context, String assetDir) {
        return readFilters(context, assetDir);
    }
}
