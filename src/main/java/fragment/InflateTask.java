/*
 * Queued onInflate call at stage 0, the earliest stage, so no teardown method discards it from the
 * queue. It replays the activity, attributes bundle and saved state captured when queued.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;

final class InflateTask implements DelegatingFragment.PendingTask {
    private final Activity activity;
    private final Bundle extras;
    private final Bundle savedState;
    private final DelegatingFragment owner;

    InflateTask(DelegatingFragment wallpagerFragment, Activity activity, Bundle bundle, Bundle bundle2) {
        this.owner = wallpagerFragment;
        this.activity = activity;
        this.extras = bundle;
        this.savedState = bundle2;
    }

    public final void apply(LifecycleDelegate lifecycleDelegate) {
        this.owner.delegate.onInflate(this.activity, this.extras, this.savedState);
    }

    public final int getStage() {
        return 0;
    }
}
