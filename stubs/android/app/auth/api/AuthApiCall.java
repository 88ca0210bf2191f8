/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.firebase_auth.ProfileResponse;
import com.google.android.gms.internal.firebase_auth.SmsCodeResponse;
import com.google.android.gms.internal.firebase_auth.ProvidersResponse;
import com.google.android.gms.internal.firebase_auth.AccountInfo;
import com.google.android.gms.internal.firebase_auth.TokenResponse;
import com.google.android.gms.internal.firebase_auth.UserInfoResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.UserTokenListener;
import com.google.firebase.auth.internal.AuthUser;

/**
 * One call to the auth service for the current user: the service answers on serviceCallback; an
 * account reply completes the call with the user (completeWithUser), an error status fails it.
 */
abstract class AuthApiCall<ResultT, CallbackT extends UserTokenListener> {

    final int kind;
    FirebaseApp app;
    AuthUser user;
    CallbackT resultCallback;
    boolean useLegacyApi, skipFeatureCheck;
    TokenResponse tokenResponse;
    AccountInfo accountInfo;
    ResultCallbackWrapper<ResultT> callbackWrapper;

    final AuthCallback serviceCallback = new AuthCallback() {
        @Override public void onAccountWithExtras(TokenResponse token, AccountInfo account) {
            tokenResponse = token;
            accountInfo = account;
            completeWithUser();
        }
        @Override public void onStatus(Status status) { setFailure(status); }
        @Override public void onUserInfo(UserInfoResponse response) {}
        @Override public void onSmsCode(SmsCodeResponse response) {}
        @Override public void onPhoneCredential(PhoneAuthCredential credential) {}
        @Override public void onToken(String token) {}
        @Override public void onEmail(String email) {}
        @Override public void onSuccess() {}
        @Override public void onStatusWithCredential(Status status, PhoneAuthCredential credential) { setFailure(status); }
        @Override public void onProfile(ProfileResponse response) {}
        @Override public void onAccount(TokenResponse response) {}
        @Override public void onProvider(ProvidersResponse response) {}
        @Override public void onCode(String code) {}
        @Override public void onCancel() {}
        @Override public void onComplete() {}
        @Override public android.os.IBinder asBinder() { return null; }
    };

    AuthApiCall(int kind) {
        this.kind = kind;
    }

    /** Sets who the call is for: the app, its current user, and who hears the user's new token. */
    AuthApiCall<ResultT, CallbackT> on(FirebaseApp app, AuthUser user, CallbackT resultCallback) {
        this.app = app;
        this.user = user;
        this.resultCallback = resultCallback;
        return this;
    }

    abstract void completeWithUser();

    abstract TaskApiCall<AuthServiceClient, ResultT> createTask();

    abstract String getOperationName();

    void setResult(ResultT result) {
        callbackWrapper.source.setResult(result);
    }

    void setFailure(Status status) {
        callbackWrapper.source.setException(new ApiException(status));
    }
}
