/*
 * Holds a login reply: the shared package_type, result and data strings, a check value, an id, and
 * a server address split into serverIp and serverPort. All of these are Strings, so the port must
 * be parsed to an int before it can be used as one.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

public class LoginBean {
    private String package_type;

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

    private String check;

    public void setCheck(String data) {
        check = data;
    }

    public String getCheck() {
        return check;
    }

    private String id;

    public void setID(String data) {
        id = data;
    }

    public String getID() {
        return id;
    }

    private String serverIp;

    /**
     * The address accessors are named setIP, getIP, setPort and getPort rather than after serverIp
     * and serverPort.
     */
    public void setIP(String data) {
        serverIp = data;
    }

    public String getIP() {
        return serverIp;
    }

    private String serverPort;

    public void setPort(String data) {
        serverPort = data;
    }

    public String getPort() {
        return serverPort;
    }

    @Override
    public String toString() {
        // The text starts with a lowercase "loginBean", unlike the class name, which matters when
        // searching logs.
        return "loginBean{" +
                "package_type='" + package_type + '\'' +
                ", result='" + result + '\'' +
                ", data='" + data + '\'' +
                ", check='" + check + '\'' +
                ", id='" + id + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort='" + serverPort + '\'' +
                '}';
    }
}
