/*
 * Base class for Robolectric tests that run the real app against StubServer. One stub process is
 * started per test class and stopped after it. Before each test, the stub's data is reset, the
 * shared SyncDataObject is replaced, BASE_URL is pointed at the stub and the registered IMEI is
 * set on the shadow TelephonyManager. Subclasses call grantPermissions and waitFor themselves,
 * because some tests withhold permissions and requests finish on worker threads.
 */
package pitb.gov.pk.traffic.status;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.SyncDataObject;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for the app under Robolectric: a registered IMEI, the permissions as granted or
 * not, and the stub server that BASE_URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Taken from the app's own constant, so the tests and the app agree on which IMEI counts as
     * registered.
     */
    public static final String REGISTERED_IMEI = Constants.STATIC_CORRECT_IMEI;
    /**
     * A BASE_URL where no server listens.
     */
    protected static final String NO_SERVER_URL = "http://127.0.0.1:9/index.php/api";
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void setUpDevice() throws Exception {
        // Discards the reports and setData changes left behind by an earlier test in the same
        // class.
        stub.reset();
        // Static state outlives one test in Robolectric's sandbox.
        TrafficWardanApplication.syncDataObject = new SyncDataObject();
        // Restored for every test because some tests switch BASE_URL to NO_SERVER_URL.
        Constants.BASE_URL = stub.baseUrl;
        setImei(REGISTERED_IMEI);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setImei(String imei) {
        // After this, device-id reads through the shadow TelephonyManager return imei.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    protected static void grantPermissions() {
        // Grants both permissions the splash checks; a test that needs one missing grants only the
        // other itself.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Runs the main looper until done holds, while requests go on in their worker threads.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 000 ms. Every 20 ms it idles the main looper, so callbacks posted
        // there by worker threads run, and then checks done. fail throws an AssertionError when
        // the time runs out.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
