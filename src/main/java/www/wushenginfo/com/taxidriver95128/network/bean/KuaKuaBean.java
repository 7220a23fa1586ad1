/*
 * Holds a reply with three counters, allcount, passcount and ystdcount, alongside the shared
 * package_type, result and data strings. All of them are Strings that are set and read exactly as
 * given. toString prints each one in single quotes for logging.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

public class KuaKuaBean {
    /**
     * The header fields use getPackage_type-style accessors here, which match the field names.
     */
    private   String package_type;
    private   String result;
    private   String data;
    /**
     * The counters stay null until they are set, so callers that parse them as numbers must check
     * for null first.
     */
    private   String allcount;
    private   String passcount;
    private   String ystdcount ;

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

    public String getAllcount() {
        return allcount;
    }

    public void setAllcount(String allcount) {
        this.allcount = allcount;
    }

    public String getPasscount() {
        return passcount;
    }

    public void setPasscount(String passcount) {
        this.passcount = passcount;
    }

    public String getYstdcount() {
        return ystdcount;
    }

    public void setYstdcount(String ystdcount) {
        this.ystdcount = ystdcount;
    }

    @Override
    public String toString() {
        return "KuaKuaBean{" +
                "package_type='" + package_type + '\'' +
                ", result='" + result + '\'' +
                ", data='" + data + '\'' +
                ", allcount='" + allcount + '\'' +
                ", passcount='" + passcount + '\'' +
                ", ystdcount='" + ystdcount + '\'' +
                '}';
    }
}
