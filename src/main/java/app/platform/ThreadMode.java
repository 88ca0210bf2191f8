/*
 * Names two thread choices, BACKGROUND and FOREGROUND, with no behavior attached.
 */
package app.platform;

public enum ThreadMode {
    BACKGROUND,
    FOREGROUND
}
