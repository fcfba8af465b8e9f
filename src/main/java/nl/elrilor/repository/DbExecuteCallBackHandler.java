/*
 * Callback that runs work against an open database and returns its result.
 */
package nl.elrilor.repository;

import android.database.sqlite.SQLiteDatabase;

public interface DbExecuteCallBackHandler<T> {

	T execute(SQLiteDatabase db);
}
