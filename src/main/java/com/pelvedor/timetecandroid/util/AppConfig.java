package com.pelvedor.timetecandroid.util;

/**
 * The build switch of the dashboard on-leave / working split, as the admin dashboard reads it.
 */
public class AppConfig {

    public static boolean leaveApplicationsEnabled = GlobalFlags.leaveApplicationsEnabled;
}
