/*
 * Gives each message type the string that getValue returns for it.
 */
package io.smooch.core;

/**
 * Message types, each sent as its string value.
 */
public enum MessageType {
    /**
     * The only constant; its value is location.
     */
    Location("location");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
