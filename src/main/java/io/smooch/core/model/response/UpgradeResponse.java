/*
 * Binds ApiResponse to an UpgradeData body and passes status, headers and body straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.UpgradeData;

import java.util.Map;

public class UpgradeResponse extends ApiResponse<UpgradeData> {

    public UpgradeResponse(int status, Map<String, String> headers, UpgradeData body) {
        super(status, headers, body);
    }
}
