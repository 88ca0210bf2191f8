/*
 * Exposes the App Indexing Api token used when building a GoogleApiClient, and a single shared
 * AppIndexApi implementation. Both are created once, when the class loads.
 */
package app.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.icing.AppIndexApiClient;
import com.google.android.gms.internal.icing.AppIndexingApi;

@Deprecated
@VisibleForTesting
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> appIndexApi = AppIndexingApi.API;
    public static final AppIndexApi appIndexImpl = new AppIndexApiClient();

}
