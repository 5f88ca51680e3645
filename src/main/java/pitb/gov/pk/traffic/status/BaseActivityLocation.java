/*
 * Registers one listener with the system location service for both the GPS and network providers.
 * Each fix goes to the listener passed to initLocationFetching, along with mPreviousLocation, a
 * time string from AppUtils and the fix's provider name. mPreviousLocation is written only in this
 * class's locationFetched, so it advances only when that implementation runs.
 */
package pitb.gov.pk.traffic.status;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import pitb.gov.pk.traffic.status.location.LocationManagerInterface;
import pitb.gov.pk.traffic.status.utils.AppUtils;

/**
 * Base activity that listens to Android's LocationManager and hands every fix, with the one before
 * it, to a LocationManagerInterface.
 */
public class BaseActivityLocation extends Activity implements LocationManagerInterface {

    /**
     * Updates come at most every 10 000 ms and only after a move of at least 10 metres; these are
     * the minTime and minDistance arguments of requestLocationUpdates.
     */
    private static final long MIN_UPDATE_TIME = 10 * 1000;
    private static final float MIN_UPDATE_DISTANCE = 10;
    /**
     * Null until locationFetched first runs, so the first callback always gets a null oldLocation.
     */
    private Location mPreviousLocation;

    /**
     * Starts listening on the GPS and network providers; each fix goes to mListener.
     */
    protected void initLocationFetching(final LocationManagerInterface mListener) {
        try {
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationListener mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // mPreviousLocation is read at call time, so whichever provider's fix arrived
                    // last counts as the previous one.
                    mListener.locationFetched(location, mPreviousLocation, AppUtils.getDateTime(), location.getProvider());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Both providers share one listener, and callbacks run on the calling thread's looper,
            // so this must be called from a thread that has one, such as the main thread.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, mLocationListener);
        } catch (Exception ex) {
            // A SecurityException from a missing location permission lands here and is only
            // printed, so no updates arrive and mListener is never told.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the fix so the next call gets it as the previous one.
     */
    @Override
    public void locationFetched(Location location, Location oldLocation, String time, String locationProvider) {
        mPreviousLocation = location;
    }
}
