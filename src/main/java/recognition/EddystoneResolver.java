/*
 * Resolves an Eddystone EID packet into an Eddystone object through EidClient, with lookups going
 * through a RequestCache. Every Eddystone the loader or the failure path builds takes the packet's
 * MAC address, TX power and RSSI, the current time as a java.sql.Date, and null for the five
 * middle fields. They differ only in the EddystoneEID. It is resolved to the first result, left
 * with a null resolution when the response has no results, or built with the hex-only constructor
 * after an error. Nothing is resolved unless DialogHelper reports the app initialized.
 */
package recognition;

import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneEID;
import com.estimote.coresdk.recognition.packets.EddystoneEidPacket;

import java.sql.Date;

import cloud.DialogHelper;
import eid.EidClient;
import eidmodel.EidResolution;
import requests.RequestCallback;
import requests.RequestError;
import responses.ResponseInfo;
import utils.RequestCache;

public class EddystoneResolver {

    public interface EddystoneCallback {
        void onResult(Eddystone eddystone);
    }

    /**
     * The loader never passes null to onSuccess. Errors from EidClient become onFailure.
     */
    private final RequestCache<EddystoneEidPacket, Eddystone> resolver =
            new RequestCache<>(
                    new RequestCache.Loader<EddystoneEidPacket, Eddystone>() {
                        @Override
                        public void load(final EddystoneEidPacket packet, final RequestCache.Callback<Eddystone> callback) {
                            EidClient.getInstance().resolve(
                                    packet,
                                    new RequestCallback<EidResolution>() {
                                        @Override
                                        public void onError(RequestError resourceLoadingError) {
                                            callback.onFailure();
                                        }

                                        @Override
                                        public void onResponse(EidResolution response, ResponseInfo status) {
                                            // nothing was resolved for this EID
                                            if (response.results == null || response.results.isEmpty()) {
                                                // An empty or missing result list still counts as a
                                                // success: the EID keeps its hex string with a null
                                                // resolution.
                                                callback.onSuccess(
                                                        new Eddystone(
                                                                packet.macAddress,
                                                                packet.txPower,
                                                                packet.rssi,
                                                                new Date(System.currentTimeMillis()),
                                                                null,
                                                                null,
                                                                null,
                                                                null,
                                                                null,
                                                                new EddystoneEID(packet.eid.toHexString(),
                                                                        null)));
                                                return;
                                            }

                                            // Only the first result is used; any further results
                                            // are ignored.
                                            callback.onSuccess(
                                                    new Eddystone(
                                                            packet.macAddress,
                                                            packet.txPower,
                                                            packet.rssi,
                                                            new Date(System.currentTimeMillis()),
                                                            null,
                                                            null,
                                                            null,
                                                            null,
                                                            null,
                                                            new EddystoneEID(packet.eid.toHexString(),
                                                                    response.results.get(0))));
                                        }
                                    }
                            );
                        }
                    });

    /**
     * Gate for resolve. It checks DialogHelper, while the loader talks to EidClient.
     */
    protected boolean isAppInitialized() {
        return DialogHelper.getInstance().isInitialized();
    }

    public void resolve(final EddystoneEidPacket packet,
                        final EddystoneCallback callback) {
        // Returns with no callback when the app is not initialized, so the caller gets no packet
        // at all.
        if (!isAppInitialized()) {
            return;
        }

        resolver.get(packet, new RequestCache.Callback<Eddystone>() {
            @Override
            public void onSuccess(Eddystone enrichedPacket) {
                // Null is only skipped here; the loader shown always supplies an Eddystone.
                if (enrichedPacket != null) {
                    callback.onResult(enrichedPacket);
                }
            }

            @Override
            public void onFailure() {
                // Unlike BeaconResolver, a failed lookup still reaches the caller, here with an
                // EddystoneEID built from the hex string alone.
                callback.onResult(
                        new Eddystone(
                                packet.macAddress,
                                packet.txPower,
                                packet.rssi,
                                new Date(System.currentTimeMillis()),
                                null,
                                null,
                                null,
                                null,
                                null,
                                new EddystoneEID(packet.eid.toHexString())));
            }
        });
    }
}
