package com.pelvedor.timetecandroid.util;

/**
 * App-wide switches read by the screens. They are fixed for a build and never change at run time.
 */
public class GlobalFlags {

    /** true: the app talks to the production cloud host; false: to the test host. */
    public static boolean realtimeEnabled = true;

    /** Debug build: skips the rooted-device lock-out at login and opens the hidden test paths. */
    public static boolean debugLogging = false;

    /** Splits the dashboard category lists into on-leave and working staff. */
    public static boolean notificationsEnabled = true;

    /** Marks a pre-release build; the settings page shows the version with a capital "V". */
    public static boolean syncInProgress = false;

    /** Template numbers of the dashboard lists; TYPE_BLUETOOTH_DEVICE is the list mode 2 of DashboardAdapter. */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_BLUETOOTH_DEVICE = 2;
}
