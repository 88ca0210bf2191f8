/*
 * Edits profile records in an animated expandable list. Each child entry is either a ProfileField,
 * drawn by a bind method chosen by its type, or an Integer marker, drawn as an add or delete bar.
 * Edits, dialog results and upload results are written into the static sectionItems map, always
 * through the list of the first group name and always by child position. Attachment rows ask
 * AttachmentListener for a file; onFileSelected then uploads it through TransferUtility and stores
 * the generated file name in the row remembered by currentHolder and currentPosition. A shared
 * selectionEnabled flag is cleared for a short delay after construction, after section adds and
 * after specialization changes, so that spinner callbacks fired while rows are rebuilt do not
 * reset job roles.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.DimensionUtils;
import com.pelvedor.timetecandroid.object.Profile.AnimatedExpandableListView;
import com.pelvedor.timetecandroid.object.Profile.DateTimeDefaults;
import com.pelvedor.timetecandroid.object.Profile.EditTextPicker;
import com.pelvedor.timetecandroid.object.Profile.PickListGroup;
import com.pelvedor.timetecandroid.object.Profile.PickListItem;
import com.pelvedor.timetecandroid.object.Profile.ProfileField;
import com.pelvedor.timetecandroid.object.DateFormatUtil;
import com.wang.avi.AVLoadingIndicatorView;

import app.storage.S3Provider;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Child rows are supplied through getChildItemView and getChildItemCount, the hooks of
 * AnimatedBaseAdapter. Group headers come from getGroupView. Row views are never recycled, so each
 * bind builds and wires a fresh view.
 */
public class ProfileAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter implements View.OnClickListener {
    private Context context;
    private FragmentActivity activity;
    List<String> groupNames;
    /**
     * Static and replaced by every constructor call, so all instances share the map passed in
     * last. Each group name maps to a mixed list of ProfileField entries and Integer markers: 0
     * sits in front of each repeatable section and is drawn as a delete bar, and -1 ends the list
     * and is drawn as the add bar. Nearly every edit path indexes the list of groupNames.get(0) by
     * child position, whatever group is being drawn.
     */
    public static HashMap<String, ArrayList<Object>> sectionItems;
    ExpandableListView listView;
    /**
     * Row holders indexed by child position. getChildItemView appends one only when holders.size()
     * equals the position being bound, so indices line up when rows are first bound in order from
     * 0. addSection reads the holder at the clicked position, and the delete bar removes holders
     * in step with sectionItems.
     */
    private ArrayList<ProfileItemHolder> holders;
    /**
     * Pickers of the most recently built dialog body. The create methods assign them and the
     * Select handlers read them, so Select always reads the pickers built last.
     */
    private DatePicker startDatePicker;
    private DatePicker endDatePicker;
    private TimePicker timePicker;
    private DateFormatUtil utils;
    /**
     * Storage formats of field values: DateTime fields hold "yyyy-MM-dd HH:mm:ss", and Date fields
     * and each half of a DateFromTo value hold "yyyy-MM-dd".
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TabHost tabHost;
    AlertDialog dialog;
    private String invalidEmailFormat;
    private String invalidUrlFormat;
    private String editProfileTitle;
    private SharedPreferences languagePrefs;
    private AttachmentListener attachmentListener;
    /**
     * Set by a tap on an attachment pick icon, just before the listener is asked for a file.
     * onFileSelected and uploadCertificate write the upload result back through these two, so they
     * refer to the last row whose icon was tapped.
     */
    private ProfileItemHolder currentHolder;
    private int currentPosition;
    private DialogHelper dialogHelper;
    /**
     * Template fields for one repeatable section. addSection appends a fresh copy of each, and the
     * delete bar removes items.size() + 1 entries (marker plus section). The job role and
     * specialization offsets are measured against this list.
     */
    private ArrayList<Object> items;
    private ArrayList<PickListGroup> pickListGroups;
    /**
     * jobRoleIndex is the offset of cmbJobRole inside the template, and jobRoleSpan is the number
     * of template entries from there to the end. bindPickListView computes both lazily while
     * jobRoleIndex is still 0.
     */
    private int jobRoleIndex = 0;
    int jobRoleSpan = 0;
    private AVLoadingIndicatorView loadingIndicator;
    private TransferUtility transferUtility;
    private List<TransferObserver> uploads;
    private String category;
    String requiredErrorMessage;
    private String digitLimitMessage = "*Digit cannot more than @NUM@";
    private String decimalLimitMessage = "*Decimal place cannot more than @NUM@";
    /**
     * While false, a cmbJobSpecialization spinner callback still stores its value but neither
     * clears the job role nor rebinds. It is cleared for a fixed delay after construction, after
     * addSection and after each handled specialization change.
     */
    private boolean selectionEnabled = true;
    /**
     * Guards the automatic first addSection in getChildItemView. It becomes false after that add,
     * or as soon as a group list holding more than the single add marker is bound, and never
     * returns to true.
     */
    private boolean initialAddPending = true;

    /**
     * Comma-joined pick-list codes maintained by the multi-pick dialog. Only the dialog's back key
     * and close button reset it to empty.
     */
    String selectedValues = "";
    String language;
    private SharedPreferences appPrefs;


    /**
     * Stores the collaborators, replaces the static sectionItems, and loads the UI language and
     * localized messages. Upload transfers that are still running when the adapter is created get
     * an UploadProgressListener, so their completion or failure drives this adapter's loading
     * indicator and fields.
     */
    public ProfileAdapter(Context context,
                          FragmentActivity activity,
                          Fragment fragment,
                          ExpandableListView expandableListView,
                          AVLoadingIndicatorView indicatorView,
                          List<String> groupNames,
                          HashMap<String, ArrayList<Object>> sectionItems,
                          String category,
                          ArrayList<PickListGroup> pickListGroups,
                          ArrayList<Object> items,
                          AttachmentListener listener) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.context = context;
        this.activity = activity;
        this.listView = expandableListView;
        this.loadingIndicator = indicatorView;
        this.groupNames = groupNames;
        ProfileAdapter.sectionItems = sectionItems;
        this.category = category;
        this.pickListGroups = pickListGroups;
        this.items = items;
        this.attachmentListener = listener;

        holders = new ArrayList<>();
        utils = new DateFormatUtil(context);
        dialogHelper = new DialogHelper(activity);
        // Localized strings are read from this preference file by key, with the bundled resource
        // string as the default. The UI language code comes from the app preferences and defaults
        // to "en"; "ar" and "fa" select the right-to-left layouts throughout.
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        appPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        language = appPrefs.getString("language", "en");

        // Reattach listeners to uploads that are still in progress
        transferUtility = S3Provider.getTransferUtility(context);
        // Holds every upload transfer known to TransferUtility; uploadToS3 appends the observers
        // of new uploads to the same list.
        uploads = transferUtility.getTransfersWithType(TransferType.UPLOAD);

        for (TransferObserver observer : uploads) {
            // Only transfers not yet in a final state (COMPLETED, FAILED or CANCELED) get a
            // listener. Waiting, in-progress and paused transfers are all re-attached.
            if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                observer.setTransferListener(new UploadProgressListener());
            }
        }

        // Disable the StrictMode file URI exposure check on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The method is looked up and invoked reflectively on the StrictMode class, with a
            // null receiver because it is static. Any failure is printed and construction
            // continues.
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        languagePrefs.getString("msg_editprofile_confirmation", activity.getResources().getString(R.string.msg_editprofile_confirmation));
        editProfileTitle = languagePrefs.getString("edit_user_profile", activity.getResources().getString(R.string.editprofile));
        // Message texts used by the text, number and attachment binders when they show format and
        // required errors.
        invalidEmailFormat = languagePrefs.getString("invalidemailformat", activity.getResources().getString(R.string.invalidemailformat));
        invalidUrlFormat = languagePrefs.getString("invalidurlformat", activity.getResources().getString(R.string.invalidurlformat));
        requiredErrorMessage = languagePrefs.getString("msg_requiredfield", activity.getResources().getString(R.string.msg_requiredfield));
        languagePrefs.getString("msg_duplicatemail", activity.getResources().getString(R.string.msg_duplicatemail));

        // The 1200 ms window starts at construction and covers the first layout, in which spinners
        // report their initial selections.
        selectionEnabled = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                selectionEnabled = true;
            }
        }, 1200);
    }

    /**
     * Turns the trailing add marker into a section marker and appends a fresh section. With a
     * three-field template, [0, f, f, f, -1] loses its last entry and gains 0, three new entries
     * and -1, giving [0, f, f, f, 0, g, g, g, -1]. Each new entry is a new ProfileField built from
     * the template entry at the same index. The holder at position belongs to the tapped add bar,
     * which now sits on a 0 marker, so it is switched to show delete.
     */
    private void addSection(final int position) {
        sectionItems.toString();
        items.toString();
        ArrayList<Object> temp = new ArrayList<>();

        // Always the first group's list, whichever group the add bar belongs to. Its last entry is
        // expected to be the -1 add marker.
        int size = sectionItems.get(groupNames.get(0)).size();
        sectionItems.get(groupNames.get(0)).remove(size - 1);
        sectionItems.get(groupNames.get(0)).add(0);

        for (int i = 0; i < items.size(); i++) {
            ProfileField temp2 = (ProfileField) items.get(i);
            temp.add(new ProfileField(temp2));
        }
        sectionItems.get(groupNames.get(0)).addAll(temp);

        sectionItems.get(groupNames.get(0)).add(-1);

        ProfileItemHolder holder = holders.get(position);

        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.addButton.setVisibility(View.GONE);
        // Rebinding recreates every row, so the new section's rows are built from the copies just
        // added.
        notifyDataSetChanged();

        // Re-arms the selection guard because the rebind recreates every spinner, and each one
        // reports a selection when laid out.
        selectionEnabled = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                selectionEnabled = true;
            }
        }, 1200);

        // Fit the list view height to the new content
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recomputed for group 0, the group this method edits. The post delays measuring
                // to a later main-thread turn instead of doing it inside the click handler.
                fitListViewHeight(listView, 0);
            }
        }, 1);

    }


    /**
     * Renders an attachment field. An empty value shows the pick icon; a stored file name shows
     * download and delete icons; a null value is normalized to "". Tapping the pick icon records
     * this holder and position, so a later onFileSelected knows where the result goes, and then
     * calls the listener's onDelete. Delete only clears the field value and the holder's name; for
     * a required field it also shows the required message.
     */
    private View bindAttachmentView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;

        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_attachment_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_attachment,null);
        }

        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.attachmentRow = (LinearLayout) convertView.findViewById(R.id.llAttachment);
        holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.ll_ivicon);
        holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.ll_ivdownload);
        holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_ivdelete);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);

        // The icons reflect whether a file name is stored: non-empty shows download and delete,
        // while empty or null shows only the pick icon.
        if (profileField.getValue() != null) {
            if (!profileField.getValue().equals("")) {
                holder.iconLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);
            }
        } else {
            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.GONE);
            profileField.setValue("");
        }
        // A previously set error is shown again. A null error leaves the error view as the layout
        // inflated it.
        if (profileField.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(profileField.getError());
        }

        holder.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = holder;
                currentPosition = i;
                // The listener is read at tap time, after setListener below has assigned it during
                // this bind.
                holder.listener.onDelete();
            }
        });

        // Tracks the field value, so a download tap asks for the file currently stored in this
        // row.
        holder.attachmentName = profileField.getValue();

        holder.setListener(attachmentListener, profileField.getValue());

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);

                profileField.setValue("");
                holder.attachmentName = "";
                // Clearing a required attachment shows the required message right away. An
                // optional one hides any error.
                if (profileField.isRequired()) {
                    holder.errorView.setVisibility(View.VISIBLE);
                    holder.errorView.setText(requiredErrorMessage);
                } else {
                    holder.errorView.setVisibility(View.GONE);
                }
            }
        });

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Names the upload postfix plus the source file's extension and starts the upload. It returns
     * the file name, not a URL, before the transfer finishes; outcomes arrive later through
     * UploadProgressListener. A null path returns "" and uploads nothing.
     */
    private String uploadFile(String postfix, String filePath, String folder) {
        if (filePath == null) {
            return "";
        }
        File file = new File(filePath);

        int lastDot = filePath.lastIndexOf(".");
        // The extension counts only when the last dot comes after the last slash: "/sdcard/cv.pdf"
        // gives ".pdf", while "/data/a.b/scan" gives "" because its dot belongs to a folder name.
        String ext = lastDot > filePath.lastIndexOf("/") ? filePath.substring(lastDot) : "";
        String fileName = postfix + ext;
        String link = "http://static.example" + "/" + folder + "/" + fileName;

        uploadToS3(folder, fileName, file);

        return fileName;
    }

    /**
     * Binds a CheckBox field. Checked stores "1" in both value and secondary value; unchecked
     * stores "0" in both. The listener is attached before the initial state is set, so a stored
     * "1" fires it through setChecked(true), which rewrites "1" and hides the error;
     * setChecked(false) on an unchecked box fires nothing. Any stored error is shown again at the
     * end.
     */
    private View bindCheckBoxView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_checkbox_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_checkbox, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                holder.errorView.setVisibility(View.GONE);
                // Reads the field from the shared list by position rather than through the
                // captured parameter, so the write goes to whatever entry sits at position i when
                // the box changes.
                ProfileField profileField = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
                if (b == true) {
                    profileField.setValue("1");
                    profileField.setSecondaryValue("1");
                } else {
                    profileField.setValue("0");
                    profileField.setSecondaryValue("0");
                }
                profileField.toString();
            }
        });
        // Only a secondary value of exactly "1" starts checked; null and any other text start
        // unchecked.
        if (profileField.getSecondaryValue() != null) {
            if (profileField.getSecondaryValue().equals("1")) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);

            }
        } else {
            holder.checkBox.setChecked(false);
        }
        // Done after setChecked, because a fired listener has just hidden the error view.
        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        }

        convertView.setTag(holder);
        return convertView;
    }


    /**
     * An empty string always matches, which leaves emptiness to the required check. For a
     * non-empty string, "Email" uses the regex, "URL" uses Android's Patterns.WEB_URL, and any
     * other type never matches.
     */
    public static boolean matchesFormat(String fieldType, String stringToCheck) {
        boolean matches = true;
        if (stringToCheck.length() > 0) {
            Pattern pattern;
            Matcher matcher;
            switch (fieldType) {
                case "Email":
                    pattern = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(stringToCheck);
                    matches = matcher.matches();
                    break;
                case "URL":
                    matches = Patterns.WEB_URL.matcher(stringToCheck).matches();
                    break;
                default:
                    matches = false;
                    break;
            }
        }
        return matches;
    }


    /**
     * Measures every group header and the chosen groups' children at the list's exact width with
     * an unconstrained height (spec 0). It then sets that total plus the dividers as the list's
     * layout height. Children count for the passed group only while it is expanded, and for every
     * other group only while it is collapsed. Example: two 48 px headers, group 0 expanded with
     * three 60 px children, group 1 expanded, 1 px divider: 48 + 48 + 180 + 1 = 277.
     */
    final void fitListViewHeight(ExpandableListView gridView, int group) {
        ExpandableListAdapter gridViewAdapter = gridView.getExpandableListAdapter();

        int totalHeight = 0;
        for (int i = 0; i < gridViewAdapter.getGroupCount(); i++) {
            // Rows are requested with a null convertView, so every measurement builds fresh views
            // through the adapter.
            View listItem = gridViewAdapter.getGroupView(i, false, null, gridView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.EXACTLY), 0);
            totalHeight += listItem.getMeasuredHeight();

            if ((!gridView.isGroupExpanded(i) && i != group) || (gridView.isGroupExpanded(i) && i == group)) {
                for (int j = 0; j < gridViewAdapter.getChildrenCount(i); j++) {
                    View listChildItem = gridViewAdapter.getChildView(i, j, false, null, gridView);
                    listChildItem.measure(View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.EXACTLY), 0);
                    totalHeight += listChildItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Dividers are counted between groups only: groupCount - 1 of them.
        int height = totalHeight
                + (gridView.getDividerHeight() * (gridViewAdapter
                .getGroupCount() - 1));
        // A total below 10 px, as with no measurable rows, falls back to 200 px.
        if (height < 10)
            height = 200;
        params.height = height;
        gridView.setLayoutParams(params);
        gridView.requestLayout();

    }

    /**
     * Opens a dialog listing every item of the pick-list group whose id matches the field's group
     * id, with the field's stored codes pre-selected. selectedItems is the live selection shared
     * with MultiPicklistAdapter, which reads it to draw the checkboxes. Row clicks add or remove
     * codes there and keep selectedValues as the matching comma-joined text. Applying the choice
     * is handed to DialogShowListener, which receives the apply button, the field, its position,
     * the full list and the holder.
     */
    private void showMultiPickDialog(final LayoutInflater inflater, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = inflater.inflate(R.layout.dialog_custom, null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(profileField.getLabel());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(convertView);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_custom);
        LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.ll_button);
        LinearLayout layout3 = (LinearLayout) convertView.findViewById(R.id.ll_btn_center);
        layout.setPadding(DimensionUtils.dpToPixels(context, 20), 0, DimensionUtils.dpToPixels(context, 20), DimensionUtils.dpToPixels(context, 20));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dpToPx(1));
        params.setMargins(0, 0, 0, 0);
        layout2.setVisibility(View.VISIBLE);
        layout3.setVisibility(View.VISIBLE);
        Button btnCenter = (Button) convertView.findViewById(R.id.btn_center);
        // The button text comes from the language preferences under "apply", falling back to the
        // bundled string.
        btnCenter.setText(languagePrefs.getString("apply", activity.getApplicationContext().getString(R.string.apply)));
        btnCenter.setBackgroundResource(R.drawable.button_dialog_blue);
        ListView listView = (ListView) convertView.findViewById(R.id.lv_custom);
        listView.setVisibility(View.VISIBLE);

        final ArrayList<PickListItem> list = new ArrayList<>();

        // Group ids are compared as strings, so the field's group id is converted with
        // String.valueOf. Only the first matching group contributes items.
        for (int j = 0; j < pickListGroups.size(); j++) {
            if (pickListGroups.get(j).getId().equals(String.valueOf(profileField.getGroupId()))) {
                list.addAll(pickListGroups.get(j).getItems());
                break;
            }
        }
        // Stored codes are split on commas; null or "" gives an empty selection. Example: "A,C"
        // preselects codes A and C.
        String[] items;
        if (profileField.getSecondaryValue() != null) {
            if (!profileField.getSecondaryValue().equals("")) {
                items = profileField.getSecondaryValue().split(",");
            } else {
                items = new String[0];
            }
        } else {
            items = new String[0];
        }

        final ArrayList<String> selectedItems = new ArrayList<>(Arrays.asList(items));

        // Only stored codes that still exist in the pick list are added to selectedValues, in
        // stored order. They are appended to its current text, which only the back key and close
        // button reset.
        for (int j = 0; j < selectedItems.size(); j++) {
            for (PickListItem item : list) {
                if (item.getCode().equals(selectedItems.get(j))) {
                    if (selectedValues.equals("")) {
                        selectedValues += selectedItems.get(j);
                    } else {
                        selectedValues += ("," + selectedItems.get(j));
                    }
                    break;
                }
            }
        }

        // The adapter and the click handler share this copy of the list, so a click position maps
        // to the same item the row shows.
        final ArrayList<PickListItem> filteredList = new ArrayList<>(list);
        final MultiPicklistAdapter arrayAdapter = new MultiPicklistAdapter(convertView.getContext(),
                0, filteredList, selectedItems);
        listView.setAdapter(arrayAdapter);
        // The scrollbar goes on the side opposite the text direction's start: right for
        // left-to-right languages, left for ar and fa.
        if (!language.equals("ar") && !language.equals("fa")) {
            listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        } else {
            listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String date = position + "";
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                // The checkbox state read here is the state before this click: an unchecked row is
                // added, a checked row removed.
                boolean checked = checkBox.isChecked();
                if (!checked) {
                    selectedItems.add(filteredList.get(position).getCode());
                    if (selectedValues.equals("")) {
                        selectedValues += filteredList.get(position).getCode();
                    } else {
                        selectedValues += ("," + filteredList.get(position).getCode());
                    }
                    arrayAdapter.notifyDataSetChanged();

                } else {
                    // Clicking a checked item deselects it
                    selectedItems.remove(filteredList.get(position).getCode());
                    // Rebuilt from the remaining selection so a code removed from the middle
                    // leaves no gap: ["A", "B", "C"] minus "B" gives "A,C".
                    selectedValues = "";
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedValues.equals("")) {
                            selectedValues += selectedItems.get(i);
                        } else {
                            selectedValues += ("," + selectedItems.get(i));
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        });

        // Kept in the shared dialog field, so the back-key and close handlers cancel this dialog.
        dialog = builder.create();
        final ArrayList<PickListItem> finalList = list;
        // The handler runs when the dialog shows, once its custom view is attached. It gets the
        // full pick list rather than the adapter's copy.
        dialog.setOnShowListener(new DialogShowListener(this, btnCenter, profileField, i, finalList, holder));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.setCanceledOnTouchOutside(true);

        // Back is consumed by returning true, and the dialog closes only after selectedValues is
        // cleared. Other keys return false and keep their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    selectedValues = "";
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        // The close area behaves like back: it clears the pending text and cancels.
        LinearLayout imgClose = (LinearLayout) convertView.findViewById(R.id.ll_img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedValues = "";
                dialog.cancel();
            }
        });
    }


    /**
     * Shows a Date field stored as "yyyy-MM-dd". The text is DateFormatUtil.formatDate from index
     * 5 onward. An unparsable value prints the error and leaves the inflated text, and null is
     * normalized to "". The row click opens showDateDialog, which writes the chosen date back into
     * the same field object.
     */
    private View bindDateView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_date_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_date, null);
        }

        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        if (profileField.getValue() != null) {
            if (!profileField.getValue().equals("")) {
                try {
                    // An empty value never reaches the parser; it shows an empty description
                    // instead.
                    Date date = dateFormat.parse(profileField.getValue());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Date sDate = calendar.getTime();
                    String description = DateFormatUtil.formatDate(sDate).substring(5);
                    holder.description.setText(description);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.description.setText("");
            }
        } else {
            holder.description.setText("");
            profileField.setValue("");
        }
        // Errors are read from the shared entry at position i, which is normally the same object
        // as profileField.
        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(profileField, holder);
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel: 1 dp at density 2.75
     * gives 3 px.
     */
    private int dpToPx(int dp) {
        int margin = dp;
        int amount = Math.round(margin * activity.getApplicationContext().getResources().getDisplayMetrics().density);
        return amount;
    }

    /**
     * A number field's limits drive two controls: an EditTextPicker mask of '#' characters and an
     * InputFilter length cap. For maxDigits 5 and maxDecimals 2, the mask is "#####.##" and the
     * cap 5 + 2 + 1 = 8, the extra one for the dot; with no decimals they are "#####" and 5. The
     * watcher below resizes both as a dot appears or disappears, shows digit or decimal limit
     * errors, and stores the text in the shared field.
     */
    private View bindNumberView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_text_number_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_text_number, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.input = (EditTextPicker) convertView.findViewById(R.id.etText);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        String s = "";
        for (int j = 0; j < profileField.getMaxDigits(); j++) {
            s += "#";
        }

        String ss = "";
        for (int j = 0; j < profileField.getMaxDecimals(); j++) {
            ss += "#";
        }
        // Number input with the decimal flag, so the keyboard offers a decimal point.
        holder.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (profileField.getValue() != null) {
            String temp = profileField.getValue();
            if (!profileField.getValue().equals("")) {
                holder.input.setText(temp);
                // The cap is applied here only when a value is stored. An empty field gets its
                // first cap from the watcher once text is typed.
                if (profileField.getMaxDecimals() != 0) {
                    holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(profileField.getMaxDigits() + profileField.getMaxDecimals() + 1)});
                } else {
                    holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(profileField.getMaxDigits())});
                }
            }
        } else {
            profileField.setValue("");
        }

        if (profileField.getMaxDecimals() != 0) {
            String mask = s + "." + ss;
            holder.input.setMask(mask);
        } else {
            holder.input.setMask(s);
        }


        // Pan mode moves the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
        // A stored error is shown on bind; the watcher later overwrites it as the user types.
        ProfileField temp2 = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp2.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp2.getError());
        }
        // Puts the cursor after the stored text.
        holder.input.setSelection(holder.input.getText().length());
        holder.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] split;
                String temp = s.toString();
                int mainBefore = 0;
                int demicalBefore = 0;
                if (s.length() > 0) {
                    // Example: typing ".5" becomes "0.5" with the cursor at the end. The setText
                    // call runs this watcher again on the new text, and this outer pass continues
                    // with s set to the prefixed text.
                    if (s.toString().charAt(0) == '.') {
                        // Prefix a leading decimal point with a zero
                        temp = "0" + s.toString();
                        s = temp;
                        holder.input.setText(temp);
                        holder.input.setSelection(temp.length());
                        String a = "";
                        for (int i = 0; i < temp.length(); i++) {
                            a += "#";
                        }
                        String b = "";
                        for (int j = 0; j < profileField.getMaxDecimals(); j++) {
                            b += "#";
                        }
                        if (profileField.getMaxDecimals() != 0) {
                            String mask = a + "." + b;
                            holder.input.setMask(mask);
                        } else {
                            holder.input.setMask(a);
                        }
                    }
                    if (s.toString().contains(".")) {
                        // With a dot, the cap becomes the characters up to and including the dot
                        // plus maxDecimals: "123.4" with maxDecimals 2 gives 4 + 2 = 6. The mask's
                        // integer part gets one '#' per character of the current text.
                        int firstLength = s.subSequence(0, s.toString().indexOf(".")).length() + 1;
                        holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(firstLength + profileField.getMaxDecimals())});
                        String a = "";
                        for (int x = 0; x < temp.length(); x++) {
                            a += "#";
                        }
                        String b = "";
                        for (int y = 0; y < profileField.getMaxDecimals(); y++) {
                            b += "#";
                        }
                        if (profileField.getMaxDecimals() != 0) {
                            String mask = a + "." + b;
                            holder.input.setMask(mask);
                        } else {
                            holder.input.setMask(a);
                        }
                    } else {
                        // Without a dot, the cap and mask fall back to the values derived from the
                        // field limits, as at bind time.
                        if (profileField.getMaxDecimals() != 0) {
                            holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(profileField.getMaxDigits() + profileField.getMaxDecimals() + 1)});
                        } else {
                            holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(profileField.getMaxDigits())});
                        }

                        String a = "";
                        for (int x = 0; x < profileField.getMaxDigits(); x++) {
                            a += "#";
                        }
                        String b = "";
                        for (int y = 0; y < profileField.getMaxDecimals(); y++) {
                            b += "#";
                        }
                        if (profileField.getMaxDecimals() != 0) {
                            String mask = a + "." + b;
                            holder.input.setMask(mask);
                        } else {
                            holder.input.setMask(a);
                        }
                    }
                    // Counts digits on each side of the dot, ignoring minus signs. String.split
                    // drops trailing empty strings, so "12." yields one element and split[1]
                    // throws; the catch then counts 2 integer digits. A lone "." yields an empty
                    // array, split[0] throws, and the dot-at-0 branch counts 0 decimals.
                    if (s.toString().contains(".")) {
                        try {
                            split = s.toString().split("\\.");
                            mainBefore = split[0].replace("-", "").length();
                            demicalBefore = split[1].length();
                        } catch (IndexOutOfBoundsException e) {
                            if (s.toString().indexOf(".") == 0) {
                                demicalBefore = s.toString().replace(".", "").length();
                            } else if (s.toString().indexOf(".") == (s.toString().length() - 1)) {
                                mainBefore = s.toString().replace(".", "").replace("-", "").length();
                            }
                        }
                    } else {
                        mainBefore = s.toString().replace("-", "").length();
                        demicalBefore = 0;
                    }

                    // Integer digits are checked first, so only one error shows at a time. With
                    // maxDigits 3, maxDecimals 2 and "1234.567", only "*Digit cannot more than 3"
                    // appears.
                    if (mainBefore > profileField.getMaxDigits()) {
                        holder.errorView.setVisibility(View.VISIBLE);
                        String message = digitLimitMessage.replace("@NUM@", profileField.getMaxDigits() + "");
                        holder.errorView.setText(message);

                    } else if (demicalBefore > profileField.getMaxDecimals()) {
                        holder.errorView.setVisibility(View.VISIBLE);
                        String message = decimalLimitMessage.replace("@NUM@", profileField.getMaxDecimals() + "");
                        holder.errorView.setText(message);
                    } else {
                        holder.errorView.setVisibility(View.GONE);
                    }

                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                // The stored value drops a trailing dot ("12." is stored as "12"), and a lone "."
                // becomes "0"; the text on screen stays as typed. The write goes to the shared
                // entry at position i.
                ProfileField field = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
                if (s.toString().equals(".")) {
                    field.setValue("0");
                } else if (s.toString().endsWith(".")) {
                    field.setValue(s.toString().substring(0, s.length() - 1));
                } else {
                    field.setValue(s.toString());
                }
                // An empty required field shows the required message; an empty optional one clears
                // the error.
                if (s.toString().length() == 0) {
                    if (profileField.isRequired()) {
                        holder.errorView.setVisibility(View.VISIBLE);
                        holder.errorView.setText(requiredErrorMessage);
                    } else {
                        holder.errorView.setVisibility(View.GONE);
                    }
                }
            }
        });
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Binds Text, Email, URL and TextArea fields to one editable description view, capped at the
     * field's maxLength, with an n/max counter refreshed on every change. After each edit, line
     * breaks are removed for types other than TextArea, the text is stored in the shared field,
     * and emptiness or format errors are shown.
     */
    private View bindTextView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_textfield_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_textfield, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        holder.lengthView = (TextView) convertView.findViewById(R.id.tvNameLength);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }

        // Normalizes null to "" so the counter and later checks always work on text.
        if (profileField.getValue() == null) {
            profileField.setValue("");
        }
        holder.description.setText(profileField.getValue());

        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        }
        // Applied after the stored text is set, so the cap limits later edits rather than the
        // initial value.
        holder.description.setFilters(new InputFilter[]{new InputFilter.LengthFilter(profileField.getMaxLength())});
        holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        });
        // Initial counter, e.g. "12/50" for 12 stored characters and a maxLength of 50.
        holder.lengthView.setText(holder.description.getText().length() + "/" + profileField.getMaxLength());
        holder.description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                holder.lengthView.setText(s.length() + "/" + profileField.getMaxLength());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text areas may contain line breaks
                if (!profileField.getType().equals("TextArea")) {
                    // Walks from the end, so removing a character never shifts a position still to
                    // be visited. Each replace also runs this watcher again on the shortened text.
                    for (int i = s.length(); i > 0; i--) {
                        if (s.subSequence(i - 1, i).toString().equals("\n"))
                            s.replace(i - 1, i, "");
                    }
                }
                ((ProfileField) sectionItems.get(groupNames.get(0)).get(i)).setValue(s.toString());
                // An empty optional field keeps its current error state. A non-empty field clears
                // the error first, and only Email and URL types are then checked with
                // matchesFormat.
                if (s.toString().length() == 0) {
                    if (profileField.isRequired()) {
                        holder.errorView.setVisibility(View.VISIBLE);
                        holder.errorView.setText(requiredErrorMessage);
                    }
                } else {
                    holder.errorView.setVisibility(View.GONE);
                    holder.errorView.setText("");
                    if (profileField.getType().equals("Email")) {
                        boolean isPass = matchesFormat(profileField.getType(), holder.description.getText().toString());
                        if (isPass == false) {
                            holder.errorView.setVisibility(View.VISIBLE);
                            holder.errorView.setText(invalidEmailFormat);
                        } else {
                            holder.errorView.setVisibility(View.GONE);
                            holder.errorView.setText("");
                        }
                    } else if (profileField.getType().equals("URL")) {
                        boolean isPass = matchesFormat(profileField.getType(), holder.description.getText().toString());
                        if (isPass == false) {
                            holder.errorView.setVisibility(View.VISIBLE);
                            holder.errorView.setText(invalidUrlFormat);
                        } else {
                            holder.errorView.setVisibility(View.GONE);
                            holder.errorView.setText("");
                        }
                    }
                }

            }
        });

        convertView.setTag(holder);
        return convertView;
    }


    /**
     * A read-only heading row that shows only the label and wires no listeners.
     */
    private View bindLabelView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_label_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_label, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are never selectable as list items; interaction happens through the views
        // inside each row.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Inflates a fresh row on every call, ignoring the recycled view, and picks a bind method by
     * field type. Entries that are Integer markers fail the cast to ProfileField with a
     * ClassCastException and are drawn in the catch block as an add or delete bar. Invisible
     * fields and unknown types fall through to a read-only title and value row.
     */
    @Override
    public View getChildItemView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        ProfileItemHolder holder = new ProfileItemHolder();

        LayoutInflater inflater = LayoutInflater.from(activity);
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item, null);
        }

        try {

            // A holder is appended only when holders.size() equals this position; the first
            // condition is one case of the second. Rebinding an existing position stores nothing,
            // so holders keeps the holder from the first time each position was bound.
            if (childPosition == 0 && holders.size() == 0) {
                holders.add(holder);
            } else if (holders.size() == childPosition) {
                holders.add(holder);
            }

            ProfileField field;
            field = (ProfileField) getChild(groupPosition, childPosition);
            if (field.isVisible()) {

                // The type strings are compared exactly, so a type in any other spelling reaches
                // the read-only row.
                if (field.getType().equals("Text") || field.getType().equals("Email") || field.getType().equals("URL") || field.getType().equals("TextArea")) {

                    return bindTextView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("Number")) {
                    return bindNumberView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("Label")) {
                    return bindLabelView(inflater, convertView, holder, field);
                } else if (field.getType().equals("CheckBox")) {
                    return bindCheckBoxView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("PickList")) {
                    return bindPickListView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("Date")) {
                    return bindDateView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("DateTime")) {
                    return bindDateTimeView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("DateFromTo")) {
                    return bindDateRangeView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("Attachment")) {
                    return bindAttachmentView(inflater, convertView, holder, field, childPosition);
                } else if (field.getType().equals("PickListMultiple")) {
                    return bindMultiPickListView(inflater, convertView, holder, field, childPosition);
                }
            }

            // Hidden fields and unknown types are shown as a plain title/value row
            holder.container = (LinearLayout) convertView.findViewById(R.id.llProfileItem);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.ll_ivicon);

            holder.title.setText(field.getLabel());
            holder.title.setAllCaps(true);
            // In the read-only row, null and "" both show "-". Null is also normalized to "" on
            // the field.
            if (field.getValue() != null) {
                if (field.getValue().equals("")) {
                    holder.description.setText("-");
                } else {
                    // An attachment whose extension is in the list shows the icon instead of its
                    // file name. The comparison is case-sensitive, so "x.PDF" keeps showing its
                    // name.
                    if (field.getType().equals("Attachment")) {
                        holder.description.setText(field.getValue());
                        String[] allowedExt = new String[]{"pdf", "png", "jpg", "jpeg", "bmp", "docx", "doc"};
                        for (int a = 0; a < allowedExt.length; a++) {
                            if (field.getValue().substring(field.getValue().lastIndexOf(".") + 1).equals(allowedExt[a])) {
                                holder.description.setVisibility(View.GONE);
                                holder.iconLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else if (field.getType().equals("Date") || field.getType().equals("DateTime")) {
                        // Date values show the formatted date from index 5; DateTime values add
                        // the AM/PM time. A parse failure prints the error and leaves the inflated
                        // text.
                        if (field.getType().equals("Date")) {
                            try {
                                Date date = dateFormat.parse(field.getValue());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                Date sDate = calendar.getTime();
                                String description = DateFormatUtil.formatDate(sDate).substring(5);
                                holder.description.setText(description);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (field.getType().equals("DateTime")) {
                            try {
                                Date date = dateTimeFormat.parse(field.getValue());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                Date sDate = calendar.getTime();
                                String description = DateFormatUtil.formatDate(sDate).substring(5) + " " + DateFormatUtil.formatAmPm(sDate);
                                holder.description.setText(description);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        holder.description.setText(field.getValue());
                    }
                }
            } else {
                holder.description.setText("-");
                field.setValue("");
            }

            // rowsByGroup records, per group position, the labels of read-only rows in bind order.
            // The first visit to a group only creates its list. Later, a row whose label equals
            // the group's first recorded label, at a non-zero position, gets the border drawable,
            // and every other row gets the plain background.
            if (!ProfileExpandableAdapter.rowsByGroup.containsKey(groupPosition)) {
                ProfileExpandableAdapter.rowsByGroup.put(groupPosition, new ArrayList<String>());
            } else if (ProfileExpandableAdapter.rowsByGroup.get(groupPosition).get(0).equals(field.getLabel()) && childPosition != 0) {
                holder.container.setBackgroundResource(R.drawable.profile_item_border);
            } else {
                holder.container.setBackgroundResource(R.color.profile_background);
            }
            // The label is recorded after styling, so the first label of a group is the one later
            // rows compare against.
            ProfileExpandableAdapter.rowsByGroup.get(groupPosition).add(field.getLabel());
        } catch (Exception e) {

            // Entries that are not fields (the add/delete markers) are shown as an add/delete bar
            if (language.equals("ar") || language.equals("fa")) {
                // Falls back to the add/delete layout for any exception thrown while binding, not
                // only for markers.
                convertView = inflater.inflate(R.layout.profile_item_add_delete_rtl, null);
            } else {
                convertView = inflater.inflate(R.layout.profile_item_add_delete, null);
            }

            holder.addButton = (ImageView) convertView.findViewById(R.id.ivAdd);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.addDeleteBar = (LinearLayout) convertView.findViewById(R.id.llAddDelete);
            // The bar at position 0 gets the border drawable; other bars keep the layout's
            // background.
            if (childPosition == 0) {
                holder.addDeleteBar.setBackgroundResource(R.drawable.profile_item_border);
            }

            String message = "Position" + childPosition + "" + e.getMessage() + "" + e.getLocalizedMessage();

            // The entry is parsed from its text: -1 shows the add button, and any other number,
            // such as the 0 section marker, shows delete.
            if (Integer.parseInt(getChild(groupPosition, childPosition) + "") != -1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped bar's position is passed, so addSection switches this position's
                    // stored holder to delete.
                    addSection(childPosition);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes items.size() + 1 entries at the same index from both lists: the 0
                    // marker and the section that follows it. With a three-field template,
                    // deleting at 4 turns [0, f, f, f, 0, g, g, g, -1] into [0, f, f, f, -1].
                    for (int j = 0; j < items.size() + 1; j++) {
                        holders.remove(childPosition);
                        sectionItems.get(groupNames.get(0)).remove(childPosition);
                    }
                    sectionItems.toString();
                    // Rebinds the shortened list, then re-measures the list height on a later
                    // main-thread turn.
                    notifyDataSetChanged();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fitListViewHeight(listView, 0);
                        }
                    }, 1);
                }
            });
        }
        convertView.setTag(holder);

        // An empty group gets its first section added once
        if (sectionItems.get(getGroup(groupPosition)).size() == 1) {
            if (initialAddPending) {
                initialAddPending = false;

                addSection(childPosition);
            }
        } else {
            // Any larger or smaller list ends the pending state, so emptying a group later never
            // triggers another automatic add.
            initialAddPending = false;
        }
        return convertView;
    }


    /**
     * Shows a DateTime field stored as "yyyy-MM-dd HH:mm:ss": the date text from index 5, then the
     * AM/PM time. For ar and fa the clock time comes first, then the date text. The row click
     * opens showDateTimeDialog.
     */
    private View bindDateTimeView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_date_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_date, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        if (profileField.getValue() != null) {
            if (!profileField.getValue().equals("")) {
                // Formats only when the type is "DateTime", which is the only type
                // getChildItemView sends here.
                if (profileField.getType().equals("DateTime")) {
                    try {
                        Date date = dateTimeFormat.parse(profileField.getValue());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        Date sDate = calendar.getTime();
                        String description, desArabic = "";
                        if (!language.equals("ar") && !language.equals("fa")) {
                            description = DateFormatUtil.formatDate(sDate).substring(5) + " " + DateFormatUtil.formatAmPm(sDate);
                        } else {
                            desArabic = DateFormatUtil.formatDate(sDate).substring(5);
                            description = DateFormatUtil.formatClockTime(sDate) + " " + desArabic;
                        }
                        holder.description.setText(description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.description.setText("");
            }
        } else {
            holder.description.setText("");
            profileField.setValue("");
        }
        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimeDialog(profileField, holder);
            }
        });
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Inflates the body of the single-date dialog and stores its picker in startDatePicker, which
     * showDateDialog's Select handler reads. The picker starts at the stored date, or at
     * DateFormatUtil.getServerDateTime() when parsing fails. For the dtDOB key it is also capped
     * at that server time, so no future birth date can be picked.
     */
    private View createDatePickerView(LayoutInflater inflater, ProfileField profileField) {
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);
        startDatePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        Date date = null;
        try {
            date = dateFormat.parse(profileField.getValue());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        // A parse failure leaves date null, which selects the server time as the starting point.
        calendar.setTime(date == null ? DateFormatUtil.getServerDateTime() : date);
        startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (profileField.getKey().equals("dtDOB")) {
            // Without a value, a date of birth starts 13 years back
            if (profileField.getValue() != null) {
                if (!profileField.getValue().equals("")) {
                    startDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    // Example: with an empty value and server year Y, the picker opens on the same
                    // month and day in year Y - 13.
                    startDatePicker.updateDate(calendar.get(Calendar.YEAR) - 13, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                startDatePicker.updateDate(calendar.get(Calendar.YEAR) - 13, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            startDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (profileField.getKey().equals("dtDOB")) {
            startDatePicker.setMaxDate(DateFormatUtil.getServerDateTime().getTime());
        }
        if (language.equals("ar") || language.equals("fa")) {
            // 1 is View.LAYOUT_DIRECTION_RTL, used for ar and fa.
            dialogView.setLayoutDirection(1);
        }
        return dialogView;
    }


    /**
     * Fills a Spinner with a blank entry (code "0") followed by the items of the pick-list group
     * that matches the field's group id. For the cmbJobRole key, only items whose parent id equals
     * the secondary value of the same section's cmbJobSpecialization are listed. The selection
     * comes from the shared field's secondary value. Choosing an item writes its code, or null for
     * the blank entry, into both value and secondary value.
     */
    private View bindPickListView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_picklist_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_picklist, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.pickList = (Spinner) convertView.findViewById(R.id.spPicklist);
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }

        ArrayList<PickListItem> list = new ArrayList<>();
        // The blank entry lets the field be cleared; its code "0" is mapped to null on selection.
        PickListItem empty = new PickListItem("0", "");
        list.add(empty);
        for (int j = 0; j < pickListGroups.size(); j++) {
            if (pickListGroups.get(j).getId().equals(String.valueOf(profileField.getGroupId()))) {
                if (profileField.getKey().equals("cmbJobRole")) {
                    // Job roles are filtered by the specialization chosen in the same section
                    ProfileField temp = null;
                    // Found once from the template. For [name, cmbJobSpecialization, cmbJobRole,
                    // start], jobRoleIndex is 2 and jobRoleSpan is 2.
                    if (jobRoleIndex == 0) {
                        int a = items.size();
                        for (int x = 0; x < a; x++) {
                            try {
                                temp = (ProfileField) items.get(x);
                                if (temp.getKey().equals("cmbJobRole")) {
                                    jobRoleIndex = x;
                                    jobRoleSpan = a - x;
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                    // i - jobRoleIndex is the first field of this row's section copy. Continuing
                    // the example, a role at list index 7 scans indices 5 to 8 and stops at the
                    // specialization at 6, which is left in temp.
                    for (int x = i - jobRoleIndex; x < jobRoleSpan + i; x++) {
                        temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(x);
                        if (temp.getKey().equals("cmbJobSpecialization")) {
                            break;
                        }
                    }
                    // Items are matched on parent id against the specialization's secondary value,
                    // which holds its selected code.
                    for (int k = 0; k < pickListGroups.get(j).getItems().size(); k++) {
                        if (pickListGroups.get(j).getItems().get(k).getParentId().equals(temp.getSecondaryValue())) {
                            list.add(pickListGroups.get(j).getItems().get(k));
                        }
                    }
                } else {
                    list.addAll(pickListGroups.get(j).getItems());
                }
                break;
            }
        }


        final ArrayList<PickListItem> itemList = new ArrayList<>(list);
        if (itemList.size() != 0) {
            ArrayAdapter<PickListItem> spinnerAdapter;
            if (language.equals("ar") || language.equals("fa")) {
                // The application context is used for the adapter; the row and dropdown layouts
                // differ for ar and fa.
                spinnerAdapter = new ProfileSpinnerAdapter(activity.getApplicationContext(), R.layout.profile_spinner_dropdown_item_rtl, itemList);
                spinnerAdapter.setDropDownViewResource(R.layout.thick_spinner_row_rtl);
            } else {
                spinnerAdapter = new ProfileSpinnerAdapter(activity.getApplicationContext(), R.layout.profile_spinner_dropdown_item, itemList);
                spinnerAdapter.setDropDownViewResource(R.layout.thick_spinner_row);
            }
            holder.pickList.setAdapter(spinnerAdapter);
            // Selects the first item whose code matches the stored secondary value. With no match,
            // the spinner keeps its first entry. A null secondary value selects the blank entry
            // and normalizes both values to "".
            for (int j = 0; j < itemList.size(); j++) {
                ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
                if (temp.getSecondaryValue() == null) {
                    holder.pickList.setSelection(0);
                    temp.setValue("");
                    temp.setSecondaryValue("");
                    break;
                } else if (temp.getSecondaryValue().equals(itemList.get(j).getCode())) {
                    holder.pickList.setSelection(j);
                    break;
                }

            }
        }

        // Unlike most binders, a null error hides the error view explicitly.
        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        } else {
            holder.errorView.setVisibility(View.GONE);
        }

        holder.pickList.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ProfileField profileField = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
                        try {
                            // The blank entry's code "0" clears both values to null. An item with
                            // a null code lands in the NullPointerException catch with the same
                            // result.
                            if (itemList.get(position).getCode().equals("0")) {
                                profileField.setValue(null);
                                profileField.setSecondaryValue(null);
                            } else {
                                profileField.setValue(itemList.get(position).getCode());
                                profileField.setSecondaryValue(itemList.get(position).getCode());
                            }
                        } catch (NullPointerException e) {
                            profileField.setValue(null);
                            profileField.setSecondaryValue(null);

                        }
                        // Only specialization changes go further, and only outside the selection
                        // guard window.
                        if (!profileField.getKey().equals("cmbJobSpecialization") || !selectionEnabled) {
                            return;
                        }
                        selectionEnabled = false;

                        // A new specialization clears the job role of the same section
                        int a = items.size();
                        ProfileField temp = null;
                        int sectionIndex = 0;
                        int sectionSpan = 0;
                        // The specialization's offset in the template and the number of entries
                        // from there to the end. In the earlier example these are 1 and 3: for a
                        // specialization at list index 6, the scan covers 5 to 8 and clears the
                        // role at 7.
                        for (int x = 0; x < a; x++) {
                            try {
                                temp = (ProfileField) items.get(x);
                                if (temp.getKey().equals("cmbJobSpecialization")) {
                                    sectionSpan = a - x;
                                    sectionIndex = x;
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }

                        for (int x = i - sectionIndex; x < i + sectionSpan; x++) {
                            temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(x);
                            if (temp.getKey().equals("cmbJobRole")) {
                                temp.setValue(null);
                                temp.setSecondaryValue(null);
                                break;
                            }
                        }

                        // Re-enables handling after 1000 ms, long enough to skip the callbacks
                        // fired by the rebind just below.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectionEnabled = true;
                            }
                        }, 1000);
                        // The rebind rebuilds the role spinner, now filtered by the new
                        // specialization code, with its cleared value.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Opens a two-tab date and time dialog. Select zero-pads month, day, hour and minute and
     * stores "yyyy-MM-dd HH:mm:00". DatePicker months are 0-based, so month index 2 becomes "03",
     * and 9:07 becomes "09:07:00". The row text is updated in place without a rebind.
     */
    private void showDateTimeDialog(final ProfileField profileField, final ProfileItemHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DateTimePickerLightBlue);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // The body is inflated with the dialog's own inflater, so it uses the dialog's theme.
        // createDateTimeView also sets startDatePicker and timePicker, which the Select handler
        // reads.
        View convertView = createDateTimeView(dialog.getLayoutInflater(), profileField.getValue());

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        Button btnPositive = (Button) convertView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) convertView.findViewById(R.id.btnNegative);
        tvTitle.setText(languagePrefs.getString("setdatetime", context.getString(R.string.setdatetime)));
        dialog.setView(convertView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        btnPositive.setText(languagePrefs.getString("select", context.getString(R.string.btn_select)));
        btnNegative.setText(languagePrefs.getString("cancel", context.getString(R.string.btn_cancel)));

        btnPositive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s, s1, s2, s3;
                        // getMonth is 0-based; adding 1 gives the calendar month before padding.
                        s = (startDatePicker.getMonth() + 1) + "";

                        if (Integer.parseInt(s) < 10) {
                            s = "0" + s;
                        }
                        s1 = startDatePicker.getDayOfMonth() + "";

                        if (Integer.parseInt(s1) < 10) {
                            s1 = "0" + s1;
                        }
                        s2 = timePicker.getCurrentHour() + "";

                        if (timePicker.getCurrentHour() < 10) {
                            s2 = "0" + timePicker.getCurrentHour();
                        }

                        s3 = timePicker.getCurrentMinute() + "";

                        if (timePicker.getCurrentMinute() < 10) {
                            s3 = "0" + timePicker.getCurrentMinute();
                        }
                        // Seconds are always stored as 00, since the picker has no seconds.
                        String date = startDatePicker.getYear() + "-" + s + "-" + s1 + " " + s2 + ":" + s3 + ":00";
                        profileField.setValue(date);
                        Date tempDate = null;
                        try {
                            tempDate = dateTimeFormat.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        holder.errorView.setVisibility(View.GONE);
                        String description;
                        // The row text is rebuilt from the value just stored, in the same layout
                        // bindDateTimeView uses.
                        if (!language.equals("ar") && !language.equals("fa")) {
                            description = DateFormatUtil.formatDate(tempDate).substring(5) + " " + DateFormatUtil.formatAmPm(tempDate);
                        } else {
                            description = DateFormatUtil.formatClockTime(tempDate) + " " + DateFormatUtil.formatDate(tempDate).substring(5);
                        }
                        holder.description.setText(description);
                        dialog.dismiss();
                    }
                });

        btnNegative.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        // Runs once the window exists, because the picker's width is only known after layout.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                // Match the dialog width to the date picker
                int datePickerWidth = window.findViewById(R.id.date_picker).getWidth();
                lp.width = datePickerWidth;
                window.setAttributes(lp);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Resources.getSystem() reports the full screen width, and the dialog is set to 90% of it:
        // 1080 px gives 972 px.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the two-tab picker body: tab 0 holds the date picker, tab 1 the time picker, and Next
     * jumps to tab 1. The pickers start from DateTimeDefaults and are then moved to the parsed
     * value s, or to the server time when s does not parse.
     */
    private View createDateTimeView(LayoutInflater inflater, String s) {
        View dialogView = inflater.inflate(R.layout.temporary_pass_date_time_picker, null);
        Button btnNext = (Button) dialogView.findViewById(R.id.next_button);
        btnNext.setText(languagePrefs.getString("next", context.getResources().getString(R.string.next)));
        tabHost = (TabHost) dialogView.findViewById(R.id.tab_host);
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("date");
        tab1.setIndicator(languagePrefs.getString("date", context.getResources().getString(R.string.date)));
        tab1.setContent(R.id.date_content);
        tabHost.addTab(tab1);
        // Only the first tab's title color is set here; the second tab is styled right after it is
        // added.
        TextView text = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
        text.setTextColor(context.getResources().getColor(R.color.profile_background));

        TabHost.TabSpec tab2 = tabHost.newTabSpec("time");
        tab2.setIndicator(languagePrefs.getString("time", context.getResources().getString(R.string.time)));
        tab2.setContent(R.id.time_content);
        tabHost.addTab(tab2);
        // The unselected tab gets the base color; the listener below switches colors on each tab
        // change.
        tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#0070AC"));
        TextView text2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        text2.setTextColor(context.getResources().getColor(R.color.profile_background));

        DateTimeDefaults defaults = new DateTimeDefaults();
        startDatePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        startDatePicker.init(defaults.getYear(), defaults.getMonth(), defaults.getDay(), null);
        timePicker.setCurrentHour(defaults.getHour());
        timePicker.setCurrentMinute(defaults.getMinute());


        Date date = null;
        try {
            date = dateTimeFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty or unparsable value opens the pickers at the server time rather than the device
        // clock.
        if (date == null) {
            date = DateFormatUtil.getServerDateTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // init positions the picker, and updateDate then sets the same date again.
        startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        startDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(1);
            }
        });

        if (language.equals("ar") || language.equals("fa")) {
            tabHost.setLayoutDirection(1);
        }

        // On every tab change, all tabs get the base color and the current one the highlight
        // color, so only the current tab stands out.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                int ss = tabHost.getCurrentTab();
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#0070AC"));
                    TextView text = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    text.setTextColor(context.getResources().getColor(R.color.profile_background));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#78bce2"));
                TextView text = (TextView) tabHost.getTabWidget().getChildAt(ss).findViewById(android.R.id.title);
                text.setTextColor(context.getResources().getColor(R.color.profile_background));
            }
        });

        return dialogView;
    }

    /**
     * Builds the date-range picker body: start date in tab 0, end date in tab 1. A value
     * "start,end" sets both pickers; a single date sets both to it; null, "" or "," open both on
     * the server date. The pickers are stored in startDatePicker and endDatePicker for
     * showDateRangeDialog.
     */
    private View createDateRangeView(LayoutInflater inflater, String value, AlertDialog dialog) {
        View dialogView = inflater.inflate(R.layout.profile_date_from_to, null);
        Button btnNext = (Button) dialogView.findViewById(R.id.next_button);
        btnNext.setText(languagePrefs.getString("next", context.getResources().getString(R.string.next)));
        tabHost = (TabHost) dialogView.findViewById(R.id.tab_host);
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("date");
        tab1.setIndicator(languagePrefs.getString("startdate", context.getResources().getString(R.string.startdate)));
        tab1.setContent(R.id.date_content);
        tabHost.addTab(tab1);
        TextView text = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
        text.setTextColor(context.getResources().getColor(R.color.profile_background));

        TabHost.TabSpec tab2 = tabHost.newTabSpec("date2");
        tab2.setIndicator(languagePrefs.getString("enddate", context.getResources().getString(R.string.enddate)));
        tab2.setContent(R.id.date_content_2);
        tabHost.addTab(tab2);
        tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#0070AC"));
        TextView text2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        text2.setTextColor(context.getResources().getColor(R.color.profile_background));

        DateTimeDefaults defaults = new DateTimeDefaults();
        startDatePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        endDatePicker = (DatePicker) dialogView.findViewById(R.id.date_picker2);


        Date date = null;
        Date date2 = null;

        if (value == null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateFormatUtil.getServerDateTime());
            startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            endDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        } else {
            if (value.equals("")
                    || value.equals(",")) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateFormatUtil.getServerDateTime());
                startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                endDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            } else {
                String s1, s2;
                s1 = value.split(",")[0];
                // With no second part, the end picker copies the start. Example: "S" opens both
                // pickers on S.
                s2 = value.split(",").length > 1 ? value.split(",")[1] : s1;
                try {
                    date = dateFormat.parse(s1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date2 = dateFormat.parse(s2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);
                startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                endDatePicker.init(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), null);
            }
        }


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(1);
            }
        });

        if (language.equals("ar") || language.equals("fa")) {
            tabHost.setLayoutDirection(1);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                int ss = tabHost.getCurrentTab();
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#0070AC"));
                    TextView text = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    text.setTextColor(context.getResources().getColor(R.color.profile_background));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#78bce2"));
                TextView text = (TextView) tabHost.getTabWidget().getChildAt(ss).findViewById(android.R.id.title);
                text.setTextColor(context.getResources().getColor(R.color.profile_background));
            }
        });

        return dialogView;
    }

    /**
     * Shows the names of the stored codes joined by commas, in pick-list order rather than stored
     * order. With items A=Red, B=Blue, C=Green and stored "C,A", it shows "Red,Green", or
     * "Green,Red" for ar and fa, where each name is prepended. Tapping the text opens
     * showMultiPickDialog.
     */
    private View bindMultiPickListView(final LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_multipicklist_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_multipicklist, null);
        }

        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        final String[] values = {""};

        if (profileField.getSecondaryValue() != null) {
            if (!profileField.getSecondaryValue().equals("")) {
                String[] items = profileField.getSecondaryValue().split(",");
                ArrayList<PickListItem> list = new ArrayList<>();
                for (int j = 0; j < pickListGroups.size(); j++) {
                    if (pickListGroups.get(j).getId().equals(String.valueOf(profileField.getGroupId()))) {
                        list.addAll(pickListGroups.get(j).getItems());
                        break;
                    }
                }
                // Codes missing from the pick list contribute no name, so "A,Z" with no item Z
                // shows only Red.
                if (list.size() != 0) {
                    for (int x = 0; x < list.size(); x++) {
                        for (int h = 0; h < items.length; h++) {
                            if (list.get(x).getCode().equals(items[h])) {
                                if (values[0].equals("")) {
                                    values[0] = list.get(x).getName();
                                } else {
                                    if (language.equals("ar") || language.equals("fa")) {
                                        values[0] = list.get(x).getName() + "," + values[0];
                                    } else {
                                        values[0] = values[0] + "," + list.get(x).getName();
                                    }
                                }
                            }
                        }
                    }
                }

                holder.description.setText(values[0]);
            } else {
                holder.description.setText("");
            }
        } else {
            holder.description.setText("");
            profileField.setValue("");
        }
        // Copies the secondary value into value, so both carry the same comma-joined codes; a null
        // secondary value leaves value null.
        profileField.setValue(profileField.getSecondaryValue());

        if (profileField.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(profileField.getError());
        }
        holder.description.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMultiPickDialog(inflater, holder, profileField, i);
                    }
                });

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Shows a DateFromTo field: "start,end" becomes "start - end", or "end - start" for ar and fa,
     * and a value with only a start shows that date alone. "" and "," show nothing, and null is
     * normalized to "". The row click opens showDateRangeDialog.
     */
    private View bindDateRangeView(LayoutInflater inflater, View v, final ProfileItemHolder holder, final ProfileField profileField, final int i) {
        View convertView = null;
        if (language.equals("ar") || language.equals("fa")) {
            convertView = inflater.inflate(R.layout.profile_item_date_rtl, null);
        } else {
            convertView = inflater.inflate(R.layout.profile_item_date, null);
        }
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.requiredLabel = (TextView) convertView.findViewById(R.id.tvRequired);
        holder.errorView = (TextView) convertView.findViewById(R.id.tvNameError);
        if (profileField.isRequired()) {
            holder.requiredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.requiredLabel.setVisibility(View.GONE);
        }
        holder.title.setText(profileField.getLabel());
        holder.title.setAllCaps(true);
        if (profileField.getValue() != null) {
            if (!profileField.getValue().equals("")
                    && !profileField.getValue().equals(",")) {
                // The value holds "start,end"
                String s1, s2;
                Date date = null;
                Date date2 = null;
                s1 = profileField.getValue().split(",")[0];
                // A value with no second part uses "", which fails to parse, leaves date2 null and
                // selects the single-date branch.
                s2 = profileField.getValue().split(",").length > 1 ? profileField.getValue().split(",")[1] : "";
                try {
                    date = dateFormat.parse(s1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date2 = dateFormat.parse(s2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String description;
                if (date2 == null && date != null) {
                    description = DateFormatUtil.formatDate(date).substring(5);
                } else if (!language.equals("ar") && !language.equals("fa")) {
                    description = DateFormatUtil.formatDate(date).substring(5) + " - " + DateFormatUtil.formatDate(date2).substring(5);
                } else {
                    description = DateFormatUtil.formatDate(date2).substring(5) + " - " + DateFormatUtil.formatDate(date).substring(5);
                }
                holder.description.setText(description);
            } else {
                holder.description.setText("");
            }
        } else {
            holder.description.setText("");
            profileField.setValue("");
        }
        ProfileField temp = (ProfileField) sectionItems.get(groupNames.get(0)).get(i);
        if (temp.getError() != null) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(temp.getError());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangeDialog(profileField, holder);
            }
        });

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Opens the single-date dialog. Select zero-pads month (picker month + 1) and day, stores
     * "yyyy-MM-dd" in the field, hides the error and shows the formatted date from index 5. Cancel
     * only dismisses.
     */
    private void showDateDialog(final ProfileField profileField, final ProfileItemHolder holder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DateTimePickerLightBlue);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        View convertView = createDatePickerView(dialog.getLayoutInflater(), profileField);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        Button btnPositive = (Button) convertView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) convertView.findViewById(R.id.btnNegative);

        tvTitle.setText(languagePrefs.getString("selectadate", context.getString(R.string.selectadate)));
        tvTitle.setVisibility(View.VISIBLE);
        dialog.setView(convertView);
        btnPositive.setText(languagePrefs.getString("select", context.getString(R.string.btn_select)));
        btnNegative.setText(languagePrefs.getString("cancel", context.getString(R.string.btn_cancel)));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        btnPositive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s, s1;

                        s = (startDatePicker.getMonth() + 1) + "";
                        if (Integer.parseInt(s) < 10) {
                            s = "0" + s;
                        }
                        s1 = startDatePicker.getDayOfMonth() + "";

                        if (Integer.parseInt(s1) < 10) {
                            s1 = "0" + s1;
                        }

                        Date date = null;
                        try {
                            date = dateFormat.parse(startDatePicker.getYear() + "-" + s + "-" + s1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        holder.errorView.setVisibility(View.GONE);
                        String dateTime = startDatePicker.getYear() + "-" + s + "-" + s1;
                        profileField.setValue(dateTime);
                        String description;
                        // The row text uses the same index-5 slice of DateFormatUtil.formatDate as
                        // bindDateView.
                        description = DateFormatUtil.formatDate(date).substring(5);
                        holder.description.setText(description);
                        dialog.dismiss();
                    }
                });

        btnNegative.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                // Match the dialog width to the date picker
                int datePickerWidth = window.findViewById(R.id.date_picker).getWidth();
                lp.width = datePickerWidth;
                window.setAttributes(lp);

                // ar and fa also switch the whole dialog to right-to-left, not just its body.
                if (language.equals("ar") || language.equals("fa")) {
                    dialog.getWindow().getDecorView().setLayoutDirection(1);
                }
            }
        });

        dialog.show();

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the date-range dialog. Select builds both dates from the two pickers. An end date
     * before the start keeps the dialog open and shows a toast; equal dates are accepted, because
     * compareTo returns 0. On success the field gets "start,end", with both halves zero-padded as
     * "yyyy-MM-dd".
     */
    private void showDateRangeDialog(final ProfileField profileField, final ProfileItemHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DateTimePickerLightBlue);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        View convertView = createDateRangeView(dialog.getLayoutInflater(), profileField.getValue(), dialog);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        Button btnPositive = (Button) convertView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) convertView.findViewById(R.id.btnNegative);

        tvTitle.setText(languagePrefs.getString("selectadate", context.getString(R.string.selectadate)));
        dialog.setView(convertView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        btnPositive.setText(languagePrefs.getString("select", context.getString(R.string.btn_select)));
        btnNegative.setText(languagePrefs.getString("cancel", context.getString(R.string.btn_cancel)));

        btnPositive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s1, s2, s3, s4;
                        // Each part is padded to two digits: month index 2 and day 5 give "03" and
                        // "05".
                        s1 = (startDatePicker.getMonth() + 1) + "";

                        if (Integer.parseInt(s1) < 10) {
                            s1 = "0" + s1;
                        }
                        s2 = startDatePicker.getDayOfMonth() + "";

                        if (Integer.parseInt(s2) < 10) {
                            s2 = "0" + s2;
                        }
                        s3 = (endDatePicker.getMonth() + 1) + "";

                        if (Integer.parseInt(s3) < 10) {
                            s3 = "0" + s3;
                        }
                        s4 = endDatePicker.getDayOfMonth() + "";

                        if (Integer.parseInt(s4) < 10) {
                            s4 = "0" + s4;
                        }
                        Date date = null;
                        Date date2 = null;


                        try {
                            date = dateFormat.parse(startDatePicker.getYear() + "-" + s1 + "-" + s2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            date2 = dateFormat.parse(endDatePicker.getYear() + "-" + s3 + "-" + s4);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The end date may not be before the start date
                        if (date2.compareTo(date) < 0) {
                            Toast.makeText(context, languagePrefs.getString("report_selectdate_error", context.getResources().getString(R.string.report_selectdate_error)), Toast.LENGTH_SHORT).show();
                        } else {
                            holder.errorView.setVisibility(View.GONE);
                            String dateTime = startDatePicker.getYear() + "-" + s1 + "-" + s2 + "," + endDatePicker.getYear() + "-" + s3 + "-" + s4;
                            profileField.setValue(dateTime);
                            String description;
                            // The row text follows the same order rules as bindDateRangeView:
                            // reversed for ar and fa.
                            if (!language.equals("ar") && !language.equals("fa")) {
                                description = DateFormatUtil.formatDate(date).substring(5) + " - " + DateFormatUtil.formatDate(date2).substring(5);
                            } else {
                                description = DateFormatUtil.formatDate(date2).substring(5) + " - " + DateFormatUtil.formatDate(date).substring(5);
                            }
                            holder.description.setText(description);
                            dialog.dismiss();
                        }
                    }
                });

        btnNegative.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                // Match the dialog width to the date picker
                int datePickerWidth = window.findViewById(R.id.date_picker).getWidth();
                lp.width = datePickerWidth;
                window.setAttributes(lp);
                if (language.equals("ar") || language.equals("fa")) {
                    dialog.getWindow().getDecorView().setLayoutDirection(1);
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks the list up by group name, so getChildItemView and fitListViewHeight see the same
        // mixed list of fields and markers.
        return sectionItems.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and so shift when sections are added or deleted, consistent with
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getGroup(int i) {
        return groupNames.get(i);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled header through its GroupHolder tag. The freshly created holder is
        // replaced by the tagged one in that case.
        GroupHolder holder = new GroupHolder();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (language.equals("ar") || language.equals("fa")) {
                convertView = infalInflater.inflate(R.layout.profile_parent_rtl, null);
            } else {
                convertView = infalInflater.inflate(R.layout.profile_parent, null);
            }
            holder.sectionName = (TextView) convertView.findViewById(R.id.tvSectionName);
            holder.arrow = (ImageView) convertView.findViewById(R.id.section_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The arrow is hidden for every group; empty groups also get the dash image.
        holder.arrow.setVisibility(View.INVISIBLE);
        if (sectionItems.get((String) getGroup(groupPosition)).size() == 0) {
            holder.arrow.setImageResource(R.drawable.icn_dash);
        }
        holder.sectionName.setText((String) getGroup(groupPosition));
        holder.sectionName.setAllCaps(true);

        return convertView;
    }

    @Override
    public int getChildItemCount(int i) {
        // Markers count as children, so an empty form still has its add bar.
        return sectionItems.get(getGroup(i)).size();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    /**
     * Must follow a tap on an attachment pick icon, which sets currentHolder and currentPosition.
     * Certificates go straight to uploadCertificate. Otherwise the folder follows category, and
     * categories not listed leave it "". Files of 10 MB or more must have an image MIME type
     * guessed from the name. Accepted files switch the row to download and delete and store the
     * generated file name in the field while the upload continues.
     */
    public void onFileSelected(String filePath, boolean isCertificate) {
        currentHolder.errorView.setVisibility(View.GONE);
        if (isCertificate) {
            uploadCertificate(filePath);
        } else {
            // A random UUID is the uploaded file's base name, so every upload gets a fresh key in
            // its folder.
            String postfix = UUID.randomUUID().toString();
            String folder = "";
            if (category.equals("Certifications")) {
                folder = "CertificationsCertificate";
            } else if (category.equals("Education")) {
                folder = "EducationCertificate";
            } else if (category.equals("Skills")) {
                folder = "SkillCertificate";
            }
            try {
                File file = new File(filePath);
                // Integer division truncates: 10,485,759 bytes gives 9 and passes, while
                // 10,485,760 gives 10 and gets the type check. A 12 MB "scan.jpg" is guessed as
                // image/jpeg and uploaded; a 12 MB "cv.pdf" gets the size message with @NUM@
                // replaced by 10.
                long fileSize = file.length() / 1024 / 1024;
                // Files of 10 MB or more are only accepted when they are images
                if (fileSize >= 10) {
                    String mimeType = URLConnection.guessContentTypeFromName(filePath);
                    if (mimeType != null && mimeType.startsWith("image")) {
                        try {
                            String link = uploadFile(postfix, filePath, folder);
                            currentHolder.iconLayout.setVisibility(View.GONE);
                            currentHolder.downloadLayout.setVisibility(View.VISIBLE);
                            currentHolder.deleteLayout.setVisibility(View.VISIBLE);
                            ((ProfileField) sectionItems.get(groupNames.get(0)).get(currentPosition)).setValue(link);
                            currentHolder.attachmentName = link;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The indicator is hidden before the rejection message, so the window
                        // accepts touches again.
                        setLoading(false);
                        String message = languagePrefs.getString("msg_filesize_exceed_num", activity.getString(R.string.msg_filesize_exceed_num)).replace("@NUM@", "10");
                        dialogHelper.showMessageDialog(editProfileTitle, message, DialogHelper.STYLE_COMPACT, new DialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                            }

                            @Override
                            public void onCancel2() {
                            }
                        });
                    }
                } else {
                    String link = uploadFile(postfix, filePath, folder);
                    currentHolder.iconLayout.setVisibility(View.GONE);
                    currentHolder.downloadLayout.setVisibility(View.VISIBLE);
                    currentHolder.deleteLayout.setVisibility(View.VISIBLE);
                    ((ProfileField) sectionItems.get(groupNames.get(0)).get(currentPosition)).setValue(link);
                    currentHolder.attachmentName = link;
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLoading(false);
            }
        }
    }

    /**
     * Same folder choice and row update as onFileSelected, but with no size check.
     */
    private void uploadCertificate(String filePath) {

        try {
            String postfix = UUID.randomUUID().toString();
            String folder = "";
            if (category.equals("Certifications")) {
                folder = "CertificationsCertificate";
            } else if (category.equals("Education")) {
                folder = "EducationCertificate";
            } else if (category.equals("Skills")) {
                folder = "SkillCertificate";
            }
            try {
                String link = uploadFile(postfix, filePath, folder);
                currentHolder.iconLayout.setVisibility(View.GONE);
                currentHolder.downloadLayout.setVisibility(View.VISIBLE);
                currentHolder.deleteLayout.setVisibility(View.VISIBLE);
                currentHolder.attachmentName = link;
                ((ProfileField) sectionItems.get(groupNames.get(0)).get(currentPosition)).setValue(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports transfer outcomes back to the adapter: completion or an error hides the loading
     * indicator. An error also clears every field in the first group's list whose value is the
     * file name at the end of the transfer key, then rebinds, so the row shows the pick icon
     * again.
     */
    private class UploadProgressListener implements TransferListener {

        @Override
        public void onError(int id, Exception ex) {
            String message = "Error during upload: " + id;
            setLoading(false);
            TransferObserver failed = transferUtility.getTransferById(id);
            // A transfer the utility no longer knows yields no key, and then no field is cleared.
            String key = failed != null ? failed.getKey() : null;
            if (key != null) {
                for (Object item : sectionItems.get(groupNames.get(0))) {
                    // Example: key "EducationCertificate/x.pdf" matches a field holding "x.pdf".
                    // An empty value matches only a key ending in "/".
                    if (item instanceof ProfileField && key.endsWith("/" + ((ProfileField) item).getValue())) {
                        ((ProfileField) item).setValue("");
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            String message = "onProgressChanged: " + id;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            String message = "onStateChanged: " + id;

            // Other states, including in-progress and paused, leave the indicator as it is.
            if (state.toString().equals("COMPLETED")) {
                setLoading(false);
            }
        }
    }

    /**
     * Shows or hides the loading indicator and blocks or restores touch on the activity window
     * with FLAG_NOT_TOUCHABLE, so the form gets no touch events while loading. Visibility changes
     * are posted to the UI thread; the window flags change on the calling thread.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            });
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Chooses the bucket from the app preferences: demo accounts and one configured test server
     * share one bucket, and every other server uses another. The object key is folder/fileName and
     * every upload is public-read. Each observer is kept in uploads and given an
     * UploadProgressListener, so errors and completion reach this adapter.
     */
    private void uploadToS3(String folder, String fileName, File file) {
        TransferObserver observer;
        if (appPrefs.getBoolean("isdemo", false)) {
            observer = transferUtility.upload(
                    "static.example",
                    folder + "/" + fileName,
                    file, CannedAccessControlList.PublicRead
            );
        } else {
            // The server name is compared case-insensitively; a missing preference defaults to ""
            // and selects the last bucket.
            if (appPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.example")) {
                observer = transferUtility.upload(
                        "static.example",
                        folder + "/" + fileName,
                        file, CannedAccessControlList.PublicRead
                );
            } else {
                observer = transferUtility.upload(
                        "files.example",
                        folder + "/" + fileName,
                        file, CannedAccessControlList.PublicRead
                );
            }

        }
        uploads.add(observer);
        observer.setTransferListener(new UploadProgressListener());


    }

    /**
     * Header views, cached in the header's tag so getGroupView can reuse them.
     */
    class GroupHolder {
        TextView sectionName;
        ImageView arrow;
    }

    /**
     * One row's views. Each bind method fills only the views its layout has, so the others stay
     * null for that row. The attachment fields, listener and onClick serve attachment rows only.
     */
    class ProfileItemHolder implements View.OnClickListener {
        LinearLayout container;
        TextView title;
        TextView description;
        TextView requiredLabel;
        LinearLayout addDeleteBar;
        ImageView addButton;
        ImageView deleteButton;
        TextView errorView;
        TextView lengthView;
        EditTextPicker input;
        Spinner pickList;
        CheckBox checkBox;
        LinearLayout attachmentRow;
        String attachmentName;
        LinearLayout iconLayout;
        LinearLayout downloadLayout;
        LinearLayout deleteLayout;

        AttachmentListener listener;

        /**
         * The attachmentName argument is not stored. Download taps report the attachmentName
         * field, which the binding and upload code assign directly.
         */
        public void setListener(AttachmentListener listener, String attachmentName) {
            this.listener = listener;
            downloadLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // A download tap reports the adapter's current category together with this row's
            // attachment name.
            if (downloadLayout.getId() == id) {
                listener.onDownload(category, attachmentName);
            }

            if (iconLayout.getId() == id) {
                listener.onDelete();
            }

        }
    }


    /**
     * Implemented by the host. onDelete is called when an attachment row's pick icon is tapped,
     * after the adapter records which row will receive the file; onDownload is called when the
     * download icon is tapped.
     */
    public interface AttachmentListener {
        void onDelete();

        void onDownload(String category, String attachmentName);
    }
}
