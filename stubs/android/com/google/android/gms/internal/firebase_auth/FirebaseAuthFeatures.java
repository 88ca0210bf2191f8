/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.android.gms.internal.firebase_auth;

import com.google.android.gms.common.Feature;

/** The service features a call may require. */
public final class FirebaseAuthFeatures {

    private FirebaseAuthFeatures() {}

    /** The request-object API (the non-legacy calls). */
    public static final Feature REQUEST_OBJECT_API = new Feature("firebase_auth_request_api", 1L);
}
