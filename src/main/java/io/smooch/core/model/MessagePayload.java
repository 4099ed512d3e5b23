/*
 * Carries one message's author id, text, type, coordinates, payload string and metadata, all fixed
 * at construction and read through getters.
 */
package io.smooch.core.model;

import java.util.Map;

/**
 * What the user typed or chose, as sent in a message.
 */
public class MessagePayload {

    private final String authorId;
    private final String text;
    private final String type;
    private final Map<String, Object> coordinates;
    private final String payload;
    private final Map<String, Object> metadata;

    /**
     * Every argument is stored as given, with no null checks, and both maps are kept by reference,
     * so changes the caller makes later show through the getters.
     */
    public MessagePayload(String authorId, String text, String type, Map<String, Object> coordinates,
                          String payload, Map<String, Object> metadata) {
        this.authorId = authorId;
        this.text = text;
        this.type = type;
        this.coordinates = coordinates;
        this.payload = payload;
        this.metadata = metadata;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getCoordinates() {
        return coordinates;
    }

    public String getPayload() {
        return payload;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
