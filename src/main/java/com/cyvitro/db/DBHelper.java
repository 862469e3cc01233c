/*
 * Keeps the signed-in user's record in a local SQLite table named user. onCreate builds the table,
 * and InsertUserInfo adds a row stamped with the device ID and the local time. Query_IsLogin
 * treats any row as a signed-in state, and getLoginInfo turns the first row into a Person. LogOut
 * removes every row, and UpdateUserInfo clears the table before inserting, so afterwards only the
 * new row is left.
 */
package com.cyvitro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitro.common.Common;
import com.cyvitro.model.Person;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Kept from the constructor so that InsertUserInfo can ask Common.getDeviceID for this
	 * device's ID.
	 */
	private Context mContext;

	/**
	 * InsertUserInfo does not set the autologin column, so rows it inserts leave that column null.
	 */
	private static final String Create_User = "create table user("
			+ "id integer primary key autoincrement,"
			+ "telephone text,pwd text,nickname text,logintime text,imei text,autologin integer)";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Create_User);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean Query_IsLogin() {
		SQLiteDatabase dbRead = getReadableDatabase();
		Cursor cursor = dbRead.query("user", null, null, null, null, null,
				null);
		// Any row at all counts as logged in, and an empty table gives false.
		boolean isLogin = cursor.getCount() > 0;
		cursor.close();
		return isLogin;
	}

	public Person getLoginInfo() {
		Person p = null;
		SQLiteDatabase dbRead = getReadableDatabase();
		Cursor cursor = dbRead.query("user", null, null, null, null, null,
				null);
		// On an empty table p stays null, so callers must check the result for null.
		if (cursor.getCount() > 0) {
			// Only the first row is read, and the query has no order clause.
			cursor.moveToFirst();
			int iTelephoneIndex = cursor.getColumnIndex("telephone");
			int iImeiIndex = cursor.getColumnIndex("imei");
			int iPwdIndex = cursor.getColumnIndex("pwd");
			int iNickNameIndex = cursor.getColumnIndex("nickname");
			p = new Person(cursor.getString(iTelephoneIndex), cursor
					.getString(iImeiIndex), cursor.getString(iPwdIndex),
					cursor.getString(iNickNameIndex));
		}
		cursor.close();
		return p;

	}

	public void LogOut() {
		SQLiteDatabase dbWrite = getReadableDatabase();
		dbWrite.delete("user", null, null);
	}

	public void UpdateUserInfo(String nickName, String telephone, String pwd) {
		SQLiteDatabase dbWrite = getReadableDatabase();
		// Clearing the table first means the insert below leaves exactly one user row.
		dbWrite.delete("user", null, null);
		InsertUserInfo(nickName, telephone, pwd);
	}

	public void InsertUserInfo(String nickName, String telephone, String pwd) {
		String imei = Common.getDeviceID(mContext);
		SQLiteDatabase dbWrite = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("telephone", telephone);
		cv.put("pwd", pwd);
		cv.put("nickname", nickName);
		cv.put("imei", imei);
		// The pattern writes the year, month and day, then a 24-hour clock time, in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar localTime = Calendar.getInstance();
		cv.put("logintime", formatter.format(localTime.getTime()));
		dbWrite.insert("user", null, cv);
	}

}
