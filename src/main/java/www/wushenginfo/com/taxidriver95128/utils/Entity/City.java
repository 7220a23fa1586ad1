package www.wushenginfo.com.taxidriver95128.utils.Entity;

/**
 * A city of the raw city list: id is its area code, carNumType its plate prefix.
 */
public class City {
    private String postCode;
    private String id;
    private String name;
    private String carNumType;

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getcarNumType() {
        return carNumType;
    }

    public void setcarNumType(String carNumType) {
        this.carNumType = carNumType;
    }
}
