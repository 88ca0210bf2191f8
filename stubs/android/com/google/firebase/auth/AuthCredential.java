/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth;

import android.os.Parcelable;

/** A proof of identity from one sign-in provider. */
public abstract class AuthCredential implements Parcelable {

    public abstract String getProvider();

    @Override
    public int describeContents() {
        return 0;
    }
}
