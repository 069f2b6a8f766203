package com.elsavio.Main;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Adaptors.MainPageAdaptor;
import com.elsavio.Model.AirCondsModel;
import com.elsavio.Model.Datas;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    Object controlMain;



    private int degree = 18;
    int durum = 0;
    int temperature = 0;
    int subControl = 0;


    ArrayList<AirCondsModel> lstAirConds = null;
    AirCondsModel AirConds = new AirCondsModel();



    SetDegreeModel setdegree = new SetDegreeModel();


    private static final int UPDATE_TIME = 50;
    private static final int SLOW_SPEED = 1;
    private static final int FAST_SPEED = 2;


    ListView listmainpage;








    private TextView txtSetDegree;

    private TextView txtNavHeaderMail;

    Geocoder geocoder;

    private BottomSheetBehavior mBottomSheetBehavior;

    SharedPreferences mPref;
    SharedPreferences.Editor medit;





    private PushReceiver pushReceiver;


    /**
     * Starts at "0". ServiceHandler writes "0" again on every reply whose status is false.
     */
    private String deviceResponse = "0";

    private Intent intent = null;

    private String DeviceTimer = "";
    private String timerStartMode = "";
    private String timerStopMode = "";

    ImageView imgProfilPhoto;
    TextView text;
    TextView txtOndalik;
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

    TextView txtHomeImg;
    ImageView img20;
    ImageView img19;
    CoordinatorLayout layout;
    ProgressBar pbMain;



    ArrayList<HashMap<String, String>> user;
    String checkUser;
    String crcCheck;
    String sendValue;
    String resultCodes;
    String resultAirConds;
    String maxTemp;
    String lrc;
    String Degree;

    ProgressDialog pDialog;

    int progressStatus = 0;

    int progress = 0;

    int prg = 0;

    int diff = 0;

    String mode = "";

    private String resultData = "";
    private String resultDataDevice = "";

    ArrayList<Datas> lstData = new ArrayList<>();


    NavigationView navigationView;
    MainPageModel mainpagemodel = new MainPageModel();
    ArrayList<MainPageModel> lst_main = null;
    MainPageAdaptor mainPageAdaptor;

    ArrayList<UserModel> lst_users;
    protected LocationManager locationManager;

    BottomSheetDialog bottomSheetDialogFragmentMan;

    BottomSheetDialog bottomSheetDialogFragment;

    /**
     * Binding only wraps the binder. The registration message sent below is what makes the service
     * start replying to ServiceHandler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.this.service = new Messenger(service);
            Bundle bundle = new Bundle();
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            Message message = Message.obtain(null, 0);
            message.setData(bundle);
            // Without replyTo the service has no Messenger to answer on, and ServiceHandler would
            // never be called.
            message.replyTo = serviceHandler;
            try {
                MainActivity.this.service.send(message);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Stays null until onServiceConnected runs, so any send made before the bind completes has no
     * target.
     */
    private Messenger service = null;

    /**
     * ServiceHandler is built with the no-argument Handler constructor, so it runs on the thread
     * that constructs the activity.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());

    private IntentFilter intentFilter = null;

    private Handler handler = new Handler();

    private int tTemp = 0;

    private ImageView imgDeviceState;


    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before parsing, so it reads 1 even if a coordinate parse below
            // throws.
            receiver = 1;
            // The extra key is spelled "latutide" and must match the sender exactly. A missing or
            // non-numeric extra makes Double.valueOf throw.
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }
    private broadcastReceiver broreceive;
    private CountDownTimer dataTimer;

    private CountDownTimer scanTimer;

    String dataSbt = "88";
    String mod = "00";
    String set = "00";
    String remaininTime = "";

    boolean GpsStatus = false;

    Double lat;
    /**
     * The chained assignment gives lat its only initial value, so both coordinates start at 0.0
     * until a broadcast arrives.
     */
    Double longitute = lat = 0.0;

    int receiver = 0;
    String havaIcon;

    String dataFormatA = "";
    String dataformatDB = "";
    String dataformatDBA = "";
    int FanDurum = 0;



    private final Handler mDrawerHandler = new Handler();

    String resultDataA = "";
    String setUser = "";
    Boolean openLoc = false;
    private String deviceOnOff = "0";



    /**
     * Replies to the registration message arrive here. Codes 0, 1 and 2 are handled the same way,
     * and any other code goes to the default Handler.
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
                        // Bundle.getBoolean returns false when the key is absent, so a reply
                        // without "status" also resets deviceResponse. A true status leaves it
                        // unchanged.
                        Boolean status = bundle.getBoolean("status");
                        if(!status){
                            deviceResponse = "0";
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }


}
