/*
 * The constructor rejects a null credential. createTask sends the credential with the current
 * user's ID token, either as two separate arguments or inside a request object, and
 * completeWithUser turns the service's account info and token response into the task result. The
 * feature requirement and callback wrapper setup are the same as in the other call classes here.
 */
package app.auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.FirebaseAuthFeatures;
import com.google.android.gms.internal.firebase_auth.LinkPhoneCredentialRequest;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.UserAuthResult;
import com.google.firebase.auth.internal.AuthUser;

/**
 * Links a phone credential to the current user. On success the task yields a UserAuthResult wrapping a user
 * rebuilt from the returned account info.
 */
@VisibleForTesting
final class LinkPhoneCredentialCall extends AuthApiCall<AuthResult, com.google.firebase.auth.internal.UserTokenListener> {
    private final PhoneAuthCredential credential;

    public LinkPhoneCredentialCall(final PhoneAuthCredential phoneAuthCredential) {
        super(2);
        this.credential = Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
    }

    @Override
    public final void completeWithUser() {
        // No uid comparison happens here, so whatever account info the service returns becomes the
        // result and reaches the token listener.
        final AuthUser authUser = FirebaseAuthClient.createUser(this.app, super.accountInfo);
        super.resultCallback.onTokenUpdated(super.tokenResponse, authUser);
        super.setResult(new UserAuthResult(authUser));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createTask() {
        // this.user is read when the task runs, not when it is built. It must be set by then,
        // because a null user throws NullPointerException at getIdToken.
        return TaskApiCall.<AuthServiceClient, AuthResult>builder().setAutoResolveMissingFeatures(false).setFeatures((!super.useLegacyApi && !super.skipFeatureCheck) ? new Feature[] { FirebaseAuthFeatures.REQUEST_OBJECT_API } : null).run((apiMethodImpl, taskCompletionSource) -> {
            super.callbackWrapper = new ResultCallbackWrapper<>(this, taskCompletionSource);
            if (super.useLegacyApi) {
                // The legacy path passes getIdToken() and the credential as separate arguments; the other
                // path wraps the same pair in a LinkPhoneCredentialRequest.
                apiMethodImpl.getService().linkPhoneCredential(this.user.getIdToken(), this.credential, super.serviceCallback);
            }
            else {
                apiMethodImpl.getService().linkWithCredential(new LinkPhoneCredentialRequest(this.user.getIdToken(), this.credential), super.serviceCallback);
            }
        }).build();
    }

    /**
     * Both service paths report this same operation name.
     */
    @Override
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }
}
