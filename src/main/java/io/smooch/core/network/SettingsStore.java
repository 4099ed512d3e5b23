/*
 * Persists SDK state as strings in Android SharedPreferences, JSON-encoding objects through its
 * converter. Each value lives at one of two levels: app level, in a file named after the app id
 * (retry configuration, JWT, user id), or user level, in a file named after app id and user id.
 * setAppId must run first, because it sets the app id that names every file and loads the cached
 * user id from the app-level file.
 */
package io.smooch.core.network;

import android.content.Context;
import android.content.SharedPreferences;

import io.smooch.core.model.AppUser;
import io.smooch.core.model.Conversation;
import io.smooch.core.model.RetryConfiguration;
import io.smooch.core.model.UserSettings;
import io.smooch.core.utils.StringUtils;

public final class SettingsStore {

    public interface JsonConverter {

        String toJson(Object object);

        <T> T fromJson(String json, Class<T> classOfT);
    }

    /**
     * Chooses the preferences file: AppIdLevel always uses the app file, UserIdLevel uses the
     * per-user file when a user id is known.
     */
    private enum StorageLevel {
        AppIdLevel,
        UserIdLevel
    }

    private final JsonConverter converter;
    private final Context context;

    private String appId;
    /**
     * Cached from the app-level "userId" entry by setAppId; nothing here writes that entry or
     * refreshes the cache later.
     */
    private String userId;

    public SettingsStore(Context context, JsonConverter converter) {
        this.converter = converter;
        this.context = context;
    }

    // User-level values go to a preferences file keyed by app id and user id, when a user id is known
    private SharedPreferences getPreferences(StorageLevel level) {
        // Example: app id "a1" with a known user id gives "a1:" followed by the normalised id;
        // with no user id, user-level values share the app-level file "a1".
        String preferencesName = !level.equals(StorageLevel.AppIdLevel) && !StringUtils.isEmpty(userId) ?
                appId + ":" + StringUtils.normalize(userId) : appId;
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    private String getString(String key, StorageLevel level) {
        return getPreferences(level).getString(key, null);
    }

    private void putString(String key, String value, StorageLevel level) {
        SharedPreferences.Editor editor = getPreferences(level).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later get in this process sees the new value.
        editor.apply();
    }

    /**
     * A missing entry hands null to the converter, and its result is returned as is.
     */
    public RetryConfiguration getRetryConfiguration() {
        return converter.fromJson(
                getString("retryConfiguration", StorageLevel.AppIdLevel),
                RetryConfiguration.class
        );
    }

    public void setRetryConfiguration(RetryConfiguration retry) {
        putString("retryConfiguration", converter.toJson(retry), StorageLevel.AppIdLevel);
    }

    public void setUserSettings(UserSettings settings) {
        putString("userSettings", converter.toJson(settings), StorageLevel.UserIdLevel);
    }

    public void setAppUserLocal(AppUser user) {
        putString("appUserLocal", converter.toJson(user), StorageLevel.UserIdLevel);
    }

    public void setConversation(Conversation conversation) {
        putString("conversation", converter.toJson(conversation), StorageLevel.UserIdLevel);
    }

    /**
     * The JWT is kept at app level, so it survives a change of user id, while the session token is
     * kept per user.
     */
    public void setJwt(String jwt) {
        putString("jwt", jwt, StorageLevel.AppIdLevel);
    }

    public UserSettings getUserSettings() {
        return converter.fromJson(getString("userSettings", StorageLevel.UserIdLevel), UserSettings.class);
    }

    public void setSessionToken(String sessionToken) {
        putString("sessionToken", sessionToken, StorageLevel.UserIdLevel);
    }

    public void setAppUser(AppUser user) {
        putString("appUser", converter.toJson(user), StorageLevel.UserIdLevel);
    }

    public AppUser getAppUserLocal() {
        return converter.fromJson(getString("appUserLocal", StorageLevel.UserIdLevel), AppUser.class);
    }

    /**
     * Null or empty ids are ignored, keeping the previous app id and user. appId is assigned
     * before getUserId because that read uses a file named by appId.
     */
    public void setAppId(String appId) {
        if (!StringUtils.isEmpty(appId)) {
            this.appId = appId;
            this.userId = getUserId();
        }
    }

    public AppUser getAppUser() {
        return converter.fromJson(getString("appUser", StorageLevel.UserIdLevel), AppUser.class);
    }

    public Conversation getConversation() {
        return converter.fromJson(getString("conversation", StorageLevel.UserIdLevel), Conversation.class);
    }

    public String getJwt() {
        return getString("jwt", StorageLevel.AppIdLevel);
    }

    public String getSessionToken() {
        return getString("sessionToken", StorageLevel.UserIdLevel);
    }

    /**
     * Reads from preferences on each call, unlike the userId field cached by setAppId.
     */
    public String getUserId() {
        return getString("userId", StorageLevel.AppIdLevel);
    }

}
