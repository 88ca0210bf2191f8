/*
 * A Material text input layout that checks the stored "language" preference when it is built. If
 * the value is "ar" or "fa" in any letter case, it uses reflection to read TextInputLayout's
 * private mCounterView field and sets that view's text direction to right-to-left.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class CustomTextInputLayout extends TextInputLayout {

    private SharedPreferences prefs;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);
        context.getSharedPreferences(
                "MobileTimetec_Language", Context.MODE_PRIVATE);
        // A missing key defaults to "en", which skips the right-to-left change.
        String language_setting = prefs.getString("language", "en");
        if (language_setting.equalsIgnoreCase("ar")
                || language_setting.equalsIgnoreCase("fa")) {
            // Force right-to-left text on the internal counter view
            try {
                // If the library has no field by this name, the lookup throws, the stack trace is
                // printed, and the counter keeps its default direction.
                Field fErrorView = TextInputLayout.class
                        .getDeclaredField("mCounterView");
                fErrorView.setAccessible(true);
                TextView mErrorView = (TextView) fErrorView.get(this);
                // The counter view can be null when the layout is built, so it is only changed if
                // it exists.
                if (mErrorView != null) {
                    mErrorView
                            .setTextDirection(View.TEXT_DIRECTION_RTL);
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

    }
}
