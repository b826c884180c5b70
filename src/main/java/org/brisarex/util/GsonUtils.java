/*
 * Shares one default Gson for JSON parsing; every method locks on the GsonUtils class, so parses
 * from different threads run one at a time.
 */
package org.brisarex.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class GsonUtils {

    public static volatile Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static <T> T fromJsonString(final String json, Type type) {
        synchronized (GsonUtils.class) {
            // T is unchecked: the caller's target type decides it, and a mismatch fails only where
            // the result is used.
            return gson.fromJson(json, type);
        }
    }

    public static <T> T fromJsonElement(final JsonElement json, Type type) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(json, type);
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(json, classOfT);
        }
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(json, typeOfT);
        }
    }

}
