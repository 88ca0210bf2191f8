/*
 * Hosts a LifecycleDelegate that may arrive later than the host's lifecycle calls. Inflate,
 * create, view, start and resume calls go through runOrQueue. If the delegate exists, runOrQueue
 * applies the call at once; otherwise it queues a staged PendingTask and asks loadDelegate for a
 * delegate. ReadyHandler then stores the delegate and replays the queue in order. Before the
 * delegate exists, pause, stop, destroy view and destroy trim queued tasks of their stage and
 * later, and onCreateView shows a Google Play services error view in the frame it returns.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.zab;

import java.util.LinkedList;

@KeepForSdk
public abstract class DelegatingFragment<T extends LifecycleDelegate> {
    /**
     * Null until ReadyHandler sets it. Every forwarding method checks it to choose between calling
     * the delegate and queuing or discarding work.
     */
    T delegate;
    /**
     * Union of every non-null saved-state bundle passed while the delegate was missing.
     * onSaveInstanceState hands it out, and it is reset to null once the queue is replayed.
     */
    Bundle savedState;
    /**
     * Created on the first queued task, so it stays null until runOrQueue has queued something.
     * Tasks keep the order of the calls that produced them.
     */
    LinkedList<PendingTask> pendingTasks;
    /**
     * The same callback is passed to every loadDelegate call.
     */
    private final DelegateReadyCallback<T> readyHandler = new ReadyHandler(this);

    @KeepForSdk
    public static void createGooglePlayErrorView(FrameLayout frame) {
        // Builds a vertical LinearLayout (orientation 1) with wrap-content (-2) params that holds
        // a message. A button is added only when Google Play services returns a resolution intent
        // for the current availability status.
        GoogleApiAvailability findGooglePlayServices = GoogleApiAvailability.getInstance();
        Context context = frame.getContext();
        int isGooglePlayServicesAvailable = findGooglePlayServices.isGooglePlayServicesAvailable(context);
        // The message and the button label both come from zab using the same status code.
        String message = zab.zac(context, isGooglePlayServicesAvailable);
        String buttonText = zab.zae(context, isGooglePlayServicesAvailable);
        LinearLayout linearLayout = new LinearLayout(frame.getContext());
        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        frame.addView(linearLayout);
        TextView textView = new TextView(frame.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(message);
        linearLayout.addView(textView);
        Intent errorResolutionIntent = findGooglePlayServices.getErrorResolutionIntent(context, isGooglePlayServicesAvailable, null);
        if (errorResolutionIntent != null) {
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(buttonText);
            linearLayout.addView(button);
            button.setOnClickListener(new ErrorResolutionClickListener(context, errorResolutionIntent));
        }
    }

    // Drops queued tasks whose lifecycle stage is at or after the given one.
    private final void discardPendingTasks(int stage) {
        // Removes only from the tail and stops at the first task with a lower stage. Example:
        // queue [0,1,2,4,5] with stage 4 leaves [0,1,2]; queue [4,1] with stage 4 removes nothing.
        while (!this.pendingTasks.isEmpty() && this.pendingTasks.getLast().getStage() >= stage) {
            this.pendingTasks.removeLast();
        }

    }

    private final void runOrQueue(Bundle savedInstanceState, PendingTask task) {
        // Runs the task at once when a delegate exists. Otherwise it queues the task, merges the
        // saved state and asks loadDelegate again, so each queued call triggers another load
        // request.
        T current = this.delegate;
        if (current != null) {
            task.apply(current);
        } else {
            if (this.pendingTasks == null) {
                this.pendingTasks = new LinkedList();
            }

            this.pendingTasks.add(task);
            if (savedInstanceState != null) {
                Bundle state = this.savedState;
                if (state == null) {
                    // The first bundle is cloned rather than stored, so later putAll merges do not
                    // write into the caller's bundle.
                    this.savedState = (Bundle)savedInstanceState.clone();
                } else {
                    state.putAll(savedInstanceState);
                }
            }

            // Called after queuing, so a delegate delivered synchronously through readyHandler
            // replays this task too.
            this.loadDelegate(this.readyHandler);
        }
    }

    @KeepForSdk
    public T getDelegate() {
        return this.delegate;
    }

    @KeepForSdk
    protected abstract void loadDelegate(DelegateReadyCallback<T> callback);

    @KeepForSdk
    protected void showErrorView(FrameLayout frame) {
        createGooglePlayErrorView(frame);
    }

    @KeepForSdk
    public void onCreate(Bundle savedInstanceState) {
        this.runOrQueue(savedInstanceState, new CreateTask(this, savedInstanceState));
    }

    @KeepForSdk
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        this.runOrQueue(savedInstanceState, new ViewCreateTask(this, frameLayout, inflater, container, savedInstanceState));
        // A null delegate here means loadDelegate did not deliver synchronously. The error view
        // fills the frame until ViewCreateTask replaces it.
        if (this.delegate == null) {
            this.showErrorView(frameLayout);
        }

        return frameLayout;
    }

    @KeepForSdk
    public void onDestroy() {
        T current = this.delegate;
        if (current != null) {
            current.onDestroy();
        } else {
            // Stage 1 and above: drops queued create, view, start and resume tasks but keeps a
            // pending inflate at stage 0.
            this.discardPendingTasks(1);
        }

    }

    @KeepForSdk
    public void onDestroyView() {
        T current = this.delegate;
        if (current != null) {
            current.onDestroyView();
        } else {
            this.discardPendingTasks(2);
        }

    }

    @KeepForSdk
    public void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        this.runOrQueue(savedInstanceState, new InflateTask(this, activity, attrs, savedInstanceState));
    }

    @KeepForSdk
    public void onLowMemory() {
        T current = this.delegate;
        if (current != null) {
            this.delegate.onLowMemory();
        }

    }

    @KeepForSdk
    public void onPause() {
        T current = this.delegate;
        if (current != null) {
            current.onPause();
        } else {
            this.discardPendingTasks(5);
        }

    }

    @KeepForSdk
    public void onResume() {
        this.runOrQueue((Bundle)null, new ResumeTask(this));
    }

    @KeepForSdk
    public void onSaveInstanceState(Bundle outState) {
        T current = this.delegate;
        if (current != null) {
            current.onSaveInstanceState(outState);
        } else {
            // Without a delegate, the merged saved state is copied out so it survives a save that
            // happens before the delegate arrives.
            Bundle state = this.savedState;
            if (state != null) {
                outState.putAll(state);
            }
        }

    }

    @KeepForSdk
    public void onStart() {
        this.runOrQueue((Bundle)null, new StartTask(this));
    }

    @KeepForSdk
    public void onStop() {
        T current = this.delegate;
        if (current != null) {
            current.onStop();
        } else {
            this.discardPendingTasks(4);
        }

    }

    @KeepForSdk
    public DelegatingFragment() {
    }

    /**
     * Stages used by the queue are inflate 0, create 1, view 2, start 4 and resume 5. apply is
     * only reached once the owner's delegate is set.
     */
    interface PendingTask {
        int getStage();

        void apply(LifecycleDelegate delegate);
    }
}
