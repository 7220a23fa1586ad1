/*
 * Pairs a Bitmap with its time string. SqliteUtils.readImageData fills both, and each stays null
 * until it is set.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import android.graphics.Bitmap;

public class HeadImageInfo 
{
	private Bitmap bmp;
	private String time;
	public String getImgTime()
	{
		return time;
	}
	public void setImgTime(String strTime)
	{
		time = strTime;
	}
	public Bitmap getImg()
	{
		return bmp;
	}
	public void setImg(Bitmap bitmap)
	{
		bmp = bitmap;
	}
}
