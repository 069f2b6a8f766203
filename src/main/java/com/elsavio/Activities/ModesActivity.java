/*
 * Lets the user view and edit three temperature-and-fan presets, stored under the keys Home,
 * Outside and Sleep, plus a mode code "H" or "C", through a web API and a bound service. onCreate
 * starts GetParams, and its JSON reply goes to SetParams, which fills the radio groups, fan icons
 * and 0..100 seek bars and only then installs the listeners that copy seek positions back into the
 * shared params object. The save button reads the radio groups into the fan and mode fields and
 * runs PostAirConModes, which sends them with the params temperatures; a "1" reply then publishes
 * a message through the service. Messages reach the service through the service Messenger, which
 * is set only once the bind made in onStart has connected.
 */
package com.elsavio.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.MQTT.MQTTservice;
import com.elsavio.Main.MainActivity;
import com.elsavio.Model.ParamModel;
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

/**
 * Holds the view references, the loaded values and the service link shared by the button handler,
 * the listeners and the two AsyncTasks below.
 */
public class ModesActivity extends AppCompatActivity {

    /**
     * Fan icons for the three sections, each with low, medium, high and auto; both mode paths swap
     * them between the plain drawable set and the set whose names end in "sgk".
     */
    private ImageView imgHomeLow, imgHomeMid, imgHomeAuto, imgHomeHigh, imgOutLow, imgOutMid, imgOutHigh;
    private ImageView imgOutAuto, imgSleepLow, imgSleepMid, imgSleepHigh, imgSleepAuto;

    /**
     * Shared edit state: SetParams fills it from the server, the seek listeners overwrite Home,
     * Outside and Sleep as the bars move, and PostAirConModes reads those three temperatures from
     * here when saving.
     */
    ParamModel params = new ParamModel();

    /**
     * rb1..rb4 give the sleep fan, rb5..rb8 the outside fan and rb9..rb12 the home fan, each in
     * the order L, M, H, A; rb16 stands for mode "H" and rb17 for mode "C".
     */
    RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10, rb11, rb12, rb16, rb17;
    RadioGroup rg1, rg2, rg3, rg5;

    ProgressDialog pDialog;

    /**
     * Written by the AsyncTasks on their worker threads and read in onPostExecute; a field keeps
     * its last value until a later request overwrites it.
     */
    String resultPost, resultData;

    SeekBar seekHome, seekOutside, seekSleep;
    TextView txtHomeDegree, txtOutsideDegree, txtSleepDegree;

    /**
     * Fan and mode codes are set from the checked radio buttons on each save click, and airconMode
     * also from the rg5 listener; a field stays null while no button of its group has been
     * checked.
     */
    String location, homeFan, outsideFan, sleepFan, homeDegree, outsideDegree, sleepDegree, airconMode;

    /**
     * Null until onServiceConnected runs, so AskDevice and the two send helpers throw a
     * NullPointerException if called before the bind completes.
     */
    private Messenger service = null;
    /**
     * Passed as replyTo on every outgoing message so the service's answers come back to
     * ServiceHandler on this activity's looper.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());

    private PushReceiver pushReceiver;
    private IntentFilter intentFilter = null;

    /**
     * Bounds of the temperature range that the 0..100 seek position is scaled onto in the seek
     * listeners.
     */
    int seekMax = 30;
    int seekMin = 18;
    int step = 1;

    ArrayList<ParamModel> lst_params = null;

    /**
     * Binds views, registers the broadcast receiver, starts the service, installs the save handler
     * and, if a network is present, starts the initial load.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modes);

        imgHomeLow = findViewById(R.id.imgHomeLow);
        imgHomeMid = findViewById(R.id.imgHomeMedium);
        imgHomeHigh = findViewById(R.id.imgHomeHigh);
        imgHomeAuto = findViewById(R.id.imgHomeAuto);

        imgOutLow = findViewById(R.id.imgOutLow);
        imgOutMid = findViewById(R.id.imgOutMedium);
        imgOutHigh = findViewById(R.id.imgOutHigh);
        imgOutAuto = findViewById(R.id.imgOutauto);

        imgSleepLow = findViewById(R.id.imgSleepLow);
        imgSleepMid = findViewById(R.id.imgSleepMedium);
        imgSleepHigh = findViewById(R.id.imgSleepHigh);
        imgSleepAuto = findViewById(R.id.imgSleepAuto);

        Button btnSmartLoc = findViewById(R.id.btnSmartLocation);
        btnSmartLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SmartLocationActivity.class);
                startActivity(intent);
            }
        });

        txtHomeDegree = findViewById(R.id.txtHomeDegree);
        txtOutsideDegree = findViewById(R.id.txtOutsideDegreeAck);
        txtSleepDegree = findViewById(R.id.txtSleepDegree);

        seekHome = findViewById(R.id.seekHome);
        // The bars work in percent of the 18..30 range, not in degrees; SetParams and the seek
        // listeners convert between the two.
        seekHome.setMax(100);

        seekOutside = findViewById(R.id.seekOutside);
        seekOutside.setMax(100);

        seekSleep = findViewById(R.id.seekSleep);
        seekSleep.setMax(100);

        rg1 = findViewById(R.id.radioGroup);
        rb1 = findViewById(R.id.radioButton);
        rb2 = findViewById(R.id.radioButton2);
        rb3 = findViewById(R.id.radioButton3);
        rb4 = findViewById(R.id.radioButton4);

        rg2 = findViewById(R.id.radioGroup2);
        rb5 = findViewById(R.id.radioButton5);
        rb6 = findViewById(R.id.radioButton6);
        rb7 = findViewById(R.id.radioButton7);
        rb8 = findViewById(R.id.radioButton8);

        rg3 = findViewById(R.id.radioGroup3);
        rb9 = findViewById(R.id.radioButton9);
        rb10 = findViewById(R.id.radioButton10);
        rb11 = findViewById(R.id.radioButton11);
        rb12 = findViewById(R.id.radioButton12);

        rg5 = findViewById(R.id.radioGroup5);
        rb16 = findViewById(R.id.radioButton16);
        rb17 = findViewById(R.id.radioButton17);

        // This action string is the same one sent to the service as "intentname" in
        // onServiceConnected, so both sides agree on the broadcast name.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
        pushReceiver = new PushReceiver();
        registerReceiver(pushReceiver, intentFilter, null, null);

        // Starting the service here matters because onStart binds with flags 0, which connects
        // only to a service that already exists and does not create one.
        Intent startServiceIntent = new Intent(this, MQTTservice.class);
        startService(startServiceIntent);

        Button btnSave = findViewById(R.id.btnSaveParams);
        // Collects the edited values into the fields that PostAirConModes sends, refreshes the
        // home icons for the chosen mode and then posts.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The degree labels hold text such as "24°C", as written by SetParams and the seek
                // listeners.
                homeDegree = txtHomeDegree.getText().toString();
                outsideDegree = txtOutsideDegree.getText().toString();
                sleepDegree = txtSleepDegree.getText().toString();

                // Keeps only the text before the first "." (for example "24.5°C" gives "24"); an
                // empty label has no token, so nextToken would throw NoSuchElementException.
                StringTokenizer st = new StringTokenizer(homeDegree,".");
                homeDegree = st.nextToken();

                st = new StringTokenizer(outsideDegree,".");
                outsideDegree = st.nextToken();

                st = new StringTokenizer(sleepDegree,".");
                sleepDegree = st.nextToken();

                // A RadioGroup allows one checked button, so at most one of these four branches
                // runs and sets the sleep fan code.
                if (rb1.isChecked()) {
                    sleepFan = "L";
                }
                if (rb2.isChecked()) {
                    sleepFan = "M";
                }
                if (rb3.isChecked()) {
                    sleepFan = "H";
                }
                if (rb4.isChecked()) {
                    sleepFan = "A";
                }

                // Same mapping for the outside group, rb5..rb8 to L, M, H, A.
                if (rb5.isChecked()) {
                    outsideFan = "L";
                }
                if (rb6.isChecked()) {
                    outsideFan = "M";
                }
                if (rb7.isChecked()) {
                    outsideFan = "H";
                }
                if (rb8.isChecked()) {
                    outsideFan = "A";
                }

                // Same mapping for the home group, rb9..rb12 to L, M, H, A.
                if (rb9.isChecked()) {
                    homeFan = "L";
                }
                if (rb10.isChecked()) {
                    homeFan = "M";
                }
                if (rb11.isChecked()) {
                    homeFan = "H";
                }
                if (rb12.isChecked()) {
                    homeFan = "A";
                }

                // Unlike the rg5 listener, this path swaps only the four home icons and leaves the
                // outside and sleep icons as they were.
                if (rb17.isChecked()) {
                    airconMode = "C";
                    imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                    imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                    imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                    imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));
                }

                if(rb16.isChecked()){
                    airconMode = "H";
                    imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                    imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                    imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                    imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));
                }
                // The reply is judged in PostAirConModes.onPostExecute; without a network, nothing
                // is sent and only a toast is shown.
                if (modStatic.isInternetAvailable(ModesActivity.this)) {
                    new PostAirConModes("", "").execute();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // If this load does not run or fails, SetParams is never called, so the seek and mode
        // listeners are never installed and params keeps the values it was created with.
        if (modStatic.isInternetAvailable(this)) {
            new GetParams("", "").execute();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flags 0 means no auto-create, so this relies on the startService call in onCreate having
        // already started the service.
        bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onStart; the service Messenger keeps its old value after
        // unbinding.
        unbindService(serviceConnection);
    }

    /**
     * On connect, wraps the binder in a Messenger and sends message 0 carrying the broadcast
     * action name, with serviceHandler as the reply target.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {

            service = new Messenger(iservice);

            Bundle bundle = new Bundle();
            String receiver = "com.rfesoft.www.clientprocess.MQTT.PushReceived";
            bundle.putCharSequence("intentname", receiver);
            // Message codes used with the service in this activity: 0 registers the broadcast
            // name, 1 subscribes to a topic and 2 publishes a message to a topic.
            Message msg = Message.obtain(null, 0);
            msg.setData(bundle);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Handles replies to codes 0, 1 and 2 alike; any other code goes to the default Handler
     * behaviour.
     */
    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if (data != null) {

                        // getBoolean returns false when the key is absent, so a reply without
                        // "status" also leads to the toast below.
                        boolean status = data.getBoolean("status");
                        if (!status) {

                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the activity is in the foreground and unregistered in onPause, so the
        // two calls stay paired across pause and resume.
        registerReceiver(pushReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pushReceiver);
    }

    /**
     * Registered for the push action named in onCreate; onReceive takes no action on the intent it
     * gets.
     */
    public class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Publishes val to the topic held in modStatic.EspID using message code 2; the service must
     * already be connected.
     */
    public void AskDevice(String val) {
        addPublishButtonListener(modStatic.EspID, val);
    }

    /**
     * Asks the service to subscribe to the given topic using message code 1, with replies sent to
     * serviceHandler.
     */
    private void addSubscribeButtonListener(String topic) {
        Bundle data = new Bundle();
        data.putCharSequence("topic", topic);
        Message msg = Message.obtain(null, 1);
        msg.setData(data);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends code 2 with the topic and message text in the Bundle; a RemoteException is only
     * printed, and the caller is not told.
     */
    private void addPublishButtonListener(String topic, String data) {
        Bundle mdata = new Bundle();
        mdata.putCharSequence("topic", topic);
        mdata.putCharSequence("message", data);
        Message msg = Message.obtain(null, 2);
        msg.setData(mdata);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the GET reply as a JSON array and applies each object to the screen in turn, so with
     * several objects the last one wins and an empty array changes nothing. A missing key throws
     * JSONException, which stops processing quietly and keeps whatever was already applied.
     */
    @SuppressLint("ResourceType")
    public void SetParams(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            lst_params = new ArrayList<ParamModel>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    // getString throws instead of returning null for a missing key, so the
                    // switches below never receive a null code.
                    params.Home = jsonData.getString("Home");
                    params.HomeFan = jsonData.getString("HomeFan");
                    params.Outside = jsonData.getString("Outside");
                    params.OutsideFan = jsonData.getString("OutsideFan");
                    params.Sleep = jsonData.getString("Sleep");
                    params.SleepFan = jsonData.getString("SleepFan");
                    params.Location = jsonData.getString("Location");
                    params.AirConMode = jsonData.getString("AirConMode");

                    // A code other than A, L, M or H matches no case and leaves that group's
                    // current selection unchanged.
                    switch (params.HomeFan) {
                        case "A": {
                            rb12.setChecked(true);
                            break;
                        }
                        case "L": {
                            rb9.setChecked(true);
                            break;
                        }
                        case "M": {
                            rb10.setChecked(true);
                            break;
                        }
                        case "H": {
                            rb11.setChecked(true);
                            break;
                        }
                    }
                    switch (params.OutsideFan) {
                        case "A": {
                            rb8.setChecked(true);
                            break;
                        }
                        case "L": {
                            rb5.setChecked(true);
                            break;
                        }
                        case "M": {
                            rb6.setChecked(true);
                            break;
                        }
                        case "H": {
                            rb7.setChecked(true);
                            break;
                        }
                    }
                    switch (params.SleepFan) {
                        case "A": {
                            rb4.setChecked(true);
                            break;
                        }
                        case "L": {
                            rb1.setChecked(true);
                            break;
                        }
                        case "M": {
                            rb2.setChecked(true);
                            break;
                        }
                        case "H": {
                            rb3.setChecked(true);
                            break;
                        }
                    }

                    // These setChecked calls run before the rg5 listener is installed on the first
                    // object, so they do not fire it, and airconMode stays unset until the user
                    // changes the mode or saves.
                    switch (params.AirConMode) {
                        case "H": {
                            rb16.setChecked(true);
                            imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                            imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                            imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                            imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));

                            imgOutLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                            imgOutMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                            imgOutHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                            imgOutAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));

                            imgSleepLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                            imgSleepMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                            imgSleepHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                            imgSleepAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));
                            break;
                        }
                        case "C": {
                            rb17.setChecked(true);
                            imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                            imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                            imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                            imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));

                            imgOutLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                            imgOutMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                            imgOutHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                            imgOutAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));

                            imgSleepLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                            imgSleepMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                            imgSleepHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                            imgSleepAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));
                            break;
                        }
                    }


                    // Installed only after the loaded mode has been applied; any later change in
                    // rg5 sets airconMode and swaps all twelve icons to match.
                    rg5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (rb16.isChecked()) {
                                airconMode = "H";
                                imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                                imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                                imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                                imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));

                                imgOutLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                                imgOutMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                                imgOutHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                                imgOutAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));

                                imgSleepLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1));
                                imgSleepMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2));
                                imgSleepHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3));
                                imgSleepAuto.setImageDrawable(getResources().getDrawable(R.drawable.fana));
                            }

                            if(rb17.isChecked()){
                                airconMode = "C";
                                imgHomeLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                                imgHomeMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                                imgHomeHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                                imgHomeAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));

                                imgOutLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                                imgOutMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                                imgOutHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                                imgOutAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));

                                imgSleepLow.setImageDrawable(getResources().getDrawable(R.drawable.fan1sgk));
                                imgSleepMid.setImageDrawable(getResources().getDrawable(R.drawable.fan2sgk));
                                imgSleepHigh.setImageDrawable(getResources().getDrawable(R.drawable.fan3sgk));
                                imgSleepAuto.setImageDrawable(getResources().getDrawable(R.drawable.fanasgk));
                            }
                        }
                    });

                    // A non-numeric temperature throws NumberFormatException, which the
                    // JSONException catch below does not cover.
                    int inpt1 = Integer.valueOf(params.Home);
                    int inpt2 = Integer.valueOf(params.Outside);
                    int inpt3 = Integer.valueOf(params.Sleep);

                    // Map 18..30 °C onto the 0..100 seek bar range
                    double pv = ((inpt1 - 18) * 100) / 12;
                    // The integer division runs before the value becomes a double; for example 25
                    // gives (7*100)/12 = 700/12 = 58, so the bar shows 58.
                    double pv2 = ((inpt2 - 18) * 100) / 12;
                    double pv3 = ((inpt3 - 18) * 100) / 12;

                    // On the first object the seek listeners do not exist yet, so these calls
                    // leave params as loaded; with a later object, the listeners from the earlier
                    // one fire and rewrite params from the new progress.
                    seekHome.setProgress((int) pv);
                    seekOutside.setProgress((int) pv2);
                    seekSleep.setProgress((int) pv3);

                    // The labels show the server value exactly, even though the bar position was
                    // rounded down when it was scaled.
                    txtHomeDegree.setText(params.Home + "°" + "C");
                    txtOutsideDegree.setText(params.Outside + "°" + "C");
                    txtSleepDegree.setText(params.Sleep + "°" + "C");

                    // Fires on both user drags and programmatic setProgress calls, since the
                    // fromUser flag is ignored, and keeps the label and params.Home in step with
                    // the bar.
                    seekHome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                            // Scales progress back to degrees and truncates; for example 58 gives
                            // 58*12/100 + 18 = 24.96, shown as 24, so a loaded 25 becomes 24 once
                            // this listener runs, while 0 gives 18 and 100 gives 30.
                            double deger = ((double) i * (seekMax - seekMin) / 100) + 18;

                            int deger2 = (int) deger;
                            txtHomeDegree.setText(String.valueOf(deger2) + "°" + "C");

                            params.Home = String.valueOf(deger2);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Same conversion for the outside bar, written to params.Outside.
                    seekOutside.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                            double deger = ((double) i * (seekMax - seekMin) / 100) + 18;

                            int deger2 = (int) deger;
                            txtOutsideDegree.setText(String.valueOf(deger2) + "°" + "C");

                            params.Outside = String.valueOf(deger2);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Same conversion for the sleep bar, written to params.Sleep.
                    seekSleep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                            double deger = ((double) i * (seekMax - seekMin) / 100) + 18;

                            int deger2 = (int) deger;
                            txtSleepDegree.setText(String.valueOf(deger2) + "°" + "C");

                            params.Sleep = String.valueOf(deger2);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }
        } catch (JSONException je) {
        }
    }

    /**
     * Shows a non-cancelable progress dialog, fetches the stored settings with an authorized GET
     * on a worker thread, and hands the body to SetParams on the main thread.
     */
    public class GetParams extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetParams(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ModesActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The client ID is appended directly to the base URL, so modStatic.urlGetParamsApi
                // has to end in a form that accepts "ClientID=".
                URL url = new URL(modStatic.urlGetParamsApi + "ClientID=" + modStatic.EspID);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Sends modStatic.access_token as a Bearer token; modStatic.timeout sets both the
                // connect and read limits.
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    // Lines are joined without separators, which is harmless for a JSON body.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) sb.append(line);
                    in.close();
                    resultData = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                // After a failure resultData keeps its earlier value, null on the first load, so
                // onPostExecute normally shows the warning.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            pDialog.dismiss();
            // A body of exactly "0" is treated as a server-side failure, the same as no body at
            // all.
            if (resultData == null || resultData.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.mgsErrParams), ModesActivity.this);
            } else {
                SetParams(resultData);
            }
        }
    }

    /**
     * Builds the settings JSON and posts it through modStatic.makeRequest on a worker thread, then
     * shows the outcome; no progress dialog is shown during the request.
     */
    public class PostAirConModes extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        PostAirConModes(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();
            try {
                // Temperatures come from the params object kept current by the seek listeners, not
                // from the degree labels read in the save handler.
                jsonObject.put("EspID", modStatic.EspID);
                jsonObject.put("Home", ModesActivity.this.params.Home);
                jsonObject.put("HomeFan", homeFan);
                jsonObject.put("Outside", ModesActivity.this.params.Outside);
                jsonObject.put("OutsideFan", outsideFan);
                jsonObject.put("Sleep", ModesActivity.this.params.Sleep);
                jsonObject.put("SleepFan", sleepFan);
                jsonObject.put("AirConMode", airconMode);

                // Any exception from building the JSON or from the request is swallowed here,
                // leaving resultPost unchanged.
                resultPost = modStatic.makeRequest(modStatic.urlSetParamsApi, jsonObject.toString());

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {

            // Null or "0" means failure; "1" means saved; any other reply shows nothing at all.
            if (resultPost == null || resultPost.equals("0")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr), ModesActivity.this);
            } else if (resultPost.equals("1")) {
                // Publishes this fixed command to the device topic; this needs the service bind to
                // have completed, or the send throws.
                AskDevice("SENDC$0$0$S");
                AlertDialog.Builder sucsess = new AlertDialog.Builder(ModesActivity.this);
                sucsess.setTitle(R.string.Warning);
                sucsess.setIcon(R.mipmap.ic_launcher);
                sucsess.setMessage(R.string.msgSave);
                sucsess.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Confirming the success dialog opens MainActivity and finishes this
                        // screen, so Back does not return to it.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog dialogo1 = sucsess.create();
                dialogo1.show();
            }
        }
    }
}
