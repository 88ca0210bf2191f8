/*
 * Two Robolectric checks of the auth API layer. The first gives FirebaseAuthServiceProxy a local
 * Binder whose onTransact records each transaction code and checks the parcel layout. The second
 * signs a ReauthenticateEmailLinkCall in as user u1 and checks that its task succeeds only when
 * the account the service reports has that same uid.
 */
package app.auth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.firebase_auth.AccountInfo;
import com.google.android.gms.internal.firebase_auth.TokenResponse;
import com.google.android.gms.internal.firebase_auth.EmailCredentialRequest;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.AuthUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** app/auth/api: the binder proxy's wire format, and the reauthentication rule that only the
 *  same user's account completes the call. */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    @Test
    public void proxySendsTheInterfaceTokenRequestAndCallbackUnderTheMethodsCode() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws when the parcel does not start with this descriptor, so
                // a wrong interface token fails the transaction.
                data.enforceInterface("com.google.firebase.auth.api.internal.IFirebaseAuthService");
                codes.add(code);
                // By the AIDL convention a 1 precedes a non-null parcelable argument. The phone
                // call, whose callback is null, still writes its request first.
                assertEquals(1, data.readInt()); // a request follows
                // Marks success, so when the proxy reads the reply it finds no exception.
                reply.writeNoException();
                return true;
            }
        };
        FirebaseAuthServiceProxy proxy = new FirebaseAuthServiceProxy(service);
        proxy.linkEmailCredential(new EmailCredentialRequest(new EmailAuthCredential("bob@example.com", "pw")), new ReauthenticateEmailLinkCall(
                new EmailAuthCredential("bob@example.com", "pw")).serviceCallback);
        proxy.reauthenticateWithPhone(new PhoneAuthCredential("v1", "123456"), null);
        // Codes are recorded in call order: the email-link call's code first, then the phone
        // call's.
        assertEquals(List.of(129, 23), codes);
    }

    @Test
    public void reauthenticationKeepsOnlyTheSameUsersResult() throws Exception {
        ReauthenticateEmailLinkCall same = new ReauthenticateEmailLinkCall(new EmailAuthCredential("bob@example.com", "pw"));
        TaskCompletionSource<AuthResult> ok = run(same);
        // The reported account's uid equals the signed-in user's, so the task completes with that
        // user.
        same.serviceCallback.onAccountWithExtras(new TokenResponse("token"), new AccountInfo("u1"));
        assertEquals("u1", ok.getTask().getResult().getUser().getUid());

        ReauthenticateEmailLinkCall other = new ReauthenticateEmailLinkCall(new EmailAuthCredential("bob@example.com", "pw"));
        TaskCompletionSource<AuthResult> refused = run(other);
        // Uid u2 differs from the signed-in u1, so the task fails with an ApiException carrying
        // the status code asserted next.
        other.serviceCallback.onAccountWithExtras(new TokenResponse("token"), new AccountInfo("u2"));
        assertTrue(refused.getTask().getException() instanceof ApiException);
        assertEquals(17024, ((ApiException) refused.getTask().getException()).getStatusCode());
    }

    /**
     * Signs the call in as user u1, then wraps a fresh TaskCompletionSource, so whatever the
     * service callback reports ends up in the returned task.
     */
    private static TaskCompletionSource<AuthResult> run(ReauthenticateEmailLinkCall call) {
        List<AuthUser> tokens = new ArrayList<>();
        call.on(null, new AuthUser("u1", "t1"), (token, user) -> tokens.add(user));
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        call.callbackWrapper = new ResultCallbackWrapper<>(call, source);
        return source;
    }
}
