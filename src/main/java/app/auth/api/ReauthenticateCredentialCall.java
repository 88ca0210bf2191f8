/*
 * Reauthenticates the signed-in user with any AuthCredential. The constructor converts the
 * credential into an IdpRequest and keeps it wrapped in a ReauthenticateRequest. createTask sends
 * either the wrapper or the bare IdpRequest, depending on useLegacyApi. completeWithUser accepts
 * the service's answer only when the returned user's uid matches the current one, ignoring case.
 */
package app.auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.FirebaseAuthFeatures;
import com.google.android.gms.internal.firebase_auth.ReauthenticateRequest;
import com.google.android.gms.internal.firebase_auth.IdpRequest;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.UserAuthResult;
import com.google.firebase.auth.internal.AuthUser;

@VisibleForTesting
final class ReauthenticateCredentialCall extends AuthApiCall<AuthResult, com.google.firebase.auth.internal.UserTokenListener> {
    private final ReauthenticateRequest credentialData;

    public ReauthenticateCredentialCall(final AuthCredential authCredential, final String str) {
        super(2);
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        // The conversion happens once, in the constructor, so both service paths send the same
        // IdpRequest instance.
        final IdpRequest request = com.google.firebase.auth.internal.CredentialConverter.toIdpRequest(authCredential, str);
        // setReturnSecureToken(false) is applied before the request is wrapped in ReauthenticateRequest.
        request.setReturnSecureToken(false);
        this.credentialData = new ReauthenticateRequest(request);
    }

    @Override
    public final void completeWithUser() {
        final AuthUser authUser = FirebaseAuthClient.createUser(this.app, super.accountInfo);
        // Only accept the result when it belongs to the same user
        if (this.user.getUid().equalsIgnoreCase(authUser.getUid())) {
            // Example: current uid "abc" and returned uid "ABC" match under equalsIgnoreCase and
            // complete the task; a returned "abd" falls through to the failure below.
            super.resultCallback.onTokenUpdated(super.tokenResponse, authUser);
            super.setResult(new UserAuthResult(authUser));
            return;
        }
        // On a mismatch neither the token listener nor setResult runs, so the other account's
        // token never reaches the listener; the task fails with status 17024.
        this.setFailure(new Status(17024));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createTask() {
        // Same feature requirement and wrapper setup as the link calls; the legacy branch requires
        // no feature because setFeatures then gets null.
        return TaskApiCall.<AuthServiceClient, AuthResult>builder().setAutoResolveMissingFeatures(false).setFeatures((!super.useLegacyApi && !super.skipFeatureCheck) ? new Feature[] { FirebaseAuthFeatures.REQUEST_OBJECT_API } : null).run((authServiceClient, taskCompletionSource) -> {
            super.callbackWrapper = new ResultCallbackWrapper<>(this, taskCompletionSource);
            if (super.useLegacyApi) {
                // The legacy path sends getIdpRequest() of the wrapper instead of the wrapper itself.
                authServiceClient.getService().reauthenticateWithData(this.credentialData.getIdpRequest(), super.serviceCallback);
            }
            else {
                authServiceClient.getService().reauthenticate(this.credentialData, super.serviceCallback);
            }
        }).build();
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithCredentialWithData";
    }
}
