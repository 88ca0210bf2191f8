/*
 * Receives the loaded delegate and stores it on the fragment before anything else, because each
 * task calls the owner's delegate. It then replays every queued task in order and clears the queue
 * and the merged saved state.
 */
package fragment;

import java.util.Iterator;

final class ReadyHandler implements DelegateReadyCallback {
    private final DelegatingFragment owner;

    ReadyHandler(DelegatingFragment wallpagerFragment) {
        this.owner = wallpagerFragment;
    }

    public final void onReady(LifecycleDelegate lifecycleDelegate) {
        this.owner.delegate = lifecycleDelegate;
        Iterator it = this.owner.pendingTasks.iterator();
        while (it.hasNext()) {
            ((DelegatingFragment.PendingTask) it.next()).apply(this.owner.delegate);
        }
        this.owner.pendingTasks.clear();
        this.owner.savedState = null;
    }
}
