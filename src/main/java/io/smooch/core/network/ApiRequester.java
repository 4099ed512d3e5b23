/*
 * Central dispatcher: ApiClient and StripeClient give it a path suffix, a body and a handler, and
 * it prefixes the base path, attaches the current headers and delegates to a Transport. post and
 * put default to JSON, postWithFormat and putWithFormat take an explicit body format, and postForm
 * goes through the transport's form call. The converter is read by callers in the package to
 * serialise parts and parse replies.
 */
package io.smooch.core.network;

import java.util.HashMap;
import java.util.Map;

public class ApiRequester {

    public interface Transport {

        void execute(String url, Map<String, String> headers, Object payload, ResponseHandler responseHandler, BodyFormat format);

        void executeForm(String url, Map<String, String> headers, Map<String, Object> payload, ResponseHandler responseHandler);

        void executePut(String url, Map<String, String> headers, Object body, ResponseHandler responseHandler, BodyFormat format);

    }

    public interface JsonConverter {

        String toJson(Object object);

        <T> T fromJson(String json, Class<T> classOfT);
    }

    public interface ResponseHandler {

        void onResponse(int status, Map<String, String> headers, String body);

    }

    public enum BodyFormat {
        JSON, URL_ENCODED, MULTIPART_FORM_DATA
    }

    protected final Transport transport;
    protected final JsonConverter converter;
    /**
     * Empty by default, so suffixes go out unchanged until setBasePath is called; one value
     * applies to every request made through this instance.
     */
    private String basePath;
    private Map<String, String> headers;

    public ApiRequester(JsonConverter converter, Transport transport) {
        this.converter = converter;
        this.transport = transport;
        this.basePath = "";
    }

    /**
     * With no headers set, each call returns a new empty map, so edits to it are lost; once set,
     * the stored map itself is returned and sent.
     */
    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<String, String>() : headers;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * JSON-bodied POST; the body format tells the transport how to encode the payload.
     */
    protected void post(String urlSuffix, Object payload, ResponseHandler responseHandler) {
        postWithFormat(urlSuffix, payload, responseHandler, BodyFormat.JSON);
    }

    protected void postWithFormat(String urlSuffix, Object payload, ResponseHandler responseHandler, BodyFormat format) {
        transport.execute(basePath + urlSuffix, getHeaders(), payload, responseHandler, format);
    }

    /**
     * Form-style request through the transport's separate form call; the payload may be null, as
     * getConfig passes.
     */
    protected void postForm(String urlSuffix, Map<String, Object> formPayload, ResponseHandler responseHandler) {
        transport.executeForm(basePath + urlSuffix, getHeaders(), formPayload, responseHandler);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * PUT through the same base path and headers as post, defaulting to a JSON body.
     */
    protected void put(String urlSuffix, Object payload, ResponseHandler responseHandler) {
        putWithFormat(urlSuffix, payload, responseHandler, BodyFormat.JSON);
    }

    protected void putWithFormat(String urlSuffix, Object payload, ResponseHandler responseHandler, BodyFormat format) {
        transport.executePut(basePath + urlSuffix, getHeaders(), payload, responseHandler, format);
    }
}
