package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.CarouselLinearLayout;

public class CarouselFragment extends Fragment {
	public static int[] clockingIcons;
	public static boolean beaconSelected = true;
	public static boolean fingerprintSelected = false;
	public static boolean nfcSelected = false;
	public static boolean wifiSelected = false;
	private int screenHeight;
	private int screenWidth;
	private SharedPreferences preferences;

	private void readScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenHeight = metrics.heightPixels;
		this.screenWidth = metrics.widthPixels;
	}

	public static void restoreClockingPosition(SharedPreferences preferences) {
		if (preferences.contains("lastclockingposition")) {
			if (preferences.getInt("lastclockingposition", 0) == 2) {
				fingerprintSelected = false;
				beaconSelected = true;
				nfcSelected = false;
				wifiSelected = false;
			} else if (preferences.getInt("lastclockingposition", 0) == 3) {
				fingerprintSelected = true;
				beaconSelected = false;
				nfcSelected = false;
				wifiSelected = false;
			} else if (preferences.getInt("lastclockingposition", 0) == 6) {
				fingerprintSelected = false;
				beaconSelected = false;
				nfcSelected = true;
				wifiSelected = false;
			} else if (preferences.getInt("lastclockingposition", 0) == 7) {
				fingerprintSelected = false;
				beaconSelected = false;
				nfcSelected = false;
				wifiSelected = true;
			} else {
				fingerprintSelected = false;
				beaconSelected = true;
				nfcSelected = false;
				wifiSelected = false;
			}
		} else {
			fingerprintSelected = false;
			beaconSelected = true;
			nfcSelected = false;
			wifiSelected = false;
		}

		if (preferences.contains("lastclockingposition")) {
			if (preferences.getInt("lastclockingposition", 0) == 2) {
				clockingIcons = new int[] { R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale };
			} else if (preferences.getInt("lastclockingposition", 0) == 3) {
				clockingIcons = new int[] { R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale };
			} else if (preferences.getInt("lastclockingposition", 0) == 6) {
				clockingIcons = new int[] { R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale };
			} else if (preferences.getInt("lastclockingposition", 0) == 7) {
				clockingIcons = new int[] { R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi };
			} else {
				clockingIcons = new int[] { R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale };
			}
		} else {
			clockingIcons = new int[] { R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale };
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readScreenSize();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		final int position = this.getArguments().getInt("position");
		float scale = this.getArguments().getFloat("scale");
		if (clockingIcons == null) {
			clockingIcons = new int[] { R.drawable.clocking_beacon,
					R.drawable.clocking_fingerprint_grayscale,
					R.drawable.clocking_nfc_grayscale,
					R.drawable.clocking_wifi_grayscale };
		}

		View webView = inflater.inflate(R.layout.fragment_carousel, container, false);
		preferences = getActivity().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		CarouselLinearLayout root = (CarouselLinearLayout) webView.findViewById(R.id.cll_clocking);
		root.setScaleBoth(scale);
		ImageView view = (ImageView) webView.findViewById(R.id.iv_clocking_pager);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (!ClockingFragment2.cameraBusy) :
						(!ClockingFragment.cameraCancelled)) {
					String message = "enter | " + position + " | " + CarouselFragment.fingerprintSelected + " | " +
							CarouselFragment.beaconSelected + " | " + CarouselFragment.nfcSelected;
					preferences.edit().putBoolean("isgpsenabled", false).apply();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						int mode = Settings.Secure.LOCATION_MODE_OFF;
						try {
							mode = Settings.Secure.getInt(getActivity().getContentResolver(),
									Settings.Secure.LOCATION_MODE);

						} catch (Settings.SettingNotFoundException e) {
							e.getLocalizedMessage();
						}

						if (mode != Settings.Secure.LOCATION_MODE_OFF) {
							//location is enabled
							preferences.edit().putBoolean("isgpsenabled", true).apply();
						}
					} else {
						String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(),
								Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
						if (!TextUtils.isEmpty(locationProviders)) {
							preferences.edit().putBoolean("isgpsenabled", true).apply();
						}
					}

					if (position == 0 && CarouselFragment.beaconSelected) {
						((MainActivity) CarouselFragment.this.getActivity()).checkGpsState(0);
					} else if (position == 1 && CarouselFragment.fingerprintSelected) {
						((MainActivity) CarouselFragment.this.getActivity()).checkGpsState(1);
					} else if (position == 2 && CarouselFragment.nfcSelected) {
						((MainActivity) CarouselFragment.this.getActivity()).checkGpsState(2);
					} else if (position == 3 && CarouselFragment.wifiSelected) {
						((MainActivity) CarouselFragment.this.getActivity()).checkGpsState(3);
					}
				}
			}
		});
		view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2));
		view.setImageResource(clockingIcons[position]);
		return webView;
	}

	public Fragment newInstance(Context context, int position, float scale) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putFloat("scale", scale);

		return Fragment.instantiate(context, CarouselFragment.class.getName(), args);
	}
}
