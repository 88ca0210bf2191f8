/*
 * Factory that Google Play services uses, through the Api definition in AuthClientHolder, to
 * create an AuthServiceClientImpl from a context, looper, client settings, connection listeners
 * and options.
 */
package app.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class FirebaseAuthClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings clientSettings, final Object o,
                                        final ConnectionCallbacks connectionCallbacks, final OnConnectionFailedListener onConnectionFailedListener) {
        // The options arrive as a plain Object and are cast here; any other options type fails
        // with ClassCastException.
        return new AuthServiceClientImpl(context, looper, clientSettings, (FirebaseAuthApiOptions)o, connectionCallbacks, onConnectionFailedListener);
    }
}
