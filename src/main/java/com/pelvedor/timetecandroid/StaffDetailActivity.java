/*
 * Builds a read-only detail page for one staff member from a serialized StaffItem in the launching
 * intent. Its labels come from the language preferences and fall back to string resources.
 * onCreate loads the preferences first, then setupViews fills the views and attaches handlers that
 * pass the phone, SMS, email and address to other apps or to SubContentActivity, and then builds
 * the indexing client that onStart and onStop use. The address handler geocodes on a worker
 * thread, stores the coordinates in the shared preferences and picks the in-app map or an external
 * map app on the UI thread. Which organisation rows appear depends on the stored IsNewStructure
 * mode.
 */
package com.pelvedor.timetecandroid;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import androidx.core.content.ContextCompat;

import app.appindexing.Action;
import app.appindexing.AppIndex;

import java.util.List;

/**
 * Shows one staff member's contact and organisation details from the StaffItem passed under
 * "staffobj", with tap-to-call, SMS, email and map actions.
 */
public class StaffDetailActivity extends Activity {
	private ScrollView scrollView;
	/**
	 * Holds the activity itself, so preference, toast and intent calls made from listeners and
	 * from the worker thread all use this activity as their context.
	 */
	private Context context = this;
	private SharedPreferences prefs;
	private SharedPreferences languagePrefs;
	private String notificationLabel;
	private String addressLabel;
	private String emailLabel;
	private String phoneLabel;
	private String divisionLabel;
	private String branchLabel;
	private String departmentLabel;
	private String sectionLabel;
	private String chooserTitle;
	private String noEmailClientMessage;
	private TextView titleView;
	private ImageView backButton;

	private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout, sixthLayout;
	private FrameLayout photoLayout = null;
	
	/**
	 * Parsed from the IsNewStructure preference: 1 fills only the division row, and any other
	 * value fills the branch, department and section rows.
	 */
	private int structureMode;
	/**
	 * Kept as a field so the confirm callback can dismiss the dialog it was created with.
	 */
	private ClockingRemarkDialog dialog;
	/**
	 * Built in onCreate, then connected in onStart and disconnected in onStop.
	 */
	private GoogleApiClient apiClient;

	
	/**
	 * Returns the same bundled placeholder image whatever id is passed.
	 */
	private Bitmap loadDefaultPhoto(String id) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_nophoto);
	}
	
	/**
	 * Reads two preference files. The general one holds the structure mode and the stored
	 * coordinates. In the language one, a string under each key overrides the built-in resource
	 * text, so a key that is not there shows the resource string.
	 */
	private void loadPreferences() {
		prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		notificationLabel = languagePrefs.getString("notification", getResources().getString(R.string.notification));
		phoneLabel = languagePrefs.getString("phone", getResources().getString(R.string.phone));
		emailLabel = languagePrefs.getString("email", getResources().getString(R.string.email));
		addressLabel = languagePrefs.getString("address", getResources().getString(R.string.address));
		divisionLabel = languagePrefs.getString("division", getResources().getString(R.string.division));
		branchLabel = languagePrefs.getString("branch", getResources().getString(R.string.branch));
		departmentLabel = languagePrefs.getString("department", getResources().getString(R.string.department));
		sectionLabel = languagePrefs.getString("section", getResources().getString(R.string.section));
		chooserTitle = languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
		noEmailClientMessage = languagePrefs.getString("noemailclient", getResources().getString(R.string.noemailclient));
	}
	
	/**
	 * Must run after loadPreferences, because the labels, the chooser title and prefs are all read
	 * here.
	 */
	private void setupViews(Intent data) {
		titleView = (TextView) findViewById(R.id.tv_subcontent_title);
		titleView.setText(notificationLabel);
		backButton = (ImageView) findViewById(R.id.img_back);
		
		final RelativeLayout header = (RelativeLayout) findViewById(R.id.detail_header);
		final RelativeLayout parentHeader = (RelativeLayout) findViewById(R.id.parent_detail_header);
		// Raises the inner header above its siblings and redraws the parent so the new order
		// shows.
		header.bringToFront();
		parentHeader.invalidate();
		
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// On leaving, the outer header is raised instead.
				parentHeader.bringToFront();
				parentHeader.invalidate();
				onBackPressed();
			}
			
		});
		
		// The launching intent must carry a StaffItem here; phone, email, address and photoUrl are
		// dereferenced below without null checks.
		final StaffItem staff = (StaffItem) data.getSerializableExtra("staffobj");
		
		ImageView imgFullImage = (ImageView) findViewById(R.id.img_staffdetail_photo);
		ImageView phoneIcon = (ImageView) findViewById(R.id.img_staffdetail_phone);
		phoneIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows a chooser over dialer apps with the number filled in; nothing is dialled
				// until the user confirms in that app.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+staff.phone));
				startActivity(Intent.createChooser(intent, chooserTitle));
			}
		});
		ImageView messageIcon = (ImageView) findViewById(R.id.img_staffdetail_message);
		messageIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:"+staff.phone);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(Intent.createChooser(intent, chooserTitle));
			}
		});
		ImageView emailIcon = (ImageView) findViewById(R.id.img_staffdetail_email);
		emailIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String[] TO = {staff.email};
				Intent intent = new Intent(Intent.ACTION_SEND);
										
				// The message/rfc822 type narrows the chooser to email apps; if no app can take
				// it, the catch shows a short toast instead of crashing.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, TO);
				
				try {
					startActivity(Intent.createChooser(intent, chooserTitle));	
				} catch (ActivityNotFoundException ex) {
		        	Toast.makeText(context, noEmailClientMessage, Toast.LENGTH_SHORT).show();
		        }
				          
			}
		});
		
		// Without write storage permission the placeholder is shown and the photo gets no tap
		// handler. With the permission, an empty photoUrl also falls back to the placeholder.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			imgFullImage.setImageBitmap(loadDefaultPhoto(staff.gender));
		} else {
			if (staff.photoUrl.equals("")) {
				imgFullImage.setImageBitmap(loadDefaultPhoto(staff.gender));
			} else {
				
				// ImageLoader3 fills the view, and tapping the photo then opens FullImageActivity
				// with the same URL.
				new ImageLoader3(context).display(staff.photoUrl, staff.gender, imgFullImage, null, -1);
				imgFullImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(context, FullImageActivity.class).putExtra("downloadURL", staff.photoUrl));
					}
				});
			}
		}
		
		phoneIcon.setImageResource(R.drawable.ic_phone);
		messageIcon.setImageResource(R.drawable.ic_message);
		emailIcon.setImageResource(R.drawable.ic_scemail);
		
		// The handlers were attached above, so empty values disable them here and dim the icons to
		// half opacity. An empty phone disables both the call icon and the SMS icon.
		if(staff.phone.isEmpty()) {
			phoneIcon.setClickable(false);
			phoneIcon.setAlpha(0.5f);			
			
			messageIcon.setClickable(false);
			messageIcon.setAlpha(0.5f);
		}
		if(staff.email.isEmpty()) {
			emailIcon.setClickable(false);
			emailIcon.setAlpha(0.5f);
		}
		
		TextView tvPhone = (TextView) findViewById(R.id.tv_staffdetail_phone);
		TextView tvEmail = (TextView) findViewById(R.id.tv_staffdetail_email);
		TextView tvAddress = (TextView) findViewById(R.id.tv_staffdetail_address);		
		TextView tvFour = (TextView) findViewById(R.id.tv_staffdetail_fourth);
		TextView tvFive = (TextView) findViewById(R.id.tv_staffdetail_fifth);
		TextView tvSix = (TextView) findViewById(R.id.tv_staffdetail_sixth);
		tvPhone.setText(phoneLabel);
		tvEmail.setText(emailLabel);
		tvAddress.setText(addressLabel);
		// Defaults to "1" when unset; a stored value that is not an integer makes parseInt throw,
		// and the page fails to open.
		String isNewStructureStr = prefs.getString("IsNewStructure", "1");
		structureMode = Integer.parseInt(isNewStructureStr);
		
		if(structureMode == 1) {
			tvFour.setText(divisionLabel);
		} else {
			tvFour.setText(branchLabel);
			tvFive.setText(departmentLabel);
			tvSix.setText(sectionLabel);
		} 		
		
		// The value views are filled by position rather than by their id names: the fullname view
		// gets the phone-row name, the phone view gets the phone, and so on down to the sixth.
		TextView tvPhoneValue = (TextView) findViewById(R.id.val_staffdetail_fullname);
		TextView tvFourValue = (TextView) findViewById(R.id.val_staffdetail_phone);
		TextView tvFiveValue = (TextView) findViewById(R.id.val_staffdetail_email);
		TextView tvSixValue = (TextView) findViewById(R.id.val_staffdetail_address);
		TextView tvSevenValue= (TextView) findViewById(R.id.val_staffdetail_fourth);
		TextView tvEightValue = (TextView) findViewById(R.id.val_staffdetail_fifth);
		TextView tvNineValue = (TextView) findViewById(R.id.val_staffdetail_sixth);
		tvPhoneValue.setText(staff.name);
		tvFourValue.setText(staff.phone);
		tvFiveValue.setText(staff.email);
		tvSixValue.setText(staff.address);
		if(structureMode == 1) { 
			tvSevenValue.setText(staff.divisionName);
		} else {
			tvSevenValue.setText(staff.branch);
			tvEightValue.setText(staff.department);
			tvNineValue.setText(staff.section);
		}
		
		
		// Dials only when the shown phone text is non-empty, matching the phone icon's check
		// above.
		tvFourValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				TextView tvPhoneValue1=(TextView)v; 
				if(tvPhoneValue1.getText().toString().length()>0){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+staff.phone));
				startActivity(Intent.createChooser(intent, chooserTitle));
			}
			}
		});
		
		tvFiveValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				// Same send intent as the email icon, skipped when the email is empty.
				if (!staff.email.isEmpty()){
					String[] TO = {staff.email};
					Intent intent = new Intent(Intent.ACTION_SEND);
											
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, TO);
					
					try {
						startActivity(Intent.createChooser(intent, chooserTitle));				
					} catch (ActivityNotFoundException ex) {
			        	Toast.makeText(context, noEmailClientMessage, Toast.LENGTH_SHORT).show();
			        }
				} 
				          
			}
		});
		
		tvSixValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
					
				// Empty addresses are ignored. Each other tap starts its own lookup thread, so
				// repeated taps run several lookups.
				if (!staff.address.isEmpty()) {
					// The lookup can block, so it runs on a worker thread and its result is used on the UI thread
					new Thread(new Runnable() {
						public void run() {
							// A resolvable address opens the in-app map, otherwise an external map app is tried
							final LatLng latLng = geocodeAddress(context, staff.address);
							runOnUiThread(new Runnable() {
								public void run() {
									// A page left during the lookup opens nothing.
									if (isFinishing()) return;
									// Only the address text and the staffcontact parent key are
									// passed; the coordinates were already written to prefs by
									// geocodeAddress.
									if (latLng!=null) {
					
										Intent intent = new Intent(context, SubContentActivity.class);
										intent.putExtra("parent", "staffcontact");
										intent.putExtra("staffaddress", staff.address);
										startActivity(intent);	
									} else {
										// Falls back to a geo URI at 0,0 with the address as the
										// search text. If resolveActivity returns null, no
										// installed app can show it, so an error dialog appears
										// and nothing starts.
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+staff.address));
										if (getPackageManager().resolveActivity(intent, 0) == null) {
											dialog = new ClockingRemarkDialog(StaffDetailActivity.this);
											ClockingRemarkDialog dialogRef = dialog;
											String errorStr = languagePrefs.getString("error", getResources().getString(R.string.error));
											String noappStr = languagePrefs.getString("nomapapp", getResources().getString(R.string.nomapapp));
											dialogRef.showConfirmDialog(errorStr, 
													noappStr, 
													ClockingRemarkDialog.DEFAULT_ICON, 
													new ClockingRemarkDialog.ConfirmCallback() {
														@Override
														public void onConfirm() {
															dialog.dismiss();
														}
											});
											return;
										}
										startActivity(intent);
									}
								}
							});
						}
					}).start();
				} 
				
			}
		});
		
		photoLayout = (FrameLayout) findViewById(R.id.img_staffdetail_layout);
		firstLayout = (LinearLayout) findViewById(R.id.firstlayout_staffdetail);
		secondLayout = (LinearLayout) findViewById(R.id.secondlayout_staffdetail);
		thirdLayout = (LinearLayout) findViewById(R.id.thirdlayout_staffdetail);
		fourthLayout = (LinearLayout) findViewById(R.id.fourthlayout_staffdetail);
		fifthLayout = (LinearLayout) findViewById(R.id.fifthlayout_staffdetail);
		sixthLayout = (LinearLayout) findViewById(R.id.sixthlayout_staffdetail);
				
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Masking keeps only the size-class bits of screenLayout, so the branch below runs for
		// LARGE alone, not for XLARGE or smaller classes.
		int screenMetrics = getResources().getConfiguration().screenLayout;
		screenMetrics = screenMetrics & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Larger photo and rows on large screens
		if (screenMetrics == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// The photo frame is set to 620 by 620 raw pixels, not dp, so its physical size
			// changes with screen density.
			int height = 620;
			int width = 620;
			photoLayout.getLayoutParams().height = height;
			photoLayout.getLayoutParams().width = width;
		
			// Converts 66 dp to pixels for each row height: at a density of 2.0 that gives 132
			// pixels, and at 1.5 it gives 99.
			int sign = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
			height = sign;
			String strheight = String.valueOf(height);
			firstLayout.getLayoutParams().height = sign;
			firstLayout.requestLayout();
			secondLayout.getLayoutParams().height = sign;
			secondLayout.requestLayout();
			thirdLayout.getLayoutParams().height = sign;
			thirdLayout.requestLayout();
			fourthLayout.getLayoutParams().height = sign;
			fourthLayout.requestLayout();
			fifthLayout.getLayoutParams().height = sign;
			fifthLayout.requestLayout();
			sixthLayout.getLayoutParams().height = sign;
			sixthLayout.requestLayout();
		}
		scrollView = (ScrollView)findViewById(R.id.scroll_staffdetail);
		// Posting delays the scroll until after layout, when the content height is known, so the
		// page opens scrolled to the bottom.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	/**
	 * Blocking geocoder lookup that takes the first of up to five matches, stores its latitude and
	 * longitude as strings under current_lat and current_lng, and returns them. A null result
	 * returns null. An empty list throws inside the try and, like any lookup error, is caught and
	 * logged, so the method returns null. It is called from the worker thread in the address
	 * handler.
	 */
	public LatLng geocodeAddress(Context context,String strAddress) {
		Geocoder coder = new Geocoder(context);
		LatLng address = null;
		try {
			List<Address> addresses= coder.getFromLocationName(strAddress, 5);
			if (addresses == null) {
				return null;
			} 
			
			Address location = addresses.get(0);
			
			location.getLatitude();
			location.getLongitude();
			address = new LatLng(location.getLatitude(),location.getLongitude());
			
			// Keep the found position for the map screen
			prefs.edit().putString("current_lat", String.valueOf(location.getLatitude())).apply();
			prefs.edit().putString("current_lng", String.valueOf(location.getLongitude())).apply();
			
		}catch (Exception E) {
			E.printStackTrace();
		}
		return address;
	}
	
	
	/**
	 * Finishes the page with the exit animation turned off, so it closes without a transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selected_staff_detail);
		
		// Keeps the soft keyboard hidden when the page opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		loadPreferences();
		Intent data = getIntent();
		setupViews(data);

		// Built after setupViews; onStart connects it, so it must exist before the activity
		// starts.
		apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.appIndexApi).build();
	}

	/**
	 * Connects the client and reports the page view. onStop reports the end with an identical
	 * action before disconnecting, so the two calls pair up.
	 */
	@Override
	public void onStart() {
		super.onStart();

		apiClient.connect();
		Uri mUrl = Uri.parse("http://host/path");
		Uri mAppUri = Uri.parse("android-app://com.pelvedor.timetecandroid/http/host/path");
		Action viewAction = Action.create("http://schema.org/ViewAction","StaffDetail Page", mUrl, mAppUri);
		AppIndex.appIndexImpl.view(apiClient, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Uri mUrl = Uri.parse("http://host/path");
		Uri mAppUri = Uri.parse("android-app://com.pelvedor.timetecandroid/http/host/path");
		Action viewAction = Action.create("http://schema.org/ViewAction","StaffDetail Page", mUrl, mAppUri);
		AppIndex.appIndexImpl.viewEnd(apiClient, viewAction);
		apiClient.disconnect();
	}
}
