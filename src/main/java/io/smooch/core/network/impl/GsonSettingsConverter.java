package io.smooch.core.network.impl;

import io.smooch.core.network.SettingsStore;

/**
 * The settings store's JSON, through the same Gson as the requester's; a value never stored
 * (null) gives null.
 */
public class GsonSettingsConverter extends GsonConverter implements SettingsStore.JsonConverter {
}
