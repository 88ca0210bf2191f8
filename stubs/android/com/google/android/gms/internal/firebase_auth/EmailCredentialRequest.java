/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

/** An email credential request. */
public class EmailCredentialRequest implements Parcelable {

    private final com.google.firebase.auth.EmailAuthCredential credential;

    public EmailCredentialRequest(com.google.firebase.auth.EmailAuthCredential credential) {
        this.credential = credential;
    }

    /** The credential, for the legacy call. */
    public com.google.firebase.auth.EmailAuthCredential getCredential() {
        return credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelWriter.writeParcelable(out, credential);
    }
}
