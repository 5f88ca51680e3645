/*
 * Checks SplashActivity's start-up paths against the stub: it asks only for permissions not yet
 * granted; a first sync fills the status, reason and point tables and then opens the dashboard; a
 * later start uses stored rows without the network; it closes on an unknown IMEI or an unreachable
 * server; it shows an alert when the stub has statuses but no points; and it stays put without a
 * network. Each start idles the main looper for 3 seconds so the splash's delayed step runs, and
 * waitFor covers requests on worker threads.
 */
package pitb.gov.pk.traffic.status.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pitb.gov.pk.traffic.status.AppTestSupport;
import pitb.gov.pk.traffic.status.TrafficWardanApplication;
import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.PointList;
import pitb.gov.pk.traffic.status.dto.TrafficReason;
import pitb.gov.pk.traffic.status.dto.TrafficStatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestSupport {

    /**
     * The same toast appears for an unknown IMEI and for a failed request, as
     * unregisteredImeiOrFailedRequestClosesSplash shows.
     */
    private static final String NOT_REGISTERED = "Your IMEI number is not registered!!!";

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time lets the splash's delayed posts run; any requests they
        // start still finish on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private static boolean dashboardStarted() {
        // getNextStartedActivity removes the Intent it returns, so each started activity is seen
        // once; calling it again after a true result gives false.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next != null && new ComponentName(app(), DashboardActivity.class).equals(next.getComponent());
    }

    @Test
    public void asksOnlyForMissingPermissionsAndGoesOnWhenGranted() throws Exception {
        // Only READ_PHONE_STATE is granted, so the request lists ACCESS_FINE_LOCATION alone.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = startSplash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Robolectric shows no permission dialog, so the result callback is called directly; a
        // denial shows the toast and stops the splash from going on.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please give all required permissions so application can work properly", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dashboardStarted());

        // Also granted on the shadow, so any later permission check agrees with the result passed
        // in.
        grantPermissions();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> dashboardStarted());
    }

    @Test
    public void firstStartSyncsListsIntoTheDatabase() throws Exception {
        grantPermissions();
        SplashActivity splash = startSplash();
        waitFor(() -> dashboardStarted());

        // The stub's shipped data has three rows of each kind.
        assertEquals(3, TrafficStatus.count(TrafficStatus.class, null, null));
        assertEquals(3, TrafficReason.count(TrafficReason.class, null, null));
        assertEquals(3, PointList.count(PointList.class, null, null));
        TrafficStatus slow = TrafficStatus.find(TrafficStatus.class, "TRAFFIC_STATUS_ID = ?", "2").get(0);
        assertEquals("Slow", slow.getTrafficStatusName());
        // Slow keeps the has-reason flag 1 it has in the stub's data.
        assertEquals(1, slow.getTrafficStatusIsHaveReason());
        // The shared syncDataObject is filled as well, so the dashboard can read the lists without
        // querying the database.
        assertEquals("Mall Road", TrafficWardanApplication.syncDataObject.getPointList().get(2).getTrafficPoint());
        // The splash finishes itself once it has opened the dashboard.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartOpensDashboardFromStoredData() throws Exception {
        grantPermissions();
        // Stored status and point rows make the splash skip the sync.
        new TrafficStatus("7", "Stored", "#000000", "1", 0).save();
        new PointList("9", "Stored point", "1").save();
        // A request would fail against nothing and close the splash instead.
        Constants.BASE_URL = NO_SERVER_URL;

        SplashActivity splash = startSplash();
        // No request is made because both permissions are already granted.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Checked right after startSplash without waitFor, since this path makes no request.
        assertTrue(dashboardStarted());
        assertEquals("Stored", TrafficWardanApplication.syncDataObject.getTrafficStatus().get(0).getTrafficStatusName());
        assertEquals("Stored point", TrafficWardanApplication.syncDataObject.getPointList().get(0).getTrafficPoint());
    }

    @Test
    public void unregisteredImeiOrFailedRequestClosesSplash() throws Exception {
        grantPermissions();
        // An IMEI other than the registered one.
        setImei("123456789012345");
        final SplashActivity unknown = startSplash();
        waitFor(() -> unknown.isFinishing());
        assertEquals(NOT_REGISTERED, ShadowToast.getTextOfLatestToast());

        // Cleared so the second check cannot pass on the toast from the first.
        ShadowToast.reset();
        setImei(REGISTERED_IMEI);
        Constants.BASE_URL = NO_SERVER_URL;
        final SplashActivity serverDown = startSplash();
        waitFor(() -> serverDown.isFinishing());
        assertEquals(NOT_REGISTERED, ShadowToast.getTextOfLatestToast());
        // A failed request stores nothing.
        assertEquals(0, TrafficStatus.count(TrafficStatus.class, null, null));
        assertFalse(dashboardStarted());
    }

    @Test
    public void statusesWithoutPointsShowFailureDialog() throws Exception {
        grantPermissions();
        // Removing the three point keys makes the stub answer with statuses but no points.
        for (String point : new String[]{"point.1", "point.2", "point.3"}) {
            stub.setData(point, null);
        }
        startSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Data Fetched From Server is Unsuccessful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A sync without points stores no statuses either.
        assertEquals(0, TrafficStatus.count(TrafficStatus.class, null, null));
    }

    @Test
    public void noNetworkStaysOnSplash() throws Exception {
        grantPermissions();
        // With no active network, the splash skips the sync and shows the toast below.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = startSplash();
        assertEquals("Internet not available syc failed turn on your internet and relaunch the application", ShadowToast.getTextOfLatestToast());
        // Unlike a failed request, a missing network leaves the splash open and starts no
        // dashboard.
        assertFalse(splash.isFinishing());
        assertFalse(dashboardStarted());
    }
}
