package io.smooch.core.network;

import android.content.Context;

import io.smooch.core.network.impl.GsonSettingsConverter;

public final class SettingsStoreFactory {

    /**
     * Each call builds a new store with its own converter.
     */
    public static SettingsStore createStore(Context context) {
        SettingsStore.JsonConverter converter = new GsonSettingsConverter();
        return new SettingsStore(context, converter);
    }
}
