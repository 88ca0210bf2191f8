/*
 * Indexable is a thin wrapper around a Bundle of string entries and nested bundles, filled in by
 * IndexableBuilder. build passes the builder's Bundle to the new Indexable without copying it. A
 * nested Indexable is stored as its Bundle, which lets Action check an object's fields by key.
 */
package app.appindexing;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;

@Deprecated
@VisibleForTesting
public class Indexable {
    final Bundle bundle;

    Indexable(Bundle bundle) {
        this.bundle = bundle;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    @Deprecated
    @VisibleForTesting
    public static class IndexableBuilder {
        final Bundle bundle = new Bundle();

        public Indexable build() {
            return new Indexable(this.bundle);
        }

        /**
         * A null value leaves any earlier entry for the key unchanged instead of removing it. Only
         * the key must be non-null.
         */
        public IndexableBuilder putIndexable(String key, Indexable value) {
            Preconditions.checkNotNull(key);
            if(value != null) this.bundle.putParcelable(key, value.bundle);
            return this;
        }

        public IndexableBuilder putString(String key, String value) {
            Preconditions.checkNotNull(key);
            if(value != null) this.bundle.putString(key, value);
            return this;
        }

        public IndexableBuilder setId(String id) {
            if(id != null) this.putString("id", id);
            return this;
        }

        public IndexableBuilder setName(String name) {
            Preconditions.checkNotNull(name);
            this.putString("name", name);
            return this;
        }

        /**
         * Stores the URI as a string and rejects null, whereas ActionBuilder's override skips a
         * null url.
         */
        public IndexableBuilder setUrl(Uri url) {
            Preconditions.checkNotNull(url);
            this.putString("url", url.toString());
            return this;
        }
    }
}
