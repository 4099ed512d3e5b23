/*
 * Wraps a single AppUser, read through getAppUser, with no setter in this class.
 */
package io.smooch.core.model;

/**
 * The app user returned by login and user requests.
 */
public class AppUserData {

    private AppUser appUser;

    public AppUser getAppUser() {
        return appUser;
    }
}
