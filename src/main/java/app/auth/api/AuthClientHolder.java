/*
 * Holds the static Api definition that pairs a client key with FirebaseAuthClientBuilder, so
 * Google Play services can build AuthServiceClientImpl instances configured by
 * FirebaseAuthApiOptions. newClient instead creates a FirebaseAuthClient directly, without going
 * through that Api.
 */
package app.auth.api;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class AuthClientHolder {
    private static final Api.ClientKey<AuthServiceClient> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<AuthServiceClient, FirebaseAuthApiOptions> CLIENT_BUILDER;
    public static final Api<FirebaseAuthApiOptions> FIREBASE_AUTH_API;

    static {
        CLIENT_KEY = new Api.ClientKey<AuthServiceClient>();
        CLIENT_BUILDER = new FirebaseAuthClientBuilder();
        // The key and builder are assigned first because the Api constructor receives them; moving
        // this line above them would pass nulls.
        FIREBASE_AUTH_API = new Api<FirebaseAuthApiOptions>("InternalFirebaseAuth.FIREBASE_AUTH_API", AuthClientHolder.CLIENT_BUILDER, AuthClientHolder.CLIENT_KEY);
    }

    public static FirebaseAuthClient newClient(final Context context, final FirebaseAuthApiOptions firebaseAuthApiOptions) {
        return new FirebaseAuthClient(context, firebaseAuthApiOptions);
    }
}
