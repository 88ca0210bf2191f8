/*
 * Lets the user describe a problem, attach up to three images and send both through an email app
 * chooser. onCreate reads the language, the RTL flag, the localized labels and the description
 * length limit. onCreateView then builds three empty attachment slots, mirrors the layout for RTL
 * and takes over the host activity's static option button as the send button. Tapping a slot
 * stores its index and leads through a storage-permission flow into an image picker. The picked
 * image returns through onActivityResult and onFileSelected into that slot. Sending opens a
 * chooser under request 102, and when it returns OK, or after the fragment was stopped meanwhile,
 * the host's back button is clicked.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReportImageAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.FeedbackMailHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ReportIssueFragment extends Fragment implements ReportImageAdapter.ImageActionListener, AttachmentPicker.FileSelectionListener {
	private View rootView;
	private Context context;
	/**
	 * Static, so it is shared by every instance. It holds the index of the slot waiting for a
	 * picked image between onReport and onFileSelected.
	 */
	private static int pendingIndex;
	private AttachmentPicker imagePicker;
	private ArrayList<Uri> attachments;
	private ReportImageAdapter attachmentAdapter ;
	private String describeHint, readFaqLabel, reportIssueTitle, optionalLabel, addScreenshotsLabel, charCountFormat, confirmLabel;
	private EditText describeEdit;
	private TextView readFaqView, charCountView, addScreenshotView;
	private RecyclerView recycler;
	private ImageView faqIcon;
	private int permissionResult, maxLength;
	/**
	 * Static, and rewritten on every onCreate from the language preference.
	 */
	private static boolean rtl;
	private SharedPreferences prefs, langPrefs;
	private ClockingRemarkDialog dialog;
	private String permission, notGrantedMsg, deniedMsg, neverAskAgainMsg, undoLabel, turnOnMsg, detailsLabel;
	private Snackbar snackbar;
	/**
	 * True between onStop and onResume. If an email app opened from the chooser stopped this
	 * fragment, the chooser's result counts as sent.
	 */
	private boolean stopped = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_report_issue, container, false);
		describeEdit = (EditText) rootView.findViewById(R.id.et_describe_problem);
		readFaqView = (TextView) rootView.findViewById(R.id.tv_readfaq);
		addScreenshotView = (TextView) rootView.findViewById(R.id.tv_addscreenshot);
		charCountView = (TextView) rootView.findViewById(R.id.tv_charactercount);
		recycler = (RecyclerView) rootView.findViewById(R.id.rv_report_issue);
		
		// Three Uri.EMPTY placeholders give the adapter a fixed three slots. sendReport skips
		// empty slots, and onDelete puts the placeholder back.
		attachments = new ArrayList<Uri>();
		for (int i = 0; i < 3; i++)
			attachments.add(Uri.EMPTY);

		// context is the application context set in onCreate, which runs before onCreateView.
		attachmentAdapter = new ReportImageAdapter(context, attachments, this);

		LinearLayoutManager rlm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		
		// For Arabic or Persian the views are mirrored, and the reversed layout manager orders the
		// slots from the right.
		if (rtl) {
			faqIcon = (ImageView) rootView.findViewById(R.id.iv_readfaq_ar);
			charCountView.setGravity(Gravity.LEFT);
			describeEdit.setGravity(Gravity.RIGHT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			addScreenshotView.setLayoutParams(params);
			rlm.setReverseLayout(true);
		} else
			faqIcon = (ImageView)rootView.findViewById(R.id.iv_readfaq);

		recycler.setLayoutManager(rlm);
		recycler.setAdapter(attachmentAdapter);
		attachmentAdapter.notifyDataSetChanged();

		faqIcon.setVisibility(View.VISIBLE);
		readFaqView.setText(readFaqLabel);
		describeEdit.setHint(describeHint);
		// maxLength defaults to 500 when the preference is absent (nothing in the app sets it).
		charCountView.setText("0/" + maxLength);
		addScreenshotView.setText(addScreenshotsLabel + " (" + optionalLabel + ")");
		// The length filter stops typing or pasting beyond maxLength characters.
		describeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

		describeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Strip line breaks from the description
				for (int x = s.length(); x > 0; x--) {
					if (s.subSequence(x - 1, x).toString().equals("\n")) {
						s.replace(x - 1, x, "");
					}
				}
				charCountFormat = "%@/%@";
				charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
				// Fills both placeholders in turn. For example, 42 characters with a maximum of
				// 500 give "42/500".
				charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
				charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxLength));
				charCountView.setText(charCountFormat);
				charCountView.invalidate();
				// A blank or whitespace-only description disables the send button and dims it to
				// half opacity.
				if (describeEdit.getText().toString().trim().length() == 0) {
					SubContentActivity.optionButton.setEnabled(false);
					SubContentActivity.optionButton.setAlpha(0.5f);
				} else{
					SubContentActivity.optionButton.setEnabled(true);
					SubContentActivity.optionButton.setVisibility(View.VISIBLE);
					SubContentActivity.optionButton.setAlpha(1f);
				}
			}

		});

		// The FAQ icon and the FAQ text both leave this screen through the host's back button.
		faqIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubContentActivity.backButton.performClick();
			}
		});

		readFaqView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubContentActivity.backButton.performClick();
			}
		});

		// The option button is a static field of SubContentActivity. This replaces its click
		// listener, so it sends this report for as long as the fragment's view exists.
		SubContentActivity.optionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Request code 102 matches the case in onActivityResult that closes the screen
				// after sending.
				FeedbackMailHelper mailHelper = new FeedbackMailHelper(context, getActivity(), 102);
				mailHelper.setDescription(describeEdit.getText().toString());
				sendReport(mailHelper);
			}
		});
		return rootView;
	}

	public void sendReport(FeedbackMailHelper mailHelper) {
		final String textTag = "text/plain";
		// prepare() runs before the recipient, subject and body getters are read.
		mailHelper.prepare();
		Intent generateReport;
		generateReport = new Intent(Intent.ACTION_SEND_MULTIPLE);
		generateReport.setType(textTag);
		generateReport.putExtra(Intent.EXTRA_EMAIL, new String[] { mailHelper.getRecipient() });
		ArrayList<Uri> tmpAttach = new ArrayList<Uri>();
		// Keeps only filled slots. For example, slots [image, EMPTY, image] give two streams.
		for (Uri uri : this.attachments) {
			if (uri != Uri.EMPTY)
				tmpAttach.add(uri);
		}
		// EXTRA_STREAM is attached only when at least one image was picked.
		if (tmpAttach.size() > 0) {
			generateReport.putParcelableArrayListExtra(Intent.EXTRA_STREAM, tmpAttach);
		}
		generateReport.putExtra(Intent.EXTRA_SUBJECT, mailHelper.getSubject());
		generateReport.putExtra(Intent.EXTRA_TEXT, mailHelper.getBody().toString());
		this.startActivityForResult(Intent.createChooser(generateReport, reportIssueTitle), 102);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ClockingRemarkDialog(getActivity());
		context = this.getActivity().getApplicationContext();
		prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

		imagePicker = new AttachmentPicker(getActivity(), this);

		// Defaults to "en". Only "ar" and "fa", compared case-insensitively, turn on right-to-left
		// layout.
		String language = prefs.getString("language", "en");
		if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
			rtl = true;
		else
			rtl = false;

		reportIssueTitle = langPrefs.getString("reportissue", getResources().getString(R.string.reportissue));
		readFaqLabel = langPrefs.getString("msg_readfaq", getResources().getString(R.string.msg_readfaq));
		optionalLabel = langPrefs.getString("optional", getResources().getString(R.string.optional));
		addScreenshotsLabel = langPrefs.getString("addscreenshots", getResources().getString(R.string.addscreenshots));
		describeHint = langPrefs.getString("describeproblem", getResources().getString(R.string.describeproblem));
		deniedMsg = langPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
		notGrantedMsg = langPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
		langPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
		// The replacement turns each literal backslash followed by n in the stored text into a
		// real line break.
		neverAskAgainMsg = langPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment)).replaceAll("\\\\n", "\\\n");
		langPrefs.getString("permission_askagain_attachment", getResources().getString(R.string.permission_askagain_attachment));
		langPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
		turnOnMsg = langPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
		confirmLabel = langPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
		detailsLabel = langPrefs.getString("details", getResources().getString(R.string.permission_details));
		undoLabel = langPrefs.getString("undo", getResources().getString(R.string.permission_undo));
		maxLength = prefs.getInt("maxlength_describe_problem", 500);
	}

	private void requestStoragePermission() {
		// Without storage permission it requests it at runtime (request 1). A denial leads to the
		// dialog with the "neveraskagain" option. With permission it opens the picker
		// under request 720.
		if ((permissionResult = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) != PackageManager.PERMISSION_GRANTED) {
			permission = "android.permission.WRITE_EXTERNAL_STORAGE";
			// Both messages are reloaded here, because the permission dialogs read these fields
			// later.
			neverAskAgainMsg = langPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment)).replaceAll("\\\\n", "\\\n");
			turnOnMsg = langPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
			requestPermissions(new String[] { permission }, 1);
		} else {
			// The current permission result goes to the picker along with the image MIME types.
			Intent pictureIntent = imagePicker.getChooserIntent(permissionResult, -1, AttachmentPicker.IMAGE_TYPES, false);
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			// Replaces the process-wide StrictMode VM policy with one that has no detections
			// before the picker starts.
			StrictMode.setVmPolicy(builder.build());
			// Request 720 is handled in onActivityResult, which hands successful results to the
			// picker.
			startActivityForResult(pictureIntent, 720);
		}
	}

	/**
	 * Offers the app's system settings page. Request code 1 has no case in onActivityResult, so
	 * coming back from settings does nothing here.
	 */
	private void showSettingsDialog(String settingmsg) {
		dialog.showChoiceDialog(deniedMsg, settingmsg, turnOnMsg, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {

			@Override
			public void onPositive() {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent, 1);
			}

			@Override
			public void onCancel2() {
				dialog.dismiss();
			}

		});
	}

	/**
	 * The callopt text picks the behaviour. "askagain" re-requests the permission or shows an undo
	 * snackbar, and any other value opens settings or shows a details snackbar. The only call in
	 * this file passes "neveraskagain".
	 */
	private void showPermissionDialog(String permissionmsg, String settingmsg, final String callopt) {
		dialog.showChoiceDialog(deniedMsg, permissionmsg, settingmsg, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
			@Override
			public void onPositive() {
				dialog.dismiss();
				if (callopt == "askagain") {
					requestPermissions(new String[] { permission }, 1);
				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", context.getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void onCancel2() {
				dialog.dismiss();
				if (callopt == "askagain") {
					// An indefinite snackbar is used, but the handler posted in onShown dismisses
					// it 3000 ms after it appears.
					snackbar = Snackbar.make(rootView, notGrantedMsg, Snackbar.LENGTH_INDEFINITE);
					snackbar.setAction(undoLabel, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestPermissions(new String[] { permission }, 1);
						}
					});
					snackbar.show();
					snackbar.addCallback(new Snackbar.Callback() {
						@Override
						public void onShown(Snackbar shown) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									snackbar.dismiss();
								}
							}, 3000);
						}
					});
				} else {
					// permissionResult comes from the last check in requestStoragePermission. If
					// it already shows granted, the picker opens directly.
					if (permissionResult != PackageManager.PERMISSION_GRANTED) {
						snackbar = Snackbar.make(rootView, notGrantedMsg, Snackbar.LENGTH_INDEFINITE);
						snackbar.setAction(detailsLabel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The details action leads to the settings dialog with the
								// never-ask-again message.
								String settingmsg = neverAskAgainMsg;
								showSettingsDialog(settingmsg);
							}
						});
						snackbar.show();
						snackbar.addCallback(new Snackbar.Callback() {
							@Override
							public void onShown(Snackbar shown) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										snackbar.dismiss();
									}
								}, 3000);
							}
						});
					} else {
						Intent pictureIntent = imagePicker.getChooserIntent(permissionResult, -1, AttachmentPicker.IMAGE_TYPES, false);
						StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
						StrictMode.setVmPolicy(builder.build());
						startActivityForResult(pictureIntent, 720);
					}
				}
			}
		});
	}

	@Override
	public void onDelete(View view, int index) {
		// Clearing a slot puts the placeholder back, so sendReport drops it and only that item is
		// redrawn.
		attachments.set(index, Uri.EMPTY);
		attachmentAdapter.notifyItemChanged(index);
	}

	@Override
	public void onReport(View view, int index) {
		// The index is stored before the picker starts, because the result arrives asynchronously
		// through onFileSelected.
		pendingIndex = index;
		// Runtime storage permission applies from API 23. Older devices open the document picker
		// directly.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStoragePermission();
		} else {
			startActivityForResult(imagePicker.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, false), 720);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 102:
			// stopped covers apps that return without RESULT_OK after the fragment was hidden, so
			// the screen still closes.
			if(resultCode == Activity.RESULT_OK || stopped){
				SubContentActivity.backButton.performClick();
			}
			break;
		case 720:
			// Cancelled picks are ignored. imagePicker was created with this fragment as its
			// listener, so a selection comes back through onFileSelected.
			if (resultCode == Activity.RESULT_OK)
				imagePicker.onResult(data, false);
			break;
		default:
			break;

		}
	}

	@Override
	public void onFileSelected(String path, boolean isCapture) {
		// The slot is filled from the picker's photoUri field, not from the path argument.
		attachments.set(pendingIndex, imagePicker.photoUri);
		attachmentAdapter.notifyItemChanged(pendingIndex);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant, requestStoragePermission runs again and now takes its picker branch. A
		// denial or an empty result opens the never-ask-again dialog.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				requestStoragePermission();
			else
				showPermissionDialog(neverAskAgainMsg, turnOnMsg, "neveraskagain");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
	}

	@Override
	public void onStop(){
		super.onStop();
		// Read in onActivityResult for request 102, and cleared again in onResume.
		stopped = true;
	}
}
