package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingFragment2 extends Fragment  implements com.google.android.gms.maps.c_2.d_2,
		WorkingLocationLoader.LocationListCallback,
		AttachmentPicker.FileSelectionListener {

	private static final byte[] DEFAULT_KEY_BYTES = new byte[]{1, 2, 3, 4, 5, 6};
	public static boolean cameraBusy = false;
	public int selectedIndex = -1;
	private Context context;
	private SharedPreferences prefs, settingsPrefs;

	private WorkingLocationLoader.LocationListCallback listener;
	private ClockingHelper attendanceHelper;
	private ClockingRemarkDialog dialogHelper;
	private AttachmentPicker permissionHelper;
	private ServerConnector apiClient;
	private RelativeLayout approvalContainer;
	private Button clockButton2;
	private FrameLayout progressLayout;
	private TextView gpsStatusText, addressText;
	private TextView altNameView, altFullNameView;
	private ImageView photoView, cameraIcon, altPhotoImageView;
	private Intent locationServiceIntent;

	private String username, currentAddress;
	private String dialogTitle2, locationDialogTitle, geolocationRejectText, checkpointGroupMessage;
	private String checkpointErrorMessage, errorText, bluetoothDialogTitle, bluetoothDialogMessage;
	private String wifiBssid, wifiSsid, locationKey, locationStateKey;
	private String companyUserId, fullName, pendingText, gpsProvider, addressValue;
	private String companyUserId2, clockingPhotoName, checkpointGroupCode, pendingPermission, cancelLabel;
	private String locationPermission, permissionMessageKey;
	private String amText, pmText;

	private String attachmentData = "", attachmentFileName = "";

	private boolean isAlternateView = false;
	private boolean gpsEnabledFlag = true;
	private boolean cameraEnabledFlag = true;
	private boolean awaitingSettingsResult = false;
	private boolean checkpointClocking = false;
	private boolean allowCheckIn = true;
	private boolean isLoaded = false;
	private boolean statusFlag = false;
	private boolean isGpsCancelled = false;
	private int retryCount = 0;
	private Handler handler;
	private Runnable pendingTask;
	private ArrayList<Checkpoint> locationItems;

	private Calendar calendar;

	private TransferUtility transferUtility;
	private List<TransferObserver> uploadObservers;
	private TransferUtility photoUploader;
	private List<TransferObserver> photoObservers;

	private class PhotoTransferListener implements TransferListener {
		public void onError(int id, Exception ex) {
			String errorMessage = "Error during upload: " + id;
		}

		public void onProgressChanged(int id, long current, long total) {
		}

		public void onStateChanged(int id, TransferState newState) {
		}
	}

	private class UploadListenerA implements TransferListener {
		public void onError(int id, Exception ex) {
			String errorMessage = "Error during upload: " + id;
		}

		public void onProgressChanged(int id, long current, long total) {
		}

		public void onStateChanged(int id, TransferState newState) {
		}
	}

	private void setLoadingVisible2(boolean visible) {
		if (visible) {
			approvalContainer.setVisibility(View.VISIBLE);
		} else {
			approvalContainer.setVisibility(View.GONE);
		}

	}


	private Boolean isLocationEnabled() {
		Boolean isLocationEnable = false;
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 19) {
			int locMode = 0;
			try {
				locMode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.getLocalizedMessage();
			}
			isLocationEnable = (locMode != Settings.Secure.LOCATION_MODE_OFF)
					&& (locMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY);


		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			isLocationEnable = !TextUtils.isEmpty(locationProviders)
					&& (locationProviders
					.equalsIgnoreCase(LocationManager.GPS_PROVIDER) || attendanceHelper.currentLocation == null);



		}
		return isLocationEnable;
	}

	/**
	 * Check GPS enabled or not
	 */
	private boolean checkLocationEnabled() {
		String.valueOf(gpsEnabledFlag);

		if (gpsEnabledFlag) {
			// This is for only once running and avoid calling a lot
			gpsEnabledFlag = false;
			if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
				cameraEnabledFlag = false;
				checkGpsAndLocate();

				if (prefs.getBoolean("isgpsenabled", false)) return true;
				else return false;

			} else {
				dialogHelper.showYesNoDialog(locationDialogTitle, errorText,
						ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {


							@Override
							public void onPositive() {
								dialogHelper.dismiss();
								cameraEnabledFlag = false;
								awaitingSettingsResult = false;

								updateLocationButton();
								checkGpsAndLocate();
							}

							@Override
							public void onCancel2() {
								dialogHelper.dismiss();
								dialogHelper.showConfirmDialog(locationDialogTitle, geolocationRejectText,
										ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ConfirmCallback() {
											@Override
											public void onConfirm() {
												dialogHelper.dismiss();
												cameraEnabledFlag = false;
												awaitingSettingsResult = true;

												updateLocationButton();
											}
										});

								attendanceHelper.clearLocation();

							}
						});
				return false;
			}
		} else {
			cameraEnabledFlag = false;
			updateLocationButton();
			return true;
		}
	}

	/**
	 * Check Location's Beacon stuff
	 */
	private void checkLocationPermission(final ArrayList<Checkpoint> locations) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				showPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
			} else {
				if (!isBluetoothOn()) {
					dialogHelper.showYesNoDialog(bluetoothDialogTitle, bluetoothDialogMessage +
									".", ClockingRemarkDialog.TYPE_BLUETOOTH,
							new ClockingRemarkDialog.ChoiceListener() {
								@Override
								public void onPositive() {
									dialogHelper.dismiss();
									BluetoothAdapter.getDefaultAdapter().enable();
								}

								@Override
								public void onCancel2() {
									dialogHelper.dismiss();
								}
							});
				} else {
					openBeaconScan(locations);
				}
			}
		} else {
			if (!isBluetoothOn()) {
				dialogHelper.showYesNoDialog(bluetoothDialogTitle, bluetoothDialogMessage +
								".", ClockingRemarkDialog.TYPE_BLUETOOTH,
						new ClockingRemarkDialog.ChoiceListener() {
							@Override
							public void onPositive() {
								dialogHelper.dismiss();
								BluetoothAdapter.getDefaultAdapter().enable();
							}

							@Override
							public void onCancel2() {
								dialogHelper.dismiss();
							}
						});
			} else {
				openBeaconScan(locations);
			}
		}
	}

	/**
	 * Get Checkpoint Group
	 */
	private void fetchCheckpointGroup() {
		setLoadingVisible(true);

		JSONObject jsonRequestObject = new JSONObject();

		try {
			jsonRequestObject.put("Username", username);
			jsonRequestObject
					.put("MD5Password", currentAddress);
			jsonRequestObject.put("CompanyId",
					prefs.getString("companyid", ""));
			jsonRequestObject.put("CheckpointGroupAutoNo",
					prefs.getString("checkpointgroupautono", ""));

			String jsonRequest = jsonRequestObject.toString();
			apiClient.sendRequest(jsonRequest,
					"ClockingV2/Checkpoint/GetCheckpointGroup", new ServerConnector.ResponseListener() {

						@Override
						public void onResponse(String result) {

							setLoadingVisible(false);
							locationItems = new ArrayList<>();

							try {
								JSONObject jsonRootObject = new JSONObject(
										result);
								JSONArray checkpointArray = jsonRootObject
										.getJSONArray("Checkpointgroupdetail");

								if (checkpointArray.length() > 0) {
									for (int i = 0; i < checkpointArray.length(); i++) {
										JSONObject jsnObject = checkpointArray
												.getJSONObject(i);
										if (!jsnObject.getString("TypeID")
												.equalsIgnoreCase("null")
												&& !jsnObject
												.getString("TypeID")
												.isEmpty()
												&& !jsnObject
												.getString("cpgEnable")
												.equalsIgnoreCase("0")
												&& !jsnObject
												.getString("cpEnable")
												.equalsIgnoreCase("0")
												) {
											if (jsnObject
													.getString("Type")
													.equalsIgnoreCase(
															checkpointGroupCode)) {
												Checkpoint item = new Checkpoint();
												item.autoNo = jsnObject
														.getString("Auto_No");
												item.name = jsnObject
														.getString("Name");
												item.typeId = jsnObject
														.getString("TypeID")
														.toLowerCase();
												item.majorValue = jsnObject
														.getString("MajorValue");
												item.minorValue = jsnObject
														.getString("MinorValue");

												if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
													item.workingLocationId = jsnObject
														.optInt("working_location_id", -1);
												}

												locationItems.add(item);
											}
										}
									}

									if (locationItems.size() > 0) {

										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {

												setLoadingVisible(false);

											}
										});

										if (checkpointGroupCode.equalsIgnoreCase("2")) {
											checkLocationPermission(locationItems);
										} else if (checkpointGroupCode
												.equalsIgnoreCase("1")) {
											handleCheckpointList(locationItems);
										}
									} else {

										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {

														setLoadingVisible(false);

														String errorMessage = "";

														if (checkpointGroupCode
																.equalsIgnoreCase("1")) {
															errorMessage = checkpointGroupMessage;
														} else if (checkpointGroupCode
																.equalsIgnoreCase("2")) {
															errorMessage = checkpointErrorMessage;
														}

														dialogHelper
																.showConfirmDialog(
																		dialogTitle2,
																		errorMessage,
																		ClockingRemarkDialog.TYPE_KEY,
																		new ClockingRemarkDialog.ConfirmCallback() {

																			@Override
																			public void onConfirm() {
																				dialogHelper
																						.dismiss();
																			}

																		});

													}
												});
									}
								} else {

									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											setLoadingVisible(false);

											String errorMessage = "";

											if (checkpointGroupCode
													.equalsIgnoreCase("1")) {
												errorMessage = checkpointGroupMessage;
											} else if (checkpointGroupCode
													.equalsIgnoreCase("2")) {
												errorMessage = checkpointErrorMessage;
											}

											dialogHelper
													.showConfirmDialog(
															dialogTitle2,
															errorMessage,
															ClockingRemarkDialog.TYPE_KEY,
															new ClockingRemarkDialog.ConfirmCallback() {

																@Override
																public void onConfirm() {
																	dialogHelper
																			.dismiss();
																}

															});

										}
									});
								}
							} catch (JSONException e) {
								e.getMessage();
							}

						}

						@Override
						public void onError(String request) {
							setLoadingVisible(false);
							retryFailedRequest(request,
									"ClockingV2/Checkpoint/GetCheckpointGroup");

						}

						@Override
						public void onCancel() {
							setLoadingVisible(false);
						}
					});

		} catch (JSONException e) {

			e.getLocalizedMessage();
		}

	}

	private void handleCheckpointList(ArrayList<Checkpoint> locations) {
		openNfcScan(locations);
	}

	/**
	 * Fetch checkpoint using WiFi with the current APs.
	 */
	private void fetchWifiCheckpoint() {
		cameraBusy = true;
		clockButton2.setClickable(true);
		clockButton2.setEnabled(true);

		JSONObject jsonRequestObject = new JSONObject();

		try {
			jsonRequestObject.put("Username", username);
			jsonRequestObject
					.put("MD5Password", currentAddress);
			jsonRequestObject.put("CompanyId",
					prefs.getString("companyid", ""));
			jsonRequestObject.put("RetrieveType", "1");

			String jsonRequest = jsonRequestObject.toString();
			apiClient.sendRequest(jsonRequest,
					"ClockingV2/WifiClocking/GetWifiCheckpoint", new ServerConnector.ResponseListener() {

						@Override
						public void onResponse(String result) {

							setLoadingVisible(false);

							try {
								JSONObject jsonRootObject = new JSONObject(
										result);
								JSONArray checkpointArray = jsonRootObject
										.getJSONArray("Checkpointdetail");

								if (checkpointArray.length() > 0) {
									boolean isAssignedAP = false;
									boolean isFound = false;

									for (int i = 0; i < checkpointArray.length(); i++) {
										JSONObject jsnObject = checkpointArray
												.getJSONObject(i);

										// Last checkpoint
										if (i == checkpointArray.length() - 1) {
											isAssignedAP = true;
										}

										if (wifiBssid.equals(jsnObject
												.getString("mac_address"))) {
											if (!isGpsCancelled) {
												locationKey = jsnObject.getString("auto_no");
												locationStateKey = jsnObject.getString("name");

												if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
													selectedIndex = jsnObject
														.optInt("working_location_id", -1);
												}

												checkpointClocking = true;
												restartLocationService();

												beginTemperatureCheck();
											} else {
												isGpsCancelled = false;
												clockButton2.setClickable(false);
												clockButton2.setEnabled(false);
												cameraBusy = false;

											}
											isFound = true;
										} else if (isAssignedAP && !isFound) {
											String msgCheckpoint = settingsPrefs.getString(
													"msg_clockingwifinotassigned", ClockingFragment2.this
															.getResources()
															.getString(
																	R.string.msg_clockingwifinotassigned));

											String currentlyconnectedto = settingsPrefs
													.getString(
															"currentlyconnectedto",
															ClockingFragment2.this.getResources().getString(R.string.currentlyconnectedto));

											String wifiName = wifiSsid.replace(
													"\"", "");
											String wifiMacAddress = wifiBssid;

											String title = settingsPrefs
													.getString("wificlockingfailed",
															ClockingFragment2.this
																	.getResources()
																	.getString(
																			R.string.wificlockingfailed));


											SpannableString message = buildColoredMessage(msgCheckpoint, currentlyconnectedto, wifiName,
													wifiMacAddress);

											dialogHelper.showSpannedDialog(title, message,
													ClockingRemarkDialog.TYPE_KEY,
													new ClockingRemarkDialog.ConfirmCallback() {

														@Override
														public void onConfirm() {
															dialogHelper.dismiss();
														}

													});

											setLoadingVisible(false);
											progressLayout.setVisibility(View.GONE);
											cameraBusy = false;

											return;

										}
									}
								} else {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {

													setLoadingVisible(false);

													String msgCheckpoint = settingsPrefs.getString(
															"wificheckpointnotassigned", ClockingFragment2.this
																	.getResources()
																	.getString(
																			R.string.wificheckpointnotassigned));

													dialogHelper
															.showConfirmDialog(
																	dialogTitle2,
																	msgCheckpoint,
																	ClockingRemarkDialog.TYPE_KEY,
																	new ClockingRemarkDialog.ConfirmCallback() {

																		@Override
																		public void onConfirm() {
																			dialogHelper
																					.dismiss();
																		}

																	});

													setLoadingVisible(false);
													progressLayout.setVisibility(View.GONE);
													cameraBusy = false;

												}
											});
								}
							} catch (JSONException e) {
								e.getMessage();
							}

						}

						@Override
						public void onError(String request) {
							setLoadingVisible(false);
							retryFailedRequest(request,
									"ClockingV2/WifiClocking/GetWifiCheckpoint");

						}

						@Override
						public void onCancel() {
							setLoadingVisible(false);
						}
					});

		} catch (JSONException e) {

			e.getLocalizedMessage();
		}

	}

	/**
	 * Show user's information
	 */
	private void loadUserProfile() {
		companyUserId2 = prefs.getString("companyuserid", "");
		fullName = prefs.getString("fullname", "");
		pendingText = prefs.getString("photourl", "");

		if (isAlternateView) {
			altNameView.setText(addressValue);
			altFullNameView.setText(fullName);

		} else {
			gpsStatusText.setText(addressValue);
			addressText.setText(fullName);

		}
		clockingPhotoName = "";
		gpsProvider = "";

		if (isAlternateView) {
			altPhotoImageView.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.default_nophoto));
		} else {
			cameraIcon.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.default_nophoto));
		}

		String takeProfilePicture = prefs.getString("camera", "true");

		if (takeProfilePicture.equalsIgnoreCase("true")) {
			if (Build.VERSION.SDK_INT >= 23) {
				pendingPermission = Manifest.permission.CAMERA;
				requestPermission(Manifest.permission.CAMERA);
			} else {
				checkCameraPermission();
			}
		} else {
			checkCameraPermission();
		}

	}

	/**
	 * Upload attendance Photo
	 */
	private void uploadClockingPhoto(String filePath) {
		if (filePath == null) {

			return;
		}
		File file = new File(filePath);

		String defaultS3Url = "http://static.cloudservice.example/userclockingphoto/"
				+ gpsProvider;
		String cloudServer = prefs.getString("CloudServer", "");

		if (cloudServer.equalsIgnoreCase("mobiletest.cloudservice.example")) {

			// Simply, uploads any file to S3 from a file in local storage.
			TransferObserver observer = photoUploader.upload(
					"static.cloudservice.example", "userclockingphoto/"
							+ gpsProvider, file,
					CannedAccessControlList.PublicRead);

			photoObservers.add(observer);
			observer.setTransferListener(new PhotoTransferListener());
		} else {

			// Simply, uploads any file to S3 from a file in local storage.
			TransferObserver observer = photoUploader.upload(
					"files.cloudservice.example", "userclockingphoto/"
							+ gpsProvider, file,
					CannedAccessControlList.PublicRead);

			photoObservers.add(observer);
			observer.setTransferListener(new PhotoTransferListener());
		}

	}

	/**
	 * Save attachment remark
	 */
	private void uploadRemarkAttachment(String selectedPath) {

		if (selectedPath != null) {
			int insertPosition = selectedPath.lastIndexOf("/");
			String filename = selectedPath.substring(
					insertPosition + 1,
					selectedPath.length());
			String workingPath = selectedPath + " | "
					+ filename;

			// Get the file
			File file = new File(selectedPath);

			try {
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				final SimpleDateFormat saveFormat = new SimpleDateFormat(
						"yyyyMMddkkmmss");
				String companyId = prefs.getString("companyid", "");
				String currentDate = prefs.getString("currentserverdatetime", "");
				companyUserId = prefs.getString("companyuserid", "");
				String employeeUserId = prefs.getString("userid", "");

				String dateAMPM = saveFormat.format(dateFormat.parse(currentDate));

				String fileExt = selectedPath.substring(selectedPath.lastIndexOf("."));
				cancelLabel = companyId + "-"
						+ companyUserId + "-"
						+ attendanceHelper.md5Hex(companyId + "-"
						+ companyUserId + "-" + dateAMPM);
				cancelLabel = cancelLabel + fileExt;
				if (attachmentData.equalsIgnoreCase("")) {
					attachmentData = cancelLabel;
				} else {
					attachmentData = attachmentData + "," + cancelLabel;
				}

				try {
					if (attachmentFileName.equalsIgnoreCase("")) {
						attachmentFileName = URLEncoder.encode(
								filename,
								"UTF-8");
					} else {
						attachmentFileName = attachmentFileName + "," + URLEncoder.encode(filename,
								"UTF-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.getLocalizedMessage();
				}

				String defaultS3Url = "http://s3.amazonaws.com/static.cloudservice.example/remarkattachment/"
						+ cancelLabel;
				String cloudServer = prefs.getString("CloudServer", "");

				if (cloudServer
						.equalsIgnoreCase("mobiletest.cloudservice.example")) {

					TransferObserver observer = transferUtility.upload(
							"static.cloudservice.example", "remarkattachment/"
									+ cancelLabel, file,
							CannedAccessControlList.PublicRead);
					uploadObservers.add(observer);
					observer.setTransferListener(new UploadListenerA());
				} else {
					TransferObserver observer = transferUtility.upload(
							"files.cloudservice.example", "remarkattachment/"
									+ cancelLabel, file,
							CannedAccessControlList.PublicRead);
					uploadObservers.add(observer);
					observer.setTransferListener(new UploadListenerA());
				}


			} catch (ParseException e) {
				e.getMessage();
			}


		}
	}



}
