package app.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeh;
import com.google.android.gms.internal.firebase_auth.zzej;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Binder callback that receives the replies to FirebaseAuthService calls; every request there
 * takes one of these. Each method matches one kind of reply.
 */
public interface AuthCallback extends IInterface {
    void onUserInfo(final zzfm response) throws RemoteException;

    void onSmsCode(final zzej response) throws RemoteException;

    void onPhoneCredential(final PhoneAuthCredential credential) throws RemoteException;

    void onStatus(final Status status) throws RemoteException;

    void onToken(final String token) throws RemoteException;

    void onEmail(final String email) throws RemoteException;

    void onSuccess() throws RemoteException;

    /**
     * Carries a status together with a credential in one reply, unlike onStatus.
     */
    void onStatusWithCredential(final Status status, final PhoneAuthCredential credential) throws RemoteException;

    void onProfile(final zzeh response) throws RemoteException;

    void onAccount(final zzff response) throws RemoteException;

    void onAccountWithExtras(final zzff response, final zzew extras) throws RemoteException;

    void onProvider(final zzem response) throws RemoteException;

    void onCode(final String code) throws RemoteException;

    void onCancel() throws RemoteException;

    /**
     * Any of these may throw RemoteException when the binder call itself fails.
     */
    void onComplete() throws RemoteException;
}
