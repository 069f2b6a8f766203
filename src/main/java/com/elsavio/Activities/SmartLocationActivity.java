/*
 * Lets the user view and change a smart-location setting: a range in kilometres drawn as a circle
 * on a Google map, plus two four-way choices stored as the codes E, D, K and U. When the network
 * is available, onCreate starts GetDevice to fetch the current setting, binds the views and
 * slider, and requests the map asynchronously. GetDevice hands the JSON reply to SetData on the UI
 * thread, which fills the shared homes model, slider, radio groups and map, and records the page
 * in the local Database. The save button copies the radio choices into homes and runs
 * PostSmartLocation, which posts them with the range, mirrors them locally and returns to
 * MainActivity on a "1" reply. Drawing depends on mMap from onMapReady and on lat and lng from
 * SetData.
 */
package com.elsavio.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elsavio.Database.Database;
import com.elsavio.Main.MainActivity;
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

/**
 * Receives the map-ready callback and the two my-location callbacks from the Maps API for its own
 * map fragment.
 */
public class SmartLocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener {

    /**
     * rg6 holds the buttons whose codes go to homes.LocationOut; rg7 holds those that go to
     * homes.Location.
     */
    RadioGroup rg6, rg7;
    /**
     * rbH, rbD, rbK and rbU write the codes E, D, K and U; the buttons ending in 2 write the same
     * codes to the other field.
     */
    RadioButton rbH, rbD, rbK, rbU;
    RadioButton rbH2, rbD2, rbK2, rbU2;
    TextView txtRangeSettings;

    SeekBar seekRange;
    Button btnSaveSmartLocation;

    /**
     * Null until SetData parses the server reply; SetMaps unboxes them, so a redraw before then
     * throws and is swallowed there.
     */
    Double lat, lng;
    /**
     * setRange is the whole-kilometre range as a string, written by the slider listener and sent
     * as Km on save.
     */
    String resultPost, resultDataDevice, setRange;

    ArrayList<HomesModel> lstData = null;

    /**
     * CamZoom is the map zoom level and Radius the circle radius in metres; the slider listener
     * recomputes both on every change.
     */
    int CamZoom=15,Radius = 500;

    /**
     * The span seekMax - seekMin = 49 maps slider progress 0..50 onto 1..50 km.
     */
    int seekMax=50;
    int seekMin=1;

    /**
     * One instance shared by SetData, the save click and PostSmartLocation; each parsed JSON
     * element overwrites its fields.
     */
    HomesModel homes = new HomesModel();

    private GoogleMap mMap;
    /**
     * Only ever appended to, so the polyline drawn by SetMaps joins every centre shown so far.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
    PolylineOptions rectOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_location);

        // View binding and listeners are set up only inside this branch; offline, only a toast
        // appears and the view fields stay null.
        if (modStatic.isInternetAvailable(this)) {

            // onPostExecute runs on the main thread after onCreate returns, so the views bound
            // below exist by the time SetData uses them.
            new GetDevice().execute();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentSmartLocation);
            // onMapReady fires later; until then mMap is null.
            mapFragment.getMapAsync(this);

            rg6 =  (RadioGroup) findViewById(R.id.radioGroup6);
            rbH = (RadioButton) findViewById(R.id.radioButton18);
            rbD = (RadioButton) findViewById(R.id.radioButton19);
            rbU = (RadioButton) findViewById(R.id.radioButton20);
            rbK = (RadioButton) findViewById(R.id.radioButton21);

            //Glyphıcon
            rbH.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbD.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbU.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbK.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));

            rg7 =  (RadioGroup) findViewById(R.id.radioGroup7);
            rbH2 = (RadioButton) findViewById(R.id.radioButton22);
            rbD2 = (RadioButton) findViewById(R.id.radioButton23);
            rbU2 = (RadioButton) findViewById(R.id.radioButton24);
            rbK2 = (RadioButton) findViewById(R.id.radioButton25);

            //Glyphıcon
            rbH2.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbD2.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbU2.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            rbK2.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));

            txtRangeSettings = (TextView)findViewById(R.id.txtRangeSettings);
            seekRange = (SeekBar)findViewById(R.id.seekRange);
            // Matches the divisor 50 in the listener's formula.
            seekRange.setMax(50);

            seekRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // integer division: range steps in whole kilometres
                    double per = progress * (seekMax-seekMin) / 50;
                    // Example: progress 10 gives 10*49/50 = 9, plus 1 = 10.0, shown as "10.0Km",
                    // setRange "10", Radius 10000 m; progress 0 gives 1 km and 50 gives 50 km.
                    per= per + 1;
                    txtRangeSettings.setText(String.valueOf(per) +"Km");
                    // Drops the fractional part so the range is a whole-kilometre string.
                    setRange = Integer.valueOf((int) per).toString();
                    Radius =Integer.valueOf(setRange)*1000;
                    CamZoom = getZoomLevel(Radius);
                    // Redraws with the new circle and zoom as the slider moves.
                    SetMaps(lat,lng);
                }
                // Zoom drops one level per doubling of radius: 500 m gives 15, 1000 gives 14,
                // 10000 gives scale 20, log2 of about 4.32, 15 - 4.32 = 10.68, truncated to 10; it
                // also assigns CamZoom itself.
                public int getZoomLevel(int radius ){
                    // Integer division; radii from the slider are at least 1000 m, so scale is at
                    // least 2.
                    int scale = radius/500;
                    CamZoom =(int) (15-Math.log(scale)/Math.log(2));
                    return CamZoom;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            btnSaveSmartLocation = (Button)findViewById(R.id.btnSaveSmartLocation);

            btnSaveSmartLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each radio group allows one checked button, so at most one of the four
                    // checks per field applies; with none checked the field keeps the value
                    // SetData loaded.
                    if(rbH.isChecked()){
                        homes.LocationOut = "E";
                    }

                    if(rbH2.isChecked()){
                        homes.Location = "E";
                    }

                    if(rbD.isChecked()){
                        homes.LocationOut = "D";
                    }

                    if(rbD2.isChecked()){
                        homes.Location = "D";
                    }

                    if(rbK.isChecked()){
                        homes.LocationOut = "K";
                    }

                    if(rbK2.isChecked()){
                        homes.Location = "K";
                    }

                    if(rbU.isChecked()){
                        homes.LocationOut = "U";
                    }

                    if(rbU2.isChecked()){
                        homes.Location = "U";
                    }

                    // Connectivity is checked again at save time, not only at creation.
                    if (modStatic.isInternetAvailable(SmartLocationActivity.this)) {
                        new PostSmartLocation().execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for SetMaps; the my-location layer needs location permission at runtime, and the
        // lint check for it is suppressed.
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default behaviour of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    /**
     * Clears the map on each call, then adds a marker at the point, a polyline through arrayPoints
     * and a circle of Radius metres centred there; any exception, such as a null mMap or null
     * coordinates, is swallowed and the redraw skipped.
     */
    public void SetMaps(Double Lat ,Double Lng)
    {
        try {
            mMap.clear();

            LatLng llng = new LatLng(Lat, Lng);
            arrayPoints.add(llng);

            CircleOptions circleOptions=new CircleOptions();
            mMap.addMarker(new MarkerOptions().position(llng).title(getResources().getString(R.string.MyLocation)));
            rectOptions = new PolylineOptions().add(llng);
            ///**** Set Zoom ****///
            mMap.moveCamera(CameraUpdateFactory.newLatLng(llng));
            //---Set Camera Position---
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llng,CamZoom));

            circleOptions.radius(Radius);
            PolylineOptions polylineOptions = new PolylineOptions().addAll(arrayPoints);
            polylineOptions.color(R.color.colorPrimary);
            mMap.addPolyline(polylineOptions);
            circleOptions.center(llng);
            circleOptions.strokeColor(Color.RED);
            // fillColor takes an ARGB int; this value is a translucent red under the solid red
            // stroke.
            circleOptions.fillColor(0x30ff0000);
            circleOptions.strokeWidth(3);
            mMap.addCircle(circleOptions);
        }catch (Exception e)
        {}
    }

    /**
     * Parses the device reply as a JSON array and, per element, overwrites homes, lat and lng,
     * updates the slider, text, map and radio buttons, and writes the page record; null or
     * malformed input throws and is swallowed, leaving the screen as it was.
     */
    public void SetData(String value)
    {
        try
        {
            JSONArray lstjson = new JSONArray(value);
            lstData = new ArrayList<HomesModel>();

            // An empty array changes nothing.
            if (lstjson.length() > 0) {
                for (int i = 0; i < lstjson.length(); i++) {

                    JSONObject homeObj = lstjson.getJSONObject(i);

                    homes.ClientID = homeObj.getString("ClientID");
                    homes.ClientName = homeObj.getString("ClientName");
                    homes.ModeName = homeObj.getString("ModeName");
                    homes.ModeTemp = homeObj.getString("ModeTemp");
                    homes.ModeFan = homeObj.getString("ModeFan");
                    homes.LocationName = homeObj.getString("LocationName");
                    homes.Location= homeObj.getString("Location");
                    homes.LocationOut = homeObj.getString("LocationOut");
                    homes.Km = homeObj.getString("Km");
                    homes.lat = homeObj.getString("Lat");
                    // Double.valueOf throws on non-numeric text, which ends the loop through the
                    // outer catch.
                    lat = Double.valueOf(homes.lat);
                    homes.lng = homeObj.getString("Longi");
                    lng = Double.valueOf(homes.lng);

                    // setProgress fires the slider listener when the value changes, which sets
                    // Radius, CamZoom and setRange and redraws; Km is used as raw progress, so
                    // "10" becomes progress 10 and a 10 km range.
                    seekRange.setProgress(Integer.valueOf(homes.Km));
                    // Replaces the listener's "10.0Km" style text with the raw value, e.g. "10Km".
                    txtRangeSettings.setText(homes.Km + "Km");

                    // Writes the local page record before the map is drawn.
                    SetDb();
                    ///***SetMaps**///
                    SetMaps(lat,lng);
                    ///*** Set RadioButon Status
                    switch (homes.Location)
                    {
                        // Location codes select a button in the second group; a code outside E, D,
                        // U and K leaves the group unchanged.
                        case "E":
                            rbH2.setChecked(true);
                            break;

                        case "D":
                            rbD2.setChecked(true);
                            break;

                        case "U":
                            rbU2.setChecked(true);
                            break;

                        case "K":
                            rbK2.setChecked(true);
                            break;
                    }

                    switch (homes.LocationOut)
                    {
                        // Same mapping for LocationOut onto the first group.
                        case "E":
                            rbH.setChecked(true);
                            break;

                        case "D":
                            rbD.setChecked(true);
                            break;

                        case "U":
                            rbU.setChecked(true);
                            break;

                        case "K":
                            rbK.setChecked(true);
                            break;
                    }

                }
            }
        }catch (Exception e)
        {}
    }

    /**
     * Fetches the user's device setting over HTTP off the UI thread and passes the body to
     * SetData.
     */
    public class GetDevice extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            ////----Get Client Rooms-----///
            try {
                // UserID is appended directly to the base URL's query string.
                URL url = new URL(modStatic.urlGetDeviceApi+ "UserID=" + modStatic.user_id);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("GET");
                String bearerAuth = "Bearer "+modStatic.access_token;
                // Authenticates with the stored access token as a bearer token.
                client.setRequestProperty("Authorization", bearerAuth);
                client.setConnectTimeout(modStatic.timeout);
                client.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the body is joined into one string, which is
                    // enough for JSON parsing.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    resultDataDevice = stringBuilder.toString();
                }
                finally {
                    // Runs even if reading throws, so the connection is released on every path.
                    client.disconnect();
                }
            } catch (Exception e) {
                // On failure resultDataDevice keeps its previous value, null at first, and SetData
                // swallows the resulting parse error.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so SetData may touch views.
            SetData(resultDataDevice);
        }
    }

    /**
     * Sends the chosen setting to the server, then mirrors it into the local Database, all off the
     * UI thread.
     */
    public class PostSmartLocation extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject jp = new JSONObject();

            try {
                jp.put("EspID", modStatic.EspID);
                jp.put("Location", homes.Location);
                jp.put("LocationOut", homes.LocationOut);
                // setRange is set only by the slider listener, including when SetData calls
                // setProgress with a changed value.
                jp.put("Km", setRange);

                // onPostExecute treats "1" as success and "0" or "" as failure.
                resultPost = modStatic.makeRequest(modStatic.urlPostSmartLocation, jp.toString());

                //*****Local DB Update****//
                Database db = new Database(getApplicationContext());

                // The location row is deleted before the size check, so the branch taken depends
                // on what KonumList returns after that deletion.
                db.deleteLocation();

                if(db.KonumList().size()>0){
                    db.editKonum(homes.Location,homes.LocationOut,setRange);
                }else{
                    db.addKonum(homes.Location,homes.LocationOut,setRange);
                }



            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Replies other than "0", "" and "1" show nothing.
            if(resultPost.equals("0") || resultPost.equals(""))
            {
                //Bilgi Mesajı
                modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string.msgSaveErr), SmartLocationActivity.this);
            }
            else if(resultPost.equals("1"))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SmartLocationActivity.this);
                alertDialog.setTitle(R.string.Warning);
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.setMessage (R.string.msgSave);

                alertDialog.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent (getApplicationContext(),MainActivity.class);
                        startActivity(i);
                        // Finishing removes this screen from the back stack after returning to
                        // MainActivity.
                        finish();
                    }
                });
                alertDialog.create().show();
            }

        }
    }

    /**
     * Deletes the page record, then edits or adds one using modStatic's coordinates rather than
     * lat and lng from SetData; the edit path records "MapsActivity", the add path
     * "SmartLocationActivity".
     */
    public void SetDb(){
        Database db = new Database(getApplicationContext());

        db.deletePage();

        if(db.PageSituation().size()>0){

            db.editPageLocation("MapsActivity",modStatic.EspID,String.valueOf(modStatic.latitute),
                    String.valueOf(modStatic.longitute),"");

        }else
        {
            db.addPage("SmartLocationActivity",modStatic.EspID,String.valueOf(modStatic.latitute)
                    ,String.valueOf(modStatic.longitute),"");
        }
    }
}
