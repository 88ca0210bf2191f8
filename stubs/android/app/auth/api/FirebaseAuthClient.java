/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

import android.content.Context;

import com.google.android.gms.internal.firebase_auth.AccountInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.internal.AuthUser;

/** The auth client of one app and API key. */
public class FirebaseAuthClient {

    final Context context;
    final FirebaseAuthApiOptions options;

    FirebaseAuthClient(Context context, FirebaseAuthApiOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The user the service's account info describes. */
    static AuthUser createUser(FirebaseApp app, AccountInfo accountInfo) {
        return new AuthUser(accountInfo.uid, null);
    }
}
