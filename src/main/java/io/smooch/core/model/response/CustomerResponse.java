/*
 * Binds ApiResponse to a CustomerData body and passes status, headers and body straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.CustomerData;

import java.util.Map;

public class CustomerResponse extends ApiResponse<CustomerData> {

    public CustomerResponse(int status, Map<String, String> headers, CustomerData body) {
        super(status, headers, body);
    }
}
