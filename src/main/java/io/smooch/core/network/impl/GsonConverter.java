package io.smooch.core.network.impl;

import com.google.gson.Gson;

import io.smooch.core.network.ApiRequester;

public class GsonConverter implements ApiRequester.JsonConverter {

    private final Gson gson = new Gson();

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * A null or empty body gives null.
     */
    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
