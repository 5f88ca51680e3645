/*
 * Sets up process-wide state when the app starts. It initialises the Sugar ORM context, seeds the
 * shared location with a default, and builds the shared network manager with that class's timeout
 * and retry values. Activities read and replace the public static fields. An exception during
 * setup is printed only, so fields assigned after the failing step keep their previous value.
 */
package pitb.gov.pk.traffic.status;

import android.app.Application;
import android.location.Location;

import com.orm.SugarContext;

import pitb.gov.pk.traffic.status.dto.SyncDataObject;
import pitb.gov.pk.traffic.status.network.NetworkManager;
import pitb.gov.pk.traffic.status.utils.AppUtils;

public class TrafficWardanApplication extends Application {

    /**
     * Holds the status, reason and point lists that the dashboard copies in from the database; the
     * object itself is created at class load, before onCreate runs.
     */
    public static SyncDataObject syncDataObject = new SyncDataObject();
    public static Location mCurrentLocation;
    public static NetworkManager mNetManager;

    private static TrafficWardanApplication mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initApplication();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize application class variables
     */
    private void initApplication() {
        try {
            mContext = this;
            // Sugar must be initialised before any record call, such as the count and listAll
            // calls the dashboard makes on startup.
            SugarContext.init(mContext);
            // Placeholder position that is posted until a real fix replaces it through the
            // dashboard's locationFetched.
            mCurrentLocation = AppUtils.getDefaultLocation();
            mNetManager = NetworkManager.getInstance(
                    mContext,
                    NetworkManager.REQUEST_TIMEOUT,
                    NetworkManager.RETRY_COUNT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
