/*
 * Runs the main air-conditioner screen. It fetches the device, its latest reading and its user
 * list over HTTP, sends commands to the device through a bound MQTT service, and redraws the
 * temperature, mode and fan from the replies. GetDevice feeds SetParam and then starts GetData for
 * SetData, while GetUsers feeds Setusers. Together they fill shared state such as setdegree,
 * lstData, lst_users and modStatic.EspID, which the button handlers later read. Commands leave as
 * Messenger messages and replies arrive as broadcasts in PushReceiver. An 8-second timer keeps
 * polling, and fab, up and down do nothing until a reply sets deviceResponse to "1".
 */
package com.elsavio.Main;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Activities.AirConditionerActivity;
import com.elsavio.Activities.HomesActivity;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.ModesActivity;
import com.elsavio.Activities.Process.selectwlan;
import com.elsavio.Activities.ProgramDaysActivity;
import com.elsavio.Activities.ReportsActivity;
import com.elsavio.Activities.SettingsActivity;
import com.elsavio.Activities.WeatherActivity;
import com.elsavio.Adaptors.MainPageAdaptor;
import com.elsavio.Database.Database;
import com.elsavio.Gps.GoogleService;
import com.elsavio.Help.HelpActivity;
import com.elsavio.MQTT.MQTTservice;
import com.elsavio.Model.AirCondsModel;
import com.elsavio.Model.Datas;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import com.elsavio.Model.WeatherModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import com.google.firebase.iid.FirebaseInstanceId;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle splits the work across callbacks. onCreate builds views, sheets and listeners and
 * starts the first fetches. onStart binds the MQTT service. onResume registers PushReceiver,
 * starts the service and creates the polling timer. onPause and onStop cancel the timer,
 * unregister the receiver and unbind. Most state sits in package-private fields that several
 * handlers read and write in turn, so the order in which handlers run decides what is sent and
 * shown.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds the "resultData" extra of the launching intent. When it is non-null, onCreate and
     * every onResume parse the passed strings with SetParam and SetData instead of running
     * GetDevice, so no fresh device data is fetched while this activity lives.
     */
    Object controlMain;



    /**
     * Manual set-point in whole degrees. btnUp and btnDown keep it between 18 and 30. Heat and
     * cold raise values below 18 to 24 and 18. PushReceiver overwrites it with
     * Integer.valueOf(set), so after an off report ("00") it becomes 0 until the next button press
     * raises it.
     */
    private int degree = 18;
    /**
     * Heat or cold choice for the code key built by up and down: 0 gives the letter H and 1 gives
     * C, and any other value falls back to H. Heat, cold and off set it directly, and
     * SetModeSettings sets it from the fourth character of a manual mode code.
     */
    int durum = 0;
    int temperature = 0;
    /**
     * Makes btnUp and btnDown subscribe to EspID + "/Data" only on the first press. It is never
     * reset here, so later presses rely on the subscription that AskDevice renews on every poll.
     */
    int subControl = 0;


    ArrayList<AirCondsModel> lstAirConds = null;
    /**
     * Supplies the HeatMode and ColdMode values copied into mod whenever a heat or cold key is
     * built.
     */
    AirCondsModel AirConds = new AirCondsModel();



    /**
     * Per-mode settings taken from the device JSON in SetParam: ev, disari, uyku and konum hold
     * set-point or mode strings, kapali is always "00", hcMode is the H/C letter, and the three
     * fan fields hold L, M, H or A. Mode buttons, KlimaDurum, OpenLocation and both
     * SetModeSettings methods read them.
     */
    SetDegreeModel setdegree = new SetDegreeModel();


    private static final int UPDATE_TIME = 50;
    private static final int SLOW_SPEED = 1;
    private static final int FAST_SPEED = 2;


    /**
     * Bottom list that shows four rows built from mainpagemodel. It is rebuilt with a new
     * MainPageAdaptor after SetData, after each device message and after a poll that got no reply.
     */
    ListView listmainpage;








    /**
     * Shows the active set-point followed by "°C". It is filled from set or degree, or with "00°C"
     * for off codes.
     */
    private TextView txtSetDegree;

    private TextView txtNavHeaderMail;

    Geocoder geocoder;

    private BottomSheetBehavior mBottomSheetBehavior;

    SharedPreferences mPref;
    SharedPreferences.Editor medit;





    private PushReceiver pushReceiver;


    private String deviceResponse = "0";

    private Intent intent = null;

    private String DeviceTimer = "";
    private String timerStartMode = "";
    private String timerStopMode = "";

    /**
     * Profile picture in the drawer header, decoded from base64 in SetParam.
     */
    ImageView imgProfilPhoto;
    TextView text;
    /**
     * txtProgress shows the whole-degree part of the reported temperature and txtOndalik the first
     * decimal digit, both written by SetProgressBar.
     */
    TextView txtOndalik;
    /**
     * Remaining-time label for timer mode. It stays invisible except after SetModeSettingsTimer
     * and is filled by the T branch of PushReceiver.
     */
    TextView txtTimerRemaing;
    Toolbar toolbar;
    TextView txtProgress;

    Button fab;
    Button btnBack;
    Button btnDown;
    Button btnUp;
    Button btnFan;

    Button btnHeat;
    Button btnCold;
    Button btnTimer;
    Button btnOff;
    Button btnModesDown;
    Button btnmanuelModesDown;
    ImageView imageAirConditionIcon;

    /**
     * Icon-font text whose color marks the active mode (home, outside, sleep, program, location,
     * timer, manual or the purple style).
     */
    TextView txtHomeImg;
    ImageView img20;
    ImageView img19;
    CoordinatorLayout layout;
    /**
     * Circular progress bar for the current temperature. SetProgressBar rotates it by -90 degrees
     * and animates it, and each mode swaps in its own progress drawable.
     */
    ProgressBar pbMain;



    /**
     * Rows of the stored client from Database.ListClient. Only the first row is read, to take its
     * userID into modStatic.user_id.
     */
    ArrayList<HashMap<String, String>> user;
    /**
     * Last field of a device message: the user number the device reports. Both SetModeSettings
     * methods compare it with setUser to pick styling, and use it as an index into lst_users.
     */
    String checkUser;
    String crcCheck;
    /**
     * Last command string built. Handlers overwrite it before every publish, and OpenLocation
     * publishes whatever it holds if setdegree.konum matches none of its cases.
     */
    String sendValue;
    String resultCodes;
    String resultAirConds;
    String maxTemp;
    String lrc;
    /**
     * Code key for the database lookup, made of degree, H or C, and the fan letter. For example
     * 24, heat and medium fan give "24HM".
     */
    String Degree;

    /**
     * Progress dialog shown by PostLogOut while the logout request runs.
     */
    ProgressDialog pDialog;

    /**
     * Value the progress bar stands at. Both the main thread and SetProgressBar worker threads
     * read and write it, and it survives between calls, so each animation starts from where the
     * last one stopped.
     */
    int progressStatus = 0;

    int progress = 0;

    /**
     * Target bar value for the current SetProgressBar call: twice the whole degrees, clamped to
     * 0..100.
     */
    int prg = 0;

    /**
     * Direction for doSomeWork: positive steps up, negative steps down, and zero jumps straight to
     * tTemp * 2.
     */
    int diff = 0;

    /**
     * Last mode string from a device message, "" until the first D or T message arrives. The fan
     * button parses characters 1-4 of it, and KlimaDurum treats "CL", "PK" and "GK" as off.
     */
    String mode = "";

    /**
     * Raw JSON of the last-data and device requests, or the intent extras when controlMain is set.
     * GetData and GetDevice overwrite them in the background and parse them in onPostExecute.
     */
    private String resultData = "";
    private String resultDataDevice = "";

    // bilgileri tutan arraylist
    ArrayList<Datas> lstData = new ArrayList<>();


    NavigationView navigationView;
    /**
     * Row model written before each list rebuild and handed to MainPageAdaptor through lst_main.
     * It starts as one instance created with the activity.
     */
    MainPageModel mainpagemodel = new MainPageModel();
    ArrayList<MainPageModel> lst_main = null;
    MainPageAdaptor mainPageAdaptor;

    /**
     * Users of the device, null until the first Setusers run and replaced by a new list on every
     * run. Each entry's UserNumbers is 0 for role "User" and 1 otherwise, and both SetModeSettings
     * methods use those numbers as list indexes.
     */
    ArrayList<UserModel> lst_users;
    protected LocationManager locationManager;

    /**
     * Sheet with the manual controls (heat, cold, fan, timer, off, back). It is shown from
     * btnManuel and closed by btnBack or btnmanuelModesDown.
     */
    BottomSheetDialog bottomSheetDialogFragmentMan;

    /**
     * Sheet with the mode choices (manual, home, outside, sleep, program, location), shown by fab.
     */
    BottomSheetDialog bottomSheetDialogFragment;

    /**
     * Once the MQTT service is bound, this sends a registration message that carries the same
     * action string intentFilter and PushReceiver use, with serviceHandler as reply address.
     * Subscribes and publishes only work after this callback has set service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.this.service = new Messenger(service);
            Bundle bundle = new Bundle();
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            // Message codes used with the service in this class are 0 for registration, 1 for
            // subscribe and 2 for publish. ServiceHandler expects replies under the same codes.
            Message message = Message.obtain(null, 0);
            message.setData(bundle);
            message.replyTo = serviceHandler;
            try {
                // A RemoteException here is swallowed, so a service that dies during registration
                // leaves no registration behind until the next bind.
                MainActivity.this.service.send(message);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Messenger to the bound service, null until onServiceConnected. addSubscribeButtonListener
     * and addPublishButtonListener call send on it, so they need the binding to be in place first.
     */
    private Messenger service = null;

    /**
     * Reply channel handed to the service in every message's replyTo.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());

    private IntentFilter intentFilter = null;

    /**
     * Created on the main thread with the activity, so the Runnables that SetProgressBar's worker
     * thread posts here run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Whole degrees of the reading the worker last animated. onResume resets it to 0, and
     * doSomeWork uses it only when diff is 0.
     */
    private int tTemp = 0;

    /**
     * Shown when a device message carries Status "1" and hidden for "0". Any other value leaves it
     * as it was.
     */
    private ImageView imgDeviceState;


    /**
     * Receives location broadcasts while location mode is active. It marks the receiver as
     * registered and parses latitude and longitude from string extras. A missing extra makes
     * Double.valueOf throw NullPointerException inside onReceive.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiver=1;
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }
    /**
     * Single receiver instance created in onCreate. onStart, onResume and OpenLocation register
     * it, and the mode handlers, timer, logout and SetModeSettings unregister it when receiver is
     * 1.
     */
    private broadcastReceiver broreceive;
    /**
     * Polling timer, replaced by a new one on each resume with internet. Handlers call cancel()
     * and start() on it to restart the countdown after a command.
     */
    private CountDownTimer dataTimer;

    /**
     * Ten-second window for a device reply. It holds only the timer from the latest
     * MqttTimerStart.
     */
    private CountDownTimer scanTimer;

    /**
     * set is the set-point text shown with "°C". It starts as "00", and PushReceiver turns it into
     * degree with Integer.valueOf, so it must hold digits whenever a device message arrives.
     */
    String dataSbt = "88";
    String mod = "00";
    String set = "00";
    String remaininTime = "";

    /**
     * True when the GPS provider is enabled, or, failing that, the network provider. When both are
     * off, OpenLocation asks the user to enable location.
     */
    boolean GpsStatus = false;

    Double lat;
    /**
     * The chained assignment sets lat and longitute to 0.0. Zero counts as "no fix yet", so
     * OpenLocation then checks both permissions before starting the location service.
     */
    Double longitute = lat = 0.0;

    /**
     * 1 while broreceive is registered and the location service runs for location mode. Every
     * other mode path checks it before unregistering, because unregistering a receiver that is not
     * registered throws.
     */
    int receiver = 0;
    String havaIcon;

    /**
     * Code parts from the database row for the current Degree key: dataformatDBA holds "markstart"
     * and dataFormatA the "dataformat" value. They are sent in that order and keep their old
     * values when a lookup finds no row.
     */
    String dataFormatA = "";
    String dataformatDB = "";
    String dataformatDBA = "";
    /**
     * Fan speed index 0..3, mapped to A, L, M and H in the code key. The fan button cycles it, and
     * SetModeSettings syncs it from the device only for this user's manual codes.
     */
    int FanDurum = 0;



    /**
     * Delays drawer menu actions by 250 ms so the drawer can close first. Clearing its queue drops
     * a selection that has not run yet.
     */
    private final Handler mDrawerHandler = new Handler();

    /**
     * Raw JSON of the user list. It stays "" when the request fails, and Setusers then ends with
     * an empty lst_users.
     */
    String resultDataA = "";
    /**
     * This user's number as text ("0" or "1"), found by matching modStatic.name in Setusers or
     * userChanger. Until a match, it is "", and Integer.valueOf("") throws NumberFormatException,
     * which the catch of each SetModeSettings method absorbs.
     */
    String setUser = "";
    /**
     * Set by SetData when the device mode contains "G". The next Setusers then calls OpenLocation
     * once and clears it.
     */
    Boolean openLoc = false;
    /**
     * Letter the TurnOff menu item sends on its next tap. SetData and PushReceiver set it to "E"
     * when the device reports "C", and to "C" otherwise, and each tap flips it.
     */
    private String deviceOnOff = "0";



    /**
     * Handles the service's replies to register, subscribe and publish. Only a reply whose status
     * is false changes anything, by marking the device as not responding.
     */
    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                case 1:
                case 2:
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        // Bundle.getBoolean returns false for a missing key, so a reply without
                        // "status" also sets deviceResponse to "0".
                        Boolean status = bundle.getBoolean("status");
                        if(!status){
                            deviceResponse = "0";
                        }
                    }
                    break;
                default:
                    // Codes other than 0-2 go to the default Handler processing.
                    super.handleMessage(message);
                    break;
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();

        // Default preferences and their editor are opened here. No value is read or written
        // through them in the code shown.
        mPref= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        medit=mPref.edit();

        geocoder = new Geocoder(this, Locale.getDefault());
        // Only the first stored client row is read. A non-empty userID replaces modStatic.user_id,
        // which GetDevice uses to build its request URL.
        user = new Database(getApplicationContext()).ListClient();
        if (user.size() > 0) {
            for (int i = 0; i < 1; i++) {
                HashMap<String, String> client = user.get(i);

                String UserID = client.get("userID");

                if (!UserID.equals("")) {
                    modStatic.user_id =UserID;
                }
            }
        }

        imageAirConditionIcon = (ImageView) findViewById(R.id.imageAirConditionIcon);
        // Both the active icon and the device-state marker start hidden and are shown once a mode
        // or a device message arrives.
        imageAirConditionIcon.setVisibility(View.INVISIBLE);

        img19 = (ImageView) findViewById(R.id.imageView19);
        img20 = (ImageView) findViewById(R.id.imageView20);

        listmainpage = (ListView) findViewById(R.id.lstbottom);

        txtSetDegree = (TextView) findViewById(R.id.txtSetDegree);

        lst_main = new ArrayList<>();
        txtHomeImg = (TextView) findViewById(R.id.txtHomeImg);
        txtHomeImg.setTypeface(modStatic.getTypeface(this,"fontawesomewebfont.ttf"));
        imgDeviceState = (ImageView) findViewById(R.id.imgDeviceState);
        imgDeviceState.setVisibility(View.INVISIBLE);

        btnDown = (Button) findViewById(R.id.btndown);
        btnUp = (Button) findViewById(R.id.btnUp);
        txtTimerRemaing = (TextView) findViewById(R.id.txtTimerRemaing);
        txtTimerRemaing.setText("");
        txtTimerRemaing.setVisibility(View.INVISIBLE);
        // Up and down stay hidden until manual mode is chosen or the device reports a manual code.
        UpDownInVisible();

        // Mode sheet with a transparent window background, so only the inflated layout is visible.
        bottomSheetDialogFragment = new BottomSheetDialog(MainActivity.this,R.style.AppTheme_PopupOverlay);
        bottomSheetDialogFragment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomdrawer,null);

        bottomSheetDialogFragment.setContentView(bottomSheetView);

        // The behavior belongs to the container that BottomSheetDialog wraps around the content,
        // so it can only be read after setContentView. Before that, getParent() returns null.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A 200 dp peek height converted to pixels for this screen. On a density-3 display that is
        // 600 px.
        behavior.setPeekHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics()));
        bottomSheetDialogFragment.setCanceledOnTouchOutside(true);

        // Manual sheet built the same way as the mode sheet. Its initial state is not set here,
        // and both sheets close on a touch outside them.
        bottomSheetDialogFragmentMan = new BottomSheetDialog(MainActivity.this,R.style.AppTheme_PopupOverlay);
        bottomSheetDialogFragmentMan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View bottomSheetViewMan = getLayoutInflater().inflate(R.layout.bottommanueldrawer,null);
        bottomSheetDialogFragmentMan.setContentView(bottomSheetViewMan);

        BottomSheetBehavior behaviorMan = BottomSheetBehavior.from((View) bottomSheetViewMan.getParent());
        behaviorMan.setPeekHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics()));
        bottomSheetDialogFragmentMan.setCanceledOnTouchOutside(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Filter for the push action. It is rebuilt and registered with a fresh PushReceiver in
        // onResume, so the objects made here are replaced before they are used.
        intentFilter =new IntentFilter();
        intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
        pushReceiver = new PushReceiver();
        broreceive = new broadcastReceiver();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Syncs the drawer icon with the drawer state and opens or closes the drawer from the
        // toolbar.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        TextView navtxt = (TextView) hView.findViewById(R.id.txtNavHeader);
        txtNavHeaderMail = (TextView) hView.findViewById(R.id.txtNavHeaderMail);
        // The drawer header shows modStatic.name and modStatic.username as they are when the
        // screen is created.
        navtxt.setText(modStatic.name);
        txtNavHeaderMail.setText(modStatic.username);

        btnModesDown = (Button) bottomSheetView.findViewById(R.id.btnModesDown);
        btnModesDown.setTypeface(modStatic.getTypeface(getApplicationContext(),"fontawesomewebfont.ttf"));


        txtProgress = (TextView)findViewById(R.id.txtProgress);
        txtOndalik = (TextView)findViewById(R.id.txtOndalik);
        pbMain = (ProgressBar) findViewById(R.id.pbMain);
        fab = (Button) findViewById(R.id.fab);

        // The temperature bar is visible from the start and is filled by SetProgressBar once data
        // arrives.
        pbMain.setVisibility(View.VISIBLE);

        toolbar.setTitle(R.string.Homes);

        // getStringExtra returns null when the extra is absent. In that case device data is
        // fetched here when online, and a connection warning is shown otherwise.
        controlMain = intent.getStringExtra("resultData");
        if(controlMain != null){
            resultData = intent.getStringExtra("resultData");
            resultDataDevice = intent.getStringExtra("resultDataDevice");
        }
        else{
            if(modStatic.isInternetAvailable(getApplicationContext())){
                // GetDevice parses its result with SetParam and only then starts GetData, so
                // SetData runs after modStatic.EspID has been set from the device list.
                GetDevice task = new GetDevice("","");
                task.execute();
            }
            else{
                modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.msgconnection),this);
            }
        }

        // Runs alongside GetDevice, online or not. Its URL uses whatever modStatic.EspID holds
        // when the background work starts.
        GetUsers task = new GetUsers("","");
        task.execute();

        btnCold=(Button)bottomSheetViewMan.findViewById(R.id.btnCold);

        btnFan=(Button)bottomSheetViewMan.findViewById(R.id.btnFanState);
        btnOff=(Button)bottomSheetViewMan.findViewById(R.id.btnOff);
        btnBack=(Button)bottomSheetViewMan.findViewById(R.id.btnBack);
        btnTimer=(Button)bottomSheetViewMan.findViewById(R.id.btnTimer);

        // Swaps the manual sheet back to the mode sheet without sending anything.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialogFragmentMan.dismiss();
                bottomSheetDialogFragment.show();
            }
        });

        btnHeat=(Button)bottomSheetViewMan.findViewById(R.id.btnHeat);
        // Heat in manual mode shows the heating icon, builds a heat code key, looks up its code in
        // the database, and sends the user selection, the manual-mode switch and the code, in that
        // order.
        btnHeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() followed by start() restarts the 8-second countdown, so the next
                // automatic poll comes a full period after this command.
                dataTimer.cancel();
                dataTimer.start();

                mod=AirConds.HeatMode;
                img20.setVisibility(View.INVISIBLE);
                imageAirConditionIcon.setVisibility(View.VISIBLE);
                imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                // A degree below 18, for example 0 after an off report, starts heating at 24
                // instead.
                if(degree<18) {
                    degree = 24;
                }
                // For degree 24 and FanDurum 2 the switch below completes the key as "24HM".
                // FanDurum values outside 0..3 fall back to "A".
                Degree = String.valueOf(degree)+"H";
                durum = 0;

                switch (FanDurum){
                    case 0:
                        Degree+="A";
                        break;
                    case 1:
                        Degree+="L";
                        break;
                    case 2:
                        Degree+="M";
                        break;
                    case 3:
                        Degree+="H";
                        break;
                    default:
                        Degree+="A";
                }

                // Uses only the first matching row. If no row matches, the previous dataformat and
                // markstart stay in the fields and are sent with the new key.
                ArrayList<HashMap<String,String>> degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                if(degreeList.size()>0){
                    for(int i=0;i<1;i++){
                        HashMap<String,String> map = degreeList.get(i);
                        dataformatDB = map.get("dataformat");
                        dataformatDBA = map.get("markstart");
                    }
                }
                dataFormatA = dataformatDB;

                // userChanger publishes the user selection ("C$...") before the mode commands that
                // follow.
                userChanger();

                addPublishButtonListener(modStatic.EspID,"SET$0$0$M");
                // With markstart "X" and dataformat "Y" this gives "SEND$0$24HM$XY": mode 0, the
                // key, then both code parts joined.
                sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;
                // Starts the 10-second reply window and publishes. If no device message arrives in
                // time, deviceResponse falls back to "0".
                AskDeviceManuel(sendValue);
            }
        });

        // Off shows the passive icon in img20, hides the active and fan icons, and publishes
        // "SET$0$0$K".
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();

                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                img20.setVisibility(View.VISIBLE);
                img19.setVisibility(View.INVISIBLE);
                img20.setImageResource(R.drawable.klimapasif);

                // Resets durum to 0, so the next up or down press builds a heat key.
                durum = 0;
                sendValue="SET$0$0$K";
                AskDeviceManuel(sendValue);
            }
        });

        // Cold works like heat, but raises degrees below 18 only to 18 and sets durum to 1 so up
        // and down keep building C keys.
        btnCold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();

                mod=AirConds.ColdMode;
                img20.setVisibility(View.INVISIBLE);
                imageAirConditionIcon.setVisibility(View.VISIBLE);
                imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                if(degree<18) {
                    degree = 18;
                }
                Degree = String.valueOf(degree)+"C";
                durum = 1;

                switch (FanDurum){
                    case 0:
                        Degree+="A";
                        break;
                    case 1:
                        Degree+="L";
                        break;
                    case 2:
                        Degree+="M";
                        break;
                    case 3:
                        Degree+="H";
                        break;
                    default:
                        Degree+="A";
                }

                ArrayList<HashMap<String,String>> degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                if(degreeList.size()>0){
                    for(int i=0;i<1;i++){
                        HashMap<String,String> map = degreeList.get(i);
                        dataformatDB = map.get("dataformat");
                        dataformatDBA = map.get("markstart");
                    }
                }
                dataFormatA = dataformatDB;

                userChanger();

                addPublishButtonListener(modStatic.EspID,"SET$0$0$M");
                sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;
                AskDeviceManuel(sendValue);
            }
        });

        // Steps the fan speed and, in a manual mode, resends the code for the current degree with
        // the new speed.
        btnFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();

                if (degree < 18) {
                    degree = 18;
                }

                // Cycles 0 → 1 → 2 → 3 → 0, which maps to A, L, M, H.
                FanDurum++;
                if(FanDurum>3){
                    FanDurum=0;
                }
                // With no device mode known yet, only FanDurum changes and nothing is sent.
                if (mode.equals("")){

                }
                else if(mode.contains("M")){
                    // Characters 1-2 of a manual code hold the degree or "CL". "CL" returns early,
                    // after FanDurum has already moved on.
                    if(mode.substring(1,3).equals("CL")){
                        return;
                    }
                    else if(mode.substring(3,4).equals("H")){
                        mod=AirConds.HeatMode;
                        Degree = String.valueOf(degree)+"H";

                        imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                        img19.setVisibility(View.VISIBLE);

                        switch (FanDurum) {
                            case 0:
                                img19.setImageResource(R.drawable.fana);
                                Degree += "A";
                                break;

                            case 1:
                                img19.setImageResource(R.drawable.fan1);
                                Degree += "L";
                                break;

                            case 2:
                                img19.setImageResource(R.drawable.fan2);
                                Degree += "M";
                                break;

                            case 3:
                                img19.setImageResource(R.drawable.fan3);
                                Degree += "H";
                                break;

                            default:
                                FanDurum=0;
                                break;
                        }
                    }
                    else{
                        // Any letter other than H at index 3 is treated as cold, with the "sgk"
                        // fan images.
                        mod=AirConds.ColdMode;
                        Degree = String.valueOf(degree)+"C";

                        img19.setVisibility(View.VISIBLE);
                        imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);

                        switch (FanDurum) {
                            case 0:
                                img19.setImageResource(R.drawable.fanasgk);
                                Degree += "A";
                                break;

                            case 1:
                                img19.setImageResource(R.drawable.fan1sgk);
                                Degree += "L";
                                break;

                            case 2:
                                img19.setImageResource(R.drawable.fan2sgk);
                                Degree += "M";
                                break;

                            case 3:
                                img19.setImageResource(R.drawable.fan3sgk);
                                Degree += "H";
                                break;

                            default:
                                FanDurum=0;
                                break;
                        }
                    }
                    // Same first-row lookup as heat and cold. The command is sent without calling
                    // userChanger first.
                    ArrayList<HashMap<String,String>> degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = degreeList.get(i);
                            dataformatDB = map.get("dataformat");
                            dataformatDBA = map.get("markstart");
                        }
                    }
                    dataFormatA = dataformatDB;
                    sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;
                    AskDeviceManuel(sendValue);
                }
            }
        });

        // Opens a dialog with three pickers (start mode, duration, stop mode) and, on
        // confirmation, sends a timer command carrying the end time of day.
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LinearLayout nl=new LinearLayout(getApplicationContext());
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Left and bottom padding in raw pixels depend on scaledDensity: below 3 it uses
                // 50 and 100, otherwise 80 and 75.
                if(metrics.scaledDensity<3) {
                    nl.setPadding(50,0,0,100);
                }
                else{
                    nl.setPadding(80,0,0,75);
                }
                // The start and stop lists have the same four labels. The positive handler maps
                // picker index 0-3 to the letters E, D, U and K.
                final String[] start={
                        getResources().getString(R.string.modes1),
                        getResources().getString(R.string.modes8),
                        getResources().getString(R.string.modes9),
                        getResources().getString(R.string.msgClose)
                };

                // The pickers are built on the application context and get black text through
                // modStatic.setNumberPickerTextColor.
                final NumberPicker numberPicker=new NumberPicker(getApplicationContext());

                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(3);
                numberPicker.setDisplayedValues(start);

                // Blocks focus on the picker's inner edit field, so values change only by
                // scrolling, not by keyboard entry.
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                //Set the text color of NumberPicker widget.
                modStatic.setNumberPickerTextColor(numberPicker, Color.BLACK);

                nl.addView(numberPicker);

                // Duration choices in minutes. The picker returns an index 0-7 that selects from
                // this array.
                final String[] minutes={
                        "15",
                        "30",
                        "45",
                        "60",
                        "90",
                        "120",
                        "150",
                        "180"
                };

                final NumberPicker numberPickerMin = new NumberPicker(getApplicationContext());
                numberPickerMin.setMinValue(0);
                numberPickerMin.setMaxValue(7);
                numberPickerMin.setDisplayedValues(minutes);

                numberPickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                final String[] stop={
                        getResources().getString(R.string.modes1),
                        getResources().getString(R.string.modes8),
                        getResources().getString(R.string.modes9),
                        getResources().getString(R.string.msgClose)
                };

                modStatic.setNumberPickerTextColor(numberPickerMin, Color.BLACK);
                nl.addView(numberPickerMin);

                final NumberPicker numberPickerStop=new NumberPicker(getApplicationContext());

                numberPickerStop.setMinValue(0);
                numberPickerStop.setMaxValue(3);
                numberPickerStop.setDisplayedValues(stop);

                numberPickerStop.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                modStatic.setNumberPickerTextColor(numberPickerStop,Color.BLACK);

                nl.addView(numberPickerStop);

                AlertDialog.Builder dialog=new AlertDialog.Builder(MainActivity.this);
                dialog.setView(nl);
                dialog.setMessage(getResources().getString(R.string.msgTimerText));
                dialog.setNegativeButton(R.string.btncancel,null);
                dialog.setPositiveButton(R.string.btnKur, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Picker values arrive as indexes and are turned into strings so the
                        // switches below can map them to letters.
                        timerStartMode = String.valueOf(numberPicker.getValue());
                        timerStopMode = String.valueOf(numberPickerStop.getValue());
                        DeviceTimer = minutes[numberPickerMin.getValue()];
                        txtHomeImg.setTextColor(getResources().getColor(R.color.timer));

                        // The start letter also picks the set-point shown later. K uses kapali,
                        // which is "00".
                        switch (timerStartMode) {
                            case "0":
                                timerStartMode="E";
                                set = setdegree.ev;
                                break;
                            case "1":
                                timerStartMode="D";
                                set = setdegree.disari;
                                break;
                            case "2":
                                timerStartMode="U";
                                set = setdegree.uyku;
                                break;
                            case "3":
                                timerStartMode="K";
                                set=setdegree.kapali;
                                break;
                            default:
                                break;
                        }

                        switch (timerStopMode) {
                            case "0":
                                timerStopMode="E";
                                break;
                            case "1":
                                timerStopMode="D";
                                break;
                            case "2":
                                timerStopMode="U";
                                break;
                            case "3":
                                timerStopMode="K";
                                break;
                            default:

                                break;
                        }

                        // Nothing is sent offline. The minutes array never yields an empty string,
                        // so the inner check always passes.
                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            if (!DeviceTimer.equals("")) {
                                userChanger();
                                // End time = now + duration. At 13:50 with 15 minutes Calendar
                                // gives 14:05, and the padding below yields "1405".
                                int min = Integer.valueOf(DeviceTimer);
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MINUTE, min);
                                int htmp = cal.get(Calendar.HOUR_OF_DAY);
                                int mtmp = cal.get(Calendar.MINUTE);
                                // "00".substring(0, 2 - length) supplies the missing leading zero:
                                // hour 5 gives "0" + "5" = "05", and hour 14 gives "" + "14".
                                String string_h = "00".substring(0, 2 - String.valueOf(htmp).length()) + String.valueOf(htmp);
                                String string_m = "00".substring(0, 2 - String.valueOf(mtmp).length()) + String.valueOf(mtmp);
                                DeviceTimer = string_h + string_m;

                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                }

                                // Leaving location mode unregisters the location receiver and
                                // stops its service before the timer command is sent.
                                if (receiver == 1) {
                                    unregisterReceiver(broreceive);
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                }

                                // With 15 minutes, start E, stop K and end time 1405, the command
                                // is "SET$15$E#K#1405$T".
                                sendValue = "SET$" + String.valueOf(min) + "$" + timerStartMode+ "#" + timerStopMode+ "#" + DeviceTimer + "$T";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                                toolbar.setTitle(R.string.msgTimer);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                                txtSetDegree.setText(set + "°C");
                                // Restarts polling so the device reports the timer state.
                                dataTimer.start();
                            }
                        }
                        else{
                            modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.msgconnection),MainActivity.this);
                        }
                    }
                });
                // create() builds a dialog that is not kept, and show() builds and displays
                // another from the same builder.
                dialog.create();
                dialog.show();
                // Runs as soon as the dialog opens, before any choice. The fan icon is taken from
                // HomeFan for the current hcMode.
                KlimaDurum();

                if(setdegree.hcMode.equals("H")){
                    switch (setdegree.HomeFan){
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
                        default:
                            break;
                    }
                }
                else{
                    switch (setdegree.HomeFan){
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
                        default:
                            break;
                    }
                }
            }
        });

        fab.setTypeface(modStatic.getTypeface(this,"fontawesomewebfont.ttf"));
        fab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        // Opens the mode sheet and attaches listeners to its buttons. Taps are ignored until the
        // device has answered.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DeviceState() is "1" only after a device message or MqttTimerStop within the
                // current reply window.
                if (DeviceState().equals("0")) {
                    return;
                }
                else{
                    bottomSheetDialogFragment.show();

                    // These listeners are attached again on every fab tap. setOnClickListener
                    // replaces the previous listener rather than adding one.
                    btnModesDown.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialogFragment.dismiss();
                        }
                    });

                    Button btnManuel;
                    btnManuel=(Button)bottomSheetView.findViewById(R.id.btnManuel);
                    // Switches to manual mode: it shows up and down, stops polling, publishes the
                    // user and "SET$0$0$M", and opens the manual sheet.
                    btnManuel.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View view) {
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));

                                UpDownVisible();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                }
                                // Polling stops here and restarts only when another command
                                // handler calls start() again.
                                dataTimer.cancel();

                                userChanger();

                                sendValue = "SET$0$0$M";
                                addPublishButtonListener(modStatic.EspID, sendValue);

                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                toolbar.setTitle(R.string.msgManual);

                                bottomSheetDialogFragment.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                }
                                // The mode sheet is dismissed before the manual sheet is shown, so
                                // only one sheet is open at a time.
                                bottomSheetDialogFragmentMan.show();

                                // The close button of the manual sheet is looked up and given its
                                // listener each time manual mode is chosen.
                                btnmanuelModesDown = (Button) bottomSheetViewMan.findViewById(R.id.btnmanuelModesDown);
                                btnmanuelModesDown.setTypeface(modStatic.getTypeface(getApplicationContext(),"fontawesomewebfont.ttf"));
                                btnmanuelModesDown.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        bottomSheetDialogFragmentMan.dismiss();
                                    }
                                });

                                // unregisterReceiver throws IllegalArgumentException for a
                                // receiver that is not registered, so this runs only while
                                // receiver is 1. broreceive stays the instance created in onCreate,
                                // so OpenLocation can register it again.
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));

                                    receiver = 0;
                                }

                            }
                            else{
                                modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.msgconnection),MainActivity.this);
                            }
                        }
                    });

                    // Home mode: the fan icon follows HomeFan for the current hcMode, set becomes
                    // ev, and "SET$0$0$E" is published after the user selection.
                    Button btnEv;
                    btnEv=(Button)bottomSheetView.findViewById(R.id.btnEv);
                    btnEv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The catch swallows any exception, so a failure partway, for example
                            // from a null field, just leaves the screen partly updated.
                            try{
                                KlimaDurum();
                                dataTimer.cancel();
                                dataTimer.start();
                                // An hcMode of "H" selects the heating fan images. Any other value
                                // selects the cooling "sgk" images, and an unknown fan letter
                                // leaves img19 unchanged.
                                if(setdegree.hcMode.equals("H")){
                                    switch (setdegree.HomeFan){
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
                                        default:
                                            break;
                                    }
                                }
                                else{
                                    switch (setdegree.HomeFan){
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
                                        default:
                                            break;
                                    }
                                }

                                txtHomeImg.setTextColor(getResources().getColor(R.color.evmodu));
                                // The set-point shown comes from the device settings loaded by
                                // SetParam, not from degree.
                                set = setdegree.ev;

                                if (modStatic.isInternetAvailable(MainActivity.this)) {
                                    UpDownInVisible();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                        btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                    }

                                    // Location mode is stopped, and the receiver flag cleared,
                                    // before another mode is sent.
                                    if (receiver == 1) {
                                        if (broreceive != null) {
                                            unregisterReceiver(broreceive);
                                        }
                                        stopService(new Intent(MainActivity.this, GoogleService.class));

                                        receiver = 0;
                                    }
                                    userChanger();
                                    sendValue = "SET$0$0$E";
                                    addPublishButtonListener(modStatic.EspID, sendValue);
                                    toolbar.setTitle(R.string.msgHome);
                                    pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                                    txtSetDegree.setText(set + "°C");
                                } else {
                                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                    // Outside mode mirrors home mode, with disari, OutsideFan and command
                    // "SET$0$0$D".
                    Button btnDisari;
                    btnDisari=(Button)bottomSheetView.findViewById(R.id.btnDisari);
                    btnDisari.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // set is assigned before the internet check, so the value changes even
                            // when nothing can be sent.
                            set = setdegree.disari;
                            KlimaDurum();
                            dataTimer.cancel();
                            dataTimer.start();

                            if(setdegree.hcMode.equals("H")){
                                switch (setdegree.OutsideFan){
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
                                    default:
                                        break;
                                }
                            }
                            else{
                                switch (setdegree.OutsideFan){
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
                                    default:
                                        break;
                                }
                            }

                            txtHomeImg.setTextColor(getResources().getColor(R.color.disarimodu));
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // The outside style is applied only when online. Offline, just
                                    // the text color changes.
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                }

                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));

                                    receiver = 0;
                                }
                                userChanger();
                                sendValue = "SET$0$0$D";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                                toolbar.setTitle(R.string.msgOutside);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                                txtSetDegree.setText(set + "°C");
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
                            }
                        }
                    });
                    // Sleep mode mirrors home mode, with uyku, SleepFan and command "SET$0$0$U".
                    Button btnUyku;
                    btnUyku=(Button)bottomSheetView.findViewById(R.id.btnUyku);
                    btnUyku.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            set = setdegree.uyku;
                            KlimaDurum();
                            dataTimer.cancel();
                            dataTimer.start();

                            if(setdegree.hcMode.equals("H")){
                                switch (setdegree.SleepFan){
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
                                    default:
                                        break;
                                }
                            }
                            else{
                                switch (setdegree.SleepFan){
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
                                    default:
                                        break;
                                }
                            }

                            txtHomeImg.setTextColor(getResources().getColor(R.color.uykumodu));

                            // The sleep style is applied before the internet check, so the buttons
                            // change color even offline.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            }
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));

                                    receiver = 0;
                                }
                                userChanger();
                                sendValue = "SET$0$0$U";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                                toolbar.setTitle(R.string.msgSleep);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                                txtSetDegree.setText(set + "°C");
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
                            }
                        }
                    });
                    Button btnProgram;
                    btnProgram=(Button)bottomSheetView.findViewById(R.id.btnProgram);
                    // Program mode publishes "SET$0$0$P". set is not changed, so the label keeps
                    // the previous mode's set-point.
                    btnProgram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KlimaDurum();
                            dataTimer.cancel();
                            dataTimer.start();

                            txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                }
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));

                                    receiver = 0;
                                }

                                userChanger();
                                sendValue = "SET$0$0$P";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                                toolbar.setTitle(R.string.msgProgram);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                                txtSetDegree.setText(set + "°C");
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
                            }
                        }
                    });
                    Button btnKonum;
                    btnKonum=(Button)bottomSheetView.findViewById(R.id.btnKonum);
                    // Location mode needs a location permission. It stops any running location
                    // session, publishes the user and then lets OpenLocation start a new one.
                    btnKonum.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onClick(View view) {

                            // The settings dialog appears only when neither fine nor coarse
                            // location is granted. OpenLocation later needs both before it starts
                            // the service with no fix.
                            if (ActivityCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
                                builder2.setTitle(R.string.msgLocationPermissionTitle);
                                builder2.setMessage(R.string.msgLocationPermission);
                                builder2.setIcon(R.mipmap.ic_launcher);
                                builder2.setNegativeButton(R.string.btncancel, null);
                                builder2.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                                builder2.show();
                                return;
                            }

                            // The polling countdown restarts only after the permission check has
                            // passed.
                            dataTimer.cancel();
                            dataTimer.start();

                            // Stops the running location session first, so OpenLocation can
                            // register the receiver again.
                            if (receiver == 1) {
                                if (broreceive != null) {
                                    unregisterReceiver(broreceive);
                                }
                                stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }

                            userChanger();
                            OpenLocation();
                        }
                    });
                }
            }
        });

        // Raises the manual set-point by one degree, up to 30, and sends the matching code.
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown restarts even when the press is ignored below.
                dataTimer.cancel();
                dataTimer.start();
                if(DeviceState().equals("0")){
                    return;
                }
                else{
                    // The first press subscribes to the device's data topic. Later presses skip
                    // this.
                    if (subControl==0){
                        addSubscribeButtonListener(modStatic.EspID+"/Data");
                        subControl++;
                    }
                    // Example: after an off report degree is 0, it is raised to 18 and then
                    // incremented, so 19 is sent. At 30 the label is refreshed without a change.
                    if(degree<18) {
                        degree=18;
                    }
                    if(degree<30) {
                        degree++;
                        txtSetDegree.setText(degree +"°C");
                    }
                    else{
                        txtSetDegree.setText(degree +"°C");
                    }
                    // durum picks the H or C letter, and any value other than 0 or 1 falls back to
                    // heat.
                    switch(durum) {
                        case 0:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree)+"H";
                            break;
                        case 1:
                            mod = AirConds.ColdMode;
                            Degree = String.valueOf(degree)+"C";
                            break;
                        default:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree)+"H";
                            break;
                    }

                    switch (FanDurum){
                        case 0:
                            Degree+="A";
                            break;
                        case 1:
                            Degree+="L";
                            break;
                        case 2:
                            Degree+="M";
                            break;
                        case 3:
                            Degree+="H";
                            break;
                        default:
                            Degree+="A";
                    }

                    ArrayList<HashMap<String,String>> degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = degreeList.get(i);
                            dataformatDB = map.get("dataformat");
                            dataformatDBA = map.get("markstart");
                        }
                    }
                    dataFormatA = dataformatDB;
                    userChanger();
                    // Same command form as heat and cold, for example "SEND$0$19HA$" followed by
                    // the two code parts.
                    sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;

                    AskDeviceManuel(sendValue);
                }
            }
        });

        // Lowers the manual set-point by one degree, down to 18, and sends the matching code.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();
                if(DeviceState().equals("0")){
                    return;
                }
                else{
                    if (subControl==0){
                        addSubscribeButtonListener(modStatic.EspID+"/Data");
                        subControl++;
                    }
                    if(degree<18) {
                        degree=18;
                    }
                    // At 18 the value stays, so the lowest key sent is 18. A value below 18 is
                    // first raised to 18 and also stays there.
                    if(degree>18) {
                        degree--;
                        txtSetDegree.setText(degree +"°C");
                    }
                    else{
                        txtSetDegree.setText(degree +"°C");
                    }
                    switch(durum) {
                        case 0:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree)+"H";
                            break;
                        case 1:
                            mod = AirConds.ColdMode;
                            Degree = String.valueOf(degree)+"C";
                            break;
                        default:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree)+"H";
                            break;
                    }

                    switch (FanDurum){
                        case 0:
                            Degree+="A";
                            break;
                        case 1:
                            Degree+="L";
                            break;
                        case 2:
                            Degree+="M";
                            break;
                        case 3:
                            Degree+="H";
                            break;
                        default:
                            Degree+="A";
                    }

                    ArrayList<HashMap<String,String>> degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = degreeList.get(i);
                            dataformatDB = map.get("dataformat");
                            dataformatDBA = map.get("markstart");
                        }
                    }
                    dataFormatA = dataformatDB;
                    userChanger();
                    sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;
                    AskDeviceManuel(sendValue);
                }
            }
        });

        // Each selection closes the drawer at once and runs its action 250 ms later on
        // mDrawerHandler.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // final so the delayed Runnable can read it after this method has
                        // returned.
                        final int id = item.getItemId();

                        // Clears a selection still waiting in the queue, so quick successive taps
                        // run only the last one.
                        mDrawerHandler.removeCallbacksAndMessages(null);
                        mDrawerHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                MenuItem turnOffItem;
                                // Looked up on every run, because the TurnOff branch retitles the
                                // item.
                                turnOffItem = navigationView.getMenu().findItem(R.id.TurnOff);

                                // Choosing the main page only stops polling.
                                if (id == R.id.MainPage) {
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                } else if (id == R.id.Homes) {
                                    Intent intent = new Intent(getApplicationContext(), HomesActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    // finishActivity(0) closes only an activity this one started
                                    // for result with request code 0. MainActivity itself stays on
                                    // the back stack.
                                    finishActivity(0);
                                } else if (id == R.id.Modes) {
                                    Intent intent = new Intent(getApplicationContext(), ModesActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.AirConditionerSettings) {
                                    Intent intent = new Intent(getApplicationContext(), AirConditionerActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                }  else if (id == R.id.ProgramMode) {
                                    Intent intent = new Intent(getApplicationContext(), ProgramDaysActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.Reports) {
                                    Intent intent = new Intent(getApplicationContext(), ReportsActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.Weather) {
                                    Intent intent = new Intent(getApplicationContext(), WeatherActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.Settings) {
                                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.Help) {
                                    Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                                    startActivity(intent);
                                    if (dataTimer != null) {
                                        dataTimer.cancel();
                                    }
                                    finishActivity(0);
                                } else if (id == R.id.TurnOff) {
                                    userChanger();
                                    // Example: after the device reported "C", SetData left
                                    // deviceOnOff at "E", so this tap takes the else branch, sends
                                    // "SET$0$0$E" and leaves "C" for the next tap.
                                    if(deviceOnOff.equals("C")){
                                        deviceOnOff ="E";
                                        turnOffItem.setTitle(getResources().getString(R.string.TurnOn));
                                        sendValue="SET$0$0$C";
                                        addPublishButtonListener(modStatic.EspID,sendValue);
                                    }
                                    else{
                                        deviceOnOff ="C";
                                        turnOffItem.setTitle(getResources().getString(R.string.TurnOff));
                                        sendValue="SET$0$0$E";
                                        addPublishButtonListener(modStatic.EspID,sendValue);
                                    }
                                } else if (id == R.id.Logout) {
                                    // Logout asks for confirmation, then sends the logout request,
                                    // stops location and polling, deletes the stored client and
                                    // opens the login screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(R.string.Warning);
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setMessage(R.string.btnlogout);
                                    builder.setNegativeButton(R.string.btncancel, null);
                                    builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // The request runs in the background while this
                                            // activity is being finished below.
                                            PostLogOut postLogOut= new PostLogOut();
                                            postLogOut.execute();

                                            // Without this check, unregisterReceiver would throw
                                            // for a receiver that is not registered.
                                            if(receiver==1){
                                                unregisterReceiver(broreceive);
                                                stopService(new Intent(MainActivity.this,GoogleService.class));

                                                receiver=0;
                                            }

                                            if (dataTimer != null) {
                                                dataTimer.cancel();
                                            }

                                            // Deleting the stored client means the next start
                                            // finds no user row.
                                            new Database(getApplicationContext()).deleteClient();

                                            arg0.cancel();

                                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        },250);

                        // The drawer closes immediately, while the chosen action runs 250 ms
                        // later.
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

    }

    //Konum modunu aktifleşitiriyoruz
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void OpenLocation() {
        // Location mode needs at least one stored location row, which SetParam writes. With none,
        // it only shows a warning.
        Database db = new Database(getApplicationContext());
        if (db.KonumList().size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.Warning);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(R.string.msgLocationSituation);
            builder.setNegativeButton(R.string.btnok, null);
            AlertDialog d = builder.create();
            d.show();
        } else {
            // The icon and the location color are set even when the device cannot be reached.
            KlimaDurum();
            txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));

            // Offline, nothing is registered or sent, and only the connection warning appears.
            if (modStatic.isInternetAvailable(MainActivity.this)) {
                UpDownInVisible();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                }
                // Marks the receiver as registered right away, so every later mode change
                // unregisters it and stops the service.
                registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
                receiver = 1;

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // The GPS provider is checked first and the network provider second. Only when
                // both are off does the user get a dialog.
                GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!GpsStatus) {
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!GpsStatus) {
                        // Cancel falls back to home mode by publishing "SET$0$0$E". OK opens the
                        // system location settings.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.Warning);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setMessage(R.string.msgGps);
                        builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendValue = "SET$0$0$E";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                            }
                        });
                        builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        AlertDialog d = builder.create();
                        d.show();
                    } else {
                        // Non-zero coordinates mean a fix arrived earlier, so the service starts
                        // without checking permissions again.
                        if (lat != 0 && longitute != 0) {
                            // From Android O, a service started from the app must run in the
                            // foreground, hence startForegroundService there and startService
                            // below it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                        } else {
                            int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                            // Without a fix, the service starts only if both coarse and fine
                            // permissions are granted. Otherwise both are requested with request
                            // code 1.
                            if (coarseLocation == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    startService(new Intent(getApplicationContext(), GoogleService.class));
                                } else {
                                    startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                                }
                                // Coordinates are reset to 0.0 only if they are null, so the zero
                                // checks above cannot unbox null.
                                if (lat == null || longitute == null) {
                                    lat = 0.0;
                                    longitute = 0.0;
                                }
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            }
                        }
                    }
                } else {
                    if (lat != 0 && longitute != 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(new Intent(getApplicationContext(), GoogleService.class));
                        } else {
                            startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                        }
                    } else {
                        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                        if (coarseLocation == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                            if (lat == null || longitute == null) {
                                lat = 0.0;
                                longitute = 0.0;
                            }
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }
                }
                // Maps the stored mode letter to its set-point and command. "K" shows the kapali
                // value. An unknown letter leaves set and sendValue unchanged from before.
                switch (setdegree.konum) {
                    case "E":
                        set = setdegree.ev;
                        sendValue = "SET$0$E$G";
                        break;
                    case "U":
                        set = setdegree.uyku;
                        sendValue = "SET$0$U$G";
                        break;
                    case "D":
                        set = setdegree.disari;
                        sendValue = "SET$0$D$G";
                        break;
                    case "K":
                        set = setdegree.kapali;
                        sendValue = "SET$0$K$G";
                        break;
                }
                // The location command is published only while the device is answering. Otherwise
                // it is built but not sent, and the screen is still restyled.
                if (deviceResponse.equals("1")) {
                    addPublishButtonListener(modStatic.EspID, sendValue);
                }
                toolbar.setTitle(R.string.msgKonum);
                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                // Shows the set-point chosen by the konum switch, or the previous set for an
                // unknown letter.
                txtSetDegree.setText(set + "°C");
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the location receiver and binds the MQTT service with flags 0, which does not
        // create the service. The connection arrives once onResume has started it.
        registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
        // Servisi bağlıyoruz
        bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // dataTimer stays null while every resume so far found no internet.
        if (dataTimer != null) {
            dataTimer.cancel();
        }
        // Unbinds in onStop, pairing with the bind in onStart. service keeps the old Messenger
        // afterwards.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts as "not answering" until a device message arrives.
        deviceResponse = "0";
        if (modStatic.isInternetAvailable(this.getApplicationContext())) {
            // With extras from the launching intent the same JSON is reparsed on each resume.
            // Otherwise the device is fetched again.
            if (controlMain != null) {
                SetParam(resultDataDevice);
                SetData(resultData);
            } else {
                if (modStatic.isInternetAvailable(this.getApplicationContext())) {
                    new GetDevice("", "").execute();
                } else {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
                }
            }
            // The user list is refreshed on every resume, so setUser and lst_users follow server
            // changes.
            new GetUsers("", "").execute();
            registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
            tTemp = 0;
            // A new filter and receiver are registered on each resume, and onPause unregisters
            // that same instance.
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
            pushReceiver = new PushReceiver();
            registerReceiver(pushReceiver, intentFilter);
            // Starting the service here lets the bind from onStart connect and onServiceConnected
            // register this activity.
            startService(new Intent(this, MQTTservice.class));
            // The timer lasts 8 seconds with 1-second ticks. onFinish restarts it, so polling
            // repeats until cancel.
            dataTimer =
                    new CountDownTimer(8000, 1000) {
                        // tickCount is never reset, so the poll on the third tick, about 2 seconds
                        // in, happens only in the first run. Later runs poll only from onFinish.
                        int tickCount = 0;

                        @Override
                        public void onTick(long l) {
                            if (tickCount == 2) {
                                AskDevice();
                            }
                            tickCount++;
                        }

                        @Override
                        public void onFinish() {
                            // With no reply in the last period, the list is rebuilt with
                            // "connecting" rows. It gets four rows only when lstData has data, and
                            // stays empty otherwise.
                            if (deviceResponse.equals("0")) {
                                lst_main.clear();
                                if (mainpagemodel != null && lstData.size() > 0) {
                                    for (int i = 0; i < 4; i++) {
                                        mainpagemodel.Location = lstData.get(0).LocationName;
                                        mainpagemodel.Weather = "b";
                                        mainpagemodel.User = modStatic.nameUser;
                                        mainpagemodel.rssi = "connecting";
                                        mainpagemodel.manuelModeChange = "0";
                                        lst_main.add(mainpagemodel);
                                    }
                                }
                                mainPageAdaptor = new MainPageAdaptor(MainActivity.this, lst_main);
                                listmainpage.setAdapter(mainPageAdaptor);

                            }
                            // Asks the device again and restarts the countdown, so a poll goes out
                            // about every 8 seconds.
                            AskDevice();
                            start();
                        }

                    };
            dataTimer.start();
        } else {
            // Offline, no timer or push receiver is created, and the cached data list is emptied.
            lstData.clear();
            pushReceiver = null;
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
        }
    }


    /**
     * Polls the device. It opens a 10-second reply window, renews the subscription to EspID +
     * "/Data" and publishes "SENDC$0$0$M". Offline it shows a warning and sends nothing.
     */
    public void AskDevice() {
        if (modStatic.isInternetAvailable(MainActivity.this)) {
            MqttTimerStart();
            addSubscribeButtonListener(modStatic.EspID + "/Data");
            addPublishButtonListener(modStatic.EspID, "SENDC$0$0$M");
        } else {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
        }
    }

    /**
     * Sends a manual command with the same reply window as AskDevice, but without the internet
     * check or a new subscription.
     */
    public void AskDeviceManuel(String value) {
        MqttTimerStart();
        addPublishButtonListener(modStatic.EspID, value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling timer while paused; onResume creates a new one. A resume without
        // internet creates no timer and registers no push receiver (pushReceiver is then null).
        if (dataTimer != null) {
            dataTimer.cancel();
        }
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }


    /**
     * Asks like AskDevice, but publishes "SENDC$0$0$A" and starts no reply window, so
     * deviceResponse does not fall back to "0".
     */
    public void AskDeviceA() {
        if (modStatic.isInternetAvailable(MainActivity.this)) {
            addSubscribeButtonListener(modStatic.EspID + "/Data");
            addPublishButtonListener(modStatic.EspID, "SENDC$0$0$A");
        } else {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
        }
    }

    /**
     * Tells the device which user is acting, before a command. It reads lst_users, so it needs a
     * completed Setusers (otherwise lst_users is still null).
     */
    public void userChanger() {
        if (lst_users.size() > 0) {
            // With a single user, number 0 is sent as "C$0$0$0".
            if (lst_users.size() == 1) {
                sendValue = "C$0$0$0";
                addPublishButtonListener(modStatic.EspID, sendValue);
            } else {
                // With several users, each entry whose name matches modStatic.name publishes
                // "C$<number>$0$0" and updates setUser. A name listed twice publishes twice.
                for (int i = 0; i < lst_users.size(); i++) {
                    if (lst_users.get(i).NameSurname.equals(modStatic.name)) {
                        setUser = String.valueOf(lst_users.get(i).UserNumbers);
                        sendValue = "C$" + lst_users.get(i).UserNumbers + "$0$0";
                        addPublishButtonListener(modStatic.EspID, sendValue);
                    }
                }
            }
        } else {
            // With an empty list it polls the device instead of sending a user.
            AskDevice();
        }
    }


    //Mqtt kütüphanesinin Topiclerine aboneliğimizi bildirmek için kullanılan yordam
    private void addSubscribeButtonListener(final String topic) {
        // Sends a subscribe request (code 1) for topic. It needs service to be bound, and send
        // failures are ignored.
        final Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        final Message message = Message.obtain(null, 1);
        message.setData(bundle);
        message.replyTo = serviceHandler;
        try {
            service.send(message);
        } catch (final RemoteException e) {
        }
    }

    //Mqtt kütüphanesinin Topiclerine yayınımızı bildirmek için kullanılan yordam
    private void addPublishButtonListener(final String topic, final String message) {
        // Sends a publish request (code 2) with topic and payload. It needs service to be bound,
        // and the reply, if any, goes to serviceHandler.
        final Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        bundle.putCharSequence("message", message);
        final Message txMessage = Message.obtain(null, 2);
        txMessage.setData(bundle);
        txMessage.replyTo = serviceHandler;
        try {
            service.send(txMessage);
        } catch (final RemoteException e) {
        }
    }

    /**
     * Back closes an open drawer first. Otherwise it asks before finishing the activity.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.msgChangeNameDialogTitle)
                    .setMessage(R.string.msgExit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Shows the set-point buttons, used only in manual mode.
     */
    public void UpDownVisible() {
        btnUp.setVisibility(View.VISIBLE);
        btnDown.setVisibility(View.VISIBLE);

    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the screen does not shift between modes.
     */
    public void UpDownInVisible() {
        btnUp.setVisibility(View.INVISIBLE);
        btnDown.setVisibility(View.INVISIBLE);

    }

    /**
     * Draws a rounded square mask in an ARGB_8888 bitmap of the same size, then draws the source
     * with SRC_IN, so only source pixels inside the mask remain and the rest stay transparent.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) { //Resim için Köşe Yuvarlayıcı
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // The mask spans (10,10) to (height,height) with a 100 px corner radius. For a 300×200
        // bitmap only the rounded square from (10,10) to (200,200) keeps its pixels.
        final Rect rect = new Rect(10, 10, bitmap.getHeight(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 100;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination, the mask drawn above, is opaque.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Parses the last-data JSON. For each item it updates EspID, weather and max temperature,
     * restyles the mode, rebuilds the list, sets the power toggle and animates the temperature. A
     * malformed response is ignored.
     */
    public void SetData(String response) {
        try {
            Datas datas = new Datas();
            // The JSONArray is built before lstData is replaced, so invalid JSON leaves the old
            // list as it was.
            JSONArray item = new JSONArray(response);
            lstData = new ArrayList<Datas>();
            // An empty array leaves lstData empty, and the list and bar are not touched.
            if (item.length() > 0) {
                for (int i = 0; i < item.length(); i++) {
                    JSONObject data1 = item.getJSONObject(i);
                    datas.LocationName = data1.getString("LocationName");
                    datas.ClientName = data1.getString("ClientName");
                    datas.ESP_ID = data1.getString("ESP_ID");
                    datas.Mode = data1.getString("Mode");
                    datas.Temperature = data1.getDouble("Temperature");
                    datas.InsertTime = data1.getString("InsertTime");
                    // ClientName becomes the ID used for every later topic and request.
                    modStatic.EspID = datas.ClientName;
                    havaIcon = data1.getString("Icon");
                    maxTemp = data1.getString("MaxTemp");

                    lstData.add(datas);
                    KlimaDurum();
                    // A mode containing "G" means location mode. GetUsers is run again, so that
                    // Setusers calls OpenLocation once the users are known.
                    if (datas.Mode.contains("G")) {
                        openLoc = true;
                        new GetUsers("", "").execute();
                    }
                    // Restyles the screen from the mode letters, using checkUser and setUser as
                    // they stand now.
                    SetModeSettings(datas.Mode);
                    // The list is rebuilt with four rows that carry the item's location, weather
                    // icon and max temperature.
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
                    // The reported mode drives the power toggle, as in PushReceiver.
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
                    // Animates the bar to the first item's temperature.
                    SetProgressBar(lstData.get(0).Temperature);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Crops a window 1/scale the size of the source, centred on the focus point given in percent,
     * and returns null for a null source.
     */
    private Bitmap getZoomedBitmap(float scale, Bitmap src, float focusPercentX, float focusPercentY) {
        Bitmap ret = null;

        if(null != src) {

            // DENSITY_NONE makes the crop use raw pixel sizes, with no density scaling.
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

            // Example: a 400×200 source at scale 2 with focus 50/50 gives a 200×100 window whose
            // left edge is 200 - 100 = 100 and top edge 100 - 50 = 50.
            float bmapWidth = src.getWidth();
            float bmapHeight = src.getHeight();

            float scaledWidth = bmapWidth / scale;
            float scaledHeight = bmapHeight / scale;

            float leftCordinate = focusPercentX*bmapWidth/100.0f - scaledWidth/2;
            float topCordinate= focusPercentY*bmapHeight/100.0f - scaledHeight/2;

            // The window is first clamped at the left and top edges.
            if(leftCordinate<0) {
                leftCordinate=0;
            }
            if(topCordinate<0) {
                topCordinate=0;
            }

            // The window is then moved back by 2 px at a time until it fits. With focus 100 on the
            // 400 px source, left starts at 300 and ends at 200.
            while ((leftCordinate+scaledWidth) > bmapWidth){
                leftCordinate -= 2.0f;
            }

            while ((topCordinate+scaledHeight) > bmapHeight){
                topCordinate -= 2.0f;
            }

            // createBitmap copies the rounded window out of the source.
            ret = Bitmap.createBitmap(src, Math.round(leftCordinate), Math.round(topCordinate), Math.round(scaledWidth), Math.round(scaledHeight));
        }
        return ret;
    }

    /**
     * Parses the device JSON. It shows the profile and header images, copies the per-mode settings
     * into setdegree, stores location and page rows, and sets the icons. An empty array opens
     * device setup instead.
     */
    public void SetParam(String response) {
        try {

            // The fan icon is made visible before parsing, so the cases below only change its
            // image.
            img19.setVisibility(View.VISIBLE);
            Datas datas = new Datas();
            JSONArray item = new JSONArray(response);
            // lstData is emptied here. SetData, which runs after GetData finishes, fills it again.
            lstData = new ArrayList<Datas>();
            if (item.length() > 0) {
                if (response.contains("ImagesProfile")) {
                    JSONObject image = item.getJSONObject(0);
                    String imgProfil = image.getString("ImagesProfile");
                    // getString returns the text "null" for a JSON null, so that text marks a
                    // missing image.
                    if (!imgProfil.equals("null")) {
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                        View header = navigationView.getHeaderView(0);

                        imgProfilPhoto = (ImageView) header.findViewById(R.id.imgProfilPhoto);


                        // The image arrives as base64 text and is decoded to bytes, then to a
                        // bitmap.
                        byte[] imageAsBytes = Base64.decode(imgProfil, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                        imgProfilPhoto.setImageBitmap(bitmap);
                    }
                }

                // Sets the decoded "Images" picture as the drawer header background.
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


                // Settings are read only when the response contains "ClientID". Each item
                // overwrites EspID and setdegree, so the last item wins.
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
                        // Off always uses the fixed set-point "00".
                        setdegree.kapali = "00";
                        setdegree.hcMode = data1.getString("AirConMode");
                        setdegree.HomeFan = data1.getString("HomeFan");
                        setdegree.OutsideFan = data1.getString("OutsideFan");
                        setdegree.SleepFan = data1.getString("SleepFan");

                        // Updates the air-conditioner icon from the new hcMode before the fan icon
                        // is set below.
                        KlimaDurum();

                        Database saveLocation = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> getDatasPage = saveLocation.PageSituation();
                        ArrayList<HashMap<String, String>> getDatasLocation = saveLocation.KonumList();

                        // Keeps a single location row: it edits the row if one exists and adds it
                        // otherwise. OpenLocation requires this row.
                        if (getDatasLocation.size()>0){
                            saveLocation.editKonum(data1.getString("Location"),data1.getString("LocationOut"),data1.getString("Km"));
                        }
                        else {
                            saveLocation.addKonum(data1.getString("Location"),data1.getString("LocationOut"),data1.getString("Km"));
                        }

                        // Likewise keeps one page row with the device ID and its coordinates.
                        if (getDatasPage.size() > 0) {
                            saveLocation.editPageLocation("", modStatic.EspID, myLocation.Lat, myLocation.Longi, "");
                        } else {
                            saveLocation.addPage("", modStatic.EspID, myLocation.Lat, myLocation.Longi, "");
                        }

                        // The fan image reflects HomeFan in the heating or cooling style. An
                        // unknown letter leaves the image unchanged.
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
                // No devices for this user: opens the Wi-Fi selection screen with the extra "Dm".
                Intent intmc = new Intent(getApplicationContext(), selectwlan.class);
                intmc.putExtra("Dm", "Dm");
                startActivity(intmc);
            }

        } catch (JSONException e) {
        }
    }

    public void SetProgressBar(Double temperature) {
        // intValue truncates toward zero, so 23.9 gives 23.
        int tam = temperature.intValue();
        // Multiplying by 100 and dividing by 100 leaves the whole degrees unchanged, so the label
        // shows 23 for 23.9.
        final int prgBar = (tam * 100) / 100;
        // For 23.47 this is 47, so the label below shows ".4 °C": only the first decimal digit
        // is kept. Rounding first keeps 19.9 (1989.99... in binary) from showing as ".8".
        Double ondalik = (double) (Math.round(temperature * 100) % 100);
        txtProgress.setText(String.valueOf(prgBar));
        txtOndalik.setText("." + (ondalik.intValue()) / 10 + " °C");
        // The -90 degree rotation makes the circular bar start at the top.
        pbMain.setRotation(-90);
        prg = 0;
        final int tam2 = tam;
        // The sign of diff, the new position compared with where the bar stands now (a thread
        // of an earlier call may still be moving it), decides whether doSomeWork counts up or down.
        diff = tam * 2 - progressStatus;
        // The bar runs at 2 percent per degree within 0 to 100, so 23 °C shows 46, anything from
        // 50 °C up a full bar and anything below 0 °C an empty one.
        prg = tam * 2;
        if (prg > 100) {
            prg = 100;
        } else if (prg < 0) {
            prg = 0;
        }
        // Start the lengthy operation in a background thread
        new Thread(new Runnable() {
            // Steps progressStatus one unit at a time toward prg on a worker thread, and posts
            // each value to the UI thread through handler.
            public void run() {
                // Example: from 40 to a target of 46 the first loop runs six steps of about 30 ms,
                // roughly 180 ms in all.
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
                // Posted after the loops end, so the bar is visible once the animation stops.
                handler.post(new Runnable() {
                    public void run() {
                        pbMain.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Each step sleeps 30 ms. An interrupt is ignored and only shortens that step.
            private int doSomeWork() {
                try {
                    // ---simulate doing some work---
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
                // Stores the whole degrees for the diff == 0 case below.
                tTemp = tam2;
                if (diff > 0) {
                    progressStatus++;
                    // Clamping at 100 and 0 stops the counter past the ends. The loops themselves
                    // stop at prg.
                    if (progressStatus >= 100) {
                        progressStatus = 100;
                    }
                } else if (diff < 0) {
                    progressStatus--;
                    if (progressStatus <= 0) {
                        progressStatus = 0;
                    }
                } else {
                    // With the bar already standing at the reading, it is set straight to it.
                    progressStatus = tTemp * 2;
                }
                return progressStatus;
            }
        }).start();
    }

    /**
     * Restyles the screen for a mode string from the device or the server. Labels, icons, buttons
     * and colors follow the mode, and set takes that mode's set-point. Any exception is logged and
     * the rest of the update is skipped.
     */
    public void SetModeSettings(String s) {
        try {
            // These visibility defaults run on every call, and the off cases below hide the icons
            // again.
            img20.setVisibility(View.INVISIBLE);
            imageAirConditionIcon.setVisibility(View.VISIBLE);
            img19.setVisibility(View.VISIBLE);
            txtTimerRemaing.setVisibility(View.INVISIBLE);
            // With no user number reported yet, only the defaults above apply.
            if(checkUser!=null)
            {
                // A reported user number that differs from setUser selects the purple style for
                // every mode. A match uses each mode's own colors further down.
                if(!checkUser.equals(setUser))
                {
                    // A different user's mode ends location mode on this phone.
                    if(receiver==1)
                    {
                        unregisterReceiver(broreceive);
                        Intent gps = new Intent(MainActivity.this,GoogleService.class);
                        stopService(gps);
                        receiver=0;
                    }
                    if(lst_users.size() > 0)
                    {
                       if(lst_users.size()==1)
                       {
                           modStatic.nameUser=lst_users.get(0).NameSurname;
                       }
                       else
                       {
                           // The reported number serves as an index. Number 1 picks the second
                           // list entry.
                           modStatic.nameUser=lst_users.get(Integer.valueOf(checkUser)).NameSurname;
                       }
                    }
                    // Mode letters: E home, D outside, U sleep, K off, M manual, C station off. A
                    // P prefix marks program modes and a G prefix location modes. Any other string
                    // is a manual code.
                    switch (s) {
                        //Kapalı
                        case "PK": {
                            // Program-off hides the fan icon and shows the passive state through
                            // KlimaDurum when mode is "PK".
                            img19.setVisibility(View.INVISIBLE);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            KlimaDurum();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgProgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Home
                        case "M":
                            // Plain "M" shows the up and down buttons and takes ev as the
                            // set-point.
                            UpDownVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        //Home
                        case "E": {
                            // Home mode: the fan image follows HomeFan, and the icon follows
                            // hcMode (H heating, otherwise cooling).
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Outside
                        case "D": {
                            // Outside mode: the fan image follows OutsideFan and the set-point is
                            // disari.
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Sleep
                        case "U": {
                            // Sleep mode: the fan image follows SleepFan and the set-point is
                            // uyku.
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Off
                        case "K":
                            // Off hides the fan and active icons, shows the passive icon and sets
                            // "00" as the set-point.
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        //P-Home
                        case "PE": {
                            // Program home, outside and sleep match E, D and U, but with the
                            // program titles.
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgPHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //P-Outside
                        case "PD": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgPOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //P-Sleep
                        case "PU": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgPSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Station
                        case "C": {
                            // Station off looks like off but carries its own title.
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgStationClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //P-Home Geofence
                        case "GE": {
                            // Location-driven home, sleep and outside match the plain modes, but
                            // with the location titles.
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgKHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //P-Sleep Geofence
                        case "GU": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgKSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //P-Outside Geofence
                        case "GD": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgKOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Geofence Off
                        case "GZ":
                            // Location off and its twin "GK" hide the active icons and show the
                            // passive one.
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        //Geofence Off
                        case "GK":
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        default: {
                            // Any other string is read as a manual code, for example "M24HA":
                            // characters 1-2 the degree, 3 the H/C letter, 4 the fan speed. A
                            // shorter string makes substring throw, and the catch below logs it.
                            UpDownVisible();
                            String setTemperatur = s.substring(1, 3);
                            // "CL" in place of the degree means off: the passive icon and "00°C".
                            if (setTemperatur.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                // The two digits become the set-point text, for example "24".
                                set = setTemperatur;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                                }
                                // Character 3 decides heating (durum 0) or cooling (durum 1), so
                                // later up and down presses keep the same letter.
                                if (s.substring(3, 4).equals("H")) {
                                    durum = 0;
                                    // Character 4 is the fan letter. This branch shows it but does
                                    // not change FanDurum.
                                    String fan = s.substring(4, 5);
                                    this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                    switch (fan) {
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
                                    String fan = s.substring(4, 5);
                                    durum = 1;
                                    this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                    switch (fan) {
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
                            break;
                        }
                    }
                }
                else
                {
                    // A matching user number styles each mode in its own colors instead of purple.
                    modStatic.nameUser=lst_users.get(Integer.valueOf(setUser)).NameSurname;
                    switch (s) {
                        //Manuel Home
                        case "M":
                            UpDownVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgManual);
                            // Manual mode uses the manual bar and button style.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                            }
                            break;
                        //Home
                        case "E": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            // Home uses the home bar, button style and color.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.evmodu));
                            }
                            break;
                        }
                        //Manuel Outside
                        case "D": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.disarimodu));
                            }
                            break;
                        }
                        //Manuel Sleep
                        case "U": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.uykumodu));
                            }
                            break;
                        }
                        //Manuel Off
                        case "K":
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgClose);
                            // Off and station off use circular_progress_bar and colorAccent.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                            break;
                        //P-Home
                        case "PE": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgPHome);
                            // Program modes share the program bar, button and color.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            }
                            break;
                        }
                        //P-Outside
                        case "PD": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgPOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            }
                            break;
                        }
                        //P-Sleep
                        case "PU": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgPSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            }
                            break;
                        }
                        //Kapalı
                        case "PK": {
                            // Program-off hides the passive icon as well, and KlimaDurum shows it
                            // again only when mode is "PK".
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.INVISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            KlimaDurum();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgProgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            }
                            break;
                        }
                        //Station
                        case "C": {
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgStationClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                            break;
                        }
                        //P-Home Geofence
                        case "GE": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgKHome);
                            // Location modes share the location bar, button and color.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        }
                        //P-Sleep Geofence
                        case "GU": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.SleepFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgKSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        }
                        //P-Outside Geofence
                        case "GD": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                switch (setdegree.OutsideFan) {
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
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgKOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        }
                        //Geofence Off
                        case "GZ":
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        //Geofence Off
                        case "GK":
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        default: {
                            // Same manual-code parsing as in the other branch, but in the manual
                            // style.
                            UpDownVisible();
                            String setTemperatur = s.substring(1, 3);
                            if (setTemperatur.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                set = setTemperatur;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                }
                                if (s.substring(3, 4).equals("H")) {
                                    durum = 0;
                                    String fan = s.substring(4, 5);
                                    this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                    switch (fan) {
                                        case "L":
                                            // Only here does FanDurum follow the reported fan
                                            // letter, so the next fan press continues from the
                                            // speed the device reports.
                                            FanDurum = 1;
                                            img19.setImageResource(R.drawable.fan1);
                                            break;
                                        case "M":
                                            FanDurum = 2;
                                            img19.setImageResource(R.drawable.fan2);
                                            break;
                                        case "H":
                                            FanDurum = 3;
                                            img19.setImageResource(R.drawable.fan3);
                                            break;
                                        case "A":
                                            FanDurum = 0;
                                            img19.setImageResource(R.drawable.fana);
                                            break;
                                    }
                                } else {
                                    String fan = s.substring(4, 5);
                                    durum = 1;
                                    this.imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                    switch (fan) {
                                        case "L":
                                            FanDurum = 1;
                                            img19.setImageResource(R.drawable.fan1sgk);
                                            break;
                                        case "M":
                                            FanDurum = 2;
                                            img19.setImageResource(R.drawable.fan2sgk);
                                            break;
                                        case "H":
                                            FanDurum = 3;
                                            img19.setImageResource(R.drawable.fan3sgk);
                                            break;
                                        case "A":
                                            FanDurum = 0;
                                            img19.setImageResource(R.drawable.fanasgk);
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Logs only the message. An exception partway leaves the screen partly restyled.
            Log.e("error0=>",ex.getMessage());
        }
    }

    // value is "E" (home), "D" (outside), "U" (sleep), "K" (off) or a manual code:
    // characters 1-2 hold the degree (or "CL"), character 3 the H/C mode, character 4 the fan speed.
    public void SetModeSettingsTimer(final String value)
    {
        try
        {
            // These views are shown (img20 hidden) on every call, even when checkUser is null and
            // nothing else changes, so an earlier off mode does not leave the active icons hidden.
            // The K and CL paths hide them again later, so this must stay before the switch.
            img20.setVisibility(View.INVISIBLE);
            imageAirConditionIcon.setVisibility(View.VISIBLE);
            img19.setVisibility(View.VISIBLE);
            txtTimerRemaing.setVisibility(View.VISIBLE);
            // With no user number reported, only the visibility defaults above apply.
            if (checkUser!=null) {
                // A user number matching setUser styles the result as timer mode. Any other number
                // uses purple.
                if (checkUser.equals(setUser)) {
                    // setUser is used as the list index, so "" or a number past the list end
                    // throws, and the catch below logs it.
                    modStatic.nameUser = lst_users.get(Integer.valueOf(setUser)).NameSurname;
                    switch (value) {
                        case "E":
                            if (setdegree.hcMode.equals("H")) {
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
                            // Timer-driven modes hide up and down, since the device controls the
                            // set-point.
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            // Timer runs use the timer bar, buttons and color.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.timer));
                            }
                            break;
                        case "D":
                            if (setdegree.hcMode.equals("H")) {
                                switch (setdegree.OutsideFan) {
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
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.timer));
                            }
                            break;
                        case "U":



                            if (setdegree.hcMode.equals("H")) {
                                switch (setdegree.SleepFan) {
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
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.timer));
                            }
                            break;
                        case "K":
                            // Off hides the fan and the air-conditioner icon and shows the passive
                            // icon in img20.
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);


                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomtimer));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.timer));
                            }
                            break;
                        default:
                            UpDownVisible();
                            // Same manual-code layout as in SetModeSettings: characters 1-2 the
                            // degree or "CL", character 3 H or C, character 4 the fan letter.
                            String val = value.substring(1, 3);
                            if (val.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                set = val;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                }
                                // val is reused, first for the H/C letter and then for the fan
                                // letter.
                                val = value.substring(3, 4);
                                if (val.equals("H")) {
                                    durum = 0;
                                    val = value.substring(4, 5);
                                    imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                    switch (val) {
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
                                    val = value.substring(4, 5);
                                    durum = 1;
                                    imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                    switch (val) {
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
                            break;
                    }
                } else {
                    // Another user's number sets nameUser from that user's entry, or from the only
                    // entry when there is one.
                    if(lst_users.size()>0) {
                        if (lst_users.size()==1){
                            modStatic.nameUser = lst_users.get(0).NameSurname;
                        }
                        else {
                            modStatic.nameUser = lst_users.get(Integer.valueOf(checkUser)).NameSurname;
                        }
                    }
                    switch (value) {
                        case "E":
                            if (setdegree.hcMode.equals("H")) {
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
                            UpDownInVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            // This branch uses the purple style instead of the timer style.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        case "D":
                            if (setdegree.hcMode.equals("H")) {
                                switch (setdegree.OutsideFan) {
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
                                switch (setdegree.OutsideFan) {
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
                            UpDownInVisible();
                            set = setdegree.disari;
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        case "U":
                            if (setdegree.hcMode.equals("H")) {
                                switch (setdegree.SleepFan) {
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
                                switch (setdegree.SleepFan) {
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
                            UpDownInVisible();
                            set = setdegree.uyku;
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        case "K":
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);


                            UpDownInVisible();
                            set = setdegree.kapali;
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        default:
                            UpDownVisible();
                            String val = value.substring(1, 3);
                            if (val.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                set = val;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                                }
                                val = value.substring(3, 4);
                                if (val.equals("H")) {
                                    durum = 0;
                                    val = value.substring(4, 5);
                                    imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                    switch (val) {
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
                                    val = value.substring(4, 5);
                                    durum = 1;
                                    imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                                    switch (val) {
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
                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Logs the message only. Earlier view changes stay in place.
            Log.e("error0=>", e.getMessage());
        }
    }

    /**
     * Opens a 10-second reply window. If it runs out without MqttTimerStop, deviceResponse becomes
     * "0" and fab, up and down stop working.
     */
    public void MqttTimerStart() {
        // Each call makes a new timer and keeps only the newest in scanTimer, which is the one
        // MqttTimerStop cancels.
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
     * Called when a device message arrives. It closes the window and marks the device as
     * answering. It needs an earlier MqttTimerStart, because scanTimer starts as null.
     */
    public void MqttTimerStop() {
        scanTimer.cancel();
        deviceResponse="1";
    }



    /**
     * Sets the air-conditioner icon from hcMode and switches to the passive icon when the last
     * device mode is an off code.
     */
    public void KlimaDurum()
    {
        // hcMode must be set before this runs, since contains is called on it. With neither H nor
        // C, the icons are left as they are.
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

        // For "CL", "PK" and "GK" the active and fan icons are hidden, "00°C" is shown and the
        // passive icon appears.
        if(mode.equals("CL")|| mode.equals("PK") || mode.equals("GK"))
        {
            imageAirConditionIcon.setVisibility(View.INVISIBLE);
            img19.setVisibility(View.INVISIBLE);
            // img20 is hidden and then shown again, so it ends up visible.
            img20.setVisibility(View.INVISIBLE);
            txtSetDegree.setText("00°C");
            img20.setVisibility(View.VISIBLE);
            img20.setImageResource(R.drawable.klimapasif);
        }
    }

    /**
     * Returns "1" only while deviceResponse is "1", and "0" in every other case, including
     * unexpected values.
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

    /**
     * Parses the user list: names and roles become UserModel entries, and the entry matching
     * modStatic.name sets modStatic.role and setUser. It then opens location mode if SetData asked
     * for it.
     */
    public void Setusers(String resultDataA) {
        try {
            // The list is replaced before parsing, so an invalid response leaves it empty and
            // userChanger then polls instead of sending a user.
            lst_users = new ArrayList<UserModel>();
            JSONArray jarray = new JSONArray(resultDataA);

            if (jarray.length() > 0) {

                for (int i = 0; i < jarray.length(); i++) {

                    UserModel userModel = new UserModel();

                    JSONObject jsonobj = jarray.getJSONObject(i);

                    //name
                    userModel.NameSurname = jsonobj.getString("Name");

                    //role
                    userModel.UserRoles = jsonobj.getString("Role");

                    // Role "User" gets number 0 and any other role number 1. With several entries
                    // of one role, numbers repeat.
                    if (userModel.UserRoles.equals("User")) {
                        userModel.UserNumbers = 0;
                    } else {
                        userModel.UserNumbers = 1;
                    }
                    lst_users.add(userModel);

                }

                // If no entry matches modStatic.name, setUser keeps its previous value.
                for (int i = 0; i < lst_users.size(); i++) {
                    if (lst_users.get(i).NameSurname.equals(modStatic.name)) {
                        modStatic.role = lst_users.get(i).UserRoles;
                        setUser = String.valueOf(lst_users.get(i).UserNumbers);
                    }
                }
            }

            // openLoc is cleared after the call, so location mode opens once for each SetData
            // request.
            if (openLoc == true) {
                OpenLocation();
                openLoc = false;
            }

        } catch (Exception e) {
            // Logs only the message. openLoc stays set when an exception comes before it is
            // cleared.
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Fetches the device's user list in the background and hands it to Setusers on the UI thread.
     */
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
                // Queries by modStatic.EspID as it stands when the request starts, so a run before
                // the first SetParam uses the previous ID.
                URL url = new URL(modStatic.urlGetUserList + "ClientName=" + modStatic.EspID);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // add request header
                conn.setRequestMethod("GET");
                // Every request here sends the stored access token as a Bearer header.
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);

                // modStatic.timeout applies to both connecting and reading.
                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the JSON is joined into one line.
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
                // On failure resultDataA keeps its previous value, and Setusers still runs on it.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so Setusers may touch views.
            Setusers(resultDataA);
        }
    }

    /**
     * Returning true lets the options menu show. Nothing is added to it here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Fetches the device's latest reading in the background and hands it to SetData on the UI
     * thread.
     */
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
                // Uses the EspID that SetParam has just set when GetDevice starts this task.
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
            // On failure resultData keeps its previous value, and SetData parses that again.
            SetData(resultData);
        }
    }

    /**
     * Fetches the user's devices and, when done, parses them and starts the data fetch.
     */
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
                // Queries by modStatic.user_id, which onCreate takes from the stored client.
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
            // Order matters: SetParam sets EspID before GetData builds its URL.
            SetParam(resultDataDevice);
            new GetData("", "").execute();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and sends a logout request containing the messaging
     * token and the user ID.
     */
    public class PostLogOut extends AsyncTask<Void, Void, Void> {

        String mJson = "";

        @Override
        protected void onPreExecute() {
            // set progressdialog
            pDialog = new ProgressDialog(MainActivity.this);
            // The launcher icon doubles as the indeterminate drawable.
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... params) {
            JSONObject objJSON = new JSONObject();
            try {
                // config json
                objJSON.put("Register_ID", FirebaseInstanceId.getInstance().getToken());
                // org.json drops a key whose value is null, so a null token leaves Register_ID out
                // of the body.
                objJSON.put("User_ID", modStatic.user_id);

                // Runs on the background thread, away from the UI thread.
                modStatic.makeRequest(modStatic.urlLogOutApi, objJSON.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Handles device messages broadcast by the MQTT service under the push action. It updates the
     * list, state icon, power toggle, mode styling, set-point and temperature.
     */
    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both extras must be present, because message is read without a null check.
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");

            String rssi = "";
            // A message containing "mSD" only marks the device as answering. The reply window
            // stays open.
            if (message.contains("mSD")) {
                deviceResponse = "1";

            } else {
                // message fields are separated by '#'
                StringTokenizer stringTokenizer = new StringTokenizer(message, "#");
                // Fields are separated by '#'. Every field must be present, since nextToken throws
                // NoSuchElementException on a short message.
                String messageType = stringTokenizer.nextToken();
                // A first field starting with "D" is a status report. For "D#23.5#E#1#-60#0" the
                // fields are temperature 23.5, mode E, status 1, signal -60 and user 0.
                if (messageType.substring(0, 1).equals("D")) {
                    String degree = stringTokenizer.nextToken();
                    Double reportedDegree = Double.valueOf(degree);
                    mode = stringTokenizer.nextToken();
                    String Status = stringTokenizer.nextToken();
                    String wifi = stringTokenizer.nextToken();

                    // The signal field must be an integer, and getRssiLevel turns it into the
                    // quality text shown in the list.
                    rssi = modStatic.getRssiLevel(getApplicationContext(), Integer.valueOf(wifi));
                    // The reported user number decides the styling in SetModeSettings.
                    checkUser = stringTokenizer.nextToken();

                    // The list is rebuilt only when lstData has data. Otherwise it is just
                    // cleared.
                    lst_main.clear();

                    if (lstData.size() > 0) {
                        for (int i = 0; i < 4; i++) {
                            mainpagemodel.Location = lstData.get(0).LocationName;
                            mainpagemodel.Weather = "b";

                            // A null nameUser becomes "" in this branch only.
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

                    // Status "0" hides the state marker and "1" shows it. Any other value leaves
                    // it unchanged.
                    if (Status.equals("0")) {
                        imgDeviceState.setVisibility(View.INVISIBLE);
                    } else if (Status.equals("1")) {
                        imgDeviceState.setVisibility(View.VISIBLE);
                    }

                    // Marked as answering before the restyle, so fab, up and down work again.
                    deviceResponse = "1";
                    // The reported mode drives the power toggle the same way SetData does.
                    deviceOnOff = mode;


                    MenuItem turnOffItem = navigationView.getMenu().findItem(R.id.TurnOff);

                    if (deviceOnOff.equals("C")) {
                        deviceOnOff = "E";
                        turnOffItem.setTitle(R.string.TurnOn);
                    } else {
                        deviceOnOff = "C";
                        turnOffItem.setTitle(R.string.TurnOff);
                    }


                    // Closes the reply window, so the 10-second timer no longer resets the
                    // answering state.
                    MqttTimerStop();
                    // set is updated first, so the label and degree below use the new mode's
                    // set-point.
                    SetModeSettings(mode);


                    txtSetDegree.setText(set + "°C");
                    // The stored degree comes from set, not from the message. The reported
                    // temperature reportedDegree only drives the progress bar, and with the default "00"
                    // this stores 0.
                    MainActivity.this.degree = Integer.valueOf(set);
                    // The bar shows the reported temperature, for example 23.5 as 23 and ".5 °C".
                    SetProgressBar(reportedDegree);
                } else if (messageType.substring(0, 1).equals("T")) {
                    String degree = stringTokenizer.nextToken();
                    Double reportedDegree = Double.valueOf(degree);
                    mode = stringTokenizer.nextToken();
                    String Counttime = stringTokenizer.nextToken();
                    // The HHMM end time becomes "HH:MM", so "1405" gives "14:05". The field needs
                    // at least four characters.
                    Counttime = (Counttime.substring(0, 2)) + ":" + Counttime.substring(2, 4);
                    String timerRemaining = stringTokenizer.nextToken();
                    txtTimerRemaing.setTypeface(modStatic.getTypeface(MainActivity.this, "fontawesomewebfont.ttf"));
                    // The remaining time follows the timer glyph of the icon font, then a closing
                    // quote mark.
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
                    // Closes the reply window, as in the D branch.
                    MqttTimerStop();
                    // Only the first letter of the mode is passed, so a mode such as "E" reaches
                    // the matching case.
                    SetModeSettingsTimer(mode.substring(0, 1));

                    txtSetDegree.setText(set + "°C");
                    // As in the D branch, degree follows set, so "00" stores 0.
                    MainActivity.this.degree = Integer.valueOf(set);

                    // Animates the bar to the reported temperature.
                    SetProgressBar(reportedDegree);
                }


            }

        }

    }
}
