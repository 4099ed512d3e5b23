/*
 * Holds a conversation's messages as a MessagePayload list, which getMessages returns as held,
 * without copying.
 */
package io.smooch.core.model;

import java.util.List;

/**
 * The messages of a conversation. Parsed from and written to JSON.
 */
public class MessageList {

    private List<MessagePayload> messages;

    public List<MessagePayload> getMessages() {
        return messages;
    }
}
