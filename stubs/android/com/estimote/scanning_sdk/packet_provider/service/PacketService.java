/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package com.estimote.scanning_sdk.packet_provider.service;

/** The packet service: hands out the packets the pipeline makes. */
public class PacketService {
}
