/*
 * Supplies Preferences from CoreModule.providePreferences and rejects a null result with a
 * NullPointerException.
 */
package app.di;

import telemetry.Preferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesFactory implements Factory<Preferences> {
    private final CoreModule module;

    public PreferencesFactory(CoreModule module) {
        this.module = module;
    }

    public static Factory<Preferences> create(CoreModule module) {
        return new PreferencesFactory(module);
    }

    @Override
    public Preferences get() {
        // The component feeds this provider into PreferencesStoreFactory to build the
        // TelemetryMergeHandler.
        Preferences preferences = module.providePreferences();
        Preconditions.checkNotNull(preferences, "Cannot return null from a non-@Nullable @Provides method");
        return preferences;
    }
}
