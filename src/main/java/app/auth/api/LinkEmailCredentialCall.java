package app.auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.FirebaseAuthFeatures;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

/**
 * Links an email credential to the current user. It completes the same way as the phone variant.
 */
@VisibleForTesting
final class LinkEmailCredentialCall extends AuthApiCall<AuthResult, com.google.firebase.auth.internal.UserTokenListener> {
    private final EmailAuthCredential emailCredential;

    public LinkEmailCredentialCall(final EmailAuthCredential emailAuthCredential) {
        super(2);
        this.emailCredential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    @Override
    public final void completeWithUser() {
        final zzn authUser = FirebaseAuthClient.createUser(this.app, super.accountInfo);
        super.resultCallback.onTokenUpdated(super.tokenResponse, authUser);
        super.setResult(new zzh(authUser));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createTask() {
        return TaskApiCall.<AuthServiceClient, AuthResult>builder().setAutoResolveMissingFeatures(false).setFeatures((!super.useLegacyApi && !super.skipFeatureCheck) ? new Feature[] { FirebaseAuthFeatures.REQUEST_OBJECT_API } : null).run((authServiceClient, taskCompletionSource) -> {
            super.callbackWrapper = new ResultCallbackWrapper<>(this, taskCompletionSource);
            // N1 is called with the current user before the zzdp is built, so the request is made
            // from the credential after that call. Keep it above the zzdp construction.
            this.emailCredential.N1(this.user);
            final zzdp request = new zzdp(this.emailCredential);
            if (super.useLegacyApi) {
                // The legacy path sends K1() of the request, not the request itself.
                authServiceClient.getService().reauthenticateWithEmail(request.K1(), super.serviceCallback);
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
