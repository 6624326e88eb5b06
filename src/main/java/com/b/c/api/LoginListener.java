/*
 * Receives either a login result code or a redirect address.
 */
package com.b.c.api;

public interface LoginListener {
    void onLogin(int code);

    void onRedirect(String redirectUrl);
}
