/*
 * Shows a screen with a title, a message and a download label, each read from the language
 * preferences with a bundled string as fallback. Tapping the label launches another app by its
 * package name when that app is installed. Otherwise it opens that package's market details page.
 */
package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class MigrationActivity extends FragmentActivity {

    private Context context;
    private SharedPreferences languagePrefs;

    public void initViews(){
        TextView titleTextView = (TextView) findViewById(R.id.tv_migration_title);
        TextView contentTextView = (TextView) findViewById(R.id.tv_migration_content);
        TextView downloadTextView = (TextView) findViewById(R.id.tv_download);

        String titleMigrationCompulsory = languagePrefs.getString("title_migration_compulsory", getResources().getString(R.string.titlemigrationcompulsory));
        String messageMigrationCompulsory = languagePrefs.getString("msg_migration_compulsory", getResources().getString(R.string.msgmigrationcompulsory));
        String downloadTs = languagePrefs.getString("download", getResources().getString(R.string.download));

        titleTextView.setText(titleMigrationCompulsory);
        contentTextView.setText(messageMigrationCompulsory);
        downloadTextView.setText(downloadTs);

        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which triggers the market URI fallback.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.timetec.office");
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + "com.timetec.office"));
                }
                // Both intents get FLAG_ACTIVITY_NEW_TASK, so the target opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden whenever this window shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_migration);

        context = this;
        SharedPreferences mobileTimeTecPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        // initViews reads languagePrefs, so it must run after that field is set.
        initViews();
    }
}
