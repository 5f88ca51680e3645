package pitb.gov.pk.traffic.status.utils;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.util.Calendar;

public class AppUtils {


    public static Location getDefaultLocation() {
        Location tLocation = new Location("ASTP");
        tLocation.setLatitude(31.479189499999997);
        tLocation.setLongitude(74.34114);
        return tLocation;

    }

    public static String getIMEINumber(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Requires the READ_PHONE_STATE permission; without it a SecurityException is thrown.
        return telephonyManager.getDeviceId();

    }

    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        // Rounds half-even: 0.125 gives 0.12 and 3.14159 gives 3.14. Parsing back depends on the
        // default locale's decimal separator.
        return Double.valueOf(twoDForm.format(d));
    }

    public static String getDateTime() {
        Calendar mCurrentDate = Calendar.getInstance();
        return mCurrentDate.getTime().toString();
    }

}
