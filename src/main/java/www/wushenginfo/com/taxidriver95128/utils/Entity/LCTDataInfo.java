/*
 * Serializable record of one LCT entry, with every field held as a string.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.io.Serializable;

public class LCTDataInfo implements Serializable 
{
 public String type;
 public String index;
 public String carNum;
 public String driverName;
 public String cardNum;
 public String dealTime;
 public String money;
 public String Memo;
 public String Status;
 /**
  * Sets all nine fields to empty strings, so none is null after construction.
  */
 public LCTDataInfo()
 {
	 type = "";
	 index = "";
	 carNum = "";
	 driverName = "";
	 dealTime = "";
	 cardNum = "";
	 money = "";
	 Memo = "";
	 Status = "";
 }
}
