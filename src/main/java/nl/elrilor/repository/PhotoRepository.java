/*
 * Stores photo metadata in a SQLite table and maps rows to Photo objects. Reads select the columns
 * in COLUMNS order, and getPhotoFromResultset maps them by position; writes build their values
 * with getContentValues. insertOrUpdate picks insert or update depending on whether the Photo
 * already has an id, and insert stores the generated id on the object. Every operation goes
 * through DbTemplate, which opens, runs and closes the database for each call.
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

import nl.elrilor.domain.Photo;
import nl.elrilor.utils.DbUtils;

public class PhotoRepository extends SQLiteOpenHelper {

    private static final String INSERT_SQL = "insert into photo (name, value) values (?, ?)";

    private static final String TABLE_NAME = "photo";

    private static final String TAG = PhotoRepository.class.getSimpleName();

    /**
     * getPhotoFromResultset reads these columns by position, so reordering them means changing
     * both.
     */
    public static final String[] COLUMNS = new String[] { "ID", "displayOrder", "title", "description", "location",
            "photoDate" };

    private static final String DATABASE_NAME = "photos.db";

    public static final int DATABASE_VERSION = 1;

    @Inject
    public PhotoRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID uses AUTOINCREMENT, so SQLite does not reuse the ids of deleted photos.
        db.execSQL("CREATE TABLE photo(ID INTEGER PRIMARY KEY autoincrement, displayOrder INTEGER,title TEXT,description TEXT,location TEXT,photoDate INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Raising DATABASE_VERSION drops every stored photo.
        db.execSQL("DROP TABLE IF EXISTS photo");
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    public List<Photo> findAllOrderedByPhotoDate() {
        return new DbTemplate<List<Photo>>() {
        }.doWriteExecute(this, false, new DbExecuteCallBackHandler<List<Photo>>() {
            @Override
            public List<Photo> execute(SQLiteDatabase db) {
                List<Photo> result = new LinkedList<Photo>();
                Cursor rs = null;
                try {
                    // Orders the photos newest photoDate first.
                    rs = db.query(TABLE_NAME, COLUMNS, null, null, null, null, "photoDate DESC");
                    while (rs.moveToNext()) {
                        Photo photo = getPhotoFromResultset(rs);
                        result.add(photo);
                    }

                } finally {
                    DbUtils.closeQuietly(rs);
                }
                return result;
            }
        });
    }

    public Photo findById(final long photoId) {
        return new DbTemplate<Photo>() {
        }.doWriteExecute(this, false, new DbExecuteCallBackHandler<Photo>() {
            @Override
            public Photo execute(SQLiteDatabase db) {
                Photo result = null;
                Cursor rs = null;
                try {
                    // The long id is concatenated into the where clause. ID is the primary key, so
                    // the loop sees at most one row, and a null result means not found.
                    rs = db.query(TABLE_NAME, COLUMNS, "ID = " + photoId, null, null, null, "photoDate DESC");
                    while (rs.moveToNext()) {
                        result = getPhotoFromResultset(rs);
                    }

                } finally {
                    DbUtils.closeQuietly(rs);
                }
                return result;
            }
        });
    }

    private Photo getPhotoFromResultset(Cursor rs) {
        Photo photo = new Photo();
        // Indices follow COLUMNS: 0 is ID, 1 displayOrder, 2 title, 3 description, 4 location and
        // 5 photoDate.
        photo.setId(rs.getInt(0));
        photo.setDisplayOrder(rs.getInt(1));
        photo.setTitle(rs.getString(2));
        photo.setDescription(rs.getString(3));
        photo.setPhotoLocation(rs.getString(4));
        long time = rs.getLong(5);
        // A stored time of 0 or below leaves the photo date null.
        if (time > 0) {
            photo.setPhotoDate(new Date(time));
        }
        return photo;
    }

    public void insertOrUpdate(Photo photo) {
        // A null id means the photo has never been saved; insert writes the generated id back,
        // so a second save updates that row.
        if (photo.getId() == null) {
            insert(photo);
        } else {
            update(photo);
        }
    }

    public void insert(final Photo photo) {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {

            @Override
            public Long execute(SQLiteDatabase db) {
                ContentValues values = getContentValues(photo);
                // db.insert returns -1 on failure, and the photo then gets id -1, so later saves
                // take the update path. The int cast cuts off ids above Integer.MAX_VALUE.
                long insertId = db.insert(TABLE_NAME, null, values);
                photo.setId((int) insertId);
                return insertId;
            }
        });
    }

    public void update(final Photo photo) {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {

            @Override
            public Long execute(SQLiteDatabase db) {
                ContentValues values = getContentValues(photo);
                // Also writes the unchanged ID back; the where clause limits the update to that
                // one row.
                values.put("ID", photo.getId());
                long rowsUpdated = db.update(TABLE_NAME, values, "ID =" + photo.getId(), null);
                return rowsUpdated;
            }
        });
    }

    public void delete(final Photo photo) {
        new DbTemplate<Long>() {
        }.doWriteExecute(this, true, new DbExecuteCallBackHandler<Long>() {

            @Override
            public Long execute(SQLiteDatabase db) {
                ContentValues values = getContentValues(photo);
                values.put("ID", photo.getId());
                // Removes at most one row; the count goes back to DbTemplate, but delete does not
                // return it.
                long rowsDeleted = db.delete(TABLE_NAME, "ID =" + photo.getId(), null);
                return rowsDeleted;
            }
        });
    }

    private ContentValues getContentValues(Photo photo) {
        ContentValues values = new ContentValues();
        values.put("displayOrder", photo.getDisplayOrder());
        values.put("title", photo.getTitle());
        values.put("description", photo.getDescription());
        values.put("location", photo.getPhotoLocation());
        // photoDate must be non-null. Insert, update and delete all build these values, so a Photo
        // without a date fails with a NullPointerException.
        values.put("photoDate", photo.getPhotoDate().getTime());
        return values;
    }
}
