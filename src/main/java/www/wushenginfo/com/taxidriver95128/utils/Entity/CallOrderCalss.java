/*
 * Serializable record of one call order: pickup and destination both as strings and as ints, plus
 * phone, name, timestamps, cost, money and status. Strings default to empty and numbers to zero.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import java.io.Serializable;

public class CallOrderCalss implements Serializable
{

	public int process;
	public int id = 0;
	public byte type = 0;
	public String time = "";
	public String bookTime = "";
	public String getinTime = "";
	public String completeTime = "";
	public String phoneNum = "";
	public String address = "";
	public String longitude = ""; //经度
	public String latitude = "";//纬度
	public String desAddress = "";
	public String desLng = "";//目的地经度
	public String desLat = "";//目的地纬度
	public int intSrcLongitude = 0; //起点经度
	public int intSrcLatitude = 0;//起点纬度
	public int intDesLongitude = 0;//目的地经度
	public int intDesLatitude = 0;//目的地纬度
	public byte [] orderCost = new byte[2];
	public String name = "";
	public String orderMoney = "";
	/**
	 * A signed byte defaulting to -1; MsgID.CALLORDER_STATUS_NO_ORDER, which is 255, narrows to
	 * this same -1 when cast to byte.
	 */
	public byte  status = -1;//订单接受状态 0已接单，1乘客未上车，2乘客已上车，用于乘客GPS定位标示和更新
	public byte operate  = 0;  //跟订单状态对应的操作
	public int orderLevel = 3;
}
