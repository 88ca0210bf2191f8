/*
 * Closes the error dialog once the user confirms it, then re-enables the drawer, the content menu
 * and every form control that the approval flow locks, so the form can be used again. The shared
 * option button of MainActivity is not changed here.
 */
package com.pelvedor.timetecandroid.fragment;

import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;

class ErrorDialogListener implements ClockingRemarkDialog.ConfirmCallback {
    final ApprovalResponseHandler handler;

    ErrorDialogListener(ApprovalResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm() {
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
    }
}
