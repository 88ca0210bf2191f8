/*
 * Handles the yes/no dialog shown when at least one staff entry in the reply is allowed. It is
 * built with the handler, which leads to the fragment, and with the list of refused names, which
 * decides whether the staff list is redrawn. The primary and tertiary buttons behave alike: they
 * close the dialog, rebuild one row per response item when some names were refused, and re-enable
 * the form and the shared option button. The secondary button instead submits the handler's
 * message and locks the form.
 */
package com.pelvedor.timetecandroid.fragment;

import android.widget.LinearLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.KeyValueItem;

class ConfirmDialogListener implements ClockingRemarkDialog.OnActionListener {
    final ApprovalResponseHandler handler;
    /**
     * Holds the refused names built by ApprovalResponseHandler, joined by HTML line breaks; an
     * empty string means every entry was allowed, and the list is then left as it is.
     */
    final String message;

    ConfirmDialogListener(ApprovalResponseHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onPrimary() {
        handler.fragment.clockingDialog.dismiss();

        if (!message.equalsIgnoreCase("")) {
            // Old rows are removed first so each response item appears once, and every item is
            // added, whether allowed or not.
            handler.fragment.itemsContainer.removeAllViewsInLayout();
            for (int i = 0; i < handler.fragment.responseItems.size(); i++) {
                KeyValueItem item = handler.fragment.responseItems.get(i);

                handler.fragment.addItemView(item);
            }

            handler.fragment.refreshItems();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The list layout gets the same margins the handler sets when nothing is allowed, 20
            // dp at the sides and 3 dp at the top and bottom, and the arrow is turned up.
            lp.setMargins(handler.fragment.dpToPixels(20), handler.fragment.dpToPixels(3), handler.fragment.dpToPixels(20), handler.fragment.dpToPixels(3));
            handler.fragment.listLayout.setLayoutParams(lp);
            handler.fragment.arrowImage.setImageResource(R.drawable.icn_arrow_up);
        }

        handler.fragment.mainActivity.setDrawerEnabled(true);
        handler.fragment.mainActivity.contentMenuLayout.setEnabled(true);

        handler.fragment.statusText.setEnabled(true);
        handler.fragment.nameText.setEnabled(true);
        handler.fragment.listLayout.setEnabled(true);
        handler.fragment.originField.setEnabled(true);
        handler.fragment.destinationField.setEnabled(true);
        handler.fragment.submitButton.setEnabled(true);
        handler.fragment.cancelButton.setEnabled(true);
        handler.fragment.clearButton.setEnabled(true);

        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
    }

    @Override
    public void onSecondary() {

        // This uses the handler's message, the one the request was built with, and not the refused
        // names held by this listener.
        handler.fragment.pendingValue = handler.message;
        handler.fragment.mainActivity.setDrawerEnabled(false);
        handler.fragment.mainActivity.contentMenuLayout.setEnabled(false);

        handler.fragment.statusText.setEnabled(false);
        handler.fragment.nameText.setEnabled(false);
        handler.fragment.listLayout.setEnabled(false);
        handler.fragment.originField.setEnabled(false);
        handler.fragment.destinationField.setEnabled(false);
        handler.fragment.submitButton.setEnabled(false);
        handler.fragment.cancelButton.setEnabled(false);
        handler.fragment.clearButton.setEnabled(false);

        // The drawer and all form controls are locked before submitApproval is called, and they
        // stay locked after the dialog closes because nothing here enables them again.
        handler.fragment.submitApproval(handler.message);
        handler.fragment.clockingDialog.dismiss();
    }

    @Override
    public void onTertiary() {
        handler.fragment.clockingDialog.dismiss();

        // This is the same redraw as in onPrimary; in this listener the tertiary button does
        // nothing different from the primary one.
        if (!message.equalsIgnoreCase("")) {
            handler.fragment.itemsContainer.removeAllViewsInLayout();
            for (int i = 0; i < handler.fragment.responseItems.size(); i++) {
                KeyValueItem item = handler.fragment.responseItems.get(i);

                handler.fragment.addItemView(item);
            }

            handler.fragment.refreshItems();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(handler.fragment.dpToPixels(20), handler.fragment.dpToPixels(3), handler.fragment.dpToPixels(20), handler.fragment.dpToPixels(3));
            handler.fragment.listLayout.setLayoutParams(lp);
            handler.fragment.arrowImage.setImageResource(R.drawable.icn_arrow_up);
        }

        handler.fragment.mainActivity.setDrawerEnabled(true);
        handler.fragment.mainActivity.contentMenuLayout.setEnabled(true);

        handler.fragment.statusText.setEnabled(true);
        handler.fragment.nameText.setEnabled(true);
        handler.fragment.listLayout.setEnabled(true);
        handler.fragment.originField.setEnabled(true);
        handler.fragment.destinationField.setEnabled(true);
        handler.fragment.submitButton.setEnabled(true);
        handler.fragment.cancelButton.setEnabled(true);
        handler.fragment.clearButton.setEnabled(true);

        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
    }
}
