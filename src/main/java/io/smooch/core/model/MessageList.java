package io.smooch.core.model;

/**
 * The messages of a conversation. Parsed from and written to JSON.
 */
public class MessageList {
}
