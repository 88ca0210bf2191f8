/*
 * Supplies ScanSettingsTransformerProvider from ConfigModule on each get. Its output type matches
 * the settings input that ScannerStarterFactory takes.
 */
package app.di;

import app.settings.ScanSettingsTransformerProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ScanSettingsTransformerProvider factory: ConfigModule's binding.
 */
public final class ScanSettingsTransformerProviderFactory implements Factory<ScanSettingsTransformerProvider> {
    private final ConfigModule module;

    public ScanSettingsTransformerProviderFactory(ConfigModule module) {
        this.module = module;
    }

    public static Factory<ScanSettingsTransformerProvider> create(ConfigModule module) {
        return new ScanSettingsTransformerProviderFactory(module);
    }

    @Override
    public ScanSettingsTransformerProvider get() {
        ScanSettingsTransformerProvider value = module.provideScanSettingsTransformerProvider();
        // A null from the module throws a NullPointerException with this message.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
