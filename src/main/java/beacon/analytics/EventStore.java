package beacon.analytics;

import com.estimote.coresdk.cloud.model.AnalyticsEvent;

import java.util.List;

/**
 * Simple event store which remembers events, counts them, gets them and removes.
 */
public interface EventStore {
  /**
   * Adds new event
   * @param event the event to store
   */
  public void add(AnalyticsEvent event);

  /**
   * Remove all events which have timestamp lesser than or equal to given one.
   * @param timestamp timestamp of the newest event that will be removed
   */
  public void deleteUpTo(long timestamp);

  /**
   * Get oldest events.
   * @param limit Limit number of returned entries
   */
  public List<AnalyticsEvent> getEvents(int limit);

  /**
   * Get number of stored events.
   */
  public int size();
}
