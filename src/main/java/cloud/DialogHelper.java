package cloud;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.UUID;

import callbacks.CloudCallback;
import errors.ServerError;

/**
 * The beacon cloud client the resolvers in package recognition call (named DialogHelper by the
 * code that imports it; it shows no dialog). The beacon vendor's cloud is an outside service this
 * app has no credentials for: the client counts as initialized only after initialize(appId,
 * appToken), and every request answers with a ServerError (503) since nothing here can reach
 * that cloud.
 */
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    private String appId;
    private String appToken;

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    public synchronized boolean isInitialized() {
        return appId != null && appToken != null;
    }

    public void fetchBeacon(UUID proximityUuid, int major, int minor, CloudCallback<BeaconInfo> callback) {
        callback.failure(unavailable());
    }

    public void fetchNearable(String identifier, CloudCallback<NearableInfo> callback) {
        callback.failure(unavailable());
    }

    public void updateNearable(DeviceId deviceId, NearableInfo info, CloudCallback<NearableInfo> callback) {
        callback.failure(unavailable());
    }

    private static ServerError unavailable() {
        return new ServerError(503, "Beacon cloud not available");
    }
}
