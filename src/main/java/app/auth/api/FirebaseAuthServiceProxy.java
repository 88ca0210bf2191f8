/*
 * Client-side Binder proxy that turns each FirebaseAuthService call into a parcel transaction.
 * Each method gets a parcel with the interface token, writes its arguments in declaration order,
 * writes the callback's binder last, and hands the parcel to BaseProxy with its own transaction
 * code. Nothing is returned; replies come later through the AuthCallback written into the parcel.
 * The order of writes and the codes form the contract with the remote stub: reordering writes or
 * changing a code would make the remote side misread the parcel or run a different method. All
 * eighteen codes used here are distinct.
 */
package app.auth.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;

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

public final class FirebaseAuthServiceProxy extends BaseProxy implements FirebaseAuthService {
    /**
     * The descriptor string handed to BaseProxy names the remote interface, and it has to match
     * the one the service side checks.
     */
    FirebaseAuthServiceProxy(final IBinder binder) {
        super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    /**
     * Layout: request, then callback, under code 129. Non-legacy target of LinkEmailCredentialCall
     * and ReauthenticateEmailLinkCall.
     */
    @Override
    public final void linkEmailCredential(final EmailCredentialRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(129, parcel);
    }

    /**
     * Request, then callback, under code 123; the token result comes back through the callback.
     */
    @Override
    public final void getTokenResult(final GetTokenRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(123, parcel);
    }

    /**
     * Request, then callback, under code 101.
     */
    @Override
    public final void signUpWithPassword(final SignUpWithPasswordRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(101, parcel);
    }

    /**
     * Code 3 carries the bare IdpRequest that ReauthenticateCredentialCall's legacy path takes out
     * of its wrapper.
     */
    @Override
    public final void reauthenticateWithData(final IdpRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(3, parcel);
    }

    /**
     * The string is written before the parcelable request, under code 12. Parcel.writeString also
     * accepts null and writes a null marker.
     */
    @Override
    public final void updateEmail(final String s, final IdpRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(12, parcel);
    }

    /**
     * Three strings in argument order, then the callback, under code 11. Swapping s, s2 or s3
     * would still compile, but the remote side would read them in the wrong roles.
     */
    @Override
    public final void verifyCode(final String s, final String s2, final String s3, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        parcel.writeString(s2);
        parcel.writeString(s3);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(11, parcel);
    }

    /**
     * Code 103 carries the whole ReauthenticateRequest wrapper on the non-legacy reauthentication
     * path.
     */
    @Override
    public final void reauthenticate(final ReauthenticateRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(103, parcel);
    }

    /**
     * A single string, then the callback, under code 2. fetchSignInMethods writes the same layout
     * under code 1, so only the code decides which remote method runs.
     */
    @Override
    public final void fetchProviders(final String s, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(2, parcel);
    }

    /**
     * Request, then callback, under code 111.
     */
    @Override
    public final void signInWithCustom(final SignInWithCustomTokenRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(111, parcel);
    }

    /**
     * Same layout as fetchProviders but code 1; keep the two codes apart.
     */
    @Override
    public final void fetchSignInMethods(final String s, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(1, parcel);
    }

    /**
     * Code 29 is the legacy target of both email call classes, which send the credential taken out
     * of their EmailCredentialRequest.
     */
    @Override
    public final void reauthenticateWithEmail(final EmailAuthCredential emailAuthCredential, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, emailAuthCredential);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(29, parcel);
    }

    /**
     * Request, then callback, under code 102.
     */
    @Override
    public final void sendSignInLink(final SendSignInLinkRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(102, parcel);
    }

    /**
     * Writes the string, then the credential, then the callback, under code 24.
     * LinkPhoneCredentialCall passes the user's ID token as the string.
     */
    @Override
    public final void linkPhoneCredential(final String s, final PhoneAuthCredential phoneAuthCredential, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, phoneAuthCredential);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(24, parcel);
    }

    /**
     * Credential, then callback, under code 23.
     */
    @Override
    public final void reauthenticateWithPhone(final PhoneAuthCredential phoneAuthCredential, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, phoneAuthCredential);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(23, parcel);
    }

    /**
     * Request, then callback, under code 112.
     */
    @Override
    public final void verifyAssertion(final IdpAssertionRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(112, parcel);
    }

    /**
     * Request, then callback, under code 108.
     */
    @Override
    public final void updateProfile(final UpdateProfileRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(108, parcel);
    }

    /**
     * Two strings in argument order, then the callback, under code 8.
     */
    @Override
    public final void updatePassword(final String s, final String s2, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(s);
        parcel.writeString(s2);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(8, parcel);
    }

    /**
     * Code 124 sends a LinkPhoneCredentialRequest that wraps the same ID token and credential the
     * legacy code-24 call writes separately.
     */
    @Override
    public final void linkWithCredential(final LinkPhoneCredentialRequest request, final AuthCallback authCallback) throws RemoteException {
        final Parcel parcel = this.obtainAndWriteInterfaceToken();
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeParcelable(parcel, request);
        com.google.android.gms.internal.firebase_auth.ParcelWriter.writeCallback(parcel, authCallback);
        this.transactAndReadExceptionReturnVoid(124, parcel);
    }
}
