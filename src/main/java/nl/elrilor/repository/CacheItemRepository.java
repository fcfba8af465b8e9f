/*
 * Stores cached feed bodies in a SQLite table keyed by URI. Each public method hands its SQL work
 * to a DbTemplate, which opens the database, runs the callback and closes it again, retrying on
 * IllegalStateException. insertOrUpdate keeps at most one row per URI by deleting before
 * inserting, so find reads only the first match.
 */
package nl.elrilor.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Date;

import nl.elrilor.utils.DbUtils;
import nl.elrilor.utils.IOUtils;

public class CacheItemRepository extends SQLiteOpenHelper {

    /**
     * The placeholders are bound in order: uri, the content blob, then the modification time in
     * milliseconds.
     */
    private static final String INSERT_SQL = "INSERT INTO cache (uri, value, lastModificationDate) VALUES (?, ?, ?)";

    private static final String TABLE_NAME = "cache";

    private static final String ID = "id";

    private static final String URI = "uri";

    private static final String VALUE = "value";

    private static final String MODIFIED_DATE = "lastModificationDate";

    private static final String TAG = "CacheItemDb";

    private static final String DATABASE_NAME = "cache.db";

    public static final int DATABASE_VERSION = 1;

    private Context context;

    @Inject
    public CacheItemRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // value is declared TEXT but receives a blob. SQLite keeps blobs as blobs whatever the
        // column affinity, so find reads it back with getBlob.
        db.execSQL("CREATE TABLE cache (id INTEGER PRIMARY KEY," + URI + " TEXT," + VALUE + " TEXT, " + MODIFIED_DATE
                + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Raising DATABASE_VERSION therefore empties the cache instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS cache");
        onCreate(db);
    }

    public CacheItem find(final String uri) {
        return new DbTemplate<CacheItem>() {
        }.doWriteExecute(this, false, new DbExecuteCallBackHandler<CacheItem>() {
            @Override
            public CacheItem execute(SQLiteDatabase db) {
                CacheItem result = null;

                Cursor cursor = null;
                try {
                    // SQLite column names are case-insensitive, so "URI=?" matches the uri column.
                    cursor = db.query(TABLE_NAME, new String[] { ID, URI, VALUE, MODIFIED_DATE }, "URI=?",
                            new String[] { String.valueOf(uri) }, null, null, null);
                    // Only the first row is read, and the delete in insertOrUpdate keeps it the
                    // only one. A miss returns null.
                    if (cursor.moveToFirst()) {
                        result = new CacheItem(cursor.getLong(0), cursor.getString(1), cursor.getBlob(2), new Date(cursor.getLong(3)));
                    }
                } finally {
                    DbUtils.closeQuietly(cursor);
                }

                return result;
            }
        });
    }

    public long insertOrUpdate(final CacheItem cacheItem) {
        return new DbTemplate<Long>(){}.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {

			@Override
			public Long execute(SQLiteDatabase db) {
				Long result = -1L;
				SQLiteStatement insertStmt = null;
				try {
					db.beginTransaction();
					// Deleting and inserting inside one transaction replaces any earlier entry for
					// the URI as one step. If either step throws, setTransactionSuccessful is
					// skipped and endTransaction rolls both back.
					db.delete(TABLE_NAME, URI + "=?", new String[] { String.valueOf(cacheItem.getUri()) });

					insertStmt = db.compileStatement(INSERT_SQL);

					insertStmt.bindString(1, cacheItem.getUri());
					insertStmt.bindBlob(2, cacheItem.getContent());
					// Needs a non-null date; the (uri, String) constructor sets it to the creation
					// time.
					insertStmt.bindLong(3, cacheItem.getLastModificationDate().getTime());

					// Returns the new row id; executeInsert gives -1 when the insert fails.
					result = insertStmt.executeInsert();
					db.setTransactionSuccessful();
				} finally {
					IOUtils.closeQuietly(insertStmt);
					db.endTransaction();
				}
				return result;
			}
		});
	}

    public void delete(final String uri) {
        new DbTemplate<Long>(){}.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {

			@Override
			public Long execute(SQLiteDatabase db) {
				 
				try {
					db.beginTransaction();
					// Removes every row for the URI, or none when it is not cached.
					db.delete(TABLE_NAME, URI + "=?", new String[] { String.valueOf(uri) });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Always report success, whatever number of rows was deleted.
				return 1L;
			}
		});
	}


}
