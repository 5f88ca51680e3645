/*
 * Runs the app inside Robolectric rather than as a test suite: main hands this class to JUnitCore,
 * whose runner starts the sandboxed start method. start points Constants.BASE_URL at a local stub,
 * gives the device a registered IMEI and both permissions, and runs SplashActivity until it
 * finishes. It then follows the Intent the splash started into DashboardActivity and prints the
 * statuses, reasons and points the dashboard shows. Any failure is printed as a stack trace and
 * gives exit code 1.
 */
package pitb.gov.pk.traffic.status;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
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
        // runClasses reports failures in its Result instead of throwing, so each trace is printed
        // here before exiting.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit is explicit so the process status reflects the run: 0 only when start passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Constants.BASE_URL = "http://127.0.0.1:" + System.getProperty("stub.port", "8089") + "/index.php/api";
        AppTestSupport.setImei(AppTestSupport.REGISTERED_IMEI);
        AppTestSupport.grantPermissions();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper's clock by 3 seconds so the splash's delayed posts run;
        // waitFor then keeps idling while network threads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.waitFor(() -> splash.isFinishing());
        // Robolectric records started activities instead of launching them, so the dashboard is
        // built from this Intent, keeping any extras the splash put in it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null Intent, or an Intent for any other activity, means the sync never reached the
        // dashboard; the usual cause is that nothing answers at BASE_URL.
        if (next == null || !next.getComponent().getClassName().equals(DashboardActivity.class.getName())) {
            throw new IllegalStateException("The splash did not open the dashboard; is the stub running at " + Constants.BASE_URL + "?");
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();

        System.out.println("Dashboard of " + AppTestSupport.REGISTERED_IMEI + " from " + Constants.BASE_URL);
        RadioGroup statuses = dashboard.findViewById(R.id.rg_action);
        for (int i = 0; i < statuses.getChildCount(); i++) {
            RadioButton status = (RadioButton) statuses.getChildAt(i);
            // The tag is compared with the boxed Integer 1, so a tag of any other type or value is
            // printed without the note.
            System.out.println("  status  " + status.getId() + ": " + status.getText() + (status.getTag().equals(1) ? " (asks for a reason)" : ""));
        }
        Spinner reasons = dashboard.findViewById(R.id.sp_reason);
        for (int i = 0; i < reasons.getCount(); i++) {
            System.out.println("  reason  " + reasons.getItemAtPosition(i));
        }
        Spinner points = dashboard.findViewById(R.id.sp_point_from);
        for (int i = 0; i < points.getCount(); i++) {
            // The points spinner's items are PointList objects, so the cast reads the id and name
            // directly rather than the text the adapter renders.
            PointList point = (PointList) points.getItemAtPosition(i);
            System.out.println("  point   " + point.getTrafficPointID() + ": " + point.getTrafficPoint());
        }
    }
}
