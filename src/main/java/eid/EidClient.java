package eid;

import com.estimote.coresdk.recognition.packets.EddystoneEidPacket;

import eidmodel.EidResolution;
import requests.RequestCallback;
import requests.RequestError;

/**
 * Resolves Eddystone-EID packets through the beacon vendor's cloud, an outside service this app
 * cannot reach: every request ends in a RequestError (503), which the resolver reports as an
 * unresolved EID.
 */
public class EidClient {
    private static final EidClient INSTANCE = new EidClient();

    public static EidClient getInstance() {
        return INSTANCE;
    }

    public void resolve(EddystoneEidPacket packet, RequestCallback<EidResolution> callback) {
        callback.onError(new RequestError(503, "Beacon cloud not available"));
    }
}
