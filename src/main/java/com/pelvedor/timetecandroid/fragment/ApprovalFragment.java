/*
 * Collects a travel request and sends it to the server as JSON bodies that carry the stored
 * username and password along with the form fields, each posted through ServerConnector. Typing in
 * the origin or destination field runs Places autocomplete, and picking a suggestion lets
 * selectPlace fill that end's address and coordinates, which refreshRoute and submitApproval then
 * read. Admins build staffItems from a staff list that is loaded only once. Every check or uncheck
 * keeps staffItems, responseItems and the result rows in step and clears the pending allow-check
 * keys. resetForm empties all of this state after a filed request or a cancel.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.KeyValueItem;
import com.pelvedor.timetecandroid.object.Place;
import com.pelvedor.timetecandroid.object.StaffItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.adapter.MemoUserAdapter;
import app.adapter.PlacesAdapter;

/**
 * Travel request form: the trip's dates, origin and destination picked with place autocomplete,
 * a reason and, for admins, the staff it is made for. Submitting first asks
 * ApprovalV2/CheckAllowRequest whether the request may be made (ApprovalResponseHandler and its
 * dialog listeners); once confirmed it is filed with ApprovalV2/InsertTravelRequest.
 */
public class ApprovalFragment extends Fragment {

    /** Set when a request was filed or asked for, so request lists reload when shown again. */
    public static boolean approvalChanged = false;

    /** Most staff one request can be made for. */
    private static final int SELECTION_LIMIT = 100;

    /**
     * Set in onCreateView from getActivity(), so the fragment must be attached to a MainActivity
     * before any listener below runs.
     */
    Context context;
    MainActivity mainActivity;
    /**
     * A single dialog helper is reused for every error and success message on this screen.
     */
    ClockingRemarkDialog clockingDialog;
    private SharedPreferences prefs, languagePrefs;

    // Results of the allow check: code = Auto_No, name = IsAllow, value = UID, description = Name
    ArrayList<KeyValueItem> responseItems = new ArrayList<>();
    // Staff picked by an admin; empty means the request is the user's own
    List<StaffItem> staffItems = new ArrayList<>();
    /**
     * The cached result of AttendanceV2/GetUserList. It is filled only by loadStaff, which runs
     * only while this list is empty, so later taps on the staff name reuse it without another
     * request.
     */
    private final ArrayList<StaffItem> allStaff = new ArrayList<>();

    /**
     * These are sent as Auto_No and UserUID with InsertTravelRequest. onStaffToggled and resetForm
     * clear them, so a change of staff makes the earlier check stale.
     */
    String pendingAutoNo = "", pendingUid = "", pendingValue = "";
    /**
     * The localized texts are read once in onCreateView and reused by every dialog.
     */
    String defaultMessage, warningPrefix, dialogTitle, errorTitle;

    /**
     * itemsContainer holds one TextView per allow-check result, and the row count shown in
     * statusText is taken from it.
     */
    LinearLayout itemsContainer, listLayout, footerLayout;
    TextView statusText, nameText;
    View submitButton, cancelButton, clearButton;
    EditText originField, destinationField;
    ImageView arrowImage;
    /**
     * This field is public and is replaced each time the picker opens, so it always refers to the
     * box in the most recent dialog.
     */
    public CheckBox checkAllBox;
    private EditText remarkField;
    private TextView fromDateText, toDateText, routeText;
    private ProgressBar progressBar;

    /**
     * These are the autocomplete suggestions and their adapter.
     */
    ArrayList<Place> places = new ArrayList<>();
    PlacesAdapter placesAdapter;
    private PlacesClient placesClient;
    private MemoUserAdapter staffAdapter;

    /**
     * Dates are held as yyyy-MM-dd strings. An empty string means no date has been picked yet, and
     * checkAllowRequest refuses to send in that case.
     */
    private String fromDate = "", toDate = "";
    /**
     * The address and coordinates of a picked place are set by selectPlace and cleared again when
     * the user types in the field. Empty coordinates hide the route line, and the typed text is
     * then sent as the address.
     */
    private String originAddress = "", originLat = "", originLng = "";
    private String destinationAddress = "", destinationLat = "", destinationLng = "";

    /**
     * Binds the views, applies localized hints and labels, and wires every listener. No request is
     * sent until the user acts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approval, container, false);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        clockingDialog = new ClockingRemarkDialog(context);

        // Each label prefers the text saved under its key in the language preferences and falls
        // back to the bundled string resource.
        defaultMessage = label("approval_confirm", R.string.approval_confirm);
        warningPrefix = label("approval_warning", R.string.approval_warning);
        dialogTitle = label("travelrequest", R.string.travelrequest);
        errorTitle = label("error", R.string.error);

        fromDateText = (TextView) view.findViewById(R.id.tv_approval_fromdate);
        toDateText = (TextView) view.findViewById(R.id.tv_approval_todate);
        originField = (EditText) view.findViewById(R.id.et_approval_origin);
        destinationField = (EditText) view.findViewById(R.id.et_approval_destination);
        routeText = (TextView) view.findViewById(R.id.tv_approval_route);
        remarkField = (EditText) view.findViewById(R.id.et_approval_remark);
        listLayout = (LinearLayout) view.findViewById(R.id.ll_approval_staff);
        nameText = (TextView) view.findViewById(R.id.tv_approval_staffname);
        statusText = (TextView) view.findViewById(R.id.tv_approval_status);
        arrowImage = (ImageView) view.findViewById(R.id.iv_approval_arrow);
        itemsContainer = (LinearLayout) view.findViewById(R.id.ll_approval_items);
        footerLayout = (LinearLayout) view.findViewById(R.id.ll_approval_footer);
        clearButton = view.findViewById(R.id.btn_approval_clear);
        cancelButton = view.findViewById(R.id.btn_approval_cancel);
        submitButton = view.findViewById(R.id.btn_approval_submit);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_approval);
        RecyclerView originPlaces = (RecyclerView) view.findViewById(R.id.rv_approval_origin);
        RecyclerView destinationPlaces = (RecyclerView) view.findViewById(R.id.rv_approval_destination);
        originPlaces.setLayoutManager(new LinearLayoutManager(context));
        destinationPlaces.setLayoutManager(new LinearLayoutManager(context));

        fromDateText.setHint(label("startdate", R.string.startdate));
        toDateText.setHint(label("enddate", R.string.enddate));
        originField.setHint(label("approval_origin", R.string.approval_origin));
        destinationField.setHint(label("approval_destination", R.string.approval_destination));
        remarkField.setHint(label("remark", R.string.remark));
        ((TextView) clearButton).setText(label("clear", R.string.clear));
        ((TextView) cancelButton).setText(label("approval_cancel", R.string.approval_cancel));
        ((TextView) submitButton).setText(label("submit", R.string.submit));

        // The Places SDK is initialized once per process, so recreating this view only builds a
        // new client.
        if (!Places.isInitialized()) {
            Places.initialize(context.getApplicationContext(), getString(R.string.google_api_key));
        }
        placesClient = Places.createClient(context);
        // Both fields share one watcher routine, which tells origin from destination by the
        // field's id.
        watchPlaceField(originField, originPlaces);
        watchPlaceField(destinationField, destinationPlaces);

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });

        // Only admins file requests for other staff.
        listLayout.setVisibility(prefs.getBoolean("adminaccess", false) ? View.VISIBLE : View.GONE);
        // With no staff picked, this sets the name row to its prompt text.
        updateViewUsersButton();
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap loads the staff list over the network and opens the picker when
                // the answer arrives. Later taps open the picker straight away from the cached
                // list.
                if (allStaff.isEmpty()) {
                    loadStaff();
                } else {
                    showStaffPicker();
                }
            }
        });
        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results panel and its footer toggle together, and the arrow flips to show
                // which way the next tap goes.
                boolean open = itemsContainer.getVisibility() != View.VISIBLE;
                itemsContainer.setVisibility(open ? View.VISIBLE : View.GONE);
                footerLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                arrowImage.setImageResource(open ? R.drawable.icn_arrow_up : R.drawable.icn_arrow_down);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing drops both the data and the rows, and refreshItems then blanks the
                // count because no child views are left.
                responseItems.clear();
                itemsContainer.removeAllViewsInLayout();
                refreshItems();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting only runs the allow check. Filing the request happens later in
                // submitApproval.
                checkAllowRequest();
            }
        });
        return view;
    }

    /**
     * Example: if the language preferences hold nothing under "clear", this returns R.string.clear
     * from resources.
     */
    String label(String key, int resId) {
        return languagePrefs.getString(key, getResources().getString(resId));
    }

    /** Searches places as the user types in a field and lists them under it. */
    private void watchPlaceField(final EditText field, final RecyclerView list) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A picked place is written after the field lost focus, so it starts no new search.
                if (!field.hasFocus()) {
                    // Text written while the field has no focus is ignored, which also covers
                    // setText("") from resetForm when the field is not focused.
                    return;
                }
                // Any edit throws away the coordinates of an earlier pick, so a changed address is
                // never sent with the old position.
                if (field.getId() == destinationField.getId()) {
                    destinationAddress = destinationLat = destinationLng = "";
                } else {
                    originAddress = originLat = originLng = "";
                }
                // Fewer than three characters clears the suggestion list instead of searching. For
                // example, typing "Ku" shows nothing, and "Kua" sends a query.
                if (s.length() < 3) {
                    list.setAdapter(null);
                    return;
                }
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setQuery(s.toString()).build();
                // Results go to PlaceSearchCallback together with the list and the field the
                // search came from.
                placesClient.findAutocompletePredictions(request)
                        .addOnSuccessListener(new PlaceSearchCallback(ApprovalFragment.this, list, field));
            }
        });
    }

    /** Looks up the address and position of a picked place; type 1 is the destination, 2 the origin. */
    void selectPlace(String placeId, final int type) {
        // Only the address and the position are requested, because these are the only values the
        // form reads from a place.
        List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(
                com.google.android.libraries.places.api.model.Place.Field.ADDRESS,
                com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(placeId, fields))
                .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        com.google.android.libraries.places.api.model.Place place = response.getPlace();
                        // A missing address or position becomes an empty string. refreshRoute
                        // treats that as unknown and hides the route line.
                        String address = place.getAddress() != null ? place.getAddress() : "";
                        String lat = place.getLatLng() != null ? String.valueOf(place.getLatLng().latitude) : "";
                        String lng = place.getLatLng() != null ? String.valueOf(place.getLatLng().longitude) : "";
                        // Any type other than 1 writes to the origin.
                        if (type == 1) {
                            destinationAddress = address;
                            destinationLat = lat;
                            destinationLng = lng;
                        } else {
                            originAddress = address;
                            originLat = lat;
                            originLng = lng;
                        }
                        // This runs after every pick, so the distance appears as soon as the
                        // second end is known.
                        refreshRoute();
                    }
                });
    }

    /** Shows the straight-line distance once both ends of the trip are known. */
    void refreshRoute() {
        // All four coordinates must be non-empty. If either end is still unpicked or was cleared
        // by typing, the line is hidden.
        if (originLat.isEmpty() || originLng.isEmpty() || destinationLat.isEmpty() || destinationLng.isEmpty()) {
            routeText.setVisibility(View.GONE);
            return;
        }
        float[] distance = new float[1];
        // distanceBetween writes metres into distance[0].
        Location.distanceBetween(Double.parseDouble(originLat), Double.parseDouble(originLng),
                Double.parseDouble(destinationLat), Double.parseDouble(destinationLng), distance);
        // Locale.US keeps a dot as the decimal sign. Example: 12345 m divided by 1000 gives
        // 12.345, which is shown as "(12.3 km)".
        routeText.setText(String.format(Locale.US, "%s \u2192 %s (%.1f km)", originField.getText().toString(),
                destinationField.getText().toString(), distance[0] / 1000f));
        routeText.setVisibility(View.VISIBLE);
    }

    /**
     * The picker opens on today's date. A true argument sets the start date and false sets the end
     * date.
     */
    private void pickDate(final boolean from) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, so month index 2 with day 7 is written as
                // "-03-07". Zero padding keeps the yyyy-MM-dd width fixed.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (from) {
                    fromDate = date;
                    fromDateText.setText(date);
                } else {
                    toDate = date;
                    toDateText.setText(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Loads the staff an admin may file for (AttendanceV2/GetUserList), then opens the picker. */
    private void loadStaff() {
        // The request asks for up to 150 users from offset 0, sorted by setting 1. FullRight
        // carries the admin flag as "true" or "false".
        JSONObject request = new JSONObject();
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            request.put("Method", "1");
            request.put("FullRight", String.valueOf(prefs.getBoolean("adminaccess", false)));
            request.put("DivisionRights", "");
            request.put("SearchByName", "");
            request.put("SelectedUserUID", "");
            request.put("SortUserListing", "1");
            request.put("Limit", "150");
            request.put("Offset", "0");
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        // The spinner is hidden again on response, error or cancel.
        setProgressVisible(true);
        new ServerConnector(context, getActivity()).sendRequest(request.toString(), "AttendanceV2/GetUserList",
                new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setProgressVisible(false);
                        try {
                            // The user rows are read from the second element of the top-level
                            // array. If that read fails, allStaff keeps its earlier contents.
                            JSONArray users = new JSONArray(response).getJSONArray(1);
                            allStaff.clear();
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject user = users.getJSONObject(i);
                                // A row whose userid is empty or is the text "null" is left out of
                                // the list.
                                if (user.optString("userid").equalsIgnoreCase("") || user.optString("userid").equalsIgnoreCase("null")) {
                                    continue;
                                }
                                StaffItem item = new StaffItem();
                                item.userId = user.optString("userid");
                                item.uid = user.optString("UserUID");
                                item.name = user.optString("name");
                                allStaff.add(item);
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                        // The picker opens even after a parse failure, and it then shows whatever
                        // allStaff holds.
                        showStaffPicker();
                    }

                    @Override
                    public void onError(String error) {
                        setProgressVisible(false);
                    }

                    @Override
                    public void onCancel() {
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * The dialog content is built anew on each call, with a fresh select-all box and adapter over
     * the shared allStaff list. The adapter receives this fragment.
     */
    private void showStaffPicker() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        checkAllBox = new CheckBox(context);
        checkAllBox.setText(label("selectall", R.string.selectall));
        ListView list = new ListView(context);
        // The adapter works directly on allStaff items, so checked states persist between openings
        // of the dialog.
        staffAdapter = new MemoUserAdapter(context, allStaff, false, this);
        list.setAdapter(staffAdapter);
        content.addView(checkAllBox);
        content.addView(list);
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all stops once SELECTION_LIMIT is reached. Example: with 150 staff loaded
                // and none picked, only the first 100 in list order are checked.
                boolean all = checkAllBox.isChecked();
                for (StaffItem item : allStaff) {
                    if (all && isSelectionFull()) {
                        break;
                    }
                    // Only items whose state actually changes go through the uncheck, stale-check
                    // and sync steps, so unchecking all removes every picked item once.
                    if (item.checked != all) {
                        item.setChecked(all);
                        if (!all) {
                            onStaffUnchecked(item);
                        }
                        onStaffToggled(item);
                        refreshSelectedStaff(item);
                    }
                }
                staffAdapter.notifyDataSetChanged();
                updateViewUsersButton();
            }
        });
        // OK has no listener and only dismisses the dialog. Picks were already applied as each box
        // changed.
        new AlertDialog.Builder(context)
                .setTitle(label("approval_selectstaff", R.string.approval_selectstaff))
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * This is true once 100 or more staff are in staffItems.
     */
    public boolean isSelectionFull() {
        return staffItems.size() >= SELECTION_LIMIT;
    }

    /** A staff member taken off the request drops out of the last check's results. */
    public void onStaffUnchecked(StaffItem item) {
        // The loop walks backwards so that removing an entry does not shift entries it has yet to
        // visit. Each result whose value matches the UID, ignoring case, loses both its row and
        // its entry.
        for (int i = responseItems.size() - 1; i >= 0; i--) {
            if (responseItems.get(i).value != null && responseItems.get(i).value.equalsIgnoreCase(item.uid)) {
                // Rows are found by tag, which addItemView set to the same KeyValueItem.
                itemsContainer.removeView(itemsContainer.findViewWithTag(responseItems.get(i)));
                responseItems.remove(i);
            }
        }
        // This refreshes the shown count after the removals.
        refreshItems();
    }

    /** Any change of staff makes an earlier allow check stale. */
    public void onStaffToggled(StaffItem item) {
        // pendingValue is left as it is.
        pendingAutoNo = "";
        pendingUid = "";
    }

    /** Keeps staffItems in step with the staff's checked state. */
    public void refreshSelectedStaff(StaffItem item) {
        // The contains check stops an item that is checked twice from being listed twice.
        if (item.checked) {
            if (!staffItems.contains(item)) {
                staffItems.add(item);
            }
        } else {
            staffItems.remove(item);
        }
    }

    public void updateViewUsersButton() {
        if (staffItems.isEmpty()) {
            nameText.setText(label("approval_selectstaff", R.string.approval_selectstaff));
        } else {
            // Example: three picks show "3 " followed by the localized word for users.
            nameText.setText(staffItems.size() + " " + label("users", R.string.users));
        }
    }

    /** Adds one result row: the staff name, red when the request is not allowed for them. */
    void addItemView(KeyValueItem item) {
        TextView row = new TextView(context);
        row.setText(item.description);
        row.setPadding(dpToPixels(10), dpToPixels(5), dpToPixels(10), dpToPixels(5));
        // A name of "false", in any case, marks a staff member the check did not allow. A null or
        // any other value is drawn in the normal dark grey.
        row.setTextColor(item.name != null && item.name.equalsIgnoreCase("false") ? Color.RED : Color.parseColor("#333333"));
        row.setTag(item);
        itemsContainer.addView(row);
    }

    /** Shows how many result rows the list holds. */
    void refreshItems() {
        // The count comes from the child views, not from responseItems.
        int count = itemsContainer.getChildCount();
        statusText.setText(count > 0 ? String.valueOf(count) : "");
        itemsContainer.requestLayout();
    }

    int dpToPixels(int dp) {
        // Example: at density 1.5, 5 dp is 7.5 px and rounds to 8, and 10 dp becomes 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks the drawer, the menu, the option button and the form controls while a request is in
     * flight. The option button is dimmed to half opacity while locked.
     */
    private void setFormEnabled(boolean enabled) {
        mainActivity.setDrawerEnabled(enabled);
        mainActivity.contentMenuLayout.setEnabled(enabled);
        statusText.setEnabled(enabled);
        nameText.setEnabled(enabled);
        listLayout.setEnabled(enabled);
        originField.setEnabled(enabled);
        destinationField.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        MainActivity.contentOptionButton.setEnabled(enabled);
        MainActivity.contentOptionButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Joins the UIDs of the picked staff with commas. For example, picks with UIDs A and B give
     * "A,B", and no picks give "".
     */
    private String uidList() {
        StringBuilder uids = new StringBuilder();
        for (StaffItem item : staffItems) {
            if (uids.length() > 0) {
                uids.append(",");
            }
            uids.append(item.uid);
        }
        return uids.toString();
    }

    /** Asks whether the request may be made; ApprovalResponseHandler takes the answer. */
    private void checkAllowRequest() {
        // Dates must be picked and both place fields must hold more than whitespace. Coordinates
        // are not required, so typed text alone is enough.
        if (fromDate.isEmpty() || toDate.isEmpty() || originField.getText().toString().trim().isEmpty()
                || destinationField.getText().toString().trim().isEmpty()) {
            clockingDialog.showErrorDialog(errorTitle, label("approval_incomplete", R.string.approval_incomplete),
                    ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            clockingDialog.dismiss();
                        }
                    });
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            // The request type is sent as the fixed value "4".
            request.put("TypeOfRequest", "4");
            request.put("FromDate", fromDate);
            request.put("ToDate", toDate);
            request.put("UserUID", uidList());
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        // The form is locked before sending. submitApproval's callbacks unlock it on response,
        // error and cancel.
        setFormEnabled(false);
        setProgressVisible(true);
        // The remark text is read at this moment and passed to the handler.
        new ServerConnector(context, getActivity()).sendRequest(request.toString(), "ApprovalV2/CheckAllowRequest",
                new ApprovalResponseHandler(this, remarkField.getText().toString()));
    }

    /** Files the request for the user, or for every staff member the check allowed. */
    void submitApproval(String message) {
        // When staff were picked, only those the check allowed are filed. Example: results A true,
        // B false, C true give pendingUid "A,C". With no staff picked, pendingUid is sent as it
        // stands.
        if (!staffItems.isEmpty()) {
            StringBuilder uids = new StringBuilder();
            for (KeyValueItem item : responseItems) {
                if (item.name.equalsIgnoreCase("true")) {
                    if (uids.length() > 0) {
                        uids.append(",");
                    }
                    uids.append(item.value);
                }
            }
            pendingUid = uids.toString();
        }
        JSONObject request = new JSONObject();
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            request.put("Auto_No", pendingAutoNo);
            request.put("UserUID", pendingUid);
            request.put("FromDate", fromDate);
            request.put("ToDate", toDate);
            request.put("Remark", message);
            // When no place was picked, the typed text is sent as the address, and the coordinates
            // go out as empty strings.
            request.put("travel_from_address", originAddress.isEmpty() ? originField.getText().toString() : originAddress);
            request.put("travel_from_xlatitude", originLat);
            request.put("travel_from_ylongitude", originLng);
            request.put("travel_to_address", destinationAddress.isEmpty() ? destinationField.getText().toString() : destinationAddress);
            request.put("travel_to_xlatitude", destinationLat);
            request.put("travel_to_ylongitude", destinationLng);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        setProgressVisible(true);
        new ServerConnector(context, getActivity()).sendRequest(request.toString(), "ApprovalV2/InsertTravelRequest",
                new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setProgressVisible(false);
                        setFormEnabled(true);
                        // Same shape as the allow check (ApprovalResponseHandler): one row per staff
                        // member; it is filed when at least one row is allowed.
                        String error = "";
                        try {
                            // Rows are read from the first element of the response array. The
                            // first row's ErrorText is taken as the error, and it is cleared if
                            // any row has IsAllow "true".
                            JSONArray results = new JSONArray(response).getJSONArray(0);
                            error = results.getJSONObject(0).getString("ErrorText");
                            for (int i = 0; i < results.length(); i++) {
                                if (results.getJSONObject(i).getString("IsAllow").equalsIgnoreCase("true")) {
                                    error = "";
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the parser's message as the error.
                            error = e.getLocalizedMessage();
                        }
                        // On success the changed flag is set before the reset, so request lists
                        // reload when they are next shown.
                        if (error.isEmpty()) {
                            approvalChanged = true;
                            resetForm();
                            clockingDialog.showAlertDialog(dialogTitle, label("approval_submitted", R.string.approval_submitted));
                        } else {
                            clockingDialog.showErrorDialog(errorTitle, error, ClockingRemarkDialog.TYPE_KEY,
                                    new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            clockingDialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        setProgressVisible(false);
                        setFormEnabled(true);
                    }

                    @Override
                    public void onCancel() {
                        setProgressVisible(false);
                        setFormEnabled(true);
                    }
                });
    }

    /**
     * Puts the form back to its starting state.
     */
    private void resetForm() {
        fromDate = toDate = "";
        fromDateText.setText("");
        toDateText.setText("");
        // Clearing a field that has focus fires its watcher with length 0, which empties the
        // suggestion list under it.
        originField.setText("");
        destinationField.setText("");
        remarkField.setText("");
        originAddress = originLat = originLng = "";
        destinationAddress = destinationLat = destinationLng = "";
        pendingAutoNo = pendingUid = pendingValue = "";
        // Staff are unchecked before staffItems is cleared, so the cached allStaff entries do not
        // come back checked when the picker opens again.
        for (StaffItem item : staffItems) {
            item.setChecked(false);
        }
        staffItems.clear();
        responseItems.clear();
        itemsContainer.removeAllViewsInLayout();
        refreshItems();
        updateViewUsersButton();
        // With every coordinate now empty, this hides the route line.
        refreshRoute();
    }
}
