package pitb.gov.pk.traffic.status;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pitb.gov.pk.traffic.status.activities.DashboardActivity;
import pitb.gov.pk.traffic.status.activities.SplashActivity;
import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.PointList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the app from SplashActivity under Robolectric, its host here, against
 * the stub at 127.0.0.1:${stub.port}, doing only the phone's part, and prints the synced dashboard.
 * Run through the README's command; JUnit is only the way into Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Constants.BASE_URL = "http://127.0.0.1:" + System.getProperty("stub.port", "8089") + "/index.php/api";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(Constants.STATIC_CORRECT_IMEI);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !next.getComponent().getClassName().equals(DashboardActivity.class.getName())) {
            throw new IllegalStateException("The splash did not open the dashboard; is the stub running at " + Constants.BASE_URL + "?");
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();

        System.out.println("Dashboard of " + Constants.STATIC_CORRECT_IMEI + " from " + Constants.BASE_URL);
        RadioGroup statuses = dashboard.findViewById(R.id.rg_action);
        for (int i = 0; i < statuses.getChildCount(); i++) {
            RadioButton status = (RadioButton) statuses.getChildAt(i);
            System.out.println("  status  " + status.getId() + ": " + status.getText() + (status.getTag().equals(1) ? " (asks for a reason)" : ""));
        }
        Spinner reasons = dashboard.findViewById(R.id.sp_reason);
        for (int i = 0; i < reasons.getCount(); i++) {
            System.out.println("  reason  " + reasons.getItemAtPosition(i));
        }
        Spinner points = dashboard.findViewById(R.id.sp_point_from);
        for (int i = 0; i < points.getCount(); i++) {
            PointList point = (PointList) points.getItemAtPosition(i);
            System.out.println("  point   " + point.getTrafficPointID() + ": " + point.getTrafficPoint());
        }
    }
}
