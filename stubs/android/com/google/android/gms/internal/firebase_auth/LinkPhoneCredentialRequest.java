/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

/** A request to link a phone credential to a user (by ID token). */
public class LinkPhoneCredentialRequest implements Parcelable {

    private final String idToken;
    private final com.google.firebase.auth.PhoneAuthCredential credential;

    public LinkPhoneCredentialRequest(String idToken, com.google.firebase.auth.PhoneAuthCredential credential) {
        this.idToken = idToken;
        this.credential = credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(idToken);
        ParcelWriter.writeParcelable(out, credential);
    }
}
