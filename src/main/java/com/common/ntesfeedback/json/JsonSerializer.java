/*
 * Wraps one shared Gson instance for turning JSON text into the app's objects.
 */
package com.common.ntesfeedback.json;

import com.google.gson.Gson;

/**
 * Turns JSON text into the app's objects (Gson).
 */
public class JsonSerializer {
    private static final JsonSerializer instance = new JsonSerializer();
    private final Gson gson = new Gson();

    public static JsonSerializer getInstance() {
        return instance;
    }

    /**
     * Gson returns null for empty text, which AutoReplyRequest treats as a failed parse.
     */
    public <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
