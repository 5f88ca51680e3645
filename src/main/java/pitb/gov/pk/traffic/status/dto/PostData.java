/*
 * Request body that pairs an AppDetails object and a FormData object under the JSON keys
 * "app_details" and "form_data".
 */
package pitb.gov.pk.traffic.status.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostData {

    @SerializedName("app_details")
    @Expose
    private AppDetails appDetails;
    @SerializedName("form_data")
    @Expose
    private FormData formData;

    /**
     * No args constructor for use in serialization
     */
    public PostData() {
    }

    /**
     * Either part may be null; Gson's default settings omit null members from the output.
     */
    public PostData(AppDetails appDetails, FormData formData) {
        super();
        this.appDetails = appDetails;
        this.formData = formData;
    }

    public AppDetails getAppDetails() {
        return appDetails;
    }

    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    public FormData getFormData() {
        return formData;
    }

    public void setFormData(FormData formData) {
        this.formData = formData;
    }

}
