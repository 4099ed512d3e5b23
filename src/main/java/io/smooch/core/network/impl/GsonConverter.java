/*
 * Turns objects into JSON text and back through one Gson instance kept for the converter's life;
 * only malformed JSON becomes null, while any other Gson error still reaches the caller.
 */
package io.smooch.core.network.impl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.smooch.core.network.ApiRequester;

public class GsonConverter implements ApiRequester.JsonConverter {

    private final Gson gson = new Gson();

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * A null or empty body, or one that isn't JSON, gives null.
     */
    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
