/*
 * Traffic report form payload holding a status id and name, a free-text description, a reason id
 * and the from and to point ids. PostData nests it under "form_data". @SerializedName maps each
 * field to its JSON key, and @Expose marks it for Gson setups that include only exposed fields.
 * Serializable lets it travel in an Intent or Bundle.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormData implements Serializable {

    /**
     * Integer rather than int, so it can be null; Gson by default leaves null fields out of the
     * JSON.
     */
    @SerializedName("status_id")
    @Expose
    private Integer statusId;
    @SerializedName("status_name")
    @Expose
    private String statusName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * A String, like the ids held by TrafficReason.
     */
    @SerializedName("reason_id")
    @Expose
    private String reasonId;
    @SerializedName("to_point_id")
    @Expose
    private String pointIDTo;
    @SerializedName("from_point_id")
    @Expose
    private String pointIDFrom;

    /**
     * No args constructor for use in serialization
     */
    public FormData() {
    }

    /**
     * The "to" point comes before the "from" point here, so callers must pass the two point ids in
     * that order.
     */
    public FormData(Integer statusId, String statusName, String description, String reasonId, String pointIDTo, String pointIDFrom) {
        super();
        this.statusId = statusId;
        this.statusName = statusName;
        this.description = description;
        this.reasonId = reasonId;
        this.pointIDTo = pointIDTo;
        this.pointIDFrom = pointIDFrom;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getPointIDTo() {
        return pointIDTo;
    }

    public void setPointIDTo(String pointIDTo) {
        this.pointIDTo = pointIDTo;
    }

    public String getPointIDFrom() {
        return pointIDFrom;
    }

    public void setPointIDFrom(String pointIDFrom) {
        this.pointIDFrom = pointIDFrom;
    }

    @Override
    public String toString() {
        // Fields are listed in reverse of declaration order; the output is for logging only.
        return "FormData{" + "pointIDFrom='" + pointIDFrom + '\''
                + ", pointIDTo='" + pointIDTo + '\''
                + ", reasonId='" + reasonId + '\''
                + ", description='" + description + '\''
                + ", statusName='" + statusName + '\''
                + ", statusId=" + statusId
                + '}';
    }
}
