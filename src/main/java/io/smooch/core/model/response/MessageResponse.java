/*
 * Binds ApiResponse to a MessageData body and passes status, headers and body straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.MessageData;

import java.util.Map;

public class MessageResponse extends ApiResponse<MessageData> {

    public MessageResponse(int status, Map<String, String> headers, MessageData body) {
        super(status, headers, body);
    }
}
