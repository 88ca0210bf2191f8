package app.profile;

/**
 * Posted to the main looper, so the list height is recalculated only after the confirmed selection
 * has been written to the row.
 */
class RefreshRunnable implements Runnable
{
    /*
     * The click listener that posted this runnable
     */
    final OptionClickListener optionClickListener;

    /*
     * Constructor
     */
    RefreshRunnable(OptionClickListener optionClickListener)
    {
        this.optionClickListener = optionClickListener;
    }

    @Override
    public void run()
    {
        // Refresh the list view to adjust the height
        optionClickListener.dialogShowListener.profileAdapter.fitListViewHeight(
                optionClickListener.dialogShowListener.profileAdapter.listView, 0);
    }
}
