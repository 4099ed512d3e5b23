/*
 * Pairs the app's user id with the server's id and picks which one goes into request paths.
 */
package io.smooch.core.model;

/**
 * The app user: the id the app gives it and the id the server gives it.
 */
public class AppUser {

    private String userId;
    private String appUserId;

    public AppUser(String userId, String appUserId) {
        this.userId = userId;
        this.appUserId = appUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    /**
     * The id that names the user in request paths: the server's id once known, else the app's.
     */
    public String getPathId() {
        // Example: with userId u1 and appUserId null this returns u1; once appUserId is set,
        // appUserId is returned instead.
        return appUserId != null ? appUserId : userId;
    }
}
