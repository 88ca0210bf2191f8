/*
 * Reads the firebase-auth version from LibraryVersion and returns it unchanged, unless it is null,
 * empty or "UNKNOWN", which all become "-1".
 */
package app.auth.api;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

public final class AuthVersion {
    static String getVersion() {
        return getLibraryVersion("firebase-auth");
    }

    private static String getLibraryVersion(final String s) {
        final String version = LibraryVersion.getInstance().getVersion(s);
        if (!TextUtils.isEmpty(version) && !version.equals("UNKNOWN")) {
            return version;
        }
        return "-1";
    }
}
