/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import com.estimote.scanning_sdk.packet_provider.service.a_2;

/** The packet service. */
public class PacketModule {

    a_2 providePacketService() {
        return new a_2();
    }
}
