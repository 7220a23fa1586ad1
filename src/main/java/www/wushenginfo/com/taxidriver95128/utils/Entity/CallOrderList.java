/*
 * Serializable holder for call orders; the list starts empty rather than null.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CallOrderList implements Serializable 
{
	public ArrayList<CallOrderCalss> orderList = new ArrayList<CallOrderCalss>();
}
