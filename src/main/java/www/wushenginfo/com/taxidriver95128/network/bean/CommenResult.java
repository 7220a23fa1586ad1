package www.wushenginfo.com.taxidriver95128.network.bean;

/**
 * Common reply: result "0" is a failure with the reason in data; id is sent by some requests.
 */
public class CommenResult {
    private String result;
    private String data;
    private String id;

    public String getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CommenResult{" +
                "result='" + result + '\'' +
                ", data='" + data + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
