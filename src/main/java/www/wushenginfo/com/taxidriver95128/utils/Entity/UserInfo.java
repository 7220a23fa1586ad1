/*
 * Holds one driver's profile, login credentials, server connection settings, order preferences and
 * current orders as a serializable bean. Each field has its own getter and setter, and no method
 * reads or writes any other field. Most accessors pass values through unchanged. The password and
 * the last-login time are converted on the way in and back on the way out: the password is stored
 * shifted, and the login time is stored as formatted text that is parsed back to milliseconds.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfo implements Serializable
{
	private String Phone = "";// 电话
	private String NickName = ""; // 昵称
	private String Name = "";// 姓名
	private String CarNum = "";// 车牌号
	/**
	 * TerminalID, rank, inCome and picTime have no initializer, so they start as null or 0, while
	 * most other strings start empty; callers reading them before any set must handle null.
	 */
	private String TerminalID;// 终端ID
	private int OrderCount = 0;// 接单数
	private String Icon ="";// 头像
	private String Sex = ""; // 性别
	private int Age = 0;// 年龄
	private String Birthday = "";// 生日
	private String Address = ""; // 地址
	private String IDCard = "";// 身份证号
	private String Email = "";// 邮箱
	private LatLng latLng = null;// 经纬度
	private String Industry = ""; // 行业
	private String Job = ""; // 职业
	private String Company = ""; // 公司
	private String Nation = ""; // 民族
	/**
	 * The boxed Float and Boolean let setHonestyLevel and setInBlacklist accept null, and the
	 * getters then return null, which fails if a caller unboxes it.
	 */
	private Float HonestyLevel = 5.0f;// 司机诚信度，1星至5星
	private Boolean InBlacklist = false; //是否在黑名单内
	private int rank;               //司机排名
	private String inCome;     //司机收入
	private String picTime;    //行车记录仪时间
	private boolean signOnOff = false;   //签到或签退
	private String password = ""; //密码（按字符奇偶偏移后保存）
	private boolean savePassword = false;  //是否保存密码
	private String lastLoginTime = "";//上次登录时间
	/**
	 * Both order fields start with a fresh object, so their getters return non-null until a setter
	 * is given null. The getters hand out this same instance, so changes a caller makes to it are
	 * seen here too.
	 */
	private CallOrderCalss curCallOrder = new CallOrderCalss();//当前抢单
	private CallOrderCalss curBookCallOrder = new CallOrderCalss();//预约单
	private String SocketIP = "";  //连接服务器IP
	private int SocketPort = 0;    //连接服务器端口
	private boolean checkEn = false;  //记录密码
	private String areaCode = ""; //区域码
	private boolean lightOn = true;    	//前灯
	private boolean nightMode = false;		//夜间模式
	private String collection = "";                 //领取份子钱
	private int acceptOrderRange = 0;//接受订单范围
	private int acceptOrderType = 2;//接受订单类型
	
	
	public String getPhone()
	{
		return Phone;
	}
	public void setPhone(String phone)
	{
		Phone = phone;
	}
	public String getNickName()
	{
		return NickName;
	}
	public void setNickName(String nickName)
	{
		NickName = nickName;
	}
	public String getName()
	{
		return Name;
	}
	public void setName(String name)
	{
		Name = name;
	}
	public String getCarNum()
	{
		return CarNum;
	}
	public void setCarNum(String carNum)
	{
		CarNum = carNum;
	}
	public String getTerminalID()
	{
		return TerminalID;
	}
	public void setTerminalID(String terminalID)
	{
		TerminalID = terminalID;
	}
	public int getOrderCount() {
		return OrderCount;
	}
	public void setOrderCount(int orderCount){
		OrderCount = orderCount;
	}
	
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public int getAge() {
		return Age;
	}
	public void setAge(int age) {
		Age = age;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getIDCard() {
		return IDCard;
	}
	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public LatLng getLatLng() {
		return latLng;
	}
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	public String getIndustry() {
		return Industry;
	}
	public void setIndustry(String industry) {
		Industry = industry;
	}
	public String getJob() {
		return Job;
	}
	public void setJob(String job) {
		Job = job;
	}
	public String getCompany() {
		return Company;
	}
	public void setCompany(String company) {
		Company = company;
	}
	public String getNation() {
		return Nation;
	}
	public void setNation(String nation) {
		Nation = nation;
	}
	public Float getHonestyLevel() {
		return HonestyLevel;
	}
	public void setHonestyLevel(Float honestyLevel) {
		HonestyLevel = honestyLevel;
	}
	public Boolean isInBlacklist() {
		return InBlacklist;
	}
	public void setInBlacklist(Boolean inBlacklist) {
		InBlacklist = inBlacklist;
	}

	/**
	 * Shifts each character by its parity: even codes gain 2 and odd codes gain 4. Parity never
	 * changes under either shift, so getPassword can tell which shift to undo. For example, "ab"
	 * (97, 98) is stored as "ed" (101, 100). A null argument fails at password.length(), and an
	 * empty one stores an empty string.
	 */
	public void setPassword(String password) {
		String strEncrypt = "";
		for(int i=0; i< password.length(); i++)
		{
			if (password.charAt(i)%2 ==0)
			{
				strEncrypt += (char)(password.charAt(i)+2);
			}
			else 
			{
				strEncrypt += (char)(password.charAt(i)+4);
			}	
		}
		this.password = strEncrypt;
	}

	/**
	 * Reverses setPassword by checking the parity of each stored character, which matches the
	 * parity of the original. For example, 'e' (101, odd) loses 4 to give 'a', and 'd' (100, even)
	 * loses 2 to give 'b'.
	 */
	public String getPassword() {
		String strDecrypt = "";
		for(int i=0; i< password.length(); i++)
		{
			if (password.charAt(i)%2 ==0)
			{
				strDecrypt += (char)(password.charAt(i)-2);
			}
			else 
			{
				strDecrypt += (char)(password.charAt(i)-4);
			}	
		}
		return strDecrypt;
	}

	
	/**
	 * Stores the millisecond timestamp as text in the device's default time zone, keeping whole
	 * seconds only. Setting 1500 therefore makes getLastLoginTime return 1000.
	 */
	public void setLastLoginTime(long time) {
		 SimpleDateFormat formatter =  new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		 Date curDate = new Date(time);
		 String t = formatter. format(curDate);
		 lastLoginTime = t;
	}
	
	/**
	 * Parses the stored text back with the same pattern and default time zone. If parsing fails,
	 * for instance before setLastLoginTime has ever been called, the exception is swallowed and 0
	 * is returned.
	 */
	public long getLastLoginTime() {
		long l = 0;
		SimpleDateFormat formatter =  new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(lastLoginTime);
			l = date.getTime();
		} catch (Exception e) {
		}
		return l;
	}
	public void setCurCallOrder(CallOrderCalss pOrder){
		curCallOrder = pOrder;
	}
	public CallOrderCalss getCurCallOrder(){
		return curCallOrder;
	}
	
	public void setCurBookCallOrder(CallOrderCalss pOrder){
		curBookCallOrder = pOrder;
	}
	public CallOrderCalss getCurBookCallOrder(){
		return curBookCallOrder;
	}
	public void setSocketIP(String ip) {
		SocketIP = ip;
	}
	public String getSocketIP() {
		return SocketIP;
	}
	public void setSocketPort(int port) {
		SocketPort = port;
	}
	public int getSocketPort() {
		return SocketPort;
	}
	public void setRank(int rank){
		this.rank = rank;
	}
	public int getRank(){
		return rank;
	}
	public void setIncome(String income){
		this.inCome = income;
	}
	public String getIncome(){
		return inCome;
	}
	public void setPicTime(String time){
		this.picTime = time;
	}
	public String getPicTime(){
		return picTime;
	}
	public void setSignOnOff(boolean isOnline){
		this.signOnOff = isOnline;
	}
	public boolean getSignOnOff(){
		return signOnOff;
	}
	/**
	 * checkEn is a flag separate from savePassword, and nothing in this class keeps the two in
	 * step.
	 */
	public void setCheck(boolean check)
	{
		checkEn = check;
	}
	public boolean getCheck()
	{
		return checkEn;
	}
	public void setSavePassword(boolean savePassword)
	{
		this.savePassword = savePassword;
	}
	public boolean getSavePassword()
	{
		return savePassword;
	}
	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}
	public String getAreaCode()
	{
		return areaCode;
	}
	public void setNightMode(boolean nightMode)
	{
		this.nightMode = nightMode;
	}
	public boolean getNightMode()
	{
		return nightMode;
	}
	public void setLightOn(boolean lightOn){
		this.lightOn = lightOn;
	}
	public boolean getLightOn(){
		return lightOn;
	}
	public void setCollection(String col){
		this.collection = col;
	}
	public String getCollection(){
		return collection;
	}

	public void setAcceptOrderRange(int range){
		acceptOrderRange = range;
	}
	public int getAcceptOrderRange(){
		return acceptOrderRange;
	}

	public void setAcceptOrderType(int type){
		acceptOrderType = type;
	}
	public int getAcceptOrderType(){
		return acceptOrderType;
	}
}
