/*
 * One credit record held as strings; only complainUpEn has a default, "0".
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

public class CreditInfo 
{
	public String id;
	public String complainReason;
	public String createtime;
	public String score;
	public String scorereason;
	public String status;
	public String complainUpEn = "0";
}
