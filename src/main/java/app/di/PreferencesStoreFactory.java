/*
 * Supplies a TelemetryMergeHandler by fetching Preferences from its provider and passing it to
 * CoreModule.provideTelemetryMergeHandler. A null handler causes a NullPointerException with the
 * message shown.
 */
package app.di;

import telemetry.Preferences;
import beacon.tracking.TelemetryMergeHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesStoreFactory implements Factory<TelemetryMergeHandler> {
    private final CoreModule module;

    private final Provider<Preferences> preferences;

    public PreferencesStoreFactory(CoreModule module, Provider<Preferences> preferences) {
        this.module = module;
        this.preferences = preferences;
    }

    public static Factory<TelemetryMergeHandler> create(CoreModule module, Provider<Preferences> preferences) {
        return new PreferencesStoreFactory(module, preferences);
    }

    @Override
    public TelemetryMergeHandler get() {
        // Preferences is requested only when get() runs, so creating this factory never calls the
        // Preferences provider.
        TelemetryMergeHandler telemetryMergeHandler = module.provideTelemetryMergeHandler(preferences.get());
        Preconditions.checkNotNull(telemetryMergeHandler, "Cannot return null from a non-@Nullable @Provides method");
        return telemetryMergeHandler;
    }
}
