/*
 * Bundles a status code, the headers and a typed body; each subclass fixes the body type.
 */
package io.smooch.core.model.response;

import java.util.Map;

/**
 * A server answer: the HTTP status, the response headers and the parsed body.
 */
public class ApiResponse<T> {

    private final int status;
    /**
     * One value per header name, as the map type allows.
     */
    private final Map<String, String> headers;
    private final T body;

    public ApiResponse(int status, Map<String, String> headers, T body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }
}
