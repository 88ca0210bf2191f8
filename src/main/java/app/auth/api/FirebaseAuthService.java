/*
 * Declares the remote auth service calls, each taking its inputs plus an AuthCallback and
 * returning nothing, so every outcome arrives later through the callback. Deprecated members take
 * loose strings, credentials or bare IdpRequests, while the others take request objects. The call
 * classes in this package pick between the two forms with their useLegacyApi flag;
 * FirebaseAuthServiceProxy implements each one as a Binder transaction.
 */
package app.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.firebase_auth.SignUpWithPasswordRequest;
import com.google.android.gms.internal.firebase_auth.SignInWithCustomTokenRequest;
import com.google.android.gms.internal.firebase_auth.IdpAssertionRequest;
import com.google.android.gms.internal.firebase_auth.LinkPhoneCredentialRequest;
import com.google.android.gms.internal.firebase_auth.ReauthenticateRequest;
import com.google.android.gms.internal.firebase_auth.SendSignInLinkRequest;
import com.google.android.gms.internal.firebase_auth.UpdateProfileRequest;
import com.google.android.gms.internal.firebase_auth.EmailCredentialRequest;
import com.google.android.gms.internal.firebase_auth.GetTokenRequest;
import com.google.android.gms.internal.firebase_auth.IdpRequest;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface FirebaseAuthService extends IInterface {
    /**
     * The result is never returned; it comes back only through the callback, as for every method
     * here.
     */
    void getTokenResult(final GetTokenRequest request, final AuthCallback callback) throws RemoteException;

    /**
     * Target of ReauthenticateCredentialCall's legacy path, which sends the IdpRequest taken out
     * of its ReauthenticateRequest.
     */
    @Deprecated
    void reauthenticateWithData(final IdpRequest request, final AuthCallback callback) throws RemoteException;

    /**
     * Legacy target of both LinkEmailCredentialCall and ReauthenticateEmailLinkCall, which send
     * the credential taken out of an EmailCredentialRequest.
     */
    @Deprecated
    void reauthenticateWithEmail(final EmailAuthCredential credential, final AuthCallback callback) throws RemoteException;

    void signUpWithPassword(final SignUpWithPasswordRequest request, final AuthCallback callback) throws RemoteException;

    void signInWithCustom(final SignInWithCustomTokenRequest request, final AuthCallback callback) throws RemoteException;

    void updateProfile(final UpdateProfileRequest request, final AuthCallback callback) throws RemoteException;

    void sendSignInLink(final SendSignInLinkRequest request, final AuthCallback callback) throws RemoteException;

    void verifyAssertion(final IdpAssertionRequest request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void fetchSignInMethods(final String s, final AuthCallback callback) throws RemoteException;

    /**
     * Non-legacy target of both LinkEmailCredentialCall and ReauthenticateEmailLinkCall. The two
     * differ only in how they handle the answer, so changes to this entry affect linking and
     * email-link reauthentication alike.
     */
    void linkEmailCredential(final EmailCredentialRequest request, final AuthCallback callback) throws RemoteException;

    /**
     * Request-object form that ReauthenticateCredentialCall uses when useLegacyApi is off; it
     * takes the whole wrapper, not the inner IdpRequest.
     */
    void reauthenticate(final ReauthenticateRequest request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void updatePassword(final String s, final String s2, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void updateEmail(final String s, final IdpRequest request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void reauthenticateWithPhone(final PhoneAuthCredential credential, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void fetchProviders(final String s, final AuthCallback callback) throws RemoteException;

    /**
     * Legacy form of linkWithCredential, taking the string and the credential separately instead
     * of a LinkPhoneCredentialRequest.
     */
    @Deprecated
    void linkPhoneCredential(final String s, final PhoneAuthCredential credential, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void verifyCode(final String s, final String s2, final String s3, final AuthCallback callback) throws RemoteException;

    /**
     * Used by LinkPhoneCredentialCall when useLegacyApi is off; the request carries the user's ID
     * token together with the credential.
     */
    void linkWithCredential(final LinkPhoneCredentialRequest request, final AuthCallback callback) throws RemoteException;
}
