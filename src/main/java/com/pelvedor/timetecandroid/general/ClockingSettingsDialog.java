/*
 * Shows a settings dialog with two switches that save the "clockingtype" and "workcode" settings
 * as the strings "true" or "false" in the "MobileTimeTec" preferences. A missing value counts as
 * on. The title and labels come from the "MobileTimetec_Language" preferences, with string
 * resources as fallback. applySwitchState recolors a switch from its saved value, and switching
 * work code off also clears "workcodeselected". show must run before applySwitchState, because
 * show sets sharedpreferences and both switch fields.
 */
package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvedor.timetecandroid.R;

public class ClockingSettingsDialog {

    /**
     * Set to true for "ar" or "fa" and never set back to false by show, so it stays true for the
     * life of this instance.
     */
    private boolean isArabic = false;
    private Context context;
    private SwitchCompat clockingSwitch, workcodeSwitch;
    private SharedPreferences sharedpreferences;

    public ClockingSettingsDialog(Context context){
        this.context = context;
    }

    public void show(){
        sharedpreferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        SharedPreferences LanguageSharedPreference = context.getSharedPreferences("MobileTimetec_Language",
                Context.MODE_PRIVATE);
        String appLang = sharedpreferences.getString("language", "en");
        if (appLang.equalsIgnoreCase("ar") || appLang.equalsIgnoreCase("fa")) {
            isArabic = true;
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The "_ar" layout variant is used for both "ar" and "fa".
        if (isArabic) dialog.setContentView(R.layout.dialog_supvclockinoption_ar);
        else dialog.setContentView(R.layout.dialog_supvclockinoption);

        TextView title = dialog.findViewById(R.id.tv_supvoption_title);
        title.setText(LanguageSharedPreference.getString("setting", context.getResources().getString(R.string.setting)));

        ImageView view = dialog.findViewById(R.id.iv_supvoption_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView clockingtype = dialog.findViewById(R.id.tv_setting_clockingtype);
        TextView workcode = dialog.findViewById(R.id.tv_setting_workcode);
        clockingtype.setText(LanguageSharedPreference.getString("clockingtype", context.getResources().getString(R.string.clockingtype)));
        workcode.setText(LanguageSharedPreference.getString("settingsinfo_workcode", context.getResources().getString(R.string.workcode)));

        clockingSwitch = dialog.findViewById(R.id.switch_setting_clockingtype);
        // The switch is colored from its saved value before its checked state is set. This way the
        // colors are right even if setChecked below does not fire the listener.
        applySwitchState("clockingtype");
        clockingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // String.valueOf stores exactly "true" or "false", the two values that
                // applySwitchState recognizes. The recolor is then based on the value just saved.
                sharedpreferences.edit().putString("clockingtype", String.valueOf(b)).apply();
                String test = String.valueOf(b);
                applySwitchState("clockingtype");
            }
        });

        workcodeSwitch = dialog.findViewById(R.id.switch_setting_workcode);
        applySwitchState("workcode");
        workcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedpreferences.edit().putString("workcode", String.valueOf(b)).apply();
                applySwitchState("workcode");
            }
        });

        // Any value other than "false", compared without regard to case, turns the switch on, and
        // that includes a missing key. The listeners are already attached at this point, so if the
        // layout's default checked state differs, the same saved value is written back.
        if(sharedpreferences.getString("clockingtype","true").equalsIgnoreCase("false")){
            clockingSwitch.setChecked(false);
        }else{
            clockingSwitch.setChecked(true);
        }

        if(sharedpreferences.getString("workcode","true").equalsIgnoreCase("false")){
            workcodeSwitch.setChecked(false);
        }else{
            workcodeSwitch.setChecked(true);
        }

        dialog.show();
        // The window background is made transparent after showing, so that only the layout's own
        // background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void applySwitchState(String switchType) {
        // A saved "true" gives the colored track and thumb drawables, and "false" gives the
        // default ones. Any other saved value leaves the switch as it is.
        switch (switchType){
            case "clockingtype":
                switch (sharedpreferences.getString("clockingtype","true")){
                    case "true":
                        clockingSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                        clockingSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                        clockingSwitch.setTrackResource(R.drawable.switch_track_color);
                        clockingSwitch.setThumbResource(R.drawable.switch_thumb_color);
                        break;

                    case "false":
                        clockingSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                        clockingSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                        clockingSwitch.setTrackResource(R.drawable.switch_track_default);
                        clockingSwitch.setThumbResource(R.drawable.switch_thumb_default);
                        break;
                }
                break;

            case "workcode":
                switch (sharedpreferences.getString("workcode","true")){
                    case "true":
                        workcodeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                        workcodeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                        workcodeSwitch.setTrackResource(R.drawable.switch_track_color);
                        workcodeSwitch.setThumbResource(R.drawable.switch_thumb_color);
                        break;

                    case "false":
                        // This also runs when the dialog opens with work code already off, because
                        // show calls applySwitchState("workcode") during setup.
                        sharedpreferences.edit().putBoolean("workcodeselected", false).apply();
                        workcodeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                        workcodeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                        workcodeSwitch.setTrackResource(R.drawable.switch_track_default);
                        workcodeSwitch.setThumbResource(R.drawable.switch_thumb_default);
                        break;
                }
                break;
        }
    }

}
