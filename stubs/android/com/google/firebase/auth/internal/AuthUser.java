/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth.internal;

/** A signed-in user: its id and its current ID token. */
public class AuthUser {

    private final String uid, idToken;

    public AuthUser(String uid, String idToken) {
        this.uid = uid;
        this.idToken = idToken;
    }

    /** The user's id. */
    public String getUid() {
        return uid;
    }

    /** The user's current ID token. */
    public String getIdToken() {
        return idToken;
    }
}
