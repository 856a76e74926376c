/*
 * Stores push messages in one SQLite table of seven text columns and hands them back as Message
 * objects. addMessage writes a row marked unread and then trims the table; getAllMessages and
 * getMessage rebuild Message objects by column position; updateMessageRead sets the read flag to
 * "Y"; the delete methods remove one or all rows. Every lookup, update and single delete matches a
 * message by its datetime and title pair.
 */
package ots.ots_jalpakhi.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // database version
    private static final int DATABASE_VERSION = 2;

    // database name
    private static final String DATABASE_NAME = "jalpakhi";

    // messages table name
    private static final String TABLE_NAME = "jalpakhi_msgs";

    // Messages Table Columns names
    private static final String KEY_TITLE = "mtitle";
    private static final String KEY_BODY = "mbody";
    private static final String KEY_URL = "murl";
    private static final String KEY_URLNAME = "murlname";
    private static final String KEY_IMG = "mimg";
    private static final String KEY_DT = "datetime";
    private static final String KEY_READ = "read";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables ....
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes 0 to 6 read back in getAllMessages and
        // getMessage, so adding or reordering columns means changing those indexes too.
        String CREATE_MSGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEY_TITLE + " TEXT," + KEY_BODY + " TEXT," + KEY_URL + " TEXT," + KEY_URLNAME + " TEXT,"
                + KEY_IMG + " TEXT," + KEY_DT + " TEXT," + KEY_READ + " TEXT DEFAULT 'N'" + ")";
        db.execSQL(CREATE_MSGS_TABLE);
    }

    // Upgrading database ...

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    // Adding Message...
    public void addMessage(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, message.getTitle()); // Msgs Title
        values.put(KEY_BODY, message.getBody()); // Msgs Body
        values.put(KEY_URL, message.getUrl()); // Msgs Url
        values.put(KEY_URLNAME, message.getUrlName()); // Msgs UrlName
        values.put(KEY_IMG, message.getImg()); // Msgs Img
        values.put(KEY_DT, message.getDT()); // Msgs Datetime
        // Set explicitly even though the column defaults to 'N', so every new row starts unread.
        values.put(KEY_READ, "N"); // Msgs Read/Unread

        // Inserting Row
        db.insert(TABLE_NAME, null, values);

        //Logic to remove old msgs from db, only last 10 msgs are kept.
        db.execSQL("DELETE FROM jalpakhi_msgs WHERE datetime NOT IN (SELECT datetime FROM jalpakhi_msgs ORDER BY datetime(datetime) DESC Limit 10)");

        // By this point only rows whose datetime is among the ten latest by SQLite's datetime()
        // order remain; rows sharing a kept datetime all survive, so two messages with the same
        // time can leave eleven rows.
        db.close(); // Closing database connection
    }

    // Getting All Messages...
    public List<Message> getAllMessages() {
        // The query has no ORDER BY, so the list follows whatever order SQLite returns rather than
        // datetime order; an empty table yields an empty list, not null.
        List<Message> msgList = new ArrayList<Message>();

        // Select All Query ...
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // moveToFirst returns false on an empty result, which skips the do-while so no row is
            // read from an empty cursor.
            if (cursor.moveToFirst()) {
                do {
                    Message msg = new Message();
                    msg.setTitle(cursor.getString(0));
                    msg.setBody(cursor.getString(1));
                    msg.setUrl(cursor.getString(2));
                    msg.setUrlName(cursor.getString(3));
                    msg.setImg(cursor.getString(4));
                    msg.setDT(cursor.getString(5));
                    msg.setRead(cursor.getString(6));

                    // Adding message to list
                    msgList.add(msg);
                } while (cursor.moveToNext());
            }

        } finally {
            // Closes the cursor and connection even if a getString call throws.
            cursor.close();
            db.close();
        }
        return msgList;
    }

    // Getting a Message
    public Message getMessage(String dt, String title) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + KEY_DT + " = ? AND " + KEY_TITLE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dt), String.valueOf(title)});

        // When no row matches, the returned Message has every field null instead of the method
        // returning null; when several rows share the pair, only the first is read.
        Message msg = new Message();
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                msg.setTitle(cursor.getString(0));
                msg.setBody(cursor.getString(1));
                msg.setUrl(cursor.getString(2));
                msg.setUrlName(cursor.getString(3));
                msg.setImg(cursor.getString(4));
                msg.setDT(cursor.getString(5));
                msg.setRead(cursor.getString(6));
            }

        } finally {
            cursor.close();
            db.close();
        }
        return msg;
    }

    // Delete all Messages...
    public void deleteAllMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }


    // Update a Message
    public int updateMessageRead(String dt,String title) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_READ, "Y");
        String where = KEY_DT + "=?" + " AND " + KEY_TITLE + "=?";
        String[] whereArgs = {dt,title};
        // Returns the number of rows changed: 0 when nothing matches, more than 1 when several
        // rows share the same datetime and title.
        return db.update(TABLE_NAME, cv, where, whereArgs);
    }

    // Deleting single Message
    public void deleteMessage(String dt,String title) {
        SQLiteDatabase db = this.getWritableDatabase();

        String deleteQuery = KEY_DT + "=?" + " AND " + KEY_TITLE + "=?";
        String[] deleteArgs = {dt,title};
       // Removes every row matching the pair, not just one.
       db.delete(TABLE_NAME ,deleteQuery,deleteArgs);
    }


}
