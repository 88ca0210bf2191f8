/*
 * Action records an action type string and a target object in a single Bundle that it shares with
 * its builder. create wraps a name, an optional app URI used as the id, and a web URL into an
 * Indexable, and nests that object under "object". build then checks that the type, the object,
 * and the object's name and url keys are all present before wrapping the bundle.
 */
package app.appindexing;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;

@Deprecated
@VisibleForTesting
public final class Action extends Indexable {
    private Action(Bundle bundle) {
        super(bundle);
    }

    /**
     * Throws NullPointerException when name or webUrl is null, because the base IndexableBuilder
     * setters require them. A null appUri only leaves the id out: create("view", "Home", null,
     * uri) gives type "view" and an object bundle holding name and url but no id.
     */
    public static Action create(String type, String name, Uri appUri, Uri webUrl) {
        ActionBuilder actionBuilder = new ActionBuilder(type);
        IndexableBuilder indexableBuilder = new IndexableBuilder();
        indexableBuilder.setName(name);
        indexableBuilder.setId(appUri == null ? null : appUri.toString());
        indexableBuilder.setUrl(webUrl);
        actionBuilder.setObject(indexableBuilder.build());
        return actionBuilder.build();
    }

    @Deprecated
    public static final class ActionBuilder extends IndexableBuilder {

        public ActionBuilder(String actionType) {
            Preconditions.checkNotNull(actionType);
            super.putString("type", actionType);
        }

        /**
         * Unlike the base setter, a null url is skipped rather than rejected. The url is written
         * on the action's own bundle, not on the object.
         */
        @Override
        public final IndexableBuilder setUrl(Uri url) {
            setOptionalUrl(url);
            return this;
        }

        @Override
        public final Action build() {
            // The object's name and url are checked inside its nested bundle. An object built
            // without a url fails here even when the action itself has a url.
            Preconditions.checkNotNull(this.bundle.get("object"), "setObject is required before calling build().");
            Preconditions.checkNotNull(this.bundle.get("type"), "setType is required before calling build().");
            Bundle object = this.bundle.getParcelable("object");
            Preconditions.checkNotNull(object.get("name"), "Must call setObject() with a valid name. Example: setObject(new Thing.Builder().setName(name).setUrl(url))");
            Preconditions.checkNotNull(object.get("url"), "Must call setObject() with a valid app URI. Example: setObject(new Thing.Builder().setName(name).setUrl(url))");
            // The builder's bundle is passed by reference, so later puts on this builder also
            // change the returned Action.
            return new Action(this.bundle);
        }

        @Override
        public final ActionBuilder putString(String key, String value) {
            super.putString(key, value);
            return this;
        }

        @Override
        public final ActionBuilder setName(String name) {
            // Goes straight through putString, so a null name is silently ignored here, whereas
            // the base setName rejects it.
            super.putString("name", name);
            return this;
        }

        public final ActionBuilder setObject(Indexable indexable) {
            Preconditions.checkNotNull(indexable);
            super.putIndexable("object", indexable);
            return this;
        }
        public final ActionBuilder setOptionalUrl(Uri url) {
            if(url != null) super.putString("url", url.toString());
            return this;
        }
    }
}
