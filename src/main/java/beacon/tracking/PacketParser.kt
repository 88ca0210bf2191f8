/*
 * Empty generic interface over a packet type that declares no members for implementers.
 */
package beacon.tracking

interface PacketParser<PACKET_TYPE> {
}
