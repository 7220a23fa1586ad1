package www.wushenginfo.com.taxidriver95128.utils.Entity;

import android.telephony.CellLocation;

public class PhoneStateInfo {
	private int CallState;                    /**呼叫状态 CALL_STATE_IDLE 空闲;  CALL_STATE_OFFHOOK  通话     ; CALL_STATE_RINGING  响铃**/
	private int SimState  = 0;                     /**Sim状态 SIM_STATE_ABSENT 无Sim;  SIM_STATE_READY  可用with a PIN_REQUIRED  SIM_STATE_UNKNOWN  未知 **/
	private String DeviceID;                     /**唯一的设备ID：GSM手机的 IMEI 和 CDMA手机的 MEID 来求 **/
	private String PhoneNumber;                  /**获取本机号码 ，有的可得，有的不可得  **/
	private String SimSerialNumber;              /**获得Sim卡序列号 **/
	private String SubscriberId;                 /**用户唯一的ID，例如：IMSI（国际移动用户识别码） for a GSM phone 。需要查询**/
	private int PhoneType;                      /**PhoneType.NONE  、PhoneType.GSM 、PhoneType.CDMA    **/
	private int NetworkType;                    /**当前使用的网络类型   **/
	private String  NetworkCountryIso;       /**返回当前的ISO国家代码：系统框架已锁住运营商操作。需要查询**/
	private String  NetworkOperator;         /**返回当前的移动网络运营商：系统框架已锁住运营商操作。需要查询**/
	private String  NetworkOperatorName;    /**返回当前的移动网络运营商名称：系统框架已锁住运营商操作。需要查询**/
	private String  SimCountryIso;          /**返回Sim卡运营商国家代码 ：系统框架已锁住运营商操作。需要查询**/
	private String  SimOperator;           /**返回Sim卡运营商代码：系统框架已锁住运营商操作。需要查询**/
	private String  SimOperatorName;       /**返回Sim卡运营商名称：系统框架已锁住运营商操作。需要查询**/
	private String  VoiceMailAlphaTag;      /**返回语音邮件语音标签字母数字以唯一确定的语音邮件号码**/
	private String  VoiceMailNumber;        /**返回语音邮件号码:系统框架已锁住运营商操作。需要查询**/
	private boolean HasIccCard  = false;                 /**是否有可用的Sim卡**/
	private boolean isNetworkRoaming  = false;           /**返回true，如果当前设备是注册到其原来的运营商的网络漫游**/
	private String SoftwareVersion;         /**返回IMEI/SV in GSM phones     **/
	private int BSSS;
	private boolean IsOpen_Wifi    = false;  //是否打开WIFI
	private boolean IsOpen_Bluetooth  = false; //是否打开蓝牙
	private boolean IsOpen_GPS         =  false;//是否打开GPS
	private String IP;
	private String MAC;
	private int Net_Type;                 //网络类型
	private CellLocation pCellLocation = null;          //当前的位置信息
	private int ScreenHeight  = 0;
	private int ScreenWidth = 0;
	
	public PhoneStateInfo()
	{
		
	}
	
	/**返回呼叫状态 CALL_STATE_IDLE 空闲;  CALL_STATE_OFFHOOK  通话     ; CALL_STATE_RINGING  响铃**/
	public int getCallState() {
		return CallState;
	}
	/**设置呼叫状态 CALL_STATE_IDLE 空闲;  CALL_STATE_OFFHOOK  通话     ; CALL_STATE_RINGING  响铃 **/
	public void setCallState(int callState) {
		CallState = callState;
	}
	/**返回Sim状态 SIM_STATE_ABSENT 无Sim;  SIM_STATE_READY  可用with a PIN_REQUIRED  SIM_STATE_UNKNOWN  未知 **/
	public int getSimState() {
		return SimState;
	}
	/**设置Sim状态 SIM_STATE_ABSENT 无Sim;  SIM_STATE_READY  可用with a PIN_REQUIRED  SIM_STATE_UNKNOWN  未知  **/
	public void setSimState(int simState) {
		SimState = simState;
	}
	/**返回唯一的设备ID：GSM手机的 IMEI 和 CDMA手机的 MEID 来求 **/
	public String getDeviceID() {
		return DeviceID;
	}
	/**设置唯一的设备ID：GSM手机的 IMEI 和 CDMA手机的 MEID 来求  **/
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	/**获取本机号码 ，有的可得，有的不可得  **/
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	/**设置本机号码  **/
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	/**获得Sim卡序列号 **/
	public String getSimSerialNumber() {
		return SimSerialNumber;
	}
	/**设置Sim卡序列号  **/
	public void setSimSerialNumber(String simSerialNumber) {
		SimSerialNumber = simSerialNumber;
	}
	/**返回唯一的用户ID：例如，国际移动用户识别码（IMSI）GSM电话。注意：需要READ_PHONE_STATE 的权限**/
	public String getSubscriberId() {
		return SubscriberId;
	}
	/**设置唯一的用户ID：例如，国际移动用户识别码（IMSI）GSM电话。**/
	public void setSubscriberId(String subscriberId) {
		SubscriberId = subscriberId;
	}
	/**返回电话类型 ：PhoneType.NONE  、PhoneType.GSM 、PhoneType.CDMA  **/
	public int getPhoneType() {
		return PhoneType;
	}
	/**设置电话类型 ：PhoneType.NONE  、PhoneType.GSM 、PhoneType.CDMA  **/
	public void setPhoneType(int phoneType) {
		PhoneType = phoneType;
	}
	/**返回当前使用的网络类型**/
	public int getNetworkType() {
		return NetworkType;
	}
	/**设置当前使用的网络类型**/
	public void setNetworkType(int networkType) {
		NetworkType = networkType;
	}
	/**返回当前的ISO国家代码：系统框架已锁住运营商操作。需要查询**/
	public String getNetworkCountryIso() {
		return NetworkCountryIso;
	}
	/**设置当前的ISO国家代码**/
	public void setNetworkCountryIso(String networkCountryIso) {
		NetworkCountryIso = networkCountryIso;
	}
	/**返回当前的移动网络运营商：系统框架已锁住运营商操作。需要查询**/
	public String getNetworkOperator() {
		return NetworkOperator;
	}
	/**设置当前的移动网络运营商**/
	public void setNetworkOperator(String networkOperator) {
		NetworkOperator = networkOperator;
	}
	/**返回当前的移动网络运营商名称：系统框架已锁住运营商操作。需要查询**/
	public String getNetworkOperatorName() {
		return NetworkOperatorName;
	}
	/**设置当前的移动网络运营商名称**/
	public void setNetworkOperatorName(String networkOperatorName) {
		NetworkOperatorName = networkOperatorName;
	}
	/**返回Sim卡运营商国家代码 ：系统框架已锁住运营商操作。需要查询**/
	public String getSimCountryIso() {
		return SimCountryIso;
	}
	/**设置Sim卡运营商国家代码 **/
	public void setSimCountryIso(String simCountryIso) {
		SimCountryIso = simCountryIso;
	}
	/**返回Sim卡运营商代码：系统框架已锁住运营商操作。需要查询**/
	public String getSimOperator() {
		return SimOperator;
	}
    /**设置Sim卡运营商代码**/
	public void setSimOperator(String simOperator) {
		SimOperator = simOperator;
	}
	/**返回Sim卡运营商名称：系统框架已锁住运营商操作。需要查询**/
	public String getSimOperatorName() {
		return SimOperatorName;
	}
	/**设置Sim卡运营商名称**/
	public void setSimOperatorName(String simOperatorName) {
		SimOperatorName = simOperatorName;
	}
	/**返回语音邮件语音标签字母数字以唯一确定的语音邮件号码**/
	public String getVoiceMailAlphaTag() {
		return VoiceMailAlphaTag;
	}
	/** 设置语音邮件语音标签**/
	public void setVoiceMailAlphaTag(String voiceMailAlphaTag) {
		VoiceMailAlphaTag = voiceMailAlphaTag;
	}
	/**返回语音邮件号码:系统框架已锁住运营商操作。需要查询**/
	public String getVoiceMailNumber() {
		return VoiceMailNumber;
	}
	/**设置语音邮件号码**/
	public void setVoiceMailNumber(String voiceMailNumber) {
		VoiceMailNumber = voiceMailNumber;
	}
	/** 是否有可用的Sim卡**/
	public boolean isHasIccCard() {
		return HasIccCard;
	}
	/**是否有可用的Sim卡**/
	public void setHasIccCard(boolean hasIccCard) {
		HasIccCard = hasIccCard;
	}
	/**返回true，如果当前设备是注册到其原来的运营商的网络漫游 **/
	public boolean isNetworkRoaming() {
		return isNetworkRoaming;
	}
	/**是否处于网络漫游**/
	public void setNetworkRoaming(boolean isNetworkRoaming) {
		this.isNetworkRoaming = isNetworkRoaming;
	}
	/**返回IMEI/SV in GSM phones **/
	public String getSoftwareVersion() {
		return SoftwareVersion;
	}
	/**设置IMEI/SV in GSM phones **/
	public void setSoftwareVersion(String softwareVersion) {
		SoftwareVersion = softwareVersion;
	}
	/**返回信号值**/
	public int getBSSS() {
		return BSSS;
	}
	/**设置信号值**/
	public void setBSSS(int bSSS) {
		BSSS = bSSS;
	}
	/**是否打开WIFI**/
	public boolean isOpen_Wifi() {
		return IsOpen_Wifi;
	}
	/**是否打开WIFI**/
	public void setisOpen_Wifi(boolean isOpen_Wifi) {
		IsOpen_Wifi = isOpen_Wifi;
	}
	/**是否打开蓝牙**/
	public boolean isOpen_Bluetooth() {
		return IsOpen_Bluetooth;
	}
	/**是否打开蓝牙**/
	public void setisOpen_Bluetooth(boolean isOpen_Bluetooth) {
		IsOpen_Bluetooth = isOpen_Bluetooth;
	}
	/**是否打开GPS**/
	public boolean isOpen_GPS() {
		return IsOpen_GPS;
	}
	/**是否打开GPS**/
	public void setisOpen_GPS(boolean isOpen_GPS) {
		IsOpen_GPS = isOpen_GPS;
	}
	/**IP地址**/
	public String getIP() {
		return IP;
	}
/**IP地址**/
	public void setIP(String iP) {
		IP = iP;
	}
	/**MAC地址**/
	public String getMAC() {
		return MAC;
	}
	/**MAC地址**/
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	/**网络类型**/
	public int getNet_Type() {
		return Net_Type;
	}
	/**网络类型**/
	public void setNet_Type(int net_Type) {
		Net_Type = net_Type;
	}
	/**返回当前的位置信息**/
	public CellLocation getpCellLocation() {
		return pCellLocation;
	}
	/**设置当前的位置信息**/
	public void setpCellLocation(CellLocation pCellLocation) {
		this.pCellLocation = pCellLocation;
	}
	/**手机屏幕高*/
	public int getScreenHeight() {
		return ScreenHeight;
	}
	 /**手机屏幕高*/
	public void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}
	/**手机屏幕宽*/
	public int getScreenWidth() {
		return ScreenWidth;
	}
	/**手机屏幕宽*/
	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}
	

}
