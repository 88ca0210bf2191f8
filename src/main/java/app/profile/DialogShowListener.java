package app.profile;

import android.content.DialogInterface;
import android.widget.Button;

import com.pelvedor.timetecandroid.object.Profile.ProfileField;

import java.util.ArrayList;

/**
 * The click handler is attached in onShow, once the dialog and its button exist. The stored fields
 * tell OptionClickListener which row and field to update.
 */
class DialogShowListener implements DialogInterface.OnShowListener
{
    /*
     * This listener attaches the click handler to the dialog button when the dialog shows up
     */
    final Button button;
    final ArrayList pickListItems;
    /**
     * Index into the first section's field list in ProfileAdapter.sectionItems.
     */
    final int position;
    final ProfileAdapter.ProfileItemHolder holder;
    final ProfileAdapter profileAdapter;
    final ProfileField field;

    /*
     * Constructor
     */
    DialogShowListener(ProfileAdapter profileAdapter, Button button, ProfileField field,
                       int position, ArrayList pickListItems, ProfileAdapter.ProfileItemHolder holder)
    {
        this.profileAdapter = profileAdapter;
        this.button = button;
        this.field = field;
        this.position = position;
        this.pickListItems = pickListItems;
        this.holder = holder;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // Handle clicks on the dialog's button
        button.setOnClickListener(new OptionClickListener(this));
    }
}
