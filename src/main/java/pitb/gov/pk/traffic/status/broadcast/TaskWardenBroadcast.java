/*
 * Receiver that, on any broadcast it gets, shows a reminder toast and brings up DashboardActivity;
 * which broadcasts reach it is decided outside this code.
 */
package pitb.gov.pk.traffic.status.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import pitb.gov.pk.traffic.status.activities.DashboardActivity;

/**
 * reminds to report the traffic situation and launches the dashboard again
 */
public class TaskWardenBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Please indicate traffic current situation", Toast.LENGTH_SHORT).show();
        Intent mDashboardIntent = new Intent(context, DashboardActivity.class);
        // The receiver's Context is not an Activity, and starting an activity from such a context
        // needs FLAG_ACTIVITY_NEW_TASK.
        mDashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mDashboardIntent);
    }
}
