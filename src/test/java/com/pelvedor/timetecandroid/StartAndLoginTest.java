/*
 * Robolectric tests that start the app from the launcher and sign in against a stub server, which
 * is started fresh before each test. The tests reach the login screen through SignIn, enter
 * credentials, then use AppHost.next to wait for the screen that follows. They then check what
 * sign-in left behind: the "MobileTimeTec" preferences, the side menu, or the server's stored user
 * record. Refused sign-ins are judged by the message text that becomes visible, polled through
 * shows.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import stubserver.StubServer;

/** App start, sign in and the push token, from the launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Set anew for each test; the push-token test reads server.store to see what the app actually
     * sent.
     */
    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Waits until the screen shows text (a dialog's message), at most 10 s. */
    private boolean shows(Activity screen, String text) throws Exception {
        // Polls up to 100 rounds of settle(100), about 10 s in all, and stops early as soon as the
        // text appears.
        for (int i = 0; i < 100 && !AppHost.visibleTexts(screen).contains(text); i++) AppHost.settle(100);
        // Checks once more after the loop, so text that appeared during the last settle still
        // counts.
        return AppHost.visibleTexts(screen).contains(text);
    }

    @Test
    public void seededUserSignsInToTheMainScreen() throws Exception {
        Activity login = SignIn.loginScreen();
        Seen.view((EditText) login.findViewById(R.id.et_login_username)).setText("bob");
        Seen.view((EditText) login.findViewById(R.id.et_login_password)).setText("Staff123");
        Seen.tap(login.findViewById(R.id.btn_login));
        Activity main = AppHost.next(10000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Sign-in must leave the seeded user's full name under "fullname"; the empty default makes
        // a missing value fail the comparison.
        assertEquals("Bob Lee", main.getSharedPreferences("MobileTimeTec", 0).getString("fullname", ""));
        assertTrue(((MainActivity) main).menuAdapter.getGroupCount() > 0);
    }

    /** The phone's push token is stored at sign-in and sent with GetLoginInfo; no dialog. */
    @Test
    public void pushTokenReachesTheServerAtSignIn() throws Exception {
        Activity login = SignIn.loginScreen();
        // The not-supported push message must not be on the login screen, so push is available
        // before sign-in.
        assertFalse(AppHost.visibleTexts(login).contains(login.getString(R.string.msgnotsupportgcm)));
        SignIn.enter(login, "bob", "Staff123");
        assertTrue(AppHost.next(10000) instanceof MainActivity);
        String token = login.getSharedPreferences("MobileTimeTec", 0).getString("pushid", "");
        assertFalse(token.isEmpty());
        // The token the app stored under "pushid" must equal the "pushId" field of bob's record on
        // the server.
        assertEquals(token, server.store.user("bob").get("pushId").getAsString());
    }

    /** A server address whose host cannot be found gives the cannot-find-host message, not the timeout one. */
    @Test
    public void unknownServerHostShowsCannotFindHost() throws Exception {
        // commit() writes the bad "ip" synchronously before the launch, so the login screen
        // already uses it; a host under .invalid never resolves.
        AppHost.context().getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        Activity login = SignIn.loginScreen();
        SignIn.enter(login, "bob", "Staff123");
        // Expects the translated text from the language preferences when one is stored, else the
        // built-in resource string.
        String cantFindHost = login.getSharedPreferences("MobileTimetec_Language", 0)
                .getString("conn_cantfindhost_error", login.getString(R.string.conn_cantfindhost_error));
        assertTrue(String.valueOf(AppHost.visibleTexts(login)), shows(login, cantFindHost));
    }

    @Test
    public void refusedSignInsShowTheirMessages() throws Exception {
        Activity login = SignIn.loginScreen();
        // Each row holds a user, a password and the message that refusal must show; every row
        // reuses the same login screen.
        String[][] cases = {
                {"bob", "wrong", login.getString(R.string.authentication_fail)},
                {"dave", "Staff123", login.getString(R.string.msgAccountDeactivated)},
                {"fay", "Staff123", login.getString(R.string.msgAccountExpired)},
                {"erin", "Staff123", login.getString(R.string.nologinpermission_error)},
        };
        for (String[] c : cases) {
            SignIn.enter(login, c[0], c[1]);
            assertTrue(c[0] + ": " + AppHost.visibleTexts(login), shows(login, c[2]));
            // A zero wait must give no new activity: a refused sign-in stays on the login screen.
            assertEquals(null, AppHost.next(0));
        }
    }
}
