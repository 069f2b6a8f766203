package com.elsavio.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.elsavio.Activities.ProgramDays2Activity;
import com.elsavio.Activities.ReportsActivity;
import com.elsavio.Activities.SettingsActivity;
import com.elsavio.Activities.WeatherActivity;
import com.elsavio.Database.Database;
import com.elsavio.Gps.GoogleService;
import com.elsavio.Help.HelpActivity;
import com.elsavio.Model.AirCondsModel;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * This is the main screen. It shows the current set point and mode, opens the mode sheet and
 * manual-control sheet, and publishes command strings addressed to modStatic.EspID.
 */
public class MainActivity extends AppCompatActivity {
    SharedPreferences mPref;
    SharedPreferences.Editor medit;
    private ImageView imgDeviceState;
    ProgressBar pbMain;
    ArrayList<MainPageModel> lst_main = null;
    Toolbar toolbar;
    private PushReceiver pushReceiver;
    Geocoder geocoder;
    TextView txtHomeImg,txtProgress,txtOndalik,txtTimerRemaing;
    private broadcastReceiver broreceive;
    private final Handler mDrawerHandler = new Handler();
    CoordinatorLayout layout;
    Button fab,btnOff,btnCold,btnHeat,btnFan,btnModesDown,btnUp,btnDown,btnTimer,btnmanuelModesDown,btnBack;
    NavigationView navigationView;
    ImageView img19,img20;
    ImageView imageAirConditionIcon;
    String sendValue;
    String Degree;
    BottomSheetDialog bottomSheetDialogFragment,bottomSheetDialogFragmentMan;
    private TextView txtSetDegree,txtNavHeaderMail;
    ListView listmainpage;
    String mode = "";
    private String resultData ="",resultDataDevice="";
    private IntentFilter intentFilter=null;
    String mod = "00";
    String set = "00";
    int receiver = 0;
    /**
     * The set point starts at 18, the lowest value the up and down buttons allow.
     */
    private int degree=18;
    int durum = 0;
    int subControl = 0;
    Object controlMain;
    private CountDownTimer dataTimer;
    private String DeviceTimer="";
    private String timerStartMode="",timerStopMode="";
    ArrayList<HashMap<String, String>> user;
    SetDegreeModel setdegree=new SetDegreeModel();
    AirCondsModel AirConds = new AirCondsModel();
    String dataFormatA = "";
    String dataformatDB = "",dataformatDBA = "";
    /**
     * FanDurum holds the fan step, 0–3, used to pick the last letter of the code.
     */
    int FanDurum = 0;
    private String deviceOnOff ="0";
    /**
     * This receiver takes location updates as string extras and stores them as doubles.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // receiver = 1 marks that location broadcasts have arrived. The mode buttons use it to
            // decide whether to unregister this receiver and stop GoogleService.
            receiver=1;
            // The sender must supply both extras as decimal strings. Double.valueOf throws on null
            // or non-numeric text. The key spelling "latutide" must match the sender exactly.
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();

        mPref= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        medit=mPref.edit();

        geocoder = new Geocoder(this, Locale.getDefault());
        user = new Database(getApplicationContext()).ListClient();
        // Only the first stored client row is read. An empty userID leaves modStatic.user_id
        // unchanged.
        if (user.size() > 0) {
            for (int i = 0; i < 1; i++) {
                HashMap<String, String> client = new HashMap<String, String>();

                client = user.get(i);

                String UserID = client.get("userID");

                if (!UserID.equals("")) {
                    modStatic.user_id =UserID;
                }
            }
        }

        imageAirConditionIcon = (ImageView) findViewById(R.id.imageAirConditionIcon);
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
        UpDownInVisible();

        bottomSheetDialogFragment = new BottomSheetDialog(MainActivity.this,R.style.AppTheme_PopupOverlay);
        // A transparent window background lets the sheet layout's own shape show through instead
        // of the default dialog fill.
        bottomSheetDialogFragment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomdrawer,null);

        bottomSheetDialogFragment.setContentView(bottomSheetView);

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // 200 dp is converted to pixels for the current screen. At density 3 that gives a 600 px
        // peak height.
        behavior.setPeekHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics()));
        bottomSheetDialogFragment.setCanceledOnTouchOutside(true);

        bottomSheetDialogFragmentMan = new BottomSheetDialog(MainActivity.this,R.style.AppTheme_PopupOverlay);
        bottomSheetDialogFragmentMan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View bottomSheetViewMan = getLayoutInflater().inflate(R.layout.bottommanueldrawer,null);
        bottomSheetDialogFragmentMan.setContentView(bottomSheetViewMan);

        BottomSheetBehavior behaviorMan = BottomSheetBehavior.from((View) bottomSheetViewMan.getParent());
        behaviorMan.setPeekHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics()));
        bottomSheetDialogFragmentMan.setCanceledOnTouchOutside(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter =new IntentFilter();
        // This filter matches the push broadcast action, and pushReceiver is created here to
        // handle it.
        intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
        pushReceiver = new PushReceiver();
        broreceive = new broadcastReceiver();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        TextView navtxt = (TextView) hView.findViewById(R.id.txtNavHeader);
        txtNavHeaderMail = (TextView) hView.findViewById(R.id.txtNavHeaderMail);
        navtxt.setText(modStatic.name);
        txtNavHeaderMail.setText(modStatic.username);

        btnModesDown = (Button) bottomSheetView.findViewById(R.id.btnModesDown);
        btnModesDown.setTypeface(modStatic.getTypeface(getApplicationContext(),"fontawesomewebfont.ttf"));


        txtProgress = (TextView)findViewById(R.id.txtProgress);
        txtOndalik = (TextView)findViewById(R.id.txtOndalik);
        pbMain = (ProgressBar) findViewById(R.id.pbMain);
        fab = (Button) findViewById(R.id.fab);

        pbMain.setVisibility(View.VISIBLE);

        toolbar.setTitle(R.string.Homes);

        // When the launching intent already carries "resultData", both result strings are taken
        // from it and no GetDevice request is made. Otherwise the device list is fetched only when
        // online, and a warning is shown when offline.
        controlMain = intent.getStringExtra("resultData");
        if(controlMain != null){
            resultData = intent.getStringExtra("resultData");
            resultDataDevice = intent.getStringExtra("resultDataDevice");
        }
        else{
            if(modStatic.isInternetAvailable(getApplicationContext())){
                GetDevice task = new GetDevice("","");
                task.execute();
            }
            else{
                modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.msgconnection),this);
            }
        }

        // GetUsers runs on every create, whether or not device data came in the intent, and
        // without the connectivity check used for GetDevice.
        GetUsers task = new GetUsers("","");
        task.execute();

        btnCold=(Button)bottomSheetViewMan.findViewById(R.id.btnCold);

        btnFan=(Button)bottomSheetViewMan.findViewById(R.id.btnFanState);
        btnOff=(Button)bottomSheetViewMan.findViewById(R.id.btnOff);
        btnBack=(Button)bottomSheetViewMan.findViewById(R.id.btnBack);
        btnTimer=(Button)bottomSheetViewMan.findViewById(R.id.btnTimer);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button swaps the manual sheet for the main mode sheet.
                bottomSheetDialogFragmentMan.dismiss();
                bottomSheetDialogFragment.show();
            }
        });

        btnHeat=(Button)bottomSheetViewMan.findViewById(R.id.btnHeat);
        btnHeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() then start() restarts the countdown from its full length, so each tap
                // postpones its next tick.
                dataTimer.cancel();
                dataTimer.start();

                mod=AirConds.HeatMode;
                img20.setVisibility(View.INVISIBLE);
                imageAirConditionIcon.setVisibility(View.VISIBLE);
                imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                // A degree below 18 is replaced with 24 for heating. A degree already at 18 or
                // above is kept, so heat can start at whatever value up/down last left.
                if(degree<18) {
                    degree = 24;
                }
                Degree = String.valueOf(degree)+"H";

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

                ArrayList<HashMap<String,String>> degreeList = new ArrayList<HashMap<String,String>>();
                degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                // Only the first matching row is used. If the lookup returns no rows, dataformatDB
                // and dataformatDBA keep the values from the previous lookup, so the SEND message
                // reuses the last codes found.
                if(degreeList.size()>0){
                    for(int i=0;i<1;i++){
                        HashMap<String,String> map = new HashMap<String,String>();
                        map = degreeList.get(i);
                        dataformatDB = map.get("dataformat");
                        dataformatDBA = map.get("markstart");
                    }
                }
                dataFormatA = dataformatDB;

                userChanger();

                // The manual-mode SET is published before the SEND message. The ordering keeps the
                // device in manual mode when the temperature code arrives.
                addPublishButtonListener(modStatic.EspID,"SET$0$0$M");
                // This builds "SEND$0$" + code + "$" + markstart + dataformat. With degree 24 and
                // FanDurum 2 the code is "24HM", giving "SEND$0$24HM$" followed by the two
                // database strings.
                sendValue = "SEND$"+0+"$"+Degree+"$"+dataformatDBA+dataFormatA;
                AskDeviceManuel(sendValue);
            }
        });

        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This powers off by publishing "SET$0$0$K" only. durum is reset to 0, so later
                // up/down codes use "H".
                dataTimer.cancel();
                dataTimer.start();

                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                img20.setVisibility(View.VISIBLE);
                img19.setVisibility(View.INVISIBLE);
                img20.setImageResource(R.drawable.klimapasif);

                durum = 0;
                sendValue="SET$0$0$K";
                AskDeviceManuel(sendValue);
            }
        });

        btnCold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();

                mod=AirConds.ColdMode;
                img20.setVisibility(View.INVISIBLE);
                imageAirConditionIcon.setVisibility(View.VISIBLE);
                imageAirConditionIcon.setImageResource(R.drawable.klimasgkaktif);
                // For cooling, a degree below 18 is raised to 18 instead. This sets durum to 1, so
                // later up/down presses build "C" codes.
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

                ArrayList<HashMap<String,String>> degreeList = new ArrayList<HashMap<String,String>>();
                degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                if(degreeList.size()>0){
                    for(int i=0;i<1;i++){
                        HashMap<String,String> map = new HashMap<String,String>();
                        map = degreeList.get(i);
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

        btnFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();

                if (degree < 18) {
                    degree = 18;
                }

                // FanDurum cycles 0 → 1 → 2 → 3 → 0, matching the fan letters A, L, M and H
                // appended to Degree. Because of the wrap, the default branches below are reached
                // only if FanDurum is set out of range elsewhere.
                FanDurum++;
                if(FanDurum>3){
                    FanDurum=0;
                }
                // With an empty mode, the tap only advances FanDurum and clamps degree. No icon
                // changes and nothing is sent until another button builds a code from the new fan
                // step.
                if (mode.equals("")){

                }
                else if(mode.contains("M")){
                    // This precondition requires mode to have at least three characters once it
                    // contains "M", and at least four to reach the next test. Otherwise substring
                    // throws StringIndexOutOfBoundsException. On the "CL" return, FanDurum has
                    // already advanced but nothing is sent and no icon changes.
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
                    ArrayList<HashMap<String,String>> degreeList = new ArrayList<HashMap<String,String>>();
                    degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = new HashMap<String,String>();
                            map = degreeList.get(i);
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

        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LinearLayout nl=new LinearLayout(getApplicationContext());
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The padding is in raw pixels, with a different pair for screens whose
                // scaledDensity is below 3.
                if(metrics.scaledDensity<3) {
                    nl.setPadding(50,0,0,100);
                }
                else{
                    nl.setPadding(80,0,0,75);
                }
                final String[] start={
                        getResources().getString(R.string.modes1),
                        getResources().getString(R.string.modes8),
                        getResources().getString(R.string.modes9),
                        getResources().getString(R.string.msgClose)
                };

                final NumberPicker numberPicker=new NumberPicker(getApplicationContext());

                // The displayed-values array must cover every index from min to max. Here that is
                // 4 entries for 0–3 and 8 for 0–7, or NumberPicker rejects it.
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(3);
                numberPicker.setDisplayedValues(start);

                // Blocking descendant focus keeps the picker's inner text field from taking focus
                // and raising the keyboard, so values change only by scrolling.
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                //Set the text color of NumberPicker widget.
                modStatic.setNumberPickerTextColor(numberPicker, Color.BLACK);

                nl.addView(numberPicker);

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
                        timerStartMode = String.valueOf(numberPicker.getValue());
                        timerStopMode = String.valueOf(numberPickerStop.getValue());
                        DeviceTimer = minutes[numberPickerMin.getValue()];
                        txtHomeImg.setTextColor(getResources().getColor(R.color.timer));

                        // Picker index 0–3 maps to the letters E, D, U and K, in the same order as
                        // the start and stop label arrays. The start choice also picks which
                        // setdegree value is shown as the set point.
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

                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            // The picked minutes always come from the non-empty minutes array, so
                            // Integer.valueOf below receives one of 15–180.
                            if (!DeviceTimer.equals("")) {
                                userChanger();
                                int min = Integer.valueOf(DeviceTimer);
                                // The end time is the current wall clock plus the chosen minutes,
                                // so it wraps past midnight. At 23:50 with 30 minutes, cal becomes
                                // 00:20, htmp is 0 and mtmp is 20, which gives DeviceTimer "0020".
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MINUTE, min);
                                int htmp = cal.get(Calendar.HOUR_OF_DAY);
                                int mtmp = cal.get(Calendar.MINUTE);
                                // This pads a 0–23 hour or 0–59 minute to two digits by taking as
                                // many leading zeros from "00" as the number is short. For
                                // example, 7 gives "0" + "7" = "07", and 20 gives "" + "20" =
                                // "20".
                                String string_h = "00".substring(0, 2 - String.valueOf(htmp).length()) + String.valueOf(htmp);
                                String string_m = "00".substring(0, 2 - String.valueOf(mtmp).length()) + String.valueOf(mtmp);
                                DeviceTimer = string_h + string_m;

                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                }

                                // This unregisters without a null check, so it expects broreceive
                                // to still be the instance created in onCreate.
                                if (receiver == 1) {
                                    unregisterReceiver(broreceive);
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                }

                                // The message is "SET$" + minutes + "$" + start#stop#HHMM + "$T".
                                // With start index 0, stop index 3 and 30 minutes ending at 00:20,
                                // it reads "SET$30$E#K#0020$T".
                                sendValue = "SET$" + String.valueOf(min) + "$" + timerStartMode+ "#" + timerStopMode+ "#" + DeviceTimer + "$T";
                                addPublishButtonListener(modStatic.EspID, sendValue);
                                toolbar.setTitle(R.string.msgTimer);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                                txtSetDegree.setText(set + "°C");
                                // The countdown is only started here, not cancelled first, unlike
                                // the mode buttons that restart it.
                                dataTimer.start();
                            }
                        }
                        else{
                            modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.msgconnection),MainActivity.this);
                        }
                    }
                });
                dialog.create();
                dialog.show();
                // dialog.show() does not block, so KlimaDurum and the fan icon update run as soon
                // as the dialog opens, before the user picks anything.
                KlimaDurum();

                // An hcMode of "H" selects the plain fan drawables, and any other value selects
                // the "sgk" set. A HomeFan letter other than L, M, H or A leaves the current icon
                // unchanged.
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

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When DeviceState() returns "0", the mode sheet is not opened and none of its
                // buttons are wired.
                if (DeviceState().equals("0")) {
                    return;
                }
                else{
                    bottomSheetDialogFragment.show();

                    // These listeners are reassigned on every fab tap. setOnClickListener replaces
                    // the previous one, so handlers do not accumulate.
                    btnModesDown.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialogFragment.dismiss();
                        }
                    });

                    Button btnManuel;
                    btnManuel=(Button)bottomSheetView.findViewById(R.id.btnManuel);
                    btnManuel.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View view) {
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));

                                UpDownVisible();
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                }
                                // Manual mode stops the countdown instead of restarting it, unlike
                                // the other modes.
                                dataTimer.cancel();

                                userChanger();

                                sendValue = "SET$0$0$M";
                                addPublishButtonListener(modStatic.EspID, sendValue);

                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                toolbar.setTitle(R.string.msgManual);

                                bottomSheetDialogFragment.dismiss();
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                }
                                bottomSheetDialogFragmentMan.show();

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
                                // receiver is 1. broreceive is set to null afterwards, so a later
                                // pass skips the unregister even if receiver is set to 1 again.
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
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

                    Button btnEv;
                    btnEv=(Button)bottomSheetView.findViewById(R.id.btnEv);
                    btnEv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any exception in this handler is caught and ignored. Steps that
                            // already ran, such as timer restart and icon changes, stay applied,
                            // and the rest is skipped.
                            try{
                                KlimaDurum();
                                dataTimer.cancel();
                                dataTimer.start();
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
                                set = setdegree.ev;

                                if (modStatic.isInternetAvailable(MainActivity.this)) {
                                    UpDownInVisible();
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                        btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                    }

                                    if (receiver == 1) {
                                        if (broreceive != null) {
                                            unregisterReceiver(broreceive);
                                            broreceive = null;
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
                    Button btnDisari;
                    btnDisari=(Button)bottomSheetView.findViewById(R.id.btnDisari);
                    btnDisari.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                }

                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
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

                            // The sleep colours are applied before the connectivity check, so they
                            // change even when the command is not sent offline.
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            }
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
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
                    btnProgram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KlimaDurum();
                            dataTimer.cancel();
                            dataTimer.start();

                            txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                }
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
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
                    btnKonum.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onClick(View view) {

                            // The dialog appears only when neither fine nor coarse location is
                            // granted, so either one is enough to continue. The handler returns
                            // before touching the countdown or the location receiver.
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
                                        // A "package" URI naming this app opens its own details
                                        // page in system settings, where the location permission
                                        // can be granted.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                                builder2.show();
                                return;
                            }

                            // The receiver and GoogleService are torn down before OpenLocation, so
                            // a fresh start does not find the previous registration still active.
                            dataTimer.cancel();
                            dataTimer.start();

                            if (receiver == 1) {
                                if (broreceive != null) {
                                    unregisterReceiver(broreceive);
                                    broreceive = null;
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

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTimer.cancel();
                dataTimer.start();
                if(DeviceState().equals("0")){
                    return;
                }
                else{
                    // The "/Data" topic for modStatic.EspID is subscribed to only on the first up
                    // or down press. subControl then stays non-zero, so later presses do not
                    // subscribe again.
                    if (subControl==0){
                        addSubscribeButtonListener(modStatic.EspID+"/Data");
                        subControl++;
                    }
                    if(degree<18) {
                        degree=18;
                    }
                    // The set point is clamped to 18–30. At 30, pressing up only redisplays 30 but
                    // still sends the code again.
                    if(degree<30) {
                        degree++;
                        txtSetDegree.setText(degree +"°C");
                    }
                    else{
                        txtSetDegree.setText(degree +"°C");
                    }
                    // durum 1 selects cooling. durum 0 or any other value falls back to heating,
                    // so the mode letter is "H" unless btnCold has run.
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

                    ArrayList<HashMap<String,String>> degreeList = new ArrayList<HashMap<String,String>>();
                    degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = new HashMap<String,String>();
                            map = degreeList.get(i);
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
                    // Pressing down stops at 18. At 18 the value is redisplayed and the same code
                    // is sent again.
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

                    ArrayList<HashMap<String,String>> degreeList = new ArrayList<HashMap<String,String>>();
                    degreeList = new Database(getApplicationContext()).GetCodesFromDB(Degree);
                    if(degreeList.size()>0){
                        for(int i=0;i<1;i++){
                            HashMap<String,String> map = new HashMap<String,String>();
                            map = degreeList.get(i);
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

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        final int id = item.getItemId();

                        // Any pending drawer action is dropped first, so only the last menu
                        // selection within 250 ms runs. The drawer is closed below right away, and
                        // the chosen action runs after the delay.
                        mDrawerHandler.removeCallbacksAndMessages(null);
                        mDrawerHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                MenuItem tem;
                                // This looks up the TurnOff menu item on every delayed run so its
                                // title can be switched between TurnOn and TurnOff.
                                tem = navigationView.getMenu().findItem(R.id.TurnOff);

                                if (id == R.id.MainPage) {
                                    dataTimer.cancel();
                                } else if (id == R.id.Homes) {
                                    Intent intent = new Intent(getApplicationContext(), HomesActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    // finishActivity(0) finishes only an activity this one started
                                    // for result with request code 0. MainActivity itself stays on
                                    // the back stack under the new screen.
                                    finishActivity(0);
                                } else if (id == R.id.Modes) {
                                    Intent intent = new Intent(getApplicationContext(), ModesActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.AirConditionerSettings) {
                                    Intent intent = new Intent(getApplicationContext(), AirConditionerActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                }  else if (id == R.id.ProgramMode) {
                                    Intent intent = new Intent(getApplicationContext(), ProgramDays2Activity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Reports) {
                                    Intent intent = new Intent(getApplicationContext(), ReportsActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Weather) {
                                    Intent intent = new Intent(getApplicationContext(), WeatherActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Settings) {
                                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Help) {
                                    Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                                    startActivity(intent);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.TurnOff) {
                                    userChanger();
                                    // deviceOnOff starts as "0", so the first TurnOff tap takes
                                    // the else branch: it stores "C", titles the item TurnOff and
                                    // publishes "SET$0$0$E". The next tap stores "E", retitles it
                                    // TurnOn and publishes "SET$0$0$C". The stored letter is
                                    // always the opposite of the one just sent.
                                    if(deviceOnOff.equals("C")){
                                        deviceOnOff ="E";
                                        tem.setTitle(getResources().getString(R.string.TurnOn));
                                        sendValue="SET$0$0$C";
                                        addPublishButtonListener(modStatic.EspID,sendValue);
                                    }
                                    else{
                                        deviceOnOff ="C";
                                        tem.setTitle(getResources().getString(R.string.TurnOff));
                                        sendValue="SET$0$0$E";
                                        addPublishButtonListener(modStatic.EspID,sendValue);
                                    }
                                } else if (id == R.id.Logout) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(R.string.Warning);
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setMessage(R.string.btnlogout);
                                    builder.setNegativeButton(R.string.btncancel, null);
                                    builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // Logout starts PostLogOut, then stops location work
                                            // and the countdown, deletes the stored client and
                                            // opens LoginActivity. finish() removes this screen so
                                            // back does not return to it.
                                            PostLogOut PostLogOut2= new PostLogOut();
                                            PostLogOut2.execute();

                                            if(receiver==1){
                                                unregisterReceiver(broreceive);
                                                stopService(new Intent(MainActivity.this,GoogleService.class));

                                                receiver=0;
                                            }

                                            dataTimer.cancel();

                                            new Database(getApplicationContext()).deleteClient();

                                            // This dismisses the confirmation dialog before
                                            // leaving the activity.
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

                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

    }
}
