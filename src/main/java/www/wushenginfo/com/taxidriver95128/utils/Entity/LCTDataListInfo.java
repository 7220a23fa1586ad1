/*
 * Serializable list of LCT entries with a sumMoney string; pageCount starts at 1 and the list
 * starts null.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LCTDataListInfo implements Serializable 
{
 public String sumMoney ="";
 public ArrayList<LCTDataInfo> list;
 public int  pageCount = 1;
}
