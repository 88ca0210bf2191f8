/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

/** An identity-provider request made from a credential. */
public class IdpRequest implements Parcelable {

    public final String provider;
    public final String tenant;
    private boolean returnSecureToken = true;

    public IdpRequest(String provider, String tenant) {
        this.provider = provider;
        this.tenant = tenant;
    }

    /** Whether the reply carries a refresh token. */
    public IdpRequest setReturnSecureToken(boolean returnSecureToken) {
        this.returnSecureToken = returnSecureToken;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(provider);
        out.writeString(tenant);
        out.writeInt(returnSecureToken ? 1 : 0);
    }
}
