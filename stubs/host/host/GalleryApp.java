/*
 * The phone's gallery and file-picker app (a stand-in): an installed app whose picker answers
 * ACTION_PICK of pictures, ACTION_GET_CONTENT and ACTION_OPEN_DOCUMENT (so also the choosers the
 * app builds of them) as a person who picks an item: a plain JPEG picture made for the run, or,
 * when the first type asked for is another, a small PDF. The app's own provider (AUTHORITY, as a
 * photo app shares its items) gives each picked item's path, name, type, size and bytes.
 * AppHost installs it for every run and hands the pick back to the activity that asked.
 */
package host;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class GalleryApp {

    private GalleryApp() {}

    static final String PACKAGE = "com.example.gallery";
    static final String AUTHORITY = PACKAGE + ".files";

    /** The items picked in this run; an item's id is its place here plus one. */
    private static final List<File> items = new ArrayList<>();

    /** The bytes each picture picked from now on takes at least, as a camera's large photo does (0: as made). */
    public static int pictureBytes;

    /** Installs the app: its package, its picker with the intents it answers, and its provider. */
    static void install(Context context) throws Exception {
        items.clear();
        pictureBytes = 0;
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = PACKAGE;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PACKAGE;
        pm.installPackage(app);
        ComponentName picker = new ComponentName(PACKAGE, PACKAGE + ".Pick");
        pm.addActivityIfNotPresent(picker);
        IntentFilter pictures = new IntentFilter(Intent.ACTION_PICK);
        pictures.addCategory(Intent.CATEGORY_DEFAULT);
        pictures.addDataScheme("content");
        pm.addIntentFilterForActivity(picker, pictures);
        IntentFilter files = new IntentFilter(Intent.ACTION_GET_CONTENT);
        files.addAction(Intent.ACTION_OPEN_DOCUMENT);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addCategory(Intent.CATEGORY_OPENABLE);
        files.addDataType("*/*");
        pm.addIntentFilterForActivity(picker, files);
        Robolectric.buildContentProvider(Items.class).create(AUTHORITY);
    }

    /** The item picked last in this run (null if none). */
    public static File lastPicked() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** The result the picker gives for an intent the app started, as a person picks an item in
     *  it (from a chooser: its target when that is this app's, else its first extra entry that
     *  is); null if it isn't this app's. */
    static Intent answer(Intent asked) throws IOException {
        Intent offered = null;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) {
            List<Intent> entries = new ArrayList<>();
            entries.add(asked.getParcelableExtra(Intent.EXTRA_INTENT));
            Parcelable[] extra = asked.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            if (extra != null) for (Parcelable p : extra) entries.add((Intent) p);
            for (Intent e : entries) if (offered == null && isOurs(e)) offered = e;
        } else if (isOurs(asked)) {
            offered = asked;
        }
        if (offered == null) return null;
        int id = items.size() + 1;
        File item;
        if (wantsPicture(offered)) {
            item = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.format("IMG_%04d.jpg", id));
            item.getParentFile().mkdirs();
            Files.write(item.toPath(), CameraShadow.picture(640, 480));
            if (item.length() < pictureBytes) Files.write(item.toPath(), new byte[(int) (pictureBytes - item.length())], StandardOpenOption.APPEND);
        } else {
            item = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), String.format("Document_%04d.pdf", id));
            item.getParentFile().mkdirs();
            Files.write(item.toPath(), "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
                    .getBytes(StandardCharsets.US_ASCII));
        }
        items.add(item);
        return new Intent().setData(Uri.parse("content://" + AUTHORITY + "/" + id)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static boolean isOurs(Intent intent) {
        for (ResolveInfo r : AppHost.context().getPackageManager().queryIntentActivities(intent, 0)) {
            if (PACKAGE.equals(r.activityInfo.packageName)) return true;
        }
        return false;
    }

    /** A picture for a pick from the gallery, or when the first type asked for is a picture's (or any). */
    private static boolean wantsPicture(Intent intent) {
        if (Intent.ACTION_PICK.equals(intent.getAction())) return true;
        String[] types = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        String first = types != null && types.length > 0 ? types[0] : intent.getType();
        return first == null || first.startsWith("image/") || first.equals("*/*");
    }

    /** The app's provider: the picked items by id. */
    public static final class Items extends ContentProvider {

        private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "mime_type"};

        @Override public boolean onCreate() { return true; }

        private static File item(Uri uri) {
            try {
                int n = Integer.parseInt(uri.getLastPathSegment());
                return n >= 1 && n <= items.size() ? items.get(n - 1) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            File f = item(uri);
            if (f == null) return cursor;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case "_id": row[i] = items.indexOf(f) + 1; break;
                    case "_data": row[i] = f.getPath(); break;
                    case "_display_name": case "title": row[i] = f.getName(); break;
                    case "_size": row[i] = f.length(); break;
                    case "mime_type": row[i] = type(f); break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        private static String type(File f) {
            return f.getName().endsWith(".jpg") ? "image/jpeg" : "application/pdf";
        }

        @Override
        public String getType(Uri uri) {
            File f = item(uri);
            return f == null ? null : type(f);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = item(uri);
            if (f == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
