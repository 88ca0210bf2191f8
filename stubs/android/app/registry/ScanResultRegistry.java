/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.registry;

import app.pipeline.ResultPipeline;
import app.results.ScanResultProvider;
import com.estimote.scanning_sdk.packet_provider.service.PacketService;

import javax.inject.Provider;

/** Ties the result pipeline and the packet service to the scan results they take. */
public class ScanResultRegistry {

    final Provider<ResultPipeline> pipeline;
    final Provider<PacketService> packetService;
    final Provider<ScanResultProvider> results;

    private ScanResultRegistry(Provider<ResultPipeline> pipeline, Provider<PacketService> packetService, Provider<ScanResultProvider> results) {
        this.pipeline = pipeline;
        this.packetService = packetService;
        this.results = results;
    }

    public static ScanResultRegistry create(Provider<ResultPipeline> pipeline, Provider<PacketService> packetService, Provider<ScanResultProvider> results) {
        return new ScanResultRegistry(pipeline, packetService, results);
    }
}
