package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import com.pelvedor.timetecandroid.object.ListItem;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;

/**
 * Shows the notification list and its detail view. Back navigation and span clicks are handled
 * here; the adapters call back into this fragment.
 */
public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    public static LinearLayout detailLayout;
    public static boolean detailListShown;
    private String defaultTitle;
    private String undoText;
    private String subtitleText;
    private int permissionStatus;
    private Snackbar permissionSnackbar;
    private String attendanceTitle;
    private FloatingActionButton memoFab;
    private String messageText;
    private String dateText;
    private SharedPreferences preferences;
    private SharedPreferences languagePrefs;
    private String statusText;
    private String typeText;
    private View rootView;
    private SQLiteDatabase database;
    private Context context;
    private LinearLayout menuLayout;
    private LinearLayout filterLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout previewLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private SwipeRefreshLayout listRefreshLayout;
    private SwipeRefreshLayout detailRefreshLayout;
    private SearchView searchView;
    private MainActivity mainActivity;
    public ImageView imageView;
    private ClockingRemarkDialog dialogHelper;
    private TextView messageView;
    private ArrayList<DashboardRecord> recipientRecords;
    private String permission;
    private ListView listView;
    private String permissionNotGrantedText;
    private String permissionGrantedText;
    private String permissionDeniedText;
    private View headerView;
    private String detailsText;
    private ArrayList<NotificationItem> notificationItems;
    private String neverAskAgainText;
    private String askAgainText;
    private String grantText;
    private String turnOnText;
    private String confirmText;
    private int currentTab;
    private int previousTab;
    private boolean selectionMode;
    private boolean editMode;
    private boolean memoAllowed;
    private boolean needsReset;
    private Boolean pendingReload;
    private Boolean isFilterApplied;
    private Boolean isSortApplied;
    private Boolean isDateSelected;
    private Boolean isTypeSelected;
    private Boolean isStatusSelected;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again here instead of reading grantResults; 0 is
        // PackageManager.PERMISSION_GRANTED.
        this.permissionStatus = ContextCompat.checkSelfPermission(getActivity(), this.permission);
        this.permissionDeniedText = this.languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        this.permissionNotGrantedText = this.languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        this.permissionGrantedText = this.languagePrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        // The stored text may hold a literal backslash followed by n; this turns each such pair
        // into a real line break before it reaches the dialog.
        this.neverAskAgainText = this.languagePrefs.getString("permission_neveraskagain_photo", getResources().getString(R.string.permission_neveraskagain_photo)).replaceAll("\\\\n", "\\\n");
        this.askAgainText = this.languagePrefs.getString("permission_askagain_photo", getResources().getString(R.string.permission_askagain_photo));
        this.grantText = this.languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        this.turnOnText = this.languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        this.confirmText = this.languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        this.detailsText = this.languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        this.undoText = this.languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));
        if (this.permissionStatus != 0) {
            // With the permission still denied, false here means the system will not show its own
            // prompt again, so only the settings route is offered.
            if (!shouldShowRequestPermissionRationale(this.permission)) {
                if (requestCode == 0 && requestCode == 1) {
                    showPermissionDialog(this.neverAskAgainText, this.turnOnText, "neveraskagain");
                } else {
                    // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays up until the delayed
                    // dismiss in the callback below closes it after 3000 ms.
                    Snackbar snackbar = Snackbar.make(this.rootView, this.permissionNotGrantedText, -2);
                    this.permissionSnackbar = snackbar;
                    snackbar.setAction(this.detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationFragment notificationFragment = NotificationFragment.this;
                            notificationFragment.showPermissionDialog(notificationFragment.neverAskAgainText, notificationFragment.turnOnText, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    this.permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownSnackbar) {
                            // Auto-dismiss the indefinite snackbar a few seconds after it appears
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationFragment.this.permissionSnackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                }
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(this.permission)) {
                showPermissionDialog(this.askAgainText, this.grantText, "askagain");
            }
            // Views and data are refreshed whether or not access was granted, so the list still
            // loads without the permission.
            updateViews();
            refreshData();
        } else {
            // -1 is Snackbar.LENGTH_SHORT.
            Snackbar.make(this.rootView, this.permissionGrantedText, -1).show();
            updateViews();
            refreshData();
        }
    }

    // Back navigation: closes the topmost open panel, otherwise hands back to the activity
    public void onBackPressed() {
        // Visibility 0 is View.VISIBLE; the title is reset only when no overlay panel is open, and
        // -1 stores "no selected position".
        if (this.mainActivity.titleText.getText() != this.defaultTitle && this.menuLayout.getVisibility() != 0 && this.filterLayout.getVisibility() != 0 && this.attachmentLayout.getVisibility() != 0 && this.previewLayout.getVisibility() != 0) {
            this.mainActivity.titleText.setText(this.defaultTitle);
            this.preferences.edit().putString("strtitle", this.defaultTitle).apply();
            this.pendingReload = Boolean.FALSE;
            this.preferences.edit().putInt("selectedposition", -1).apply();
        }
        // Panels are closed one per press, in the order menu, filter, attachment, preview, then
        // the detail view; each branch returns so a single back press never closes two layers.
        if (this.menuLayout.getVisibility() == 0) {
            // Visibility 4 is View.INVISIBLE.
            if (MainActivity.toolbarActionIcon.getVisibility() == 4 && this.preferences.getBoolean("notificationmenulist", false)) {
                this.mainActivity.titleText.setText(this.defaultTitle);
                this.preferences.edit().putString("strtitle", this.defaultTitle).apply();
            }
            if (this.mainActivity.titleText.getText().toString().equals(this.attendanceTitle) && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(0);
            }
            detailListShown = false;
            this.menuLayout.setVisibility(8);
            detailLayout.setVisibility(0);
            // Closing a panel returns to the tab that was active before it opened.
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(detailLayout.getWindowToken(), 0);
            this.detailRefreshLayout.setEnabled(true);
            return;
        }
        if (this.filterLayout.getVisibility() == 0) {
            this.filterLayout.setVisibility(8);
            detailLayout.setVisibility(0);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(detailLayout.getWindowToken(), 0);
            this.detailRefreshLayout.setEnabled(true);
            return;
        }
        if (this.attachmentLayout.getVisibility() == 0) {
            this.attachmentLayout.setVisibility(8);
            detailLayout.setVisibility(0);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            if (!NotificationItem.hideSettingsIcon && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(0);
            }
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(detailLayout.getWindowToken(), 0);
            this.detailRefreshLayout.setEnabled(true);
            return;
        }
        if (this.previewLayout.getVisibility() == 0) {
            this.previewLayout.setVisibility(8);
            detailLayout.setVisibility(0);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            if (!NotificationItem.hideSettingsIcon && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(0);
            }
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(detailLayout.getWindowToken(), 0);
            this.detailRefreshLayout.setEnabled(true);
            return;
        }
        if (detailLayout.getVisibility() == 0) {
            // A stored value that is not a number makes parseInt throw; a missing key counts as
            // the new structure ("1").
            if (Integer.parseInt(this.preferences.getString("IsNewStructure", "1")) == 0) {
                // On the old structure the memo button depends only on memoAllowed; otherwise it
                // needs a system role and ismemoenable set to 1.
                if (this.memoAllowed) {
                    this.memoFab.setVisibility(0);
                }
            } else if (this.preferences.getBoolean("issystemrole", false) && this.preferences.getInt("ismemoenable", 0) == 1) {
                this.memoFab.setVisibility(0);
            }
            // A one-shot reset: tab and data reload, previousTab returns to 0 and every filter and
            // sort flag is cleared.
            if (this.needsReset) {
                this.needsReset = false;
                selectTab(this.currentTab);
                refreshData();
                this.previousTab = 0;
                Boolean noFilter = Boolean.FALSE;
                this.isFilterApplied = noFilter;
                this.isSortApplied = noFilter;
                this.isDateSelected = noFilter;
                this.isTypeSelected = noFilter;
                this.isStatusSelected = noFilter;
            }
            this.preferences.edit().putBoolean("notificationmenulist", false).apply();
            MainActivity.toolbarActionIcon.setVisibility(0);
            MainActivity.toolbarActionIcon.setImageResource(R.drawable.ic_gridview);
            this.listView.setEnabled(true);
            this.selectionMode = false;
            this.editMode = false;
            if (this.searchView.getQuery().length() > 0) {
                this.searchView.setQuery("", false);
                this.searchView.setIconified(true);
            }
            // pendingReload is a boxed Boolean and is unboxed here only when currentTab is 1, so
            // it must be non-null by then or this throws.
            if (this.currentTab == 1 && this.pendingReload) {
                selectTab(this.currentTab);
                reloadList();
                this.pendingReload = Boolean.FALSE;
                this.searchView.setQuery("", false);
                this.searchView.clearFocus();
            }
            // Leaving the detail view also clears the static hideSettingsIcon flag, so the next
            // detail view starts with the settings icon allowed again.
            detailLayout.setVisibility(8);
            NotificationItem.hideSettingsIcon = false;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_menu);
            this.listView.setEnabled(true);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        // Nothing of this fragment is open, so the activity handles the back press.
        this.mainActivity.handleBack();
    }

    @Override
    public void onItemClick(int position, ItemClickEvent event, ListItem item) {
        // Only the id, title and type of the event are passed on; position and item are not used.
        sendNotification(event.id, event.title, event.type);
    }

    /**
     * Holds one clickable span and the start and end offsets it covers in text.
     */
    class HighlightSpan {
        CharSequence text;
        ClickableLinkSpan span;
        int start;
        int end;
    }

    /**
     * A link inside notification text that keeps both the displayed text and its target.
     */
    public class ClickableLinkSpan extends ClickableSpan {
        private String linkText;
        private String target;

        public ClickableLinkSpan(String linkText, String target) {
            this.linkText = linkText;
            this.target = target;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Links use the app's blue with no underline.
            textPaint.setColor(NotificationFragment.this.context.getResources().getColor(R.color.clickable_blue));
            textPaint.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // A link whose text contains the localized "others" word opens the full recipient
            // list; any other link goes to onSpanClick.
            if (this.linkText.contains(NotificationFragment.this.languagePrefs.getString("others", NotificationFragment.this.getResources().getString(R.string.others)))) {
                ArrayList<DashboardRecord> arrayList = new ArrayList<>();
                for (int i = 0; i < NotificationFragment.this.recipientRecords.size(); i++) {
                    DashboardRecord dashboardRecord = NotificationFragment.this.recipientRecords.get(i);
                    // The records are edited in place, so the same objects in recipientRecords
                    // keep these changed fields after the dialog.
                    dashboardRecord.ownerName = "";
                    dashboardRecord.colorHex = dashboardRecord.detailOne;
                    dashboardRecord.iconName = "";
                    arrayList.add(dashboardRecord);
                }
                // The title is the count plus the localized word, e.g. 3 records give "3 "
                // followed by the recipient text.
                NotificationFragment.this.dialogHelper.showHtmlListDialog(String.valueOf(NotificationFragment.this.recipientRecords.size()) + " " + NotificationFragment.this.languagePrefs.getString("recipient", NotificationFragment.this.context.getResources().getString(R.string.recipient)), arrayList, NotificationFragment.this.getActivity(), new ClockingRemarkDialog.DismissCallback() {
                    @Override
                    public void onDismiss2() {
                        // nothing to do when the recipient list is closed
                    }
                });
            } else {
                NotificationFragment.this.onSpanClick(view, this.linkText, this.target);
            }
        }
    }
}
