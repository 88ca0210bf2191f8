/*
 * Turns a scanned secure beacon into one carrying identifiers from the cloud. resolve filters out
 * non-secure beacons and uninitialized apps, then asks the RequestCache. Its loader fetches
 * BeaconInfo through DialogHelper using the beacon's proximity UUID, major and minor. A found
 * record yields a new Beacon that mixes cloud identifiers with the scan's radio readings. A
 * missing record or a failed request never reaches the caller.
 */
package recognition;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.SecureUuid;

import callbacks.CloudCallback;
import cloud.DialogHelper;
import errors.ServerError;
import util.Logger;
import utils.RequestCache;

public class BeaconResolver {

    public interface BeaconCallback {
        void onResult(Beacon beacon);
    }

    /**
     * The loader maps an HTTP 404 to a successful null result, so an unknown beacon counts as
     * answered. Any other server error is reported as a failure.
     */
    private final RequestCache<Beacon, BeaconInfo> resolver =
            new RequestCache<Beacon, BeaconInfo>(
                    new RequestCache.Loader<Beacon, BeaconInfo>() {
                        @Override
                        public void load(final Beacon beacon,
                                         final RequestCache.Callback<BeaconInfo> callback) {
                            getCloudClient()
                                    .fetchBeacon(beacon.getProximityUUID(),
                                            beacon.getMajor(),
                                            beacon.getMinor(),
                                            new CloudCallback<BeaconInfo>() {
                                                @Override
                                                public void failure(ServerError error) {
                                                    if (error.statusCode == 404) {
                                                        callback.onSuccess(null);
                                                    } else {
                                                        callback.onFailure();
                                                    }
                                                }

                                                @Override
                                                public void success(BeaconInfo response) {
                                                    callback.onSuccess(response);
                                                }
                                            });
                        }
                    });

    /**
     * Overridable source of the cloud client used by the loader. isAppInitialized reads
     * DialogHelper directly, so overriding this does not change the initialization check.
     */
    protected DialogHelper getCloudClient() {
        return DialogHelper.getInstance();
    }

    protected boolean isAppInitialized() {
        return DialogHelper.getInstance().isInitialized();
    }

    public void resolve(final Beacon beacon,
                        final BeaconCallback callback) {
        // Beacons rejected by SecureUuid.isSecure are ignored with no callback.
        if (!SecureUuid.isSecure(beacon)) {
            return;
        }
        if (!isAppInitialized()) {
            Logger.warn("SecureBeaconRegion used without AppID " +
                            "and AppToken being set. See EstimoteSDK#initialize in " +
                            "order to resolve Secure UUID beacons");
            return;
        }
        resolver.get(beacon, new RequestCache.Callback<BeaconInfo>() {
            @Override
            public void onSuccess(BeaconInfo beaconInfo) {
                // A null result, which is the 404 case, ends here without calling back.
                if (beaconInfo != null) {
                    // Proximity UUID, major and minor come from the cloud record. MAC address,
                    // measured power, RSSI and timestamp are kept from the scanned beacon.
                    Beacon resolvedBeacon = new Beacon(
                            beaconInfo.proximityUUID,
                            beacon.getMacAddress(),
                            beaconInfo.major,
                            beaconInfo.minor,
                            beacon.getMeasuredPower(),
                            beacon.getRssi(), beacon.getTimestamp());
                    callback.onResult(resolvedBeacon);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }
}
