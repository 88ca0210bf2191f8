/*
 * Click handler for the error view's button that starts the Google Play services resolution
 * intent.
 */
package fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ErrorResolutionClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent intent;

    ErrorResolutionClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public final void onClick(View view) {
        try {
            // If no activity can handle the intent, the exception is swallowed and the tap does
            // nothing.
            this.context.startActivity(this.intent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
