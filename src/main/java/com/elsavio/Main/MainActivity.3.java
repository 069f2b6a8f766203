package com.elsavio.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Adaptors.MainPageAdaptor;
import com.elsavio.Database.Database;
import com.elsavio.Gps.GoogleService;
import com.elsavio.MQTT.MQTTservice;
import com.elsavio.Model.Datas;
import com.elsavio.Model.MainPageModel;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    Button fab;
    Toolbar toolbar;

    ListView listmainpage;
    ArrayList<UserModel> lst_users;
    ProgressBar pbMain;
    MainPageAdaptor mainPageAdaptor;
    private String resultData = "";
    private String resultDataDevice = "";
    ArrayList<Datas> lstData = new ArrayList<>();
    TextView txtHomeImg;
    MainPageModel mainpagemodel = new MainPageModel();
    Button btnUp, btnDown, btnModesDown;

    Object controlMain;
    private CountDownTimer dataTimer;
    ArrayList<MainPageModel> lst_main = null;
    private Messenger service = null;
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    private IntentFilter intentFilter = null;
    private int tTemp = 0;
    String set = "00";
    SetDegreeModel setdegree = new SetDegreeModel();

    protected LocationManager locationManager;

    private broadcastReceiver broreceive;
    boolean GpsStatus = false;


    /**
     * 0 stands for no fix received yet.
     */
    Double lat = (double) 0;
    Double longitute = (double) 0;
    int receiver = 0;

    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks that the location receiver is active or has delivered a fix.
            receiver = 1;

            // The extra keys must match the sender's spelling exactly, including "latutide". Both
            // extras are parsed from strings.
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }

    /**
     * "0" until the device replies, then "1".
     */
    private String deviceResponse = "0";

    String setUser = "";

    //Konum modunu aktifleşitiriyoruz
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void OpenLocation() {
        Database db = new Database(getApplicationContext());
        // With no saved locations, location mode cannot start; only a warning is shown.
        if (db.KonumList().size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.Warning);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(R.string.msgLocationSituation);
            builder.setNegativeButton(R.string.btnok, null);
            AlertDialog d = builder.create();
            d.show();
        } else {
            KlimaDurum();
            txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));

            // Location mode needs internet; without it only the connection warning is shown.
            if (modStatic.isInternetAvailable(MainActivity.this)) {
                UpDownInVisible();
                // View.setBackground exists only from API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                }
                // Registered before the location service is started, so the first broadcast fix is
                // received.
                registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
                receiver = 1;

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // GPS is checked first and the network provider is the fallback. The settings
                // dialog appears only when both are off.
                if (!GpsStatus) {
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!GpsStatus) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.Warning);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setMessage(R.string.msgGps);
                        builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining location settings publishes this command to the device
                                // topic instead.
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
                        // Coordinates of exactly 0 mean no fix has arrived yet. With a fix already
                        // held, the service is started without a permission check.
                        if (lat != 0 && longitute != 0) {
                            // From API 26 a background-capable start must go through
                            // startForegroundService, and the service must then call
                            // startForeground promptly.
                            if (Build.VERSION.SDK_INT < 26) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                        } else {
                            int location1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            int location2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                            // checkSelfPermission returns 0 for PERMISSION_GRANTED, so the service
                            // starts only when both coarse and fine are granted.
                            if (location1 == 0 && location2 == 0) {
                                if (Build.VERSION.SDK_INT < 26) {
                                    startService(new Intent(getApplicationContext(), GoogleService.class));
                                } else {
                                    startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                                }
                                if (lat == null || longitute == null) {
                                    lat = (double) 0;
                                    longitute = (double) 0;
                                }
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            }
                        }
                    }
                } else {
                    if (lat != 0 && longitute != 0) {
                        if (Build.VERSION.SDK_INT < 26) {
                            startService(new Intent(getApplicationContext(), GoogleService.class));
                        } else {
                            startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                        }
                    } else {
                        int location1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        int location2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                        if (location1 == 0 && location2 == 0) {
                            if (Build.VERSION.SDK_INT < 26) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                            if (lat == null || longitute == null) {
                                lat = (double) 0;
                                longitute = (double) 0;
                            }
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        }
                    }
                }
                // Maps the stored mode letter to its set-point and command. "K" shows the uyku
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
                        set = setdegree.uyku;
                        sendValue = "SET$0$K$G";
                        break;
                }
                // The mode command is published only after the device has answered since the last
                // resume.
                if (deviceResponse.equals("1")) {
                    addPublishButtonListener(modStatic.EspID, sendValue);
                }
                toolbar.setTitle(R.string.msgKonum);
                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                txtSetDegree.setText(set + "°C");
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
        // Servisi bağlıyoruz
        bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);

    }

    @Override
    protected void onStop() {
        super.onStop();
        dataTimer.cancel();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so the timer treats the device as silent until a fresh reply sets
        // it to "1".
        deviceResponse = "0";
        if (modStatic.isInternetAvailable(this.getApplicationContext())) {
            // A non-null controlMain means device and data results are already held, so they are
            // re-applied instead of fetched again.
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
            new GetUsers("", "").execute();
            registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
            tTemp = 0;
            // The push receiver registered here is unregistered in onPause, so each resume must
            // register it again.
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
            pushReceiver = new PushReceiver();
            broreceive = new broadcastReceiver();
            registerReceiver(pushReceiver, intentFilter);
            startService(new Intent(this, MQTTservice.class));
            // Runs 8000 ms with a tick every 1000 ms. onTick fires at start, then about every
            // second, so tickCount reaches 2 about 2 s in and AskDevice is sent then. onFinish
            // calls start(), so the timer repeats every 8 s. tickCount is never reset, so the
            // onTick query happens only in the first cycle; later cycles query only from onFinish.
            dataTimer =
                    new CountDownTimer(8000, 1000) {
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
                            // If no device reply arrived in the 8 s window, the list is rebuilt
                            // with four placeholder rows showing "connecting". All four rows are
                            // the same mainpagemodel instance. If lstData is empty, the list is
                            // left empty.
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
                            AskDevice();
                            start();
                        }

                    };
            dataTimer.start();
        } else {
            lstData.clear();
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
        }
    }


    public void AskDevice() {
        if (modStatic.isInternetAvailable(MainActivity.this)) {
            MqttTimerStart();
            // Subscribes to the reply topic before publishing the query, so the device's answer on
            // EspID/Data is not missed.
            addSubscribeButtonListener(modStatic.EspID + "/Data");
            addPublishButtonListener(modStatic.EspID, "SENDC$0$0$M");
        } else {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), MainActivity.this);
        }
    }

    /**
     * Publishes without an internet check.
     */
    public void AskDeviceManuel(String value) {
        MqttTimerStart();
        addPublishButtonListener(modStatic.EspID, value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling timer while paused; onResume creates a new one.
        dataTimer.cancel();
        unregisterReceiver(pushReceiver);
    }


    /**
     * Same query as AskDevice with the "A" variant and no MqttTimerStart.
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
     * One user sends a fixed command. With several users, every entry whose name matches publishes
     * its own command, and the last match sets setUser. With no users, the device is only queried.
     */
    public void userChanger() {
        if (lst_users.size() > 0) {
            if (lst_users.size() == 1) {
                sendValue = "C$0$0$0";
                addPublishButtonListener(modStatic.EspID, sendValue);
            } else {
                for (int i = 0; i < lst_users.size(); i++) {
                    if (lst_users.get(i).NameSurname.equals(modStatic.name)) {
                        setUser = String.valueOf(lst_users.get(i).UserNumbers);
                        sendValue = "C$" + lst_users.get(i).UserNumbers + "$0$0";
                        addPublishButtonListener(modStatic.EspID, sendValue);
                    }
                }
            }
        } else {
            AskDevice();
        }
    }


    //Mqtt kütüphanesinin Topiclerine aboneliğimizi bildirmek için kullanılan yordam
    private void addSubscribeButtonListener(final String topic) {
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

    @Override
    public void onBackPressed() {

        // An open drawer is closed first; otherwise exit needs confirmation.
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


    String sendValue;
    private TextView txtSetDegree;

    private PushReceiver pushReceiver;

    public void UpDownVisible() {
        btnUp.setVisibility(View.VISIBLE);
        btnDown.setVisibility(View.VISIBLE);

    }

    public void UpDownInVisible() {
        btnUp.setVisibility(View.INVISIBLE);
        btnDown.setVisibility(View.INVISIBLE);

    }

    /**
     * The output has the input's size. Pixels outside the rounded square stay transparent.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) { //Resim için Köşe Yuvarlayıcı
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // The square runs from 10 to the bitmap height on both axes. For a 300x200 bitmap it is
        // (10,10)-(200,200), 190 px per side.
        final Rect rect = new Rect(10, 10, bitmap.getHeight(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 100;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before masking.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded square was drawn, so the grey colour
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


}
