package io.smooch.core.model;

/**
 * The stored conversation of the current user. Parsed from and written to JSON.
 */
public class Conversation {
}
