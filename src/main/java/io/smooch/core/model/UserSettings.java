package io.smooch.core.model;

/**
 * Settings of the current user. Parsed from and written to JSON.
 */
public class UserSettings {
}
