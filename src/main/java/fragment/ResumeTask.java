/*
 * Queued onResume call at stage 5, the last stage. An onPause before the delegate arrives removes
 * it from the queue.
 */
package fragment;

final class ResumeTask implements DelegatingFragment.PendingTask {
    private final DelegatingFragment owner;

    ResumeTask(DelegatingFragment wallpagerFragment) {
        this.owner = wallpagerFragment;
    }

    public final void apply(LifecycleDelegate lifecycleDelegate) {
        this.owner.delegate.onResume();
    }

    public final int getStage() {
        return 5;
    }
}
