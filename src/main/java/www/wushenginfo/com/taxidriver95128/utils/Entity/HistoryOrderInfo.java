/*
 * Serializable page of past call orders with total and subCount counters; the list starts null.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryOrderInfo implements Serializable 
{
	public int total = 0;
	public int subCount = 0;
	public ArrayList<CallOrderCalss> list;
	public int type;
}
