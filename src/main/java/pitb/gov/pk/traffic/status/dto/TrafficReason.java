/*
 * Traffic reason entry, both mapped from the sync response's "TrafficReason" array by Gson and
 * stored as a SugarORM row. SplashActivity clears and refills the table on sync and reloads it at
 * startup.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class TrafficReason extends SugarRecord implements Serializable {

    @SerializedName("Traffic_Reason_ID")
    @Expose
    private String trafficReasonID;
    @SerializedName("Traffic_Reason")
    @Expose
    private String trafficReason;

    /**
     * No args constructor for use in serialization
     */
    public TrafficReason() {
    }

    public TrafficReason(String trafficReasonID, String trafficReason) {
        super();
        this.trafficReasonID = trafficReasonID;
        this.trafficReason = trafficReason;
    }

    public String getTrafficReasonID() {
        return trafficReasonID;
    }

    public void setTrafficReasonID(String trafficReasonID) {
        this.trafficReasonID = trafficReasonID;
    }

    public String getTrafficReason() {
        return trafficReason;
    }

    public void setTrafficReason(String trafficReason) {
        this.trafficReason = trafficReason;
    }

    @Override
    public String toString() {
        // Lists the id and the reason text, for logging.
        return "TrafficReason{" + "trafficReasonID='" + trafficReasonID + '\''
                + ", trafficReason='" + trafficReason + '\''
                + '}';
    }
}
