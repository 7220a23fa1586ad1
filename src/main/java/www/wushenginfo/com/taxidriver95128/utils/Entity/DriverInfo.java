/*
 * Driver profile values. Points, StarLevel and OrderNum are boxed Integers, and Points starts
 * null, so unboxing it before it is assigned throws.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

public class DriverInfo 
{
	public String DriverName = "";
	public String Company = "";
	public String DriverOperateNum = "";
	public int Age = 0;
	public String Money;
	public String Income;
	public Integer Points;
	public Integer StarLevel = 5;
	public Integer OrderNum = 0;
	public String collection;
	public String picTime;
	public boolean refrshPic = false;
	public int rank;
}
