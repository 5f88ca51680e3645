/*
 * Startup screen that gets the app's runtime permissions and then, after a fixed delay, fills the
 * shared TrafficWardanApplication.syncDataObject before opening DashboardActivity. The order is:
 * onCreate runs checkAndRequestPermissions, or resumeSplash directly below Android 6.0.
 * checkAndRequestPermissions reaches resumeSplash directly or through onRequestPermissionsResult.
 * Then isSync either loads the lookup tables (statuses, reasons, points) already stored by
 * SugarORM, or initSyncWebRequest downloads them with the device IMEI, stores them and opens the
 * dashboard. Failure paths show a toast and either finish or leave the splash on screen.
 */
package pitb.gov.pk.traffic.status.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.orm.SugarRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pitb.gov.pk.traffic.status.R;
import pitb.gov.pk.traffic.status.TrafficWardanApplication;
import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.PointList;
import pitb.gov.pk.traffic.status.dto.SyncDataObject;
import pitb.gov.pk.traffic.status.dto.TrafficReason;
import pitb.gov.pk.traffic.status.dto.TrafficStatus;
import pitb.gov.pk.traffic.status.network.constants.NetworkConstants;
import pitb.gov.pk.traffic.status.network.dto.APIParameter;
import pitb.gov.pk.traffic.status.network.dto.RequestParams;
import pitb.gov.pk.traffic.status.network.interfaces.NetworkManagerInterface;
import pitb.gov.pk.traffic.status.network.utils.NetworkUtils;
import pitb.gov.pk.traffic.status.utils.AppUtils;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the splash decides what to do; 3000 gives three seconds, and
     * only resumeSplash's postDelayed uses it.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Permissions the app needs, filled by initPermissions; only the ungranted ones are requested.
     */
    private List<String> mPermissionRequired = new ArrayList<>();
    /**
     * Subset of mPermissionRequired found ungranted by checkAndRequestPermissions; it is turned
     * into the array passed to requestPermissions.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Ties the requestPermissions call to its case in onRequestPermissionsResult; results with any
     * other code fall through the switch and do nothing.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Runs the delayed step of resumeSplash; onDestroy removes it, so a splash that is left neither
     * syncs nor opens the dashboard.
     */
    private Handler mSplashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the theme is in place when the layout is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        try {

            // Runtime permission prompts exist only from API 23 (M); on older versions permissions
            // are granted at install, so the splash goes straight on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermissions();
            } else {
                resumeSplash();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resume splash
     */
    private void resumeSplash() {
        /* After the splash delay, open the dashboard or sync the data first. */
        try {
            // The Handler was created on the main thread with the activity, so this runnable runs
            // there and may show toasts and start activities.
            mSplashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSync()) {
                        initDashboard();

                    } else {
                        // With no network this toast is the only outcome: the activity neither
                        // retries nor finishes, so the user has to relaunch.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            initSyncWebRequest();
                        } else {
                            Toast.makeText(getApplicationContext(), "Internet not available syc failed turn on your internet and relaunch the application", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending runnable and message on this handler, which drops the
        // delayed splash step if it has not run yet.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * checks if sync already happened, i.e. the data exists in DB,
     * and loads it into the shared sync object
     */
    private boolean isSync() {
        boolean isSynced = true;
        try {
            // Only the TrafficStatus row count decides; null where clause and args count the whole
            // table, and reasons and points are loaded whatever their count, possibly as empty
            // lists.
            long trafficStatusCount = TrafficStatus.count(TrafficStatus.class, null, null);
            /**application already has traffic status*/
            if (trafficStatusCount >= Constants.ONE) {
                List<TrafficStatus> mTrafficStatus = TrafficStatus.listAll(TrafficStatus.class);
                TrafficWardanApplication.syncDataObject.setTrafficStatus(mTrafficStatus);

                List<TrafficReason> mTrafficReason = TrafficReason.listAll(TrafficReason.class);
                TrafficWardanApplication.syncDataObject.setTrafficReason(mTrafficReason);

                List<PointList> mPointList = PointList.listAll(PointList.class);
                TrafficWardanApplication.syncDataObject.setPointList(mPointList);

                isSynced = true;
            } else {
                isSynced = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSynced;
    }

    private void initDashboard() {
        try {
            Intent mainIntent = new Intent(SplashActivity.this, DashboardActivity.class);
            SplashActivity.this.startActivity(mainIntent);
            // Finishing after starting the dashboard removes the splash from the back stack, so
            // Back from the dashboard does not return here.
            SplashActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSyncWebRequest() {
        try {
            RequestParams mPostRequestParams = new RequestParams();
            // The only query parameter is the device IMEI from AppUtils; below, a response without
            // traffic statuses is reported as an unregistered IMEI.
            mPostRequestParams.getmParameters().add(new APIParameter(NetworkConstants.PARAM_IMEI, AppUtils.getIMEINumber(getApplicationContext())));

            // The GET URL is built from BASE_URL plus the status path plus the IMEI parameter, the
            // response is parsed as SyncDataObject, and the parsed object reaches onSuccess.
            TrafficWardanApplication.mNetManager.networkSubmitRequest(new NetworkManagerInterface() {
                @Override
                public void onSuccess(Object networkResponse) {
                    // The parsed response replaces the shared object before any check, so it stays
                    // there even on the unregistered branch.
                    TrafficWardanApplication.syncDataObject = (SyncDataObject) networkResponse;
                    List<TrafficStatus> trafficStatuses = new ArrayList<>();
                    List<PointList> pointLists = new ArrayList<>();

                    // A null or empty status list counts as an unregistered IMEI; it gets the
                    // toast and finish in the else branch.
                    if (TrafficWardanApplication.syncDataObject.getTrafficStatus() != null && TrafficWardanApplication.syncDataObject.getTrafficStatus().size() > 0) {
                        // The locals are replaced only when the point list is also non-null;
                        // otherwise both stay the empty lists created above.
                        if (TrafficWardanApplication.syncDataObject.getTrafficStatus() != null && TrafficWardanApplication.syncDataObject.getPointList() != null) {
                            trafficStatuses = TrafficWardanApplication.syncDataObject.getTrafficStatus();
                            pointLists = TrafficWardanApplication.syncDataObject.getPointList();
                        }


                        // The outer check already guarantees statuses, so this alert fires only
                        // when the point list is null. For example, 3 statuses with null points
                        // leaves both locals empty and shows the alert, while 3 statuses with an
                        // empty point list goes on to save.
                        if ((trafficStatuses.size() == 0) && (pointLists.size() == 0)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setMessage("Data Fetched From Server is Unsuccessful");
                            // Not cancelable, so only Okay closes the dialog, and it also finishes
                            // the activity.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Each table is cleared before its rows are saved in one transaction,
                            // so rows do not pile up across syncs. Reasons and points are replaced
                            // only when the response has a non-empty list; otherwise their stored
                            // rows stay.
                            TrafficStatus.deleteAll(TrafficStatus.class);
                            SugarRecord.saveInTx(TrafficWardanApplication.syncDataObject.getTrafficStatus());
                            if (TrafficWardanApplication.syncDataObject.getTrafficReason() != null && TrafficWardanApplication.syncDataObject.getTrafficReason().size() > 0) {
                                // deleteAll is static on SugarRecord and takes the table's class,
                                // so calling it through TrafficStatus still clears the
                                // TrafficReason table.
                                TrafficStatus.deleteAll(TrafficReason.class);
                                SugarRecord.saveInTx(TrafficWardanApplication.syncDataObject.getTrafficReason());
                            }
                            if (TrafficWardanApplication.syncDataObject.getPointList() != null && TrafficWardanApplication.syncDataObject.getPointList().size() > 0) {
                                TrafficStatus.deleteAll(PointList.class);
                                SugarRecord.saveInTx(TrafficWardanApplication.syncDataObject.getPointList());
                            }
                            TrafficStatus.deleteAll(TrafficStatus.class);
                            SugarRecord.saveInTx(TrafficWardanApplication.syncDataObject.getTrafficStatus());
                            // The dashboard starts with syncDataObject already holding the
                            // downloaded lists set in onSuccess.
                            initDashboard();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Your IMEI number is not registered!!!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }

                @Override
                public void onFailure(String networkResponse) {
                    // Any failure, whatever its cause, is logged with its raw response, shown with
                    // the same unregistered-IMEI message, and ends the activity.
                    Log.i(TAG + "<Failure>", "<Failure>" + networkResponse);
                    Toast.makeText(getApplicationContext(), "Your IMEI number is not registered!!!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, NetworkUtils.getGetURL(Constants.BASE_URL + Constants.GET_TRAFFIC_STATUS, mPostRequestParams), NetworkConstants.NETWORK_METHORD_GET, SyncDataObject.class, null, null);
        } catch (IOException e) {
            // An IOException from this block is only logged; the splash then stays open with no
            // sync and no dashboard.
            e.printStackTrace();
        }
    }

    /**
     * check and take user permission from user
     */
    private void checkAndRequestPermissions() {
        try {
            initPermissions();
            // Each required permission not yet granted is collected, so the system prompt lists
            // only the missing ones.
            for (String mPermission : mPermissionRequired) {
                if (ContextCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(mPermission);
                }
            }

            if (!listPermissionsNeeded.isEmpty()) {
                // The user's answers come back in onRequestPermissionsResult under
                // PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            } else {
                // Everything is already granted, so no prompt appears and the splash continues.
                resumeSplash();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put all required permissions in the list
     */
    private void initPermissions() {
        try {
            // READ_PHONE_STATE is the permission Android requires for reading the device IMEI,
            // which initSyncWebRequest sends.
            mPermissionRequired.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            mPermissionRequired.add(android.Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Resumes when every requested permission is granted. Otherwise each denied entry
                // shows a toast and the splash stays.
                boolean isAllGranted = true;
                // grantResults runs parallel to permissions. With two permissions and one denied,
                // one toast shows and resumeSplash is skipped. Empty arrays, as for an interrupted
                // request, leave isAllGranted true and resume.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        Toast.makeText(getApplicationContext(), "Please give all required permissions so application can work properly", Toast.LENGTH_SHORT).show();
                    }
                }
                if (isAllGranted) {
                    resumeSplash();
                }
                return;
            }
        }
    }
}
