/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;

/** A connected client of the auth service. */
public interface AuthServiceClient extends Api.Client {
    FirebaseAuthService getService() throws DeadObjectException;
}
