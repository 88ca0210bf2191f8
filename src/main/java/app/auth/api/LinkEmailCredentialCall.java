/*
 * Links an email credential to the signed-in user as a task-based Google Play services call.
 * createTask builds a TaskApiCall that, when run with a connected AuthServiceClient, attaches the
 * current user to the credential, wraps it in an EmailCredentialRequest and sends it through the
 * legacy or the request-object service entry. Once the base call holds accountInfo and
 * tokenResponse, completeWithUser rebuilds the user, notifies the token listener and completes the
 * task with a UserAuthResult.
 */
package app.auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.FirebaseAuthFeatures;
import com.google.android.gms.internal.firebase_auth.EmailCredentialRequest;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.UserAuthResult;
import com.google.firebase.auth.internal.AuthUser;

@VisibleForTesting
final class LinkEmailCredentialCall extends AuthApiCall<AuthResult, com.google.firebase.auth.internal.UserTokenListener> {
    private final EmailAuthCredential emailCredential;

    public LinkEmailCredentialCall(final EmailAuthCredential emailAuthCredential) {
        super(2);
        // A null credential fails here with the given message, before any task is built.
        this.emailCredential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    /**
     * There is no uid check here, unlike the reauthenticate calls. The listener is told about the
     * new token before setResult completes the task.
     */
    @Override
    public final void completeWithUser() {
        final AuthUser authUser = FirebaseAuthClient.createUser(this.app, super.accountInfo);
        super.resultCallback.onTokenUpdated(super.tokenResponse, authUser);
        super.setResult(new UserAuthResult(authUser));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createTask() {
        // Auto-resolution of missing features is off. REQUEST_OBJECT_API is required only when
        // neither useLegacyApi nor skipFeatureCheck is set; otherwise setFeatures gets null and no
        // feature is required.
        return TaskApiCall.<AuthServiceClient, AuthResult>builder().setAutoResolveMissingFeatures(false).setFeatures((!super.useLegacyApi && !super.skipFeatureCheck) ? new Feature[] { FirebaseAuthFeatures.REQUEST_OBJECT_API } : null).run((authServiceClient, taskCompletionSource) -> {
            // A new wrapper is created on every run and tied to that run's TaskCompletionSource,
            // replacing any earlier one.
            super.callbackWrapper = new ResultCallbackWrapper<>(this, taskCompletionSource);
            // setUserToLink is called with the current user before the EmailCredentialRequest is built, so the request is made
            // from the credential after that call. Keep it above the EmailCredentialRequest construction.
            this.emailCredential.setUserToLink(this.user);
            final EmailCredentialRequest request = new EmailCredentialRequest(this.emailCredential);
            if (super.useLegacyApi) {
                // The legacy path sends getCredential() of the request, not the request itself.
                authServiceClient.getService().reauthenticateWithEmail(request.getCredential(), super.serviceCallback);
            }
            else {
                authServiceClient.getService().linkEmailCredential(request, super.serviceCallback);
            }
        }).build();
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }
}
