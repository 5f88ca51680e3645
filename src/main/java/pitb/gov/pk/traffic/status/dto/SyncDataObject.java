/*
 * Gson target of the sync response, holding three lists: traffic statuses, traffic reasons and
 * points. The same type serves as the shared TrafficWardanApplication.syncDataObject.
 * SplashActivity fills it from the response or from the stored tables.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SyncDataObject implements Serializable {

    @SerializedName("TrafficStatus")
    @Expose
    private List<TrafficStatus> trafficStatus = null;
    @SerializedName("TrafficReason")
    @Expose
    private List<TrafficReason> trafficReason = null;
    @SerializedName("PointList")
    @Expose
    private List<PointList> pointList = null;

    /**
     * No args constructor for use in serialization
     */
    public SyncDataObject() {
    }

    /**
     * The lists are stored as given, not copied.
     */
    public SyncDataObject(List<TrafficStatus> trafficStatus, List<TrafficReason> trafficReason, List<PointList> pointList) {
        super();
        this.trafficStatus = trafficStatus;
        this.trafficReason = trafficReason;
        this.pointList = pointList;
    }

    /**
     * The getters return the stored list itself, so a caller that changes it changes the shared
     * object's contents.
     */
    public List<TrafficStatus> getTrafficStatus() {
        return trafficStatus;
    }

    public void setTrafficStatus(List<TrafficStatus> trafficStatus) {
        this.trafficStatus = trafficStatus;
    }

    public List<TrafficReason> getTrafficReason() {
        return trafficReason;
    }

    public void setTrafficReason(List<TrafficReason> trafficReason) {
        this.trafficReason = trafficReason;
    }

    public List<PointList> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointList> pointList) {
        this.pointList = pointList;
    }

}
