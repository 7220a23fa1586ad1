/*
 * Stores images as PNG blobs in the local SQLite file payimg.db, using Android's SQLiteOpenHelper.
 * The framework calls onCreate on first open to build the QR_Image table. It calls onUpgrade when
 * the version constant rises, which drops and rebuilds the table, so stored images are lost. The
 * getPicture overloads turn a Drawable or Bitmap into PNG bytes for the blob column.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import www.wushenginfo.com.taxidriver95128.R;

public class PictureDatabase extends SQLiteOpenHelper {
	//数据库版本号
	private static final int DATABASE_Version=1;
	//数据库名字
	private static final String DATABASE_NAME="payimg.db";
	//数据库表名称
	private static final String TABLE_NAME="QR_Image";

	private Context mContext;
  	/**
  	 * Only keeps the context; the database file is not opened or created until getReadableDatabase
  	 * or getWritableDatabase is first called.
  	 */
  	public PictureDatabase(Context context){
		super(context, DATABASE_NAME, null, DATABASE_Version);
		mContext = context;
	}

	/**
	 * PICTURE names the blob column, and BaseColumns supplies _ID, which matches the _id key
	 * declared in onCreate.
	 */
	public static class PictureColumns implements BaseColumns {
		public static final String PICTURE = "image";
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 记录并执行建表语句
		String sql="Create table QR_Image(_id integer primary key autoincrement,image blob not null);";
		Log.i("SQLite",sql);
		db.execSQL(sql);
	}

	private void initDataBase(SQLiteDatabase db,Context context){
		Drawable drawable = context.getResources().getDrawable(R.drawable.link_ok);
		ContentValues cv = new ContentValues();
		// The image column is NOT NULL, so a null result from getPicture makes the insert fail and
		// return -1.
		cv.put(PictureColumns.PICTURE, getPicture(drawable));
		db.insert(TABLE_NAME, null, cv);
	}
	//图片转为PNG字节数组
	private byte[] getPicture(Drawable drawable) {
		byte[] result = null;
		if (drawable == null) {
			result = null;
		} else {
			// Only a BitmapDrawable is accepted; any other Drawable subtype throws
			// ClassCastException here.
			BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
			Bitmap bmp = bmpDraw.getBitmap(); 
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			// PNG is lossless, so the encoder ignores the quality value 100.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			result = baos.toByteArray();
		}
		return result;

	}

	//图片转为PNG字节数组
	private byte[] getPicture(Bitmap bitmap) {
		byte[] result = null;
		if (bitmap == null) {
			result = null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			result = baos.toByteArray();
		}
		return result;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql=" DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

}
