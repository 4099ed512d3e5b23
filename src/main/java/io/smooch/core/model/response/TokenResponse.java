/*
 * Binds ApiResponse to a CardToken body, passing everything straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.CardToken;

import java.util.Map;

public class TokenResponse extends ApiResponse<CardToken> {

    public TokenResponse(int status, Map<String, String> headers, CardToken body) {
        super(status, headers, body);
    }
}
