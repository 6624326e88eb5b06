/*
 * Starts a login and registers the LoginListener objects that receive its outcome.
 */
package com.b.c.api;

public interface LoginClient {
    int login(String serverList, String userId, String accessToken, String appId);

    boolean addListener(LoginListener listener);

    void removeListener(LoginListener listener);
}
