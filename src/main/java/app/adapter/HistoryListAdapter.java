/*
 * Binds clocking-history records to list rows, each with a source icon, date and time, check type,
 * work code, location, optional temperature, an editable remark and a group header. A row is
 * inflated from the Arabic or the default layout only when no view is handed in, and reused rows
 * get their views back from a HistoryViewHolder tag. A location with coordinates opens a map app,
 * or shows an alert when no app can handle it. The edit icon copies the record's fields into the
 * "MobileTimeTec" preferences and then clicks ClockHistoryFragment.editButton, so the code
 * handling that click reads the record from those keys.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.ClockHistoryFragment;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ClockInRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryListAdapter extends BaseAdapter {
	private final Context context;
	private final boolean arabic;
	private SharedPreferences prefs;
	private SharedPreferences languagePrefs;
	private String naText;
	private ClockingRemarkDialog dialogHelper;

	/**
	 * Both lists are owned copies filled by setData; getCount and getView read only records.
	 */
	private List<String> headers = new ArrayList<>();
	private List<ClockInRecord> records = new ArrayList<>();

	/**
	 * When true, the remark text and edit icon stay hidden on every row, whatever the source.
	 */
	private boolean readOnly = false;

	public HistoryListAdapter(Context context, boolean isArabic, List<String> headers, List<ClockInRecord> records, boolean readOnly) {
		this.context = context;
		arabic = isArabic;
		this.readOnly = readOnly;
		// context must be assigned before loadPreferences, which reads resources and preferences
		// through it.
		setData(headers, records);
		loadPreferences();
	}

	/**
	 * Each text comes from the language preferences, with the bundled string resource as the
	 * fallback, so a missing key still yields the built-in text.
	 */
	private void loadPreferences(){
		prefs = context.getSharedPreferences("MobileTimeTec",
				Context.MODE_PRIVATE);
		languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

		naText = languagePrefs.getString(
				"geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));

		languagePrefs.getString("msgnolocation",
				context.getResources().getString(R.string.msgnolocation));
	}

	/**
	 * Clears and refills both lists, so each call fully replaces the data; it does not refresh the
	 * list view itself.
	 */
	public void setData(List<String> headers, List<ClockInRecord> records) {
		this.headers.clear();
		this.headers.addAll(headers);
		this.records.clear();
		this.records.addAll(records);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index of an equal record, which is the position itself when no two
		// records are equal.
		return records.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;

		if (convertView == null) {
			holder = new HistoryViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic) {
				convertView = inflater.inflate(R.layout.listitem_history_ar,
						parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listitem_history,
						parent, false);
			}

			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.lv_history_header);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_listitem_date);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_listitem_time);
			holder.temperatureView = (TextView) convertView.findViewById(R.id.tv_temperature);
			holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.ll_temperature);
			holder.checkTypeView = (TextView) convertView.findViewById(R.id.tv_listitem_clockinchecktype);
			holder.workCodeView = (TextView) convertView.findViewById(R.id.tv_listitem_workcode);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_listitem_location);
			holder.checkInTypeIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_checkintype);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_listitem_remark);
			holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_edit);

			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		final ClockInRecord record = (ClockInRecord) getItem(position);

		if (record != null) {
			// A non-empty adminUid other than "null" marks a supervisor clocking and wins over the
			// source. Otherwise the source is matched ignoring case, so "gps" and "GPS" get the
			// same icon, and any unmatched source, "web" included, gets the web icon.
			if (!record.adminUid.equalsIgnoreCase("null") && !record.adminUid.isEmpty()) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
			} else if (record.clockingSource.equalsIgnoreCase("GPS")) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
			} else if (record.clockingSource.equalsIgnoreCase("PelveDor Terminal")) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
			} else if (record.clockingSource.equalsIgnoreCase("Beacon")) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
			} else if (record.clockingSource.equalsIgnoreCase("NFC")) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
			} else if (record.clockingSource.equalsIgnoreCase(("access"))) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
			} else if (record.clockingSource.equalsIgnoreCase(("qfmaster"))) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
			} else if (record.clockingSource.equalsIgnoreCase(("Wifi"))) {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
			} else {
				holder.checkInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
			}

			// Only the literal "null" hides the work code. Example: work code "WC01" and remark "Site visit" show
			// "WC01 - Site visit".
			if (!record.workCode.equalsIgnoreCase("null") && !record.clockInRemark.equalsIgnoreCase("null")) {
				holder.workCodeView.setVisibility(View.VISIBLE);
				holder.workCodeView.setText(record.workCode + " - " + record.clockInRemark);
			} else {
				holder.workCodeView.setVisibility(View.GONE);
			}

			// For GPS and Supervisor, only an address of "null" shows the not-available text, and
			// an empty address shows nothing. The listed device sources show nothing for "null" or
			// empty, and any other source leaves the text empty. Example: a GPS record with
			// address "null" shows naText, while an NFC record with the same address shows "".
			String locationText = "";
			if (record.clockingSource.equalsIgnoreCase("GPS") ||
					record.clockingSource.equalsIgnoreCase("Supervisor")) {
				if (record.clockInAddress.equalsIgnoreCase("null")) {
					locationText += naText;
				} else {
					locationText += record.clockInAddress;
				}
			} else if (record.clockingSource.equalsIgnoreCase("PelveDor Terminal") || record.clockingSource.equalsIgnoreCase("Beacon")
					|| record.clockingSource.equalsIgnoreCase("NFC") || record.clockingSource.equalsIgnoreCase("Wifi") ||
					record.clockingSource.equalsIgnoreCase("access") ||
					record.clockingSource.equalsIgnoreCase("qfmaster") || record.clockingSource.equalsIgnoreCase("web")) {
				if (record.clockInAddress.equalsIgnoreCase("null") || record.clockInAddress.isEmpty()) {
					locationText = "";
				} else {
					locationText += record.clockInAddress;
				}
			}

			holder.locationView.setText(locationText);

			// Both coordinates must be non-empty and not "null" for the location to turn blue and
			// tappable; otherwise it is grey and set not clickable.
			if (!record.latitude.isEmpty() && !record.latitude.equalsIgnoreCase("null") && !record.longitude.isEmpty() && !record.longitude.equalsIgnoreCase("null")) {
				holder.locationView.setClickable(true);
				holder.locationView.setTextColor(context.getResources().getColor(R.color.user_blue));

				holder.locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Latitude 3.1 and longitude 101.6 give "geo:0,0?q=3.1,101.6". NEW_TASK is
						// added because the adapter holds a plain Context, and starting an
						// activity from a context that is not an activity requires this flag.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
								.parse("geo:0,0?q=" + record.latitude + "," + record.longitude));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// A null result means no installed app handles the geo URI, so an alert is
						// shown instead of calling startActivity, which would throw
						// ActivityNotFoundException.
						if (context.getPackageManager().resolveActivity(intent, 0) == null) {
							dialogHelper = new ClockingRemarkDialog(context);
							dialogHelper.showAlertDialog(languagePrefs.getString("error", context
											.getResources().getString(R.string.error)),
									languagePrefs.getString("nomapapp", context.getResources()
											.getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY,
									new ClockingRemarkDialog.ConfirmCallback() {
										@Override
										public void onConfirm() {
											dialogHelper.dismiss();
										}
									});
						} else {
							context.startActivity(intent);
						}
					}
				});
			} else {
				holder.locationView.setClickable(false);
				holder.locationView.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			}

			if (record.clockingSource.equalsIgnoreCase("Supervisor")) {
				// Html.fromHtml renders the supervisor name in blue after the localized "by".
				// Example: check type "IN" with supervisor "Team Lead" shows "IN by Team Lead",
				// with the name colored.
				holder.checkTypeView.setText(Html.fromHtml(record.checkType + " " + languagePrefs.getString("by", context.getResources().getString(R.string.by)) + " <font color='#007AFF'>" + record.supervisorName + "</font>"));
			} else {
				holder.checkTypeView.setText(record.checkType);
			}

			holder.dateView.setText(record.clockInDate);
			holder.timeView.setText(record.clockInTime);

			// A temperature of 0 means no reading and hides the block. Example: 36.5 shows
			// "36.5°C", in red when overThreshold is set.
			if (record.temperature != 0) {
				holder.temperatureLayout.setVisibility(View.VISIBLE);
				holder.temperatureView.setText(String.valueOf(record.temperature) + (char) 0x00B0 + "C");

				if (record.overThreshold) {
					holder.temperatureView.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					holder.temperatureView.setTextColor(context.getResources().getColor(R.color.text_grey));
				}
			} else {
				holder.temperatureView.setText("");
				holder.temperatureLayout.setVisibility(View.GONE);
			}

			// Remarks can be edited only for GPS, Beacon, NFC and Wifi sources, and only when the
			// adapter is not read-only. INVISIBLE keeps the row's layout space, unlike GONE.
			if (!readOnly && (record.clockingSource.equalsIgnoreCase("GPS") ||
					record.clockingSource.equalsIgnoreCase("Beacon") ||
					record.clockingSource.equalsIgnoreCase("NFC") ||
					record.clockingSource.equalsIgnoreCase("Wifi"))) {
				holder.remarkView.setVisibility(View.VISIBLE);
				holder.editIcon.setVisibility(View.VISIBLE);

				// An empty remark shows the localized prompt in hint color, so the row still
				// offers something to tap.
				if (record.clockingRemark.equalsIgnoreCase("")) {
					holder.remarkView.setText(
							languagePrefs.getString("writeyourremark", context.getResources()
									.getString(R.string.writeyourremark)));

					holder.remarkView.setTextColor(context.getResources().getColor(R.color.text_hint));
				} else {
					holder.remarkView.setText(record.clockingRemark);
					holder.remarkView.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				}
			} else {
				holder.remarkView.setVisibility(View.INVISIBLE);
				holder.editIcon.setVisibility(View.INVISIBLE);
			}

			// dupIndex 0 marks the first record of a group; only that row shows the header.
			if (record.dupIndex == 0) {
				holder.headerLayout.setVisibility(View.VISIBLE);
			} else {
				holder.headerLayout.setVisibility(View.GONE);
			}
		}

		// Set on every bind, outside the null check, so the listener captures the record bound now
		// rather than one from an earlier use of this row.
		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All edit values go into prefs before editButton is clicked. apply()
				// updates the in-memory prefs at once, so reads during that click already see
				// them.
				prefs.edit().putString("editclockinoutid", record.clockInId).apply();
				prefs.edit().putString("editclockintime", record.clockInTime).apply();
				prefs.edit().putString("editclockinchecktype", record.checkType).apply();
				prefs.edit().putString("editclockingremark", record.clockingRemark).apply();
				prefs.edit().putString("editCCRecipientUid", record.ccRecipientUid).apply();
				prefs.edit().putString("editCCRecipientName", record.ccRecipientName).apply();
				prefs.edit().putString("editclockingremarkcompanyname", record.companyName).apply();
				prefs.edit().putString("editclockingremarkcustomername", record.customerName).apply();

				if (!record.recipient.equalsIgnoreCase("")) {
					StringBuffer sb = new StringBuffer(record.recipient);

					// Recipient entries look like *@name|...|uid|...|...@*; the last match wins
					Pattern patternSentTo = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
					Matcher matcherSentTo = patternSentTo.matcher(sb.toString());

					String reciUid = "";
					String reciName = "";

					// Group 1 holds the name and group 3 the uid; with no matches both stay empty.
					// Example: "*@Team A|x|U7|y|z@*" stores name "Team A" and uid "U7".
					while(matcherSentTo.find()) {
						reciUid = matcherSentTo.group(3);
						reciName = matcherSentTo.group(1);
					}

					prefs.edit().putString("editrecipient", reciName).apply();
					prefs.edit().putString("editrecipientuid", reciUid).apply();
				} else {
					prefs.edit().putString("editrecipient", "").apply();
					prefs.edit().putString("editrecipientuid", "").apply();
				}

				prefs.edit().putString("editclockingremarkattachment", record.attachment).apply();
				prefs.edit().putString("editclockingremarkattachmentfilename", record.attachmentFileName).apply();

				// editButton is a static field on ClockHistoryFragment, so it must already be set
				// by that fragment when a row's edit icon is tapped.
				ClockHistoryFragment.editButton.performClick();
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's views so that a reused row skips the findViewById lookups.
	 */
	private class HistoryViewHolder {
		private TextView timeView;
		private TextView dateView;
		private TextView checkTypeView;
		private TextView workCodeView;
		private TextView locationView;
		private TextView remarkView;
		private TextView temperatureView;
		private ImageView checkInTypeIcon;
		private ImageView editIcon;
		private LinearLayout headerLayout;
		private LinearLayout temperatureLayout;
	}
}
