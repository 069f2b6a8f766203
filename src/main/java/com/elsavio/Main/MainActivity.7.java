package com.elsavio.Main;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elsavio.Adaptors.MainPageAdaptor;
import com.elsavio.Model.Datas;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{

    String mode = "";
    private String resultData = "", resultDataDevice = "";

    // bilgileri tutan arraylist
    ArrayList<Datas> lstData = new ArrayList<Datas>();

    MainPageModel mainpagemodel = new MainPageModel();
    ArrayList<MainPageModel> lst_main = null;
    MainPageAdaptor mainPageAdaptor;
    ListView listmainpage;
    ArrayList<UserModel> lst_users;
    NavigationView navigationView;
    TextView txtTimerRemaing;
    private TextView txtSetDegree;
    private ImageView imgDeviceState;
    //Üst kısım datalar
    String set = "00";
    SetDegreeModel setdegree = new SetDegreeModel();
    Double lat = 0.0, longitute = 0.0;
    int receiver = 0;
    private int degree = 18;
    private String deviceResponse = "0";

    private CountDownTimer scanTimer;
    /**
     * Opens a ten-second window whose per-second ticks do nothing. If MqttTimerStop is not called
     * before it ends, deviceResponse drops back to "0" and DeviceState reports the device as not
     * answering.
     */
    public void MqttTimerStart() {
        scanTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onFinish() {
                deviceResponse="0";
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };
        scanTimer.start();
    }

    /**
     * Marks the device as answering and ends the window. scanTimer must already have been created
     * by MqttTimerStart.
     */
    public void MqttTimerStop() {
        scanTimer.cancel();
        deviceResponse="1";
    }



    public void KlimaDurum()
    {
        // An hcMode containing "H" shows one active icon and "C" the other. With neither, the
        // icons keep their previous state.
        if (setdegree.hcMode.contains("H")) {
            img20.setVisibility(View.INVISIBLE);
            imageAirConditionIcon.setVisibility(View.VISIBLE);
            imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
        } else
        if (setdegree.hcMode.contains("C")) {
            img20.setVisibility(View.INVISIBLE);
            imageAirConditionIcon.setVisibility(View.VISIBLE);
            imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
        }

        // This check runs after the heating and cooling branch so that modes CL, PK and GK
        // override it. The active icon is hidden, "00°C" is shown, and only the passive icon stays
        // visible.
        if(mode.equals("CL")|| mode.equals("PK") || mode.equals("GK"))
        {
            imageAirConditionIcon.setVisibility(View.INVISIBLE);
            img19.setVisibility(View.INVISIBLE);
            img20.setVisibility(View.INVISIBLE);
            txtSetDegree.setText("00°C");
            img20.setVisibility(View.VISIBLE);
            img20.setImageResource(R.drawable.klimapasif);
        }
    }

    /**
     * Returns "1" only while deviceResponse is exactly "1", and "0" for any other value.
     */
    public String DeviceState() {
        try {
            if (deviceResponse.equals("1")) {
                return "1";
            }
        } catch (Exception e) {

        }
        return "0";
    }


    String checkUser;

    public void Setusers(String resultDataA) {
        try {
            lst_users = new ArrayList<UserModel>();
            JSONArray jarray = new JSONArray(resultDataA);

            if (jarray.length() > 0) {
                Button[][] buttons = new Button[jarray.length()][0 + 2];

                for (int i = 0; i < jarray.length(); i++) {

                    UserModel locationModel = new UserModel();

                    JSONObject jsonobj = jarray.getJSONObject(i);

                    //name
                    locationModel.NameSurname = jsonobj.getString("Name");

                    //role
                    locationModel.UserRoles = jsonobj.getString("Role");

                    // Only the exact role "User" maps to 0, and every other role maps to 1.
                    if (locationModel.UserRoles.equals("User")) {
                        locationModel.UserNumbers = 0;
                    } else {
                        locationModel.UserNumbers = 1;
                    }
                    lst_users.add(locationModel);

                }

                for (int i = 0; i < lst_users.size(); i++) {
                    // If several entries match modStatic.name, the last one wins. With no match,
                    // role and setUser keep their previous values.
                    if (lst_users.get(i).NameSurname.equals(modStatic.name)) {
                        modStatic.role = lst_users.get(i).UserRoles;
                        setUser = String.valueOf(lst_users.get(i).UserNumbers);
                    }
                }
            }

            // The location is opened only once after users are loaded, and openLoc is cleared so
            // later refreshes skip it.
            if (openLoc == true) {
                OpenLocation();
                openLoc = false;
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    public class GetUsers extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetUsers(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(modStatic.urlGetUserList + "ClientName=" + modStatic.EspID);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // add request header
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);

                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the response body is joined into a single
                    // line before parsing.
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    reader.close();
                    resultDataA = new String(sb.toString());
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // On any failure resultDataA keeps its earlier value and onPostExecute still runs,
                // so Setusers parses that value. Invalid JSON is caught and logged there.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Setusers(resultDataA);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    String resultDataA = "";
    String setUser = "";
    Boolean openLoc = false;

    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // receiver becomes 1 once any location broadcast has arrived.
            receiver = 1;
            // Both extras must be present and numeric, and the key "latutide" must match the
            // sender's spelling exactly.
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }


    ImageView imageAirConditionIcon, img19, img20;



    public class GetData extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetData(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                URL url = new URL(modStatic.urlGetLastData + "ClientName=" + modStatic.EspID);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // add request header
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);

                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    reader.close();
                    resultData = new String(sb.toString());

                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SetData(resultData);
        }
    }

    ProgressDialog pDialog;

    public class GetDevice extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetDevice(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                URL url = new URL(modStatic.urlGetDeviceApi + "UserID=" + modStatic.user_id);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // add request header
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);

                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    reader.close();
                    resultDataDevice = new String(sb.toString());

                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Device parameters are applied before the last data is fetched, so GetData starts
            // only after SetParam has run.
            SetParam(resultDataDevice);
            new GetData("", "").execute();
        }
    }

    public class PostLogOut extends AsyncTask<Void, Void, Void> {

        String mJson = "";

        @Override
        protected void onPreExecute() {
            // set progressdialog
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            // The user cannot dismiss the dialog while the logout request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... params) {
            JSONObject objJSON = new JSONObject();
            try {
                // config json
                objJSON.put("Register_ID", FirebaseInstanceId.getInstance().getToken());
                objJSON.put("User_ID", modStatic.user_id);

                modStatic.makeRequest(modStatic.urlLogOutApi, objJSON.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");

            String rssi = "";
            // A message containing "mSD" only marks the device as answering, without touching the
            // timer or the screen.
            if (message.contains("mSD")) {
                deviceResponse = "1";

            } else {
                // message fields are separated by '#'
                StringTokenizer stringTokenizer = new StringTokenizer(message, "#");
                String tmp1 = stringTokenizer.nextToken();
                if (tmp1.substring(0, 1).equals("D")) {
                    double degree1 = 0;
                    String degree = stringTokenizer.nextToken();
                    Double response = Double.valueOf(degree1);
                    Double degree2 = Double.valueOf(degree);
                    mode = stringTokenizer.nextToken();
                    String Status = stringTokenizer.nextToken();
                    String wifi = stringTokenizer.nextToken();

                    rssi = modStatic.getRssiLevel(getApplicationContext(), Integer.valueOf(wifi));
                    checkUser = stringTokenizer.nextToken();

                    lst_main.clear();

                    if (lstData.size() > 0) {
                        // The list always gets four entries, but all four are the same
                        // mainpagemodel instance, so every row shows the last values written.
                        for (int i = 0; i < 4; i++) {
                            mainpagemodel.Location = lstData.get(0).LocationName;
                            mainpagemodel.Weather = "b";

                            if (modStatic.nameUser == null)
                                modStatic.nameUser = "";
                            mainpagemodel.User = modStatic.nameUser;
                            mainpagemodel.rssi = getResources().getString(R.string.msgQuality) + ": " + rssi;
                            mainpagemodel.manuelModeChange = Status;
                            lst_main.add(mainpagemodel);
                        }
                        mainPageAdaptor = new MainPageAdaptor(MainActivity.this, lst_main);
                        listmainpage.setAdapter(mainPageAdaptor);
                    }

                    // Status "0" hides the device-state icon and "1" shows it; any other value
                    // leaves it as it was.
                    if (Status.equals("0")) {
                        imgDeviceState.setVisibility(View.INVISIBLE);
                    } else if (Status.equals("1")) {
                        imgDeviceState.setVisibility(View.VISIBLE);
                    }

                    deviceResponse = "1";
                    deviceOnOff = mode;


                    MenuItem nav1 = navigationView.getMenu().findItem(R.id.TurnOff);

                    // deviceOnOff ends up holding the opposite of the reported mode. "C" becomes
                    // "E" and the menu item offers TurnOn; anything else becomes "C" and offers
                    // TurnOff.
                    if (deviceOnOff.equals("C")) {
                        deviceOnOff = "E";
                        nav1.setTitle(R.string.TurnOn);
                    } else {
                        deviceOnOff = "C";
                        nav1.setTitle(R.string.TurnOff);
                    }


                    MqttTimerStop();
                    SetModeSettings(mode);


                    // The displayed set point is taken from set, not from the incoming
                    // temperature.
                    txtSetDegree.setText(set + "°C");
                    // The stored degree comes from set, not from the message. The reported
                    // temperature degree2 only drives the progress bar, and with the default "00"
                    // this stores 0.
                    MainActivity.this.degree = Integer.valueOf(set);
                    SetProgressBar(degree2);
                } else if (tmp1.substring(0, 1).equals("T")) {
                    double degree1 = 0;
                    String degree = stringTokenizer.nextToken();
                    Double response = Double.valueOf(degree1);
                    Double degree2 = Double.valueOf(degree);
                    mode = stringTokenizer.nextToken();
                    String Counttime = stringTokenizer.nextToken();
                    // The timer start arrives as four digits and is reformatted as hours and
                    // minutes, so "0930" becomes "09:30". A token shorter than four characters
                    // throws StringIndexOutOfBoundsException.
                    Counttime = (Counttime.substring(0, 2)) + ":" + Counttime.substring(2, 4);
                    String timerRemaining = stringTokenizer.nextToken();
                    txtTimerRemaing.setTypeface(modStatic.getTypeface(MainActivity.this, "fontawesomewebfont.ttf"));
                    txtTimerRemaing.setText(getResources().getString(R.string.msgTimerIcon) + " " + timerRemaining + " \"");
                    String Status = stringTokenizer.nextToken();
                    String wifi = stringTokenizer.nextToken();

                    rssi = modStatic.getRssiLevel(getApplicationContext(), Integer.valueOf(wifi));
                    checkUser = stringTokenizer.nextToken();

                    lst_main.clear();

                    if (lstData.size() > 0) {
                        for (int i = 0; i < 4; i++) {
                            mainpagemodel.Location = lstData.get(0).LocationName;
                            mainpagemodel.Weather = "b";
                            mainpagemodel.User = modStatic.nameUser;
                            mainpagemodel.rssi = getResources().getString(R.string.msgQuality) + ": " + rssi;
                            mainpagemodel.manuelModeChange = Status;
                            lst_main.add(mainpagemodel);
                        }
                        mainPageAdaptor = new MainPageAdaptor(MainActivity.this, lst_main);
                        listmainpage.setAdapter(mainPageAdaptor);
                    }
                    if (Status.equals("0")) {
                        imgDeviceState.setVisibility(View.INVISIBLE);
                    } else if (Status.equals("1")) {
                        imgDeviceState.setVisibility(View.VISIBLE);
                    }

                    deviceResponse = "1";
                    MqttTimerStop();
                    // Only the first character of the mode is passed to the timer settings.
                    SetModeSettingsTimer(mode.substring(0, 1));

                    txtSetDegree.setText(set + "°C");
                    MainActivity.this.degree = Integer.valueOf(set);

                    SetProgressBar(degree2);
                }


            }

        }

    }

    private Intent intent = null;

    private String deviceOnOff = "0";

    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 0, 1 and 2 are handled the same way, and any other code goes to the
                // default Handler.
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Bundle.getBoolean returns false for a missing key, so a message without
                        // "status" also resets deviceResponse to "0".
                        Boolean stat = data.getBoolean("status");
                        if (!stat) {
                            deviceResponse = "0";
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
