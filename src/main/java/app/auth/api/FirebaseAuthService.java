package app.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zzcr;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zzdl;
import com.google.android.gms.internal.firebase_auth.zzdn;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Binder interface to the auth service. The deprecated methods are the legacy entry points, called
 * only when useLegacyApi is set in the calls shown. Each has a request-object counterpart.
 */
public interface FirebaseAuthService extends IInterface {
    void getTokenResult(final zzdr request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void reauthenticateWithData(final zzfy request, final AuthCallback callback) throws RemoteException;

    /**
     * Legacy path for both linking an email credential and email-link reauthentication.
     */
    @Deprecated
    void reauthenticateWithEmail(final EmailAuthCredential credential, final AuthCallback callback) throws RemoteException;

    void signUpWithPassword(final zzcn request, final AuthCallback callback) throws RemoteException;

    void signInWithCustom(final zzcr request, final AuthCallback callback) throws RemoteException;

    void updateProfile(final zzdn request, final AuthCallback callback) throws RemoteException;

    void sendSignInLink(final zzdl request, final AuthCallback callback) throws RemoteException;

    void verifyAssertion(final zzct request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void fetchSignInMethods(final String s, final AuthCallback callback) throws RemoteException;

    /**
     * Non-legacy path for both linking an email credential and email-link reauthentication.
     */
    void linkEmailCredential(final zzdp request, final AuthCallback callback) throws RemoteException;

    /**
     * Non-legacy counterpart of reauthenticateWithData.
     */
    void reauthenticate(final zzdj request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void updatePassword(final String s, final String s2, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void updateEmail(final String s, final zzfy request, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void reauthenticateWithPhone(final PhoneAuthCredential credential, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void fetchProviders(final String s, final AuthCallback callback) throws RemoteException;

    /**
     * Legacy form of linkWithCredential, taking the string and the credential separately instead
     * of a zzcv.
     */
    @Deprecated
    void linkPhoneCredential(final String s, final PhoneAuthCredential credential, final AuthCallback callback) throws RemoteException;

    @Deprecated
    void verifyCode(final String s, final String s2, final String s3, final AuthCallback callback) throws RemoteException;

    void linkWithCredential(final zzcv request, final AuthCallback callback) throws RemoteException;
}
