/*
 * Stand-in for the in-house log-upload library com.gh.loghub, which no registry serves: one log
 * record, its time in Unix seconds and its fields in the order they were put.
 */
package com.gh.loghub;

import java.util.LinkedHashMap;
import java.util.Map;

public class LgLOG {
    final int time;
    final Map<String, String> contents = new LinkedHashMap<>();

    public LgLOG(int time) {
        this.time = time;
    }

    public void put(String key, String value) {
        contents.put(key, value);
    }
}
