/*
 * Stand-in for the in-house log-upload library com.gh.loghub, which no registry serves. The real
 * one uploads records to a log service; this one delivers each record whole, as one JSON line to
 * the Android log under the tag "Loghub".
 */
package com.gh.loghub;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class LoghubHelper {
    public static final String TAG = "Loghub";
    private static final LoghubHelper INSTANCE = new LoghubHelper();

    public static LoghubHelper getInstance() {
        return INSTANCE;
    }

    public void send(LgLOG log) {
        try {
            JSONObject record = new JSONObject();
            record.put("__time__", log.time);
            for (Map.Entry<String, String> field : log.contents.entrySet()) {
                record.put(field.getKey(), field.getValue() == null ? JSONObject.NULL : field.getValue());
            }
            Log.i(TAG, record.toString());
        } catch (Exception e) {
            Log.e(TAG, "can't send log", e);
        }
    }
}
