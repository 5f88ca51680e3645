/*
 * Holds one name and value, set in the constructor and read through getters when NetworkUtils
 * encodes a request.
 */
package pitb.gov.pk.traffic.status.network.dto;

/**
 * One request parameter: a name and its value.
 */
public class APIParameter {

    private String mName;
    private String mValue;

    public APIParameter(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
