/*
 * Holds the fare reply for a finished order: the shared package_type, result and data strings, the
 * trip's mile, time and money, and the tariff parts (perMile, perMinutes, additionalmile,
 * floorprice, mileMoney, timeMoney). Every value is a String, and nothing here converts or adds
 * them, so any arithmetic must parse them first. Implementing Serializable lets the object be
 * written with Java serialization, and all of its fields are Strings, which are serializable too.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

import java.io.Serializable;

public class FinalOrderMoneyBean implements Serializable{
    /**
     * The header fields package_type, result and data appear in every reply bean in this package.
     */
    private  String package_type;
    private  String result;
    private  String data;
    /**
     * Trip distance as text; this class fixes no unit for it.
     */
    private  String mile;
    private  String money;
    private  String  perMile;//每公里
    private  String   perMinutes  ;//每分钟
    private  String 	additionalmile ;//开始行驶里程
    private  String   floorprice ;//起步价格
    private  String  mileMoney;//里程费
    private  String   timeMoney   ;//时间费用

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

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    /**
     * Returns time, which is declared after this pair. Inside a method, Java allows a field to be
     * used before its declaration.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Also a String, like mile and money, and null until setTime is called.
     */
    private  String time ;
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPerMile() {
        return perMile;
    }

    public void setPerMile(String perMile) {
        this.perMile = perMile;
    }

    public String getPerMinutes() {
        return perMinutes;
    }

    public void setPerMinutes(String perMinutes) {
        this.perMinutes = perMinutes;
    }

    public String getAdditionalmile() {
        return additionalmile;
    }

    public void setAdditionalmile(String additionalmile) {
        this.additionalmile = additionalmile;
    }

    public String getFloorprice() {
        return floorprice;
    }

    public void setFloorprice(String floorprice) {
        this.floorprice = floorprice;
    }

    public String getMileMoney() {
        return mileMoney;
    }

    public void setMileMoney(String mileMoney) {
        this.mileMoney = mileMoney;
    }

    public String getTimeMoney() {
        return timeMoney;
    }

    public void setTimeMoney(String timeMoney) {
        this.timeMoney = timeMoney;
    }

    @Override
    public String toString() {
        // Builds a one-line dump with each value in single quotes, for logging.
        return "FinalOrderMoneyBean{" +
                "package_type='" + package_type + '\'' +
                ", result='" + result + '\'' +
                ", data='" + data + '\'' +
                ", mile='" + mile + '\'' +
                ", money='" + money + '\'' +
                ", perMile='" + perMile + '\'' +
                ", perMinutes='" + perMinutes + '\'' +
                ", additionalmile='" + additionalmile + '\'' +
                ", floorprice='" + floorprice + '\'' +
                ", mileMoney='" + mileMoney + '\'' +
                ", timeMoney='" + timeMoney + '\'' +
                '}';
    }
}
