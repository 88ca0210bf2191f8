package com.pelvedor.timetecandroid.util;

/**
 * App-wide switches read by the screens. They are fixed for a build and never change at run time.
 */
public class GlobalFlags {

    /** true: the app talks to the production cloud host; false: to the test host. */
    public static boolean useProductionServer = true;

    /** Debug build: skips the rooted-device lock-out at login and opens the hidden test paths. */
    public static boolean debugBuild = false;

    /**
     * Each day of leave carries its list of leave applications ("LeaveApplications"), which the
     * dashboard and request lists show entry by entry and split into on-leave and working staff;
     * false: one leave line a day, whose level comes from IsRequireWork.
     */
    public static boolean leaveApplicationsEnabled = true;

    /** The settings page shows the version with a capital "V" instead of "v". */
    public static boolean upperCaseVersionPrefix = false;

    /** Template numbers of the dashboard lists; TYPE_BLUETOOTH_DEVICE is the list mode 2 of DashboardAdapter. */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_BLUETOOTH_DEVICE = 2;
}
