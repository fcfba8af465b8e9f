/*
 * Persists contraction timer entries in an SQLite table of their own database file and rebuilds
 * them as Wee objects. insert writes start and end as epoch milliseconds plus type and state name,
 * findAllOrderedByStartDate reads every row back through getWeeFromResultset, and deleteAll
 * empties the table. Each operation is a DbTemplate callback run against this helper.
 */
package nl.elrilor.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.Wee;
import nl.elrilor.utils.DbUtils;

/**
 * Stores the wees and pauses of the contraction timer.
 */
public class WeeRepository extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "wee";

    private static final String TAG = WeeRepository.class.getSimpleName();

    /**
     * Column order must match the indexes read in getWeeFromResultset.
     */
    public static final String[] COLUMNS = new String[] { "ID", "startTime", "endTime", "type", "state" };

    private static final String DATABASE_NAME = "weeen.db";

    public static final int DATABASE_VERSION = 1;

    @Inject
    public WeeRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite generates ID, which is never set on a Wee; times are INTEGER milliseconds as
        // returned by Date.getTime().
        db.execSQL("CREATE TABLE wee(ID INTEGER PRIMARY KEY autoincrement, startTime INTEGER, endTime INTEGER, type TEXT, state TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // A version bump discards all recorded wees.
        db.execSQL("DROP TABLE IF EXISTS wee");
        onCreate(db);
    }

    /**
     * Newest first; of two rows with the same start the later stored one comes first.
     */
    public List<Wee> findAllOrderedByStartDate() {
        return new DbTemplate<List<Wee>>() {
        }.doWriteExecute(this, false, new DbExecuteCallBackHandler<List<Wee>>() {
            @Override
            public List<Wee> execute(SQLiteDatabase db) {
                List<Wee> result = new LinkedList<Wee>();
                Cursor rs = null;
                try {
                    // ID DESC breaks ties between equal start times by insertion order, the later
                    // row first; an empty table gives an empty list.
                    rs = db.query(TABLE_NAME, COLUMNS, null, null, null, null, "startTime DESC, ID DESC");
                    while (rs.moveToNext()) {
                        result.add(getWeeFromResultset(rs));
                    }
                } finally {
                    DbUtils.closeQuietly(rs);
                }
                return result;
            }
        });
    }

    private Wee getWeeFromResultset(Cursor rs) {
        Wee wee = new Wee();
        // Indexes follow COLUMNS; index 0, the ID, is skipped.
        wee.setStartTime(new Date(rs.getLong(1)));
        wee.setEndTime(new Date(rs.getLong(2)));
        wee.setType(rs.getString(3));
        // A NULL state leaves the Wee's state unset; a text that names no Wee.State constant makes
        // valueOf throw IllegalArgumentException.
        if (!rs.isNull(4)) {
            wee.setState(Wee.State.valueOf(rs.getString(4)));
        }
        return wee;
    }

    public void insert(final Wee wee) {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {
            @Override
            public Long execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                // Both times must be set, as getTime is called on them directly.
                values.put("startTime", wee.getStartTime().getTime());
                values.put("endTime", wee.getEndTime().getTime());
                values.put("type", wee.getType());
                // A pause built by the timer screen has no state.
                values.put("state", wee.getState() == null ? null : wee.getState().name());
                // Returns the new row id, or -1 when the insert fails.
                return db.insert(TABLE_NAME, null, values);
            }
        });
    }

    public void deleteAll() {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {
            @Override
            public Long execute(SQLiteDatabase db) {
                // A null where clause removes every row; delete returns how many.
                return (long) db.delete(TABLE_NAME, null, null);
            }
        });
    }
}
