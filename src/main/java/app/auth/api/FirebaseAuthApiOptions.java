/*
 * Immutable options value holding one non-empty API key, used as the options type of the Api.
 * Equality and hashing depend only on that key. Copies are new instances built through
 * ApiKeyBuilder, so each copy checks the key again.
 */
package app.auth.api;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class FirebaseAuthApiOptions extends ApiOptions implements Api.ApiOptions.HasOptions {
    private final String apiKey;

    FirebaseAuthApiOptions(final String s) {
        this.apiKey = Preconditions.checkNotEmpty(s, "A valid API key must be provided");
    }

    @Override
    public final ApiOptions copy() {
        try {
            return (FirebaseAuthApiOptions) this.clone();
        } catch (CloneNotSupportedException e) {
            throw FirebaseAuthApiOptions.<RuntimeException>sneakyThrow(e);
        }
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Does not use Object.clone: it builds a new instance through ApiKeyBuilder, so the copy
        // is a separate object that is equal to this one.
        return new ApiKeyBuilder(this.apiKey).build();
    }

    @Override
    public final boolean equals(final Object obj) {
        // Two options objects with the same key are equal even when they are different instances,
        // and hashCode below agrees with this.
        return obj == this || (obj instanceof FirebaseAuthApiOptions && Objects.equal(this.apiKey, ((FirebaseAuthApiOptions) obj).apiKey));
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.apiKey);
    }

    // Rethrows the checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception propagates even
        // though the signature declares no checked exception.
        throw (T) thrown;
    }
}
