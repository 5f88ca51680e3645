/*
 * Drives DashboardActivity against the stub. @Before seeds the Sugar ORM tables with two statuses,
 * two reasons and three points, as a sync would, and then builds the activity. Each test works the
 * form, submits it and reads the JSON body the stub logged. The tests cover how the reason spinner
 * follows the status, how the destination list leaves out the start point, what a report contains,
 * what a failed send keeps, a version change that forces a resync through SplashActivity, location
 * fixes, and the 15-minute reminder alarm.
 */
package pitb.gov.pk.traffic.status.activities;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import pitb.gov.pk.traffic.status.AppTestSupport;
import pitb.gov.pk.traffic.status.R;
import pitb.gov.pk.traffic.status.TrafficWardanApplication;
import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.PointList;
import pitb.gov.pk.traffic.status.dto.SyncDataObject;
import pitb.gov.pk.traffic.status.dto.TrafficReason;
import pitb.gov.pk.traffic.status.dto.TrafficStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardActivityTest extends AppTestSupport {

    private DashboardActivity dashboard;

    /**
     * The lists as a sync stores them, then the dashboard as the splash opens it.
     */
    @Before
    public void openDashboard() {
        // Granted before the activity is built, so its location listener can be registered during
        // setup.
        grantPermissions();
        // The last argument is the has-reason flag: 0 for Smooth and 1 for Slow, which is why only
        // Slow shows the reason spinner in the tests below.
        SugarRecord.saveInTx(Arrays.asList(new TrafficStatus("1", "Smooth", "#2E7D32", "1", 0),
                new TrafficStatus("2", "Slow", "#F9A825", "2", 1)));
        SugarRecord.saveInTx(Arrays.asList(new TrafficReason("1", "Accident"), new TrafficReason("2", "Road work")));
        SugarRecord.saveInTx(Arrays.asList(new PointList("1", "Kalma Chowk", "1"), new PointList("2", "Liberty Chowk", "1"),
                new PointList("3", "Mall Road", "2")));
        // setup runs the lifecycle through resume and makes the activity visible, so the form is
        // filled from these rows before any test starts.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return dashboard.findViewById(id);
    }

    private String shownPoint(Spinner spinner, int position) {
        // Reads the text PointArrayAdapter renders, which is the point name, since the spinner's
        // item is a PointList.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    /**
     * Fills the form: Slow, its second reason, from Liberty Chowk to the first point left, a comment.
     */
    private void fillForm() {
        ((RadioGroup) view(R.id.rg_action)).check(2);
        ((Spinner) view(R.id.sp_reason)).setSelection(1);
        ((Spinner) view(R.id.sp_point_from)).setSelection(1);
        // Runs the posted selection callback, which rebuilds the destination list without Liberty
        // Chowk; that leaves Kalma Chowk first, with id 1.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(R.id.et_comment)).setText("Queue up to the canal");
    }

    private JsonObject submitAndReadReport() throws Exception {
        // The report is sent on a worker thread, so the test first waits for the stub to log it
        // and then for the success toast posted to the main looper.
        view(R.id.bt_submit).performClick();
        waitFor(() -> stub.reports().size() == 1);
        waitFor(() -> "Traffic Update Posted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The stub logs one line per report, holding the request body as JSON.
        return JsonParser.parseString(stub.reports().get(0)).getAsJsonObject();
    }

    @Test
    public void formOffersStoredStatusesReasonsAndPoints() {
        RadioGroup statuses = view(R.id.rg_action);
        assertEquals(2, statuses.getChildCount());
        // RadioButton ids match the status ids, so check(2) selects Slow.
        assertEquals("Slow", ((TextView) statuses.findViewById(2)).getText().toString());
        Spinner reason = view(R.id.sp_reason);
        // The reason spinner is hidden until a status with the has-reason flag is checked, and
        // hidden again when a status without it is checked.
        assertEquals(View.GONE, reason.getVisibility());
        statuses.check(2);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertEquals("Road work", reason.getAdapter().getItem(1));
        statuses.check(1);
        assertEquals(View.GONE, reason.getVisibility());

        Spinner from = view(R.id.sp_point_from);
        Spinner to = view(R.id.sp_point_to);
        assertEquals("Kalma Chowk", shownPoint(from, 0));
        // The destination list holds every point except the chosen start point: with Kalma Chowk
        // as the start, it has 2 of the 3.
        assertEquals(2, to.getAdapter().getCount());
        assertEquals("Liberty Chowk", shownPoint(to, 0));
        from.setSelection(1);
        // Spinner selection callbacks are posted, so the looper is idled before the new list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, to.getAdapter().getCount());
        assertEquals("Kalma Chowk", shownPoint(to, 0));
        assertEquals("Mall Road", shownPoint(to, 1));
    }

    @Test
    public void pointsLoadWithoutReasons() {
        TrafficReason.deleteAll(TrafficReason.class);
        // Replaced so the rebuilt dashboard does not carry over lists loaded by the first build in
        // @Before.
        TrafficWardanApplication.syncDataObject = new SyncDataObject();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Kalma Chowk", shownPoint(view(R.id.sp_point_from), 0));
        assertEquals(2, ((Spinner) view(R.id.sp_point_to)).getAdapter().getCount());
    }

    @Test
    public void postsReportAndClearsForm() throws Exception {
        fillForm();
        JsonObject report = submitAndReadReport();

        JsonObject app = report.getAsJsonObject("app_details");
        assertEquals(REGISTERED_IMEI, app.get("imei_number").getAsString());
        assertEquals("31.479189499999997,74.34114", app.get("location").getAsString());
        assertTrue(app.has("date_time"));
        JsonObject form = report.getAsJsonObject("form_data");
        assertEquals(2, form.get("status_id").getAsInt());
        assertEquals("Slow", form.get("status_name").getAsString());
        assertEquals("2", form.get("reason_id").getAsString());
        assertEquals("2", form.get("from_point_id").getAsString());
        // to_point_id is 1 because Kalma Chowk heads the destination list once Liberty Chowk is
        // the start, and fillForm leaves that choice alone.
        assertEquals("1", form.get("to_point_id").getAsString());
        assertEquals("Queue up to the canal", form.get("description").getAsString());

        // After a successful post, the comment and status are cleared and the button is enabled
        // again for the next report.
        assertEquals("", ((EditText) view(R.id.et_comment)).getText().toString());
        assertEquals(-1, ((RadioGroup) view(R.id.rg_action)).getCheckedRadioButtonId());
        assertTrue(view(R.id.bt_submit).isEnabled());
        // Same data version: no resync.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void statusWithoutReasonPostsNoReason() throws Exception {
        ((RadioGroup) view(R.id.rg_action)).check(1);
        // Smooth has the flag 0, so the report still carries reason_id, set to "-1".
        assertEquals("-1", submitAndReadReport().getAsJsonObject("form_data").get("reason_id").getAsString());
    }

    @Test
    public void unsentReportKeepsForm() throws Exception {
        // With no status checked, submitting only shows this toast and sends nothing.
        view(R.id.bt_submit).performClick();
        assertEquals("Please select current status", ShadowToast.getTextOfLatestToast());

        // Nothing listens on this port, so every attempt fails to connect.
        Constants.BASE_URL = NO_SERVER_URL;
        fillForm();
        view(R.id.bt_submit).performClick();
        // The button is disabled while the request is in flight and enabled again once the failure
        // callback runs, which is what waitFor awaits.
        assertFalse(view(R.id.bt_submit).isEnabled());
        waitFor(() -> view(R.id.bt_submit).isEnabled());
        // After a failed send the form keeps its input, so the same report can be sent again.
        assertEquals("Queue up to the canal", ((EditText) view(R.id.et_comment)).getText().toString());
        assertEquals(2, ((RadioGroup) view(R.id.rg_action)).getCheckedRadioButtonId());
        assertTrue(stub.reports().isEmpty());
    }

    @Test
    public void newDataVersionClearsCacheAndSyncsAgain() throws Exception {
        // The stub's data now carries version 2, which reaches the app through the reply to the
        // report.
        stub.setData("version_num", "2");
        ((RadioGroup) view(R.id.rg_action)).check(1);
        submitAndReadReport();

        // After the post the app stores 2 under KEY_VERSION, empties the status and point tables
        // and starts SplashActivity; the 1 passed to getInt is only the fallback for reading.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app()).getInt(Constants.KEY_VERSION, 1));
        assertEquals(0, TrafficStatus.count(TrafficStatus.class, null, null));
        assertEquals(0, PointList.count(PointList.class, null, null));
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), SplashActivity.class), splash.getComponent());

        // Building the splash from the started Intent runs a fresh sync: idleFor covers the
        // splash's delay, and waitFor covers its requests.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three statuses, against the two seeded in @Before, show that the lists now come from the
        // stub's data.
        waitFor(() -> TrafficStatus.count(TrafficStatus.class, null, null) == 3);
        assertEquals(3, PointList.count(PointList.class, null, null));
    }

    @Test
    public void locationFixBecomesCurrentLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5204);
        fix.setLongitude(74.3587);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to listeners registered with the shadow
        // LocationManager, so this depends on the dashboard having registered its listener during
        // setup.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix ends up in the application-wide mCurrentLocation; the 1e-9 tolerance allows for
        // double rounding.
        assertEquals(31.5204, TrafficWardanApplication.mCurrentLocation.getLatitude(), 1e-9);
        assertEquals(74.3587, TrafficWardanApplication.mCurrentLocation.getLongitude(), 1e-9);
    }

    @Test
    public void reminderAlarmOpensDashboard() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The repeating alarm was scheduled while @Before set up the dashboard.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 15 * 60 * 1000 = 900 000 ms, a repeat every 15 minutes.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());

        // A device up longer than 15 minutes: the first reminder is still 15 minutes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // Read just before the second dashboard is built, as the lower bound for its first
        // trigger.
        long created = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The new schedule replaces the first alarm, so the next trigger is at least 15 minutes
        // after created rather than a time that has already passed.
        alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= created + 15 * 60 * 1000);

        // Sending the alarm's PendingIntent runs whatever it targets, which shows the reminder
        // toast and opens the dashboard.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please indicate traffic current situation", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), DashboardActivity.class), opened.getComponent());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from outside an activity
        // context, as it is here from the alarm.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
