/*
 * Queued onCreate call at stage 1. It replays the saved-state bundle captured at queue time onto
 * the owner's delegate and ignores the apply argument.
 */
package fragment;

import android.os.Bundle;

final class CreateTask implements DelegatingFragment.PendingTask {
    private final Bundle savedState;
    private final DelegatingFragment owner;

    CreateTask(DelegatingFragment wallpagerFragment, Bundle bundle) {
        this.owner = wallpagerFragment;
        this.savedState = bundle;
    }

    public final void apply(LifecycleDelegate lifecycleDelegate) {
        this.owner.delegate.onCreate(this.savedState);
    }

    public final int getStage() {
        return 1;
    }
}
