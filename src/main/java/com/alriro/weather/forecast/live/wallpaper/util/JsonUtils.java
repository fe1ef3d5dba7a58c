/*
 * Parses a JSON string into an instance of a given class with Gson. It returns null for null input
 * or malformed JSON instead of throwing.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            // Wraps the class in a ParameterizedType whose raw type and single type argument are
            // both clazz, and Gson deserializes against that type.
            return new Gson().fromJson(json, new ParameterizedTypeImpl(clazz));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A minimal ParameterizedType with one raw type, one argument and no owner type.
     */
    public static class ParameterizedTypeImpl<T> implements ParameterizedType {
        private Class<T> clazz;

        public ParameterizedTypeImpl(Class<T> clz) {
            this.clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.clazz};
        }

        @Override
        public Type getRawType() {
            return this.clazz;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
