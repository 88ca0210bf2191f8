/*
 * Builds a BeaconScanner: each get first obtains a ScannerStarter from its provider and then
 * passes it to NetworkModule.provideBeaconScanner.
 */
package app.di;

import app.scanner.ScannerStarter;
import beacon.tracking.BeaconScanner;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * BeaconScanner factory: NetworkModule's binding.
 */
public final class BeaconScannerFactory implements Factory<BeaconScanner> {
    private final NetworkModule module;
    /**
     * Resolved inside get, not in the constructor, so a starter is created only when a scanner is
     * requested.
     */
    private final Provider<ScannerStarter> starter;

    public BeaconScannerFactory(NetworkModule module, Provider<ScannerStarter> starter) {
        this.module = module;
        this.starter = starter;
    }

    public static Factory<BeaconScanner> create(NetworkModule module, Provider<ScannerStarter> starter) {
        return new BeaconScannerFactory(module, starter);
    }

    @Override
    public BeaconScanner get() {
        BeaconScanner value = module.provideBeaconScanner(starter.get());
        // A null from the module throws a NullPointerException with this message instead of
        // reaching the injection site.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
