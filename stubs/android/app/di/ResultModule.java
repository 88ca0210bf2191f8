/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import app.pipeline.ResultPipeline;
import beacon.tracking.*;

/** The result pipeline over the sixteen scanning stages. */
public class ResultModule {

    ResultPipeline provideResultPipeline(ScanAntennaValidator a, ScanConfigValidator b, ScanAntennaConfig c, ScanConfigResolver d,
                                         ScanConfigChecker e, ScanConfigNormalizer f, ScanConfigCollector g, ScanAntennaResolver h,
                                         ScanConfigLoader i, ScanConfigBinder j, ScanConfigMapper k, ScanConfigReader l,
                                         ScanConfigWriter m, ScanConfigPolicy n, TelemetryMergeHandler o, ScanConfigFactory p) {
        return new ResultPipeline();
    }
}
