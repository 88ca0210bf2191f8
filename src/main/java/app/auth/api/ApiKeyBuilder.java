/*
 * Holds an API key that must be non-empty when the builder is created, and turns it into a
 * FirebaseAuthApiOptions each time build is called.
 */
package app.auth.api;

import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyBuilder {
    private String apiKey;

    public ApiKeyBuilder(final String s) {
        this.apiKey = Preconditions.checkNotEmpty(s);
    }

    public final FirebaseAuthApiOptions build() {
        return new FirebaseAuthApiOptions(this.apiKey);
    }
}
