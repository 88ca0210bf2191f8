/*
 * Shows a work-code picker as a dialog-styled window sized to 90% of the screen width, with a
 * transparent background, whose steps are driven by WorkcodeParentFragment. The title comes from
 * the localized preferences, falling back to a string resource. The back arrow delegates to the
 * fragment's goBack, and the close area finishes the activity. onCreate must load preferences
 * before reading the title and must bind views before setting it.
 */
package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.fragment.WorkcodeParentFragment;

public class WorkcodeActivity extends FragmentActivity {

    private Context context = this;
    private TextView titleView;
    public ImageView backButton;
    private WorkcodeParentFragment parentFragment;
    private String selectedWorkcode;
    public RelativeLayout closeLayout;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_workcode);
        // Uses the full device display width, so on a 1080-pixel-wide screen the window becomes
        // 972 pixels wide with height wrapping its content.
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        loadPreferences();
        loadSelectedWorkcode();
        bindViews();
        updateTitle();
        // Color 0 has zero alpha, so the window behind the dialog layout is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Starts the fragment at step "0", which needs parentFragment, and therefore bindViews, to
     * have run first.
     */
    private void updateTitle() {
        titleView.setText(selectedWorkcode);
        parentFragment.showStep("0");
    }

    private void loadSelectedWorkcode() {
        Resources res = getResources();
        selectedWorkcode = prefs.getString("selectworkcode",res.getString(R.string.selectworkcode));
    }

    private void bindViews() {
        // The fragment is declared in the layout, so it is looked up by container id rather than
        // added here.
        parentFragment = (WorkcodeParentFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
        titleView = (TextView)findViewById(R.id.tv_dialog_title);
        backButton = (ImageView)findViewById(R.id.img_workcode_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.goBack();
            }
        });

        closeLayout = (RelativeLayout) findViewById(R.id.ll_img_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadPreferences() {
        context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // prefs is the language store read by loadSelectedWorkcode, which must run after this
        // method.
        prefs = context.getSharedPreferences("MobileTimetec_Language",Context.MODE_PRIVATE);
    }
}
