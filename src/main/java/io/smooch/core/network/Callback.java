/*
 * Receives the typed result of one request, including its status and headers, once the handler has
 * wrapped it.
 */
package io.smooch.core.network;

import io.smooch.core.model.response.ApiResponse;

public interface Callback<T extends ApiResponse> {

    void onResult(T response);
}
