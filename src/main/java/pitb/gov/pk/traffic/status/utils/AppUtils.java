/*
 * Static helpers for a fixed fallback location, the device IMEI, two-decimal rounding and current
 * time text.
 */
package pitb.gov.pk.traffic.status.utils;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {


    public static Location getDefaultLocation() {
        // The provider string is only a label; the coordinates are hard-coded.
        Location tLocation = new Location("ASTP");
        tLocation.setLatitude(31.479189499999997);
        tLocation.setLongitude(74.34114);
        return tLocation;

    }

    public static String getIMEINumber(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission this throws SecurityException; it can return null
        // where no telephony exists.
        return telephonyManager.getDeviceId();

    }

    public static double roundTwoDecimals(double d) {
        // Trailing zeros are dropped, so 2.50 formats as "2.5".
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Rounds half-even: 0.125 gives 0.12 and 3.14159 gives 3.14. English symbols keep the "."
        // that Double.valueOf parses back, whatever the default locale.
        return Double.valueOf(twoDForm.format(d));
    }

    public static String getDateTime() {
        Calendar mCurrentDate = Calendar.getInstance();
        // Date.toString uses a fixed English pattern in the default time zone, not locale
        // formatting.
        return mCurrentDate.getTime().toString();
    }

}
