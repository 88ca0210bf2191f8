/*
 * Records analytics events for ranged beacons that appear in the owned-devices list and uploads
 * them in batches. Ranging and proximity callbacks both go through processBeacon, which needs the
 * list that syncOwnedDevices fetches. It then stores an event in the EventStore and calls
 * sendEvents once at least batchSize events are stored and no upload is pending. sendEvents loads
 * the oldest batch and remembers its last timestamp; on success the stored events up to that
 * timestamp are deleted, and on failure they stay for a later attempt. getInstance creates one
 * shared instance lazily.
 */
package beacon.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.AnalyticsEvent;
import com.estimote.coresdk.cloud.model.DeviceProximity;
import com.estimote.coresdk.common.requirements.SystemRequirements;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.SecureUuid;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import api.DialogHelper;
import callback.ResultCallback;
import clock.TimeSource;
import device.Availability;
import error.ApiError;
import logging.Log;
import util.Logger;
import proximity.ProximityRange;

/**
 * Stores events of owned beacons in an {@link EventStore} and sends them in batches once <b>100</b> events are stored.
 */
class BeaconAnalytics implements BeaconListener {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile BeaconAnalytics instance;

  private Context context;
  private final String deviceId;
  private EventStore eventStore;
  final private LocationManager locationManager;
  final private Criteria criteria;
  /**
   * Null until the first successful sync, and processBeacon treats null as a cue to sync; each
   * sync replaces the whole set.
   */
  private Set<Beacon> knownBeacons;
  /**
   * Timestamp of the newest event in the batch being sent; onEventsSent deletes stored events up
   * to it.
   */
  long lastSentTimestamp;
  private final DialogHelper apiClient;
  private int batchSize = 100;
  /**
   * True while an owned-devices fetch is in flight; it blocks further syncs and makes
   * processBeacon drop beacons.
   */
  private boolean sending;
  private final TimeSource timeSource;
  //    Counts how many sent requests are still waiting for response. 
  private AtomicInteger pendingCount;

  BeaconAnalytics(final Context context, final DialogHelper apiClient, final EventStore eventStore, final TimeSource timeSource) {
    this.context = context;
    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    pendingCount = new AtomicInteger(0);
    locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    criteria = new Criteria();
    // Coarse accuracy is the criterion currentLocation passes when choosing a provider.
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    this.eventStore = eventStore;
    this.apiClient = apiClient;
    this.timeSource = timeSource;
  }

  private AnalyticsEvent buildEvent(Beacon beacon, DeviceProximity deviceProximity) {
    AnalyticsEvent event = new AnalyticsEvent();
    event.timestamp = timeSource.now();
    event.bluetoothEnabled = isBluetoothEnabled(context);
    // Region key joins UUID, major and minor with colons, e.g. major 100 and minor 7 give
    // "<uuid>:100:7".
    event.region = beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
    event.location = currentLocation();
    event.deviceId = deviceId;
    event.proximity = deviceProximity;
    return event;
  }

  private EventBatch loadStoredBatch() {
    // Asks for batchSize events; the store returns the oldest first.
    List<AnalyticsEvent> events = eventStore.getEvents(getBatchSize());
    EventBatch eventBatch = new EventBatch(events);
    return eventBatch;
  }

  static BeaconAnalytics getInstance(Context context) {
    if (instance == null) {
      synchronized (BeaconAnalytics.class) {
        if (instance == null) {
          // Built with the application context, so the process-wide singleton does not keep the
          // caller's context.
          instance = new BeaconAnalytics(context.getApplicationContext(),
              DialogHelper.create(), new SqliteEventStore(context.getApplicationContext()),
              new TimeSource());
        }
      }
    }
    return instance;
  }

  private int getBatchSize() {
    return batchSize;
  }

  /**
   * Returns null when location is unavailable, no enabled provider matches the criteria, or there
   * is no last known fix; the event then has no location.
   */
  private AnalyticsEvent.Location currentLocation() {
    if (Availability.isLocationAvailable()) {
      if (locationManager != null) {
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (bestProvider != null) {
          Location location = locationManager.getLastKnownLocation(bestProvider);
          if (location != null) {
            return new AnalyticsEvent.Location(location.getLatitude(), location.getLongitude());
          }
        }
      }

    }
    return null;
  }

  private boolean isBluetoothEnabled(Context context) {
    return SystemRequirements.isBluetoothEnabled(context);
  }

  private void sendEvents() {
    // Incremented before the request so processBeacon starts no second upload; each callback
    // decrements it exactly once.
    pendingCount.incrementAndGet();
    final EventBatch eventBatch = loadStoredBatch();
    // getLastTimestamp reads the last element, and the batch is non-empty here because
    // processBeacon calls this only when size is at least batchSize (100).
    lastSentTimestamp = eventBatch.getLastTimestamp();
    this.apiClient.submitEvents(eventBatch.getEvents(), new ResultCallback<Void>() {
      @Override
      public void onFailure(ApiError error) {
        onSendFailed();
      }

      @Override
      public void onSuccess(Void v) {
        onEventsSent(eventBatch.getEvents());
      }
    });
  }

  @Override
  public void onBeaconsRanged(Collection<Beacon> beacons, DeviceProximity deviceProximity) {
    Logger.checkNotNull(beacons);
    for (Beacon beacon : beacons) {
      processBeacon(beacon, deviceProximity);
    }
  }

  @Override
  public void onBeaconProximity(Beacon beacon, ProximityRange proximity) {
    DeviceProximity deviceProximity = toDeviceProximity(proximity);
    processBeacon(beacon, deviceProximity);
  }

  /**
   * Maps the ranging enum onto the cloud enum; any value other than the three listed gives
   * UNKNOWN.
   */
  public DeviceProximity toDeviceProximity(ProximityRange proximity) {
    switch(proximity) {
      case IMMEDIATE: {
        return DeviceProximity.IMMEDIATE;
      }
      case NEAR: {
        return DeviceProximity.NEAR;
      }
      case FAR: {
        return DeviceProximity.FAR;
      }

      default:
        return DeviceProximity.UNKNOWN;
    }
  }

  public void startSync() {
    // No callback, so a failed sync is only logged.
    syncOwnedDevices(null);
  }

  public void syncOwnedDevices(final ResultCallback<Void> callback) {
    // Returns without calling the callback when the network or Bluetooth is unavailable.
    if (!Availability.isNetworkAvailable() || !Availability.isBluetoothAvailable()) {
      return;
    }

    // An overlapping call also returns without invoking its callback.
    if (sending) {
       return;
    }
    sending = true;
    apiClient.fetchOwnedDevices(new ResultCallback<List<BeaconInfo>>() {
      @Override
      public void onFailure(ApiError error) {
        sending = false;
        Log.logError("Unable to obtain owned devices for Analytics", error);
        if (callback != null) {
          callback.onFailure(error);
        }
      }

      @Override
      public void onSuccess(List<BeaconInfo> value) {
        // Rebuilt from scratch on each sync, so devices the server no longer returns stop
        // matching.
        knownBeacons = Collections.synchronizedSet(new HashSet<Beacon>());
        for (BeaconInfo beaconDevice : value) {
          // Only the UUID, MAC, major and minor come from the server; the two zeros and the
          // current time fill the remaining constructor arguments.
          knownBeacons.add(new Beacon(beaconDevice.proximityUUID, beaconDevice.macAddress,
              beaconDevice.major, beaconDevice.minor, 0, 0,
              new Date(System.currentTimeMillis())));
        }
        sending = false;
        if (callback != null) {
          callback.onSuccess(null);
        }
      }
    });
  }

  public void processBeacon(Beacon beacon, DeviceProximity deviceProximity) {
    Logger.checkNotNull(beacon);
    Logger.checkNotNull(deviceProximity);
    
    // Events arriving while a fetch is running are dropped, not queued.
    if (sending) {
      return;
    }
    
    // A beacon seen before any sync triggers one, and its own event is dropped.
    if (knownBeacons == null) {
      startSync();
      return;
    }
    
    if (!knownBeacons.contains(beacon)) {
      return;
    }

    // Beacons whose proximity UUID equals SecureUuid.SECURE_UUID are skipped even when owned.
    if (beacon.getProximityUUID().equals(SecureUuid.SECURE_UUID)) {
      return;
    }
    
    eventStore.add(buildEvent(beacon, deviceProximity));
    
    // Upload only when nothing is pending and a full batch is stored, e.g. the 100th stored event
    // triggers a send of the oldest 100.
    if (pendingCount.get() == 0 && (eventStore.size() >= getBatchSize())) {
      sendEvents();
    }
  }

  /**
   * The failed batch stays stored; the next processBeacon that finds a full store retries it.
   */
  void onSendFailed() {
    pendingCount.decrementAndGet();
  }

  void onEventsSent(List<AnalyticsEvent> sentEvents) {
    // Removes rows by timestamp, so a stored event whose timestamp equals the batch's last is
    // removed too, even if it was not in the batch.
    eventStore.deleteUpTo(lastSentTimestamp);
    Log.logInfo("Sent " + sentEvents.size() + " events for analytics.");
    pendingCount.decrementAndGet();
  }
  
}
