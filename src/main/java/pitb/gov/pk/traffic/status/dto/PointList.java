/*
 * Traffic point entry that is both a Gson-mapped item of the sync response's "PointList" array and
 * a SugarORM table row. SugarRecord supplies the row id and the save, deleteAll and listAll calls
 * that SplashActivity uses to store and reload points. All fields stay Strings exactly as the
 * server sends them.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class PointList extends SugarRecord implements Serializable {

    @SerializedName("Traffic_Point_ID")
    @Expose
    private String trafficPointID;
    @SerializedName("Traffic_Point")
    @Expose
    private String trafficPoint;
    @SerializedName("Traffic_Sector_ID")
    @Expose
    private String trafficSectorID;

    /**
     * No args constructor for use in serialization
     */
    public PointList() {
    }

    /**
     * The SugarRecord row id stays unset until the object is saved; the no-argument constructor
     * above is what Gson and SugarORM use when building instances.
     */
    public PointList(String trafficPointID, String trafficPoint, String trafficSectorID) {
        super();
        this.trafficPointID = trafficPointID;
        this.trafficPoint = trafficPoint;
        this.trafficSectorID = trafficSectorID;
    }

    public String getTrafficPointID() {
        return trafficPointID;
    }

    public void setTrafficPointID(String trafficPointID) {
        this.trafficPointID = trafficPointID;
    }

    public String getTrafficPoint() {
        return trafficPoint;
    }

    public void setTrafficPoint(String trafficPoint) {
        this.trafficPoint = trafficPoint;
    }

    public String getTrafficSectorID() {
        return trafficSectorID;
    }

    public void setTrafficSectorID(String trafficSectorID) {
        this.trafficSectorID = trafficSectorID;
    }

    @Override
    public String toString() {
        // Fields are listed in reverse of declaration order, for logging.
        return "PointList{" + "trafficSectorID='" + trafficSectorID + '\''
                + ", trafficPoint='" + trafficPoint + '\''
                + ", trafficPointID='" + trafficPointID + '\''
                + '}';
    }
}
