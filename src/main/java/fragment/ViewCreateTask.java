/*
 * Queued onCreateView call at stage 2. It holds the frame that onCreateView already returned to
 * the host, along with the inflater, container and saved state.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class ViewCreateTask implements DelegatingFragment.PendingTask {
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private final FrameLayout layout;
    private final Bundle savedState;
    private final DelegatingFragment owner;

    ViewCreateTask(DelegatingFragment wallpagerFragment, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.owner = wallpagerFragment;
        this.layout = frameLayout;
        this.inflater = layoutInflater;
        this.container = viewGroup;
        this.savedState = bundle;
    }

    public final void apply(LifecycleDelegate lifecycleDelegate) {
        // Clears any error view that showErrorView put in the frame, so the delegate's view ends
        // up as the frame's only child.
        this.layout.removeAllViews();
        this.layout.addView(this.owner.delegate.onCreateView(this.inflater, this.container, this.savedState));
    }

    public final int getStage() {
        return 2;
    }
}
