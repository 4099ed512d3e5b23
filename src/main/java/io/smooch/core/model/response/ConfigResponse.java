/*
 * Binds ApiResponse to an AppConfig body, passing everything straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.AppConfig;

import java.util.Map;

public class ConfigResponse extends ApiResponse<AppConfig> {

    public ConfigResponse(int status, Map<String, String> headers, AppConfig body) {
        super(status, headers, body);
    }
}
