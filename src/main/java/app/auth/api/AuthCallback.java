/*
 * Declares the Binder callback the remote auth service uses to report an operation's outcome:
 * response objects, tokens, email or code strings, a Status, or bare success, cancel and
 * completion signals. Every method in FirebaseAuthServiceProxy writes one of these into its parcel
 * so the remote side can answer. Each method may throw RemoteException because the call crosses a
 * process boundary.
 */
package app.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.ProfileResponse;
import com.google.android.gms.internal.firebase_auth.SmsCodeResponse;
import com.google.android.gms.internal.firebase_auth.ProvidersResponse;
import com.google.android.gms.internal.firebase_auth.AccountInfo;
import com.google.android.gms.internal.firebase_auth.TokenResponse;
import com.google.android.gms.internal.firebase_auth.UserInfoResponse;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthCallback extends IInterface {
    void onUserInfo(final UserInfoResponse response) throws RemoteException;

    void onSmsCode(final SmsCodeResponse response) throws RemoteException;

    void onPhoneCredential(final PhoneAuthCredential credential) throws RemoteException;

    void onStatus(final Status status) throws RemoteException;

    void onToken(final String token) throws RemoteException;

    void onEmail(final String email) throws RemoteException;

    void onSuccess() throws RemoteException;

    /**
     * Delivers a Status and a phone credential in one call, unlike onStatus, so the receiver gets
     * both together.
     */
    void onStatusWithCredential(final Status status, final PhoneAuthCredential credential) throws RemoteException;

    void onProfile(final ProfileResponse response) throws RemoteException;

    void onAccount(final TokenResponse response) throws RemoteException;

    /**
     * Two-argument form of onAccount that also carries an AccountInfo next to the token response.
     */
    void onAccountWithExtras(final TokenResponse response, final AccountInfo extras) throws RemoteException;

    void onProvider(final ProvidersResponse response) throws RemoteException;

    void onCode(final String code) throws RemoteException;

    void onCancel() throws RemoteException;

    void onComplete() throws RemoteException;
}
