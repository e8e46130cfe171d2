package com.zennofen.abriiz.lib;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through Gson. Reading fills every field of the model; writing sends only the fields marked
 * with Expose, so local-only state (ids, read flags) stays out of request bodies.
 */
public class Serializer {

    private static final Gson reader = new Gson();
    private static final Gson writer = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return reader.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return reader.fromJson(json, typeOfT);
    }

    public static String toJson(Object obj) {
        return writer.toJson(obj);
    }
}
