package com.pelvedor.timetecandroid.general;
import android.content.Context;

/**
 * The name most screens use for {@link DialogHelper}. Every member, nested listener type and
 * TYPE_/MODE_/STYLE_ constant is DialogHelper's, so ClockingRemarkDialog.X and DialogHelper.X
 * name the same thing.
 */
public class ClockingRemarkDialog extends DialogHelper {

    public ClockingRemarkDialog(Context context) {
        // context is stored before setupViews() runs, so it is already set if view setup reads it.
        super(context);
    }
}
