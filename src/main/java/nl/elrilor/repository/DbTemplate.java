/*
 * Runs a database callback on a freshly opened database and closes the database afterwards. A
 * failed attempt is retried up to ten times in all when it throws IllegalStateException.
 */
package nl.elrilor.repository;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbTemplate<T> {

	public T doWriteExecute(final SQLiteOpenHelper sqlLiteOpenHelper, final boolean openWritable,
			final DbExecuteCallBackHandler<T> dbExecuteCallBackHandler) {

		return new RetryTemplate<T>(IllegalStateException.class) {
			@Override
			public T execute(int retryCount) {
				T result = null;
				SQLiteDatabase db = null;

				try {
					// openWritable is not read; every call opens the database with
					// getWritableDatabase.
					db = sqlLiteOpenHelper.getWritableDatabase();
					result = dbExecuteCallBackHandler.execute(db);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return result;
			}

		}.perform(10);
	}
}
