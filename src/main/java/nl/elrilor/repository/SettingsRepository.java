/*
 * Keeps string settings in an SQLite table keyed by name, in a database file of their own. find
 * reads the value of one name, and insertOrUpdate replaces it by deleting any old row and
 * inserting a new one inside one transaction. Both run their work as a DbTemplate callback given
 * this helper.
 */
package nl.elrilor.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;

import nl.elrilor.utils.DbUtils;

/**
 * Name/value settings, such as checked checklist items and the help numbers; one row per name.
 */
public class SettingsRepository extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "settings";

    private static final String NAME = "name";

    private static final String VALUE = "value";

    private static final String TAG = SettingsRepository.class.getSimpleName();

    private static final String DATABASE_NAME = "settings.db";

    public static final int DATABASE_VERSION = 1;

    @Inject
    public SettingsRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on name allows at most one row per name, so find needs only the first
        // row.
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table, so every stored setting is lost, not migrated.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }

    /**
     * Returns the value stored under name, or null when there is none.
     */
    public String find(final String name) {
        return new DbTemplate<String>() {
        }.doWriteExecute(this, false, new DbExecuteCallBackHandler<String>() {
            @Override
            public String execute(SQLiteDatabase db) {
                String result = null;
                Cursor cursor = null;
                try {
                    cursor = db.query(TABLE_NAME, new String[] { VALUE }, NAME + "=?", new String[] { name }, null, null, null);
                    // With no row, result stays null; a row stored with a null value also gives
                    // null, so the caller can't tell the two apart.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                } finally {
                    DbUtils.closeQuietly(cursor);
                }
                return result;
            }
        });
    }

    /**
     * Stores value under name, replacing an earlier value in the same transaction.
     */
    public void insertOrUpdate(final String name, final String value) {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {
            @Override
            public Long execute(SQLiteDatabase db) {
                Long result;
                try {
                    // Delete and insert share a transaction: endTransaction in the finally commits
                    // only when setTransactionSuccessful was reached, so a failing insert rolls
                    // back the delete and keeps the old value.
                    db.beginTransaction();
                    db.delete(TABLE_NAME, NAME + "=?", new String[] { name });
                    ContentValues values = new ContentValues();
                    values.put(NAME, name);
                    values.put(VALUE, value);
                    // insert returns the new row id, or -1 on failure; insertOrUpdate does not
                    // pass it on.
                    result = db.insert(TABLE_NAME, null, values);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return result;
            }
        });
    }
}
