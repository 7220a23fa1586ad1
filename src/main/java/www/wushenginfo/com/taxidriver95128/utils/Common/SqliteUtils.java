/*
 * Keeps one PNG image per phone number in tables of the app-private SQLite file data.db, and reads
 * it back as a Bitmap with its time string. Reads and saves create the named table on first use
 * and match rows by phone through a bound argument. A save updates the matching rows, or inserts
 * one when none match. changeSQLiteUserPhone moves DriverPic and PayIMG rows from the user's phone
 * to a new one. Each database method opens its own connection, closes its cursor and connection in
 * finally, and logs errors instead of throwing them.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class SqliteUtils
{	
	private static final String TAG = "SQLite";
	/**
	 * Public and not final, but changeSQLiteUserPhone names the table DriverPic directly, so
	 * reassigning this field does not redirect that method.
	 */
	public static String PIC_TABLE_NAME = "DriverPic";
	/**
	 * Fills the result from the first row whose phone matches. With no row, or after an exception,
	 * it returns an object whose image and time are still null; the returned object itself is
	 * never null.
	 */
	public static HeadImageInfo readImageData(Context mContext,String TableName,UserInfo mUserInfo,String ColumnName)
	{
		
		SQLiteDatabase myDatabase=null;
		Cursor myCursor = null;
		HeadImageInfo imageInfo = new HeadImageInfo();
        try 
        {
        	myDatabase = mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			// Creating the table first lets a first read come back empty instead of failing, so
			// the schema here must stay the same as the one in saveImageData.
			if(checkTableExist(mContext,TableName) == false)
			{
				CommonUtils.debug(TAG, "read table no exist");
				myDatabase.execSQL("CREATE TABLE " +TableName
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR, time VARCHAR, "+ColumnName+" BLOB)");  				
			}		
			CommonUtils.debug(TAG, "SELECT * FROM " + TableName + " WHERE phone = " + mUserInfo.getPhone());
			myCursor = myDatabase.rawQuery("SELECT * FROM "+TableName+" WHERE phone = ?", new String[]{mUserInfo.getPhone()});			
			if(myCursor.moveToNext())
			{
				myCursor.getInt(myCursor.getColumnIndex("_id"));
				String strTime = myCursor.getString(myCursor.getColumnIndex("time"));
				imageInfo.setImgTime(strTime);
				byte[] por = myCursor.getBlob(myCursor.getColumnIndex(ColumnName));
				if (por != null) 
				{  
					// decodeByteArray gives null for bytes it cannot decode, so the image can stay
					// null even when a row exists.
					Bitmap bmpout = BitmapFactory.decodeByteArray(por, 0, por.length, null);  
					imageInfo.setImg(bmpout);
				}				
			}
		}
		catch (Exception e) 
		{
			Log.i(TAG, "load err:"+e);
		}
        finally
		{
			if(myCursor!=null)
			{
				myCursor.close();
			}
			if(myDatabase!=null)
			{
				myDatabase.close();
			}
		}
		return imageInfo;      
	}

	/**
	 * Returns false at once for a null bitmap, before any table is created, and false after any
	 * exception. true only means that no exception was thrown.
	 */
	public static boolean saveImageData(Context mContext,String TableName,UserInfo mUserInfo,String ColumnName,Bitmap bitmap)
	{
		boolean ret = false;
		SQLiteDatabase myDatabase=null;
		Cursor myCursor = null;
		if(bitmap == null)
		{
			return ret;
		}
		try 
		{
			myDatabase = mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			if(checkTableExist(mContext,TableName) == false)
			{
				CommonUtils.debug(TAG, "table no exist");
				myDatabase.execSQL("CREATE TABLE " +TableName
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR, time VARCHAR, "+ColumnName+" BLOB)");  
				
			}
			myCursor = myDatabase.rawQuery("SELECT * FROM "+TableName+" WHERE phone = ?", new String[]{mUserInfo.getPhone()});
			// An insert happens only when no row has this phone, so a save never adds a second row
			// for a phone that already has one; the update rewrites every matching row.
			if(myCursor.getCount() > 0)
			{
				ContentValues values = new ContentValues();
				values.put("phone", mUserInfo.getPhone());
				values.put("time", mUserInfo.getPicTime());
				values.put(ColumnName, getPicture(bitmap));//这里存放的是bitmap类型，通过getPicture()函数进行转换
				myDatabase.update(TableName, values, "phone = ?", new String[]{mUserInfo.getPhone()});
				CommonUtils.debug(TAG, "修改成功");
			}else
			{
				// 设置数据库3个值  
				ContentValues values = new ContentValues();  
				values.put("phone", mUserInfo.getPhone());
				values.put("time", mUserInfo.getPicTime());
				values.put(ColumnName, getPicture(bitmap));//这里存放的是bitmap类型，通过getPicture()函数进行转换  
				// 调用数据库对象的方法将数据主入到表中  
				myDatabase.insert(TableName, null, values);  
				CommonUtils.debug(TAG, "设置成功");
				
			}
			ret = true;
		}	
		catch (Exception e) 
		{
			Log.i(TAG, "设置失败:"+e);
		}
		finally
		{
			if(myCursor!=null)
			{
				myCursor.close();
			}
			if(myDatabase!=null)
			{
				myDatabase.close();
			}
		}
		return ret;
	}

	/**
	 * Counts the tables in sqlite_master named TableName; count(*) always yields one row, for
	 * example 1 when the table exists. An exception also gives false, so the callers in this class
	 * then try to create the table.
	 */
	public static boolean checkTableExist(Context mContext,String TableName)
	{
		SQLiteDatabase myDatabase=null;
		Cursor cursor = null;
		boolean ret = false;
		try 
		{			
			myDatabase = mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			cursor = myDatabase.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{TableName});
			if (cursor.moveToNext()) 
			{
				int count = cursor.getInt(0);
				if (count > 0) 
				{
					ret = true;
				}
			}
		}
		catch (Exception e) 
		{
			Log.i(TAG, "checkExist失败:"+e);
		}
		finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
			if(myDatabase!=null)
			{
				myDatabase.close();
			}
		}
		return ret;
	}

	/**
	 * Returns null for a null bitmap; the quality value 100 is ignored for lossless PNG.
	 */
	public static byte[] getPicture(Bitmap bitmap)
	{  
		byte[] data = null;
		if(bitmap != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
			data = out.toByteArray();  
		}
		return data;  
	}
	
	/**
	 * Returns true whenever nothing threw, including when neither table exists. mUserInfo is only
	 * read, so its phone is unchanged afterwards.
	 */
	public static boolean changeSQLiteUserPhone(Context mContext,UserInfo mUserInfo,String newPhone)
	{
		SQLiteDatabase myDatabase=null;
		Cursor myCursor = null;
		boolean ret = false;
		try 
		{
			myDatabase = mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			if(checkTableExist(mContext,"DriverPic") == true)
			{
				CommonUtils.debug(TAG, "table exist");
				// Rows already under newPhone are deleted first, so afterwards that phone holds
				// only the rows moved from the old phone. When newPhone equals the old phone, this
				// delete removes its rows and nothing is moved.
				myDatabase.execSQL("DELETE FROM DriverPic WHERE phone = ?", new String[]{newPhone});
				
				myCursor = myDatabase.rawQuery("SELECT * FROM DriverPic WHERE phone = ?", new String[]{mUserInfo.getPhone()});
				// The update and the re-query repeat until no row keeps the old phone. One update
				// changes all matching rows, so normally the body runs once.
				while(myCursor.getCount() > 0)
				{
					ContentValues values = new ContentValues();
					values.put("phone", newPhone);
					myDatabase.update("DriverPic", values, "phone = ?", new String[]{mUserInfo.getPhone()});
					CommonUtils.debug(TAG, "修改成功");
					
					myCursor.close();
					myCursor = myDatabase.rawQuery("SELECT * FROM DriverPic WHERE phone = ?", new String[]{mUserInfo.getPhone()});
				}
				myCursor.close();
			}
			// Same delete-then-move steps for PayIMG; the cursor left open after this loop is
			// closed in finally.
			if(checkTableExist(mContext,"PayIMG") == true)
			{
				CommonUtils.debug(TAG, "table exist");
				myDatabase.execSQL("DELETE FROM PayIMG WHERE phone = ?", new String[]{newPhone});
				myCursor = myDatabase.rawQuery("SELECT * FROM PayIMG WHERE phone = ?", new String[]{mUserInfo.getPhone()});
				while(myCursor.getCount() > 0)
				{
					ContentValues values = new ContentValues();
					values.put("phone", newPhone);
					myDatabase.update("PayIMG", values, "phone = ?", new String[]{mUserInfo.getPhone()});
					CommonUtils.debug(TAG, "修改成功");
					
					myCursor.close();
					myCursor = myDatabase.rawQuery("SELECT * FROM PayIMG WHERE phone = ?", new String[]{mUserInfo.getPhone()});
				}				
			}
			ret = true;

		}	
		catch (Exception e) 
		{
			Log.i(TAG, "设置失败:"+e);
		}
		finally
		{
			if(myCursor!=null)
			{
				myCursor.close();
			}
			if(myDatabase!=null)
			{
				myDatabase.close();
			}
		}	
		return ret;
	}

}
