/*
 * Matches Build.MANUFACTURER case-insensitively and the lowercased Build.MODEL against fixed
 * prefixes to single out particular devices.
 */
package app.platform;

import android.os.Build;

public class DeviceQuirks {
    public static boolean isNotSamsungSmG() {
        // True unless the maker is samsung and the model starts with sm-g. For example, samsung
        // with SM-G900F gives false, and samsung with SM-N910 gives true.
        return ("samsung".compareToIgnoreCase(Build.MANUFACTURER) != 0 || !Build.MODEL.toLowerCase().startsWith("sm-g"));
    }

    // false for some Motorola models (motoe, xt1526, xt1021, xt0000) and Samsung SM-G90x models
    public static boolean isSafeDevice() {
        if ("motorola".compareToIgnoreCase(Build.MANUFACTURER) == 0 && (
                Build.MODEL.toLowerCase().startsWith("motoe") ||
                Build.MODEL.toLowerCase().startsWith("xt1526") ||
                Build.MODEL.toLowerCase().startsWith("xt1021") ||
                Build.MODEL.toLowerCase().startsWith("xt0000")))
            return false;

        if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0 && Build.MODEL.toLowerCase().startsWith("sm-g90"))
            return false;

        return true;
    }
}
