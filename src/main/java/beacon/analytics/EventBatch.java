package beacon.analytics;

import com.estimote.coresdk.cloud.model.e_2;

import java.util.List;

/**
 * Batch of stored events loaded by the {@link BeaconAnalytics} and sent
 * together to the server.
 */
class EventBatch {

  private final List<e_2> events;

  public EventBatch(List<e_2> events) {
    this.events = events;
  }

  public List<e_2> getEvents() {
    return events;
  }

  /**
   * Events are oldest first, so the last holds the newest timestamp; an empty list throws.
   */
  long getLastTimestamp() {
    return events.get(events.size() - 1).e;
  }
}
