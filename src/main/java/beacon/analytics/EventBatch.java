package beacon.analytics;

import com.estimote.coresdk.cloud.model.AnalyticsEvent;

import java.util.List;

/**
 * Batch of stored events loaded by the {@link BeaconAnalytics} and sent
 * together to the server.
 */
class EventBatch {

  private final List<AnalyticsEvent> events;

  public EventBatch(List<AnalyticsEvent> events) {
    this.events = events;
  }

  public List<AnalyticsEvent> getEvents() {
    return events;
  }

  /**
   * Events are oldest first, so the last holds the newest timestamp; an empty list throws.
   */
  long getLastTimestamp() {
    return events.get(events.size() - 1).timestamp;
  }
}
