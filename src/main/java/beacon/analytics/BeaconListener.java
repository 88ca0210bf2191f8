package beacon.analytics;

import com.estimote.coresdk.cloud.model.DeviceProximity;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.Collection;

import proximity.ProximityRange;

/**
 * Interface for handling beacon proximity events.
 */
public interface BeaconListener {
  /**
   * Called with a set of ranged beacons.
   *
   * @param beacons Ranged beacons.
   * @param deviceProximity Proximity reported for every beacon of the set.
   */
  void onBeaconsRanged(Collection<Beacon> beacons, DeviceProximity deviceProximity);
  /**
   * Called when proximity of a beacon changes.
   *
   * @param beacon the beacon
   * @param proximity new proximity
   */
  void onBeaconProximity(Beacon beacon, ProximityRange proximity);
}
