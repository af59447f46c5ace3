package com.lenovo.lps.reaper.sdk.db.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The queue of events waiting to be sent, in a SQLite table (one row per event: level, time and
 * the event's JSON). Rows leave it only through remove(), after the server took them.
 */
public final class EventQueueManager {

    private static final String TAG = "EventQueueManager";

    private final SQLiteOpenHelper helper;

    public EventQueueManager(Context context) {
        helper = new SQLiteOpenHelper(context, "reaper_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " level TEXT NOT NULL, time INTEGER NOT NULL, body TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens the queue for the session, logging what earlier runs left in it. */
    public void open() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Logger.debug(TAG, "events waiting: " + DatabaseUtils.queryNumEntries(db, "events"));
    }

    /** Number of queued events of the level. */
    public int count(EventLevel level) {
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT COUNT(*) FROM events WHERE level = ?", new String[] {level.name()});
    }

    public void add(Event event) throws JSONException {
        helper.getWritableDatabase().execSQL("INSERT INTO events (level, time, body) VALUES (?, ?, ?)",
                new Object[] {event.getLevel().name(), event.getTime(), event.toJson().toString()});
    }

    /** The oldest queued events (of the level, or of all levels when null), id to JSON. */
    public LinkedHashMap<Long, String> peek(EventLevel level, int max) {
        LinkedHashMap<Long, String> events = new LinkedHashMap<Long, String>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = level == null
                ? db.rawQuery("SELECT id, body FROM events ORDER BY level, id LIMIT " + max, null)
                : db.rawQuery("SELECT id, body FROM events WHERE level = ? ORDER BY id LIMIT " + max,
                        new String[] {level.name()});
        try {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void remove(Collection<Long> ids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.execSQL("DELETE FROM events WHERE id = ?", new Object[] {id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
