/*
 * Persists analytics events as rows of one SQLite table, with one column per event field, and
 * serves them oldest first. add keeps the row count near maxEvents by deleting the rows with the
 * smallest timestamp before it inserts. getEvents and size run raw queries and close their
 * cursors. DatabaseHelper creates the table, and when the schema version changes it drops and
 * recreates the table, discarding stored events.
 */
package beacon.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.estimote.coresdk.cloud.model.AnalyticsEvent;
import com.estimote.coresdk.cloud.model.DeviceProximity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link EventStore} using SQLite database thanks to usage of {@link SQLiteOpenHelper}.
 */
class SqliteEventStore implements EventStore {

  private final DatabaseHelper helper;
  /**
   * Row cap checked in add, e.g. with 1000 rows stored, the next insert first deletes the
   * oldest-timestamp rows.
   */
  private int maxEvents = 1000;

  SqliteEventStore(Context context) {
    helper = new DatabaseHelper(context);
  }

  //    Construct single event from cursor.
  private AnalyticsEvent readEvent(Cursor cursor) {
    AnalyticsEvent event = new AnalyticsEvent();
    event.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
    // Proximity is stored in the event_type column as its value string and parsed back with
    // fromValue.
    event.proximity = DeviceProximity.fromValue(cursor.getString(cursor.getColumnIndex("event_type")));
    // The foreground column holds the bluetoothEnabled flag as 1 or 0.
    event.bluetoothEnabled = cursor.getInt(cursor.getColumnIndex("foreground")) == 1;
    event.region = cursor.getString(cursor.getColumnIndex("region"));
    event.location = hasLocation(cursor) ? new AnalyticsEvent.Location(
        cursor.getDouble(cursor.getColumnIndex("latitude")),
        cursor.getDouble(cursor.getColumnIndex("longitude"))) : null;
    event.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    return event;
  }

  private boolean hasLocation(Cursor cursor) {
    // Location counts as present unless both coordinates are null; toContentValues writes both or
    // neither.
    return !(cursor.isNull(cursor.getColumnIndex("latitude")) && cursor.isNull(cursor.getColumnIndex("longitude")));
  }

  private String buildSelectQuery(int limit, String selection) {
    // Builds, e.g. for (1, "timestamp"), "select timestamp from events order by timestamp asc
    // limit 1".
    return "select" + " " + selection + " from events order by timestamp asc limit " + limit;
  }

  @Override public void add(AnalyticsEvent event) {
    if (size() + 1 > maxEvents) {
      // Deletes every row whose timestamp equals the smallest one, so ties remove more than one
      // row.
      helper.getWritableDatabase().delete("events", "timestamp" + " in " + "(" + buildSelectQuery(1, "timestamp") + ")", null);
    }
    helper.getWritableDatabase().insert("events", null, toContentValues(event));
  }

  private ContentValues toContentValues(AnalyticsEvent event) {
    ContentValues values = new ContentValues();
    values.put("deviceId", event.deviceId);
    values.put("event_type", event.proximity.value);
    values.put("foreground", event.bluetoothEnabled ? 1 : 0);
    values.put("region", event.region);
    AnalyticsEvent.Location location = event.location;
    // Null coordinates mark a missing location, which readEvent turns back into null.
    values.put("latitude", location != null ? location.latitude : null);
    values.put("longitude", location != null ? location.longitude : null);
    values.put("timestamp", event.timestamp);
    return values;
  }

  @Override public void deleteUpTo(long timestamp) {
    // Inclusive bound: rows at exactly this timestamp are removed too.
    helper.getWritableDatabase().delete("events", "timestamp <= ?", new String[]{String.valueOf(timestamp)});
  }

  @Override public List<AnalyticsEvent> getEvents(int limit) {
    List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
    // At most limit rows, in ascending timestamp order.
    Cursor cursor = helper.getReadableDatabase().rawQuery(buildSelectQuery(limit, "*"), null);
    while (cursor.moveToNext()) {
      events.add(readEvent(cursor));
    }
    cursor.close();
    return events;
  }

  @Override public int size() {
    Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from events", null);
    // count(*) always yields one row, so the cursor has a row to read.
    cursor.moveToNext();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  private class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
      // Schema version 1; raising it runs onUpgrade, which drops all stored events.
      super(context, "ESTIMOTE_ANALYTICS.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE events "+
          "(deviceId text, event_type text, foreground integer, latitude real, longitude real, region text, timestamp integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS events");
      onCreate(db);
    }
  }
}
