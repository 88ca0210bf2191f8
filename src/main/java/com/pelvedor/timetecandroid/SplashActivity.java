/*
 * Shows the splash layout for about 300 ms on a background thread, then opens MainActivity if a
 * network is connected and hasloggedin is set, and LoginActivity in every other case. Each launch
 * also sets isdemoreset to true before routing. If the screen is paused during the wait, onPause
 * finishes it and the thread's isFinishing check then skips navigation.
 */
package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class SplashActivity extends FragmentActivity {

    private Thread splashThread;
    private SharedPreferences prefs;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
		setContentView(R.layout.activity_splash);

		final SplashActivity sPlashScreen = this;
		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// wait requires holding the thread object's own lock, and here it serves as a
					// 300 ms pause.
					synchronized (this) {
						wait(300);
					}
				} catch (InterruptedException e) {

				}

				finally {
					// Skips navigation when onPause has already finished the screen during the
					// wait.
					if (!isFinishing()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isdemoreset", true);
                        editor.apply();

						if (isNetworkAvailable()) {
							boolean isLoggedIn = prefs.getBoolean("hasloggedin", false);
							if (isLoggedIn) {
								Intent main = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(main);
								sPlashScreen.finish();
								splashThread.interrupt();
							} else{
								Intent loginPage = new Intent(SplashActivity.this, LoginActivity.class);
								startActivity(loginPage);
								sPlashScreen.finish();
								splashThread.interrupt();
							}
						}
						else {
							Intent loginPage = new Intent(SplashActivity.this, LoginActivity.class);
							startActivity(loginPage);
							sPlashScreen.finish();
							splashThread.interrupt();
						}
					} else {
						splashThread.interrupt();
					}
				}
			}
		};
		splashThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// TIMED_WAITING means the thread is still inside its 300 ms wait, so finishing now makes
		// its isFinishing check skip opening the next screen.
		if (splashThread.getState() == Thread.State.TIMED_WAITING)
			finish();
	}
}
