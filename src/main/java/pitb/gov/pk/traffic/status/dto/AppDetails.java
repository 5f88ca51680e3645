/*
 * Gson data holder for the device fields of a report. Each field is written under its
 * @SerializedName key, so renaming a Java field leaves the JSON unchanged. The class has setters
 * and no getters.
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Device part of an activity report, sent inside PostData under "app_details".
 */
public class AppDetails implements Serializable {

    @SerializedName("date_time")
    @Expose
    private String dateTime;
    @SerializedName("imei_number")
    @Expose
    private String imeiNumber;
    /**
     * "lat,lng" of the latest fix.
     */
    @SerializedName("location")
    @Expose
    private String location;

    /**
     * No args constructor for use in serialization
     */
    public AppDetails() {
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
