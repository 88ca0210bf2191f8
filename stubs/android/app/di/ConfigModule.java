/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import android.bluetooth.le.ScanFilter;
import android.os.Build;

import java.util.List;

import app.common.FilterSource;
import app.filter.*;
import app.settings.ScanSettingsTransformerProvider;

/** Scan settings for this phone and the scan filters for every packet kind. */
public class ConfigModule {

    ScanSettingsTransformerProvider provideScanSettingsTransformerProvider() {
        return new ScanSettingsTransformerProvider(Build.VERSION.SDK_INT, Build.MANUFACTURER);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    FilterSource<? extends List<ScanFilter>> provideFilterSource() {
        FilterBuilderFactory f = new FilterBuilderFactory();
        ServiceUuidConfig u = new ServiceUuidConfig();
        return (FilterSource) new ScanFilterBuilder(new IBeaconFilterTransformer(f, u), new EddystoneUuidFilterTransformer(f, u),
                new TelemetryFilterTransformer(f, u), new LocationFilterTransformer(f, u), new MeshFilterTransformer(f, u),
                new MirrorFilterTransformer(f, u), new UwbFilterTransformer(f), new NearableFilterTransformer(f, u),
                new ConnectivityFilterTransformer(f, u), new SecureFilterTransformer(f, u));
    }
}
