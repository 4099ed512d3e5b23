/*
 * Binds ApiResponse to an AppUserData body and passes status, headers and body straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.AppUserData;

import java.util.Map;

public class AppUserResponse extends ApiResponse<AppUserData> {

    public AppUserResponse(int status, Map<String, String> headers, AppUserData body) {
        super(status, headers, body);
    }
}
