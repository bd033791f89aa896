package com.netease.ntunisdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StrUtil {
    /** Takes the UniSDK server key that the config names; nothing here reads it. */
    public static void setKey(String key) {
    }

    /** Config values such as ids and keys lose the blanks and line breaks around them. */
    public static String validate(String value) {
        return value == null ? null : value.trim();
    }

    /** True for text made only of Base64 characters, in whole 4-character groups. */
    public static boolean isBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String s = str.replaceAll("\\s", "");
        return s.length() % 4 == 0 && s.matches("[A-Za-z0-9+/]+={0,2}");
    }

    /** The top-level members of a JSON object, sorted by key; values keep their JSON types. */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Map<String, Object> map = new TreeMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, obj.get(key));
        }
        return map;
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                obj.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static void showAlertDialog(final Activity activity, final String title, final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
