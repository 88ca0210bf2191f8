/*
 * Reauthenticates the signed-in user with an email-link credential. The credential is wrapped once
 * in an EmailCredentialRequest at construction. createTask sends that request, or only its inner
 * credential on the legacy path. completeWithUser applies the same case-insensitive uid check as
 * ReauthenticateCredentialCall before reporting success.
 */
package app.auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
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
final class ReauthenticateEmailLinkCall extends AuthApiCall<AuthResult, com.google.firebase.auth.internal.UserTokenListener> {
    private final EmailCredentialRequest emailLinkCredential;

    public ReauthenticateEmailLinkCall(final EmailAuthCredential emailAuthCredential) {
        super(2);
        Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null or empty");
        // The request is built here, once, so every run of the task sends the same wrapper.
        this.emailLinkCredential = new EmailCredentialRequest(emailAuthCredential);
    }

    @Override
    public final void completeWithUser() {
        // createUser runs before the uid check, so an answer for a different user still builds an
        // AuthUser, which is then discarded.
        final AuthUser authUser = FirebaseAuthClient.createUser(this.app, super.accountInfo);
        // Only accept the result when it belongs to the same user
        if (this.user.getUid().equalsIgnoreCase(authUser.getUid())) {
            super.resultCallback.onTokenUpdated(super.tokenResponse, authUser);
            super.setResult(new UserAuthResult(authUser));
            return;
        }
        // On this path the result is never set and resultCallback is never called.
        this.setFailure(new Status(17024));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createTask() {
        // REQUEST_OBJECT_API is required only when neither useLegacyApi nor skipFeatureCheck is
        // set, and auto-resolution of missing features is off.
        return TaskApiCall.<AuthServiceClient, AuthResult>builder().setAutoResolveMissingFeatures(false).setFeatures((!super.useLegacyApi && !super.skipFeatureCheck) ? new Feature[] { FirebaseAuthFeatures.REQUEST_OBJECT_API } : null).run((authServiceClient, taskCompletionSource) -> {
            super.callbackWrapper = new ResultCallbackWrapper<>(this, taskCompletionSource);
            if (super.useLegacyApi) {
                authServiceClient.getService().reauthenticateWithEmail(this.emailLinkCredential.getCredential(), super.serviceCallback);
            }
            else {
                // This uses the same service entry as LinkEmailCredentialCall. The difference is
                // the user check above, and setUserToLink is never applied here.
                authServiceClient.getService().linkEmailCredential(this.emailLinkCredential, super.serviceCallback);
            }
        }).build();
    }

    /**
     * This name differs from LinkEmailCredentialCall's even though both use the same non-legacy
     * service entry.
     */
    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailLinkWithData";
    }
}
