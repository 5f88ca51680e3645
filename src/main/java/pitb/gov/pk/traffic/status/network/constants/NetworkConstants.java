/*
 * Shared string constants: request parameter keys and HTTP method names.
 */
package pitb.gov.pk.traffic.status.network.constants;

public class NetworkConstants {
    // ----------------------------------------------------- Parameters --------------------------------------------------------------- //
    public static final String PARAM_DATA = "json_data";
    public static final String PARAM_IMEI = "imei_number";
    public static final String PARAM_CNIC = "cnic";

    public static final String NETWORK_METHORD_POST = "POST";
    public static final String NETWORK_METHORD_GET = "GET";
}
