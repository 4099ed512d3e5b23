/*
 * Checks that SettingsStore keeps the jwt per app id, and the session token and app user per app
 * id and user id. It stores them in shared preferences that a new store for the same app id reads
 * back.
 */
package io.smooch.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import io.smooch.core.model.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void keepsValuesPerAppIdAndPerUserIdAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences app1 = context.getSharedPreferences("app1", Context.MODE_PRIVATE);
        // The user id saved in the app's own preferences names the per-user file: "jé/1" maps to
        // "app1:je_1", which is read directly below.
        app1.edit().putString("userId", "jé/1").commit();
        SettingsStore store = SettingsStoreFactory.createStore(context);
        store.setAppId("app1");
        store.setJwt("jwt1");
        store.setSessionToken("token1");
        store.setAppUser(new AppUser("jé/1", "au1"));

        SettingsStore again = SettingsStoreFactory.createStore(context);
        again.setAppId("app1");
        assertEquals("jwt1", again.getJwt());
        assertEquals("token1", again.getSessionToken());
        assertEquals("au1", again.getAppUser().getAppUserId());
        assertEquals("token1", context.getSharedPreferences("app1:je_1", Context.MODE_PRIVATE).getString("sessionToken", null));

        // With another saved user id, a fresh store sees the same jwt but no session token or app
        // user.
        app1.edit().putString("userId", "u2").commit();
        SettingsStore other = SettingsStoreFactory.createStore(context);
        other.setAppId("app1");
        assertEquals("jwt1", other.getJwt());
        assertNull(other.getSessionToken());
        assertNull(other.getAppUser());
        // setAppId also switches an existing store, and app2 has no jwt.
        other.setAppId("app2");
        assertNull(other.getJwt());
    }
}
