package app.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.icing.j_2;
import com.google.android.gms.internal.icing.x1_2;

@Deprecated
@VisibleForTesting
public final class AppIndex {
    /**
     * Both are created once at class load and shared by all callers.
     */
    public static final Api<Api.ApiOptions.NoOptions> appIndexApi = x1_2.c;
    public static final AppIndexApi appIndexImpl = new j_2();

}
