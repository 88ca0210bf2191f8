/*
 * Callback through which loadDelegate hands back the created delegate.
 */
package fragment;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface DelegateReadyCallback<T extends LifecycleDelegate> {
    @KeepForSdk
    void onReady(T delegate);
}
