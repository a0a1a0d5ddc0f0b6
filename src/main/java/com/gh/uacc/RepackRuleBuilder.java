package com.gh.uacc;

import com.gh.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON rule set for a repack: a "rules" array plus an optional "destApk" target.
 */
public class RepackRuleBuilder {

    private static final String TAG = RepackRuleBuilder.class.getSimpleName();

    private JSONObject ruleConfig;

    public RepackRuleBuilder() {
        try {
            // Starts with an empty rules array so every add method can append to it without a null
            // check.
            ruleConfig = new JSONObject("{\"rules\":\n" +
                    "[]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RepackRuleBuilder setDestApk(String destApk) {
        try {
            ruleConfig.put("destApk", destApk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Action 0 adds localName to the archive as zipEntryName; compress is stored as given.
     */
    public RepackRuleBuilder addAddRule(String localName, String zipEntryName, int compress) {
        JSONObject add = new JSONObject();
        try {
            add.put("action", 0);
            add.put("localName", localName);
            add.put("zipEntryName", zipEntryName);
            add.put("compress", compress);
            // Rules are appended in call order.
            ruleConfig.getJSONArray("rules").put(add);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns the live object, so later builder calls still change what the caller holds.
     */
    public JSONObject build() {
        LogUtils.log(TAG, ruleConfig);
        return ruleConfig;
    }

    /**
     * Action 2 removes zipEntryName.
     */
    public RepackRuleBuilder addDeleteRule(String zipEntryName) {
        JSONObject delete = new JSONObject();
        try {
            delete.put("action", 2);
            delete.put("zipEntryName", zipEntryName);
            ruleConfig.getJSONArray("rules").put(delete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Action 1 moves oldEntryName to newEntryName, with its own compress value.
     */
    public RepackRuleBuilder addRenameRule(String oldEntryName, String newEntryName, int compress) {
        JSONObject rename = new JSONObject();
        try {
            rename.put("action", 1);
            rename.put("oldEntryName", oldEntryName);
            rename.put("newEntryName", newEntryName);
            rename.put("compress", compress);
            ruleConfig.getJSONArray("rules").put(rename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Action 3 carries only a key string.
     */
    public RepackRuleBuilder addKeyRule(String key) {
        JSONObject keyRule = new JSONObject();
        try {
            keyRule.put("action", 3);
            keyRule.put("key", key);
            ruleConfig.getJSONArray("rules").put(keyRule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
