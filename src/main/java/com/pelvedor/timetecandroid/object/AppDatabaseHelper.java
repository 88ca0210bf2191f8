/*
 * Manages the app's local SQLite database, mobiletimetec.db at schema version 3, through Android's
 * SQLiteOpenHelper. It creates six tables on first open and drops and rebuilds all of them on
 * upgrade. Callers get the shared helper from getInstance and pass a SQLiteDatabase into each
 * method, so the helper holds no database handle of its own. Clock-in records go into savelog
 * through insertSavelog, which takes the user's name and id from the MobileTimeTec preferences,
 * and querySavelog reads them back for one user with a search filter. The createXTable methods
 * wipe and rebuild a single table, and errors from CREATE statements and notification deletion are
 * shown in a long Toast instead of propagating.
 */
package com.pelvedor.timetecandroid.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Context from construction (the first one, when obtained through getInstance); it is used for
     * Toasts and for reading the MobileTimeTec preferences in insertSavelog.
     */
    private Context context;

    /**
     * Shared helper created lazily by getInstance; the constructor is public, so separately
     * constructed helpers can exist alongside it.
     */
    private static AppDatabaseHelper instance;

    public AppDatabaseHelper(Context context) {
        // Opening a file stored at a lower version than 3 runs onUpgrade, which discards every
        // table's rows.
        super(context, "mobiletimetec.db", null, 3);
        this.context = context;

    }

    /**
     * synchronized so two threads cannot both see null and build two helpers; the context from the
     * first call is kept and later context arguments are ignored.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * A code of 0 clears the whole table; any other code deletes only rows whose companyid equals
     * company and whose pushgroup equals the decimal text of code, e.g. company "C1" and code 5
     * bind "C1" and "5".
     */
    public void deleteNotifications(SQLiteDatabase db, String company, int code) {
        try {
            if (code == 0) {
                String string = "DELETE FROM notification";
                db.execSQL(string);
            } else {
                String string = "DELETE FROM notification WHERE companyid = ? AND pushgroup = ?";
                db.execSQL(string, new Object[]{String.valueOf(company), String.valueOf(code)});
            }
        } catch (SQLiteException e) {
            // The failure is reported only by this Toast and is not rethrown, so the caller
            // returns normally either way.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops and recreates savelog with the same columns onCreate uses, so all saved logs are lost;
     * the DROP runs outside the try, so an error there reaches the caller while a CREATE error
     * only shows a Toast.
     */
    public void createSavelogTable(SQLiteDatabase db) {
        String string = "DROP TABLE IF EXISTS savelog";
        db.execSQL(string);

        try {
            string = "CREATE TABLE 'savelog' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'clockinuser' TEXT, 'clockinuserid' TEXT, "
                    + "'clockindate' TEXT, 'clockintime' TEXT, 'clockindatetime' TEXT, "
                    + "'clockinworkcode' TEXT, 'clockinAddress' TEXT, 'clockinremark' TEXT, "
                    + "'clockintype' TEXT, "
                    + "'clockinchecktype' TEXT, 'clockinadminUID' TEXT, 'latitude' TEXT, "
                    + "'longitude' TEXT, 'clockingremark' TEXT, 'recipient' TEXT, "
                    + "'ccrecipientName' TEXT, "
                    + "'ccrecipientUid' TEXT, 'supervisorname' TEXT, "
                    + "'clockingremarkattachment' TEXT, 'clockingremarkattachmentfilename' TEXT, "
                    + "'clockingremarkcompanyname' TEXT, 'clockingremarkcustomername' TEXT);";
            db.execSQL(string);
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same drop-then-create order for message, with the same columns as onCreate's message table;
     * existing messages are lost.
     */
    public void createMessageTable(SQLiteDatabase db) {
        String string = "DROP TABLE IF EXISTS message";
        db.execSQL(string);

        try {
            string = "CREATE TABLE 'message' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'recipientuid' TEXT, "
                    + "'message' TEXT, 'subject' TEXT, 'messagetype' TEXT, "
                    + "'ismessagesend' TEXT, 'notificationlistid' TEXT);";
            db.execSQL(string);
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Rebuilds notification with the same column names as onCreate, though three clocking-remark
     * columns appear in a different order, which has no effect on statements that name their
     * columns.
     */
    public void createNotificationTable(SQLiteDatabase db) {
        String string = "DROP TABLE IF EXISTS notification";
        db.execSQL(string);

        try {
            string = "CREATE TABLE 'notification'('id' INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "'companyid' TEXT, 'messageid' TEXT, 'pushgroup' TEXT, "
                    + "'pushtype' TEXT, 'pushcategory' TEXT, 'pushname' TEXT," +
                    "'pushsubject' TEXT, 'pushmessage' TEXT, "
                    + "'messagehighlight' TEXT, 'pushdatetime' TEXT, 'pushstatus' TEXT, "
                    + "'notificationlistid' TEXT, 'othersemployee' TEXT, 'isuser' TEXT, "
                    + "'pushrowstatus' TEXT, 'pushregexmessage' TEXT, 'title' TEXT, "
                    + "'memosender' TEXT, 'memoattachment' TEXT, 'memoattachmentname' TEXT, "
                    + "'memorecipient' TEXT, 'clockingremark' TEXT, 'clockingremarkaddress' TEXT, "
                    + "'clockingremarkattachment' TEXT, 'clockingremarkccreceiver' TEXT, "
                    + "'clockingremarkreceiver' TEXT, 'clockingdatetime' TEXT, "
                    + "'clockintype' TEXT, 'latitude' TEXT, 'longitude' TEXT, "
                    + "'upcomingscheduledetails' TEXT, 'approvalrequestid' TEXT, 'ismyrequest' TEXT, "
                    + "'requesttype' TEXT, 'ismessgaeuseruponarrival' TEXT, 'enrollmentlink' TEXT, "
                    + "'remark' TEXT, 'companyidfromserver' TEXT, 'useruid' TEXT, "
                    + "'useruidlist' TEXT, 'requestveruid' TEXT, 'hourformat' TEXT, "
                    + "'timeformat' TEXT, 'isuserforuserdetails' TEXT, 'isadminforuserdetails' TEXT, "
                    + "'isusertypeforuserdetails' TEXT, 'isuponarrivalforuserdetails' TEXT, "
                    + "'preferlanguage' TEXT, 'clockingremarkcompanyname' TEXT," +
                    "'clockingremarkcustomername' TEXT);";
            db.execSQL(string);
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Rebuilds staff; unlike the staff table onCreate builds, this one has a useruid column right
     * after userid.
     */
    public void createStaffTable(SQLiteDatabase db) {
        String string = "DROP TABLE IF EXISTS staff";
        db.execSQL(string);

        try {
            string = "CREATE TABLE 'staff' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userid' TEXT, 'useruid' TEXT, "
                    + "'fullname' TEXT, 'branch' TEXT, 'department' TEXT, 'section' TEXT, "
                    + "'gender' TEXT, 'phone' TEXT, 'email' TEXT, 'dob' TEXT, "
                    + "'address' TEXT, 'cardno' TEXT, 'suspenddate' TEXT, 'photourl' TEXT, "
                    + "'divisionid' TEXT, 'divisionname' TEXT);";
            db.execSQL(string);
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // Removes every saved log; the date argument is not used.
    public void clearSavelog(SQLiteDatabase db, String clockindatetime) {
        // A delete with a null where clause keeps the table and its AUTOINCREMENT counter, so
        // later inserts keep counting ids up from the highest ever used.
        db.delete("savelog", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String string;
        try {
            string = "CREATE TABLE 'savelog' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'clockinuser' TEXT, 'clockinuserid' TEXT, "
                    + "'clockindate' TEXT, 'clockintime' TEXT, 'clockindatetime' TEXT, "
                    + "'clockinworkcode' TEXT, 'clockinAddress' TEXT, 'clockinremark' TEXT, "
                    + "'clockintype' TEXT, 'clockinchecktype' TEXT, 'clockinadminUID' TEXT, 'latitude' TEXT, "
                    + "'longitude' TEXT, 'clockingremark' TEXT, 'recipient' TEXT, "
                    + "'ccrecipientName' TEXT, 'ccrecipientUid' TEXT, 'supervisorname' TEXT, "
                    + "'clockingremarkattachment' TEXT, 'clockingremarkattachmentfilename' TEXT, "
                    + "'clockingremarkcompanyname' TEXT, 'clockingremarkcustomername' TEXT);";
            db.execSQL(string);
            // saveUser is the method here that writes this table, keyed by username.
            string = "CREATE TABLE 'user' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'username' TEXT, 'password' TEXT, 'name' TEXT, 'userid' TEXT);";
            db.execSQL(string);
            string = "CREATE TABLE 'query' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'querytext' TEXT, 'status' TEXT);";
            db.execSQL(string);
            // This staff table has no useruid column, so rows written through createStaffTable's
            // layout and this one differ after an upgrade or rebuild.
            string = "CREATE TABLE 'staff' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userid' TEXT, 'fullname' TEXT, 'branch' TEXT, 'department' TEXT, 'section' TEXT, 'gender' TEXT, 'phone' TEXT, 'email' TEXT, 'dob' TEXT, 'address' TEXT, 'cardno' TEXT, 'suspenddate' TEXT, 'photourl' TEXT, 'divisionid' TEXT, 'divisionname' TEXT);";
            db.execSQL(string);
            string = "CREATE TABLE 'notification'('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'companyid' TEXT, 'messageid' TEXT, 'pushgroup' TEXT, 'pushtype' TEXT, 'pushcategory' TEXT, 'pushname' TEXT,"
                    + "'pushsubject' TEXT, 'pushmessage' TEXT, 'messagehighlight' TEXT, 'pushdatetime' TEXT, 'pushstatus' TEXT, 'notificationlistid' TEXT, "
                    + "'othersemployee' TEXT, 'isuser' TEXT, 'pushrowstatus' TEXT, 'pushregexmessage' TEXT, 'title' TEXT, "
                    + "'memosender' TEXT, 'memoattachment' TEXT, 'memoattachmentname' TEXT, 'memorecipient' TEXT, 'clockingremark' TEXT, 'clockingremarkaddress' TEXT, " +
                    "'clockingremarkccreceiver' TEXT, 'clockingremarkreceiver' TEXT, 'clockingremarkattachment' TEXT, 'clockingdatetime' TEXT, 'clockintype' TEXT, 'latitude' TEXT, 'longitude' TEXT, 'upcomingscheduledetails' TEXT, "
                    + "'approvalrequestid' TEXT, 'ismyrequest' TEXT, 'requesttype' TEXT, 'ismessgaeuseruponarrival' TEXT, 'enrollmentlink' TEXT, 'remark' TEXT, 'companyidfromserver' TEXT, 'useruid' TEXT, 'useruidlist' TEXT, 'requestveruid' TEXT, 'hourformat' TEXT, 'timeformat' TEXT, "
                    + "'isuserforuserdetails' TEXT, 'isadminforuserdetails' TEXT, 'isusertypeforuserdetails' TEXT, 'isuponarrivalforuserdetails' TEXT, 'preferlanguage' TEXT, "
                    + "'clockingremarkcompanyname' TEXT, 'clockingremarkcustomername' TEXT);";
            db.execSQL(string);
            string = "CREATE TABLE 'message' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'recipientuid' TEXT, 'message' TEXT, 'subject' TEXT, 'messagetype' TEXT, 'ismessagesend' TEXT, 'notificationlistid' TEXT);";
            db.execSQL(string);
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String string;
        // IF EXISTS keeps a missing table from stopping the sequence, since these statements are
        // outside any try.
        string = "DROP TABLE IF EXISTS savelog";
        db.execSQL(string);
        string = "DROP TABLE IF EXISTS user";
        db.execSQL(string);
        string = "DROP TABLE IF EXISTS query";
        db.execSQL(string);
        string = "DROP TABLE IF EXISTS staff";
        db.execSQL(string);
        string = "DROP TABLE IF EXISTS notification";
        db.execSQL(string);
        string = "DROP TABLE IF EXISTS message";
        db.execSQL(string);
        // Recreation reuses onCreate, so the schema after upgrade is exactly the one a fresh
        // install gets.
        onCreate(db);
    }

    /**
     * clockinuser and clockinuserid come from preferences (fullname and userid, empty when
     * absent), not from item, so querySavelog finds the row only when called with that same stored
     * userid.
     */
    public void insertSavelog(SQLiteDatabase db, ClockInRecord item) {
        ContentValues contentValues = new ContentValues();
        // Read on every call, so the stored name and id are the ones in effect at insert time.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        contentValues.put("clockinuser", sharedPreferences.getString("fullname", ""));
        contentValues.put("clockinuserid", sharedPreferences.getString("userid", ""));
        contentValues.put("clockindate", item.clockInDate);
        contentValues.put("clockintime", item.clockInTime);
        contentValues.put("clockindatetime", item.clockInDateTime);
        contentValues.put("clockinworkcode", item.workCode);
        contentValues.put("clockinAddress", item.clockInAddress);
        contentValues.put("clockinremark", item.clockInRemark);
        // clockingSource is stored under clockintype, and querySavelog maps it back the same way.
        contentValues.put("clockintype", item.clockingSource);
        contentValues.put("clockinchecktype", item.checkType);
        contentValues.put("clockinadminUID", item.adminUid);
        contentValues.put("latitude", item.latitude);
        contentValues.put("longitude", item.longitude);
        contentValues.put("clockingremark", item.clockingRemark);
        contentValues.put("recipient", item.recipient);
        contentValues.put("ccrecipientName", item.ccRecipientName);
        contentValues.put("ccrecipientUid", item.ccRecipientUid);
        contentValues.put("supervisorname", item.supervisorName);
        contentValues.put("clockingremarkattachment", item.attachment);
        contentValues.put("clockingremarkattachmentfilename", item.attachmentFileName);
        contentValues.put("clockingremarkcompanyname", item.companyName);
        contentValues.put("clockingremarkcustomername", item.customerName);
        db.insert("savelog", null, contentValues);
    }

    // "@"-separated terms match the month, a term with ":" matches the time, anything else is a free-text search.
    public ArrayList<ClockInRecord> querySavelog(SQLiteDatabase db, String userid, String search) {
        ArrayList<ClockInRecord> records = new ArrayList<>();
        String[] resultColumn = {"clockinuser", "clockinuserid", "clockindate", "clockintime", "clockindatetime", "clockinworkcode", "clockinAddress", "clockinremark", "clockintype", "clockinchecktype", "clockinadminUID", "latitude", "longitude", "clockingremark", "recipient", "ccrecipientName", "ccrecipientUid", "supervisorname", "clockingremarkattachment", "clockingremarkattachmentfilename", "clockingremarkcompanyname", "clockingremarkcustomername"};
        // Every query is limited to one user's rows; the search clause is appended after AND, so
        // each branch below must leave a complete boolean expression.
        String search1 = "clockinuserid = ? AND ";
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(userid));

        // A search containing "@" takes this branch even if it also contains ":".
        if (search.contains("@")) {
            // e.g. "@03@11" splits into "", "03" and "11"; the empty first item is skipped, giving
            // two ORed substr terms with arguments "%03%" and "%11%".
            String[] searchItems = search.split("@");
            int count = 0;
            for (int i = 0; i < searchItems.length; i++) {
                if (searchItems[i].isEmpty()) {
                    continue;
                }
                // The first kept term opens the parenthesis and each later one is joined with OR,
                // so the ORs stay grouped under the leading AND.
                if (count != 0) {
                    search1 += " OR ";
                } else {
                    search1 += "(";
                }
                if (!searchItems[i].isEmpty()) {
                    // SQLite substr is 1-based, so this compares characters 6 and 7 of
                    // clockindatetime.
                    search1 += "substr(clockindatetime, 6, 2) LIKE ?";
                    selectionArgs.add("%" + searchItems[i] + "%");
                    count++;
                }
            }
            // If every term was empty, e.g. search "@@", no parenthesis was opened and "1"
            // completes the clause as AND 1, so all of the user's rows are returned.
            search1 += count != 0 ? ")" : "1";
        } else if (search.contains(":")) {
            // Characters 12 to 16 of clockindatetime, which for a value laid out as yyyy-MM-dd
            // HH:mm:ss are HH:mm; e.g. "08:3" matches any minute from 08:30 to 08:39.
            search1 += "substr(clockindatetime, 12, 5) LIKE ?";
            selectionArgs.add("%" + search + "%");
        } else {
            // Parentheses keep the eight ORed columns bound under the leading AND; without them
            // other users' rows could match.
            search1 += "(clockindate LIKE ? OR clockintime LIKE ? OR clockinworkcode LIKE ? OR clockinremark LIKE ?"
                    + " OR clockinAddress LIKE ? OR clockintype LIKE ? OR clockinchecktype LIKE ? OR clockingremark LIKE ?)";
            // LIKE treats % and _ typed in the search as wildcards, and in SQLite it ignores ASCII
            // letter case by default.
            String pattern = "%" + search + "%";
            // One copy of the pattern per placeholder; the count 8 must equal the number of LIKE ?
            // placeholders in the clause above so each one receives it.
            for (int i = 0; i < 8; i++) {
                selectionArgs.add(pattern);
            }
        }
        // id ASC returns the user's rows in insertion order, since AUTOINCREMENT ids only grow.
        Cursor cursor = db.query("savelog", resultColumn, search1, selectionArgs.toArray(new String[0]), null, null, "id ASC");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClockInRecord item = new ClockInRecord();
            // Columns are looked up by name on each row, so the order in resultColumn does not
            // matter, but every name read here must be listed there.
            item.clockInDate = cursor.getString(cursor.getColumnIndex("clockindate"));
            item.clockInTime = cursor.getString(cursor.getColumnIndex("clockintime"));
            item.workCode = cursor.getString(cursor.getColumnIndex("clockinworkcode"));
            item.clockInAddress = cursor.getString(cursor.getColumnIndex("clockinAddress"));
            item.clockInRemark = cursor.getString(cursor.getColumnIndex("clockinremark"));
            item.clockingSource = cursor.getString(cursor.getColumnIndex("clockintype"));
            item.checkType = cursor.getString(cursor.getColumnIndex("clockinchecktype"));
            item.adminUid = cursor.getString(cursor.getColumnIndex("clockinadminUID"));
            item.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            item.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            item.clockingRemark = cursor.getString(cursor.getColumnIndex("clockingremark"));
            item.recipient = cursor.getString(cursor.getColumnIndex("recipient"));
            item.ccRecipientName = cursor.getString(cursor.getColumnIndex("ccrecipientName"));
            item.ccRecipientUid = cursor.getString(cursor.getColumnIndex("ccrecipientUid"));
            item.supervisorName = cursor.getString(cursor.getColumnIndex("supervisorname"));
            item.attachment = cursor.getString(cursor.getColumnIndex("clockingremarkattachment"));
            item.attachmentFileName = cursor.getString(cursor.getColumnIndex("clockingremarkattachmentfilename"));
            item.companyName = cursor.getString(cursor.getColumnIndex("clockingremarkcompanyname"));
            item.customerName = cursor.getString(cursor.getColumnIndex("clockingremarkcustomername"));
            records.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    // Inserts the user when no row has that username, otherwise updates the row with that username.
    public void saveUser(SQLiteDatabase db, LocationInfo info) {
        // LocationInfo getters map to user columns as getCity to username, getRegion to password,
        // getDepartment to name and getSite to userid.
        String[] resultColumn = {"username", "password", "name", "userid"};
        String selection = "username = ?";
        String[] selectionArgs = {String.valueOf(info.getCity())};
        // The cursor is used only for its row count; if several rows share the username, the
        // update below changes all of them.
        Cursor cursor = db.query("user", resultColumn, selection, selectionArgs, null, null, "id DESC");
        if (cursor.getCount() == 0) {
            ContentValues item = new ContentValues();
            item.put("username", info.getCity());
            item.put("password", info.getRegion());
            item.put("name", info.getDepartment());
            item.put("userid", info.getSite());
            db.insert("user", null, item);
        } else {
            // username is left out of the update because it is the match key and already equal.
            ContentValues item = new ContentValues();
            item.put("password", info.getRegion());
            item.put("name", info.getDepartment());
            item.put("userid", info.getSite());
            db.update("user", item, "username = ?", new String[]{String.valueOf(info.getCity())});
        }
        cursor.close();
    }

}
