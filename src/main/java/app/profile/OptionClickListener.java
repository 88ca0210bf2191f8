package app.profile;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvedor.timetecandroid.object.Profile.PickListItem;
import com.pelvedor.timetecandroid.object.Profile.ProfileField;

/**
 * Runs when the multi-select picklist dialog's button is pressed. It stores the selection in the
 * field, shows the names or an error on the row, refreshes the list height and closes the dialog.
 */
class OptionClickListener implements View.OnClickListener
{
    /*
     * This listener deal with the process when the user confirms the multi-select picklist dialog
     */
    final DialogShowListener dialogShowListener;

    /*
     * Constructor
     */
    OptionClickListener(DialogShowListener dialogShowListener)
    {
        this.dialogShowListener = dialogShowListener;
    }

    @Override
    public void onClick(View view)
    {
        String description = "";

        dialogShowListener.field.getFieldName();

        // Get the Section by using the header name and then get the field by using its position
        ProfileField editedField = (ProfileField) ProfileAdapter.sectionItems.get(dialogShowListener.profileAdapter.groupNames.get(0)).get(dialogShowListener.position);

        // Change selected values and ID -> remove all the spaces from the ID
        editedField.setSelectedIds(dialogShowListener.profileAdapter.selectedValues.replace(" ", ""));
        editedField.setSelectedValues(dialogShowListener.profileAdapter.selectedValues);

        // An empty selection clears the description and shows the error view. The required-field
        // message appears only for mandatory fields; otherwise the error text is blank.
        if (!dialogShowListener.profileAdapter.selectedValues.equals(""))
        {
            String[] selectedIds = dialogShowListener.profileAdapter.selectedValues.replace(" ", "").split(",");

            // Get the related names for the selected values and replace it to the desciption variable
            if (dialogShowListener.pickListItems.size() != 0)
            {
                // The outer loop walks the picklist, so names come out in picklist order, not in
                // the order they were selected.
                for (int i = 0; i < dialogShowListener.pickListItems.size(); i++)
                {
                    for (String selectedId : selectedIds)
                    {
                        if (((PickListItem) dialogShowListener.pickListItems.get(i)).getId().equals(
                                selectedId))
                        {
                            if (description.equals(""))
                            {
                                description = ((PickListItem) dialogShowListener.pickListItems.get(i)).getName();
                            } else
                            {
                                // For Arabic and Persian each later name is put in front. For
                                // example, picklist names A then B give "B,A" instead of "A,B".
                                if (dialogShowListener.profileAdapter.language.equals("ar") || dialogShowListener.profileAdapter.language.equals("fa"))
                                {
                                    description = ((PickListItem) dialogShowListener.pickListItems.get(i)).getName() + "," + description;
                                } else
                                {
                                    description = description + "," + ((PickListItem) dialogShowListener.pickListItems.get(i)).getName();
                                }
                            }
                            // Each picklist item is added at most once, even if its ID appears
                            // more than once in the selection.
                            break;
                        }
                    }
                }
            }

            // Set the description text
            dialogShowListener.holder.errorView.setVisibility(View.GONE);
            dialogShowListener.holder.description.setText(description);
        } else
        {
            dialogShowListener.holder.description.setText("");
            dialogShowListener.holder.errorView.setVisibility(View.VISIBLE);
            boolean mandatory = dialogShowListener.field.isMandatory();
            if (mandatory)
            {
                dialogShowListener.holder.errorView.setText(dialogShowListener.profileAdapter.requiredErrorMessage);
            } else
            {
                dialogShowListener.holder.errorView.setText("");
            }
        }

        // Refresh the list on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(this), 1);

        // Dismiss the dialog at last
        dialogShowListener.profileAdapter.dialog.dismiss();
    }
}
