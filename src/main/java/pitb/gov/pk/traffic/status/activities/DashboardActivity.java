/*
 * Dashboard form where the user picks a from point, a to point, a traffic status and sometimes a
 * reason, then posts them. onCreate starts location updates and a repeating alarm, then copies the
 * cached Sugar tables into the shared syncDataObject. It then builds one radio button per status
 * and fills the spinners from that object, so the copy must come first. A submit checks that a
 * status is chosen, disables the form and posts JSON built by prepareJSONToPost through the shared
 * NetworkManager. On success the server's version number is compared with the stored one; when
 * they differ the cached status and point tables are wiped and SplashActivity is started.
 */
package pitb.gov.pk.traffic.status.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pitb.gov.pk.traffic.status.BaseActivityLocation;
import pitb.gov.pk.traffic.status.R;
import pitb.gov.pk.traffic.status.TrafficWardanApplication;
import pitb.gov.pk.traffic.status.adapter.PointArrayAdapter;
import pitb.gov.pk.traffic.status.broadcast.TaskWardenBroadcast;
import pitb.gov.pk.traffic.status.constants.Constants;
import pitb.gov.pk.traffic.status.dto.AppDetails;
import pitb.gov.pk.traffic.status.dto.FormData;
import pitb.gov.pk.traffic.status.dto.PointList;
import pitb.gov.pk.traffic.status.dto.PostData;
import pitb.gov.pk.traffic.status.dto.TrafficReason;
import pitb.gov.pk.traffic.status.dto.TrafficStatus;
import pitb.gov.pk.traffic.status.network.constants.NetworkConstants;
import pitb.gov.pk.traffic.status.network.dto.APIParameter;
import pitb.gov.pk.traffic.status.network.dto.RequestParams;
import pitb.gov.pk.traffic.status.network.interfaces.NetworkManagerInterface;
import pitb.gov.pk.traffic.status.utils.AppUtils;

public class DashboardActivity extends BaseActivityLocation {

    private Spinner sReason;
    private EditText etComment;
    private Button bSubmitUpdate;
    private RadioGroup rGroupAction;
    private ProgressBar spLoginProgress;
    private static final String TAG = DashboardActivity.class.getSimpleName();
    private String mAction;
    private SharedPreferences preferences;

    /**
     * Radio button tags are compared with showReason; a tag equal to it shows the reason spinner
     * and any other value hides it.
     */
    private static final int showReason = 1;
    private static final int hideReason = 0;
    private static final int ZERO = 0;

    private PointArrayAdapter spinnerAdapterTo, spinnerAdapterFrom;
    private ArrayAdapter<String> spinnerAdapterReason;
    /**
     * 15 * 60 * 1000 = 900000 ms, i.e. 15 minutes, used as both the first delay and the repeat
     * interval of the alarm.
     */
    private static final int RESTART_ACTIVITY_TIME = (15 * 60 * 1000);
    private Spinner sTrafficPointTo, sTrafficPointFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        try {
            // All steps share one try block, so an exception in an earlier step skips every later
            // one. initViews must run before loadData because loadData uses the spinner fields it
            // assigns.
            initLocationFetching(this);
            hookAlarmManager();
            fetchData();
            initViews();
            loadData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchData() {
        try {
            // A table is copied only when it has at least Constants.ONE rows; an empty table
            // leaves whatever list syncDataObject already held.
            if (TrafficStatus.count(TrafficStatus.class, null, null) >= Constants.ONE) {
                List<TrafficStatus> mTrafficStatus = TrafficStatus.listAll(TrafficStatus.class);
                TrafficWardanApplication.syncDataObject.setTrafficStatus(mTrafficStatus);
            }
            if (TrafficReason.count(TrafficReason.class, null, null) >= Constants.ONE) {
                List<TrafficReason> mTrafficReasons = TrafficReason.listAll(TrafficReason.class);
                TrafficWardanApplication.syncDataObject.setTrafficReason(mTrafficReasons);
            }
            if (PointList.count(PointList.class, null, null) >= Constants.ONE) {
                List<PointList> mTrafficPoints = PointList.listAll(PointList.class);
                TrafficWardanApplication.syncDataObject.setPointList(mTrafficPoints);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hookAlarmManager() {
        try {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), TaskWardenBroadcast.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // onCreate, so setting the alarm again replaces the earlier one instead of adding a
            // second.
            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Elapsed-realtime time keeps counting while the device sleeps, and the WAKEUP type
            // wakes it to deliver TaskWardenBroadcast. Being inexact, the system may shift each
            // delivery to batch it with others.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RESTART_ACTIVITY_TIME, RESTART_ACTIVITY_TIME, sender);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        try {
            sTrafficPointTo = findViewById(R.id.sp_point_to);
            sTrafficPointFrom = findViewById(R.id.sp_point_from);
            sReason = findViewById(R.id.sp_reason);
            bSubmitUpdate = findViewById(R.id.bt_submit);
            etComment = findViewById(R.id.et_comment);
            rGroupAction = findViewById(R.id.rg_action);
            spLoginProgress = findViewById(R.id.login_progress);

            for (int i = 0; i < TrafficWardanApplication.syncDataObject.getTrafficStatus().size(); i++) {
                RadioButton button = new RadioButton(this);
                button.setText(TrafficWardanApplication.syncDataObject.getTrafficStatus().get(i).getTrafficStatusName());
                // The button ID is the status ID, so getCheckedRadioButtonId later gives the ID
                // that is posted; View.NO_ID still means nothing is checked. A non-numeric ID throws
                // here, which skips the remaining buttons, disableForm and the listeners.
                button.setId(Integer.valueOf(TrafficWardanApplication.syncDataObject.getTrafficStatus().get(i).getTrafficStatusID()));
                // The tag is the status's has-reason flag as an Integer; onCheckedChanged reads it
                // back through toString and compares it with showReason.
                button.setTag(Integer.valueOf(TrafficWardanApplication.syncDataObject.getTrafficStatus().get(i).getTrafficStatusIsHaveReason()));
                rGroupAction.addView(button);
            }

            // false turns the controls on; the parameter means "disable".
            disableForm(false);
            initListners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty array when no reason list is loaded. Otherwise, entry i is reason i, so a
     * spinner position indexes getTrafficReason directly.
     */
    private String[] initArraySpinnerActions() {
        String arraySpinnerReason[] = new String[0];
        try {
            if (TrafficWardanApplication.syncDataObject.getTrafficReason() != null) {
                arraySpinnerReason = new String[TrafficWardanApplication.syncDataObject.getTrafficReason().size()];
                for (int i = 0; i < TrafficWardanApplication.syncDataObject.getTrafficReason().size(); i++) {
                    arraySpinnerReason[i] = TrafficWardanApplication.syncDataObject.getTrafficReason().get(i).getTrafficReason();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arraySpinnerReason;
    }

    private void initListners() {
        try {
            bSubmitUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The form is disabled before the request starts and is enabled again only in
                    // the success, failure or IOException paths.
                    if (isValid()) {
                        disableForm(true);
                        submitTrafficUpdate();
                    }
                }
            });

            rGroupAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // checkedId is the status ID given to the button in initViews. When
                        // clearActivity calls clearCheck, this runs with View.NO_ID, no view is
                        // found, and the resulting exception is caught. mAction and the reason
                        // spinner's visibility then keep their previous values.
                        RadioButton selectedRadioButton = findViewById(checkedId);
                        mAction = selectedRadioButton.getText().toString();
                        if (Integer.valueOf(selectedRadioButton.getTag().toString()) == showReason) {
                            sReason.setVisibility(View.VISIBLE);
                        } else {
                            sReason.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            sTrafficPointFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // position indexes getPointList directly because the From adapter is built
                    // over that same list. Example: points A, B and C; picking B (position 1)
                    // rebuilds the To spinner with A and C, and its selection resets to the first
                    // entry.
                    spinnerAdapterTo = new PointArrayAdapter(DashboardActivity.this, R.layout.point_row, getFormPoinList(TrafficWardanApplication.syncDataObject.getPointList().get(position)));
                    sTrafficPointTo.setAdapter(spinnerAdapterTo);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * true disables the submit button, the status group and the comment box; false enables them.
     */
    private void disableForm(boolean isEnable) {
        try {
            bSubmitUpdate.setEnabled(!isEnable);
            rGroupAction.setEnabled(!isEnable);
            etComment.setEnabled(!isEnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void submitTrafficUpdate() {
        try {
            showLoader(true);
            RequestParams mPostRequestParams = new RequestParams();
            // The whole form goes as one JSON string under PARAM_DATA. If building it fails,
            // prepareJSONToPost returns "{}" and that is still posted.
            mPostRequestParams.getmParameters().add(new APIParameter(NetworkConstants.PARAM_DATA, prepareJSONToPost()));

            try {
                TrafficWardanApplication.mNetManager.networkSubmitRequest(new NetworkManagerInterface() {
                    @Override
                    public void onSuccess(Object networkResponse) {
                        // The success toast is shown before the reply is parsed.
                        // parseResponseSubmit may start SplashActivity, and clearActivity still
                        // resets this form afterwards.
                        disableForm(false);
                        Toast.makeText(getApplicationContext(), "Traffic Update Posted Successfully", Toast.LENGTH_LONG).show();
                        Log.i(TAG + "<Success>", networkResponse.toString());
                        try {
                            parseResponseSubmit(networkResponse.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showLoader(false);
                        clearActivity();
                    }

                    @Override
                    public void onFailure(String networkResponse) {
                        // On failure the entered comment, status and points are kept so the same
                        // update can be sent again.
                        bSubmitUpdate.setEnabled(true);
                        disableForm(false);
                        showLoader(false);
                        Log.i(TAG + "<Failure>", networkResponse);
                    }
                }, Constants.BASE_URL + Constants.POST_TRAFFIC_ACTIVITY, NetworkConstants.NETWORK_METHORD_POST, mPostRequestParams, null);
            } catch (IOException e) {
                // networkSubmitRequest can throw IOException before any callback runs, so the form
                // and loader are restored here as well.
                e.printStackTrace();
                disableForm(false);
                showLoader(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResponseSubmit(String apiResponse) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(apiResponse);
            // The "Response" value is itself JSON text and is parsed a second time below. A
            // missing key yields "", which that second parse rejects, and the outer catch then
            // leaves the preferences and tables untouched.
            String response = jsonObject.has("Response") ? jsonObject.getString("Response").toLowerCase(Locale.ENGLISH) : "";

            jsonObject = new JSONObject(response);
            String serverVersion = jsonObject.has("version_num") ? jsonObject.getString("version_num").toLowerCase(Locale.ENGLISH) : "";

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored version defaults to 1. Example: stored 1 and server "3" gives a mismatch,
            // so 3 is saved and the caches are cleared. A non-numeric version_num throws
            // NumberFormatException, which is caught with nothing changed.
            int mVersionNumber = preferences.getInt(Constants.KEY_VERSION, 1);
            if (mVersionNumber != Integer.parseInt(serverVersion)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(Constants.KEY_VERSION, Integer.parseInt(serverVersion));
                editor.commit();

                // deleteAll clears the table of the class passed as its argument, so these two
                // calls empty the status table and the point table. The reason table is kept, and
                // this activity stays open under SplashActivity.
                TrafficStatus.deleteAll(TrafficStatus.class);
                TrafficStatus.deleteAll(PointList.class);
                Intent i = new Intent(this, SplashActivity.class);
                startActivity(i);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData() {
        try {
            // Spinner position i shows reason i, which prepareJSONToPost relies on to look up the
            // reason ID.
            spinnerAdapterReason = new ArrayAdapter<String>(this, R.layout.spinner_row, initArraySpinnerActions());
            sReason.setAdapter(spinnerAdapterReason);

            spinnerAdapterFrom = new PointArrayAdapter(this, R.layout.point_row, TrafficWardanApplication.syncDataObject.getPointList());
            sTrafficPointFrom.setAdapter(spinnerAdapterFrom);

            // The To list starts as every point except the first, matching the From spinner's
            // initial selection at position 0.
            if (TrafficWardanApplication.syncDataObject.getPointList().size() > 0) {
                spinnerAdapterTo = new PointArrayAdapter(this, R.layout.point_row, getFormPoinList(TrafficWardanApplication.syncDataObject.getPointList().get(0)));
                sTrafficPointTo.setAdapter(spinnerAdapterTo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String prepareJSONToPost() {
        try {
            PostData mPostData = new PostData();
            AppDetails mAppDetail = new AppDetails();
            mAppDetail.setDateTime(AppUtils.getDateTime());
            mAppDetail.setImeiNumber(AppUtils.getIMEINumber(getApplicationContext()));
            // Sent as "latitude,longitude" from the shared location, which is either the startup
            // default or the latest fix from locationFetched.
            mAppDetail.setLocation(TrafficWardanApplication.mCurrentLocation.getLatitude() + "," + TrafficWardanApplication.mCurrentLocation.getLongitude());
            mPostData.setAppDetails(mAppDetail);

            FormData mFormData = new FormData();
            // The checked button's ID is the status ID itself, so it is posted directly.
            mFormData.setStatusId(rGroupAction.getCheckedRadioButtonId());
            mFormData.setStatusName(mAction);

            // The spinner is visible only while the checked status's tag equals showReason;
            // otherwise the reason ID is sent as "-1".
            if (sReason.getVisibility() == View.VISIBLE) {
                mFormData.setReasonId(TrafficWardanApplication.syncDataObject.getTrafficReason().get(sReason.getSelectedItemPosition()).getTrafficReasonID());
            } else {
                mFormData.setReasonId("-1");
            }

            // Both spinners are backed by PointArrayAdapter over PointList items, which makes
            // these casts hold. With no points the selection is null, the call throws, and the
            // catch makes this method return "{}".
            mFormData.setPointIDTo(((PointList) sTrafficPointTo.getSelectedItem()).getTrafficPointID());
            mFormData.setPointIDFrom(((PointList) sTrafficPointFrom.getSelectedItem()).getTrafficPointID());
            mFormData.setDescription(etComment.getText().toString());
            mPostData.setFormData(mFormData);
            return new Gson().toJson(mPostData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "{}";
    }


    public boolean isValid() {
        boolean isValid = true;
        try {
            // A status is the only required input; comment and reason may be left empty.
            if (rGroupAction.getCheckedRadioButtonId() == View.NO_ID) {
                Toast.makeText(getApplicationContext(), "Please select current status", Toast.LENGTH_SHORT).show();
                isValid = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isValid;
    }

    private void clearActivity() {
        try {
            etComment.setText("");
            // Clearing the group fires onCheckedChanged with View.NO_ID, which is absorbed there.
            rGroupAction.clearCheck();
            showLoader(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showLoader(boolean b) {
        try {
            if (b) {
                spLoginProgress.setVisibility(View.VISIBLE);
            } else {
                spLoginProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void locationFetched(Location location, Location oldLocation, String time, String locationProvider) {
        try {
            super.locationFetched(location, oldLocation, time, locationProvider);
            // The shared field is replaced so the next submission posts this fix instead of the
            // default.
            TrafficWardanApplication.mCurrentLocation = location;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new list of the shared points minus entries whose ID equals the given point's ID,
     * ignoring case. On an exception, the entries copied so far are returned.
     */
    public List<PointList> getFormPoinList(PointList point) {
        List<PointList> mList = new ArrayList<>();
        try {
            // Copying first leaves the shared point list, which backs the From spinner, unchanged
            // by the removals below.
            mList.addAll(TrafficWardanApplication.syncDataObject.getPointList());

            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getTrafficPointID().equalsIgnoreCase(point.getTrafficPointID())) {
                    mList.remove(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mList;
    }
}
