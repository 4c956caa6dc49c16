/*
 * Holds the table name and schema for TB_NOTICE and wraps a database handle, but defines no
 * queries of its own.
 */
package com.renlelio.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TBNotice {
	
	public static final String TABLE = "TB_NOTICE";
	
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE 
			+ " (NOTICE_KEY            INTEGER    PRIMARY KEY"
			+ ", CATEGORY              INTEGER    NOT NULL"
			+ ", SUBJECT               TEXT               "
			+ ", CONTENT               TEXT"
			+ ",                 DATE                  DATETIME              "
			+ ");";
	
	private SQLiteDatabase mDatabase;
	
	public TBNotice(SQLiteDatabase database) {
		this.mDatabase = database;
	}

}
