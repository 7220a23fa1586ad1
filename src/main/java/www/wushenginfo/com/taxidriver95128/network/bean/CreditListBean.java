/*
 * Holds one credit reply: the package_type, result and data strings that every bean here carries,
 * an int honerscore, three int counters (subType, subCount, allCount) and a list of CreditBean
 * entries in honerlist. The class only stores values through plain getters and setters, and it
 * parses, checks and computes nothing.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

import java.util.List;

public class CreditListBean {

    private String package_type;
    private String result;
    private String data;
    /**
     * Unlike the String counters in HistoryListBean, these are ints, so an unset value reads as 0
     * rather than null.
     */
    private int honerscore;
    private int subType;
    private int subCount;
    private int allCount;
    /**
     * Stays null until setHonerlist is called, and toString then prints "null" for it.
     */
    private List<CreditBean> honerlist;

    public String getPackage_type() {
        return package_type;
    }

    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getHonerscore() {
        return honerscore;
    }

    public void setHonerscore(int honerscore) {
        this.honerscore = honerscore;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public List<CreditBean> getHonerlist() {
        return honerlist;
    }

    public void setHonerlist(List<CreditBean> honerlist) {
        this.honerlist = honerlist;
    }

    @Override
    public String toString() {
        // Wraps even the int fields in single quotes, so the output reads honerscore='0' rather
        // than honerscore=0.
        return "CreditListBean{" +
                "package_type='" + package_type + '\'' +
                ", result='" + result + '\'' +
                ", data='" + data + '\'' +
                ", honerscore='" + honerscore + '\'' +
                ", subType='" + subType + '\'' +
                ", subCount='" + subCount + '\'' +
                ", allCount='" + allCount + '\'' +
                ", honerlist=" + honerlist +
                '}';
    }
}
