/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/** A Play-services client bound to the auth service; the service's binder is used through
 *  FirebaseAuthServiceProxy. */
final class AuthServiceClientImpl extends GmsClient<FirebaseAuthService> implements AuthServiceClient {

    static final String DESCRIPTOR = "com.google.firebase.auth.api.internal.IFirebaseAuthService";

    AuthServiceClientImpl(Context context, Looper looper, ClientSettings settings, FirebaseAuthApiOptions options,
                          ConnectionCallbacks connected, OnConnectionFailedListener failed) {
        super(context, looper, 112, settings, connected, failed);
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.firebase.auth.api.gms.service.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected FirebaseAuthService createServiceInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof FirebaseAuthService ? (FirebaseAuthService) local : new FirebaseAuthServiceProxy(binder);
    }
}
