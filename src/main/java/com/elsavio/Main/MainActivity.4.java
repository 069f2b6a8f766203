package com.elsavio.Main;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Activities.Process.selectwlan;
import com.elsavio.Adaptors.MainPageAdaptor;
import com.elsavio.Database.Database;
import com.elsavio.Model.Datas;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.WeatherModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It fills the device list and the navigation header from JSON responses and shows
 * the current temperature as an animated progress bar.
 */
public class MainActivity extends AppCompatActivity {
    TextView txtProgress, txtOndalik;
    int progressStatus = 0;
    ProgressBar pbMain;
    int prg = 0;
    int diff = 0;
    ArrayList<Datas> lstData = new ArrayList<>();
    MainPageModel mainpagemodel = new MainPageModel();
    ArrayList<MainPageModel> lst_main = null;
    ListView listmainpage;
    MainPageAdaptor mainPageAdaptor;


    NavigationView navigationView;
    ImageView imgProfilPhoto;
    String havaIcon;
    String maxTemp;

    private Handler handler = new Handler();
    private int tTemp = 0;

    ImageView img19;
    SetDegreeModel setdegree = new SetDegreeModel();
    ImageView imageAirConditionIcon;
    private Intent intent = null;
    Boolean openLoc = false;
    private String deviceOnOff = "0";

    public void SetData(String response) {
        try {
            // A single Datas instance is filled for every array element, so each entry in lstData
            // refers to the same object holding the last values read. lst_main must already be
            // non-null before this runs.
            Datas datas = new Datas();
            JSONArray item = new JSONArray(response);
            lstData = new ArrayList<Datas>();
            if (item.length() > 0) {
                for (int i = 0; i < item.length(); i++) {
                    JSONObject data1 = item.getJSONObject(i);
                    datas.LocationName = data1.getString("LocationName");
                    datas.ClientName = data1.getString("ClientName");
                    datas.ESP_ID = data1.getString("ESP_ID");
                    datas.Mode = data1.getString("Mode");
                    datas.Temperature = data1.getDouble("Temperature");
                    datas.InsertTime = data1.getString("InsertTime");
                    modStatic.EspID = datas.ClientName;
                    havaIcon = data1.getString("Icon");
                    maxTemp = data1.getString("MaxTemp");

                    lstData.add(datas);
                    KlimaDurum();
                    // Any mode containing "G" switches on location use and starts a GetUsers
                    // request.
                    if (datas.Mode.contains("G")) {
                        openLoc = true;
                        new GetUsers("", "").execute();
                    }
                    SetModeSettings(datas.Mode);
                    // Rebuilt on every element: four rows that all hold the same mainpagemodel
                    // object and take the location from lstData.get(0).
                    lst_main.clear();
                    for (int j = 0; j < 4; j++) {
                        mainpagemodel.Location = lstData.get(0).LocationName;
                        mainpagemodel.Weather = "b";
                        mainpagemodel.User = modStatic.nameUser;
                        mainpagemodel.rssi = "connecting";
                        mainpagemodel.maxTemp = maxTemp;
                        mainpagemodel.havaIcon = havaIcon;
                        mainpagemodel.manuelModeChange = "0";
                        lst_main.add(mainpagemodel);
                    }
                    mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                    listmainpage.setAdapter(mainPageAdaptor);
                    // After this block, deviceOnOff holds the mode that the menu item would switch
                    // to, not the current one.
                    deviceOnOff = datas.Mode;
                    // "C" means the device is off: the menu item then offers turning it on
                    MenuItem menuItem = navigationView.getMenu().findItem(R.id.TurnOff);
                    if (deviceOnOff.equals("C")) {
                        deviceOnOff = "E";
                        menuItem.setTitle(R.string.TurnOn);
                    } else {
                        deviceOnOff = "C";
                        menuItem.setTitle(R.string.TurnOff);
                    }
                    SetProgressBar(lstData.get(0).Temperature);
                }
            }
        } catch (JSONException e) {
        }
    }

    private Bitmap getZoomedBitmap(float scale, Bitmap src, float focusPercentX, float focusPercentY) {
        Bitmap ret = null;

        if(null != src) {

            // With no density set, the crop keeps its pixel size instead of being rescaled for the
            // screen.
            src.setDensity(Bitmap.DENSITY_NONE);

            // Check if scale size is in range of 0-10
            if(scale < 0 || scale > 10) {
                scale = 2.0f;
            }

            // Focus X coordinate from 0-100
            if(focusPercentX < 0 || focusPercentX > 100) {
                focusPercentX = 50.0f;
            }

            // Focus Y coordinate from 0-100
            if(focusPercentY < 0 || focusPercentY > 100) {
                focusPercentY = 50.0f;
            }

            float bmapWidth = src.getWidth();
            float bmapHeight = src.getHeight();

            float scaledWidth = bmapWidth / scale;
            float scaledHeight = bmapHeight / scale;

            // Worked example: a 200x100 bitmap at scale 2 with focus 50/50 gives a 100x50 crop at
            // left 50, top 25. With focus X at 90, left starts at 130 and the loop below walks it
            // back to 100.
            float leftCordinate = focusPercentX*bmapWidth/100.0f - scaledWidth/2;
            float topCordinate= focusPercentY*bmapHeight/100.0f - scaledHeight/2;

            if(leftCordinate<0) {
                leftCordinate=0;
            }
            if(topCordinate<0) {
                topCordinate=0;
            }

            // Steps back 2 px at a time until the crop's right edge fits inside the source.
            while ((leftCordinate+scaledWidth) > bmapWidth){
                leftCordinate -= 2.0f;
            }

            while ((topCordinate+scaledHeight) > bmapHeight){
                topCordinate -= 2.0f;
            }

            ret = Bitmap.createBitmap(src, Math.round(leftCordinate), Math.round(topCordinate), Math.round(scaledWidth), Math.round(scaledHeight));
        }
        return ret;
    }

    public void SetParam(String response) {
        try {

            // The "ImagesProfile", "Images" and "ClientID" checks search the raw response text,
            // not the keys of a particular object.
            img19.setVisibility(View.VISIBLE);
            Datas datas = new Datas();
            JSONArray item = new JSONArray(response);
            lstData = new ArrayList<Datas>();
            if (item.length() > 0) {
                if (response.contains("ImagesProfile")) {
                    JSONObject image = item.getJSONObject(0);
                    String imgProfil = image.getString("ImagesProfile");
                    // The server sends the text "null" when there is no image, so that string is
                    // skipped rather than decoded.
                    if (!imgProfil.equals("null")) {
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                        View header = navigationView.getHeaderView(0);

                        imgProfilPhoto = (ImageView) header.findViewById(R.id.imgProfilPhoto);


                        byte[] imageAsBytes = Base64.decode(imgProfil, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                        imgProfilPhoto.setImageBitmap(bitmap);
                    }
                }

                if (response.contains("Images")) {
                    JSONObject image = item.getJSONObject(0);
                    String img = image.getString("Images");

                    if (!img.equals("null")) {
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                        View headerView = navigationView.getHeaderView(0);
                        byte[] imageAsBytes = Base64.decode(img, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                        Drawable dr = new BitmapDrawable(this.getResources(), bitmap);
                        LinearLayout navHeaderMainCLoud = (LinearLayout) headerView.findViewById(R.id.navHeaderMain);
                        navHeaderMainCLoud.setBackground(dr);

                    }
                }


                for (int i = 0; i < item.length(); i++) {
                    JSONObject data1 = item.getJSONObject(i);

                    if (response.contains("ClientID")) {
                        modStatic.EspID = data1.getString("ClientName");
                        WeatherModel myLocation = new WeatherModel();
                        myLocation.Lat = data1.getString("Lat");
                        myLocation.Longi = data1.getString("Longi");
                        setdegree.ev = data1.getString("Home");
                        setdegree.disari = data1.getString("Outside");
                        setdegree.konum = data1.getString("Location");
                        setdegree.uyku = data1.getString("Sleep");
                        // kapali is always set to "00" and is not read from the response.
                        setdegree.kapali = "00";
                        setdegree.hcMode = data1.getString("AirConMode");
                        setdegree.HomeFan = data1.getString("HomeFan");
                        setdegree.OutsideFan = data1.getString("OutsideFan");
                        setdegree.SleepFan = data1.getString("SleepFan");

                        KlimaDurum();

                        Database saveLocation = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> getDatasPage = saveLocation.PageSituation();
                        ArrayList<HashMap<String, String>> getDatasLocation = saveLocation.KonumList();

                        // Updates the stored location when any row exists and adds one only when
                        // the table is empty. The page record is handled the same way below.
                        if (getDatasLocation.size()>0){
                            saveLocation.editKonum(data1.getString("Location"),data1.getString("LocationOut"),data1.getString("Km"));
                        }
                        else {
                            saveLocation.addKonum(data1.getString("Location"),data1.getString("LocationOut"),data1.getString("Km"));
                        }

                        if (getDatasPage.size() > 0) {
                            saveLocation.editPageLocation("", modStatic.EspID, myLocation.Lat, myLocation.Longi, "");
                        } else {
                            saveLocation.addPage("", modStatic.EspID, myLocation.Lat, myLocation.Longi, "");
                        }

                        // Mode "H" selects the klimaaktif icon set and any other mode selects the
                        // sgk set. Only HomeFan picks the fan icon, and a fan letter other than L,
                        // M, H or A leaves img19 unchanged.
                        if (setdegree.hcMode.equals("H")) {
                            imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                            switch (setdegree.HomeFan) {
                                case "L":
                                    img19.setImageResource(R.drawable.fan1);
                                    break;
                                case "M":
                                    img19.setImageResource(R.drawable.fan2);
                                    break;
                                case "H":
                                    img19.setImageResource(R.drawable.fan3);
                                    break;
                                case "A":
                                    img19.setImageResource(R.drawable.fana);
                                    break;
                            }
                        } else {
                            imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                            switch (setdegree.HomeFan) {
                                case "L":
                                    img19.setImageResource(R.drawable.fan1sgk);
                                    break;
                                case "M":
                                    img19.setImageResource(R.drawable.fan2sgk);
                                    break;
                                case "H":
                                    img19.setImageResource(R.drawable.fan3sgk);
                                    break;
                                case "A":
                                    img19.setImageResource(R.drawable.fanasgk);
                                    break;
                            }
                        }

                    }


                }
            } else {
                // An empty array sends the user to the WLAN selection screen, with the "Dm" extra
                // marking where the request came from.
                Intent intmc = new Intent(getApplicationContext(), selectwlan.class);
                intmc.putExtra("Dm", "Dm");
                startActivity(intmc);
            }

        } catch (JSONException e) {
        }
    }

    public void SetProgressBar(Double temperature) {
        int tam = Integer.valueOf(temperature.intValue());
        // Multiplying and then dividing by 100 leaves tam unchanged, e.g. 23.47 gives 23.
        final int prgBar = (tam * 100) / 100;
        // For 23.47 this is about 47, so the label below shows ".4 °C": only the first decimal
        // digit is kept.
        Double ondalik = (temperature * 100) % 100;
        txtProgress.setText(String.valueOf(prgBar));
        txtOndalik.setText((String.valueOf("." + (ondalik.intValue()) / 10 + " °C")));
        pbMain.setRotation(-90);
        prg = 0;
        final int tam2 = tam;
        // The sign of diff, compared with the previous temperature, decides whether doSomeWork
        // counts up or down.
        diff = tam - tTemp;
        // The bar runs at 2 percent per degree and is capped at 100, so 23 °C shows 46 and
        // anything from 50 °C up shows a full bar.
        prg = tam * 2;
        if (prg > 100) {
            prg = 100;
        }
        // Start the lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                if (progressStatus < prg) {
                    while (progressStatus < prg) {
                        progressStatus = doSomeWork();
                        // Update the progress bar
                        handler.post(new Runnable() {
                            public void run() {
                                pbMain.setProgress(progressStatus);
                            }
                        });
                    }
                } else if (prg < progressStatus) {
                    while (prg < progressStatus) {
                        progressStatus = doSomeWork();
                        // Update the progress bar
                        handler.post(new Runnable() {
                            public void run() {
                                pbMain.setProgress(progressStatus);
                            }
                        });
                    }
                }
                handler.post(new Runnable() {
                    public void run() {
                        pbMain.setVisibility(View.VISIBLE);
                    }
                });
            }

            private int doSomeWork() {
                try {
                    // ---simulate doing some work---
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
                tTemp = tam2;
                if (diff > 0) {
                    progressStatus++;
                    if (progressStatus >= 100) {
                        progressStatus = 100;
                    }
                } else if (diff < 0) {
                    progressStatus--;
                    if (progressStatus <= 0) {
                        progressStatus = 0;
                    }
                } else {
                    // With no change in temperature, the bar jumps straight to the target value.
                    progressStatus = tTemp * 2;
                }
                return progressStatus;
            }
        }).start();
    }
}
