/*
 * Reads and writes the comments table through a CommentDbHelper. open must run before addComment,
 * deleteAll or getAllComments, because it sets the database field that each of them queries; close
 * releases the helper. readComment turns a cursor row into a Comment, taking column 0 as the id
 * and column 1 as the text, which matches the order in columns.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

public final class CommentStore{
	private SQLiteDatabase database;
	private CommentDbHelper dbHelper;
	private String[] columns = {com.quamemex.siphorsepowerdynofree.main.CommentDbHelper.COLUMN_ID,
			com.quamemex.siphorsepowerdynofree.main.CommentDbHelper.COLUMN_COMMENT};
	
	public CommentStore(final Context context){
		dbHelper = new CommentDbHelper(context);
	}

	private static Comment readComment(final Cursor cursor){
		Comment comment = new Comment();
		comment.setId(cursor.getLong(0));
		comment.setText(cursor.getString(1));
		return comment;
	}

	/**
	 * Inserts the text, then reads the new row back by the returned id, so the Comment carries the
	 * key that SQLite assigned.
	 */
	public final Comment addComment(final String text){
		ContentValues values = new ContentValues();
		values.put(CommentDbHelper.COLUMN_COMMENT, text);
		long insertId = database.insert(CommentDbHelper.TABLE_COMMENTS, null,values);
		Cursor cursor = database.query(CommentDbHelper.TABLE_COMMENTS,columns, CommentDbHelper.COLUMN_ID 
				+ " = " + insertId, null, null,null, null);
		cursor.moveToFirst();
		Comment comment = readComment(cursor);
		cursor.close();
		return comment;
	}

	public final void open(){
		database = dbHelper.getWritableDatabase();
	}

	public final void close(){
		dbHelper.close();
	}

	/**
	 * Walks a cursor over all rows and deletes each one by its id, printing every id to standard
	 * output.
	 */
	public final void deleteAll(){
		Cursor cursor = database.query(CommentDbHelper.TABLE_COMMENTS, columns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Comment comment = readComment(cursor);
			long id = comment.getId();
			System.out.println("Comment deleted with id: " + id);
			database.delete(CommentDbHelper.TABLE_COMMENTS, CommentDbHelper.COLUMN_ID + " = " + id, null);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Returns a raw Vector of the comment texts as Strings, not Comment objects, in query order;
	 * the Vector is empty when the table is.
	 */
	public final Vector getAllComments() {
		Vector comments = new Vector();
		Cursor cursor = database.query(CommentDbHelper.TABLE_COMMENTS, columns, null,null, null, null, null);		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Comment comment = readComment(cursor);
			comments.add(comment.toString());
			cursor.moveToNext();
		}
		cursor.close();
		return comments;
	}
}
