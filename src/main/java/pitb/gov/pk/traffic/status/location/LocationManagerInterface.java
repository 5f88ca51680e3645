/*
 * Callback for delivering a new location with the previous one, a time string and provider.
 */
package pitb.gov.pk.traffic.status.location;

import android.location.Location;

public interface LocationManagerInterface {
    String TAG = LocationManagerInterface.class.getSimpleName();

    void locationFetched(Location location, Location oldLocation, String time, String locationProvider);

}
