/*
 * Holds a driver profile reply: the shared package_type, result and data strings, plus identity
 * fields (idnumber, name, phonenumber, carNum, company, areacode) and tallies (ordercount, rank,
 * orderIncome, collectcount). Every field is a String, including the numeric-looking ones, so
 * callers must parse counts and income themselves. They must also handle null for any value that
 * was never set. Getters and setters only store and return, and no value is validated.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

public class DriverInfoBean {
	private String package_type;

	/**
	 * The package_type accessors are named getPackageType and setPackageType rather than after the
	 * field, unlike the getPackage_type pair in CreditListBean.
	 */
	public void setPackageType(String data) {
		package_type = data;
	}

	public String getPackageType() {
		return package_type;
	}

	private String result;

	public void setResult(String data) {
		result = data;
	}

	public String getResult() {
		return result;
	}

	private String data;

	/**
	 * The parameter is called err_code, but it is simply stored as data.
	 */
	public void setData(String err_code) {
		data = err_code;
	}

	public String getData() {
		return data;
	}
	
	private String idnumber;
	
	/**
	 * The idnumber accessors are named getID and setID, so callers must use those names.
	 */
	public void setID(String data) {
		idnumber = data;
	}
	
	public String getID() {
		return idnumber;
	}
	
	private String name;
	
	public void setName(String data) {
		name = data;
	}
	
	public String getName() {
		return name;
	}

	private String phonenumber;

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	private String carNum;

	public String getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(String ordercount) {
		this.ordercount = ordercount;
	}

	private String ordercount;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	private String rank;

	private String orderIncome;

	public String getOrderIncome() {
		return orderIncome;
	}

	public void setOrderIncome(String orderIncome) {
		this.orderIncome = orderIncome;
	}

	private String company;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	private String areacode;

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	private String collectcount;

	public String getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(String collectcount) {
		this.collectcount = collectcount;
	}

	@Override
	public String toString() {
		// Prints all thirteen fields, each in single quotes, as one line for logging.
		return "DriverInfoBean{" +
				"package_type='" + package_type + '\'' +
				", result='" + result + '\'' +
				", data='" + data + '\'' +
				", idnumber='" + idnumber + '\'' +
				", name='" + name + '\'' +
				", phonenumber='" + phonenumber + '\'' +
				", carNum='" + carNum + '\'' +
				", ordercount='" + ordercount + '\'' +
				", rank='" + rank + '\'' +
				", orderIncome='" + orderIncome + '\'' +
				", company='" + company + '\'' +
				", areacode='" + areacode + '\'' +
				", collectcount='" + collectcount + '\'' +
				'}';
	}
}
