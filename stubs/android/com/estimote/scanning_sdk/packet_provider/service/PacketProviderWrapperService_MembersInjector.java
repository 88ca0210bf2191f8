/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package com.estimote.scanning_sdk.packet_provider.service;

import app.pipeline.ResultPipeline;
import dagger.MembersInjector;

import javax.inject.Provider;

/** Injects PacketProviderWrapperService's members. */
public final class PacketProviderWrapperService_MembersInjector {

    private PacketProviderWrapperService_MembersInjector() {}

    public static MembersInjector<PacketProviderWrapperService> create(Provider<PacketService> packetService, Provider<ResultPipeline> pipeline) {
        return service -> {
            service.packetService = packetService.get();
            service.resultPipeline = pipeline.get();
        };
    }
}
