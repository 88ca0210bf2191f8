/*
 * Fills in a Nearable's color and type from the cloud and reports the nearable's state back. Each
 * load through the RequestCache issues two DialogHelper requests. fetchNearable looks up the
 * identifier and its result feeds resolve. updateNearable is sent via pushNearableInfo and its
 * outcome is ignored.
 */
package recognition;

import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.DeviceId;

import callbacks.CloudCallback;
import cloud.DialogHelper;
import errors.ServerError;
import utils.RequestCache;

public class NearableResolver {

    public interface NearableCallback {
        void onResult(Nearable nearable);
    }

    private final RequestCache<Nearable, NearableInfo> resolver =
            new RequestCache<>(
                    new RequestCache.Loader<Nearable, NearableInfo>() {
                        @Override
                        public void load(final Nearable nearable,
                                         final RequestCache.Callback<NearableInfo> callback) {
                            DialogHelper
                                    .getInstance()
                                    .fetchNearable(nearable.identifier,
                                            new CloudCallback<NearableInfo>() {
                                                @Override
                                                public void failure(ServerError error) {
                                                    callback.onSuccess(null);
                                                }

                                                @Override
                                                public void success(NearableInfo response) {
                                                    callback.onSuccess(response);
                                                }
                                            });
                            // Issued after fetchNearable returns and not tied to its callback, so
                            // the status update is sent on every load whatever the fetch outcome.
                            pushNearableInfo(nearable);
                        }
                    });

    /**
     * Sends a NearableInfo carrying only the identifier and two status flags. The identifier is
     * parsed as hex by DeviceId.fromHexString.
     */
    private void pushNearableInfo(Nearable nearable) {
        NearableInfo nearableInfo = new NearableInfo();

        nearableInfo.identifier = nearable.identifier;
        // Flags are only ever set to true here. When the nearable reports false, they keep
        // NearableInfo's defaults.
        if (nearable.isInBootloader()) {
            nearableInfo.inBootloader = true;
        }
        if (nearable.isBatteryLow()) {
            nearableInfo.batteryLow = true;
        }

        DialogHelper
                .getInstance()
                .updateNearable(DeviceId.fromHexString(nearable.identifier),
                        nearableInfo,
                        new CloudCallback<NearableInfo>() {
                            // Both outcomes of the update are ignored.
                            @Override
                            public void failure(ServerError error) {
                            }

                            @Override
                            public void success(NearableInfo response) {
                            }
                        });
    }

    /**
     * The callback always gets the same Nearable instance, changed in place. color and type are copied
     * from the response, or set to UNKNOWN on null or failure.
     */
    public void resolve(final Nearable nearable,
                        final NearableCallback callback) {
        // Unlike the other resolvers, there is no app-initialization check here.
        resolver.get(nearable, new RequestCache.Callback<NearableInfo>() {
            @Override
            public void onSuccess(NearableInfo response) {
                if (response != null) {
                    nearable.color = response.color;
                    nearable.type = response.type;
                    callback.onResult(nearable);
                } else {
                    nearable.color = com.estimote.coresdk.cloud.model.NearableColor.UNKNOWN;
                    nearable.type = NearableType.UNKNOWN;
                    callback.onResult(nearable);
                }
            }

            @Override
            public void onFailure() {
                nearable.color = com.estimote.coresdk.cloud.model.NearableColor.UNKNOWN;
                nearable.type = NearableType.UNKNOWN;
                callback.onResult(nearable);
            }
        });
    }
}
