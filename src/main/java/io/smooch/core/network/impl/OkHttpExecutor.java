/*
 * Each public entry point builds a POST or PUT request and passes it to send, which copies the
 * caller's headers onto it and enqueues it on the one shared client. execute and executePut get
 * their body from toBody by the given format, while executeForm builds its own form from the map.
 * The injected converter is used only for JSON bodies. The handler is called later, on OkHttp's
 * dispatcher thread, not on the thread that made the request.
 */
package io.smooch.core.network.impl;

import android.util.Log;

import io.smooch.core.network.ApiRequester;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests with OkHttp on its own threads and hands status, headers and body of each answer
 * to the response handler. A request that gets no answer is handed on as status 0 with no body.
 */
public class OkHttpExecutor implements ApiRequester.Transport {

    /**
     * RequestBody.create encodes the converter's string in the charset named here, UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final ApiRequester.JsonConverter converter;
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public OkHttpExecutor(ApiRequester.JsonConverter converter) {
        this.converter = converter;
    }

    @Override
    public void execute(String url, Map<String, String> headers, Object payload, ApiRequester.ResponseHandler responseHandler, ApiRequester.BodyFormat format) {
        send(new Request.Builder().url(url).post(toBody(payload, format)), headers, responseHandler);
    }

    /**
     * Posts the map URL-encoded; a null map is sent as an empty form.
     */
    @Override
    public void executeForm(String url, Map<String, String> headers, Map<String, Object> payload, ApiRequester.ResponseHandler responseHandler) {
        FormBody.Builder form = new FormBody.Builder();
        if (payload != null) {
            for (Map.Entry<String, Object> entry : payload.entrySet()) {
                // String.valueOf turns each value into text, so 3 goes out as 3 and a null value
                // as the text null.
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        send(new Request.Builder().url(url).post(form.build()), headers, responseHandler);
    }

    @Override
    public void executePut(String url, Map<String, String> headers, Object body, ApiRequester.ResponseHandler responseHandler, ApiRequester.BodyFormat format) {
        send(new Request.Builder().url(url).put(toBody(body, format)), headers, responseHandler);
    }

    /**
     * JSON payloads are converted here; URL-encoded and multipart payloads come built (FormBody,
     * MultipartBody).
     */
    private RequestBody toBody(Object payload, ApiRequester.BodyFormat format) {
        if (format == ApiRequester.BodyFormat.JSON) {
            return RequestBody.create(JSON, converter.toJson(payload));
        }
        // Any other format uses the payload as it stands; one that is not a RequestBody throws
        // ClassCastException here, before any request is sent.
        return (RequestBody) payload;
    }

    private void send(Request.Builder request, Map<String, String> headers, final ApiRequester.ResponseHandler responseHandler) {
        // headers must not be null; header replaces earlier values of the same name, so each key
        // gives exactly one header.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("SmoochApiClient", "Request to " + call.request().url() + " failed", e);
                responseHandler.onResponse(0, new HashMap<String, String>(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> responseHeaders = new HashMap<>();
                // A header repeated in the answer keeps only its last value, since
                // response.header(name) returns the last one.
                for (String name : response.headers().names()) {
                    responseHeaders.put(name, response.header(name));
                }
                // Error statuses such as 404 arrive here too, not in onFailure, so the handler
                // must judge the code itself; string() reads the whole body into memory.
                responseHandler.onResponse(response.code(), responseHeaders, response.body().string());
            }
        });
    }
}
