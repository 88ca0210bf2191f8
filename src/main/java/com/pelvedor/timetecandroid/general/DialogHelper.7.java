package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvedor.timetecandroid.R;

/**
 * One instance is reused for every dialog kind. Each show method reconfigures the shared views
 * before showing the dialog.
 */
public class DialogHelper extends Dialog {

	public static int STYLE_BASIC = 21;
	public static int STYLE_COMPACT = 22;
	public static int STYLE_FULL = 23;

	/**
	 * Anonymous listeners use this field to reach the dialog, because inside them "this" refers to
	 * the listener.
	 */
	private DialogHelper self = this;
	private final Context context;
	public Button actionButton;

	private TextView titleView;
	private TextView messageView;
	private String counterFormat;

	private EditText etSecond;
	private EditText inputEdit;
	private TextView inputCounter;

	private Button negativeButton, btnPrimary, btnSubmit;

	private LinearLayout rootLayout;
	private LinearLayout extraLayout;
	private LinearLayout inputLayout;
	private LinearLayout confirmLayout;
	private LinearLayout okLayout;
	private LinearLayout cancelLayout, cancelReasonLayout, onlyDiscloseLayout;
	private EditText cancelReasonEdit;
	private TextView cancelReasonCharCountText;
	private SwitchCompat onlyDiscloseSwitch;
	private LinearLayout checkboxLayout;
	private CheckBox cbOption1;

	private ConfirmCallback actionListener;
	private ChoiceListener actionHandler;
	private String dismissLabel, cancelLabel, okLabel, doneLabel, confirmText;
	private String extraLabel, hintLabel, noteLabel, infoLabel, optionLabel, statusLabel;

	private SharedPreferences appPrefs,appPrefs2;
	private int currentType;

	// checkbox for forum
	private CheckBox cbOption2;
	private LinearLayout optionContainer;
	private TextView resetAccessPointText, resetAccessPointNameText, resetMacAddressText;
	private LinearLayout checkRow, centerButtonLayout;

	// callbacks
	public interface ReasonDialogListener {
		void onCancel4();

		void onSubmit(String reason, boolean isOnlyDisclose);
	}

	public interface TextSubmitListener {
		void onConfirm(String text);
	}

	public interface TextChoiceListener {
		void onSubmit(String input);
	}

	public interface ConfirmCallback {
		void onConfirm();
	}

	public static interface ChoiceListener {
		void onPositive();

		void onCancel2();
	}


	/**
	 * Generic Dialog with dynamic title
	 */

	public void showSingleButton(String title, String message, int dialogType, final ConfirmCallback listener) {
		resetState();
		rootLayout.setWeightSum(1);
		showSection(0);
		// Callbacks are read from this field when a button is pressed, so they always reach the
		// listener passed to the latest show call.
		this.actionListener = listener;

		titleView.setText(title);
		// Every type except STYLE_FULL gets an icon.
		if(dialogType != STYLE_FULL)
			setIconByType(dialogType);
		messageView.setVisibility(View.VISIBLE);
		// The message is parsed as HTML, so markup is rendered and a bare "<" or "&" is
		// interpreted.
		messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

		cancelLayout.setVisibility(View.GONE);
        // The layout is hidden, but its handler still points at the same callback as the main
        // button.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(doneLabel);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });
		// The window only exists once the dialog is shown, so the transparent background is set
		// after show().
		show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}

	public void showConfirmDialog(String title, String message, int dialogType, final ChoiceListener listener) {
		resetState();
		rootLayout.setWeightSum(2);
		// Button handlers read this field at click time. A later show call on the same instance
		// redirects these buttons to the new listener.
		this.actionHandler = listener;

		showSection(0);

		titleView.setText(title);
		if(dialogType != STYLE_FULL)
			setIconByType(dialogType);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        confirmLayout.setVisibility(View.VISIBLE);
        negativeButton.setText(cancelLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        okLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(okLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onPositive();
            }
        });

        show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}

	 public void showReasonDialog(String title, String message, int dialogType, final boolean isShowOnlyDisclose, final ReasonDialogListener listener) {
		 resetState();
		 rootLayout.setWeightSum(2);

		 showSection(0);

		 titleView.setText(title);
		 // Unlike the single-button and confirm dialogs, passing any of the three STYLE values
		 // here sets no icon.
		 if(dialogType != STYLE_FULL && dialogType != STYLE_BASIC && dialogType != STYLE_COMPACT)
			 setIconByType(dialogType);
		 messageView.setVisibility(View.VISIBLE);
		 messageView.setText(Html.fromHtml(message));
		 messageView.setGravity(Gravity.CENTER);

		 cancelReasonLayout.setVisibility(View.VISIBLE);
		 if(isShowOnlyDisclose){
			 onlyDiscloseLayout.setVisibility(View.VISIBLE);
		 } else {
			 onlyDiscloseLayout.setVisibility(View.GONE);
		 }

		 // The switch is cleared before its listener is attached, so this reset does not call the
		 // listener.
		 onlyDiscloseSwitch.setChecked(false);

		 updateSwitchColors();
		 onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 updateSwitchColors();
			 }
		 });

		 cancelReasonEdit.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 }

			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {

			 }

			 // strip line breaks from the entered text
			 @Override
			 public void afterTextChanged(Editable s) {
				 // The loop walks from the end toward the start so that removing a line break does
				 // not shift the characters still to be checked. Each replace edits the Editable
				 // in place, so the watchers run again on the shortened text.
				 for (int i = s.length(); i > 0; i--)
					 if (s.subSequence(i - 1, i).toString().equals("\n"))
						 s.replace(i - 1, i, "");
			 }
		 });

		 cancelReasonEdit.setText("");
		 cancelReasonEdit.setHint(appPrefs.getString("writeyourreason", context.getResources().getString(R.string.writeyourreason)));
		 cancelReasonEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(250) });

		 // The string returned here is not used.
		 appPrefs.getString("characters", context.getResources().getString(R.string.characters));
		 // counter text: "<current length>/<max length>"
		 counterFormat = "%@/%@";

		 counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
		 // The first placeholder becomes the current length and the second becomes the limit.
		 // Empty text gives "0/250". The counter watcher is added after setText(""), so the
		 // starting value has to be built here.
		 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(cancelReasonEdit.getText().toString().length()));

		 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));

		 cancelReasonCharCountText.setText(counterFormat);

		 // For Arabic and Persian the counter sits on the left, otherwise on the right. The
		 // language preference defaults to "en".
		 if(appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")){
			 cancelReasonCharCountText.setGravity(Gravity.LEFT);
		 } else {
			 cancelReasonCharCountText.setGravity(Gravity.RIGHT);
		 }

		 cancelReasonEdit.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
				 counterFormat = "%@/%@";

				 counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
				 // This runs on every edit. With 12 characters typed the counter reads "12/250".
				 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
				 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));
				 cancelReasonCharCountText.setText(counterFormat);
				 cancelReasonCharCountText.invalidate();

				 // Text made only of whitespace counts as empty, but a non-empty reason stores its
				 // full untrimmed length.
				 String regex = cancelReasonEdit.getText().toString().trim();
				 if (regex.length() > 0)
					 currentType = s.length();
				 else
					 currentType = 0;

				 // When the disclose option is shown, submit stays enabled even with an empty
				 // reason.
				 if(!isShowOnlyDisclose) {
					 if (currentType > 0) {
						 btnSubmit.setEnabled(true);
						 btnSubmit.setAlpha(1f);
					 } else {
						 btnSubmit.setEnabled(false);
						 btnSubmit.setAlpha(0.5f);
					 }
				 }
			 }

			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			 }

			 @Override
			 public void afterTextChanged(Editable s) {


			 }
		 });

		 cancelLayout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Unlike the negative button, this also dismisses the dialog.
				 listener.onCancel4();
				 self.dismiss();
			 }
		 });

		 confirmLayout.setVisibility(View.VISIBLE);
		 negativeButton.setText(dismissLabel);
		 negativeButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The dialog stays open after this callback.
				 listener.onCancel4();
			 }
		 });

		 okLayout.setVisibility(View.VISIBLE);
		 btnSubmit.setText(confirmText);
		 btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
		 btnSubmit.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The text is taken when the button is pressed, along with the switch state,
				 // which starts unchecked for every showing.
				 listener.onSubmit(cancelReasonEdit.getText().toString(), onlyDiscloseSwitch.isChecked());
			 }
		 });

		 // This matches the empty text set above. Without it, submit would start enabled until the
		 // first edit.
		 if(!isShowOnlyDisclose) {
			 btnSubmit.setEnabled(false);
			 btnSubmit.setAlpha(0.5f);
		 }

		 show();
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 }

	public void showActionDialog(String title, String message, int dialogType, final ChoiceListener listener) {
		resetState();
		rootLayout.setWeightSum(2);
		this.actionHandler = listener;

		showSection(0);

		titleView.setText(title);
		if(dialogType != STYLE_FULL && dialogType != STYLE_BASIC && dialogType != STYLE_COMPACT)
			setIconByType(dialogType);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(Html.fromHtml(message));
		messageView.setGravity(Gravity.CENTER);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onCancel2();
			}
		});

		confirmLayout.setVisibility(View.VISIBLE);
		negativeButton.setText(dismissLabel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onCancel2();
			}
		});

		okLayout.setVisibility(View.VISIBLE);
		btnSubmit.setText(confirmText);
		btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onPositive();
			}
		});

		show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showCheckDialog(String title, String message, int dialogType, final ChoiceListener listener) {
		resetState();
		rootLayout.setWeightSum(1);
		showSection(0);
		this.actionHandler = listener;

		titleView.setText(title);
		if(dialogType != STYLE_FULL)
			setIconByType(dialogType);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(Html.fromHtml(message));
		messageView.setGravity(Gravity.CENTER);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onCancel2();
			}
		});

		centerButtonLayout.setVisibility(View.VISIBLE);
		btnPrimary.setText(appPrefs.getString("checkitout", context.getResources().getString(R.string.checkitout)));
		btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
		btnPrimary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onPositive();
			}
		});

		show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}


	public void showTextInputDialog(String title, String message, String defaultText, int dialogType,  final TextChoiceListener listener) {
		resetState();
		rootLayout.setWeightSum(1);
		showSection(0);

		titleView.setText(title);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(Html.fromHtml(message));
		messageView.setGravity(Gravity.CENTER);

		inputLayout.setVisibility(View.VISIBLE); // show input

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});

		etSecond.setText(defaultText);
		// Filters act only on later edits, so a default text longer than 100 is kept and the
		// counter can read past the limit, for example "120/100".
		etSecond.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100) });

		inputCounter.setVisibility(View.VISIBLE);

		counterFormat = "%@/%@";

		counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
		counterFormat = counterFormat.replaceFirst("%@", String.valueOf(etSecond.getText().toString().length()));
		counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
		inputCounter.setText(counterFormat);

		// The initial state follows the default text. Afterwards the watcher keeps it in step, and
		// whitespace-only input leaves submit disabled.
		if (etSecond.getText().toString().trim().length() > 0){
			btnPrimary.setEnabled(true);
			btnPrimary.setAlpha(1f);
		}
		else{
			btnPrimary.setEnabled(false);
			btnPrimary.setAlpha(0.5f);
		}

		etSecond.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// strip line breaks from the entered text
			@Override
			public void afterTextChanged(Editable s) {
				// The loop walks backward so a removal never shifts unchecked characters. Text set
				// before this watcher was added keeps its line breaks until the next edit.
				for (int i = s.length(); i > 0; i--)
					if (s.subSequence(i - 1, i).toString().equals("\n"))
						s.replace(i - 1, i, "");
			}
		});

		etSecond.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				counterFormat = "%@/%@";

				counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
				counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
				counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
				inputCounter.setText(counterFormat);
				inputCounter.invalidate();
				if (etSecond.getText().toString().trim().length() > 0) {
					btnPrimary.setEnabled(true);
					btnPrimary.setAlpha(1f);
				} else{
					btnPrimary.setEnabled(false);
					btnPrimary.setAlpha(0.5f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		centerButtonLayout.setVisibility(View.VISIBLE);
		btnPrimary.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
		btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
		btnPrimary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed untrimmed.
				listener.onSubmit(etSecond.getText().toString());
			}
		});

		setCanceledOnTouchOutside(false);
		show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showWifiAssignDialog(String title, String message, String ssid, String mac, int dialogType, final TextSubmitListener listener) {
		resetState();
		rootLayout.setWeightSum(1);
		showSection(0);

		titleView.setText(title);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(Html.fromHtml(message));
		messageView.setGravity(Gravity.CENTER);

		checkboxLayout.setVisibility(View.VISIBLE);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});

		// An empty SSID means there is nothing to assign: the option is unchecked and both the
		// checkbox and its row are disabled. A null SSID throws here.
		if(ssid.equalsIgnoreCase("")) {
			cbOption2.setChecked(false);
			cbOption2.setEnabled(false);
			checkRow.setEnabled(false);
			float scale = getContext().getResources().getDisplayMetrics().density;

			int paddingInDp = 5; // padding value in dp
			// This converts dp to pixels rounded to nearest. At density 1.5, 5dp gives (int)(7.5 +
			// 0.5) = 8px and 20dp gives (int)(30 + 0.5) = 30px.
			int padding = (int) (paddingInDp * scale + 0.5f);

			int horizontalPaddingInDp = 20; // padding value in dp
			int horizontalPadding = (int) (horizontalPaddingInDp * scale + 0.5f);
			optionContainer.setPadding(horizontalPadding, padding, horizontalPadding, padding);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, padding, 0, 0); // left, top, right, bottom
			optionContainer.setLayoutParams(layoutParams);

			optionContainer.setBackgroundResource(R.drawable.corner_red_optiondenied);
			resetAccessPointNameText.setText(appPrefs.getString("wifioptionoff", context.getResources().getString(R.string.wifioptionoff)));
			resetAccessPointNameText.setTypeface(null, Typeface.ITALIC);
			resetAccessPointNameText.setTextColor(context.getResources().getColor(R.color.optiondenied_text));
			resetMacAddressText.setText(mac);
			resetMacAddressText.setVisibility(View.GONE);
			resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
		}
		else{
		cbOption2.setChecked(true);
		cbOption2.setEnabled(true);
		checkRow.setEnabled(true);

			float scale = getContext().getResources().getDisplayMetrics().density;
			int horizontalPaddingInDp = 20; // padding value in dp
			int horizontalPadding = (int) (horizontalPaddingInDp * scale + 0.5f);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,0,0,0); // left, top, right, bottom
			optionContainer.setLayoutParams(layoutParams);

			optionContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);

			optionContainer.setBackgroundResource(R.drawable.corner_normal);
			// Double quotes are removed from the SSID, and the MAC address is shown on a second
			// line of the same view.
			resetAccessPointNameText.setText(ssid.replace("\"", "") + "\n" + mac);
			resetAccessPointNameText.setTypeface(null, Typeface.NORMAL);
			resetAccessPointNameText.setTextColor(context.getResources().getColor(R.color.clickable_blue));
			resetMacAddressText.setText(mac);
			resetMacAddressText.setVisibility(View.GONE);
			resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
		}

		resetAccessPointText.setText(appPrefs.getString("wifiassignconfirm", context.getResources().getString(R.string.wifiassignconfirm)));

		// The checkbox has already toggled when onClick runs, so the text colour follows the new
		// state.
		cbOption2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cbOption2.isChecked()){
					resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
				} else {
					resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				}


			}
		});

		checkRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A disabled row does not deliver clicks, so this toggle cannot enable an option
				// that was turned off for an empty SSID.
				cbOption2.toggle();
				if(cbOption2.isChecked()){
					resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
				} else {
					resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				}
			}
		});

		centerButtonLayout.setVisibility(View.VISIBLE);
		btnPrimary.setText(appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm)));
		btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
		btnPrimary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice reaches the listener as the string "true" or "false".
				listener.onConfirm(String.valueOf(cbOption2.isChecked()));
			}
		});

		setCanceledOnTouchOutside(false);
		show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

}
