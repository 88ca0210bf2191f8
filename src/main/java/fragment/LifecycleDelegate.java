/*
 * Lifecycle callbacks that DelegatingFragment forwards to the real implementation. Inflate,
 * create, view creation, start and resume may arrive late through queued tasks. Pause, stop,
 * destroy view, destroy, low memory and save state are only forwarded once a delegate exists.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface LifecycleDelegate {
    @KeepForSdk
    void onCreate(Bundle savedInstanceState);

    @KeepForSdk
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @KeepForSdk
    void onDestroy();

    @KeepForSdk
    void onDestroyView();

    @KeepForSdk
    void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState);

    @KeepForSdk
    void onLowMemory();

    @KeepForSdk
    void onPause();

    @KeepForSdk
    void onResume();

    @KeepForSdk
    void onSaveInstanceState(Bundle outState);

    @KeepForSdk
    void onStart();

    @KeepForSdk
    void onStop();
}
