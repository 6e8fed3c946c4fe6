/*
 * One Gson instance, created with the lazy singleton, does every conversion. Gson keeps no
 * per-call state, so the shared instance serves all callers.
 */
package com.ralnebex.redpacketsdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Converts beans to and from JSON by their field names.
 */
public class JsonSerializer {

    private static JsonSerializer instance;
    private final Gson gson = new Gson();

    private JsonSerializer() {
    }

    public static synchronized JsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T deserialize(String json, Type type) {
        // type may be a generic Type from a TypeToken, which keeps the element type of a list.
        return gson.fromJson(json, type);
    }
}
