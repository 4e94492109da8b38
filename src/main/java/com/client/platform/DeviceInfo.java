package com.client.platform;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as JSON object text, entry 4 of the init array: os, sdk, lang, and the display's
 * width and height in pixels.
 */
public class DeviceInfo {
    public static String get(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        try {
            info.put("os", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("lang", context.getResources().getConfiguration().locale.getLanguage());
            info.put("width", metrics.widthPixels);
            info.put("height", metrics.heightPixels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
