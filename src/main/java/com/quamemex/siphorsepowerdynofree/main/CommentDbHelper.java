/*
 * Creates and versions the SQLite database that holds the comments table, with an autoincrement
 * _id key and non-null comment text. Android's SQLiteOpenHelper calls onCreate when the database
 * file is first made, and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CommentDbHelper extends SQLiteOpenHelper{
	
	public static final String TABLE_COMMENTS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";
	
	private static final String DATABASE_NAME = "commments.db";
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_CREATE = 
			"create table "+TABLE_COMMENTS+"("+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_COMMENT + " text not null);";
			
	public CommentDbHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(DATABASE_CREATE);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.w(CommentDbHelper.class.getName(), "Upgrading database from version "+oldVersion+" to "+newVersion+
				", which will destroy all old data");
		// An upgrade drops the table and rebuilds it empty, so every stored comment is lost.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_COMMENTS);
		onCreate(db);		
	}	
		
}
