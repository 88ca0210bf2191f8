package com.pelvedor.timetecandroid.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.RecordData;
import com.pelvedor.timetecandroid.object.SwipeDismissTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterFragment extends Fragment {

    class RosterItemLongClickListener implements View.OnLongClickListener {
        final RosterFragment fragment;
        final RecordData record;

        RosterItemLongClickListener(RosterFragment fragment, RecordData record) {
            this.fragment = fragment;
            this.record = record;
        }

        @Override
        public boolean onLongClick(View view) {
            String s = fragment.noteTitle + "<br><small><small>" + fragment.dateHelper.formatDate(record.getDate(), "yyyy-MM-dd", false) + "</small></small>";
            fragment.confirmDialog = new ClockingRemarkDialog(fragment.getActivity());
            fragment.confirmDialog.showNoteDialog(s, record.getNote(), ClockingRemarkDialog.MODE_PREFILL, new RosterDeleteConfirmListener(this));
            return true;
        }

        class RosterDeleteConfirmListener implements ClockingRemarkDialog.ConfirmCallback {
            final RosterItemLongClickListener listener;

            RosterDeleteConfirmListener(RosterItemLongClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onConfirm() {
                RosterFragment fragment = listener.fragment;
                fragment.editUserNote(listener.record, Integer.parseInt(fragment.emptyText) - 1);
            }
        }
    }

    class RosterDeleteClickListener implements View.OnClickListener {
        final RosterFragment fragment;
        final RecordData record;

        RosterDeleteClickListener(RosterFragment fragment, RecordData record) {
            this.fragment = fragment;
            this.record = record;
        }

        @Override
        public void onClick(View view) {
            RecordData item = record;
            item.hasNote = Boolean.FALSE;
            item.noteText = "";
            item.noteDate = "";
            item.isDeleting = Boolean.TRUE;
            fragment.rosterDays.set(Integer.parseInt(fragment.emptyText) - 1, record);
            fragment.bindRosterDay(fragment.selectedYear + "-" + fragment.selectedMonth + "-" + fragment.emptyText, true);
            new ClockingHelper(fragment.context);
            JSONObject object = new JSONObject();
            try {
                object.put("Username", fragment.username);
                object.put("MD5Password", fragment.md5Password);
                object.put("AutoNo", record.getAutoNo());
                String s = object.toString();
                fragment.apiClient.sendRequest(s, "RosterV2/SetDeleteUserNote", new RosterDeleteResponseListener(this));
                fragment.confirmDialog.dismiss();
            } catch (JSONException ex) {
                ex.getLocalizedMessage();
            }
        }

        class RosterDeleteResponseListener implements ServerConnector.ResponseListener {
            final RosterDeleteClickListener listener;

            RosterDeleteResponseListener(RosterDeleteClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(String s) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listener.fragment.notePanel.getLayoutParams();
                layoutParams.height = -2;
                listener.fragment.notePanel.setVisibility(4);
                listener.fragment.notePanel.setLayoutParams(layoutParams);
                listener.fragment.notePanel.invalidate();
                listener.fragment.notePanel.setVisibility(8);
                RosterDeleteClickListener clickListener = listener;
                clickListener.record.isDeleting = Boolean.FALSE;
                clickListener.fragment.rosterDays.set(Integer.parseInt(clickListener.fragment.emptyText) - 1, clickListener.record);
                clickListener.fragment.bindRosterDay(clickListener.fragment.selectedYear + "-" + clickListener.fragment.selectedMonth + "-" + clickListener.fragment.emptyText, false);
            }

            @Override
            public void onCancel() {
                listener.fragment.setLoading(false);
            }

            @Override
            public void onError(String s) {
                listener.fragment.setLoading(false);
            }
        }
    }

    class RosterFetchCallback implements ServerConnector.ResponseListener {
        final RosterFragment fragment;
        final boolean refresh;
        final int index;

        RosterFetchCallback(RosterFragment fragment, boolean refresh, int index) {
            this.fragment = fragment;
            this.refresh = refresh;
            this.index = index;
        }

        @Override
        public void onResponse(String s) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new RosterDayUpdater(this, s));
            } else {
                fragment.defaultFalse = Boolean.TRUE;
            }
        }

        @Override
        public void onCancel() {
            fragment.setLoading(false);
        }

        @Override
        public void onError(String s) {
            fragment.setLoading(false);
            fragment.showTimeoutDialog(s, "RosterV2/GetUserRoster");
        }

        class RosterDayUpdater implements Runnable {
            final RosterFetchCallback callback;
            final String response;

            RosterDayUpdater(RosterFetchCallback callback, String response) {
                this.callback = callback;
                this.response = response;
            }

            @Override
            public void run() {
            }

            class ListItemActionListener implements SwipeDismissTouchListener.DismissCallback {
                final RosterDayUpdater updater;

                ListItemActionListener(RosterDayUpdater updater) {
                    this.updater = updater;
                }

                @Override
                public void onDismiss(View view, Object o) {
                    updater.callback.fragment.actionButton.performClick();
                }

                @Override
                public boolean canDismiss(Object o) {
                    return true;
                }
            }

            class NestedRosterLongClickListener implements View.OnLongClickListener {
                final RosterDayUpdater updater;
                final RecordData record;

                NestedRosterLongClickListener(RosterDayUpdater updater, RecordData record) {
                    this.updater = updater;
                    this.record = record;
                }

                @Override
                public boolean onLongClick(View view) {
                    RosterFragment fragment = updater.callback.fragment;
                    String s = fragment.noteTitle + "<br><small><small>" + fragment.dateHelper.formatDate(record.getDate(), "yyyy-MM-dd", false) + "</small></small>";
                    fragment.confirmDialog = new ClockingRemarkDialog(fragment.getActivity());
                    fragment.confirmDialog.showNoteDialog(s, record.getNote(), ClockingRemarkDialog.MODE_PREFILL, new NestedDeleteConfirmListener(this));
                    return true;
                }

                class NestedDeleteConfirmListener implements ClockingRemarkDialog.ConfirmCallback {
                    final NestedRosterLongClickListener listener;

                    NestedDeleteConfirmListener(NestedRosterLongClickListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void onConfirm() {
                        RosterFragment fragment = listener.updater.callback.fragment;
                        fragment.editUserNote(listener.record, Integer.parseInt(fragment.emptyText) - 1);
                    }
                }
            }

            class NestedRosterDeleteClickListener implements View.OnClickListener {
                final RosterDayUpdater updater;
                final RecordData record;

                NestedRosterDeleteClickListener(RosterDayUpdater updater, RecordData record) {
                    this.updater = updater;
                    this.record = record;
                }

                @Override
                public void onClick(View view) {
                    RosterFragment fragment = updater.callback.fragment;
                    RecordData item = record;
                    item.hasNote = Boolean.FALSE;
                    item.noteText = "";
                    item.noteDate = "";
                    item.isDeleting = Boolean.TRUE;
                    fragment.rosterDays.set(Integer.parseInt(fragment.emptyText) - 1, record);
                    fragment.bindRosterDay(fragment.selectedYear + "-" + fragment.selectedMonth + "-" + fragment.emptyText, true);
                    new ClockingHelper(fragment.context);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Username", fragment.username);
                        object.put("MD5Password", fragment.md5Password);
                        object.put("AutoNo", record.getAutoNo());
                        String s = object.toString();
                        new ServerConnector(fragment.context, fragment.getActivity())
                                .sendRequest(s, "RosterV2/SetDeleteUserNote", new NestedDeleteResponseListener(this));
                        fragment.confirmDialog.dismiss();
                    } catch (JSONException ex) {
                        ex.getLocalizedMessage();
                    }
                }

                class NestedDeleteResponseListener implements ServerConnector.ResponseListener {
                    final NestedRosterDeleteClickListener listener;

                    NestedDeleteResponseListener(NestedRosterDeleteClickListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void onResponse(String s) {
                        RosterFragment fragment = listener.updater.callback.fragment;
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragment.notePanel.getLayoutParams();
                        layoutParams.height = -2;
                        fragment.notePanel.setVisibility(4);
                        fragment.notePanel.setLayoutParams(layoutParams);
                        fragment.notePanel.invalidate();
                        fragment.notePanel.setVisibility(8);
                        listener.record.isDeleting = Boolean.FALSE;
                        fragment.rosterDays.set(Integer.parseInt(fragment.emptyText) - 1, listener.record);
                        fragment.bindRosterDay(fragment.selectedYear + "-" + fragment.selectedMonth + "-" + fragment.emptyText, false);
                    }

                    @Override
                    public void onCancel() {
                        listener.updater.callback.fragment.setLoading(false);
                    }

                    @Override
                    public void onError(String s) {
                        listener.updater.callback.fragment.setLoading(false);
                    }
                }
            }
        }
    }
}
