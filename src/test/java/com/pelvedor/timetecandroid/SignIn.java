package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import host.AppHost;

/** The sign-in steps the tests share: launcher → login screen → typed credentials → main screen. */
final class SignIn {

    private SignIn() {}

    static Activity loginScreen() throws Exception {
        assertTrue(AppHost.launch() instanceof SplashActivity);
        Activity login = AppHost.next(5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        return login;
    }

    /** Types the user name and password and taps sign in, as a person does. */
    static void enter(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Launcher → login → the main screen of a seeded user. */
    static MainActivity mainScreen(String user, String password) throws Exception {
        enter(loginScreen(), user, password);
        Activity main = AppHost.next(10000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }
}
