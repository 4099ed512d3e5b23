/*
 * Binds ApiResponse to a MessageList body and passes status, headers and body straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.MessageList;

import java.util.Map;

public class ConversationResponse extends ApiResponse<MessageList> {

    public ConversationResponse(int status, Map<String, String> headers, MessageList body) {
        super(status, headers, body);
    }
}
