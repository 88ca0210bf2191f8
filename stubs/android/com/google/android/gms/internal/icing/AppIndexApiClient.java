// Stand-in for the Play services app-indexing client (no Play services here); not that library: only what app/appindexing calls.
package com.google.android.gms.internal.icing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import app.appindexing.Action;
import app.appindexing.AppIndexApi;

/**
 * Stand-in for the AppIndexApi implementation of Google's unserved play-services-appindexing.
 * App Indexing was retired and nothing receives the actions, so view and viewEnd only check
 * their arguments and answer with an immediate success.
 */
public final class AppIndexApiClient implements AppIndexApi {
    @Override
    public PendingResult<Status> view(GoogleApiClient client, Action action) {
        return record(client, action);
    }

    @Override
    public PendingResult<Status> viewEnd(GoogleApiClient client, Action action) {
        return record(client, action);
    }

    private static PendingResult<Status> record(GoogleApiClient client, Action action) {
        if (client == null || action == null)
            return PendingResults.immediatePendingResult(new Status(13));
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
