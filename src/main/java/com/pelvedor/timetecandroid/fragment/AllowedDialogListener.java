/*
 * Handles the three buttons of the yes/no dialog shown when a reply for a single entry comes back
 * allowed. It reads and changes the fields of the fragment it reaches through the handler it is
 * built with. The primary and tertiary buttons do the same thing: they close the dialog and give
 * the drawer, the content menu, every form control and the shared option button back to the user.
 * The secondary button stores the handler's message as the pending value, locks the same controls
 * and passes that message to submitApproval.
 */
package com.pelvedor.timetecandroid.fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;

class AllowedDialogListener implements ClockingRemarkDialog.OnActionListener {
    /**
     * Gives access both to the fragment whose views are toggled and to the message that the
     * secondary button submits.
     */
    final ApprovalResponseHandler handler;

    AllowedDialogListener(ApprovalResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPrimary() {
        handler.fragment.clockingDialog.dismiss();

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

        // The option button is a static field of MainActivity, so it is reached through the class
        // rather than through the fragment, and it is made fully opaque again as well as enabled.
        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
    }

    @Override
    public void onSecondary() {

        // The controls stay locked when this method returns, because nothing here enables them
        // again after the dialog closes.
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

        handler.fragment.submitApproval(handler.message);
        handler.fragment.clockingDialog.dismiss();
    }

    @Override
    public void onTertiary() {
        handler.fragment.clockingDialog.dismiss();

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
