/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AuthResult;

/** The result of a sign-in or link: the user. */
public class UserAuthResult implements AuthResult {

    private final AuthUser user;

    public UserAuthResult(AuthUser user) {
        this.user = user;
    }

    @Override
    public AuthUser getUser() {
        return user;
    }
}
