/*
 * Turns the server's reply to an approval request into either a dialog or an updated staff list on
 * the fragment it was built with. The reply must be a JSON array whose first element is itself an
 * array of entries. When the fragment holds staff items, every entry is read into responseItems.
 * Otherwise only the first entry decides between a yes/no dialog and an error dialog. Each dialog
 * gets a listener that holds this handler, and through it reaches the fragment and the message
 * later passed to submitApproval.
 */
package com.pelvedor.timetecandroid.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.KeyValueItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApprovalResponseHandler implements ServerConnector.ResponseListener {
    final ApprovalFragment fragment;
    final String message;

    ApprovalResponseHandler(ApprovalFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray array = new JSONArray(response);

            JSONArray nArray = array.getJSONArray(0);
            // A fresh list is made on every reply, so rows from an earlier reply never mix with
            // this one; ConfirmDialogListener later reads this same list.
            fragment.responseItems = new ArrayList<>();

            if (fragment.staffItems.size() > 0) {
                // Both pending keys are cleared in the staff path, while the single-entry path
                // below sets only pendingAutoNo.
                fragment.pendingAutoNo = "";
                fragment.pendingUid = "";
                boolean allowed = false;
                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject object = nArray.getJSONObject(i);

                    // One allowed entry is enough to take the confirmation branch, and case is
                    // ignored, so "True" counts as well.
                    if (object.getString("IsAllow").equalsIgnoreCase("true")) {
                        allowed = true;
                    }
                    KeyValueItem item = new KeyValueItem();
                    item.code = object.getString("Auto_No");
                    item.name = object.getString("IsAllow");
                    // The value is not kept, but getString throws if the key is absent, so an
                    // entry without ErrorText sends the whole reply to the catch block.
                    object.getString("ErrorText");
                    item.value = object.getString("UID");
                    item.description = object.getString("Name");
                    fragment.responseItems.add(item);
                }

                // Names of the staff whose entry is not allowed, joined by HTML line breaks
                String msg = "";

                // Names are matched by UID, ignoring case. For example, if the entries for UIDs A
                // and B both carry IsAllow false and the staff list names them X and Y, msg
                // becomes "X<br>Y". Two staff items with the same UID are both added.
                for (int i = 0; i < fragment.responseItems.size(); i++) {
                    if (fragment.responseItems.get(i).name.equalsIgnoreCase("false")) {
                        for (int j = 0; j < fragment.staffItems.size(); j++) {
                            if (fragment.responseItems.get(i).value.equalsIgnoreCase(fragment.staffItems.get(j).uid)) {
                                if (!msg.equalsIgnoreCase("")) {
                                    msg += "<br>";
                                }
                                msg += fragment.staffItems.get(j).name;
                            }
                        }
                    }
                }

                if (allowed) {
                    String dialogMsg = fragment.defaultMessage;
                    if (!msg.equalsIgnoreCase("")) {
                        // When some entries were refused, the dialog shows the warning prefix, a
                        // blank line and the refused names instead of the default message.
                        dialogMsg = fragment.warningPrefix + "<br><br>" + msg;
                    }

                    fragment.clockingDialog.showActionDialog(fragment.dialogTitle, dialogMsg, ClockingRemarkDialog.TYPE_YES_NO, new ConfirmDialogListener(this, msg));

                } else {
                    fragment.itemsContainer.removeAllViewsInLayout();
                    // Rows are rebuilt only when someone was refused and the reply holds more than
                    // one entry; otherwise the container is left empty before refreshItems runs.
                    if (!msg.equalsIgnoreCase("") && fragment.responseItems.size() > 1) {
                        fragment.statusText.setTextColor(fragment.context.getResources().getColor(R.color.text_light));
                        for (int y = 0; y < fragment.responseItems.size(); y++) {
                            KeyValueItem item = fragment.responseItems.get(y);

                            fragment.addItemView(item);
                        }
                    }

                    fragment.refreshItems();


                    fragment.itemsContainer.setVisibility(View.VISIBLE);
                    fragment.footerLayout.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are 20 dp at the sides and 3 dp at the top and bottom, converted
                    // to pixels for the current screen.
                    lp.setMargins(fragment.dpToPixels(20), fragment.dpToPixels(3), fragment.dpToPixels(20), fragment.dpToPixels(3));
                    fragment.listLayout.setLayoutParams(lp);
                    fragment.arrowImage.setImageResource(R.drawable.icn_arrow_up);

                    fragment.mainActivity.setDrawerEnabled(true);
                    fragment.mainActivity.contentMenuLayout.setEnabled(true);

                    fragment.statusText.setEnabled(true);
                    fragment.nameText.setEnabled(true);
                    fragment.listLayout.setEnabled(true);
                    fragment.originField.setEnabled(true);
                    fragment.destinationField.setEnabled(true);
                    fragment.submitButton.setEnabled(true);
                    fragment.cancelButton.setEnabled(true);
                    fragment.clearButton.setEnabled(true);
                }

            } else {
                // With no staff items only the first entry is read, and getJSONObject(0) throws on
                // an empty array, which lands in the catch block.
                JSONObject object = nArray.getJSONObject(0);

                if (object.getString("IsAllow").equalsIgnoreCase("true")) {
                    fragment.pendingAutoNo = object.getString("Auto_No");
                    fragment.clockingDialog.showActionDialog(fragment.dialogTitle, fragment.defaultMessage, ClockingRemarkDialog.TYPE_YES_NO, new AllowedDialogListener(this));
                } else {
                    fragment.clockingDialog.showErrorDialog(fragment.errorTitle, object.getString("ErrorText"), ClockingRemarkDialog.TYPE_KEY, new ErrorDialogListener(this));
                }
            }
        } catch (JSONException e) {
            // ErrorDialogListener gives the form back once the message is read.
            fragment.clockingDialog.showErrorDialog(fragment.errorTitle, e.getLocalizedMessage(), ClockingRemarkDialog.TYPE_KEY, new ErrorDialogListener(this));
        }
        // This runs after every path of the try, including the catch, so the progress indicator is
        // hidden whatever the reply held.
        fragment.setProgressVisible(false);
    }

    @Override
    public void onError(String error) {
        // An empty reply or a timeout ends here: the form is given back once the message is read.
        fragment.setProgressVisible(false);
        fragment.clockingDialog.showErrorDialog(fragment.errorTitle, fragment.label("msgtimeout", R.string.msgtimeout), ClockingRemarkDialog.TYPE_KEY, new ErrorDialogListener(this));
    }

    @Override
    public void onCancel() {
    }
}
