/*
 * Traffic status entry, both a Gson-mapped item of the sync response's "TrafficStatus" array and a
 * SugarORM table row. Its row count is what SplashActivity checks to decide whether a sync has
 * already happened. On each successful sync the table is cleared and refilled, and at startup it
 * is read back into the shared sync object.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class TrafficStatus extends SugarRecord implements Serializable {

    @SerializedName("Traffic_Status_ID")
    @Expose
    private String trafficStatusID;
    @SerializedName("Traffic_Status_Name")
    @Expose
    private String trafficStatusName;
    @SerializedName("Traffic_Status_Color")
    @Expose
    private String trafficStatusColor;
    @SerializedName("Traffic_Status_Sort_Order")
    @Expose
    private String trafficStatusSortOrder;
    @SerializedName("Traffic_Status_Is_Have_Reason")
    @Expose
    private int trafficStatusIsHaveReason;

    /**
     * No args constructor for use in serialization
     */
    public TrafficStatus() {
    }

    /**
     * The arguments follow the field order: id, name, color, sort order, then the reason flag.
     */
    public TrafficStatus(String trafficStatusID, String trafficStatusName, String trafficStatusColor, String trafficStatusSortOrder, int trafficStatusIsHaveReason) {
        super();
        this.trafficStatusID = trafficStatusID;
        this.trafficStatusName = trafficStatusName;
        this.trafficStatusColor = trafficStatusColor;
        this.trafficStatusSortOrder = trafficStatusSortOrder;
        this.trafficStatusIsHaveReason = trafficStatusIsHaveReason;
    }

    public String getTrafficStatusID() {
        return trafficStatusID;
    }

    public void setTrafficStatusID(String trafficStatusID) {
        this.trafficStatusID = trafficStatusID;
    }

    public String getTrafficStatusName() {
        return trafficStatusName;
    }

    public void setTrafficStatusName(String trafficStatusName) {
        this.trafficStatusName = trafficStatusName;
    }

    public String getTrafficStatusColor() {
        return trafficStatusColor;
    }

    public void setTrafficStatusColor(String trafficStatusColor) {
        this.trafficStatusColor = trafficStatusColor;
    }

    public String getTrafficStatusSortOrder() {
        return trafficStatusSortOrder;
    }

    public void setTrafficStatusSortOrder(String trafficStatusSortOrder) {
        this.trafficStatusSortOrder = trafficStatusSortOrder;
    }

    public int getTrafficStatusIsHaveReason() {
        return trafficStatusIsHaveReason;
    }

    public void setTrafficStatusIsHaveReason(int trafficStatusIsHaveReason) {
        this.trafficStatusIsHaveReason = trafficStatusIsHaveReason;
    }

    @Override
    public String toString() {
        // Fields are listed in declaration order, for logging.
        return "TrafficStatus{" + "trafficStatusID='" + trafficStatusID + '\''
                + ", trafficStatusName='" + trafficStatusName + '\''
                + ", trafficStatusColor='" + trafficStatusColor + '\''
                + ", trafficStatusSortOrder='" + trafficStatusSortOrder + '\''
                + ", trafficStatusIsHaveReason=" + trafficStatusIsHaveReason
                + '}';
    }
}
