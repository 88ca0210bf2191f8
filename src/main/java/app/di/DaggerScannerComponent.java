/*
 * Builds the scanner object graph. A Builder collects up to seven modules, and build() checks the
 * three required ones and creates defaults for the rest. The constructor then calls initialize()
 * once, which chains every factory into a memoized provider in dependency order, each later
 * provider taking earlier provider fields as inputs, so nothing is constructed until the first
 * get(). inject() fills a PacketProviderWrapperService's members from the packet service and
 * result pipeline providers.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;

import app.cache.CacheFactory;
import app.cache.ConfigStore;
import calibration.AntennaBiasCorrection;
import app.common.FilterSource;
import app.pipeline.ResultPipeline;
import telemetry.Preferences;
import app.registry.ScanResultRegistry;
import app.results.ScanResultProvider;
import app.scanner.BluetoothLeScannerProvider;
import app.scanner.ScannerStarter;
import app.settings.ScanSettingsTransformerProvider;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanAntennaConfig;
import beacon.tracking.ScanAntennaResolver;
import beacon.tracking.ScanAntennaValidator;
import beacon.tracking.ScanConfigBinder;
import beacon.tracking.ScanConfigChecker;
import beacon.tracking.ScanConfigCollector;
import beacon.tracking.ScanConfigFactory;
import beacon.tracking.ScanConfigLoader;
import beacon.tracking.ScanConfigMapper;
import beacon.tracking.ScanConfigNormalizer;
import beacon.tracking.ScanConfigPolicy;
import beacon.tracking.ScanConfigReader;
import beacon.tracking.ScanConfigResolver;
import beacon.tracking.ScanConfigValidator;
import beacon.tracking.ScanConfigWriter;
import beacon.tracking.TelemetryMergeHandler;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.List;

/**
 * Every provider field is assigned only inside initialize(), so none of them may be read before
 * the constructor returns.
 */
public final class DaggerScannerComponent implements ScannerComponent {
    private Provider<ScanConfigFactory> scanSessionFactoryProvider;

    private Provider<ResultPipeline> resultPipelineFactoryProvider;

    private Provider<com.estimote.scanning_sdk.packet_provider.service.PacketService> packetServiceProvider;

    private Provider<ScanResultProvider> scanResultProviderProvider;

    /**
     * Not a provider: inject() uses it to copy the packet service and result pipeline into an
     * existing PacketProviderWrapperService.
     */
    private MembersInjector<PacketProviderWrapperService> packetServiceWrapperProvider;

    private Provider<BluetoothManager> bluetoothManagerProvider;

    private Provider<BluetoothAdapter> bluetoothAdapterProvider;

    private Provider<BluetoothLeScannerProvider> bluetoothScannerProvider;

    private Provider<ScanSettingsTransformerProvider> configProvider;

    /**
     * Yields a FilterSource over a list of Android ScanFilter objects, built from configModule and
     * passed to the ScannerStarter.
     */
    private Provider<FilterSource<? extends List<ScanFilter>>> settingsProvider;

    private Provider<ScannerStarter> scanCoordinatorProvider;

    /**
     * Yields the BeaconScanner that is the first input to fifteen of the CoreModule-backed
     * factories below.
     */
    private Provider<BeaconScanner> scanConfigProvider;

    private Provider<ConfigStore> appContextProvider;

    /**
     * Yields the CacheFactory that is passed, together with scanConfigProvider, to those same
     * fifteen factories.
     */
    private Provider<CacheFactory> appContextSourceProvider;

    /**
     * Yields an AntennaBiasCorrection from networkModule. Only three factories take it:
     * ScanEngineFactory, ScanAntennaConfigFactory and ScanAntennaResolverFactory.
     */
    private Provider<AntennaBiasCorrection> clockProvider;

    private Provider<ScanAntennaValidator> scanEngineProvider;

    private Provider<ScanConfigValidator> scanRecorderProvider;

    private Provider<ScanAntennaConfig> scanFilterSetProvider;

    private Provider<ScanConfigResolver> scanSchedulerProvider;

    private Provider<ScanConfigChecker> scanCallbackProvider;

    private Provider<ScanConfigNormalizer> scanMonitorProvider;

    private Provider<ScanConfigCollector> scanStatusProvider;

    private Provider<ScanAntennaResolver> scanResultStoreProvider;

    private Provider<ScanConfigLoader> scanSessionProvider;

    private Provider<ScanConfigBinder> resultPipelineProvider;

    private Provider<ScanConfigMapper> packetStoreProvider;

    private Provider<ScanConfigReader> packetStoreSourceProvider;

    private Provider<ScanConfigWriter> beaconRegistryProvider;

    private Provider<ScanConfigPolicy> beaconDetectorProvider;

    private Provider<Preferences> preferencesProvider;

    private Provider<TelemetryMergeHandler> packetFilterProvider;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here. Each factory receives the current value of provider fields as arguments,
     * so any field it uses must already be assigned. Moving a line above the lines it depends on
     * would pass null into a factory, which would then fail on its first get().
     */
    private void initialize(final Builder builder) {
        // DoubleCheck.provider wraps a factory so that its get() builds the object once, under a
        // lock, and returns that same instance afterwards. The next two lines chain the manager to
        // the adapter and the adapter to the LE scanner provider.
        this.bluetoothManagerProvider = DoubleCheck.provider(BluetoothManagerFactory.create(builder.bluetoothModule));
        this.bluetoothAdapterProvider = DoubleCheck.provider(BluetoothAdapterFactory.create(builder.bluetoothModule, bluetoothManagerProvider));
        this.bluetoothScannerProvider = DoubleCheck.provider(BluetoothScannerFactory.create(builder.bluetoothModule, bluetoothAdapterProvider));
        this.configProvider = DoubleCheck.provider(ScanSettingsTransformerProviderFactory.create(builder.configModule));
        this.settingsProvider = DoubleCheck.provider(FilterSourceFactory.create(builder.configModule));
        // The starter combines the LE scanner provider, the settings transformer and the filter
        // source through networkModule, and its provider feeds the BeaconScanner on the next line.
        this.scanCoordinatorProvider = DoubleCheck.provider(ScannerStarterFactory.create(builder.networkModule, bluetoothScannerProvider, configProvider, settingsProvider));
        this.scanConfigProvider = DoubleCheck.provider(BeaconScannerFactory.create(builder.networkModule, scanCoordinatorProvider));
        // The ConfigStore provider must be assigned before AppContextFactory is created, because
        // the CacheFactory provider takes it as its input.
        this.appContextProvider = DoubleCheck.provider(ConfigStoreFactory.create(builder.coreModule));
        this.appContextSourceProvider = DoubleCheck.provider(AppContextFactory.create(builder.coreModule, appContextProvider));
        this.clockProvider = DoubleCheck.provider(AntennaBiasCorrectionFactory.create(builder.networkModule));
        // From here through the ScanMonitorFactory line, each CoreModule factory shares one
        // BeaconScanner and one CacheFactory instance, because both of those inputs are memoized
        // providers.
        this.scanEngineProvider = DoubleCheck.provider(ScanEngineFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider, clockProvider));
        this.scanRecorderProvider = DoubleCheck.provider(ScanConfigValidatorFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.scanFilterSetProvider = DoubleCheck.provider(ScanAntennaConfigFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider, clockProvider));
        this.scanSchedulerProvider = DoubleCheck.provider(ScanConfigResolverFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.scanCallbackProvider = DoubleCheck.provider(ScanConfigCheckerFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.scanMonitorProvider = DoubleCheck.provider(ScannerFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.scanStatusProvider = DoubleCheck.provider(ScanStatusFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.scanResultStoreProvider = DoubleCheck.provider(ScanAntennaResolverFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider, clockProvider));
        this.scanSessionProvider = DoubleCheck.provider(ScanCallbackFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.resultPipelineProvider = DoubleCheck.provider(ScanResultStoreFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.packetStoreProvider = DoubleCheck.provider(ScanFilterSetFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.packetStoreSourceProvider = DoubleCheck.provider(ScanRecorderFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.beaconRegistryProvider = DoubleCheck.provider(ScanSchedulerFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        this.beaconDetectorProvider = DoubleCheck.provider(ScanMonitorFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        // Preferences is set up before PreferencesStoreFactory, whose TelemetryMergeHandler is
        // built from it.
        this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(builder.coreModule));
        this.packetFilterProvider = DoubleCheck.provider(PreferencesStoreFactory.create(builder.coreModule, preferencesProvider));
        // scanSessionFactoryProvider is declared first but assigned here, just before
        // ResultPipelineFactory, which takes it as its last input.
        this.scanSessionFactoryProvider = DoubleCheck.provider(ScanSessionFactory.create(builder.coreModule, scanConfigProvider, appContextSourceProvider));
        // The result pipeline takes sixteen providers, and each one must be assigned above this
        // line. The arguments map to ResultPipelineFactory's parameters by position, not by name.
        this.resultPipelineFactoryProvider = DoubleCheck.provider(ResultPipelineFactory.create(builder.resultModule, scanEngineProvider, scanRecorderProvider, scanFilterSetProvider, scanSchedulerProvider, scanCallbackProvider, scanMonitorProvider, scanStatusProvider, scanResultStoreProvider, scanSessionProvider, resultPipelineProvider, packetStoreProvider, packetStoreSourceProvider, beaconRegistryProvider, beaconDetectorProvider, packetFilterProvider, scanSessionFactoryProvider));
        this.packetServiceProvider = DoubleCheck.provider(PacketServiceFactory.create(builder.packetModule));
        // The ScanResultProvider reuses the same memoized adapter and settings-transformer
        // providers as the scanner chain, so both paths see the same BluetoothAdapter instance.
        this.scanResultProviderProvider = DoubleCheck.provider(ScanCoordinatorFactory.create(builder.scanModule, bluetoothAdapterProvider, configProvider));
        ScanResultRegistry.create(resultPipelineFactoryProvider, packetServiceProvider, scanResultProviderProvider);
        // The members injector receives providers rather than instances, so the packet service and
        // pipeline are resolved when inject() runs.
        this.packetServiceWrapperProvider = com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService_MembersInjector.create(packetServiceProvider, resultPipelineFactoryProvider);
    }

    @Override
    public void inject(final PacketProviderWrapperService packetProviderWrapperService) {
        this.packetServiceWrapperProvider.injectMembers(packetProviderWrapperService);
    }

    /**
     * Private so that instances come only from Builder.build(), which ensures the required modules
     * are present before initialize() reads them.
     */
    private DaggerScannerComponent(final Builder builder) {
        initialize(builder);
    }

    /**
     * Setters may be called in any order and more than once; the last value wins. Each setter
     * rejects null with a NullPointerException.
     */
    public static final class Builder {
        private BluetoothModule bluetoothModule;

        private ConfigModule configModule;

        private NetworkModule networkModule;

        private CoreModule coreModule;

        private ResultModule resultModule;

        private PacketModule packetModule;

        private ScanModule scanModule;

        public Builder bluetoothModule(final BluetoothModule bluetoothModule) {
            Preconditions.checkNotNull(bluetoothModule);
            this.bluetoothModule = bluetoothModule;
            return this;
        }

        public Builder scanModule(final ScanModule scanModule) {
            Preconditions.checkNotNull(scanModule);
            this.scanModule = scanModule;
            return this;
        }

        /**
         * Fails fast with an IllegalStateException when bluetoothModule, configModule or
         * networkModule is missing, and replaces the other four with new default instances when
         * they are unset. For example, setting only the three required modules yields a component
         * whose coreModule, resultModule, packetModule and scanModule are fresh no-argument
         * instances.
         */
        public ScannerComponent build() {
            if (this.bluetoothModule == null) {
                throw new IllegalStateException(BluetoothModule.class.getCanonicalName() + " must be set");
            }
            if (this.configModule == null) {
                throw new IllegalStateException(ConfigModule.class.getCanonicalName() + " must be set");
            }
            if (this.networkModule == null) {
                throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
            }
            if (this.coreModule == null) {
                this.coreModule = new CoreModule();
            }
            if (this.resultModule == null) {
                this.resultModule = new ResultModule();
            }
            if (this.packetModule == null) {
                this.packetModule = new PacketModule();
            }
            if (this.scanModule == null) {
                this.scanModule = new ScanModule();
            }
            // Each build() call creates a separate component with its own set of memoized
            // instances.
            return new DaggerScannerComponent(this);
        }

        public Builder packetModule(final PacketModule packetModule) {
            Preconditions.checkNotNull(packetModule);
            this.packetModule = packetModule;
            return this;
        }

        public Builder resultModule(final ResultModule resultModule) {
            Preconditions.checkNotNull(resultModule);
            this.resultModule = resultModule;
            return this;
        }

        public Builder configModule(final ConfigModule configModule) {
            Preconditions.checkNotNull(configModule);
            this.configModule = configModule;
            return this;
        }

        public Builder networkModule(final NetworkModule networkModule) {
            Preconditions.checkNotNull(networkModule);
            this.networkModule = networkModule;
            return this;
        }

        public Builder coreModule(final CoreModule coreModule) {
            Preconditions.checkNotNull(coreModule);
            this.coreModule = coreModule;
            return this;
        }

        /**
         * Private so that a Builder is obtained only through DaggerScannerComponent.builder().
         */
        private Builder() {
        }
    }
}
