/*
 * Drives login and session start through Robolectric against a stub server whose JSON store each
 * test reads and edits directly, then checks views, the store and the app's shared preferences.
 * Before each test the store's data is deep-copied. Afterwards every top-level key is replaced
 * from that copy, so one test's edits (passwords, device ids, pairing records, outbox mail,
 * version limits) never reach the next. Server replies arrive asynchronously, so most checks go
 * through waitFor, which polls with 100 ms settles, and dialogView, which builds on it to find a
 * view inside the latest shown dialog. Preferences are seeded before SignIn.loginScreen is called,
 * so the screen it opens sees them.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;
import stubserver.Store;

/** The rest of login and the session, from the launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    /**
     * The stub server's store, which the app under test also uses; tests mutate its data object in
     * place.
     */
    private Store store;
    /**
     * Snapshot taken before any test step runs; restoreStore rebuilds the data from it alone.
     */
    private JsonObject saved;

    @Before
    public void serve() throws Exception {
        store = AppHost.serveApp().store;
        // deepCopy is required: a plain reference would see every later edit, and the restore
        // would put nothing back.
        saved = store.data().deepCopy();
    }

    /** Puts the store back as the test found it (passwords, devices, the app-version file …). */
    @After
    public void restoreStore() {
        // Holds the store's monitor while the content is swapped, so code that also synchronizes
        // on store never sees the data half cleared.
        synchronized (store) {
            JsonObject data = store.data();
            // Iterates over a copy of the key set, since removing keys while walking data.keySet()
            // itself would change the set being walked; the same data object is kept and refilled,
            // so references already held to it stay valid.
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) data.add(e.getKey(), e.getValue());
        }
    }

    private static String str(JsonObject o, String key) {
        // A missing key reads as an empty string instead of throwing, so a wait or equality check
        // on a property not yet written simply fails.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the session values read below (username,
     * password, mobileid and the various flags).
     */
    private static SharedPreferences prefs() { return AppHost.context().getSharedPreferences("MobileTimeTec", 0); }

    private static String md5(String s) throws Exception {
        // The %032x pad restores leading zeros that BigInteger drops: a digest whose first byte is
        // 0x0f would otherwise print as 31 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static void type(Activity a, int id, String text) {
        // Sets the text directly, with no keystrokes simulated.
        Seen.view((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits (at most 10 s) until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws Exception {
        // Checks before each pause, so a condition already true costs no wait; after 100 settles
        // of 100 ms it checks once more and returns the result, leaving the assert to the caller.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) AppHost.settle(100);
        return condition.getAsBoolean();
    }

    private static boolean visible(Activity a, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read false, and the visibility of ancestors
        // is not considered.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The open dialog's view with this id, once a dialog showing it is open. */
    private static View dialogView(int id) throws Exception {
        // Waits until the latest dialog is showing and the view is shown inside it, so a dialog
        // still being built, or a hidden view left over from an earlier dialog, is waited out.
        boolean shown = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // On timeout the message carries the dialog, its showing state and the view lookup,
        // showing which condition failed.
        assertTrue(d + " " + (d == null ? "" : d.isShowing() + " " + d.findViewById(id)), shown);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static MainActivity mainScreen() throws Exception {
        // AppHost.next is given 10 s to produce the next activity; null or any other class fails
        // the assert, with that value in the message.
        Activity main = AppHost.next(10000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** A label as the app shows it: the downloaded translation, else the app's own string. */
    private static String label(String key, int resId) {
        // Looks first in the translation file the app fills; if the key is missing it falls back
        // to the resource string, so the expected text matches whichever source the app used.
        return AppHost.context().getSharedPreferences("MobileTimetec_Language", 0).getString(key, AppHost.context().getString(resId));
    }

    /** The activity intent the app started last. */
    private static Intent startedIntent() {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next one started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A saved account from an earlier session that was signed out: name and MD5 password kept. */
    private static void savedAccount() throws Exception {
        // The password is stored as MD5 hex, the same form the store's md5Password uses; commit
        // writes synchronously, so the login screen opened next reads these values.
        prefs().edit().putString("username", "bob").putString("password", md5("Staff123"))
                .putString("fullnamemain", "Bob Lee").putString("gender", "Male")
                .putBoolean("firstlogin", false).putBoolean("issignout", true).commit();
    }

    @Test
    public void forcedPasswordChangeKeepsTheRuleAndStoresTheNewPassword() throws Exception {
        Activity login = SignIn.loginScreen();
        JsonObject carol = store.user("carol");
        // Sets the account's mobileId to the phone's stored id, unlike the registration test,
        // which first has to answer a dialog.
        carol.addProperty("mobileId", prefs().getString("mobileid", ""));
        SignIn.enter(login, "carol", "Carol123");
        assertTrue(waitFor(() -> visible(login, R.id.ll_changepassword)));

        // A password that breaks the rule, typed in both fields: the panel shows its error and the
        // store still holds the old hash.
        type(login, R.id.et_change_pw, "simple");
        type(login, R.id.et_confirm_pw, "simple");
        Seen.tap(login.findViewById(R.id.ll_btnchangepassword));
        assertTrue(visible(login, R.id.tv_changepw_errormsg));
        assertEquals(md5("Carol123"), str(carol, "md5Password"));

        // A password that meets the rule reaches the main screen; the store then holds the new
        // hash, with needChangePassword cleared.
        type(login, R.id.et_change_pw, "Carol456");
        type(login, R.id.et_confirm_pw, "Carol456");
        Seen.tap(login.findViewById(R.id.ll_btnchangepassword));
        mainScreen();
        assertEquals(md5("Carol456"), str(carol, "md5Password"));
        assertFalse(carol.get("needChangePassword").getAsBoolean());
    }

    @Test
    public void registeringThisPhoneStoresItsMobileId() throws Exception {
        Activity login = SignIn.loginScreen();
        SignIn.enter(login, "carol", "Carol123");
        // With no mobileId on the account a dialog appears; its positive button registers this
        // phone, and the store write is polled for because it arrives asynchronously.
        Seen.tap(dialogView(R.id.btn_positive));
        String phone = prefs().getString("mobileid", "");
        assertTrue(waitFor(() -> phone.equals(str(store.user("carol"), "mobileId"))));
        // carol must still change her password: the registered sign-in goes on to that panel
        assertTrue(waitFor(() -> visible(login, R.id.ll_changepassword)));
    }

    @Test
    public void changeOfDeviceNeedsTheServersPairingCode() throws Exception {
        Activity login = SignIn.loginScreen();
        JsonObject carol = store.user("carol");
        // A different registered id sends sign-in down the change-of-device path; clearing
        // needChangePassword keeps the flow from stopping at the password panel.
        carol.addProperty("mobileId", "7654321");
        carol.addProperty("needChangePassword", false);
        SignIn.enter(login, "carol", "Carol123");
        Seen.tap(dialogView(R.id.ll_secondbutton));   // "update" rather than view only
        dialogView(R.id.et_mobileid_char1);
        // The pairing object appears in the store once the app has asked for a code; otp and
        // characters are read from there as the server made them.
        assertTrue(waitFor(() -> carol.has("pairing")));
        String otp = str(carol.getAsJsonObject("pairing"), "otp");
        String letters = str(carol.getAsJsonObject("pairing"), "characters");
        // The dialog shows the server's characters followed by " -".
        assertTrue(waitFor(() -> AppHost.visibleTexts(login).contains(letters + " -")));

        // A wrong code that can never equal the real one: "111111" if the real code is "000000",
        // otherwise "000000"; after it the error text is set and the old device id stays.
        enterPairingCode(otp.equals("000000") ? "111111" : "000000");
        TextView error = (TextView) dialogView(R.id.tv_pairing_code_error);
        assertTrue(error.getText().length() > 0);
        assertEquals("7654321", str(carol, "mobileId"));

        // The real code leads to the main screen, and the store now holds this phone's id.
        enterPairingCode(otp);
        mainScreen();
        assertEquals(prefs().getString("mobileid", ""), str(carol, "mobileId"));
    }

    private static void enterPairingCode(String code) throws Exception {
        // Six boxes with one digit each; the code must be at least six characters long, or
        // substring throws.
        int[] pins = {R.id.et_mobileid_char1, R.id.et_mobileid_char2, R.id.et_mobileid_char3,
                R.id.et_mobileid_char4, R.id.et_mobileid_char5, R.id.et_mobileid_char6};
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 6; i++) ((EditText) d.findViewById(pins[i])).setText(code.substring(i, i + 1));
        // the app checks the code 300 ms later (a delayed post): move the looper's clock on
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Lets the check's server round trip finish before the caller looks at the result.
        AppHost.settle(200);
    }

    @Test
    public void forgotPasswordMailsTheUsersAddress() throws Exception {
        Activity login = SignIn.loginScreen();
        Seen.tap(login.findViewById(R.id.tv_forgotpassword));
        assertTrue(visible(login, R.id.ll_forgetpassword));

        type(login, R.id.et_forgot_pw_email, "bob@pelvedor.example");
        // Copies the code shown on screen into its entry field, as a person would read and type
        // it.
        type(login, R.id.et_forgot_pw_code, Seen.text(login.findViewById(R.id.tv_forgot_pw_code)));
        Seen.tap(login.findViewById(R.id.ll_btnresetpassword));
        assertTrue(waitFor(() -> visible(login, R.id.ll_emailsent)));
        // The store's outbox records mail the stub server sends: exactly one message, to the
        // address typed.
        assertEquals(1, store.array("outbox").size());
        assertEquals("bob@pelvedor.example", str(store.array("outbox").get(0).getAsJsonObject(), "to"));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAddress() throws Exception {
        Activity login = SignIn.loginScreen();
        Seen.tap(login.findViewById(R.id.tv_forgotpassword));
        type(login, R.id.et_forgot_pw_email, "nobody@pelvedor.example");
        type(login, R.id.et_forgot_pw_code, Seen.text(login.findViewById(R.id.tv_forgot_pw_code)));
        Seen.tap(login.findViewById(R.id.ll_btnresetpassword));
        // An address the store has no user for: the error shows, the sent panel stays hidden and
        // the outbox stays empty.
        assertTrue(waitFor(() -> visible(login, R.id.tv_errormsg)));
        assertFalse(visible(login, R.id.ll_emailsent));
        assertEquals(0, store.array("outbox").size());
    }

    @Test
    public void signInCreatesTheDefaultMonitoringRuleWhenAsked() throws Exception {
        SignIn.enter(SignIn.loginScreen(), "gina", "Staff123"); // gina has no rule yet
        MainActivity main = mainScreen();
        // Sign-in makes the server create exactly one monitoring rule and clear the user's
        // needMonitoringRules flag.
        assertTrue(waitFor(() -> store.array("monitoringRules").size() == 1));
        assertFalse(store.user("gina").get("needMonitoringRules").getAsBoolean());
        main.switchScreen(6, 0); // the monitoring page lists it
        AppHost.settle(1000);
        android.widget.ListView rules = main.findViewById(R.id.lv_clockin_monitoring_list);
        // The adapter is set only once the list has loaded, so the wait covers both the null
        // adapter and the count.
        assertTrue(waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 1));
        // getView with a null convertView inflates a new row, whose monitoring_type text is the
        // rule's name.
        assertEquals("Default clocking monitoring", ((TextView) rules.getAdapter().getView(0, null, rules).findViewById(R.id.monitoring_type)).getText().toString());
    }

    @Test
    public void savedPasswordThenSavedAccountAreRemoved() throws Exception {
        savedAccount();
        Activity login = SignIn.loginScreen();
        assertEquals("Bob Lee", Seen.text(login.findViewById(R.id.tvSavedName)));
        // With a saved password the screen shows the saved name and hides the password field.
        assertFalse(visible(login, R.id.tilLoginPassword));

        pickAccountOption(login, 0);   // remove password
        // The default "x" tells a stored empty string from a missing key: a removed key would read
        // "x", so the password is kept as "" rather than deleted.
        assertEquals("", prefs().getString("password", "x"));
        assertTrue(visible(login, R.id.tilLoginPassword));
        // The account is still kept, so the name field stays hidden while the password field
        // returns.
        assertFalse(visible(login, R.id.tilLoginName));

        pickAccountOption(login, 0);   // remove account, the only option left
        assertEquals("", prefs().getString("username", "x"));
        assertTrue(visible(login, R.id.tilLoginName));
        // With the account gone, the form shows the remember-me box with its label.
        assertEquals("Remember me", Seen.text(login.findViewById(R.id.cb_login_remember)));
    }

    private static void pickAccountOption(Activity login, int position) throws Exception {
        Seen.tapIcon(login.findViewById(R.id.ivSettings));
        ListView list = (ListView) dialogView(R.id.customListView);
        // Clicks the row with position and id both set to position; the settle lets the listener's
        // preference changes land.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle(100);
    }

    @Test
    public void demoModeBacksUpTheAccountAndGivesItBack() throws Exception {
        savedAccount();
        Activity login = SignIn.loginScreen();
        login.findViewById(R.id.btn_demo).performClick();
        assertTrue(visible(login, R.id.ll_demo));
        Seen.tap(login.findViewById(R.id.v_demo_start));
        mainScreen();
        assertTrue(prefs().getBoolean("isdemo", false));
        assertEquals("Demo User", prefs().getString("fullname", ""));
        // The real account's username is kept in username_backup for the duration of the demo.
        assertEquals("bob", prefs().getString("username_backup", ""));
        assertEquals(md5("demo"), prefs().getString("password", ""));   // the session's APIs sign with it

        // signed out of the demo (what the sign-out page leaves behind): the real account is back
        prefs().edit().putBoolean("issignout", true).putBoolean("hasloggedin", false)
                .putBoolean("isdemo", false).putBoolean("isdemoreset", true).commit();
        // A new login screen with isdemoreset set puts the backed-up username back; a plain tap on
        // sign in then uses the saved password, and the session is no longer a demo.
        Activity again = SignIn.loginScreen();
        assertEquals("bob", prefs().getString("username", ""));
        Seen.tap(again.findViewById(R.id.btn_login));
        mainScreen();
        assertFalse(prefs().getBoolean("isdemo", true));
        assertEquals("Bob Lee", prefs().getString("fullname", ""));
    }

    @Test
    public void appBelowTheMinimumVersionIsStoppedAtTheUpdateDialog() throws Exception {
        // The raised minimum lives in the store's app-version record, which restoreStore puts back
        // after the test.
        store.appVersion().addProperty("android_min_code", "2");
        Activity login = SignIn.loginScreen();
        SignIn.enter(login, "bob", "Staff123");
        String title = label("newVersionAvailable", R.string.newVersionAvailable);
        assertTrue(waitFor(() -> AppHost.visibleTexts(login).contains(title)));
        // The centre button opens the store listing; the assert below checks the exact market URI
        // it opens.
        Seen.tap(dialogView(R.id.btn_center));
        Intent market = startedIntent();
        assertEquals("market://details?id=com.pelvedor.timetecandroid", market.getDataString());
        // No further activity starts within 1 s, so the session does not go past the dialog.
        assertNull(AppHost.next(1000));
    }

    @Test
    public void translationsComeFromTheServerOrElseFromTheAsset() throws Exception {
        SharedPreferences texts = AppHost.context().getSharedPreferences("MobileTimetec_Language", 0);
        prefs().edit().putString("language", "my").putString("languageversion", "1").commit();
        // The first screen sets off the download; a second screen is opened after the text is
        // stored, so its button label comes from the new translation.
        SignIn.loginScreen();
        assertTrue(waitFor(() -> "Log masuk".equals(texts.getString("signin", ""))));
        Activity login = SignIn.loginScreen();
        assertEquals("Log masuk", Seen.text(login.findViewById(R.id.btn_login)));

        // a language version the server doesn't have: the app's own English file
        prefs().edit().putString("language", "en").putString("languageversion", "9").commit();
        // Opening the screen again sets off the lookup for version "9"; the stored text then comes
        // from the app's own file.
        SignIn.loginScreen();
        assertTrue(waitFor(() -> "Sign in".equals(texts.getString("signin", ""))));
        assertEquals("Sign in", Seen.text(SignIn.loginScreen().findViewById(R.id.btn_login)));
    }

    @Test
    public void sharedMobileSignsInAsSharedUser() throws Exception {
        // this phone is the company's shared phone (seeded in sharedMobileIds)
        android.provider.Settings.Secure.putString(AppHost.context().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "7000042");
        Activity login = SignIn.loginScreen();
        // Read before sign-in and compared afterwards: signing in from the shared phone leaves the
        // account's own device id as it was.
        String bobsPhone = str(store.user("bob"), "mobileId");
        SignIn.enter(login, "bob", "Staff123");
        Seen.tap(dialogView(R.id.btn_positive));
        mainScreen();
        // Sign-in on the shared phone stores mode 2.
        assertEquals(2, prefs().getInt("mode", 0));
        assertEquals(bobsPhone, str(store.user("bob"), "mobileId"));
    }

    @Test
    public void signUpOpensTheFreeTrialPageInAChooser() throws Exception {
        Activity login = SignIn.loginScreen();
        Seen.tap(login.findViewById(R.id.tv_signup));
        // The chooser intent carries the page intent in EXTRA_INTENT, which is unpacked and
        // checked next.
        Intent chooser = startedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.trial.example/free_trial", page.getDataString());
    }
}
