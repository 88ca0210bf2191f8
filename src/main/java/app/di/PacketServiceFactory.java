/*
 * Supplies the PacketService from PacketModule.providePacketService with no dependencies, and
 * throws a NullPointerException rather than return null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PacketServiceFactory implements Factory<com.estimote.scanning_sdk.packet_provider.service.PacketService> {
    private final PacketModule packetModule;

    public PacketServiceFactory(PacketModule packetModule) {
        this.packetModule = packetModule;
    }

    public static Factory<com.estimote.scanning_sdk.packet_provider.service.PacketService> create(PacketModule packetModule) {
        return new PacketServiceFactory(packetModule);
    }

    @Override
    public com.estimote.scanning_sdk.packet_provider.service.PacketService get() {
        // In the component, one memoized provider of this service is shared by the
        // ScanResultRegistry call and the wrapper service's members injector.
        com.estimote.scanning_sdk.packet_provider.service.PacketService packetService = packetModule.providePacketService();
        Preconditions.checkNotNull(packetService, "Cannot return null from a non-@Nullable @Provides method");
        return packetService;
    }
}
