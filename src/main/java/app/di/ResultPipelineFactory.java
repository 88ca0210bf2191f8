/*
 * Supplies a ResultPipeline by resolving sixteen providers and passing their instances, in a fixed
 * order, to ResultModule.provideResultPipeline. The constructor and create() only store the
 * providers, so no dependency is built until get() runs. Each get() calls every provider again, so
 * whether the inputs are shared depends on how the caller wrapped them. A null pipeline is
 * rejected with a NullPointerException.
 */
package app.di;

import app.pipeline.ResultPipeline;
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
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResultPipelineFactory implements Factory<ResultPipeline> {
    private final ResultModule resultModule;

    /**
     * Each field's position in the constructor matches its argument position in
     * provideResultPipeline. Adding a dependency means changing the field, the constructor,
     * create() and get() together, keeping that order.
     */
    private final Provider<ScanAntennaValidator> scanEngine;

    private final Provider<ScanConfigValidator> scanRecorder;

    private final Provider<ScanAntennaConfig> scanFilterSet;

    private final Provider<ScanConfigResolver> scanScheduler;

    private final Provider<ScanConfigChecker> scanCallback;

    private final Provider<ScanConfigNormalizer> scanMonitor;

    private final Provider<ScanConfigCollector> scanStatus;

    private final Provider<ScanAntennaResolver> scanResultStore;

    private final Provider<ScanConfigLoader> scanSession;

    /**
     * This field holds a ScanConfigBinder provider. In get() it is read as this.resultPipeline
     * because a local variable of the same name shadows it there.
     */
    private final Provider<ScanConfigBinder> resultPipeline;

    private final Provider<ScanConfigMapper> beaconRegistry;

    private final Provider<ScanConfigReader> beaconDetector;

    private final Provider<ScanConfigWriter> beaconTracker;

    private final Provider<ScanConfigPolicy> beaconCache;

    private final Provider<TelemetryMergeHandler> packetStore;

    /**
     * Passed to the module last, after the TelemetryMergeHandler from packetStore.
     */
    private final Provider<ScanConfigFactory> scanSessionProvider;

    /**
     * Stores the providers without calling get() on them, so providers whose targets cannot be
     * built yet may still be passed in here.
     */
    public ResultPipelineFactory(ResultModule resultModule, Provider<ScanAntennaValidator> scanEngine,
                                 Provider<ScanConfigValidator> scanRecorder, Provider<ScanAntennaConfig> scanFilterSet,
                                 Provider<ScanConfigResolver> scanScheduler, Provider<ScanConfigChecker> scanCallback,
                                 Provider<ScanConfigNormalizer> scanMonitor, Provider<ScanConfigCollector> scanStatus,
                                 Provider<ScanAntennaResolver> scanResultStore, Provider<ScanConfigLoader> scanSession,
                                 Provider<ScanConfigBinder> resultPipeline, Provider<ScanConfigMapper> beaconRegistry,
                                 Provider<ScanConfigReader> beaconDetector, Provider<ScanConfigWriter> beaconTracker,
                                 Provider<ScanConfigPolicy> beaconCache, Provider<TelemetryMergeHandler> packetStore,
                                 Provider<ScanConfigFactory> scanSessionProvider) {
        this.resultModule = resultModule;
        this.scanEngine = scanEngine;
        this.scanRecorder = scanRecorder;
        this.scanFilterSet = scanFilterSet;
        this.scanScheduler = scanScheduler;
        this.scanCallback = scanCallback;
        this.scanMonitor = scanMonitor;
        this.scanStatus = scanStatus;
        this.scanResultStore = scanResultStore;
        this.scanSession = scanSession;
        this.resultPipeline = resultPipeline;
        this.beaconRegistry = beaconRegistry;
        this.beaconDetector = beaconDetector;
        this.beaconTracker = beaconTracker;
        this.beaconCache = beaconCache;
        this.packetStore = packetStore;
        this.scanSessionProvider = scanSessionProvider;
    }

    /**
     * The component calls this static entry point, which forwards every argument to the
     * constructor in the same order.
     */
    public static Factory<ResultPipeline> create(ResultModule resultModule,
                                                Provider<ScanAntennaValidator> scanEngine,
                                                Provider<ScanConfigValidator> scanRecorder,
                                                Provider<ScanAntennaConfig> scanFilterSet,
                                                Provider<ScanConfigResolver> scanScheduler,
                                                Provider<ScanConfigChecker> scanCallback,
                                                Provider<ScanConfigNormalizer> scanMonitor,
                                                Provider<ScanConfigCollector> scanStatus,
                                                Provider<ScanAntennaResolver> scanResultStore,
                                                Provider<ScanConfigLoader> scanSession,
                                                Provider<ScanConfigBinder> resultPipeline,
                                                Provider<ScanConfigMapper> beaconRegistry,
                                                Provider<ScanConfigReader> beaconDetector,
                                                Provider<ScanConfigWriter> beaconTracker,
                                                Provider<ScanConfigPolicy> beaconCache,
                                                Provider<TelemetryMergeHandler> packetStore,
                                                Provider<ScanConfigFactory> scanSessionProvider) {
        return new ResultPipelineFactory(resultModule, scanEngine, scanRecorder, scanFilterSet, scanScheduler, scanCallback, scanMonitor, scanStatus, scanResultStore, scanSession, resultPipeline, beaconRegistry, beaconDetector, beaconTracker, beaconCache, packetStore, scanSessionProvider);
    }

    @Override
    public ResultPipeline get() {
        // Arguments are evaluated left to right, so each provider's get() runs in this order. If
        // any of them throws, the later providers are never called and no pipeline is built.
        ResultPipeline resultPipeline = resultModule.provideResultPipeline(scanEngine.get(), scanRecorder.get(), scanFilterSet.get(), scanScheduler.get(), scanCallback.get(), scanMonitor.get(), scanStatus.get(), scanResultStore.get(), scanSession.get(), this.resultPipeline.get(), beaconRegistry.get(), beaconDetector.get(), beaconTracker.get(), beaconCache.get(), packetStore.get(), scanSessionProvider.get());
        // A null from provideResultPipeline raises a NullPointerException here instead of reaching
        // the caller.
        Preconditions.checkNotNull(resultPipeline, "Cannot return null from a non-@Nullable @Provides method");
        return resultPipeline;
    }
}
