/*
 * Drives the app under Robolectric against a stub server and checks what reaches the server. Each
 * test signs in, opens the clocking screen or another page, feeds GPS fixes, and taps through
 * dialogs and sub-pages. It then reads the stub's JSON arrays and object storage to check what was
 * filed. The clockAt/tapCard helpers make a clocking at a position, until polls while the app
 * runs, last reads a user's newest record, and onRow, tapRow, tapShownRow and checkRow find list
 * rows by their texts. The server field is replaced before every test, and the AndroidKeyStore
 * provider is removed after every test. The static flags in PhoneKeyStore and KnownAddress outlive
 * a test until they are set again.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ClockingFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import stubserver.StubServer;

/**
 * Clocking from the clocking screen as MainActivity opens it, against the stub
 * server; then the rules they rest on. Positions are set through Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockingJobsTest {

    /**
     * The stub server for the current test; some tests swap in StubServer.fresh() midway, and
     * last() and the other store reads always go through whatever this field holds at that moment.
     */
    private StubServer server;

    /**
     * Runs before every test, so each one starts from the stub's seeded data; any store change a
     * test needs at sign-in, such as settings or an emptied array, must be made after this and
     * before SignIn.mainScreen.
     */
    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Opens own clocking at this position and taps the phone card of the carousel. */
    private static ClockingFragment2 clockAt(MainActivity main, double lat, double lng) throws Exception {
        // Entry 0 is the user's own clocking page; the supervisor tests open entry 1 of the same
        // clocking menu instead.
        Fragment f = SignIn.openClockingEntry(main, 0);
        // The fragment's string is the failure message, so a wrong page shows what actually
        // opened.
        assertTrue(String.valueOf(f), f instanceof ClockingFragment2);
        return tapCard((ClockingFragment2) f, lat, lng);
    }

    /** At this position, taps the phone card of the clocking carousel. */
    private static ClockingFragment2 tapCard(ClockingFragment2 clocking, double lat, double lng) throws Exception {
        // A first fix is delivered before the carousel moves, so the card tap already finds a
        // position known to the app.
        SignIn.gpsFix(lat, lng);
        ViewPager pager = clocking.getView().findViewById(R.id.vp_carousel);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false); // the swipe's end: no frames run a smooth scroll here
        // Gives the pager time to attach the child fragment of the new page before it is looked up
        // by tag.
        AppHost.settle(500);
        // Cards are found by the tag FragmentPagerAdapter gives its children,
        // "android:switcher:<pager id>:<position>"; if the pager used another adapter the lookup
        // would return null and the next line would throw.
        Fragment card = clocking.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // Waits two seconds after the tap, then sends the same position again, so a location
        // request the tap starts is also answered with these coordinates before the final
        // two-second wait for the server round trip.
        Seen.tap(card.getView().findViewById(R.id.iv_clocking_pager));
        AppHost.settle(2000);
        SignIn.gpsFix(lat, lng);
        AppHost.settle(2000);
        // Returns the same fragment it was given, so tests can keep working on the open page.
        return clocking;
    }

    /**
     * Walks the whole array and keeps overwriting the match, so the result is the last-added
     * record for that user id, or null when none has it; each record must carry a userId or
     * getAsString throws.
     */
    private JsonObject last(String array, String userId) {
        JsonObject found = null;
        for (JsonElement e : server.store.array(array)) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) found = e.getAsJsonObject();
        }
        return found;
    }

    /** Waits up to ms for the condition, running the app meanwhile. */
    private static boolean until(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        // The deadline is wall-clock time; each round lets the app run for 100 ms, so ms=5000
        // allows about 50 rounds when settling is quick.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) AppHost.settle(100);
        // The condition is checked once more after the loop, so a state reached during the last
        // settle still counts as met.
        return condition.getAsBoolean();
    }

    /**
     * A position far outside every geofence leads from the out-of-area prompt to the request form
     * and a pending request on the server.
     */
    @Test
    public void outOfAreaClockingFilesARequest() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 1.2903, 103.8519); // Singapore, far from every geofence
        // out of location: "Clocking" opens the out-of-area request form
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_negative).performClick();
        AppHost.settle(300);
        ((EditText) d.findViewById(R.id.et_reason)).setText("Meeting a customer");
        // Counting before the tap lets the wait detect the new request regardless of how many
        // requests the stub was seeded with.
        int before = server.store.array("requests").size();
        d.findViewById(R.id.btn_center).performClick();
        assertTrue(until(() -> server.store.array("requests").size() > before, 5000));
        JsonObject request = last("requests", "102");
        // The stored fields are read back as strings, so the type, the status and the coordinates
        // are compared in their string forms.
        assertEquals("3", request.get("type").getAsString());
        assertEquals("Meeting a customer", request.get("reason").getAsString());
        // The request carries the latitude of the fix given to clockAt, as its string form.
        assertEquals("1.2903", request.get("lat").getAsString());
        // pending, in the approver's inbox
        assertEquals("0", request.get("status").getAsString());
        // The first approver in the request's approvers array is the one checked.
        assertEquals("101", request.getAsJsonArray("approvers").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void outOfAreaRequestNeedsOnlyAReasonWhenTheCompanyHasNoWorkingLocations() throws Exception {
        while (server.store.array("workingLocations").size() > 0) server.store.array("workingLocations").remove(0);
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 1.2903, 103.8519);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_negative).performClick();
        AppHost.settle(300);
        ((EditText) d.findViewById(R.id.et_reason)).setText("Meeting a customer");
        // With no working location to choose, a typed reason alone enables the submit button.
        assertTrue(d.findViewById(R.id.btn_center).isEnabled());
        int before = server.store.array("requests").size();
        d.findViewById(R.id.btn_center).performClick();
        assertTrue(until(() -> server.store.array("requests").size() > before, 5000));
        assertEquals("Meeting a customer", last("requests", "102").get("reason").getAsString());
    }


    @Test
    public void photoClockingStoresThePhotoAndTheClocking() throws Exception {
        // Setting Camera on the user before sign-in makes the login reply carry it, so the
        // clocking goes through CameraActivity.
        server.store.user("bob").getAsJsonObject("settings").addProperty("Camera", 1);
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // This position lies within a geofence; every clocking meant to succeed in this class uses
        // it.
        clockAt(main, 3.1480, 101.6950);
        // The camera page is the next activity the app starts after the card tap, waited for up to
        // three seconds.
        Activity camera = AppHost.next(3000);
        assertTrue(String.valueOf(camera), camera instanceof CameraActivity);
        Seen.tapIcon(camera.findViewById(R.id.iv_capture));
        AppHost.settle(200);
        // Capturing finishes the camera page at once; the upload and the clocking follow
        // asynchronously.
        assertTrue(camera.isFinishing());
        // The record can exist before its photo name is filled in, so the wait needs a non-empty
        // photo field, not just the field.
        assertTrue(until(() -> last("clockings", "102").has("photo") && !last("clockings", "102").get("photo").getAsString().isEmpty(), 5000));
        JsonObject clocking = last("clockings", "102");
        String photo = "userclockingphoto/" + clocking.get("originalPhoto").getAsString();
        // The original upload can finish after the clocking record appears, so it gets its own
        // wait rather than a single check.
        assertTrue(until(() -> server.store.objects.containsKey(photo), 5000)); // the original uploads beside the clocking
        // The display copy is stored under its own name, next to the original.
        assertTrue(server.store.objects.containsKey("userclockingphoto/" + clocking.get("photo").getAsString()));
        // the copy to show is the camera's 480x640 photo whole, within the company's maximum (its longest side in px)
        java.awt.image.BufferedImage shown = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(server.store.objects.get("userclockingphoto/" + clocking.get("photo").getAsString())));
        // Width and height are compared as one "WxH" string so a failure shows both sides.
        assertEquals("480x640", shown.getWidth() + "x" + shown.getHeight());
        // the photo is served back at the URL the app builds for it
        try (java.io.InputStream in = new java.net.URL("http://static.cloudservice.example/" + photo).openStream()) {
            // The served bytes must equal the stored original byte for byte.
            assertTrue(java.util.Arrays.equals(server.store.objects.get(photo), in.readAllBytes()));
        }
    }

    @Test
    public void photoClockingTakesThePhotoAfterTheCameraWasLeftAndReturnedTo() throws Exception {
        // Same photo flow as above, but the camera page goes through a background and foreground
        // cycle before the capture.
        server.store.user("bob").getAsJsonObject("settings").addProperty("Camera", 1);
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 3.1480, 101.6950);
        Activity camera = AppHost.next(3000);
        assertTrue(String.valueOf(camera), camera instanceof CameraActivity);
        // the home button, then back to the app
        android.app.Instrumentation phone = org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.RuntimeEnvironment.getActivityThread(), "getInstrumentation");
        // Pause, stop, restart, start and resume is the order Android runs when an app goes to the
        // background and comes back; the capture tap comes only after resume.
        phone.callActivityOnPause(camera);
        phone.callActivityOnStop(camera);
        phone.callActivityOnRestart(camera);
        phone.callActivityOnStart(camera);
        phone.callActivityOnResume(camera);
        Seen.tapIcon(camera.findViewById(R.id.iv_capture));
        AppHost.settle(200);
        assertTrue(camera.isFinishing());
        assertTrue(until(() -> last("clockings", "102").has("photo") && !last("clockings", "102").get("photo").getAsString().isEmpty(), 5000));
        // the clocking ends with the original's upload, before the next test starts
        String photo = "userclockingphoto/" + last("clockings", "102").get("originalPhoto").getAsString();
        assertTrue(until(() -> server.store.objects.containsKey(photo), 5000));
    }

    /** What is done to a row that a list's adapter gives for this position. */
    private interface RowAction {
        void on(android.widget.ListView list, android.view.View row, int position);
    }

    /** Does this to the row, in any list shown in this view tree, whose texts include this text. */
    private static boolean onRow(android.view.View v, String text, RowAction action) {
        if (v instanceof android.widget.ListView && v.isShown()) {
            android.widget.ListView list = (android.widget.ListView) v;
            // With header or footer views the adapter wraps them, so the count and the positions
            // here include headers, matching what performItemClick expects.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter inflate a new row that is not attached to
                // the list.
                android.view.View row = list.getAdapter().getView(i, null, list);
                java.util.List<String> texts = new java.util.ArrayList<>();
                collectTexts(row, texts);
                if (texts.contains(text)) {
                    action.on(list, row, i);
                    return true;
                }
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (onRow(((android.view.ViewGroup) v).getChildAt(i), text, action)) return true;
            }
        }
        return false;
    }

    /** Taps the row, in any list shown in this view tree, whose texts include this text. */
    private static boolean tapRow(android.view.View v, String text) {
        // Fires the list's item-click listener with id 0, so a listener that reads the id gets 0
        // rather than the adapter's id.
        return onRow(v, text, (list, row, i) -> list.performItemClick(row, i, 0));
    }

    /** Taps as a user does the row on screen, of the list shown in this view tree, whose texts
     *  include this text; scrolls the list on until that row shows. */
    private static boolean tapShownRow(android.view.View v, String text) throws Exception {
        // Works only on the first shown ListView and its attached children, tapping as the user
        // sees them. It scrolls by half a screen at a time for at most count+1 rounds, so a list
        // of 151 rows gets up to 152 rounds. With no shown list it returns false.
        android.widget.ListView list = shownList(v);
        for (int scrolls = 0; list != null && scrolls <= list.getCount(); scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                java.util.List<String> texts = new java.util.ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                // The on-screen child index is turned into an adapter position by adding the first
                // visible position, so a match at child 2 with first visible 40 taps position 42.
                int position = list.getFirstVisiblePosition() + i;
                // The || true makes a found row count as tapped even when no click listener
                // handled it.
                if (texts.contains(text)) return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position)) || true;
            }
            // Scrolling by half the height makes each new window overlap the last, so no row is
            // skipped between checks.
            list.scrollListBy(list.getHeight() / 2);
            AppHost.settle(100);
        }
        return false;
    }

    /**
     * Returns the first shown ListView in a depth-first walk, or null when the tree has none.
     */
    private static android.widget.ListView shownList(android.view.View v) {
        if (v instanceof android.widget.ListView && v.isShown()) return (android.widget.ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = shownList(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects texts in pre-order; Button and EditText extend TextView, so their texts are
     * gathered too.
     */
    private static void collectTexts(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * The clocking type and work code picked on the page before the card tap must both reach the
     * stored clocking.
     */
    @Test
    public void checkTypeAndWorkCodeGoWithTheClocking() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        ClockingFragment2 clocking = (ClockingFragment2) SignIn.openClockingEntry(main, 0);
        // The clocking type opens as a list dialog over the page.
        Seen.tap(clocking.getView().findViewById(R.id.ll_clockingtype));
        AppHost.settle(300);
        assertTrue(tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Break out"));
        AppHost.settle(300);
        // The work code opens a picker activity with two levels: a group row, then the code within
        // it.
        Seen.tap(clocking.getView().findViewById(R.id.ll_workcode));
        Activity picker = AppHost.next(3000);
        assertTrue(tapRow(picker.getWindow().getDecorView(), "Sales visit (2)"));
        AppHost.settle(300);
        assertTrue(tapRow(picker.getWindow().getDecorView(), "SALES-NEW"));
        AppHost.settle(300);
        // Picking a code finishes the picker and returns the choice to the clocking page.
        assertTrue(picker.isFinishing());
        AppHost.settle(300);
        // tapCard works on the page already open with the picks made, rather than clockAt, which
        // opens the entry again.
        tapCard(clocking, 3.1480, 101.6950);
        // The wait ends when the newest record for the user has an id.
        assertTrue(until(() -> last("clockings", "102").has("id"), 5000));
        assertEquals("2", last("clockings", "102").get("checkType").getAsString());
        assertEquals("SALES-NEW", last("clockings", "102").get("workCode").getAsString());
    }

    /** The phone's AndroidKeyStore as the lock-screen check uses it: its key encrypts only while
     *  the phone was unlocked a moment ago, else Android throws UserNotAuthenticatedException. */
    public static final class PhoneKeyStore extends java.security.Provider {
        /**
         * Read by Encrypt on every cipher init; it is static, so it is shared by every instance
         * and keeps its value into later tests until bobWithALockScreen sets it again.
         */
        static boolean unlocked;
        static final javax.crypto.SecretKey KEY = new javax.crypto.SecretKey() { // kept inside the phone: no bytes out
            public String getAlgorithm() { return "AES"; }
            public String getFormat() { return null; }
            public byte[] getEncoded() { return null; }
        };

        /**
         * Registers under the name "AndroidKeyStore", so KeyStore, KeyGenerator and Cipher lookups
         * by that provider resolve here. The JCA creates the nested classes by reflection from the
         * names put in, which is why they are public static classes with no-argument constructors.
         */
        public PhoneKeyStore() {
            super("AndroidKeyStore", "1", "the phone's key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
            // Only the exact transformation "AES/CBC/PKCS7Padding" is served by this provider.
            put("Cipher.AES/CBC/PKCS7Padding", Encrypt.class.getName());
        }

        /**
         * Reports an entry for every alias and always hands back the one shared KEY; setters and
         * deletes do nothing, so a key the app generates and stores is that same KEY.
         */
        public static final class Store extends java.security.KeyStoreSpi {
            public java.security.Key engineGetKey(String alias, char[] password) { return KEY; }
            public java.security.cert.Certificate[] engineGetCertificateChain(String alias) { return null; }
            public java.security.cert.Certificate engineGetCertificate(String alias) { return null; }
            public java.util.Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, java.security.Key key, char[] password, java.security.cert.Certificate[] chain) {}
            public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) {}
            public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert) {}
            public void engineDeleteEntry(String alias) {}
            /**
             * Lists the single alias "my_key", which agrees with the size of 1.
             */
            public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(java.util.List.of("my_key")); }
            public boolean engineContainsAlias(String alias) { return true; }
            public int engineSize() { return 1; }
            public boolean engineIsKeyEntry(String alias) { return true; }
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(java.security.cert.Certificate cert) { return null; }
            public void engineStore(java.io.OutputStream out, char[] password) {}
            public void engineLoad(java.io.InputStream in, char[] password) {}
        }

        /**
         * Ignores every init and always returns the shared KEY, so generated and stored keys are
         * one object.
         */
        public static final class Generator extends javax.crypto.KeyGeneratorSpi {
            protected void engineInit(java.security.SecureRandom random) {}
            protected void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom random) {}
            protected void engineInit(int size, java.security.SecureRandom random) {}
            protected javax.crypto.SecretKey engineGenerateKey() { return KEY; }
        }

        /**
         * No real encryption: update yields nothing and doFinal yields 16 zero bytes whatever the
         * input. The lock check in init is the one behaviour the tests rely on.
         */
        public static final class Encrypt extends javax.crypto.CipherSpi {
            protected void engineSetMode(String mode) {}
            protected void engineSetPadding(String padding) {}
            /**
             * A block and output size of 16 match the 16 bytes doFinal returns.
             */
            protected int engineGetBlockSize() { return 16; }
            protected int engineGetOutputSize(int length) { return 16; }
            protected byte[] engineGetIV() { return null; }
            protected java.security.AlgorithmParameters engineGetParameters() { return null; }
            /**
             * The other two init overloads forward here, so the unlocked check applies whichever
             * init the app calls.
             */
            protected void engineInit(int mode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException {
                if (!unlocked) throw new android.security.keystore.UserNotAuthenticatedException();
            }
            protected void engineInit(int mode, java.security.Key key, java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom random) throws java.security.InvalidKeyException { engineInit(mode, key, random); }
            protected void engineInit(int mode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random) throws java.security.InvalidKeyException { engineInit(mode, key, random); }
            protected byte[] engineUpdate(byte[] in, int offset, int length) { return new byte[0]; }
            protected int engineUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) { return 0; }
            protected byte[] engineDoFinal(byte[] in, int offset, int length) { return new byte[16]; }
            protected int engineDoFinal(byte[] in, int offset, int length, byte[] out, int outOffset) { return 0; }
        }
    }

    /** Bob's phone has a PIN lock screen, which his company has him confirm to clock; unlocked
     *  says whether he unlocked the phone a moment ago. */
    private MainActivity bobWithALockScreen(boolean unlocked) throws Exception {
        server.store.user("bob").getAsJsonObject("settings").addProperty("AuthenticationAndroidTA", 1);
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        org.robolectric.shadows.ShadowKeyguardManager keyguard = Shadows.shadowOf(main.getSystemService(android.app.KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        PhoneKeyStore.unlocked = unlocked;
        // insertProviderAt adds nothing when a provider of that name is already installed, so the
        // removal after each test is what lets the next test insert again.
        java.security.Security.insertProviderAt(new PhoneKeyStore(), 1);
        return main;
    }

    /**
     * Runs after every test; removeProvider does nothing when no provider of that name is
     * installed, so tests that never added one are unaffected.
     */
    @org.junit.After
    public void noKeyStore() {
        java.security.Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void clockingWithTheLockScreenConfirmedKeepsItsWorkCode() throws Exception {
        // Starting locked makes the first cipher init throw, which sends the app to the credential
        // prompt.
        MainActivity main = bobWithALockScreen(false);
        clockAt(main, 3.1480, 101.6950);
        // the lock screen asks for his PIN; he enters it and the clocking goes
        ShadowActivity.IntentForResult prompt = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.app.KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.getAction());
        // The flag is flipped before the result is delivered, so the encryption retried after
        // RESULT_OK passes the check.
        PhoneKeyStore.unlocked = true;
        Shadows.shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertTrue(until(() -> last("clockings", "102").has("id"), 5000));
        assertEquals("0", last("clockings", "102").get("workCode").getAsString()); // no work code picked
    }

    @Test
    public void clockingOnAnUnlockedPhoneIsSentAgainOnRetry() throws Exception {
        // Starting unlocked means the cipher init passes and no prompt appears, so a refusal can
        // only come from the server.
        MainActivity main = bobWithALockScreen(true);
        // The stored password hash is kept so it can be put back before the retry.
        String password = server.store.user("bob").get("md5Password").getAsString();
        server.store.user("bob").addProperty("md5Password", "changed meanwhile"); // the server refuses this clocking
        clockAt(main, 3.1480, 101.6950);
        // The latest dialog is the retry prompt; the newest clocking must still lack an id while
        // it shows.
        Dialog retry = ShadowDialog.getLatestDialog(); // sent and refused: Try again
        assertTrue(retry != null && retry.isShowing() && !last("clockings", "102").has("id"));
        // The hash is restored before the retry so the resent clocking is accepted.
        server.store.user("bob").addProperty("md5Password", password);
        retry.findViewById(R.id.btn_positive).performClick();
        assertTrue(until(() -> last("clockings", "102").has("id"), 5000));
    }

    @Test
    public void bodyTemperatureIsAskedWithinItsRangeAndStored() throws Exception {
        // The company flag is set before sign-in so the clocking asks for a body temperature
        // first.
        server.store.company().addProperty("temperature", true);
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 3.1480, 101.6950);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText temperature = d.findViewById(R.id.et_temperature);
        android.view.View submit = d.findViewById(R.id.btn_positive);
        // below 30 and above 50 are raised or lowered to the range's ends; a third digit gets its point
        temperature.setText("25");
        assertEquals("30.0", temperature.getText().toString());
        temperature.setText("61");
        assertEquals("50.0", temperature.getText().toString());
        // A single digit is no reading, so submit stays disabled until a valid value is typed.
        temperature.setText("3");
        assertTrue(!submit.isEnabled());
        // Three digits get a decimal point before the last one: "382" becomes "38.2", which lies
        // in range and enables submit.
        temperature.setText("382");
        assertEquals("38.2", temperature.getText().toString());
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(until(() -> last("clockings", "102").has("id"), 5000));
        // The stored temperature is the corrected text, not the digits typed.
        assertEquals("38.2", last("clockings", "102").get("temperature").getAsString());
    }

    /** bob clocks in at the office; the clocking dialog, with its remark form opened. */
    private Dialog remarkFormAfterClocking(MainActivity main) throws Exception {
        clockAt(main, 3.1480, 101.6950);
        assertTrue(until(() -> last("clockings", "102").has("id"), 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ll_clockingremark).performClick();
        AppHost.settle(300);
        return d;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a 0 px wide CC list wraps as a person sees it
    public void remarkAfterClockingIsStoredWithTheClocking() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        ((EditText) d.findViewById(R.id.et_company_name)).setText("Pelvedor & Co");
        // a picture from the phone's gallery
        d.findViewById(R.id.ll_attachment).performClick();
        // Gives the gallery stub time to return its picture to the form.
        AppHost.settle(500);
        // The file name the gallery stub last picked is the name the form and the stored remark
        // must show.
        String picked = host.GalleryApp.lastPicked().getName();
        assertEquals(picked, Seen.text(d.findViewById(R.id.tv_attachment)));
        // the recipient: one staff member from the staff list
        d.findViewById(R.id.rl_recipient).performClick();
        // tapRow searches the adapter's rows, so the recipient is found even when its row lies off
        // screen.
        assertTrue(tapRow(subPage(), "Gina Rahman"));
        AppHost.settle(300);
        assertEquals("Gina Rahman", ((android.widget.TextView) d.findViewById(R.id.tv_recipient)).getText().toString());
        // CC: Select all on the CC page ticks every listed staff member, and the saved CC names each of them
        d.findViewById(R.id.ll_ccrecipient_select).performClick();
        // The CC page is a new SubContentActivity; subPage waits for it and for its list to load.
        android.view.View ccPage = subPage();
        android.widget.ListView ccList = ccPage.findViewById(R.id.lv_userlist);
        Seen.tap(Seen.row(ccList, 0).findViewById(R.id.cb_select_all)); // the list's Select all row, above its staff
        java.util.List<String> listed = new java.util.ArrayList<>();
        // Positions from the header count up to the count less footers cover the staff rows only;
        // with one header and five staff, i runs from 1 to 5.
        for (int i = ccList.getHeaderViewsCount(); i < ccList.getCount() - ccList.getFooterViewsCount(); i++) {
            android.view.View row = Seen.row(ccList, i);
            listed.add(Seen.text(row.findViewById(R.id.tv_userlist_name)));
            // The names gathered so far are the failure message, showing which row was left
            // unticked.
            assertTrue(listed.toString(), ((android.widget.CheckBox) row.findViewById(R.id.cb_userlist)).isChecked());
        }
        assertEquals(java.util.List.of("Bob Lee", "Carol Wong", "Erin Lim", "Fay Ong", "Gina Rahman"), listed);
        // The title bar's option icon, a static view of SubContentActivity, confirms the CC choice
        // and closes the page.
        Seen.tapIcon(SubContentActivity.img_option);
        AppHost.settle(300);
        android.view.ViewGroup ccSummary = d.findViewById(R.id.ll_ccrecipient_list);
        // The summary's first child is the "CC (n)" heading; the names follow from child 1, hence
        // the loop below starting at 1.
        assertEquals("CC (5)", Seen.text((android.widget.TextView) ccSummary.getChildAt(0)));
        java.util.List<String> named = new java.util.ArrayList<>();
        for (int i = 1; i < ccSummary.getChildCount(); i++) named.add(((android.widget.TextView) ccSummary.getChildAt(i)).getText().toString());
        assertEquals(listed, named);
        // opened again from the summary, the CC page keeps Carol and Erin once the others are unticked
        Seen.tap(ccSummary);
        ccPage = subPage();
        // Each checkRow clicks the box of one adapter-built row; && stops at the first name not
        // found, so later boxes are not touched.
        assertTrue(checkRow(ccPage, "Bob Lee") && checkRow(ccPage, "Fay Ong") && checkRow(ccPage, "Gina Rahman"));
        Seen.tapIcon(SubContentActivity.img_option);
        AppHost.settle(300);
        assertEquals("CC (2)", Seen.text((android.widget.TextView) ccSummary.getChildAt(0)));
        assertEquals("Carol Wong", ((android.widget.TextView) ccSummary.getChildAt(1)).getText().toString());
        assertEquals("Erin Lim", ((android.widget.TextView) ccSummary.getChildAt(2)).getText().toString());
        // Select all again: the five CCs fold under the arrow, which opens them; the remark, its picture and Send stay in sight
        Seen.tap(ccSummary);
        ccList = subPage().findViewById(R.id.lv_userlist);
        // Row 0 of the reopened list is the select-all row again, ticking every listed staff
        // member.
        Seen.tap(Seen.row(ccList, 0).findViewById(R.id.cb_select_all));
        Seen.tapIcon(SubContentActivity.img_option);
        AppHost.settle(300);
        assertEquals("CC (5)", Seen.text((android.widget.TextView) ccSummary.getChildAt(0)));
        assertEquals(picked, Seen.text(d.findViewById(R.id.tv_attachment)));
        // The arrow expands the folded CC names; the remark field and the attachment name must
        // still be reachable after it.
        Seen.tap(d.findViewById(R.id.ll_arrow));
        Seen.view((EditText) d.findViewById(R.id.et_remark)).setText("Opening the branch");
        assertEquals(picked, Seen.text(d.findViewById(R.id.tv_attachment)));
        Seen.tap(d.findViewById(R.id.btn_center));
        // Waits for the remark message, which arrives after the clocking already has its id.
        assertTrue(until(() -> last("clockings", "102").has("remarkMessage"), 5000));
        assertEquals("Opening the branch", last("clockings", "102").get("remarkMessage").getAsString());
        assertEquals("Pelvedor & Co", last("clockings", "102").get("remarkCompany").getAsString());
        assertEquals("Gina Rahman", last("clockings", "102").get("remarkReceiver").getAsString());
        assertEquals("102,103,105,106", last("clockings", "102").get("remarkCc").getAsString()); // the five but Gina, who receives it
        assertEquals(picked, last("clockings", "102").get("remarkAttachmentFileName").getAsString());
        // in bob's clock history the remark opens with Gina as its recipient, its four CCs and the picture's name
        d.dismiss(); // home
        // The last-clock-in panel on the clocking page opens the clock history activity.
        Seen.tap(SignIn.openClockingEntry(main, 0).getView().findViewById(R.id.ll_lastclockin));
        android.app.Activity history = AppHost.next(3000);
        android.widget.ListView days = history.findViewById(R.id.list_history);
        // The adapter is set only after the history loads, so the wait checks it is present and
        // has rows.
        assertTrue(until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0, 5000));
        // The first row after the headers is the latest day.
        android.view.View latest = Seen.row(days, days.getHeaderViewsCount());
        assertEquals("Opening the branch", Seen.text(latest.findViewById(R.id.tv_listitem_remark)));
        Seen.tapIcon(latest.findViewById(R.id.iv_listitem_edit));
        AppHost.settle(300);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Gina Rahman", Seen.text(edit.findViewById(R.id.tv_recipient)));
        android.view.ViewGroup ccSaved = edit.findViewById(R.id.ll_ccrecipient_list);
        // The recipient is not counted among the CCs, so the five picked become four on the saved
        // remark.
        assertEquals("CC (4)", Seen.text((android.widget.TextView) ccSaved.getChildAt(0)));
        java.util.List<String> ccNames = new java.util.ArrayList<>();
        for (int i = 1; i < ccSaved.getChildCount(); i++) ccNames.add(((android.widget.TextView) ccSaved.getChildAt(i)).getText().toString());
        assertEquals(java.util.List.of("Bob Lee", "Carol Wong", "Erin Lim", "Fay Ong"), ccNames);
        assertEquals(picked, Seen.text(edit.findViewById(R.id.tv_attachment)));
        // saved again with a new message, the remark keeps Gina, the four CCs and the picture
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Opening the branch at ten");
        Seen.tap(edit.findViewById(R.id.btn_center));
        // The ending "ten" tells the new message from the earlier one, so the wait cannot end on
        // the old record.
        assertTrue(until(() -> last("clockings", "102").get("remarkMessage").getAsString().endsWith("ten"), 10000));
        assertEquals("Gina Rahman", last("clockings", "102").get("remarkReceiver").getAsString());
        assertEquals("102,103,105,106", last("clockings", "102").get("remarkCc").getAsString());
        assertEquals(picked, last("clockings", "102").get("remarkAttachmentFileName").getAsString());
        assertTrue(until(() -> history.findViewById(R.id.avi).getVisibility() == android.view.View.GONE, 10000)); // the history has reloaded
        // The edit dialog is closed and the history finished so the next openClockingEntry works
        // on the main screen again.
        edit.dismiss();
        history.finish();
        // edited once more from the clocking screen's edit icon, the remark keeps its four CCs
        Seen.tap(SignIn.openClockingEntry(main, 0).getView().findViewById(R.id.img_edit));
        AppHost.settle(300);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("CC (4)", Seen.text((android.widget.TextView) ((android.view.ViewGroup) again.findViewById(R.id.ll_ccrecipient_list)).getChildAt(0)));
        ((EditText) again.findViewById(R.id.et_remark)).setText("Opening the branch at eleven");
        Seen.tap(again.findViewById(R.id.btn_center));
        // The ending "eleven" marks the second edit, whose saved CCs must still be the same four
        // ids.
        assertTrue(until(() -> last("clockings", "102").get("remarkMessage").getAsString().endsWith("eleven"), 10000));
        assertEquals("102,103,105,106", last("clockings", "102").get("remarkCc").getAsString());
        again.dismiss();
        // Gina opens the notice from her inbox's attendance tab and reads its four CCs, two by name
        MainActivity gina = CheckpointTest.signInAgain(main, "gina");
        // switchScreen(7, 0) opens the inbox page on its first tab before its list loads.
        gina.switchScreen(7, 0);
        AppHost.settle(1500);
        // Row 1 of the inbox list opens the attendance notices, and row 0 of that list opens the
        // notice.
        Seen.tapRow(gina.findViewById(R.id.listview_notification), 1);
        AppHost.settle(1000);
        Seen.tapRow(gina.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(500);
        // Two CCs are named and the rest are summed up as a count, here 2.
        assertEquals("Bob Lee, Carol Wong, and 2 others", Seen.text(gina.findViewById(R.id.tv_ccrecipientname)));
        // "2 others" opens the list of the two CCs it stands for
        Seen.tapText(gina.findViewById(R.id.tv_ccrecipientname), "2 others");
        Dialog others = ShadowDialog.getLatestDialog();
        android.widget.ListView otherList = others.findViewById(R.id.lv_custom);
        java.util.List<String> behind = new java.util.ArrayList<>();
        // The rows between headers and footers hold the names the "2 others" link stands for, in
        // order.
        for (int i = otherList.getHeaderViewsCount(); i < otherList.getCount() - otherList.getFooterViewsCount(); i++) behind.add(Seen.text(Seen.row(otherList, i).findViewById(R.id.tv_dialog_center)));
        assertEquals(java.util.List.of("Erin Lim", "Fay Ong"), behind);
        others.cancel(); // back
        // the remark's picture, as bob's phone stored it
        android.widget.ImageView picture = gina.findViewById(R.id.iv_clockingremarkattachment);
        // The picture loads asynchronously, so the wait is for a BitmapDrawable to replace any
        // placeholder.
        assertTrue(until(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
        // The stored bytes are looked up under the remark attachment prefix and the name on the
        // clocking record.
        byte[] stored = server.store.objects.get("remarkattachment/" + last("clockings", "102").get("remarkAttachment").getAsString());
        // sameAs compares pixels, so the shown picture must decode to exactly the stored image.
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length)
                .sameAs(((android.graphics.drawable.BitmapDrawable) Seen.view(picture).getDrawable()).getBitmap()));
        // a CC's name opens her staff card
        Seen.tapText(gina.findViewById(R.id.tv_ccrecipientname), "Carol Wong");
        AppHost.settle(1000);
        // Tapping a CC name opens a contact dialog whose name field shows that person.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Carol Wong", Seen.text(card.findViewById(R.id.tv_contact_name)));
    }

    /** Bob's clock history, with the remark form of its latest clocking open (the latest dialog). */
    private static Activity editLatestInHistory(MainActivity main) throws Exception {
        Seen.tap(SignIn.openClockingEntry(main, 0).getView().findViewById(R.id.ll_lastclockin));
        Activity history = AppHost.next(3000);
        android.widget.ListView days = history.findViewById(R.id.list_history);
        assertTrue(until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0, 5000));
        // The latest day is the first row after the headers; its edit icon opens the remark form.
        Seen.tapIcon(Seen.row(days, days.getHeaderViewsCount()).findViewById(R.id.iv_listitem_edit));
        AppHost.settle(300);
        return history;
    }

    @Test
    public void theFirstAttachmentPickInTheHistoryAsksForThePermissions() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // never asked before: the phone asks, bob allows, and the gallery's picture is attached
        org.robolectric.Shadows.shadowOf(main.getApplication()).denyPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        editLatestInHistory(main);
        Dialog edit = ShadowDialog.getLatestDialog();
        Seen.tap(edit.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        // A picked picture at all shows the pick went through after the permissions were asked
        // for.
        assertNotNull(host.GalleryApp.lastPicked());
        assertEquals(host.GalleryApp.lastPicked().getName(), Seen.text(edit.findViewById(R.id.tv_attachment)));
    }

    @Test
    public void aLargePictureTakesThePlaceOfOneRemovedOrOfAnEarlierForm() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity history = editLatestInHistory(main);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Six-megabyte pictures stay under the ten-megabyte limit, so every pick here is accepted.
        host.GalleryApp.pictureBytes = 6_000_000; // 6 MB pictures, each within the 10 MB an attachment may take
        Seen.tap(edit.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        assertEquals(host.GalleryApp.lastPicked().getName(), Seen.text(edit.findViewById(R.id.tv_attachment)));
        // removed, another is picked in its place
        Seen.tapIcon(edit.findViewById(R.id.attachmentdelete));
        Seen.tap(edit.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        // The gallery stub numbers its picks, so the second pick of the test is IMG_0002.
        assertEquals("IMG_0002.jpg", host.GalleryApp.lastPicked().getName());
        assertEquals("IMG_0002.jpg", Seen.text(edit.findViewById(R.id.tv_attachment)));
        // the form closed and opened anew, another again
        edit.dismiss();
        android.widget.ListView days = history.findViewById(R.id.list_history);
        // Reopening the latest row's edit icon gives a new remark form, whose pick is the test's
        // third.
        Seen.tapIcon(Seen.row(days, days.getHeaderViewsCount()).findViewById(R.id.iv_listitem_edit));
        AppHost.settle(300);
        edit = ShadowDialog.getLatestDialog();
        Seen.tap(edit.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        // The third pick replaces nothing left over from the closed form.
        assertEquals("IMG_0003.jpg", Seen.text(edit.findViewById(R.id.tv_attachment)));
    }

    @Test
    public void aLargePictureAfterClockingTakesThePlaceOfOneRemoved() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        // Six-megabyte pictures again, this time on the form shown right after clocking.
        host.GalleryApp.pictureBytes = 6_000_000; // 6 MB pictures, each within the 10 MB an attachment may take
        Seen.tap(d.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        assertEquals(host.GalleryApp.lastPicked().getName(), Seen.text(d.findViewById(R.id.tv_attachment)));
        Seen.tapIcon(d.findViewById(R.id.attachmentdelete));
        Seen.tap(d.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        // The second pick shows in place of the deleted one.
        assertEquals("IMG_0002.jpg", Seen.text(d.findViewById(R.id.tv_attachment)));
    }

    @Test
    public void aRemarkTheServerRefusesSaysSo() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity history = editLatestInHistory(main);
        Dialog edit = ShadowDialog.getLatestDialog();
        // the clockings are gone from the server meanwhile, so it answers the remark with IsSuccess false
        while (last("clockings", "102") != null) server.store.array("clockings").remove(last("clockings", "102"));
        edit.findViewById(R.id.rl_recipient).performClick();
        assertTrue(tapRow(subPage(), "Gina Rahman"));
        AppHost.settle(300);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Late: the bus broke down");
        Seen.tap(edit.findViewById(R.id.btn_center));
        AppHost.settle(1500);
        // The loading spinner must be hidden after the refusal rather than left spinning.
        assertEquals(android.view.View.GONE, history.findViewById(R.id.avi).getVisibility());
        // The visible texts are the failure message, so a missing error shows what the screen said
        // instead.
        assertTrue(AppHost.visibleTexts(history).toString(), AppHost.visibleTexts(history).contains("Request timed out"));
    }

    /** On a remark form: a picture from the gallery, Gina as recipient and "The site at noon", then Submit. */
    private void sendRemarkWithPicture(Dialog form) throws Exception {
        Seen.tap(form.findViewById(R.id.ll_attachment));
        AppHost.settle(500);
        form.findViewById(R.id.rl_recipient).performClick();
        assertTrue(tapRow(subPage(), "Gina Rahman"));
        AppHost.settle(300);
        ((EditText) form.findViewById(R.id.et_remark)).setText("The site at noon");
        Seen.tap(form.findViewById(R.id.btn_center));
    }

    /** bob's latest clocking gets that remark, and its picture is stored under the key it names. */
    private void assertRemarkStoredWithItsPicture() throws Exception {
        // Fifteen seconds allows for the picture upload before the remark itself is sent.
        assertTrue(until(() -> last("clockings", "102").has("remarkMessage"), 15000));
        assertEquals("The site at noon", last("clockings", "102").get("remarkMessage").getAsString());
        // The picture must sit in storage under the remark attachment prefix and the name the
        // clocking record gives it.
        assertTrue(server.store.objects.containsKey("remarkattachment/" + last("clockings", "102").get("remarkAttachment").getAsString()));
    }

    @Test
    public void aRemarkWhosePictureCannotBeStoredIsNotSent() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity history = editLatestInHistory(main);
        Dialog edit = ShadowDialog.getLatestDialog();
        server.store.storageDown = true; // the phone can't reach the storage: the picture doesn't upload
        sendRemarkWithPicture(edit);
        String failed = "The photo could not be uploaded.";
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(until(() -> failed.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 15000));
        // The extra settle lets any send that wrongly went ahead reach the store before the check.
        AppHost.settle(1500);
        // The whole clockings array is searched as text, so the message must appear in no record
        // at all.
        assertTrue(!server.store.array("clockings").toString().contains("The site at noon"));
        // The history's spinner must be hidden after the failed upload.
        assertEquals(android.view.View.GONE, history.findViewById(R.id.avi).getVisibility());
        // the storage back, the remark sent again goes with its picture, stored where it names it
        server.store.storageDown = false;
        // The failed form is closed and a new one opened from the latest row before the retry.
        edit.dismiss();
        android.widget.ListView days = history.findViewById(R.id.list_history);
        Seen.tapIcon(Seen.row(days, days.getHeaderViewsCount()).findViewById(R.id.iv_listitem_edit));
        AppHost.settle(300);
        edit = ShadowDialog.getLatestDialog();
        sendRemarkWithPicture(edit);
        assertRemarkStoredWithItsPicture();
    }

    @Test
    public void aRemarkAfterClockingWhosePictureCannotBeStoredIsNotSent() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        server.store.storageDown = true; // the phone can't reach the storage: the picture doesn't upload
        sendRemarkWithPicture(d);
        String failed = "The photo could not be uploaded.";
        assertTrue(until(() -> failed.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 15000));
        AppHost.settle(1500);
        assertTrue(!last("clockings", "102").has("remarkMessage"));
        // The spinner checked here is the one on the main screen's current page, not on a history
        // activity.
        assertEquals(android.view.View.GONE, main.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView().findViewById(R.id.avi).getVisibility());
        // the storage back, the remark sent again from the clocking screen's edit icon goes with its picture, stored where it names it
        server.store.storageDown = false;
        d.dismiss();
        Seen.tap(SignIn.openClockingEntry(main, 0).getView().findViewById(R.id.img_edit));
        AppHost.settle(300);
        Dialog again = ShadowDialog.getLatestDialog();
        sendRemarkWithPicture(again);
        assertRemarkStoredWithItsPicture();
    }

    @Test
    public void theHistoryReloadedAfterItsEndPagesOnAgain() throws Exception {
        // The seeded newest record is the template for the older copies.
        JsonObject seeded = last("clockings", "102");
        for (int i = 1; i <= 35; i++) { // bob's 37 clockings: a first page of 30 and 7 more
            JsonObject older = seeded.deepCopy();
            // Each copy is dated 11 to 45 days before the store's current date, so every copy
            // sorts below the seeded clockings.
            older.addProperty("date", server.store.now().toLocalDate().minusDays(10 + i).toString());
            server.store.array("clockings").add(older);
        }
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Seen.tap(SignIn.openClockingEntry(main, 0).getView().findViewById(R.id.ll_lastclockin));
        Activity history = AppHost.next(3000);
        android.widget.ListView days = history.findViewById(R.id.list_history);
        assertTrue(until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0, 5000));
        // Counts only the day rows, leaving out header and footer views such as a loading row.
        java.util.function.IntSupplier listed = () -> days.getCount() - days.getHeaderViewsCount() - days.getFooterViewsCount();
        // The first page holds 30 days.
        assertEquals(30, listed.getAsInt());
        // scrolled to its end twice: the 7 older ones come, then no more
        android.widget.AbsListView.OnScrollListener scroll = Shadows.shadowOf(days).getOnScrollListener();
        for (int i = 0; i < 2; i++) {
            // Reports the first visible row as 0 and every row as visible, so the last row counts
            // as shown; the idle state that follows starts the next page load.
            scroll.onScroll(days, 0, days.getCount(), days.getCount());
            scroll.onScrollStateChanged(days, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppHost.settle(1500);
        }
        // After two loads at the end the count is 37: the first adds the 7 older days and the
        // second finds none.
        assertEquals(37, listed.getAsInt());
        // a remark saved on the latest: the history reloads its first page, and scrolled to its end brings the older ones again
        Seen.tapIcon(Seen.row(days, days.getHeaderViewsCount()).findViewById(R.id.iv_listitem_edit));
        AppHost.settle(300);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.rl_recipient).performClick();
        assertTrue(tapRow(subPage(), "Gina Rahman"));
        AppHost.settle(300);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Back from the site");
        Seen.tap(edit.findViewById(R.id.btn_center));
        // Saving a remark reloads the history from its first page, so the count drops back to 30.
        assertTrue(until(() -> listed.getAsInt() == 30, 5000));
        scroll.onScroll(days, 0, days.getCount(), days.getCount());
        scroll.onScrollStateChanged(days, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(1500);
        // One scroll to the end after the reload brings the 7 older days back.
        assertEquals(37, listed.getAsInt());
    }

    @Test
    public void distanceReportSumsTheLegsBetweenClockings() throws Exception {
        // Three clockings on the current day, where the first and last share one position, so the
        // report's two legs are equal.
        for (String[] c : new String[][]{{"08:00:00", "3.1478", "101.6953"}, {"13:00:00", "3.0738", "101.5183"}, {"18:00:00", "3.1478", "101.6953"}}) {
            JsonObject clocking = new JsonObject();
            clocking.addProperty("userId", "101");
            clocking.addProperty("date", server.store.now().toLocalDate().toString());
            clocking.addProperty("time", c[0]);
            clocking.addProperty("latitude", c[1]);
            clocking.addProperty("longitude", c[2]);
            server.store.array("clockings").add(clocking);
        }
        // The admin account reads the distance report for these clockings.
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // Menu entry 18, item 2 must open the distance calculator page.
        Fragment f = SignIn.openMenuEntry(main, 18, 2);
        assertTrue(String.valueOf(f), f instanceof com.pelvedor.timetecandroid.fragment.DistanceCalculatorFragment);
        java.time.YearMonth month = java.time.YearMonth.from(server.store.now());
        // The shown period runs from the first to the last day of the store's current month, both
        // as dd/MM/yyyy.
        String shown = month.atDay(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " - "
                + month.atEndOfMonth().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(AppHost.visibleTexts(main).toString(), until(() -> AppHost.visibleTexts(main).contains(shown), 3000));
        // the report file: Head Office → Shah Alam Warehouse → Head Office, 21.31 km each way
        String csv = new String(server.store.objects.get("distancecalculator/101-" + month + ".csv"));
        // Two equal legs of 21.31 km but a total of 42.61 km: the total is rounded from the
        // unrounded sum, not added from the rounded legs.
        assertTrue(csv, csv.trim().endsWith(",21.31,42.61"));
        // sent on to two colleagues picked from the staff list; the page sends once the phone is back on it
        android.widget.ListView reports = f.getView().findViewById(R.id.lv_distance_calculator_report);
        // The email icon on the first report row opens the staff picker.
        Seen.tapIcon(Seen.row(reports, 0).findViewById(R.id.iv_email));
        Activity picker = AppHost.next(3000);
        // The wait lets the picker's staff list load before rows are searched.
        AppHost.settle(1500);
        assertTrue(tapRow(picker.findViewById(R.id.frame_subcontent), "Bob Lee"));
        assertTrue(tapRow(picker.findViewById(R.id.frame_subcontent), "Gina Rahman"));
        // The picker's option icon sends the picks and finishes the picker.
        picker.findViewById(R.id.img_subcontent_option).performClick();
        AppHost.settle(1000);
        assertTrue(picker.isFinishing());
        // One sent record per picked colleague, in the order they were picked.
        assertTrue(until(() -> server.store.array("sentDistanceReports").size() == 2, 3000));
        assertEquals("102", server.store.array("sentDistanceReports").get(0).getAsJsonObject().get("to").getAsString());
        assertEquals("108", server.store.array("sentDistanceReports").get(1).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void mapShowsTheGeofencesOfTheLocationGroup() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 1.2903, 103.8519);
        // out of location: "View map"
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Activity map = AppHost.next(3000);
        assertTrue(String.valueOf(map), map instanceof SubContentActivity);
        // A fix after the map opens gives the map page a position of its own.
        SignIn.gpsFix(1.2903, 103.8519);
        map.findViewById(R.id.btn_location_list).performClick();
        // The list names the geofences of the group, read from the visible texts.
        assertTrue(until(() -> AppHost.visibleTexts(map).contains("Shah Alam Warehouse"), 3000));
        assertTrue(AppHost.visibleTexts(map).contains("Head Office"));
        // back closes the list first
        SubContentActivity.img_back.performClick();
        assertEquals(android.view.View.GONE, map.findViewById(R.id.lv_location).getVisibility());
    }

    @Test
    public void theListButtonClosesTheGeofenceListAndRestoresTheTitle() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        clockAt(main, 1.2903, 103.8519);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Activity map = AppHost.next(3000);
        SignIn.gpsFix(1.2903, 103.8519);
        String title = Seen.text(map.findViewById(R.id.tv_subcontent_title));
        map.findViewById(R.id.btn_location_list).performClick();
        assertTrue(until(() -> AppHost.visibleTexts(map).contains("Head Office"), 3000));
        map.findViewById(R.id.btn_location_list).performClick();
        assertEquals(android.view.View.GONE, map.findViewById(R.id.lv_location).getVisibility());
        assertEquals(title, Seen.text(map.findViewById(R.id.tv_subcontent_title)));
        assertEquals(android.view.View.VISIBLE, SubContentActivity.img_option.getVisibility());
    }

    /** A clocking this supervisor (Gina, E008) made for the staff member. */
    private boolean clockedBySupervisor(String userId) {
        JsonObject c = last("clockings", userId);
        return c.has("adminUid") && c.get("adminUid").getAsString().equals("E008") && c.get("type").getAsString().equals("Supervisor");
    }

    /** Picks this entry of the list dialog shown last (clocking type, working location). */
    private static void pick(String entry) throws Exception {
        assertTrue(entry, tapShownRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry));
        AppHost.settle(1000);
    }

    @Test
    public void supervisorClocksOneStaffMember() throws Exception {
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        // Entry 1 of the clocking menu is the supervisor page listing the staff.
        Fragment page = SignIn.openClockingEntry(main, 1);
        // The fix is given before a staff member is picked, so the clocking has a position.
        SignIn.gpsFix(3.1480, 101.6950);
        // her staff (GetUserList) share her time zone, so the clocking goes on
        assertTrue(tapShownRow(page.getView(), "Carol Wong"));
        AppHost.settle(300);
        // The type is picked first, then the working location, each from its own list dialog.
        pick("Clock in");
        pick("Shah Alam Warehouse");
        assertTrue(until(() -> clockedBySupervisor("103"), 5000));
        assertEquals("0", last("clockings", "103").get("checkType").getAsString());
        // The clocking carries the id of the working location that was picked.
        assertEquals("2", last("clockings", "103").get("workingLocationId").getAsString());
    }

    @Test
    public void supervisorClocksOneStaffMemberInTheOldStructure() throws Exception {
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        // a company still on branches, departments and sections, as its login reply says
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("IsNewStructure", "0").commit();
        Fragment page = SignIn.openClockingEntry(main, 1);
        SignIn.gpsFix(3.1480, 101.6950);
        assertTrue(tapShownRow(page.getView(), "Carol Wong"));
        AppHost.settle(300);
        pick("Clock in");
        pick("Shah Alam Warehouse");
        assertTrue(until(() -> clockedBySupervisor("103"), 5000));
    }

    @Test
    public void supervisorClocksTwoStaffTogether() throws Exception {
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        Fragment page = SignIn.openClockingEntry(main, 1);
        // The group button opens a SubContentActivity for picking several staff.
        Seen.tapIcon(page.getView().findViewById(R.id.fab_groupsupv));
        Activity group = AppHost.next(3000);
        assertTrue(String.valueOf(group), group instanceof SubContentActivity);
        AppHost.settle(1000);
        SignIn.gpsFix(3.1480, 101.6950);
        Fragment staff = ((SubContentActivity) group).getSupportFragmentManager().findFragmentById(R.id.frame_subcontent);
        assertTrue(tapShownRow(staff.getView(), "Carol Wong"));
        assertTrue(tapShownRow(staff.getView(), "Erin Lim"));
        // The option icon is enabled once at least one staff member is ticked.
        assertTrue(SubContentActivity.img_option.isEnabled());
        SubContentActivity.img_option.performClick();
        AppHost.settle(500);
        pick("Clock in");
        pick("Head Office");
        // One clocking is made for each ticked staff member.
        assertTrue(until(() -> clockedBySupervisor("103") && clockedBySupervisor("105"), 5000));
    }

    @Test
    public void theGroupSupervisorPagesLoadingRowPicksNoOne() throws Exception {
        // 150 extra staff fill the first page, so the list ends in a loading row.
        moreStaff(server, 150); // a full first page of staff, and the loading row below it
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Seen.tapIcon(SignIn.openClockingEntry(main, 1).getView().findViewById(R.id.fab_groupsupv));
        Activity group = AppHost.next(3000);
        AppHost.settle(1500);
        android.widget.ListView users = group.findViewById(R.id.lv_userlist);
        assertEquals(151, users.getCount()); // the select-all header, the page's staff but the signed-in user, and the loading row
        // Position 150 is the loading row, the last in the list.
        Seen.tapRow(users, 150);
        // Tapping it must neither close the page nor tick anyone, which would enable the option
        // icon.
        assertTrue(!group.isFinishing() && !SubContentActivity.img_option.isEnabled());
    }

    @Test
    public void backFromTheRecipientPagesOrgStructureKeepsThePageOpen() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        d.findViewById(R.id.rl_recipient).performClick();
        android.view.View list = subPage();
        Activity page = (Activity) list.getContext();
        // The organisation structure panel lives inside the recipient page's own view tree.
        android.view.View org = list.findViewById(R.id.v_orgstructure_page);
        // the hardware back, then the page's own back: each hides the org structure only
        for (Runnable back : new Runnable[]{page::onBackPressed, () -> SubContentActivity.img_back.performClick()}) {
            Seen.tap(list.findViewById(R.id.btn_attn_orgstructure));
            AppHost.settle(1500);
            assertEquals(android.view.View.VISIBLE, org.getVisibility());
            back.run();
            AppHost.settle(300);
            assertTrue(!page.isFinishing() && org.getVisibility() == android.view.View.GONE);
        }
        // After both backs the list still takes a pick, which reaches the remark form.
        assertTrue(tapRow(list, "Gina Rahman"));
        AppHost.settle(300);
        assertEquals("Gina Rahman", ((android.widget.TextView) d.findViewById(R.id.tv_recipient)).getText().toString());
    }

    @Test
    public void recipientSearchAfterAFailedFirstLoadListsItsMatchesAndTheLoadingRowPicksNoOne() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        // Stopping the stub makes the first load fail; the page offers a retry, which is declined
        // below.
        server.stop(); // the phone loses its connection: the recipient page lists no one and offers a retry, declined
        d.findViewById(R.id.rl_recipient).performClick();
        android.view.View list = subPage();
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        // The field now holds the new server, so later store reads go to it.
        server = StubServer.fresh(); // back again, with a full page (150) of staff named Staff
        moreStaff(server, 150);
        // setQuery with submit true runs the search straight away.
        Seen.view((android.widget.SearchView) list.findViewById(R.id.sv_attn)).setQuery("Staff", true);
        AppHost.settle(1500);
        android.widget.ListView users = list.findViewById(R.id.lv_userlist);
        assertEquals(151, users.getCount()); // and the loading row below them, which a tap leaves as it is
        Seen.tapRow(users, 150);
        assertTrue(!((Activity) list.getContext()).isFinishing());
        // tapRow asks the adapter, so a row of the full page is found even when off screen.
        assertTrue(tapRow(list, "Staff 7"));
        AppHost.settle(300);
        assertEquals("Staff 7", ((android.widget.TextView) d.findViewById(R.id.tv_recipient)).getText().toString());
    }

    @Test
    public void aRecipientPageThatFailedToLoadAndIsDeclinedTakesTapsAndPagesOnWhereItStopped() throws Exception {
        moreStaff(server, 300); // bob's 305 staff: two full pages of 150 and 5 more
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        d.findViewById(R.id.rl_recipient).performClick();
        android.view.View list = subPage();
        android.widget.ListView users = list.findViewById(R.id.lv_userlist);
        // Without the footer, the first page shows exactly 150 staff.
        assertEquals(150, users.getCount() - users.getFooterViewsCount());
        // the connection lost, the list scrolled to its end: the next page fails, and the retry is declined
        server.stop();
        android.widget.AbsListView.OnScrollListener scroll = Shadows.shadowOf(users).getOnScrollListener();
        scroll.onScroll(users, 0, users.getCount(), users.getCount());
        scroll.onScrollStateChanged(users, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(1500);
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        AppHost.settle(300);
        // Declining the retry must hide the spinner and leave the list enabled for taps.
        assertEquals(android.view.View.GONE, list.findViewById(R.id.avi).getVisibility());
        assertTrue(users.isEnabled());
        // back again, scrolled to the end once more: the page that failed comes, none skipped
        server = StubServer.fresh();
        moreStaff(server, 300);
        scroll.onScroll(users, 0, users.getCount(), users.getCount());
        scroll.onScrollStateChanged(users, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(3000);
        // Two full pages, 300 rows, mean the failed second page loaded and was not skipped.
        assertEquals(300, users.getCount() - users.getFooterViewsCount());
    }

    @Test
    public void aRecipientPageWhoseServerHostIsNotFoundTakesTapsAgain() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        // The .invalid domain never resolves, so the recipient page's first load fails on the host
        // lookup.
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        d.findViewById(R.id.rl_recipient).performClick();
        android.view.View list = subPage(); // the host of its first page cannot be found
        // The centre button closes the error dialog; the page must then take taps again.
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
        AppHost.settle(300);
        assertEquals(android.view.View.GONE, list.findViewById(R.id.avi).getVisibility());
        assertTrue(list.findViewById(R.id.lv_userlist).isEnabled());
    }

    @Test
    public void aRecipientSearchClosedLeavesTheDivisionPickedUnfilteredByIt() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Dialog d = remarkFormAfterClocking(main);
        d.findViewById(R.id.rl_recipient).performClick();
        android.view.View list = subPage();
        android.widget.SearchView search = list.findViewById(R.id.sv_attn);
        // Searching for one name must leave others out of the visible texts.
        Seen.view(search).setQuery("Gina", true);
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts((Activity) list.getContext()).toString(), !AppHost.visibleTexts((Activity) list.getContext()).contains("Carol Wong"));
        // the search's X clears it, the X again closes it: the whole list again
        android.view.View close = search.findViewById(search.getContext().getResources().getIdentifier("search_close_btn", "id", "android"));
        // The first tap clears the query and the second closes the search, which must bring back
        // the whole list.
        Seen.tap(close);
        Seen.tap(close);
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts((Activity) list.getContext()).contains("Carol Wong"));
        // the Warehouse picked from the organisation structure lists its staff, Carol and Erin
        Seen.tap(list.findViewById(R.id.btn_attn_orgstructure));
        android.view.View tree = list.findViewById(R.id.v_orgstructure_page);
        // treeRow from ProfileSettingsTest finds a row of the structure tree; the wait covers the
        // tree's load.
        assertTrue(until(() -> ProfileSettingsTest.treeRow(tree, "Operations") != null, 3000));
        // Expanding the parent unit shows its child units before one is ticked.
        Seen.tap(ProfileSettingsTest.treeRow(tree, "Operations"));
        Seen.tap(ProfileSettingsTest.treeRow(tree, "Warehouse").findViewById(R.id.cb_orgstructure));
        // Confirming the structure choice filters the list to the ticked unit's staff, with the
        // earlier search no longer applied.
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(1500);
        java.util.List<String> shown = AppHost.visibleTexts((Activity) list.getContext());
        assertTrue(shown.toString(), shown.contains("Carol Wong") && shown.contains("Erin Lim") && !shown.contains("Gina Rahman"));
    }

    /** n more staff in bob's division, named Staff 1 to Staff n, so that a staff list's first page (150) can fill. */
    static void moreStaff(StubServer server, int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject u = server.store.user("bob").deepCopy();
            u.addProperty("id", String.valueOf(1000 + i));
            u.addProperty("username", "staff" + i);
            u.addProperty("companyUserId", "S" + i);
            u.addProperty("fullName", "Staff " + i);
            server.store.array("users").add(u);
        }
    }

    /** The page a tap opened (SubContentActivity), once its list has loaded. */
    private static android.view.View subPage() throws Exception {
        Activity page = AppHost.next(3000);
        assertTrue(String.valueOf(page), page instanceof SubContentActivity);
        AppHost.settle(1500);
        return page.findViewById(R.id.frame_subcontent);
    }

    /** Ticks the check box of the row, in the list shown in this view tree, whose texts include this text. */
    private static boolean checkRow(android.view.View v, String text) {
        return onRow(v, text, (list, row, i) -> row.findViewById(R.id.cb_userlist).performClick());
    }

    /** The phone's geocoder, knowing one street address both ways; it notes the thread of the last position lookup. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class KnownAddress {
        /**
         * Static, so the thread of the latest position lookup stays readable after the call
         * returns and into later tests.
         */
        static Thread positionLookedUpOn;

        /**
         * Returns a mutable list, so a caller may change it without failing.
         */
        private static java.util.List<android.location.Address> office() {
            android.location.Address a = new android.location.Address(java.util.Locale.US);
            a.setAddressLine(0, "12 Jalan Ampang, Kuala Lumpur");
            a.setPostalCode("50450");
            a.setLatitude(3.1478);
            a.setLongitude(101.6953);
            return new java.util.ArrayList<>(java.util.List.of(a));
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max) {
            // Any name containing the street matches; everything else yields an empty list, as a
            // geocoder does when it finds nothing.
            return name.contains("Jalan Ampang") ? office() : new java.util.ArrayList<>();
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // The thread is noted before the lookup so the test can check which thread ran it.
            positionLookedUpOn = Thread.currentThread();
            // Only the latitude is compared, within 0.001 degrees: 3.1480 differs from 3.1478 by
            // 0.0002 and matches, while the longitude is ignored.
            return Math.abs(lat - 3.1478) < 0.001 ? office() : new java.util.ArrayList<>();
        }
    }

    /** The map page that a staff member's address opens. */
    private static host.GoogleMapShadow addressMap(MainActivity main, String address) throws Exception {
        main.startActivity(new android.content.Intent(main, SubContentActivity.class)
                .putExtra("parent", "staffcontact").putExtra("staffaddress", address));
        Activity page = AppHost.next(3000);
        AppHost.settle(500);
        Fragment map = ((SubContentActivity) page).getSupportFragmentManager().findFragmentById(R.id.frame_subcontent);
        assertTrue(String.valueOf(map), map instanceof com.pelvedor.timetecandroid.fragment.LocationFragment);
        // Shadow.extract returns the Robolectric shadow behind the fragment's map, which records
        // the markers it is given.
        return org.robolectric.shadow.api.Shadow.extract(org.robolectric.util.ReflectionHelpers.getField(map, "map"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = KnownAddress.class)
    public void addressMapMarksTheAddress() throws Exception {
        host.GoogleMapShadow shown = addressMap(SignIn.mainScreen("bob", "Staff123"), "12 Jalan Ampang, Kuala Lumpur");
        // Exactly one marker is set, with its title and a snippet built from the address line and
        // postal code.
        assertEquals(1, shown.markers.size());
        assertEquals("Address", shown.markers.get(0).getTitle());
        assertEquals("12 Jalan Ampang, Kuala Lumpur, 50450", shown.markers.get(0).getSnippet());
        assertEquals(3.1478, shown.markers.get(0).getPosition().latitude, 1e-6);
        // the position's address is looked up off the UI thread
        assertTrue(KnownAddress.positionLookedUpOn != android.os.Looper.getMainLooper().getThread());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = KnownAddress.class)
    public void addressMapOfAnAddressNotFoundMarksNoOtherPlace() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // the position an earlier lookup left
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("current_lat", "3.1478").putString("current_lng", "101.6953").commit();
        // An address the geocoder cannot find yields no marker at all.
        assertEquals(0, addressMap(main, "1 Nowhere Road").markers.size());
    }
}
