/*
 * Wraps one writable SQLite connection to the users table, turning its rows into User objects and
 * User objects into rows. The constructor opens the connection, and every method reuses that db
 * handle, so close() must be the last call on an instance. Readers map columns by position into
 * User. Writers build ContentValues by column name, and each save method writes a different set of
 * columns, so what a row holds depends on which save path created it.
 */
package com.daltanex.xunyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daltanex.xunyi.models.User;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	private static String DB_NAME = "xunyi.db";
	private static int DB_VERSION = 2;
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	public DBHelper(Context context) {
		dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION); // 创建数据库
		// The handle is obtained once here and shared by every query and write below.
		db = dbHelper.getWritableDatabase();	//	创建表	
	}
	
	public void close() {	//	关闭数据库连接
		// The database handle is closed before its helper, and after this no other method of the
		// instance can be used.
		db.close(); 
		dbHelper.close();
	}
	
	public List<User> getUserList(){
		List<User> list = new ArrayList<User>();
		User user = null;
		// A null selection returns every row, and ordering by id DESC puts the highest ids first:
		// ids 1, 2, 3 come back as 3, 2, 1.
		Cursor cursor = db.query("users", null, null, null, null, null, "id DESC");
		Log.e("Users count", cursor.getCount()+"");
		if (cursor.moveToFirst()) {
			// The loop also stops at the first row whose column 0 is null, and every later row is
			// skipped.
			while (!cursor.isAfterLast() && cursor.getString(0) != null) {
				Log.e("Users inside", cursor.getInt(1)+"");
				user = new User();
				user.setId(cursor.getInt(0));
				user.setUid(cursor.getInt(1));
				user.setOpenid(cursor.getString(2));
				user.setToken(cursor.getString(3));
				user.setToken_expire(cursor.getString(4));
				user.setUserName(cursor.getString(5));
				user.setEmail(cursor.getString(6));
				// Indexes 7, 8 and 10 are not read here, so is_current is not set on the objects
				// in this list.
				user.setAvatar(cursor.getString(9));
				user.setPersonal_bg(cursor.getString(11));
				list.add(user);
				cursor.moveToNext();
			}
			
		}
		cursor.close();
		return list;
	}
	
	public Boolean haveUserInfo(int id){
		Boolean flag = false;
		Cursor cursor = db.query("users",	//	表名
									null, 	//	查询项
									"id="+id, //	查询条件
									null, //	填入WHERE中？所代表的值
									null,	//	分组
									null,	//	对分组数据进行过滤
									null);	//	排序方式
		// moveToFirst is true exactly when the query matched at least one row, so existence is
		// reported without reading any column.
		flag = cursor.moveToFirst();	//	移动光标
		Log.i("数据库用户存在？", flag.toString());
		cursor.close();
		return flag;
	}
	
	/**
	 * Returns an empty User, never null, when no row matches.
	 */
	public User getUserById(int id) {	//	通过id查询用户信息
		Cursor cursor = db.query("users", null, "id="+id, null, null, null, null);
		User user = new User();
		if (cursor.moveToFirst()) {
			user.setId(cursor.getInt(0));
			user.setUid(cursor.getInt(1));
			user.setOpenid(cursor.getString(2));
			user.setToken(cursor.getString(3));
			user.setToken_expire(cursor.getString(4));
			user.setUserName(cursor.getString(5));
			user.setEmail(cursor.getString(6));
			// Columns are read by position, as in getUserList and getUserByUid, so changing the
			// table layout must be checked against each reader.
			user.setAvatar(cursor.getString(9));
			// Of the three readers, only this one copies column 10 into is_current.
			user.setIs_current(cursor.getInt(10));
			user.setPersonal_bg(cursor.getString(11));
		}
		cursor.close();
		Log.e("getUserById", user.toString());
		return user;
	}
	
	public User getUserByUid(int uid) {
		// Unlike getUserById, a uid with no row yields null rather than an empty User, so callers
		// must null-check. When several rows share a uid, only the first is used.
		Cursor cursor = db.query("users", null, "uid="+uid, null, null, null, null);
		User user = new User();
		if (cursor.moveToFirst()) {
			user.setId(cursor.getInt(0));
			user.setUid(cursor.getInt(1));
			user.setOpenid(cursor.getString(2));
			user.setToken(cursor.getString(3));
			user.setToken_expire(cursor.getString(4));
			user.setUserName(cursor.getString(5));
			user.setEmail(cursor.getString(6));
			user.setAvatar(cursor.getString(9));
			user.setPersonal_bg(cursor.getString(11));
			Log.e("getUserByUid", "return user");
		}else{
			Log.e("getUserByUid", "return null");
			user = null;
		}
		cursor.close();
		return user;
	}
	
	public int updateUserById(int id, ContentValues value){
		Log.e("UpdateUser", value.toString());
		// update returns the count of rows changed, not an id, and that count is 0 when no row has
		// this id.
		int return_id = db.update("users",	//	表名
			value,	//	要更新的数据
			"id="+id,	//	查询条件
			null);	//	准备更新的数据中的？对应的值
		
		return return_id;
	}
	
	/*
	 * 保存新浪微博用户的基本信息
	 */
	public long saveWeiboUserInfo(User user){
		Log.v("数据库接收到的用户信息", user.toString());
		ContentValues value = new ContentValues();
		// Only these four columns are written; every other column is left to whatever the table
		// gives it.
		value.put("openid", user.getOpenid());
		value.put("token", user.getToken());
		value.put("token_expire", user.getToken_expire());
		value.put("is_current", user.getIs_current());
		
		// insert returns the new row id, or -1 on failure. uid is named as the column to fill with
		// NULL only if value were empty.
		long id = db.insert("users", "uid", value);
		return id;
	}
	
	public long saveServerUserInfo(User user){
		Log.v("数据库接收到的用户信息", user.toString());
		ContentValues value = new ContentValues();
		value.put("user_name", user.getUserName());
		value.put("is_current", user.getIs_current());
		value.put("avatar", user.getAvatar());
		// uid is not among the columns this path writes.
		value.put("mobile", user.getMobile());
		
		long id = db.insert("users", "uid", value);
		return id;
	}
	
	public long saveRegisteredUserInfo(User user){
		Log.v("本地注册的用户信息", user.toString());
		ContentValues value = new ContentValues();
		value.put("uid", user.getUid());
		value.put("user_name", user.getUserName());
		value.put("email", user.getEmail());
		value.put("password", user.getPassword());
		value.put("is_current", user.getIs_current());
		value.put("mobile", user.getMobile());
		
		// Unlike the other two save methods, this one writes uid and password, and user_name is
		// the NULL-fill column for an empty insert.
		long id = db.insert("users", "user_name", value);
		return id;
	}
}
