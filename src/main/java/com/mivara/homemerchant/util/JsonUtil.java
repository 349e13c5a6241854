package com.mivara.homemerchant.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient org.json reads: a missing field gives null (0 for numbers) instead of throwing.
 */
public class JsonUtil {

    /**
     * The field as text; null when it is missing or JSON null.
     */
    public static String getString(JSONObject obj, String name) {
        return obj.isNull(name) ? null : obj.optString(name);
    }

    public static int getInt(JSONObject obj, String name) {
        return obj.optInt(name);
    }

    public static JSONArray getJSONArray(JSONObject obj, String name) {
        return obj.optJSONArray(name);
    }
}
