package api;

import com.estimote.coresdk.cloud.model.AnalyticsEvent;
import com.estimote.coresdk.cloud.model.BeaconInfo;

import java.util.List;

import callback.ResultCallback;
import error.ApiError;

/**
 * The analytics side of the beacon cloud client (named DialogHelper by the code that imports it;
 * it shows no dialog). The beacon vendor's cloud is an outside service this app cannot reach, so
 * every call fails with an ApiError (503) and no event leaves the device.
 */
public class DialogHelper {
    public static DialogHelper create() {
        return new DialogHelper();
    }

    public void submitEvents(List<AnalyticsEvent> events, ResultCallback<Void> callback) {
        callback.onFailure(unavailable());
    }

    public void fetchOwnedDevices(ResultCallback<List<BeaconInfo>> callback) {
        callback.onFailure(unavailable());
    }

    private static ApiError unavailable() {
        return new ApiError(503, "Beacon cloud not available");
    }
}
