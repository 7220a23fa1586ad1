/*
 * Carries one past order as sixteen String fields exposed through getters, with no setters and no
 * logic. The start and the end each have an address and a coordinate pair, and money, status and
 * type are all text. toString lists every field in declaration order, which puts a whole order on
 * one readable log line.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

/**
 * One order of a history list, as the server sends it: times are yyMMddHHmmss, all values Strings.
 */
public class HistoryBean {
    private String orderId;
    private String orderType;
    private String startAddress;
    /**
     * Longitude is declared before latitude here, while CommonUtils.isInChina takes latitude
     * first. That method parses both Strings and returns false when either one is not a number.
     */
    private String startLng;
    private String startLat;
    private String passengerPhone;
    private String userName;
    private String orderStatus;
    private String orderTime;
    private String appointmentsTime;
    private String startTime;
    private String endTime;
    private String endAddress;
    /**
     * The end pair is declared latitude first, the reverse of the start pair. Getters are matched
     * by name, so only code that relies on position needs care.
     */
    private String endLat;
    private String endLng;
    /**
     * Kept as text, so parse it before adding amounts; concatenating Strings would join the digits
     * instead.
     */
    private String totalMoney;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getStartLng() {
        return startLng;
    }

    public String getStartLat() {
        return startLat;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getAppointmentsTime() {
        return appointmentsTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndLat() {
        return endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    @Override
    public String toString() {
        return "HistoryBean{" +
                "orderId='" + orderId + '\'' +
                ", orderType='" + orderType + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", startLng='" + startLng + '\'' +
                ", startLat='" + startLat + '\'' +
                ", passengerPhone='" + passengerPhone + '\'' +
                ", userName='" + userName + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", appointmentsTime='" + appointmentsTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", endLat='" + endLat + '\'' +
                ", endLng='" + endLng + '\'' +
                ", totalMoney='" + totalMoney + '\'' +
                '}';
    }
}
