/*
 * Holds one credit record as six String fields with getters only. Nothing in the class sets them,
 * so their values come from whoever builds the object. toString prints all six for logging.
 */
package www.wushenginfo.com.taxidriver95128.network.bean;

/**
 * One credit record of a credit list; appelreason is the driver's appeal reason.
 */
public class CreditBean {
    private String id;
    private String appelreason;
    private String createtime;
    /**
     * Like every field here, the score is text, so parse it before doing arithmetic or comparing
     * values numerically.
     */
    private String score;
    private String scorereason;
    private String status;

    public String getId() {
        return id;
    }

    public String getAppelreason() {
        return appelreason;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getScore() {
        return score;
    }

    public String getScorereason() {
        return scorereason;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "CreditBean{" +
                "id='" + id + '\'' +
                ", appelreason='" + appelreason + '\'' +
                ", createtime='" + createtime + '\'' +
                ", score='" + score + '\'' +
                ", scorereason='" + scorereason + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
