/*
 * Robolectric tests that drive the app from sign-in, against a stub server, through the checkpoint
 * features: beacon, NFC and Wi-Fi clocking, enrolling beacons and tags into listed checkpoints,
 * and managing Wi-Fi checkpoints and their assigned staff and divisions. Helpers fake the platform
 * side. They build iBeacon advertisements and hand them to every registered scan callback, create
 * mock NFC-A tag intents, set the Wi-Fi connection and GPS fix, and render QR codes into camera
 * preview frames. Each test then reads or edits server.store, counting "clockings" before and
 * after or inspecting a seeded checkpoint by id. Many steps call AppHost.settle between actions so
 * that queued work runs before the next tap or assertion.
 */
package com.pelvedor.timetecandroid;

import static com.pelvedor.timetecandroid.SignIn.openClockingEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvedor.timetecandroid.AutoWiFi.SensorBackgroundReceiver;
import com.pelvedor.timetecandroid.barcode.BarcodeCaptureActivity;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.SelectableItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

import host.AppHost;
import stubserver.StubServer;

/** Beacon, NFC and Wi-Fi checkpoints, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CheckpointTest {

    /**
     * UUID of the lobby checkpoint's beacon; the enrolled major/minor are 100/7, so 100/8 with the
     * same UUID must not match. It also serves as the QR text in the barcode test.
     */
    static final String LOBBY_BEACON = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    /**
     * Assigned in serve() before each test; tests read and modify its store in place to seed or
     * check data.
     */
    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Taps the clocking carousel's card offset pages from the first one shown (beacon; +2 NFC, +3 Wi-Fi). */
    static void tapCard(Fragment clocking, int offset) throws Exception {
        // The offset is relative to the page the carousel currently shows, so -2 from the NFC card
        // goes back to the beacon card.
        ViewPager pager = clocking.getView().findViewById(R.id.vp_carousel);
        pager.setCurrentItem(pager.getCurrentItem() + offset, false); // the swipe's end: no frames run a smooth scroll here
        AppHost.settle(300);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // rebuilding that tag finds the card fragment now on screen.
        Fragment card = clocking.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // The tap lands on the card's image, which starts that card's clocking flow; the long
        // settle afterwards lets the next screen start.
        Seen.tap(card.getView().findViewById(R.id.iv_clocking_pager));
        AppHost.settle(1500);
    }

    /** The phone's GPS reports a position at Head Office. */
    static void atHeadOffice() throws Exception {
        // Latitude/longitude handed to SignIn.gpsFix; tests call this again after taps so a fix is
        // present at each point where the clocking flow may read location.
        SignIn.gpsFix(3.1480, 101.6950);
    }

    /** Lets the main looper's clock run on (the beacon screens report what they saw once a scan period ends). */
    private static void elapse(long ms) throws Exception {
        // Advances the main looper's clock and runs the tasks due in that time, so delayed
        // scan-period callbacks fire without real waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.settle(100);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15 uuid major minor power. */
    static byte[] iBeacon(String uuid, int major, int minor) {
        // Header bytes: a 3-byte flags structure, then a manufacturer-data structure whose length
        // byte 26 covers its type byte plus 25 bytes (2 company, 2 prefix, 16 UUID, 2 major, 2
        // minor, 1 power). 9 header bytes + 16 + 2 + 2 + 1 = 30, the buffer size.
        ByteBuffer b = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        UUID u = UUID.fromString(uuid);
        // UUID written big-endian as two longs; major and minor are truncated to 16 bits, and -59
        // is the measured power (dBm at 1 m) used by the distance test.
        return b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    /** The platform Bluetooth scanner hands one advertisement to every running scan. */
    static void advertise(String mac, byte[] record, int rssi) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // ScanRecord.parseFromBytes is not public API, so it is reached by reflection and invoked
        // as a static method (null receiver).
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, record);
        // The timestamp is taken from SystemClock, which Robolectric advances along with the
        // looper, so results look current to the screen.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), scanRecord, rssi, SystemClock.elapsedRealtimeNanos());
        // Delivers to every callback registered on the shadow scanner, so whichever screen is
        // scanning receives it; with no scan running nothing happens.
        for (ScanCallback cb : Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
            cb.onScanResult(1, result);
        }
    }

    /** The phone has NFC, switched on. */
    static void nfcOn() {
        // The feature flag, the hardware flag and the enabled state are set separately, because
        // NfcAdapter.getDefaultAdapter needs hardware present before it returns an adapter to
        // shadow.
        Shadows.shadowOf(AppHost.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(AppHost.context())).setEnabled(true);
    }

    /** The intent Android delivers to a foreground-dispatching screen when an NFC-A tag is tapped. */
    static Intent tagTapped(byte... id) throws Exception {
        Bundle nfcA = new Bundle();
        // sak and atqa are the NFC-A extras; this Bundle pairs with the single entry of the tech
        // array passed below.
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        // Tag.createMockTag is hidden, so it is called by reflection; the id bytes become the tag
        // id the app reads, e.g. 04 11 22 33 is enrolled as "04:11:22:33".
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{1}, new Bundle[]{nfcA}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Taps a button of the open dialog. */
    static void tapDialog(int id) throws Exception {
        // Acts on whichever dialog opened last, so callers must open the dialog they mean right
        // before calling.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.settle(300);
    }

    /**
     * Scans every stored clocking and keeps the last one for this user id, the most recent in
     * store order; null when the user has none.
     */
    private JsonObject lastClocking(String userId) {
        JsonObject last = null;
        for (JsonElement e : server.store.array("clockings")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) last = e.getAsJsonObject();
        }
        return last;
    }

    @Test
    public void anAdvertisementOfTheEnrolledBeaconClocksInAndAnUnknownOneDoesNot() throws Exception {
        // "bob" is the staff user whose clockings are stored under userId "102".
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // The count before the flow; the failed scan below must leave it unchanged.
        int before = server.store.array("clockings").size();
        // Entry 0 of the clocking menu is the clocking carousel, which opens on the beacon card.
        Fragment clocking = openClockingEntry(main, 0);
        atHeadOffice();
        tapCard(clocking, 0);
        atHeadOffice();
        Activity scan = AppHost.next(3000);
        assertTrue(String.valueOf(scan), scan instanceof BeaconScanActivity);
        // Lets the scan start before the advertisement arrives, then the following elapse ends the
        // scan period so the screen reports what it saw.
        elapse(1600);
        // Same UUID and major as the lobby beacon but minor 8, so the checkpoint is not matched
        // and no clocking is stored.
        advertise("D0:7E:2B:44:55:66", iBeacon(LOBBY_BEACON, 100, 8), -70);
        elapse(1000);
        AppHost.settle(500);
        assertEquals(before, server.store.array("clockings").size());

        // the not-found dialog's retry scans again; now the lobby beacon is in range
        tapDialog(R.id.btn_positive);
        scan = AppHost.next(3000);
        assertTrue(String.valueOf(scan), scan instanceof BeaconScanActivity);
        elapse(1600);
        // Minor 7 with the lobby UUID and major 100 matches the enrolled checkpoint; the MAC
        // differs from the first try.
        advertise("D0:7E:2B:11:22:33", iBeacon(LOBBY_BEACON, 100, 7), -70);
        elapse(1000);
        AppHost.settle(1000);
        atHeadOffice();
        // Polls up to 50 × 100 ms for the server to store the clocking, stopping as soon as the
        // count changes.
        for (int i = 0; i < 50 && server.store.array("clockings").size() == before; i++) AppHost.settle(100);
        JsonObject stored = lastClocking("102");
        assertEquals("Beacon", stored.get("type").getAsString());
        assertEquals("Lobby beacon", stored.get("checkpoint").getAsString());
        // The stored clocking carries the working location of Head Office, where the GPS fix was
        // placed.
        assertEquals("1", stored.get("workingLocationId").getAsString());
    }

    @Test
    public void anNfcIntentWithTheEnrolledTagClocksIn() throws Exception {
        // NFC must be reported present before sign-in so the carousel's NFC card can open
        // NfcScanActivity.
        nfcOn();
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        int before = server.store.array("clockings").size();
        Fragment clocking = openClockingEntry(main, 0);
        atHeadOffice();
        // Offset 2 from the first card is the NFC card.
        tapCard(clocking, 2);
        Activity scan = AppHost.next(3000);
        assertTrue(String.valueOf(scan), scan instanceof NfcScanActivity);
        ((NfcScanActivity) scan).onNewIntent(tagTapped((byte) 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6));
        AppHost.settle(1000);
        atHeadOffice();
        for (int i = 0; i < 50 && server.store.array("clockings").size() == before; i++) AppHost.settle(100);
        JsonObject stored = lastClocking("102");
        assertEquals("NFC", stored.get("type").getAsString());
        assertEquals("Main door tag", stored.get("checkpoint").getAsString());
    }

    /** The phone is on this Wi-Fi access point. */
    static void connectTo(String ssid, String bssid) {
        // Turns Wi-Fi on, then gives the shadow WifiManager a connection with a completed
        // supplicant state and the shadow ConnectivityManager a connected Wi-Fi network, so both
        // connection checks agree.
        WifiManager wifi = (WifiManager) AppHost.context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Callers pass the SSID in quotes, as WifiInfo reports configured SSIDs; the app shows
        // "Warehouse" without them.
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setBSSID(bssid);
        Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiClockingAtTheAssignedAccessPointClocksIn() throws Exception {
        // The SSID and BSSID of the seeded "Office Wi-Fi" checkpoint; the BSSID test below changes
        // only its last byte.
        connectTo("\"Office\"", "10:20:30:40:50:60");
        clockByWifi(SignIn.mainScreen("bob", "Staff123"));
        JsonObject stored = lastClocking("102");
        assertEquals("Wifi", stored.get("type").getAsString());
        assertEquals("Office Wi-Fi", stored.get("checkpoint").getAsString());
    }

    /** Taps the row of the checkpoint list with this name. */
    private static void tapCheckpoint(Fragment list, String name) throws Exception {
        // Each adapter item is a Checkpoint; the first whose name matches exactly is tapped.
        ListView rows = list.getView().findViewById(R.id.lv_checkpointList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Checkpoint) rows.getAdapter().getItem(i)).name.equals(name)) {
                Seen.tapRow(rows, i);
                AppHost.settle(300);
                return;
            }
        }
        // Fails the test when no row has the name, instead of silently tapping nothing.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Looks a seeded checkpoint up by its id in the server store; null when absent.
     */
    private JsonObject checkpoint(String id) {
        for (JsonElement e : server.store.array("checkpoints")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aBeaconInRangeIsEnrolledIntoAnOpenCheckpointOfTheList() throws Exception {
        // The admin account opens the checkpoint list as entry 2 of the clocking menu.
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment list = openClockingEntry(main, 2);
        // In the store this is checkpoint "23", whose typeId stays empty until a beacon is
        // enrolled.
        tapCheckpoint(list, "Store room beacon");
        Activity enrol = AppHost.next(3000);
        assertTrue(String.valueOf(enrol), enrol instanceof BeaconActivity);
        // A short elapse starts BeaconActivity's scan before the advertisement; the 3000 ms
        // afterwards let its cards list what was seen.
        elapse(100);
        advertise("D0:7E:2B:99:88:77", iBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 200, 3), -59);
        elapse(3000);
        RecyclerView cards = enrol.findViewById(R.id.beacon_recycler_view);
        // Exactly one card for the one advertised beacon.
        assertEquals(1, cards.getAdapter().getItemCount());
        Seen.tap(cards.getChildAt(0).findViewById(R.id.cardview_main));
        tapDialog(R.id.btn_positive);
        // Polls until the enrolment reaches the server and typeId is no longer empty.
        for (int i = 0; i < 50 && checkpoint("23").get("typeId").getAsString().isEmpty(); i++) AppHost.settle(100);
        JsonObject stored = checkpoint("23");
        // The enrolment stores the UUID as typeId, the MAC as detail1 and major and minor as
        // detail2 and detail3, from the advertisement above.
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", stored.get("typeId").getAsString());
        assertEquals("D0:7E:2B:99:88:77", stored.get("detail1").getAsString());
        assertEquals("200", stored.get("detail2").getAsString());
        assertEquals("3", stored.get("detail3").getAsString());
    }

    @Test
    public void aTappedTagIsEnrolledIntoAnOpenCheckpointOfTheList() throws Exception {
        nfcOn();
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment list = openClockingEntry(main, 2);
        // "Back door tag" is checkpoint "24" in the store.
        tapCheckpoint(list, "Back door tag");
        Activity enrol = AppHost.next(3000);
        assertTrue(String.valueOf(enrol), enrol instanceof NFCActivity);
        Seen.tapIcon(enrol.findViewById(R.id.img_back)); // leaves the page: nothing is enrolled
        assertTrue(enrol.isFinishing());
        // Backing out left the stored typeId empty.
        assertEquals("", checkpoint("24").get("typeId").getAsString());
        tapCheckpoint(list, "Back door tag");
        enrol = AppHost.next(3000);
        ((NFCActivity) enrol).onNewIntent(tagTapped((byte) 0x04, (byte) 0x11, (byte) 0x22, (byte) 0x33));
        AppHost.settle(300);
        // Confirms the enrolment dialog raised by the tag.
        tapDialog(R.id.btn_positive);
        for (int i = 0; i < 50 && checkpoint("24").get("typeId").getAsString().isEmpty(); i++) AppHost.settle(100);
        assertEquals("04:11:22:33", checkpoint("24").get("typeId").getAsString());
    }

    @Test
    public void aWifiCheckpointAddedOnThePageIsInTheNextList() throws Exception {
        // The page's add dialog pre-fills the name from the connected SSID and takes the BSSID
        // from the connection.
        connectTo("\"Warehouse\"", "AA:BB:CC:00:11:22");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // Entry 3 of the clocking menu is the Wi-Fi checkpoint page.
        Fragment page = openClockingEntry(main, 3);
        // The static option button of MainActivity acts as the page's "+".
        MainActivity.contentOptionButton.performClick(); // "+" on the list
        AppHost.settle(300);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_checkpointname);
        assertEquals("Warehouse", name.getText().toString());
        name.setText("Warehouse Wi-Fi");
        // The centre button saves; the long settle lets the list reload from the server.
        tapDialog(R.id.btn_center);
        AppHost.settle(1500);
        ListView rows = page.getView().findViewById(R.id.lv_checkpointList);
        Checkpoint added = null;
        // Searches all rows so the assertion does not depend on where the new checkpoint is
        // sorted.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Checkpoint c = (Checkpoint) rows.getAdapter().getItem(i);
            if (c.name.equals("Warehouse Wi-Fi")) added = c;
        }
        assertNotNull(added);
        assertEquals("AA:BB:CC:00:11:22", added.bssid);
        // The SSID is stored without the quotes WifiInfo reported.
        assertEquals("Warehouse", added.ssid);
    }

    @Test
    public void theBeaconCardsEstimateDistanceFromSignalStrengthAndMeasuredPower() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // Opens the enrolment screen for checkpoint "23"; no enrolment is completed here.
        tapCheckpoint(openClockingEntry(main, 2), "Store room beacon");
        Activity enrol = AppHost.next(3000);
        elapse(100);
        // measured power -59 dBm is the signal at 1 m; 20 dB less is ten times farther (free space)
        advertise("D0:7E:2B:00:00:01", iBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1), -59);
        // Two beacons with the same UUID and major but different minors give two cards; -79 is 20
        // dB below the measured power, so about ten times the 1 m distance.
        advertise("D0:7E:2B:00:00:02", iBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 2), -79);
        elapse(3000);
        RecyclerView cards = enrol.findViewById(R.id.beacon_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Measures and lays out the RecyclerView at 720 × 1280 so its children are bound and
        // getChildAt returns the two cards.
        cards.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 720, 1280);
        // Card 0 is the -59 dBm beacon and card 1 the -79 dBm one, the order they were advertised.
        double near = metres(cards.getChildAt(0)), far = metres(cards.getChildAt(1));
        // Bounds around 1 m and 10 m, leaving room for the app's formula and rounding.
        assertTrue(near + " m", near > 0.8 && near < 1.3);
        assertTrue(far + " m", far > 8 && far < 13);
    }

    /** The distance a beacon card shows ("1.12m"). */
    private static double metres(android.view.View card) {
        // Strips the "m" unit and parses the rest, e.g. "1.12m" gives 1.12.
        return Double.parseDouble(((TextView) card.findViewById(R.id.distance_value)).getText().toString().replace("m", ""));
    }

    @Test
    public void aScannedBarcodeKeepsOnlyTheBeaconItNamesInTheEnrolmentList() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        tapCheckpoint(openClockingEntry(main, 2), "Store room beacon");
        Activity enrol = AppHost.next(3000);
        // The first tap only leads to the camera permission request; the second opens the scanner.
        Seen.tapIcon(enrol.findViewById(R.id.img_scan)); // asks for the camera
        AppHost.settle(300);
        Seen.tapIcon(enrol.findViewById(R.id.img_scan));
        Activity scanner = AppHost.next(3000);
        assertTrue(String.valueOf(scanner), scanner instanceof BarcodeCaptureActivity);
        // Reads the scanner's private camera field to feed preview frames straight into its
        // callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame at the camera's preview size decodes to nothing, so the scanner stays
        // open.
        Shadows.shadowOf(camera).invokePreviewCallback(qrFrame(null, size.width, size.height));
        assertFalse(scanner.isFinishing()); // nothing to read yet
        // A frame carrying the lobby UUID as a QR code; the enrolment list then keeps only beacons
        // with that UUID.
        Shadows.shadowOf(camera).invokePreviewCallback(qrFrame(LOBBY_BEACON, size.width, size.height));

        elapse(100);
        advertise("D0:7E:2B:99:88:77", iBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 200, 3), -59);
        // Both beacons are in range, but only the lobby one matches the scanned UUID, giving one
        // card.
        advertise("D0:7E:2B:11:22:33", iBeacon(LOBBY_BEACON, 100, 7), -59);
        elapse(3000);
        RecyclerView cards = enrol.findViewById(R.id.beacon_recycler_view);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals(LOBBY_BEACON, ((TextView) cards.getChildAt(0).findViewById(R.id.UUID_value)).getText().toString());

        Seen.tapIcon(enrol.findViewById(R.id.img_back)); // leaves the page: nothing is enrolled
        assertTrue(enrol.isFinishing());
        // The filter only limited the list; backing out leaves checkpoint "23" unenrolled.
        assertEquals("", checkpoint("23").get("typeId").getAsString());
    }

    /** A camera preview frame (NV21) of this size: white, with the QR code of text in the middle when text is given. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // NV21: a width×height luma plane followed by interleaved chroma at a quarter resolution,
        // half as many bytes again; 640 × 480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 0xFF everywhere makes the frame white.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 0x80); // no colour
        if (text == null) return frame;
        // A square code as large as the shorter side, e.g. 480 × 480 on a 640 × 480 frame.
        int side = Math.min(width, height);
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules set luma to 0, centred by offsetting (height - side)/2 rows and
                // (width - side)/2 columns; at 640 × 480 that is 0 rows and 80 columns.
                if (code.get(x, y)) frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
            }
        }
        return frame;
    }

    @Test
    public void checkpointsAreMatchedByTheirIdsAndTheServerRefusesOnesNoLongerEnabled() throws Exception {
        nfcOn();
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        int before = server.store.array("clockings").size();
        Fragment clocking = openClockingEntry(main, 0);
        atHeadOffice();

        // a tag that is not the enrolled one is not found
        tapCard(clocking, 2);
        Activity scan = AppHost.next(3000);
        ((NfcScanActivity) scan).onNewIntent(tagTapped((byte) 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF7));
        // The default of true makes the check fail if the extra is missing, not only if it is
        // true.
        assertEquals(false, Shadows.shadowOf(scan).getResultIntent().getBooleanExtra("nfcscanstatus", true));

        // the lobby beacon's checkpoint is switched off while the phone scans: the server refuses the clocking
        AppHost.settle(300);
        // Closes the not-found dialog, then -2 from the NFC card returns to the beacon card.
        tapDialog(R.id.btn_negative);
        tapCard(clocking, -2);
        scan = AppHost.next(3000);
        assertTrue(String.valueOf(scan), scan instanceof BeaconScanActivity);
        // Disabled in the store only after the scan screen has opened, so the phone still matches
        // the beacon from the checkpoints it loaded.
        checkpoint("21").addProperty("enabled", false);
        elapse(1600);
        advertise("D0:7E:2B:11:22:33", iBeacon(LOBBY_BEACON, 100, 7), -70);
        elapse(1000);
        // The scan screen reports success, so the refusal can only come from the server.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scan).getResultCode());
        AppHost.settle(1000);
        atHeadOffice();
        AppHost.settle(1000);
        // No clocking was stored, although the phone matched the beacon.
        assertEquals(before, server.store.array("clockings").size());
    }

    @Test
    public void wifiClockingNeedsTheBssidOfACheckpoint() throws Exception {
        // same network name, another access point
        connectTo("\"Office\"", "10:20:30:40:50:61");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        int before = server.store.array("clockings").size();
        Fragment clocking = openClockingEntry(main, 0);
        atHeadOffice();
        tapCard(clocking, 3);
        atHeadOffice();
        // The clocking screen shows the connected BSSID; the joined texts are the failure message.
        assertTrue(String.join("|", AppHost.visibleTexts(main)), String.join("|", AppHost.visibleTexts(main)).contains("10:20:30:40:50:61"));
        assertEquals(before, server.store.array("clockings").size());

        // the automatic clocking takes the checkpoints the page loaded, and the access point is not one of them
        new SensorBackgroundReceiver().onReceive(main, new Intent(main, SensorBackgroundReceiver.class));
        AppHost.settle(1000);
        assertEquals(before, server.store.array("clockings").size());
        // The automatic path saved no checkpoint number in preferences.
        assertEquals("", main.getSharedPreferences("MobileTimeTec", 0).getString("wificheckpointautono", ""));
    }

    @Test
    public void aSupervisorOpensTheWifiCheckpointPageAndLeavesIt() throws Exception {
        // "gina" signs in with a role over the Warehouse division under Operations.
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        Fragment page = openClockingEntry(main, 3);
        // The list must be non-empty, so the page loaded under her rights.
        assertTrue(((ListView) page.getView().findViewById(R.id.lv_checkpointList)).getAdapter().getCount() > 0);
        // her role's divisions (Warehouse, under her Operations) are the page's access rights
        assertEquals("3", main.getSharedPreferences("MobileTimeTec", 0).getString("uAccessControl", ""));
        // Switching entries replaces the Wi-Fi page, so its teardown runs within the test.
        openClockingEntry(main, 0); // the page is destroyed and lets its receiver go
    }

    @Test
    public void selectAllOnTheUnassignedTabTakesTheStaffInTheUsersRights() throws Exception {
        // the admin's rights cover every division: all seven unassigned staff are counted
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        android.view.View adminPage = openUnassignedStaff(main);
        Seen.tap(adminPage.findViewById(R.id.selectall_user));
        // The title counts ticked staff; seven is every unassigned staff member in the seed.
        assertEquals("7 selected", main.contentTitleView.getText().toString());
        // and saved: the checkpoint's details count them (then its staff are as seeded again, for Gina)
        Seen.tapIcon(MainActivity.contentOptionButton);
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Users assigned (7)"));
        // the Assigned staff tab's organisation filter on the Warehouse lists the two assigned there
        Seen.tap(adminPage.findViewById(R.id.rl_user));
        AppHost.settle(1500);
        Seen.tap(adminPage.findViewById(R.id.btn_assigned_userlist));
        Seen.tap(adminPage.findViewById(R.id.btn_orgstructure_assigneduser));
        AppHost.settle(1500);
        android.view.View tree = adminPage.findViewById(R.id.v_org_page_assigneduser);
        // Each tap expands the branch so the next division's row exists in the tree.
        Seen.tap(divisionRow(tree, "Head Office")); // opens the branches
        Seen.tap(divisionRow(tree, "Operations"));
        Seen.tap(divisionRow(tree, "Warehouse").findViewById(R.id.cb_orgstructure));
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        ListView warehouse = adminPage.findViewById(R.id.lv_assigneduserlist);
        // Two staff rows plus the select-all header at position 0.
        assertEquals(3, warehouse.getCount()); // under the select-all header
        assertEquals("Carol Wong", Seen.text(Seen.row(warehouse, 1).findViewById(R.id.tv_memouserlist_name)));
        assertEquals("Erin Lim", Seen.text(Seen.row(warehouse, 2).findViewById(R.id.tv_memouserlist_name)));
        // Resets the checkpoint's users to just "102" so Gina's part starts from the seeded
        // assignment rather than the admin's save.
        server.store.array("wifiCheckpoints").get(0).getAsJsonObject().add("users", com.google.gson.JsonParser.parseString("[\"102\"]"));

        // Gina's cover her role's division: its staff are saved to the checkpoint
        main = signInAgain(main, "gina");
        android.view.View page = openUnassignedStaff(main);
        Seen.tap(page.findViewById(R.id.selectall_user));
        // Ticking twice clears the selection, checking that an empty selection restores the plain
        // title.
        Seen.tap(page.findViewById(R.id.selectall_user)); // unticked: the title drops its count
        assertEquals("Manage users", main.contentTitleView.getText().toString());
        Seen.tap(page.findViewById(R.id.selectall_user));
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(1500);
        // Bob stays assigned and her division's staff 103 and 105 are added; staff outside her
        // rights are not selected.
        assertEquals("[\"102\",\"103\",\"105\"]", server.store.array("wifiCheckpoints").get(0).getAsJsonObject().getAsJsonArray("users").toString());
        // her Assigned staff tab names the two in her division, under one Select all
        Seen.tap(page.findViewById(R.id.rl_user));
        AppHost.settle(1500);
        Seen.tap(page.findViewById(R.id.btn_assigned_userlist));
        ListView assigned = page.findViewById(R.id.lv_assigneduserlist);
        assertEquals("Carol Wong", Seen.text(Seen.row(assigned, 1).findViewById(R.id.tv_memouserlist_name)));
        assertEquals("Erin Lim", Seen.text(Seen.row(assigned, 2).findViewById(R.id.tv_memouserlist_name)));
        // Exactly one "Select all" is visible, so the header is not repeated per row or per
        // section.
        assertEquals(AppHost.visibleTexts(main).toString(), 1, java.util.Collections.frequency(AppHost.visibleTexts(main), "Select all"));
    }

    @Test
    public void theUnassignedStaffTabsLoadingRowPicksNoOne() throws Exception {
        // 150 extra staff fill the first page, so the list ends in a loading row.
        ClockingJobsTest.moreStaff(server, 150); // a full first page of staff, and the loading row below it
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        ListView staff = openUnassignedStaff(main).findViewById(R.id.lv_userlist);
        // The last row is the loading row; tapping it must not select anyone.
        Seen.tapRow(staff, staff.getCount() - 1);
        assertEquals("Manage users", main.contentTitleView.getText().toString());
    }

    /** Opens the Wi-Fi checkpoint page, the first checkpoint's details and its unassigned-staff tab. */
    private static android.view.View openUnassignedStaff(MainActivity main) throws Exception {
        // Opens the first checkpoint of the Wi-Fi page and its staff tab; callers get the page's
        // root view to find further views.
        android.view.View page = openClockingEntry(main, 3).getView();
        Seen.tapRow(page.findViewById(R.id.lv_checkpointList), 0);
        AppHost.settle(1500);
        Seen.tap(page.findViewById(R.id.rl_user));
        AppHost.settle(1500);
        return page;
    }

    @Test
    public void aWifiCheckpointOpensWithItsAssignedStaffAndIsRenamed() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment page = openClockingEntry(main, 3);
        Seen.tapRow(page.getView().findViewById(R.id.lv_checkpointList), 0);
        AppHost.settle(1500);
        // Bob Lee is shown among the staff assigned to the first checkpoint.
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Bob Lee"));

        Seen.tap(page.getView().findViewById(R.id.rl_checkpointname));
        AppHost.settle(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_renamecheckpoint)).setText("Office 2F");
        // The rename is saved to the server as well as shown on the page.
        tapDialog(R.id.btn_center);
        AppHost.settle(1000);
        JsonObject stored = server.store.array("wifiCheckpoints").get(0).getAsJsonObject();
        assertEquals("Office 2F", stored.get("name").getAsString());
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Office 2F"));
        main.onBackPressed(); // back from the details page: the list again
        // Back hides the details view and restores the list's title.
        assertEquals(android.view.View.GONE, page.getView().findViewById(R.id.v_wifi_details).getVisibility());
        assertEquals("Wi-Fi", main.contentTitleView.getText().toString());
    }

    /** A row of a searched list opens that checkpoint, and back from its details shows the list. */
    @Test
    public void aSearchedWifiCheckpointOpensAndBackShowsTheList() throws Exception {
        // Adds a second checkpoint, copied from the first, with its own id, name and BSSID so the
        // search has a single match.
        JsonObject store = server.store.array("wifiCheckpoints").get(0).getAsJsonObject().deepCopy();
        store.addProperty("id", "8");
        store.addProperty("name", "Store room Wi-Fi");
        store.addProperty("mac", "10:20:30:40:50:61");
        server.store.array("wifiCheckpoints").add(store);
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        android.view.View page = openClockingEntry(main, 3).getView();
        ((android.widget.SearchView) page.findViewById(R.id.sv_wifi)).setQuery("Store", true);
        AppHost.settle(300);
        Seen.tapRow(page.findViewById(R.id.lv_checkpointList), 0);
        AppHost.settle(1500);
        assertEquals("Store room Wi-Fi", Seen.text(page.findViewById(R.id.v_wifi_details).findViewById(R.id.tv_checkpoint_name)));
        main.onBackPressed();
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.ll_wifi).getVisibility());
    }

    @Test
    public void aWifiCheckpointOpensInTheArabicDetailsPage() throws Exception {
        // Switches the signed-in app to Arabic; the page then uses its Arabic details view.
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("admin", "Admin123"));
        android.view.View page = openClockingEntry(main, 3).getView();
        Seen.tapRow(page.findViewById(R.id.lv_checkpointList), 0);
        AppHost.settle(1500);
        android.view.View details = page.findViewById(R.id.v_wifi_details_ar);
        assertEquals(android.view.View.VISIBLE, details.getVisibility());
        assertEquals("Office Wi-Fi", Seen.text(details.findViewById(R.id.tv_checkpoint_name)));
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Bob Lee"));
        // Only the Arabic details view is shown; the other stays hidden.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.v_wifi_details).getVisibility());
    }

    @Test
    public void aWifiCheckpointSwipedAwayIsDeleted() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment page = openClockingEntry(main, 3);
        ListView rows = page.getView().findViewById(R.id.lv_checkpointList);
        // Laying out the list gives its first row a height, from which the touch row's centre y is
        // taken.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        float y = rows.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Swipe from x 600 to 100 within 100 ms along the first row, which opens the row's popup
        // menu.
        rows.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, y, 0));
        rows.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 300, y, 0));
        rows.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, y, 0));
        AppHost.settle(300);
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        AppHost.settle(300);
        tapDialog(R.id.btn_positive);
        AppHost.settle(1500);
        // The seed has a single Wi-Fi checkpoint, so deleting it empties the array.
        assertEquals(0, server.store.array("wifiCheckpoints").size());
        // the page's next list is empty: it offers to add one
        Seen.view(page.getView().findViewById(R.id.btn_addnewcheckpoint));
    }

    @Test
    public void staffAssignedOnTheCheckpointPageClockInThere() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        android.view.View page = openUnassignedStaff(main);
        ListView staff = page.findViewById(R.id.lv_userlist);
        // Rows start under the select-all header; the loop walks on until Gina's row, so she must
        // be in the unassigned list.
        int row = 1; // under the select-all header
        while (!((SelectableItem) staff.getAdapter().getItem(row)).code.equals("Gina Rahman")) row++;
        Seen.tapRow(staff, row);
        Seen.tap(page.findViewById(R.id.btn_assigned_userlist)); // and, in the same save, Bob off the Assigned staff tab
        // Row 1 of the Assigned tab is Bob; tapping it unassigns him in the same save.
        Seen.tapRow(page.findViewById(R.id.lv_assigneduserlist), 1);
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).toString().contains("Gina Rahman"));
        // Gina's id "108" was added and Bob's "102" removed.
        assertTrue(server.store.array("wifiCheckpoints").get(0).getAsJsonObject().getAsJsonArray("users").contains(new JsonPrimitive("108")));
        assertFalse(server.store.array("wifiCheckpoints").get(0).getAsJsonObject().getAsJsonArray("users").contains(new JsonPrimitive("102")));

        // signed out, Gina signs in at the checkpoint's access point
        connectTo("\"Office\"", "10:20:30:40:50:60");
        MainActivity ginas = signInAgain(main, "gina");
        // The clocking fragment is kept so its last-clocking card can be read.
        Fragment clocking = clockByWifi(ginas);
        assertEquals("Office Wi-Fi", lastClocking("108").get("checkpoint").getAsString());
        // the last-clocking card names the place: the checkpoint
        assertEquals("Office Wi-Fi", Seen.text(clocking.getView().findViewById(R.id.tv_clocking_clockindetail)));
        // and so does the card reloaded from the server, on her next sign-in
        Fragment reloaded = openClockingEntry(signInAgain(ginas, "gina"), 0);
        assertEquals("Office Wi-Fi", Seen.text(reloaded.getView().findViewById(R.id.tv_clocking_clockindetail)));
    }

    @Test
    public void aDivisionAssignedOnTheCheckpointPageIsSavedListedAndItsStaffClockInThere() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        android.view.View page = openUnassignedStaff(main);
        Seen.tap(page.findViewById(R.id.btn_org));
        android.view.View tree = page.findViewById(R.id.v_all_orgstructure);
        // Expands Head Office so Operations appears in the tree.
        Seen.tap(divisionRow(tree, "Head Office")); // opens the branch
        Seen.tap(divisionRow(tree, "Operations").findViewById(R.id.cb_orgstructure)); // with Warehouse under it
        // Selecting saves the assignment; the long settle lets the reload show it.
        Seen.tap(page.findViewById(R.id.btn_select));
        AppHost.settle(1500);
        // Ticking Operations also assigns Warehouse beneath it, giving division ids 2 and 3.
        assertEquals("[\"2\",\"3\"]", server.store.array("wifiCheckpoints").get(0).getAsJsonObject().getAsJsonArray("divisions").toString());
        // the reloaded assignment lists each division with its staff, Gina (108) under Operations
        String summary = Seen.text(page.findViewById(R.id.tv_user));
        // The summary lists each division with its count and staff ids, one per line.
        assertTrue(summary, summary.startsWith("Operations (") && summary.contains("108\nWarehouse (2)\n103\n105"));

        connectTo("\"Office\"", "10:20:30:40:50:60");
        clockByWifi(signInAgain(main, "gina"));
        assertEquals("Office Wi-Fi", lastClocking("108").get("checkpoint").getAsString());
    }

    /** The row of the division tree with this division's name. */
    private static android.view.View divisionRow(android.view.View tree, String name) {
        java.util.ArrayList<android.view.View> names = new java.util.ArrayList<>();
        // findViewsWithText matches text containing the name, ignoring case, so the assertion
        // below rejects names that are parts of others.
        tree.findViewsWithText(names, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(name, 1, names.size());
        // The text view's parent is the whole row, which holds the expand target and the checkbox.
        return (android.view.View) names.get(0).getParent();
    }

    /** Signs out from the side menu and signs in as another seeded staff member (password Staff123). */
    static MainActivity signInAgain(MainActivity main, String user) throws Exception {
        ExpandableListView menu = main.findViewById(R.id.elv_sidemenu);
        int signOut = 0;
        while (main.menuAdapter.getGroupKey(signOut) != 13) signOut++;
        // Group positions are converted to flat list positions because expanded groups shift the
        // rows below them.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(signOut)), 0);
        AppHost.settle(300);
        Activity login = AppHost.next(5000);
        login.findViewById(R.id.ivSettings).performClick(); // forget the saved sign-in
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.customListView);
        // Clicks option 0 of the settings dialog, building its row view so the click has a view to
        // pass.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        AppHost.settle(100);
        // Every seeded staff account used here shares the password Staff123.
        SignIn.enter(login, user, "Staff123");
        return (MainActivity) AppHost.next(10000);
    }

    /** Taps the Wi-Fi card of the clocking screen at Head Office and waits for the clocking to be stored. */
    private Fragment clockByWifi(MainActivity main) throws Exception {
        // Counts clockings first, so the poll stops once this clocking is stored.
        int before = server.store.array("clockings").size();
        Fragment clocking = openClockingEntry(main, 0);
        atHeadOffice();
        // Offset 3 from the first card is the Wi-Fi card.
        tapCard(clocking, 3);
        atHeadOffice();
        // Polls for up to about 5 s; callers then read the stored clocking.
        for (int i = 0; i < 50 && server.store.array("clockings").size() == before; i++) AppHost.settle(100);
        return clocking;
    }
}
