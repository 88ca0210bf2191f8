package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.RequestApprovalAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DetailRecord;
import listeners.ScrollListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Approval request list with a batch-select mode. The shared option button in MainActivity
 * switches between the batch icon and the save icon. Its tag holds the current icon's resource id,
 * and the logic here reads that tag to decide what a press or back press does.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.e_2 {

    private SharedPreferences appPrefs;
    private SharedPreferences userPrefs;
    private String dateFormatLabel;

    private LocalizedDateFormatter dateFormatter;
    private MainActivity mainActivity;
    private View rootView;

    private ListView listView;
    private RequestApprovalAdapter adapter;
    private ProgressBar loadingBar;
    private ProgressBar actionBar;

    private Button approvalActionButton;

    // Icon resources for the action button
    public static int saveIcon = R.drawable.icn_save;
    public static int batchIconRes = R.drawable.icn_batch;
    public static int menuIcon = R.drawable.ic_menu;
    public static int exitIcon = R.drawable.ic_exit;

    private int pageIndex;

    public LinearLayout detailLayout = null;

    private ScrollListener listener;
    public List<ApprovalRequest> approvalItems = null;
    public List<ApprovalRequest> approverList = null;

    private boolean isLoading;
    private boolean hasPendingRequest;

    private String username;
    private String md5Password;
    private EditText commentEdit;
    private String selectedAutoNos;
    private String approvalComment;

    private DetailRecord buzzRecord;
    private int selectableCount;

    public static boolean hasCheckedItems = false;

    private int selectedCount;
    private boolean isBatchMode;

    private LinearLayout approvalContainer;
    private LinearLayout commentLayout;
    private LinearLayout batchLayout;
    private CheckBox selectAllCheckBox;
    private SwipeRefreshLayout refreshLayout;

    private String alertTitle;
    private String noRequestMsg;

    private String approvalId;
    private String approvalCode;
    private String commentHint;
    private String approvalLabel;

    private Button rejectTextButton;
    private Button approveTextButton;
    private String allStatusText;
    private String allTypeText;

    private boolean hasTypeFilter;
    private boolean hasStatusFilter;

    private TextView approverNameView;
    private TextView youView;
    private TextView cancelInvalidView;
    private ImageView userPhotoView;
    private String pendingCode;

    private ServerConnector apiClient;
    private ClockingRemarkDialog dialogHelper;

    private String buzzMessage;
    private String requestId;
    private String approverAutoNo;
    private com.google.android.gms.maps.c_2 googleMap;
    private boolean batchMode = false;
    private ArrayList<DashboardRecord> dashboardRecords;
    private String approvedLabel;
    private boolean isRefreshing;
    private boolean hasStoragePermission = true;

    public void setBatchModeVisible(boolean show) {
        if (show) {
            batchLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setCheckable(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            batchLayout.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            if (adapter != null) {
                adapter.setCheckable(false);
                adapter.notifyDataSetChanged();
            }
            updateSelection(false);
        }
    }

    /**
     * Returns whether any item is approvable (flag "1") while the list container is shown. It does
     * not check whether any item is ticked. It also recounts selectableCount, which
     * updateSelection compares against. For example, 5 items with 3 approvable and 2 ticked give
     * selectableCount 3, untick select-all, and return true.
     */
    public boolean hasCheckedItems() {
        selectableCount = 0;
        boolean hasChecked = false;

        for (int i = 0; i < approvalItems.size(); i++) {
            if (approvalItems.get(i).approvableFlag.equals("1")) {
                ++selectableCount;
                hasChecked = true;
            }
        }

        if (approvalContainer.getVisibility() == View.VISIBLE) {
            if (selectedCount != 0 && selectedCount != selectableCount) {
                selectAllCheckBox.setChecked(false);
            }
            return hasChecked;
        }
        return false;
    }

    /**
     * A value of 0 keeps the current icon and tag. Image and tag are set together because later
     * checks cast the tag to Integer.
     */
    public void updateActionIcon(int iconRes) {
        if (iconRes != 0) {
            MainActivity.contentOptionButton.setImageResource(iconRes);
            MainActivity.contentOptionButton.setTag(iconRes);
        }
        // Showing the batch icon means batch mode has ended.
        if (iconRes == batchIconRes) {
            isBatchMode = false;
        }

        hasCheckedItems = hasCheckedItems();

        if (hasCheckedItems) {
            MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            MainActivity.contentOptionButton.setClickable(true);
            MainActivity.contentOptionButton.setEnabled(true);
            MainActivity.contentOptionButton.setAlpha(1.0f);
            // The save icon means batch mode is active, so the menu icon becomes an exit icon.
            if (((Integer) MainActivity.contentOptionButton.getTag()).intValue() == saveIcon) {
                mainActivity.contentMenuIcon.setImageResource(exitIcon);
            } else {
                this.mainActivity.contentMenuIcon.setImageResource(menuIcon);
            }
        } else {
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            this.mainActivity.contentMenuIcon.setImageResource(menuIcon);
        }
    }

    /**
     * Back closes things in order: the detail view first, then batch mode, then the activity's own
     * back handling.
     */
    public void handleBack() {
        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            approvalContainer.setVisibility(View.VISIBLE);
            mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
            mainActivity.contentTitleView.setText(appPrefs.getString("approval", getResources().getString(R.string.requestapproval)));
            updateActionIcon(0);
        } else {
            if (MainActivity.contentOptionButton.getVisibility() == View.VISIBLE
                    && ((Integer) MainActivity.contentOptionButton.getTag()).intValue() == saveIcon) {
                // The batch icon is restored before the batch layout is hidden.
                // setBatchModeVisible(false) then clears every tick through
                // updateSelection(false).
                updateActionIcon(batchIconRes);
                setBatchModeVisible(false);
            } else {
                mainActivity.handleBack();
            }
        }
    }

    /**
     * The first press, on the batch icon, enters batch mode. A press on the save icon submits the
     * selection, or warns when nothing is selected.
     */
    public void onApproveClicked() {

        if (((Integer) MainActivity.contentOptionButton.getTag()).intValue() == batchIconRes) {
            MainActivity.contentOptionButton.setImageResource(saveIcon);
            MainActivity.contentOptionButton.setTag(saveIcon);
            mainActivity.contentMenuIcon.setImageResource(exitIcon);
            setBatchModeVisible(true);
            isBatchMode = true;
        } else {
            if (selectedAutoNos.equals("") && selectedAutoNos != null) {
                dialogHelper.showConfirmDialog(alertTitle, noRequestMsg,
                        ClockingRemarkDialog.DEFAULT_ICON,
                        new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });
            } else {
                dialogHelper.showRemarkDialog(approvalId, approvalCode,
                        commentHint, ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.OnTextSubmitListener() {
                    @Override
                    public void onRemarkSubmit(String remark) {
                        dialogHelper.dismiss();
                        // Stored in a field because submitBatchApproval reads the comment from
                        // there.
                        approvalComment = remark;
                        submitBatchApproval();
                    }
                });
            }
        }
    }

    /**
     * A null argument keeps every item's checked flag and only recomputes the summary. True or
     * false is applied to approvable items only. Ticked autoNos are joined with ", ", so items 12
     * and 15 give "12, 15" and selectedCount 2.
     */
    public void updateSelection(Boolean checked) {
        selectedAutoNos = "";
        selectedCount = 0;

        for (int i = 0; i < approvalItems.size(); i++) {
            if (checked != null && approvalItems.get(i).approvableFlag.equals("1")) {
                approvalItems.get(i).checked = checked.booleanValue();
            }

            if (approvalItems.get(i).checked) {
                if (!selectedAutoNos.equals("")) {
                    selectedAutoNos += ", ";
                }
                selectedAutoNos += approvalItems.get(i).autoNo;
                selectedCount++;
            }
        }

        // Uses selectableCount from the last hasCheckedItems call, so that call must come first
        // for the count to be current.
        if (selectedCount == selectableCount) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        String msg = selectableCount + "/" + approvalItems.size() + "selected : " + selectedAutoNos;
    }

    /**
     * Sends the credentials, the comma-separated autoNos and the comment to
     * ApprovalV2/BatchApprove. On success it resets paging, the filter labels and the stored
     * filter positions, then refreshes. A failed response or an error goes to retryAfterError with
     * the endpoint name. A cancel only stops the loading state.
     */
    public void submitBatchApproval() {
        JSONObject json = new JSONObject();
        new ClockingHelper(getActivity());

        try {
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("MultipleAutoNo", selectedAutoNos);
            json.put("Comment", approvalComment);

            String jsonData = json.toString();

            // Uses the host activity's UI thread for the view change, so the fragment must be
            // attached here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading indicator is shown only for the first page when no other request
                    // is pending.
                    if (pageIndex == 0 && !hasPendingRequest) {
                        setLoading(true);
                    }
                }
            });

            apiClient.sendRequest(jsonData,
                    "ApprovalV2/BatchApprove", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        boolean isSuccess = responseJson.getBoolean("IsSuccess");
                        if (isSuccess) {
                            pageIndex = 0;
                            isLoading = false;
                            rejectTextButton.setText(allStatusText);
                            approveTextButton.setText(allTypeText);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(listView.getTop());
                            // A value of -1 marks no filter chosen, matching the reset in
                            // onCreateView.
                            userPrefs.edit().putInt("selectedposition", -1).apply();
                            userPrefs.edit().putInt("approvaltypeselectedposition", -1).apply();
                            refreshAfterApproval();
                        } else {
                            retryAfterError("ApprovalV2/BatchApprove");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String errorMsg) {
                    retryAfterError("ApprovalV2/BatchApprove");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Called when the checkbox of the item at the given position is toggled.
    @Override
    public void onViewScrolled(View view, View view2, int position, int extra) {
        boolean isChecked = ((CheckBox) view).isChecked();

        if (approvalItems != null) {
            approvalItems.get(position).checked = isChecked;
        }

        // Passing null keeps the flag just stored for this position instead of overwriting every
        // approvable item.
        updateSelection(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_requestapproval, container, false);
        listener = this;
        initialize();
        dateFormatter = new LocalizedDateFormatter(getActivity());
        // Each new view starts with both stored filter positions cleared.
        userPrefs.edit().putInt("selectedposition", -1).apply();
        userPrefs.edit().putInt("approvaltypeselectedposition", -1).apply();
        return rootView;
    }

    @Override
    public void r(com.google.android.gms.maps.c_2 map) {
        googleMap = map;
        googleMap.g(1);
        googleMap.d();
    }

    public void showBuzzing(DetailRecord record) {
        buzzRecord = record;

        // A message with a count holds two %@ placeholders: first the name, then the count. The
        // final-buzz message holds only the name.
        if (record.buzzCount > 1) {
            buzzMessage = appPrefs.getString("msg_buzzing",
                    getResources().getString(R.string.msg_buzzing));
            // The regex matches a literal backslash followed by n, and the replacement yields a
            // real newline. So a "\n" typed into the stored text becomes a line break in the
            // dialog.
            buzzMessage = buzzMessage.replaceAll("\\\\n", "\\\n");
        } else {
            buzzMessage = appPrefs.getString("msg_finalbuzzing",
                    getResources().getString(R.string.msg_finalbuzzing));
            buzzMessage = buzzMessage.replaceAll("\\\\n", "\\\n");
        }

        // The text "null" counts as missing. The name falls back from displayName to fullName to
        // accountName and goes in as coloured HTML markup.
        if (record.displayName.equalsIgnoreCase("null")) {
            if (record.fullName.equalsIgnoreCase("null")) {
                buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.accountName + "</font>");
            } else {
                buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.fullName + "</font>");
            }
        } else {
            buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.displayName + "</font>");
        }

        if (record.buzzCount > 1) {
            // The name already took the first %@, so this fills the second one. For example,
            // buzzCount 3 gives "3".
            buzzMessage = buzzMessage.replaceFirst("%@", String.valueOf(record.buzzCount));
        }

        dialogHelper.showChoiceDialog(requestId, buzzMessage,
                ClockingRemarkDialog.TYPE_YES_NO,
                new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                notifyApprover();
                dialogHelper.dismiss();
            }

            @Override
            public void onNegative() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * Loads an image from a URL into the photo view using AsyncTask.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the first URL is used. Any failure is swallowed and yields null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                URL photoUrl = new URL(urls[0]);
                bitmap = BitmapFactory.decodeStream((InputStream) photoUrl.getContent());
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The loading bar hides even when no bitmap arrived. In that case the previous image
            // stays.
            loadingBar.setVisibility(View.GONE);
            if (result != null) {
                userPhotoView.setImageBitmap(result);
            }
        }
    }
}
