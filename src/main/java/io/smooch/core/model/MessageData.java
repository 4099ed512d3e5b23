/*
 * Wraps the server's copy of one sent message as a MessagePayload, read through getMessage.
 */
package io.smooch.core.model;

/**
 * The sent message as the server returns it. Parsed from and written to JSON.
 */
public class MessageData {

    private MessagePayload message;

    public MessagePayload getMessage() {
        return message;
    }
}
