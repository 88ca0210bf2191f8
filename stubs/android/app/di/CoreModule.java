/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import app.cache.CacheFactory;
import app.cache.ConfigStore;
import app.cache.SystemTimer;
import calibration.AntennaBiasCorrection;
import telemetry.Preferences;
import beacon.tracking.*;

/** The scanning stages, each given the scan source, the recognizer, the parser and an RSSI cache. */
public class CoreModule {

    private final EstimoteScanner source = new EstimoteScanner() {};
    private final BeaconRecognizer recognizer = new BeaconRecognizer() {};
    private final PacketParser<Object> parser = new PacketParser<Object>() {};

    ConfigStore provideConfigStore() {
        return new ConfigStore();
    }

    CacheFactory provideCacheFactory(ConfigStore store) {
        return new CacheFactory(new SystemTimer());
    }

    Preferences providePreferences() {
        return new Preferences() {};
    }

    TelemetryMergeHandler provideTelemetryMergeHandler(Preferences preferences) {
        return new TelemetryMergeHandler(preferences);
    }

    ScanConfigBinder provideScanConfigBinder(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigBinder(source, recognizer, parser, caches.createCache());
    }

    ScanConfigCollector provideScanConfigCollector(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigCollector(source, recognizer, parser, caches.createCache());
    }

    ScanConfigFactory provideScanConfigFactory(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigFactory(source, recognizer, parser, caches.createCache());
    }

    ScanConfigLoader provideScanConfigLoader(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigLoader(source, recognizer, parser, caches.createCache());
    }

    ScanConfigMapper provideScanConfigMapper(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigMapper(source, recognizer, parser, caches.createCache());
    }

    ScanConfigNormalizer provideScanConfigNormalizer(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigNormalizer(source, recognizer, parser, caches.createCache());
    }

    ScanConfigPolicy provideScanConfigPolicy(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigPolicy(source, recognizer, parser, caches.createCache());
    }

    ScanConfigReader provideScanConfigReader(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigReader(source, recognizer, parser, caches.createCache());
    }

    ScanConfigWriter provideScanConfigWriter(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigWriter(source, recognizer, parser, caches.createCache());
    }

    ScanConfigValidator provideScanConfigValidator(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigValidator(source, recognizer, parser, caches.createCache());
    }

    ScanConfigResolver provideScanConfigResolver(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigResolver(source, recognizer, parser, caches.createCache());
    }

    ScanConfigChecker provideScanConfigChecker(BeaconScanner scanner, CacheFactory caches) {
        return new ScanConfigChecker(source, recognizer, parser, caches.createCache());
    }

    ScanAntennaValidator provideScanAntennaValidator(BeaconScanner scanner, CacheFactory caches, AntennaBiasCorrection correction) {
        return new ScanAntennaValidator(source, recognizer, parser, caches.createCache(), correction);
    }

    ScanAntennaConfig provideScanAntennaConfig(BeaconScanner scanner, CacheFactory caches, AntennaBiasCorrection correction) {
        return new ScanAntennaConfig(source, recognizer, parser, caches.createCache(), correction);
    }

    ScanAntennaResolver provideScanAntennaResolver(BeaconScanner scanner, CacheFactory caches, AntennaBiasCorrection correction) {
        return new ScanAntennaResolver(source, recognizer, parser, caches.createCache(), correction);
    }
}
