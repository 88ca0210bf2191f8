/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth;

import android.os.Parcel;

import com.google.firebase.auth.internal.AuthUser;

/** An email address with a password or a sign-in link; when linking, the user it goes to. */
public class EmailAuthCredential extends AuthCredential {

    private final String email, secret;
    private String userIdToken;

    public EmailAuthCredential(String email, String secret) {
        this.email = email;
        this.secret = secret;
    }

    @Override
    public String getProvider() {
        return "password";
    }

    /** Names the user this credential is to be linked to. */
    public void setUserToLink(AuthUser user) {
        userIdToken = user.getIdToken();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(secret);
        out.writeString(userIdToken);
    }
}
