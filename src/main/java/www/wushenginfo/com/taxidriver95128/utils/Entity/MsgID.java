/*
 * Integer and string constants for message IDs, order status codes, registration and password
 * flags, activity result codes and send-result codes. The class declares no methods, so callers
 * compare against these values directly. The groups reuse small numbers: 0 is CALLORDER_STATUS_UP,
 * REGISTER_NORMAL, PASSWORD_NO_REGISTER, ACTIVITY_RESULT_VERIFY and MSG_ACK_OK. A value therefore
 * has one meaning only once the context tells which group it comes from.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

public class MsgID 
{
	/**
	 * The decimal IDs from here down to STOP_TRARE are all distinct, and none of them equals a hex
	 * ID further down.
	 */
	public static final int GENERIC_ACK = 32769;
	public static final int HEARTBEAT = 2;
	public static final int VERIFYPASS = 61445;
	public static final int CHANGE_OPERATE_STATUS = 61442;

	public static final int UPLOAD_ORDER_CASH = 61443;//司机端上传手工录入现金
	public static final int OPEN_MENU = 61446;//主界面没有广告时，松手右侧编辑框，打开侧边栏主菜单
	/**
	 * GETONLINESTATUS and REFRESH_DRIVERINFO are listed out of numeric order, so check the whole
	 * run for a free value before adding an ID.
	 */
	public static final int GETONLINESTATUS = 61448;
	public static final int REFRESH_DRIVERINFO = 61447;
	public static final int SOCKET_LINK = 61449;
	public static final int SOCKET_LINK_FAIL = 61450;
	public static final int WAIT_TIMEOUT = 61451;
	public static final int RESEND_ORDER_CLICK = 61452;//重连发号解绑按钮
	public static final int SHOW_RESEND_DIALOG = 61453;//重连发号解绑button UI响应
	public static final int RESEND_ORDER_CANCEL = 61454;//重连发号解绑按钮
	public static final int RELOGIN = 61455;
	
	/**
	 * The run continues from 61456 up to STOP_TRARE at 61480.
	 */
	public static final int CALL_PHONE_NUM = 61456;
	public static final int GET_SMS_VERIFY_FAIL = 61457;//验证码获取失败提示
	public static final int SHOW_BOOK_ORDER = 61458;
	public static final int BOOK_ORDER_COMFIRE = 61459;
	public static final int TIMER_TISK = 61460;
	public static final int REFRESH_ORDER_STATUS = 61461;
	public static final int UP_FEEDBACK = 61462;
	public static final int DOWNLOAD_DRIVER_PIC = 61463;
	public static final int DOWNLOAD_DRIVER_PIC_RESULT = 61464;
	public static final int DOWNLOAD_PASSENGER_PIC = 61465;
	public static final int DOWNLOAD_PASSENGER_PIC_RESULT = 61466;
	public static final int EXIT_YES = 61467;
	public static final int EXIT_BACKGROUND_RUN = 61468;
	public static final int MSG_SHOW_NOTICE = 61469;
	public static final int USER_EXIT = 61470;
	public static final int CHECK_NEW_PHONE = 61471;
	public static final int GET_ONLINE_STATUS_RES = 61472;
	public static final int GET_CUR_ORDER = 61473;
	public static final int GET_CUR_ORDER_RES = 61474;
	public static final int SET_ACCEPT_RANK = 61475;
	public static final int CHECK_GPS_WIFI_STATUS = 61476;
	public static final int FUNCTION_TEST = 61477;
	public static final int BAIDU_START_NAVI = 61478;
	public static final int START_TRARE = 61479;
	public static final int STOP_TRARE = 61480;
	

	/**
	 * Order status codes run from 0 to 16, plus 255 for no order. 255 does not fit a signed byte,
	 * where it reads back as -1.
	 */
	public static final int CALLORDER_STATUS_UP = 0;//订单已被调度
	public static final int CALLORDER_STATUS_DOWN = 1;//订单数据已接收
	public static final int CALLORDER_STATUS_ACCESS = 2;//订单已被接单
	public static final int CALLORDER_STATUS_COMPLETE_DRIVER = 3;//订单司机完成
	public static final int CALLORDER_STATUS_COMPLETE_PAR = 4;//订单用户打分
	public static final int CALLORDER_STATUS_COMPLETE_CENTER = 5;//订单中心完成	
	public static final int CALLORDER_STATUS_CANCEL_DRIVER = 6;//订单司机取消	
	public static final int CALLORDER_STATUS_CANCEL_PAR = 7;//订单乘客取消
	public static final int CALLORDER_STATUS_CANCEL_CENTER = 8;//调度取消
	public static final int CALLORDER_STATUS_TIMEOUT = 9;//接单超时，调度取消
	
	public static final int CALLORDER_STATUS_GETIN = 10;//订单乘客已上车
	public static final int CALLORDER_STATUS_GETOUT = 11;//订单乘客已下车	
	public static final int CALLORDER_STATUS_COMFIRE = 12;//订单确认
	public static final int CALLORDER_STATUS_UNCOMFIRE = 13;//订单确认失败	
	public static final int CALLORDER_STATUS_SEND_FAIL = 14;//订单发送失败	
	public static final int CALLORDER_STATUS_FAIL = 15;//订单失效	

	public static final int CALLORDER_STATUS_CLICK = 16;//订单加载	
	public static final int CALLORDER_STATUS_NO_ORDER = 255;//无当前订单
	
	/**
	 * Message IDs written in hex. None of them equals a decimal ID above; for example 0xfb80 is
	 * 64384 and 0x8b00 is 35584.
	 */
	public static final int ORDER_GENERIC_ACK = 0xfb80;
	public static final int CALLORDER_GENERIC_ACK = 0xfb00;
	public static final int CALLORDER_DOWN = 0x8b00;
	public static final int CALLORDER_CANCEL = 0x8b09;
	/**
	 * 0x8b01 and CALLORDER_DRIVER_COMFIRE at 0xb01 differ only in bit 0x8000.
	 */
	public static final int CALLORDER_COMFIRE = 0x8b01;
	public static final int CALLORDER_DRIVER_COMFIRE = 0xb01;
	public static final int CALLORDER_PASENGER_GETIN = 0xb02;
	public static final int CALLORDER_DRIVER_CANCEL = 0xb08;
	public static final int CALLORDER_DRIVER_COMPLETE = 0xb07;
	public static final int UP_SIGNON = 0xb03;
	public static final int UP_SIGNOFF = 0xb04;
	public static final int UP_OPERATEDATA= 0xb05;	
	
	public static final int FORCE_OFFLINE = 0xfb01;	
	//0x8b09 	取消订单命令    取消订单命令是语音调度中心发送给APP的
	
	public static final int TXTINFO_DOWN = 0x8300;
	
	
	/**
	 * Registration modes. Compare them only with each other, since 0 and 1 recur in the groups
	 * below.
	 */
	public static final int REGISTER_NORMAL = 0;//正常注册
	public static final int REGISTER_REVERIFY = 1;//设备更换后重新注册
	
	public static final int PASSWORD_NO_REGISTER = 0;//密码未设定
	public static final int PASSWORD_REGISTERED = 1;//密码已设定

	public static final int ACTIVITY_RESULT_VERIFY = 0;//激活信息返回标签
	public static final int ACTIVITY_RESULT_REFRESH_DRIVER_PIC = 1;//更新司机端信息
	
	/**
	 * Send-result codes 0 to 4. MSGWIN_OK continues at 5, so it does not clash with them.
	 */
	public static final int MSG_ACK_OK = 0;//发送成功
	public static final int MSG_ACK_FAIL = 1;
	public static final int MSG_ACK_ERR = 2;//指令错误或请求参数有误
	public static final int MSG_ACK_TIMEOUT = 3;//请求超时
	public static final int MSG_ACK_NET_ERR = 4;//指令发送成网络失败
	
	public static final int MSGWIN_OK = 5;//提示框确定
	
	/**
	 * 0xf0001 is 983041, above 0xFFFF, so it cannot equal any other ID here, since all of those
	 * fit in 16 bits.
	 */
	public static final int SHOW_DETAIL_ORDERINFO = 0xf0001;

	/**
	 * These are the strings "1" and "0", not ints, so compare them with equals.
	 */
	public static final String PIC_TYPE_DRIVER = "1";//拍照类型  司机
	public static final String PIC_TYPE_PASSENGER = "0";//拍照类型  乘客
	

}
