/*
 * Supplies ScannerStarter, the value that BeaconScannerFactory consumes. Each get resolves a
 * BluetoothLeScannerProvider, a ScanSettingsTransformerProvider and a scan-filter FilterSource, in
 * that order. It then passes all three to NetworkModule.provideScannerStarter. The last two have
 * the types that ScanSettingsTransformerProviderFactory and FilterSourceFactory produce.
 */
package app.di;

import android.bluetooth.le.ScanFilter;
import app.common.FilterSource;
import app.scanner.BluetoothLeScannerProvider;
import app.scanner.ScannerStarter;
import app.settings.ScanSettingsTransformerProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.List;
import javax.inject.Provider;

/**
 * ScannerStarter factory: NetworkModule's binding.
 */
public final class ScannerStarterFactory implements Factory<ScannerStarter> {
    private final NetworkModule module;
    private final Provider<BluetoothLeScannerProvider> scanner;
    private final Provider<ScanSettingsTransformerProvider> settings;
    /**
     * The wildcard type matches FilterSourceFactory's output exactly, so that factory can serve as
     * this provider.
     */
    private final Provider<FilterSource<? extends List<ScanFilter>>> filters;

    public ScannerStarterFactory(NetworkModule module, Provider<BluetoothLeScannerProvider> scanner, Provider<ScanSettingsTransformerProvider> settings, Provider<FilterSource<? extends List<ScanFilter>>> filters) {
        this.module = module;
        this.scanner = scanner;
        this.settings = settings;
        this.filters = filters;
    }

    public static Factory<ScannerStarter> create(NetworkModule module, Provider<BluetoothLeScannerProvider> scanner, Provider<ScanSettingsTransformerProvider> settings, Provider<FilterSource<? extends List<ScanFilter>>> filters) {
        return new ScannerStarterFactory(module, scanner, settings, filters);
    }

    @Override
    public ScannerStarter get() {
        // All three providers are asked again on every call, so each starter is built from their
        // current values.
        ScannerStarter value = module.provideScannerStarter(scanner.get(), settings.get(), filters.get());
        // A null from the module throws a NullPointerException instead of being injected.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
