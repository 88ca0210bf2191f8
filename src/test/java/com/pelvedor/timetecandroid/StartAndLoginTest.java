package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** S1 app start and S2 sign in, from the launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void serve() throws Exception {
        AppHost.serveApp();
    }

    /** Waits until the screen shows text (a dialog's message), at most 10 s. */
    private boolean shows(Activity screen, String text) throws Exception {
        for (int i = 0; i < 100 && !AppHost.visibleTexts(screen).contains(text); i++) AppHost.settle(100);
        return AppHost.visibleTexts(screen).contains(text);
    }

    @Test
    public void seededUserSignsInToTheMainScreen() throws Exception {
        SignIn.enter(SignIn.loginScreen(), "bob", "Staff123");
        Activity main = AppHost.next(10000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("Bob Lee", main.getSharedPreferences("MobileTimeTec", 0).getString("fullname", ""));
        assertTrue(((MainActivity) main).menuAdapter.getGroupCount() > 0);
    }

    @Test
    public void refusedSignInsShowTheirMessages() throws Exception {
        Activity login = SignIn.loginScreen();
        String[][] cases = {
                {"bob", "wrong", login.getString(R.string.authentication_fail)},
                {"dave", "Staff123", login.getString(R.string.msgAccountDeactivated)},
                {"fay", "Staff123", login.getString(R.string.msgAccountExpired)},
                {"erin", "Staff123", login.getString(R.string.nologinpermission_error)},
        };
        for (String[] c : cases) {
            SignIn.enter(login, c[0], c[1]);
            assertTrue(c[0] + ": " + AppHost.visibleTexts(login), shows(login, c[2]));
            assertEquals(null, AppHost.next(0));
        }
    }
}
