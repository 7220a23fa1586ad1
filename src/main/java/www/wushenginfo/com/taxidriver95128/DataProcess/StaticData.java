/*
 * Holds app-wide constants for the driver app. These cover server endpoints in production,
 * inner-network and test variants, and keys for the stored driver profile and current order. They
 * also cover broadcast names with the permission that guards them, and int codes for app, activity
 * and socket states. Nested classes group popup styles, SOAP operation names, coordinate system
 * names, exception labels and socket link states. Every member is static final and nothing here
 * switches between environments: callers pick the constant they need.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import www.wushenginfo.com.taxidriver95128.R;

public class StaticData {
    public static final String DRIVER_HEADPIC_URL = "http://login.cab-dispatch.example/Image/HeadImageServer";


	//********************************************退出相关参数begin******************************************
	public static final int APPLICATION_STATUS_EXIT = 0;
	/**
	 * The application codes run 0 exit, 1 pause, 2 working, and the ACTIVITY_STATUS block below
	 * reuses the same three numbers, so a stored int alone does not tell which set it came from.
	 */
	public static final int APPLICATION_STATUS_PAUSE = 1;
	public static final int APPLICATION_STATUS_WORKING = 2;
	//********************************************退出相关参数end******************************************


	// *******************************界面状态begin********************************************
	public static final int ACTIVITY_STATUS_DESTROY = 0;
	/**
	 * Here 0 means destroyed, so an int field left at its Java default reads as destroyed rather
	 * than working.
	 */
	public static final int ACTIVITY_STATUS_PAUSE = 1;
	public static final int ACTIVITY_STATUS_WORKING = 2;
	// *******************************界面状态end********************************************
    
	//********************************服务intent参数begin********************************************************
	public static final String INTENT_REQUST_ORDER="REQUST_ORDER";
	/**
	 * Senders and receivers match on these string values, not on the constant names, so a changed
	 * value must change on both sides together.
	 */
	public static final String INTENT_LOCATION="LOCATION";//定位信息
	public static final String INTENT_ANSWER_ORDER="ANSWER_ORDER";//应答订单
	public static final String INTENT_ORDER_OPERATE="ORDER_OPERATE";//订单时的操作
	//********************************service to menu********************************************************
	public static final String  INTENT_SERVICE2MENU="SERVICE2MENU";
	public static final String  INTENT_MENU2SERVICE="MENU2SERVICE";
	//以上广播只在本应用内收发：发送和注册接收时都带上这个签名级权限（见AndroidManifest.xml）
	public static final String  INTENT_PERMISSION="www.wushenginfo.com.taxidriver95128.permission.BROADCAST";
	//********************************服务intent参数end********************************************************

    //********************************用户信息参数********************************************************
	public static final  String USERINFO_ID = "USER_ID";
	/**
	 * The profile keys must stay distinct within the store they are written to, because two
	 * constants sharing a value would overwrite each other's data.
	 */
	public static final  String USERINFO_NAME = "USER_NAME";
	public static final  String USERINFO_PHONE = "USER_PHONE";
	/**
	 * The stored key is USER_IDCARD even though the constant is named USERINFO_ICCARD; anything
	 * reading stored data by literal string must use the value.
	 */
	public static final  String USERINFO_ICCARD = "USER_IDCARD";
	public static final  String USERINFO_CARNUM = "USER_CARNUM";
	public static final  String USERINFO_AGE = "USER_AGE";
	public static final  String USERINFO_BIRTHDAY = "USER_BIRTHDAY";
	public static final  String USERINFO_ADDRESS = "USER_ADDRESS";
	public static final  String USERINFO_SEX = "USER_SEX";
	public static final  String USERINFO_ORDERCOUNT = "USER_ORDERCOUNT";
	public static  final String USERINFO_NICKNAME = "USER_NICKNAME";
	public static  final String USERINFO_EMAIL = "USER_EMAIL";
	/**
	 * From here on the keys use the mixed-case User_ prefix rather than the upper-case USER_ keys
	 * above; key lookups are case-sensitive, so the exact value matters.
	 */
	public static  final String USERINFO_TERMINAL_ID = "User_Terminal_ID";
	public static  final String USERINFO_SIGN_ON_OFF = "User_Sign_On_Off";
	public static  final String USERINFO_SOCKET_IP = "User_Socket_IP";
	public static  final String USERINFO_SOCKET_PORT = "User_Socket_Port";
	public static  final String USERINFO_RANK="User_Rank";//操作等级

	public static  final String USERINFO_AREACODE="User_AreaCode";//所属城市
	public static  final String USERINFO_NATION="User_Nation";//民族
	public static  final String USERINFO_PIC_TIME="User_PicTime";//用户头像修改时间

	public static  final String USERINFO_NIGHTMODE="User_NightMode";//夜间模式
	public static  final String USERINFO_LIGHTON="User_LightOn";//车灯自动打开
	public static  final String USERINFO_ISBLACK="User_IsBlack";//黑名单标记
	public static  final String USERINFO_INCOME="User_Income";//收入标记
	public static  final String USERINFO_ACCEPT_ORDER_TYPE="User_Accept_order_type";//可接订单类型
	public static  final String USERINFO_ACCEPT_ORDER_RANGE="User_Accept_order_range";//可接订单范围
	public static  final String USERINFO_CHECK="User_Check";//审核标志
	public static  final String USERINFO_HONESTYLEVEL="User_HonestyLevel";//诚信等级

	public static  final String USERINFO_PASSWORD="User_Password";//用户密码
	public static  final String USERINFO_SAVEPASSWORD="User_SavePassword";//是否保存密码
	public static  final String USERINFO_LOCATION_LAT="User_Location_lat";//位置纬度
	public static  final String USERINFO_LOCATION_LNG="User_Location_lng";//位置经度
	/**
	 * The order keys sit in the same key space as the profile keys, so their User_Order_ values
	 * must not collide with any profile key.
	 */
	public static  final String USERINFO_ORDER_ID="User_Order_ID";  //订单序号
	public static  final String USERINFO_ORDER_CNT="User_Order_cnt";  //乘客人数
	public static  final String USERINFO_ORDER_TYPE="User_Order_Type";  //订单类型
	public static  final String USERINFO_ORDER_TIME="User_Order_Time";  //接单时间
	public static  final String USERINFO_ORDER_LATITUDE="User_Order_Latitude";  //乘客纬度
	public static  final String USERINFO_ORDER_LONGITUDE="User_Order_Longitude";  //乘客经度
	public static  final String USERINFO_ORDER_ADDRESS="User_Order_Address";  //乘客地址
	public static  final String USERINFO_ORDER_PHONE="User_Order_Phone";  //乘客电话
	public static  final String USERINFO_ORDER_STATUS="User_Order_Status";//订单状态
	public static  final String DRIVER_PIC="image_pic";
	public static  final String SH_FILE_USERINFO="CALL_TAXI_USERINFO";


    /**
     * These are single-bit masks for an int flag word: ORDER_BIT is bit 29 (536870912) and
     * ORDER_BOOK_BIT is bit 4 (16). For example, flags 0x20000010 gives a nonzero result for both
     * (flags & ORDER_BIT) and (flags & ORDER_BOOK_BIT).
     */
    public static  final int ORDER_BIT = 1<<29;		//可接的订单比特位
    public static  final int ORDER_BOOK_BIT = 1<<4;//预约订单比特位

  	public final static String APP_DOWNLOAD_URL = "http://callcenter.cab-dispatch.example/zhuce/index.html";//下载地址
  	/**
  	 * Each endpoint has _INNER and _TEST counterparts beside the production constant; which one
  	 * takes effect depends entirely on which constant the caller references.
  	 */
  	public final static String UPDATE_URL_INNER = "http://192.168.1.152:8026/Driver_Update.xml";
  	public final static String UPDATE_URL_TEST = "http://203.0.113.44:8080/AppUpdate/Driver_Update.xml";
	public final static String UPDATE_URL = "http://download.cab-dispatch.example/Driver_Update.xml";

	public final static String DOWNLOAD_URL = "http://download.cab-dispatch.example/Driver_download.html";
	public final static String DOWNLOAD_URL_INNER = "http://192.168.1.152:8026/DriverApp.apk";
	public final static String DOWNLOAD_URL_TEST = "http://203.0.113.44:8080/AppUpdate/DriverApp.apk";
	public final static String YIKATONG_URL = "http://login.cab-dispatch.example/Driver/DriverGetBill";
	/**
	 * The value ends with the query parameter name, so the caller appends the phone value directly
	 * to it.
	 */
	public final static String KUAKUA_URL = "http://callcenter.cab-dispatch.example/user/topraise?driverphone=";

	public final static String MAP_URL = "http://login.cab-dispatch.example/mapzz.jsp";  //正式环境
	/**
	 * These names differ from the payimg.db file and QR_Image table that PictureDatabase creates,
	 * so they name a separate database and tables.
	 */
	public final static String DATA_BASE_NAME="data.db";
	public final static String DATA_PAY_IMG_TABLE="PayIMG";
	public final static String DATA_DRIVER_PIC_TABLE="DriverPic";
	/**
	 * The production, inner and test socket setups all use port 7777; only the host differs.
	 */
	public final static int PORT=7777;
	/**
	 * This holds a host name, not a numeric address, so connecting to it requires name resolution.
	 */
	public final static String IP="parse.cab-dispatch.example";//正式环境IP
  	public final static int PORT_INNER = 7777;
	public final static String IP_INNER = "192.168.1.152";
	public final static int PORT_TEST = 7777;
 	public final static String IP_TEST = "203.0.113.48";

	public final static int MAX_TIME=21;
	/**
	 * This must equal the service's fully qualified class name, so renaming or moving that class
	 * without updating the string breaks any lookup by name.
	 */
	public final static String ServiceName="www.wushenginfo.com.taxidriver95128.service.SocketService";
	public final static String SERVICE_URL = "http://login.cab-dispatch.example/CarAppWebLink?wsdl";//提供wsdl的soap地址 正式地址

	public final static  String SERVICE_URL_INNER = "http://192.168.1.152:8029/CarAppWebLink?wsdl";
	public final static  String SERVICE_URL_TEST = "http://203.0.113.48:8086/CarAppWebLink?wsdl";
    /**
     * This is the SOAP namespace that goes with the SERVICE_METHOD operation names; its trailing
     * slash is part of the value.
     */
    public final static String SERVICE_NS="http://service.vendor.example/";
 

    //******************账号配置****************************

	public final static long MAX_LOGIN_INTERNAL = 7*24*60*60*1000;//最大密码重登时长

	//通知文本资源列表
	public static final int[] strNoticeList = new int[]{
			R.string.Notice1,
			R.string.Notice2,
			R.string.Notice3,
			R.string.Notice4,
			R.string.Notice5,
			R.string.Notice6,
			R.string.Notice7,
			R.string.Notice8,
			R.string.Notice9,
			R.string.Notice10,
			R.string.Notice11,
			R.string.Notice12,
			R.string.Notice13,
			R.string.Notice14,
			R.string.Notice15
	};

	//******************弹出框样式****************************
    public static  class POPUP_STYLE{
		/**
		 * NOLY_YES is 0, YESNO 1 and SHOW_QR 2; they are distinct small ints, so each can serve as
		 * a switch case.
		 */
		public static final int NOLY_YES = 0;
		public static final int YESNO = 1;
		public static final int SHOW_QR = 2;
	}
	/**
	 * These are operation names sent to the SOAP service. CHANGE_PHONE and CHANGEPHONE both hold
	 * changePhone, so either constant calls the same operation.
	 */
	public static  class  SERVICE_METHOD{
		/**
		 * The operation actually called is logintwo, not login.
		 */
		public static final String LOGIN = "logintwo";

		public static final String DRIVERHONOUR = "DriverHonour";
		public static final String GETDRIVERINFO = "getDriverInfo";
		public static final String CHANGE_PHONE = "changePhone";
		public static final String SELECTORDER = "getOrder";
		public static final String GET_DRIVERHONOUR_LIST = "getDriverHonerList";
		public static final String REGISTER="register";
		public static final String SENDCAPTCHA="sendCAPTCHA";
		public static final String CHECKCAPTCHA="checkCAPTCHA";
		public static final String QUERYAPPSTATUS="queryAppStatus";
		public static final String APPEALHONER="appealHoner";
		public static final String QUERY_ORDER_STATUS="queryOrderStatus";
		public static final String SETPASSWORD="setpassword";
		public static final String FEED_BACK="FeedBack";
		public static final String CHANGEPASSWORD="changePassword";
		public static final String CHANGEPHONE="changePhone";
	}
	/**
	 * These are coordinate system identifiers: wgs84 is the plain GPS datum, gcj02 the offset
	 * datum used for maps in China, and bd09ll a further offset variant of it in latitude and
	 * longitude.
	 */
	public static  class  WGS_TYPE{
		public static final String GPS = "wgs84";
		public static final String CHINA = "gcj02";
		public static final String BAIDU = "bd09ll";
	}
	/**
	 * The last three values are Chinese labels for XML parser, IO and JSON errors. They suit
	 * display or logging, not comparison with exception class names.
	 */
	public static class EXCEPTION_TYPE{
	public static final String EXCEPTION = "Exception";
	public static final String EXCEPTION_XML_PULLPARSER="XML解析器异常";
	public static final String EXCEPTION_IO="IO流异常";
	public static final String EXCEPTION_JSON="JSON错误";
	}

	public static class SOCKET_STATUS{
		/**
		 * The link states are 0 to 8, with Idle at 0, so an int status field that is never
		 * assigned reads as idle.
		 */
		public static final int LinkStatus_Idle = 0;
		public static final int LinkStatus_Linking = 1;
		public static final int LinkStatus_ReLink = 2;
		public static final int LinkStatus_Working = 3;
		public static final int LinkStatus_LinkFail = 4;
		public static final int LinkStatus_UnLink = 5;
		public static final int LinkStatus_Wait = 6;
		public static final int LinkStatus_Fault = 7;
		public static final int LinkStatus_Disconnect = 8;// 网络未连接
	}

}
