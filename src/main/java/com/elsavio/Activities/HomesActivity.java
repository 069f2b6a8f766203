/*
 * Lists the user's homes and gates adding a new device. On each resume it clears the list and
 * counts, then a GetDevice task fetches the homes JSON with a bearer token, and SetData fills an
 * expandable list and sets roleCount and serverroleCount. The add button reads those counts, then
 * checks location permission and location mode, and polls GPS until it gets a fix. With a fix, the
 * user may go on to selectwlanrematch. An empty or unreadable response sends the user to
 * TokenActivity, and Back always goes to MainActivity.
 */
package com.elsavio.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Adaptors.HomeExpandAdaptor;
import com.elsavio.Adaptors.HomesAdaptor;
import com.elsavio.Gps.GPSTracker;
import com.elsavio.Main.MainActivity;
import com.elsavio.Main.TokenActivity;
import com.elsavio.Model.HomesModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomesActivity extends AppCompatActivity {

    /**
     * Written by doInBackground and read by onPostExecute; a failed request leaves it unchanged,
     * so SetData parses whatever it held before.
     */
    String resultDataDevice;
    ListView listhomes;
    ProgressDialog pDialog;
    HomesAdaptor homesAdaptor;
    /**
     * Boxed coordinates shared by onTick and onFinish; 0.0 means no fix yet.
     */
    Double lat=0.0,longitute=0.0;
    CountDownTimer timer;
    HomeExpandAdaptor expand_adapter;

    ArrayList<HomesModel> lstData = new ArrayList<>();
    ExpandableListView lstDataLast;
    private String resultIndoor = "";


    private String DeviceName = "";
    ArrayList<HomesModel> lst_homes = new ArrayList<>();
    /**
     * roleCount counts entries whose Role is "User", and serverroleCount is the DeviceCount of the
     * last parsed entry. Example: three entries, two of them "User", with DeviceCount 2 gives 2 >=
     * 2, so adding is refused.
     */
    private int roleCount=0,serverroleCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homes);
        lstDataLast=(ExpandableListView)findViewById(R.id.lstHomes);
        Button btnAdd=(Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// The limit is checked before any permission or location prompt. Both counts are 0 until SetData
// runs, so a tap before the list loads shows this warning.
if(roleCount>=serverroleCount){
    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.adddeviceerror4), HomesActivity.this);
    return;
}
                // Going ahead needs only one of fine or coarse permission; only when both are
                // missing is fine location requested.
                if (ActivityCompat.checkSelfPermission(HomesActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomesActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(HomesActivity.this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
                            1);
                    // Also open the app settings so the user can grant the permission there
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            HomesActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
              else
                {
                int off = 0;
                try {
                    // If the setting is not found, off stays 0, and LOCATION_MODE_OFF is 0, so
                    // this case is treated as location off.
                    off = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                }
                if (off == Settings.Secure.LOCATION_MODE_OFF) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomesActivity.this);
                    builder.setTitle(R.string.Warning);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setMessage(R.string.msgGps);
                    builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    pDialog = new ProgressDialog(HomesActivity.this);
                    pDialog.setMessage(getResources().getString(R.string.msgLocation));
                    pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                    pDialog.setIndeterminate(true);
                    // The dialog cannot be cancelled, so it stays up until a fix dismisses it or
                    // onFinish runs without one.
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // Poll the GPS position every second for up to 20 seconds
                    timer = new CountDownTimer(20000,1000) {
                        public void onTick(long millisUntilFinished) {
                    // A new tracker is made on every tick, so each tick reads fresh coordinates.
                    GPSTracker gps = new GPSTracker(HomesActivity.this.getApplicationContext());
                            lat = gps.getLatitude();
                            longitute = gps.getLongitude();
                            // A fix counts only when both coordinates are nonzero.
                            if(lat!=0.0 && longitute!=0.0)
                            {
                                if(lat!=null && longitute!=null) {
                                    // Cancelling here stops further ticks, so the device dialog
                                    // appears once and onFinish never runs.
                                    timer.cancel();

                                    android.support.v7.app.AlertDialog.Builder builderN = new android.support.v7.app.AlertDialog.Builder(HomesActivity.this);
                                    builderN.setTitle(R.string.msgNewDevice);
                                    builderN.setIcon(R.mipmap.ic_launcher);
                                    builderN.setMessage(R.string.msgNewDeviceMain);
                                    builderN.setNegativeButton(R.string.btncancel, null);
                                    builderN.setPositiveButton(R.string.btnNewDevice, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            timer.cancel();
                                            Intent intent = new Intent(getApplicationContext(), selectwlanrematch.class);
                                            intent.putExtra("Dm", "Dm");
                                            startActivity(intent);
                                            // Finishing removes this screen, so Back from the next
                                            // screen does not return here.
                                            finish();
                                        }
                                    });
                                    android.support.v7.app.AlertDialog alertN = builderN.create();
                                    alertN.show();
                                    pDialog.dismiss();
                                }
                            }

                        }

                        public void onFinish() {
                            // This runs only when the timer was never cancelled, that is, no fix
                            // arrived within 20 seconds of ticks.
                            if(lat==0.0 && longitute==0.0){
                                pDialog.dismiss();
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgLocationErr), HomesActivity.this);
                            }
                        }

                    }.start();
                    }
            }

            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
        // SetData appends to lst_homes and increments roleCount, so both are reset before each
        // fetch; without this, every resume would duplicate entries and inflate the count.
        // serverroleCount is overwritten on parse instead.
        lstData.clear();
        lst_homes.clear();
        roleCount=0;
        if(modStatic.isInternetAvailable(HomesActivity.this)){
            // The request runs on a background thread, and its result is applied on the UI thread
            // in onPostExecute.
            new HomesActivity.GetDevice("", "").execute();
        }
        else{
            // With no connection, the list stays empty and both counts stay at their reset values.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // A location search still running must not show its dialogs over a closed screen.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
    /**
     * Fetches the homes of modStatic.user_id as one string and passes it to SetData.
     */
    public class GetDevice extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        GetDevice (String C_CODE, String H_CODE) {
            mH_CODE = H_CODE;
            mC_CODE = C_CODE;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL( modStatic.urlGetMyHomes + "UserID=" + modStatic.user_id);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // The access token is sent as a bearer header, and the same timeout limits both
                // connecting and reading.
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the body is joined into one line; JSON
                    // parsing does not depend on them.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                   resultDataDevice = total.toString();
                }finally {
                    // Runs even when reading throws, so the connection is released on every path.
                    urlConnection.disconnect();
                }
            }
            catch (Exception e) {
                // Any network or read failure is only logged; the task still completes and
                // onPostExecute runs.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so SetData can touch views directly.
            SetData( resultDataDevice);
        }



    }
    /**
     * Builds one HomesModel per array element and binds them to the expandable list. Any missing
     * key, wrong type, or body that is not a JSON array ends in TokenActivity.
     */
    public void SetData(String D_RESULT) {
        try {
            JSONArray arrHomes = new JSONArray(D_RESULT);
            lstData = new ArrayList<HomesModel>();
            try {
                if (arrHomes.length() > 0) {
                    for (int intCont = 0; intCont < arrHomes.length(); intCont++) {
                        JSONObject jsonObject = arrHomes.getJSONObject(intCont);
                        HomesModel homesModel1 = new HomesModel();
                        homesModel1.DeviceID = jsonObject.getString("DeviceID");
                        homesModel1.ClientID = jsonObject.getString("ClientID");
                        homesModel1.LocationName = jsonObject.getString("LocationName");
                        homesModel1.ModeName = jsonObject.getString("Mod");
                        homesModel1.ModeTemp = jsonObject.getString("ModeTemp");
                        homesModel1.OutsideTemp =  jsonObject.getString("OutSideTemp");
                        homesModel1.DeviceState = jsonObject.getString("DeviceState");
                        homesModel1.Temperature = jsonObject.getString("Temperature");
                        homesModel1.Images = jsonObject.getString("Images");
                        homesModel1.City = jsonObject.getString("City");
                        homesModel1.Role = jsonObject.getString("Role");
                        homesModel1.DeviceCount =  jsonObject.getInt("DeviceCount");
                        // This is reassigned for every element, so the last element's DeviceCount
                        // is the limit used by the add button.
                        serverroleCount =homesModel1.DeviceCount;
                        // Case-sensitive exact match; any other role value is not counted.
                        if(homesModel1.Role.equals("User")){
                            roleCount++;
                        }
                    lst_homes.add(homesModel1);
                    }
                    expand_adapter = new HomeExpandAdaptor(getApplicationContext(),lst_homes,lst_homes);
                    lstDataLast.setAdapter(expand_adapter);
                            lstDataLast.setClickable(true);
                    // Returning true marks child clicks as handled, so no further action follows a
                    // child tap.
                    lstDataLast.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v,
                                                        int groupPosition, int childPosition, long id) {
                                return true;
                        }
            });
                }
                else {
                    // An empty array is treated like an error: the user is sent to TokenActivity
                    // and this screen closes.
                    startActivity(new Intent(getApplicationContext(), TokenActivity.class));
                    finish();
                }
            }
            catch (Exception e)
            {
                // getString and getInt throw when a key is missing or the value cannot be
                // converted, so the whole list is abandoned.
                startActivity(new Intent(getApplicationContext(), TokenActivity.class));
                finish();
            }

        } catch (Exception e) {
            // Reached when the body cannot be parsed as a JSON array at all.
            startActivity(new Intent(getApplicationContext(), TokenActivity.class));
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, whatever screen came before.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }
}
