/*
 * Binds ApiResponse to Void and always stores a null body, keeping only status and headers.
 */
package io.smooch.core.model.response;

import java.util.Map;

/**
 * An answer whose body is not read.
 */
public class EmptyResponse extends ApiResponse<Void> {

    public EmptyResponse(int status, Map<String, String> headers) {
        super(status, headers, null);
    }
}
