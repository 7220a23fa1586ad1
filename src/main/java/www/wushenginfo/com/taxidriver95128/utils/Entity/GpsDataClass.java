/*
 * One GPS sample: a six-byte time array plus int position, speed, direction, status and alarm
 * fields.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

public class GpsDataClass
{
	public byte[] time = new byte[6];
	public int latitude;
	public int longitude;
	public int speed;
	public int direction;
	public int status;
	public int  alarmFlag;
}
