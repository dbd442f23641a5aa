package com.syvitor.model;

/**
 * Process-wide holder of the auth token of the signed-in user. The network clients add the
 * Authorization header only while a token is set here.
 */
public class TokenData {

    private static TokenData instance = null;
    private static final Object lock = new Object();

    private volatile String token;

    private TokenData() {
    }

    public static TokenData getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new TokenData();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Forgets the token, so later requests go out without an Authorization header.
     */
    public void dispose() {
        token = null;
    }
}
