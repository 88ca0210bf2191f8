/*
 * The host's part of a run under Robolectric (the stand-in for a phone): points the app's own
 * server settings at the stub server, starts the manifest's launcher activity, follows each
 * activity the app starts, answers the system's permission dialog as a user who taps Allow, and
 * reads what a screen shows (its visible texts, a PNG of it). The phone's Play services, maps and
 * push registration are the shadows beside this class, registered for every run in
 * src/test/resources/robolectric.properties.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public final class AppHost {

    private AppHost() {}

    /** The activities the host has started in this run, newest last. */
    private static final List<Activity> started = new ArrayList<>();

    /** Starts the stub server on its seeded store and writes the app's settings for it: prefs MobileTimeTec server, ip,
     *  port, ServerService; and sets up the phone as a user's is: location (GPS and network) and
     *  Bluetooth on, and media that plays. */
    public static StubServer serveApp() throws Exception {
        StubServer server = StubServer.fresh();
        // a fresh app process: FileProvider keeps the roots it read first, and each test has its own app dirs
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Shadows.shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric's MediaPlayer plays only media it is told about (e.g. the clocking beep)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SharedPreferences prefs = context().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        prefs.edit().putString("server", "1").putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(server.port()))
                .putString("ServerService", server.store.serverService()).commit();
        return server;
    }

    public static Context context() { return RuntimeEnvironment.getApplication(); }

    /** Creates and shows the activity that the manifest names as the launcher, after the
     *  manifest's content providers, which the system creates when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        started.clear();
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo p : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        return start(new Intent(main).setClassName(context(), name));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        started.add(a);
        settle(200);
        return a;
    }

    /** Runs the main looper and lets the app's background work go on, for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
        do {
            // the phone's clock goes on with the host's: delayed work (animations, timers) comes due
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            answerPermissionRequests();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog, answered as a user who taps Allow: each permission an
     *  activity asks for is granted, and the activity gets the result as the system returns it. */
    private static void answerPermissionRequests() {
        for (Activity a : new ArrayList<>(started)) {
            if (a.isDestroyed()) {
                started.remove(a);
            } else if (ReflectionHelpers.<Boolean>getField(a, "mHasCurrentPermissionsRequest")) {
                ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
                Shadows.shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
                Intent result = new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                                new int[asked.requestedPermissions.length]); // each PERMISSION_GRANTED (0)
                ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                        ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, result));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The next activity the app starts within timeoutMs, created and shown; null if none. */
    public static Activity next(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return start(started);
            settle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The texts a person sees: the activity's visible TextViews, then an open dialog's. */
    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
