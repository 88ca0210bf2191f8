/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth.internal;

import com.google.android.gms.internal.firebase_auth.IdpRequest;
import com.google.firebase.auth.AuthCredential;

/** Turns a credential into the identity-provider request the service takes. */
public final class CredentialConverter {

    private CredentialConverter() {}

    public static IdpRequest toIdpRequest(AuthCredential credential, String tenant) {
        return new IdpRequest(credential.getProvider(), tenant);
    }
}
