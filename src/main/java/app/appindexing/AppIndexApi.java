/*
 * Declares two calls, view and viewEnd, that send an Action through a GoogleApiClient and return a
 * PendingResult of Status. ActionParams is a mutable holder for an app URI, a web URI and an int
 * action type, with no behavior of its own.
 */
package app.appindexing;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.VisibleForTesting;

@Deprecated
public interface AppIndexApi {
    @Deprecated
    final class ActionParams {
        public Uri appUri;
        public int actionType;
        public Uri webUri;
    }

    PendingResult<Status> view(GoogleApiClient client, Action action);
    @VisibleForTesting PendingResult<Status> viewEnd(GoogleApiClient client, Action action);
}
