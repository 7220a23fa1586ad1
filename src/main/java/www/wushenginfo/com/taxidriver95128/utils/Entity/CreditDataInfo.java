/*
 * Groups credit records with honerscore and paging counts; the list starts null.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.util.ArrayList;

public class CreditDataInfo 
{
	public ArrayList<CreditInfo> list;
	public int honerscore;
	public int total = 0;
	public int subCount = 0;
	public int type;
}
