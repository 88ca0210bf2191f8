/*
 * The host's part of a run under Robolectric (the stand-in for a phone): points the app's own
 * server settings at the stub server, starts the manifest's launcher activity, follows each
 * activity the app starts, answers the system's permission dialog as a user who taps Allow, and
 * reads what a screen shows (its visible texts, a PNG of it). Its activity stack goes as
 * Android's: the covered activity is paused, the new one created and resumed, then the covered
 * one stopped; when the top one finishes it is paused, the one under it started again, handed the
 * result it asked for and resumed, and the finished one stopped and destroyed. The phone has a
 * back camera (CameraShadow) and a gallery app (GalleryApp) whose pick the host hands back. The
 * phone's Play services, maps, camera and push registration are the shadows beside this class,
 * registered for every run in src/test/resources/robolectric.properties.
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
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

public final class AppHost {

    private AppHost() {}

    /** The activities the host has started in this run, newest last. */
    private static final List<Activity> started = new ArrayList<>();

    /** How the host shows an activity: its controller, where it is in its life, and the activity
     *  it returns its result to with the request code (-1 when not started for a result). */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean resumed = true, stopped, destroyed;
        /** The intents the app had started, and the host not yet opened, when this one came on top. */
        final Set<Intent> pending = Collections.newSetFromMap(new IdentityHashMap<>());

        Shown(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private static final Map<Activity, Shown> shown = new HashMap<>();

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
        // a back camera, and a gallery app to pick pictures and files from
        Shadows.shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        GalleryApp.install(context());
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
        shown.clear();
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
        Activity caller = top(null);
        if (caller != null) pause(caller);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity a = controller.get();
        started.add(a);
        Shown s = new Shown(controller, caller, requestCode(intent));
        s.pending.addAll(startedIntents());
        shown.put(a, s);
        TypedValue translucent = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true);
        if (caller != null && translucent.data == 0) stop(caller);
        settle(200);
        return a;
    }

    /** The newest activity the host shows that is not destroyed, other than except. */
    private static Activity top(Activity except) {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i);
            Shown s = shown.get(a);
            if (a != except && s != null && !s.destroyed) return a;
        }
        return null;
    }

    /** Robolectric's record of the activities the app has started. */
    private static Object instrumentation() {
        return Shadow.extract(ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
    }

    /** The intents the app has started that the host has not opened yet. */
    private static List<Intent> startedIntents() {
        return ReflectionHelpers.getField(instrumentation(), "startedActivities");
    }

    /** The request code the app started this intent with (-1 when not for a result). */
    private static int requestCode(Intent intent) {
        Map<Intent.FilterComparison, Object> codes = ReflectionHelpers.getField(instrumentation(), "intentRequestCodeMap");
        Object found = codes.get(new Intent.FilterComparison(intent));
        return found == null ? -1 : ReflectionHelpers.<Integer>getField(found, "requestCode");
    }

    private static void pause(Activity a) {
        Shown s = shown.get(a);
        if (s.resumed) s.controller.pause();
        s.resumed = false;
    }

    private static void stop(Activity a) {
        Shown s = shown.get(a);
        if (!s.stopped) s.controller.stop();
        s.stopped = true;
    }

    /** Brings a covered activity back on top: started again if stopped, handed the result it
     *  asked for (as Android does before onResume), then resumed. */
    private static void uncover(Activity a, int requestCode, int resultCode, Intent data) {
        Shown s = shown.get(a);
        if (s.stopped) s.controller.restart();
        s.stopped = false;
        if (requestCode >= 0) {
            ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchActivityResult",
                    ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                    ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        }
        if (!s.resumed) s.controller.resume();
        s.resumed = true;
        s.pending.clear();
        s.pending.addAll(startedIntents());
    }

    /** Each activity that has finished, as Android ends it: paused; when it was on top, the one
     *  under it brought back (with its result, when it is the one that asked); then stopped and
     *  destroyed. While another activity the app started is still to open over it, the finished
     *  one only pauses. */
    private static void endFinished() {
        for (Activity a : new ArrayList<>(started)) {
            Shown s = shown.get(a);
            if (s == null || s.destroyed || !a.isFinishing()) continue;
            boolean onTop = top(null) == a;
            pause(a);
            boolean coming = false;
            for (Intent i : startedIntents()) {
                coming |= !s.pending.contains(i) && i.getComponent() != null && i.getComponent().getPackageName().equals(context().getPackageName());
            }
            if (onTop && coming) continue;
            Activity under = onTop ? top(a) : null;
            if (under != null && !under.isFinishing()) {
                ShadowActivity finished = Shadows.shadowOf(a);
                uncover(under, under == s.caller ? s.requestCode : -1, finished.getResultCode(), finished.getResultIntent());
            }
            stop(a);
            s.controller.destroy();
            s.destroyed = true;
        }
    }

    /** The gallery app, when the app opens it (or a chooser that lists it): it covers the
     *  activity on top while a person picks an item, and the pick is handed back to that activity. */
    private static void answerPickers() {
        List<Intent> opened = startedIntents();
        List<ShadowActivity.IntentForResult> forResults = ReflectionHelpers.getField(instrumentation(), "startedActivitiesForResults");
        for (Intent intent : new ArrayList<>(opened)) {
            Activity caller = top(null);
            if (caller == null || intent.getComponent() != null) continue;
            Intent picked;
            try {
                picked = GalleryApp.answer(intent);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            if (picked == null) continue;
            opened.remove(intent);
            forResults.removeIf(f -> f.intent == intent);
            pause(caller);
            stop(caller);
            uncover(caller, requestCode(intent), Activity.RESULT_OK, picked);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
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
            answerPickers();
            endFinished();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog, answered as a user who taps Allow: each permission an
     *  activity asks for is granted, and the activity gets the result as the system returns it. */
    private static void answerPermissionRequests() {
        for (Activity a : new ArrayList<>(started)) {
            if (a.isDestroyed()) {
                continue;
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
