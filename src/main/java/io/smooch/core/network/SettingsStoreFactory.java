/*
 * Builds a SettingsStore for the given context with the Gson-based settings converter.
 */
package io.smooch.core.network;

import android.content.Context;

import io.smooch.core.network.impl.GsonSettingsConverter;

public final class SettingsStoreFactory {

    public static SettingsStore createStore(Context context) {
        return new SettingsStore(context, new GsonSettingsConverter());
    }
}
