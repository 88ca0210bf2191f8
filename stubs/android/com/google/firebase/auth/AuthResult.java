/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth;

/** The outcome of a sign-in or link: the signed-in user. */
public interface AuthResult {
    com.google.firebase.auth.internal.AuthUser getUser();
}
