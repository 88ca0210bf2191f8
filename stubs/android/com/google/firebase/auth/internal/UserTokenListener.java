/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth.internal;

import com.google.android.gms.internal.firebase_auth.TokenResponse;

/** Hears a user's new token after a call succeeds (the client keeps it as the current user). */
public interface UserTokenListener {
    void onTokenUpdated(TokenResponse token, AuthUser user);
}
