/*
 * Shows a map that waits for a location fix, lets the user name the place, and then acts according
 * to how the screen was started. onCreate shows a blocking progress dialog and calls FindLocation,
 * which reads a fix through GPSTracker and starts one 20-second CountDownTimer. Each tick repeats
 * the lookup; once lat and longitute are nonzero, it copies them into modStatic, draws them
 * through SetMaps and closes the dialog. The match button either runs GetData, which chains
 * PostNewHome to upload the named place, or opens the Wi-Fi selection or new-user screen. The
 * timer callbacks and both background tasks share the lat, longitute, konum and pDialog fields.
 */
package com.elsavio.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elsavio.Activities.Login.NewUserActivity;
import com.elsavio.Activities.Process.selectwlan;
import com.elsavio.Database.Database;
import com.elsavio.Gps.GPSTracker;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener{

    /**
     * Null until onMapReady runs; a SetMaps call before that ends in its catch block, so nothing
     * is drawn.
     */
    private GoogleMap mMap;
    /**
     * Request code passed with the coarse and fine location permission request.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * SetMaps appends every fix it draws here, so each polyline it adds runs through all the
     * points shown so far.
     */
    private ArrayList<LatLng> arrayPoints = null;
    PolylineOptions rectOptions;
    protected LocationManager locationManager;
    /**
     * Null while no countdown exists. TimerStart checks it so that at most one timer is created,
     * and onFinish clears it.
     */
    CountDownTimer timer;
    /**
     * Holds the location wait dialog first. PostNewHome.onPreExecute replaces it with the upload
     * dialog, and each dismiss call closes whichever instance the field holds at that moment.
     */
    ProgressDialog pDialog;
    Bundle extras;
    /**
     * 0.0 for both coordinates means "no fix yet" throughout this class. The timer, FindLocation
     * and onMapReady test against it.
     */
    Double lat = 0.0d, longitute = 0.0d;
    /**
     * konum is the place name the user typed. ConfirmLocation is overwritten by the Mode extra in
     * onCreate, and "E" or "R" selects the next screen.
     */
    String ret_Value = "", konum = "", ConfirmLocation = "E";
    /**
     * resultPost receives the server reply in PostNewHome; only "0" and "1" lead to a dialog.
     */
    String resultPost = "", state = "";
    /**
     * The DM extra of the starting intent. A non-empty value means the place is uploaded instead
     * of opening another screen.
     */
    Object Dm = "";
    /**
     * Body of the GetData response; it stays empty when the request fails, which onPostExecute
     * treats as no connection.
     */
    private String resultData = "";
    /**
     * True when the provider checked last was enabled, GPS first and network second; onMapReady
     * uses it to decide whether to draw at once.
     */
    boolean GpsStatus = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        arrayPoints = new ArrayList<LatLng>();
        Intent in = getIntent();
        Dm = in.getStringExtra("DM");
        // getStringExtra returns null for a missing key; the empty string keeps the later equals
        // check from throwing.
        if (Dm == null)
            Dm = "";
        ConfirmLocation = in.getStringExtra("Mode");
        extras = in.getExtras();
        // The user cannot cancel this dialog; it closes in the timer callbacks after a fix or when
        // the 20-second countdown ends.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.msgLocation));
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // Runs before the map is requested, so a fix that is already available can be drawn as
        // soon as onMapReady fires.
        FindLocation();

        // At this point konum is still empty, so the saved page row holds the modStatic
        // coordinates and a blank name.
        SetDb();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, once the map has loaded.
        mapFragment.getMapAsync(this);

        final EditText edtKonum = (EditText) findViewById(R.id.edtKonum);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Button btnMatch = (Button) findViewById(R.id.btnMatch);
        btnMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a connection no branch runs, including the screen changes that do not
                // use the network.
                if (modStatic.isInternetAvailable(MapsActivity.this)) {
                    konum = edtKonum.getText().toString();
                    if (!konum.equals("")) {

                        // These static fields carry the location and its name onward; no intent
                        // extra is set for them.
                        modStatic.latitute = lat;
                        modStatic.longitute = longitute;
                        modStatic.Ev = konum;
                        // A non-empty DM means an upload: GetData checks the server first, and
                        // PostNewHome runs only after a good reply.
                        if (!Dm.equals("")) {
                            new GetData().execute();
                        } else if (ConfirmLocation.equals("E")) {
                            Intent intent = new Intent(getApplicationContext(), selectwlan.class);
                            startActivity(intent);
                            finish();
                        } else if (ConfirmLocation.equals("R")) {
                            SetDb();
                            Intent intent = new Intent(getApplicationContext(), NewUserActivity.class);
                            intent.putExtra("Mode", "R");
                            startActivity(intent);
                            finish();
                        } else
                            modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgMissingLocation), MapsActivity.this);
                    } else
                        modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgMissingLocation), MapsActivity.this);
                } else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tries GPS first and the network provider second; if neither is enabled, a dialog offers the
     * location settings and nothing else happens. With an enabled provider, a fix already held
     * only restarts polling. Otherwise, with both permissions granted, GPSTracker supplies new
     * coordinates. Without the permissions, a permission request is made instead.
     */
    public void FindLocation() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (GpsStatus) {
            // Get latitude and longitude of the current location
            if (lat != 0.0 && longitute != 0.0)
                TimerStart();
            else {
                int permissionCheck_Coarse = ContextCompat.checkSelfPermission(MapsActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                int permissionCheck_FINE = ContextCompat.checkSelfPermission(MapsActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                // Both permissions must be granted.
                if (permissionCheck_Coarse == PackageManager.PERMISSION_GRANTED && permissionCheck_FINE == PackageManager.PERMISSION_GRANTED) {
                    GPSTracker gps = new GPSTracker(MapsActivity.this);
                    lat = gps.getLatitude();
                    longitute = gps.getLongitude();
                    // GPSTracker returns boxed Doubles. A null would make the 0.0 comparisons
                    // elsewhere throw while unboxing, so both values are reset to the no-fix
                    // value.
                    if (lat != null && longitute != null) {
                        TimerStart();
                    } else {
                        lat = 0.0;
                        longitute = 0.0;
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }
        } else {
            // GPS is off, so the network provider is the fallback; the branch below repeats the
            // GPS branch step for step.
            GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!GpsStatus) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgGps);
                builder.setNegativeButton(R.string.btncancel, null);
                // OK opens the system location settings. On return, onResume calls FindLocation
                // again, which finds the provider enabled if the user turned it on.
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.create().show();
            } else {
                if (lat != 0.0 && longitute != 0.0)
                    TimerStart();
                else {
                    int permissionCheck_Coarse = ContextCompat.checkSelfPermission(MapsActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheck_FINE = ContextCompat.checkSelfPermission(MapsActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck_Coarse == PackageManager.PERMISSION_GRANTED && permissionCheck_FINE == PackageManager.PERMISSION_GRANTED) {
                        GPSTracker gps = new GPSTracker(MapsActivity.this);
                        lat = gps.getLatitude();
                        longitute = gps.getLongitude();
                        if (lat != null && longitute != null) {
                            TimerStart();
                        } else {
                            lat = 0.0;
                            longitute = 0.0;
                        }
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so FindLocation is called twice on first start;
        // the guard in TimerStart keeps this to one countdown. Without Wi-Fi, only a warning is
        // shown.
        if (modStatic.isWifiCheck(this)) {
            FindLocation();
        } else {
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgCheckInternet), this);
        }
    }

    public void TimerStart(){
        // One timer polls: FindLocation, which each tick calls, must not start another until
        // the countdown has finished.
        if (timer != null)
            return;
        // 20000 ms with a 1000 ms interval gives about 20 lookups before onFinish; a tick that
        // finds a fix cancels the timer early.
        timer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Each tick asks for a fresh fix; while the timer exists, the TimerStart call
                // inside FindLocation returns at once.
                FindLocation();
                if (lat != 0.0 && longitute != 0.0 && lat != null && longitute != null) {
                    modStatic.latitute = lat;
                    modStatic.longitute = longitute;

                    // The providers are checked again because one may have been switched off since
                    // the lookup.
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if(!GpsStatus)
                        GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    if(GpsStatus){
                        SetMaps(lat, longitute);
                    }
                    else{
                        // With no provider but with Wi-Fi, the lookup is retried. Without Wi-Fi,
                        // the tick returns early and leaves both the timer and the dialog running.
                        if(modStatic.isWifiCheck(MapsActivity.this))
                            FindLocation();
                        else{
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // After cancel, no further ticks arrive and onFinish is not called, so the
                    // dialog has to be closed here.
                    timer.cancel();
                    pDialog.dismiss();
                }
            }
            public void onFinish() {
                timer = null;
                // Only a fix where both coordinates are 0.0 counts as a failure here. The progress
                // dialog closes either way, so the screen does not stay blocked.
                if (lat == 0.0 && longitute == 0.0) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgLocationErr), MapsActivity.this);
                }
                pDialog.dismiss();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A search still running must not touch the dialogs of a closed screen.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * setMyLocationEnabled needs a location permission, which FindLocation requests; the
     * annotation silences the lint check for that call.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;

        // Draws at once only if a provider was enabled during the last location lookup and a fix
        // is already there. Otherwise the timer draws when a fix arrives.
        if(GpsStatus && lat != 0.0 && longitute != 0.0){
            SetMaps(lat, longitute);
        }

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // Adds the map's own my-location layer and button beside the marker that SetMaps draws.
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Clears the stored page rows, then updates or inserts the row for this screen with the client
     * id, the modStatic coordinates and konum.
     */
    public void SetDb() {
        Database db = new Database(getApplicationContext());
        db.deletePage();

        // Updates the row if PageSituation still returns one after deletePage, and inserts a new
        // row otherwise.
        if (db.PageSituation().size() > 0)
            db.editPageLocation("MapsActivity", modStatic.EspID, String.valueOf(modStatic.latitute), String.valueOf(modStatic.longitute), konum);
        else
            db.addPage("MapsActivity", modStatic.EspID, String.valueOf(modStatic.latitute), String.valueOf(modStatic.longitute), konum);
    }

    /**
     * Adds a marker at the point, centres the camera on it at zoom 15, and adds a polyline through
     * every stored point. Any exception, such as a map that is not ready, is caught and ends the
     * call.
     */
    public void SetMaps(Double latitute, Double longitute) {
        try {
                LatLng location = new LatLng(latitute, longitute);
                arrayPoints.add(location);
                mMap.addMarker(new MarkerOptions().position(location).title(getResources().getString(R.string.MyLocation)));
                rectOptions = new PolylineOptions().add(location);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,15));

                // Each call adds a new polyline over all stored points and leaves earlier ones in
                // place. After fixes A and B, the second call draws A to B on top of the
                // single-point line from the first call.
                PolylineOptions polylineOptions = new PolylineOptions().addAll(arrayPoints);
                polylineOptions.color(R.color.colorPrimary);
                mMap.addPolyline(polylineOptions);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map apply its default behaviour, which moves the camera to the
        // user's location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    /**
     * Sends the client id, user id, coordinates, time zone and place name to the server as JSON.
     * On reply "1", it offers to go on to the air conditioner screen.
     */
    public class PostNewHome extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject obj = new JSONObject();
                int ZoneID = modStatic.timeZone();

                obj.put("ClientName", modStatic.EspID);
                obj.put("UserID", modStatic.user_id);
                obj.put("Latitude", lat);
                obj.put("Longitude", longitute);
                obj.put("TimeZone", ZoneID);
                obj.put("LocationName", konum);

                String postData = obj.toString();
                // Any exception leaves resultPost unchanged, which is empty on a first run, so no
                // dialog follows.
                resultPost = modStatic.makeRequest(modStatic.urlPostNewHomeApi, postData);
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Replies other than "0" and "1" only close the progress dialog.
            if (resultPost.equals("0"))
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr), MapsActivity.this);
            else if (resultPost.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgSave);
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), AirConditionerActivity.class);
                        startActivity(intent);
                        // Closing this screen keeps Back from returning to the location step.
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Checks the server with an authorised GET and starts PostNewHome only if the body contains
     * "AC400Ok"; otherwise it shows the no-connection toast.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // HTTP Get
            try {
                URL url = new URL(modStatic.urlCheckServerApi + "id=0");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                // Both timeouts use modStatic.timeout, so a server that does not answer ends in
                // the catch block and leaves resultData unchanged.
                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);
                try {
                    // Lines are joined without separators; only a substring check follows, so the
                    // lost line breaks do not matter.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                    in.close();

                    resultData = result.toString();
                } finally {
                    // Runs whether or not reading succeeded, so the connection is released on both
                    // paths.
                    conn.disconnect();
                }
            } catch (Exception e) {
                // The user is told in onPostExecute; a Toast cannot be shown from this worker thread
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultData.contains("AC400Ok")) {
                new PostNewHome().execute();
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
