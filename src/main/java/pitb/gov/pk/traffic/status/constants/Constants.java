package pitb.gov.pk.traffic.status.constants;

/**
 * enlist all the constants for the application
 */

public class Constants {

    /**
     * Minimum number of stored rows at which a table counts as filled, so it is read, not synced.
     */
    public static final int ONE = 1;
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String KEY_VERSION = "version_number";
    public static final String STATIC_CORRECT_IMEI = "000000000000000";


    /**
     * Endpoint paths below are appended to this base.
     */
    public static String BASE_URL = "http://status-api.example/index.php/api";
    public static String GET_TRAFFIC_STATUS = "/getTrafficStatusList";
    public static String POST_TRAFFIC_ACTIVITY = "/saveTrafficActivity";

    public static final boolean isDebug = false;
}
