/*
 * Holds one page of order history: the shared package_type, result and data strings, the counters
 * subCount, subType and allCount as Strings, and orderlist with its HistoryBean entries. The
 * accessors only store and return values. toString builds a single log line that inlines each
 * order's own toString.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

import java.util.List;

public class HistoryListBean {
	private String package_type;

	/**
	 * Named setPackageType rather than after the package_type field.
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

	public void setData(String err_code) {
		data = err_code;
	}

	public String getData() {
		return data;
	}

	/**
	 * These counters are Strings here, whereas CreditListBean keeps the same names as ints.
	 */
	private String subCount;
	private String subType;
	private String allCount;

	public String getSubCount() {
		return subCount;
	}

	public void setSubCount(String subCount) {
		this.subCount = subCount;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getAllCount() {
		return allCount;
	}

	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}

	private List<HistoryBean> orderlist;

	public List<HistoryBean> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(List<HistoryBean> orderlist) {
		this.orderlist = orderlist;
	}

	/**
	 * A reply without orderlist (an error reply) lists no orders. Each element is followed by a
	 * comma, the last one included.
	 */
	@Override
	public String toString() {
		// Collects the orders' text first so that it can be placed inside the quoted orderlist
		// value.
		StringBuilder str = new StringBuilder();
		for (int i = 0; orderlist != null && i < orderlist.size(); i++) {
			str.append(orderlist.get(i).toString() + ",");
		}
		// str goes between single quotes, so an empty or absent list prints orderlist=''.
		return "HistoryListBean{" + "package_type='" + package_type + '\''
				+ ", result='" + result + '\'' + ", data='" + data + '\''
				+ ", subCount='" + subCount + '\'' + ", subType='" + subType
				+ '\'' + ", allCount='" + allCount + '\'' + ", orderlist='"
				+ str + '\'' + '}';
	}
}
