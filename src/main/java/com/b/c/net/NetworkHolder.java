/*
 * Holds the one shared NetworkManager, created when this class loads.
 */
package com.b.c.net;

public final class NetworkHolder {
    public static NetworkManager instance = new NetworkManager();
}
