/*
 * Queued onStart call at stage 4. A later onStop before the delegate arrives removes it from the
 * queue.
 */
package fragment;

final class StartTask implements DelegatingFragment.PendingTask {
    private final DelegatingFragment owner;

    StartTask(DelegatingFragment wallpagerFragment) {
        this.owner = wallpagerFragment;
    }

    public final void apply(LifecycleDelegate lifecycleDelegate) {
        this.owner.delegate.onStart();
    }

    public final int getStage() {
        return 4;
    }
}
