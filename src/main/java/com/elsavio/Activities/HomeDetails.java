/*
 * Shows one home device's details for the signed-in account and lets the user change them: a map
 * marker at the device's coordinates, its current and limit temperatures, a mode icon, its photo,
 * its location name and the users bound to it. On start, three GET requests run one after another:
 * GetUsers fills the user table in Setusers, which starts GetDevice, whose SetData places the
 * marker and photo and starts GetData, whose SetDataDetail fills the temperature texts and the
 * mode icon. Each button opens a dialog that starts one POST task: invite e-mail, location name,
 * photo, station delete or user removal. Each task stores the server's reply in a field, and a
 * reply of "1" brings up a dialog whose OK opens another screen. Buttons that change data are
 * visible only while modStatic.role is exactly "User", and they are hidden again when the
 * signed-in user is listed as an invited user.
 */
package com.elsavio.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Main.MainActivity;
import com.elsavio.Model.Datas;
import com.elsavio.Model.HomesModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that also acts as the map's ready callback and as its my-location button and dot
 * listener, so the map reports straight back into this class.
 */
public class HomeDetails extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener {
    /**
     * Reply text of the station delete request. It is kept apart from resultPost, and PostDelete's
     * onPostExecute compares it with "0" and "1".
     */
    String responseDelete;
    /**
     * Labels filled by the load chain: the location name by SetData, and the current temperature,
     * limit temperature, mode temperature and city by SetDataDetail.
     */
    TextView txtMyLocation, txtHomeCurrent, txtOutsideDegree, txtDegreeHome, txtCity;
    /**
     * Assigned in onMapReady. Until then every call SetMaps makes on it throws, and SetMaps
     * catches that exception.
     */
    private GoogleMap mMap;
    PolylineOptions rectOptions;
    /**
     * Every point passed to SetMaps is appended here, and the whole list is drawn as one polyline.
     * With several devices in a reply, the line joins them in reply order.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<>();
    /**
     * Rebuilt from nothing on each SetData call, with one HomesModel per element of the device
     * reply.
     */
    ArrayList<HomesModel> lstData = null;
    /**
     * Progress dialog shared by GetUsers and GetData. Each creates a new one in onPreExecute and
     * dismisses it in onPostExecute. The two never overlap, because GetData starts only at the end
     * of SetData, after GetUsers has finished.
     */
    ProgressDialog pDialog;
    /**
     * Base64 text of the last picked or captured picture. onActivityResult fills it just before it
     * starts PostPhoto, which reads it.
     */
    String ImagesSend = "";
    /**
     * DeviceName and EspID come from the "ClientName" and "ClientID" extras of the launching
     * intent. resultData holds the raw body of the GetData reply.
     */
    String DeviceName = "", EspID = "", resultData = "";
    ImageView ImgHomeImg, imageUser;
    /**
     * resultPost is the reply field shared by the PostEmail, PostLocation, PostPhoto, PostDevice
     * and PostDeleteUser tasks. locationName is the text typed in the location dialog, and
     * resultDataDevice is the body of the GetDevice reply.
     */
    String resultPost, locationName, resultDataDevice;
    /**
     * resultDataUsers is the body of the GetUsers reply that Setusers parses. newEmailInvited is
     * the address typed in the invite dialog and read by PostEmail.
     */
    String resultDataUsers, newEmailInvited;
    Button btnFotoCek, btnDosyadanSec, btnAddUser, btnUpdateLocation, btnStation, btnStationRe;
    CountDownTimer timer;
    /**
     * lat starts at 0.0 through the chained assignment. SetData overwrites lat and lng for every
     * device element it parses, so after the loop they hold the last element's coordinates.
     */
    Double lat, lng, longitute = lat = 0.0;
    /**
     * Both capture request codes are 1, the same code the gallery pick passes. onActivityResult
     * therefore tells a camera result from a gallery result by whether the returned intent carries
     * a data URI, not by the code.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1;
    LinearLayout linearUsers;
    /**
     * Cleared at the start of each Setusers call and then filled with one entry per row that call
     * builds.
     */
    ArrayList<UserModel> lstUser = new ArrayList<>();
    /**
     * inviteCount is only ever incremented, by one for each "Invited" row Setusers adds.
     * deviceCount comes from the last element of the GetData reply and stays 0 until that reply
     * has been parsed. The btnAddUser handler compares the two.
     */
    int inviteCount = 0, deviceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);

        Intent intent = getIntent();

        txtCity = findViewById(R.id.txtCity);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // onMapReady is called later on the main thread. The data chain started at the end of this
        // method does not wait for it, so the map and the device reply can arrive in either order.
        mapFragment.getMapAsync(this);

        // DeviceName is used as the ClientName query parameter of all three GETs. PostDevice and
        // PostDeleteUser send it as EspID.
        DeviceName = intent.getStringExtra("ClientName");
        EspID = intent.getStringExtra("ClientID");

        btnFotoCek = findViewById(R.id.btnFotoCek);
        btnDosyadanSec = findViewById(R.id.btnDosyadanSec);
        btnAddUser = findViewById(R.id.btnAddUser);
        btnUpdateLocation = findViewById(R.id.btnUpdateLocation);
        btnStation = findViewById(R.id.btnStation);
        btnStationRe = findViewById(R.id.btnStationRe);
        // Any role other than exactly "User" hides the five editing buttons. btnStationRe stays
        // visible for every role. onResume applies the same rule again each time the screen comes
        // to the front.
        if (!modStatic.role.equals("User")) {
            btnAddUser.setVisibility(View.INVISIBLE);
            btnFotoCek.setVisibility(View.INVISIBLE);
            btnDosyadanSec.setVisibility(View.INVISIBLE);
            btnUpdateLocation.setVisibility(View.INVISIBLE);
            btnStation.setVisibility(View.INVISIBLE);
        }
        txtMyLocation = findViewById(R.id.txtMyLocation);
        txtHomeCurrent = findViewById(R.id.txtHomeCurrent);
        txtOutsideDegree = findViewById(R.id.txtOutsideDegreeAck);
        txtDegreeHome = findViewById(R.id.txtDegreeHome);
        ImgHomeImg = findViewById(R.id.ImgHomeImg);
        imageUser = findViewById(R.id.imageUser);
        // Opens the camera only when write storage, read storage and camera permission are all
        // granted. Otherwise it shows a dialog for the first denied permission, checked in the
        // order write, read, camera. The code here never requests the permissions itself; the
        // dialog only points the user to the settings page.
        btnFotoCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(HomeDetails.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadStoragePermission = ContextCompat.checkSelfPermission(HomeDetails.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                int CAMERA = ContextCompat.checkSelfPermission(HomeDetails.this
                        , Manifest.permission.CAMERA);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED &&
                        hasReadStoragePermission == PackageManager.PERMISSION_GRANTED &&
                        CAMERA == PackageManager.PERMISSION_GRANTED) {

                    dispatchTakePictureIntent();
                } else {

                    if (hasWriteStoragePermission == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                        alert.setTitle(R.string.msgCameraPermissionTitle);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setMessage(R.string.msgCameraPermission);
                        alert.setNegativeButton(R.string.btncancel, null);
                        // The positive button opens the system details page of this app's own
                        // package, where the user can grant the permission by hand and then tap
                        // the button again.
                        alert.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        alert.show();
                    } else if (hasReadStoragePermission == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                        alert.setTitle(R.string.msgGalleryPermissionTitle);
                        alert.setMessage(R.string.msgGalleryPermission);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setNegativeButton(R.string.btncancel, null);
                        alert.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        alert.show();
                    } else if (CAMERA == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                        alert.setTitle(R.string.msgGalleryPermissionTitle);
                        alert.setMessage(R.string.msgGalleryPermission);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setNegativeButton(R.string.btncancel, null);
                        alert.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        alert.show();
                    } else {
                        dispatchTakePictureIntent();
                    }

                }
            }
        });
        // Opens the gallery picker with request code 1. It needs the same three grants as the
        // camera button, but its dialogs check only read storage and then camera.
        btnDosyadanSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(HomeDetails.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadStoragePermission = ContextCompat.checkSelfPermission(HomeDetails.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                int CAMERA = ContextCompat.checkSelfPermission(HomeDetails.this
                        , Manifest.permission.CAMERA);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED &&
                        hasReadStoragePermission == PackageManager.PERMISSION_GRANTED &&
                        CAMERA == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                } else {
                    if (hasReadStoragePermission == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                        alert.setTitle(R.string.msgGalleryPermissionTitle);
                        alert.setMessage(R.string.msgGalleryPermission);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setNegativeButton(R.string.btncancel, null);
                        alert.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        alert.show();
                    } else if (CAMERA == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                        alert.setTitle(R.string.msgGalleryPermissionTitle);
                        alert.setMessage(R.string.msgGalleryPermission);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setNegativeButton(R.string.btncancel, null);
                        alert.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        alert.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });
        // Refuses a new invitation once inviteCount exceeds deviceCount. For example, with
        // deviceCount 2 the dialog still opens at 2 invites and is refused at 3. Otherwise it asks
        // for an address and starts PostEmail if the address is non-empty, contains '@' and the
        // network is up.
        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Created before the limit check so the positive button's listener can capture it
                // as a final local.
                final EditText txtEmail = new EditText(HomeDetails.this);
                if (inviteCount > deviceCount) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning),
                            getResources().getString(R.string.maxinviteduser), getApplicationContext());
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                    TextView myMgs = new TextView(getApplicationContext());
                    myMgs.setText(R.string.msgNewUser);
                    myMgs.setTextColor(getResources().getColor(R.color.colorAccent));
                    myMgs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    alert.setCustomTitle(myMgs);
                    alert.setView(txtEmail);
                    alert.setNegativeButton(R.string.btncancel, null);
                    alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stored in the field that PostEmail's doInBackground reads on its
                            // worker thread. The only format rule applied below is that an '@' is
                            // present.
                            newEmailInvited = txtEmail.getText().toString();
                            if (newEmailInvited.equals("")) {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                                        getResources().getString(R.string.erremail), HomeDetails.this);
                            } else {
                                if (newEmailInvited.contains("@")) {
                                    if (modStatic.isInternetAvailable(HomeDetails.this)) {

                                        new PostEmail("", "").execute();
                                    } else {
                                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.erremailformat), HomeDetails.this);
                                }
                            }
                        }
                    });
                    alert.show();
                }
            }
        });
        btnUpdateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new location name and sends it through PostLocation. An empty name
                // shows a warning and sends nothing.
                final EditText txtResponse = new EditText(HomeDetails.this);
                // lstData is assigned only in SetData, after the users and device requests have
                // returned. This reads the location name of its first entry, if there is one;
                // else the field starts empty.
                if (lstData != null && lstData.size() > 0)
                    txtResponse.setText(lstData.get(0).LocationName);
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.msgAddNewLocation);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setView(txtResponse);
                alert.setNegativeButton(R.string.btncancel, null);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stored in the field PostLocation reads, so the task sends the text as it
                        // was when OK was tapped.
                        locationName = txtResponse.getText().toString();
                        if (locationName.equals("")) {
                            modStatic.ShowInfo(getResources().getString(R.string.warning),
                                    getResources().getString(R.string.msgLocationName), HomeDetails.this);
                        } else {
                            if (modStatic.isInternetAvailable(HomeDetails.this)) {

                                new PostLocation("", "").execute();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                });
                alert.show();
            }
        });
        // Asks for confirmation before starting PostDelete, which removes the station named by the
        // ClientID extra for the signed-in user.
        btnStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgDeleteStation);
                alert.setNegativeButton(R.string.btncancel, null);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (modStatic.isInternetAvailable(HomeDetails.this)) {

                            new PostDelete("", "").execute();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        btnStationRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the support-library AlertDialog here, while the other dialogs use the
                // platform one. OK opens the Wi-Fi re-match screen with an extra named "Dm" whose
                // value is also "Dm".
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.stationre);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgNMatchDevice);
                alert.setNegativeButton(R.string.btncancel, null);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(getApplicationContext(), selectwlanrematch.class);
                        intent.putExtra("Dm", "Dm");
                        startActivity(intent);
                        // finish() closes this screen, so going back from the re-match screen does
                        // not return here.
                        finish();
                    }
                });
                android.support.v7.app.AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        // Each step of the load chain is started from the previous step's result handler on the
        // main thread. The views they fill are therefore written in a fixed order: user rows
        // first, then map and photo, then temperatures.
        if (modStatic.isInternetAvailable(HomeDetails.this)) {
            new GetUsers("", "").execute();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!modStatic.role.equals("User")) {
            btnAddUser.setVisibility(View.INVISIBLE);
            btnFotoCek.setVisibility(View.INVISIBLE);
            btnDosyadanSec.setVisibility(View.INVISIBLE);
            btnUpdateLocation.setVisibility(View.INVISIBLE);
            btnStation.setVisibility(View.INVISIBLE);
        } else {
            btnAddUser.setVisibility(View.VISIBLE);
            btnFotoCek.setVisibility(View.VISIBLE);
            btnDosyadanSec.setVisibility(View.VISIBLE);
            btnUpdateLocation.setVisibility(View.VISIBLE);
            btnStation.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts the typed address together with modStatic.EspID as a JSON body to the invite endpoint.
     * The reply is read in onPostExecute on the main thread.
     */
    public class PostEmail extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostEmail(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("Email", newEmailInvited);
                postRequest.put("EspID", modStatic.EspID);

                resultPost = modStatic.makeRequest(modStatic.urlPostEmailApi, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrAddMail), HomeDetails.this);
            } else if (resultPost.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgAddMail);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Posts the typed location name with modStatic.EspID. Its reply handling matches PostEmail's,
     * with location-specific messages.
     */
    public class PostLocation extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostLocation(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("Location", locationName);
                postRequest.put("EspID", modStatic.EspID);

                resultPost = modStatic.makeRequest(modStatic.urlPostLocationApi, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrAddLocation), HomeDetails.this);
            } else if (resultPost.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgAddLocation);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Uploads ImagesSend, the picture encoded in onActivityResult, with modStatic.EspID. Replies
     * are handled as in PostEmail.
     */
    public class PostPhoto extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostPhoto(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("Images", ImagesSend);
                postRequest.put("EspID", modStatic.EspID);

                // The result is shared through resultPost with the other Post tasks. Starting
                // two of them at once would let them overwrite each other's reply.
                resultPost = modStatic.makeRequest(modStatic.urlPostImagesApi, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrPhoto), HomeDetails.this);
            } else if (resultPost.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSave);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Posts the signed-in user's id with DeviceName as EspID to the master-device endpoint. On a
     * "1" reply, OK also sets modStatic.EspID to DeviceName before opening MainActivity.
     */
    public class PostDevice extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostDevice(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("UserID", modStatic.user_id);
                postRequest.put("EspID", DeviceName);

                resultPost = modStatic.makeRequest(modStatic.urlSetMasterDeviceApi, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrPhoto), HomeDetails.this);
            } else if (resultPost.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSave);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The shared static device id is updated before MainActivity starts, so
                        // the next screen reads the new value.
                        modStatic.EspID = DeviceName;
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * C_CODE carries the user id read from the tapped delete button's tag in Setusers. It is sent
     * as UserID, with DeviceName as EspID.
     */
    public class PostDeleteUser extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostDeleteUser(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("UserID", mC_CODE);
                postRequest.put("EspID", DeviceName);

                resultPost = modStatic.makeRequest(modStatic.urlPostDeleteUserAuth, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrUser), HomeDetails.this);
            } else if (resultPost.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSave);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // As in PostDevice, the static device id is set to this screen's device
                        // before MainActivity opens.
                        modStatic.EspID = DeviceName;
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }


    /**
     * Sends the ClientID extra under the JSON key ClientName, together with the signed-in user's
     * id, and stores the reply in responseDelete. On "1", OK opens HomesActivity instead of
     * MainActivity.
     */
    public class PostDelete extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostDelete(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("ClientName", EspID);
                postRequest.put("UserID", modStatic.user_id);

                responseDelete = modStatic.makeRequest(modStatic.urlPostDeleteApi, postRequest.toString());

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (responseDelete.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning),
                        getResources().getString(R.string.msgErrDelete), HomeDetails.this);
            } else if (responseDelete.equals("1")) {


                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSccDelete);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The station is gone after a "1" reply, so OK goes to the home list
                        // rather than the main screen.
                        Intent intent = new Intent(getApplicationContext(), HomesActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Fetches the latest readings for DeviceName with a bearer token and hands the body to
     * SetDataDetail. A progress dialog that cannot be cancelled stays up for the whole request.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog is showing
            // before the request starts.
            pDialog = new ProgressDialog(HomeDetails.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
            pDialog.setIndeterminateDrawable(drawable);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(modStatic.urlGetLastData + "ClientName=" + DeviceName);
                HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
                httpconn.setRequestMethod("GET");
                // The token comes from the shared modStatic.access_token. A 4xx or 5xx status
                // makes getInputStream throw; the outer catch logs that, and resultData keeps its
                // earlier value, which is "" on the first use.
                httpconn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                //prevent to take more than value of timeout
                httpconn.setConnectTimeout(modStatic.timeout);
                httpconn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader((httpconn.getInputStream())));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips the line breaks, so the body is joined into one line. A JSON
                    // reply parses the same either way.
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();

                    resultData = sb.toString();
                } finally {
                    // disconnect runs in finally, so the connection is released whether reading
                    // succeeds or throws.
                    httpconn.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The dialog is dismissed before parsing, so a parse error in SetDataDetail still
            // leaves the screen usable.
            pDialog.dismiss();
            SetDataDetail(resultData);
        }

    }

    /**
     * Fetches the device record for DeviceName and passes the body to SetData. It shows no
     * progress dialog of its own, since it runs between the two requests that do.
     */
    public class GetDevice extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        GetDevice(String C_CODE, String H_CODE) {
            mC_CODE = C_CODE;
            mH_CODE = H_CODE;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Uses the same bearer header, timeouts and line-joined body as GetData. On
                // failure, resultDataDevice stays null.
                URL url = new URL(modStatic.urlGetDeviceSingleApi + "ClientName=" + DeviceName);
                HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
                httpconn.setRequestMethod("GET");
                httpconn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                //prevent to take more than value of timeout
                httpconn.setConnectTimeout(modStatic.timeout);
                httpconn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader((httpconn.getInputStream())));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    resultDataDevice = sb.toString();
                } finally {
                    httpconn.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            SetData(resultDataDevice);
        }

    }

    /**
     * First step of the load chain: fetches the users bound to DeviceName and passes the body to
     * Setusers.
     */
    public class GetUsers extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        GetUsers(String C_CODE, String H_CODE) {

            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces any earlier dialog object in pDialog. GetData later does the same once this
            // one has been dismissed.
            pDialog = new ProgressDialog(HomeDetails.this);

            pDialog.setMessage(getResources().getString(R.string.process));
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
            pDialog.setIndeterminateDrawable(drawable);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                URL url = new URL(modStatic.urlGetUserList + "ClientName=" + DeviceName);
                HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
                httpconn.setRequestMethod("GET");
                httpconn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                //prevent to take more than value of timeout
                httpconn.setConnectTimeout(modStatic.timeout);
                httpconn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader((httpconn.getInputStream())));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    resultDataUsers = sb.toString();
                } finally {
                    httpconn.disconnect();
                }
            } catch (Exception e) {
                // On failure resultDataUsers stays null, and Setusers logs the parse error without
                // starting GetDevice.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            pDialog.dismiss();
            Setusers(resultDataUsers);
        }

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // Returns only when both permissions are missing; either one alone is enough for the
        // my-location layer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;

        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Adds a titled marker at the given point, centres the camera there at zoom 15, and draws a
     * polyline through every point stored so far. The point is appended before any map call, so it
     * stays in arrayPoints even when the map calls throw and the catch below swallows the error.
     */
    public void SetMaps(Double lati, Double longi) {
        try {
            // Add a marker at the device location and move the camera
            LatLng location = new LatLng(lati, longi);
            arrayPoints.add(location);
            mMap.addMarker(new MarkerOptions().position(location).title(getResources().getString(R.string.MyLocation)));
            rectOptions = new PolylineOptions().add(location);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
            // Built from the full list, so each call adds a new polyline over the earlier ones.
            // With a single point, it draws nothing visible.
            PolylineOptions polyLine = new PolylineOptions().addAll(arrayPoints);
            //Set the color of the Polyline
            polyLine.color(R.color.colorPrimary);
            //Draw the Polyline to the Google Map
            mMap.addPolyline(polyLine);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onMyLocationButtonClick() {

        // Returning false lets the map run its default action of moving the camera to the user's
        // own location.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Stays -1 when the media store returns no row or no orientation for the URI. The
                // switch then takes its default branch and keeps the bitmap unrotated.
                int orientation = -1;
                Bundle extras = data.getExtras();
                Uri uri = data.getData();
                Cursor cursor = null;
                if (uri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
                    // managedQuery ties the cursor to this activity's lifecycle, so it is not
                    // closed here.
                    cursor = managedQuery(uri, filePathColumn, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        orientation = cursor.getInt(columnIndex);

                    }
                    Bitmap sourceBitmap = null;
                    Bitmap rotatedBitmap = null;
                    try {
                        sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        // A picked file that is no picture is not sent.
                        if (sourceBitmap == null)
                            return;

                        // Copies all but the last column and the last row, so a 1000×800 source
                        // gives a 999×799 copy. Only the 90, 180 and 270 branches use this copy; 0
                        // and any other value keep the full source.
                        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
                        switch (orientation) {
                            case 90:
                                // A 90 or 270 degree turn swaps width and height: the 999×799 copy
                                // comes back as 799×999.
                                rotatedBitmap = rotateImage(bitmap, 90);
                                break;
                            case 180:
                                rotatedBitmap = rotateImage(bitmap, 180);
                                break;
                            case 270:
                                rotatedBitmap = rotateImage(bitmap, 270);
                                break;
                            case 0:
                                rotatedBitmap = sourceBitmap;
                                break;
                            default:
                                rotatedBitmap = sourceBitmap;
                        }
                    } catch (IOException e) {
                        // Nor is one that cannot be read.
                        e.printStackTrace();
                        return;
                    }
                    // Scales to exactly 480 wide and 640 high whatever the source's aspect ratio.
                    // For example, an unrotated 1000×800 landscape picture becomes
                    // portrait-shaped.
                    Bitmap scaled = Bitmap.createScaledBitmap(rotatedBitmap, 480, 640, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 30 keeps the Base64 text, and so the JSON body of PostPhoto,
                    // small.
                    scaled.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    byte[] image = stream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the output. The
                    // server receives the text with those breaks.
                    ImagesSend = Base64.encodeToString(image, Base64.DEFAULT);
                } else {
                    // With no URI, this is the camera result. The camera app returns only a small
                    // thumbnail Bitmap in the "data" extra, because dispatchTakePictureIntent
                    // passes no output location.
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    Bitmap bitmaprotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality argument, so the thumbnail is kept
                    // pixel for pixel apart from the one-pixel crop above.
                    bitmaprotate.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] image = stream.toByteArray();
                    ImagesSend = Base64.encodeToString(image, Base64.DEFAULT);

                }

                // Runs for both branches, after ImagesSend has been set, so the task always sends
                // the picture just chosen.
                new PostPhoto("", "").execute();
            }
        }
    }

    /**
     * Returns a new bitmap of the whole source turned by angle degrees. createBitmap with the
     * matrix shifts the result so that all of it stays visible, and the filter flag smooths the
     * resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Starts the camera app only if some activity can handle ACTION_IMAGE_CAPTURE; otherwise the
     * tap does nothing. No output URI is given, so the result is handled by the URI-less branch of
     * onActivityResult.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Parses the GetData reply as a JSON array and fills the temperature texts, city and mode icon
     * from each element in turn. With several elements, the last one stays on screen, and
     * deviceCount also ends at the last element's value. An empty array changes nothing. A parse
     * error or missing key stops at that point, keeping whatever views were already set.
     */
    public void SetDataDetail(String result) {
        try {
            Datas datas = new Datas();
            String resultString = "";
            JSONArray jsonArray = new JSONArray(result);

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Retrieve JSON Objects

                    datas.Temperature = jsonObject.getDouble("Temperature");
                    resultString = String.valueOf(datas.Temperature);
                    // Keeps the whole degrees of the temperature text: 23.5 becomes "23", 6.6 "6".
                    resultString = resultString.split("\\.")[0];

                    // deviceCount sets the invitation limit checked in the btnAddUser handler.
                    deviceCount = jsonObject.getInt("DeviceCount");
                    // ModeTemp is shown as received, with no cut at the decimal point, unlike the
                    // two other temperatures.
                    String homeDegree = jsonObject.getString("ModeTemp");

                    String calDegree = jsonObject.getString("MaxTemp");
                    // Same cut on MaxTemp: "28.0" shows as "28", "3.1" as "3".
                    String outsideDegree = calDegree.split("\\.")[0];

                    String workMode = jsonObject.getString("Mode");
                    // The current and limit texts join a resource label, the whole-degree number
                    // and " °C", for example the label, a space, "23" and " °C".
                    txtHomeCurrent.setText(getResources().getString(R.string.txtHomeCurrent) + " " + resultString + " \u00b0C");
                    txtOutsideDegree.setText(getResources().getString(R.string.txtOutsideDegree) + " " + outsideDegree + " \u00b0C");
                    txtDegreeHome.setText(homeDegree + " \u00b0C");
                    txtCity.setText(jsonObject.getString("CityName"));
                    // Each mode code picks one drawable. K and C share off3; G, GE, GU, GD and GK
                    // share ic_konum; P, PE, PU, PD and PK share ic_program. Any unlisted code
                    // falls back to home3, the same icon as E.
                    switch (workMode) {
                        case "E":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.home3));
                            break;
                        case "D":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.outside3));
                            break;
                        case "U":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.sleep3));
                            break;
                        case "K":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.off3));
                            break;
                        case "C":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.off3));
                            break;
                        case "M":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_manuel));
                            break;
                        case "G":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                            break;
                        case "GE":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                            break;
                        case "GU":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                            break;
                        case "GD":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                            break;
                        case "GK":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                            break;
                        case "P":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                            break;
                        case "PE":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                            break;
                        case "PU":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                            break;
                        case "PD":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                            break;
                        case "PK":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                            break;
                        case "T":
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_timer));
                            break;
                        default:
                            ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.home3));
                            break;
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Parses the GetDevice reply. For each element, it builds a HomesModel, marks the device's
     * coordinates on the map, shows its location name and photo, and appends it to a fresh
     * lstData. GetData starts after the loop even for an empty array, but not when parsing throws,
     * because the catch skips that line.
     */
    public void SetData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            lstData = new ArrayList<HomesModel>();
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Retrieve JSON Objects
                    HomesModel homesModel = new HomesModel();
                    homesModel.ClientID = jsonObject.getString("ClientID");
                    homesModel.ClientName = jsonObject.getString("ClientName");
                    homesModel.ModeName = jsonObject.getString("ModeName");
                    homesModel.ModeTemp = jsonObject.getString("ModeTemp");
                    homesModel.ModeFan = jsonObject.getString("ModeFan");
                    homesModel.lat = jsonObject.getString("Lat");
                    // Double.valueOf accepts text such as "41.01". Anything non-numeric throws,
                    // which ends the loop and skips GetData.
                    lat = Double.valueOf(homesModel.lat);
                    homesModel.lng = jsonObject.getString("Longi");
                    lng = Double.valueOf(homesModel.lng);
                    // Each device element moves the marker and camera in turn, so the camera ends
                    // on the last element's point.
                    SetMaps(lat, lng);
                    homesModel.LocationName = jsonObject.getString("LocationName");
                    txtMyLocation.setText(homesModel.LocationName);
                    homesModel.Images = jsonObject.getString("Images");
                    // The org.json getString call turns a JSON null into the text "null", so that
                    // text means no photo, and the placeholder drawable is shown.
                    if (!"null".equals(homesModel.Images)) {
                        byte[] decodedString = Base64.decode(homesModel.Images, Base64.DEFAULT);
                        // decodeByteArray returns null for bytes that are not an image, and
                        // setImageBitmap with null leaves the view empty.
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageUser.setImageBitmap(decodedByte);
                    } else {
                        Drawable res = getResources().getDrawable(R.drawable.profilarkaplan);
                        imageUser.setImageDrawable(res);
                    }
                    lstData.add(homesModel);
                }
            }
            new GetData().execute();
        } catch (Exception e) {

        }
    }

    /**
     * Builds one table row per user in the GetUsers reply: a numbered name and, for "Invited"
     * users, a delete button tagged with the user's id. It then starts GetDevice, but only if the
     * network is up. A null or malformed reply throws in the JSONArray constructor, which skips
     * both the rows and GetDevice.
     */
    public void Setusers(String result) {
        try {
            TableLayout ll = (TableLayout) findViewById(R.id.linearUsers);
            TextView txt;
            lstUser.clear();
            UserModel currentData = new UserModel();
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    TableRow row = new TableRow(this);
                    // Weight 1 on each row and weight 2 on the name cell let the name take the
                    // spare width, while the fixed-size delete button keeps its own.
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    row.setLayoutParams(lp);
                    row.setGravity(Gravity.CENTER);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Retrieve JSON Objects

                    currentData.NameSurname = jsonObject.getString("Name");
                    currentData.UserRoles = jsonObject.getString("Role");
                    currentData.DeviceState = jsonObject.getString("DeviceState");
                    currentData.UserID = jsonObject.getString("Id");

                    txt = new TextView(this);
                    txt.setTextColor(getResources().getColor(R.color.buttons));
                    txt.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
                    txt.setTextSize(14);
                    txt.setPadding(0, 0, 0, 5);
                    // Numbering starts at 1, so the third element shows as "3-) " followed by the
                    // name.
                    txt.setText((i + 1) + "-) " + currentData.NameSurname);
                    row.addView(txt);
                    // Only users whose role is "Invited" get a delete button and count toward
                    // inviteCount.
                    if (currentData.UserRoles.equals("Invited")) {
                        inviteCount++;
                        Button btnTag = new Button(this);
                        // A viewer whose role is not "User" still gets the button in the row for
                        // layout, but invisible, so it takes space and cannot be tapped.
                        if (!modStatic.role.equals("User")) {
                            btnTag.setVisibility(View.INVISIBLE);

                        }
                        // When the invited user is the signed-in one, that row's delete button and
                        // the five editing buttons are hidden.
                        if (modStatic.user_id.equals(currentData.UserID)) {
                            btnTag.setVisibility(View.INVISIBLE);
                            btnAddUser.setVisibility(View.INVISIBLE);
                            btnFotoCek.setVisibility(View.INVISIBLE);
                            btnDosyadanSec.setVisibility(View.INVISIBLE);
                            btnUpdateLocation.setVisibility(View.INVISIBLE);
                            btnStation.setVisibility(View.INVISIBLE);
                        }
                        // setId uses the row index. The tag carries the user id, which the click
                        // listener reads back.
                        btnTag.setId(i);
                        btnTag.setTag(currentData.UserID);
                        // The 54×54 size is in pixels, not density-independent units, so the
                        // button looks smaller on denser screens.
                        btnTag.setLayoutParams(new TableRow.LayoutParams(54, 54, 0.0f));
                        btnTag.setBackground(getResources().getDrawable(R.drawable.delete2));
                        btnTag.setPadding(0, 0, 0, 5);
                        btnTag.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Read from the tag, not from currentData, because the listener
                                // runs later, when currentData holds the last row's values.
                                final String useridbut = v.getTag().toString();

                                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                                alert.setTitle(R.string.Warning);
                                alert.setIcon(R.mipmap.ic_launcher);
                                alert.setMessage(R.string.msgDeleteUser);
                                alert.setNegativeButton(R.string.btncancel, null);
                                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (modStatic.isInternetAvailable(HomeDetails.this)) {

                                            new PostDeleteUser(useridbut, "").execute();
                                        } else {
                                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }
                                });
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();

                            }

                        });
                        row.addView(btnTag);

                    }
                    lstUser.add(currentData);
                    // add row in table
                    ll.addView(row);
                }
                if (modStatic.role.equals("User")) {

                }

            }
            // GetDevice runs even for an empty user list, so the rest of the screen still loads.
            if (modStatic.isInternetAvailable(HomeDetails.this)) {

                new GetDevice("", "").execute();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {

            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }
}
