/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import com.estimote.scanning_sdk.packet_provider.service.PacketService;

/** The packet service. */
public class PacketModule {

    PacketService providePacketService() {
        return new PacketService();
    }
}
