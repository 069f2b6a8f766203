/*
 * Shows a device's weekly program as seven expandable day groups and lets the user add, change and
 * delete timed mode entries stored on a remote server. On creation it builds the empty day lists
 * and starts GetWeekMobile. When the reply arrives on the main thread, SetWeekMobile turns the
 * JSON into entry texts such as "07:30" followed by a mode label, and installs a fresh AppAdapter
 * with swipe menus. The plus button, the two swipe menu items and the delete-days menu item each
 * fill shared fields (prgWeekly, currentContent, dayUpdate, dayDelete, Silinecekler) and then
 * start one of three posting tasks. A reply of "1" publishes a fixed command to the device through
 * the bound MQTT service and, once the user confirms, reloads the week. Times travel as half-hour
 * slots (hour times two, plus one for the half hour), and modes travel as a picker index from 0 to
 * 3.
 */
package com.elsavio.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.Activities.Swipe.BaseSwipeMenuExpandableListAdapter;
import com.elsavio.Activities.Swipe.ContentViewWrapper;
import com.elsavio.Activities.Swipe.SwipeMenu;
import com.elsavio.Activities.Swipe.SwipeMenuExpandableCreator;
import com.elsavio.Activities.Swipe.SwipeMenuExpandableListView;
import com.elsavio.Activities.Swipe.SwipeMenuItem;
import com.elsavio.MQTT.MQTTservice;
import com.elsavio.Model.ProgramWeeklyModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results are written on AsyncTask worker threads and read back in onPostExecute on the
 * main thread. The download writes resultWeekMobile, while the three posting tasks all share
 * resultProgram. Dialogs and swipe actions hand their choices to the tasks through fields rather
 * than parameters, so each field must be set before its task is started.
 */
public class ProgramDaysActivity extends AppCompatActivity {

    /**
     * Holds the seven group titles in display order, day1 to day7. Group index 0 is the first day:
     * it matches Day "0" in the downloaded data, index 0 of the checkbox flags, and the Monday key
     * in PostDeleteDays.
     */
    public List<String> list_parent;
    /**
     * Maps each group title to that group's entry list. The lookup uses the display text, so the
     * seven day strings must all differ for each group to keep its own list.
     */
    public HashMap<String, List<String>> list_child;
    SwipeMenuExpandableListView expandlist_view;

    public  LayoutInflater    inflater;
    public  TextView              txtDays;
    public  TextView              txt_child;
    String saatDüzenle;

    /**
     * Entry texts for each group. Hazırla creates these lists once, and SetWeekMobile only clears
     * and refills them, so list_child keeps pointing at the same objects and the adapter sees the
     * new data. Each text starts with a five-character "HH:MM" prefix that the swipe handlers
     * parse back into a slot.
     */
    public List<String> day1;
    public List<String> day2;
    public List<String> day3;
    public List<String> day4;
    public List<String> day5;
    public List<String> day6;
    public List<String> day7;
    String SeciliGun = "";
    private List<ApplicationInfo> mAppList;
    AppAdapter mAppAdapter;
    Button btnPlus;
    /**
     * Half-hour slot of the pending add, edit or delete, from 0 to 47. It is set from the pickers
     * or parsed from an entry's text, and copied into prgWeekly.TimePart only when a dialog is
     * confirmed.
     */
    int Time;
    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * Per-day tick flags as read at the last plus-button tap. Once an adapter exists, this is the
     * adapter's own days list rather than a copy, so PostProgram reads the ticks as they stand
     * when it runs.
     */
    ArrayList<Integer> currentContent = new ArrayList<>();
    /**
     * Seven "1" or "0" strings, one per day in group order. The delete-days dialog fills them, and
     * PostDeleteDays turns them into Monday to Sunday keys.
     */
    ArrayList<String> Silinecekler = new ArrayList<>();
    /**
     * Mode and TimePart of the request about to be posted. They are set on the main thread just
     * before a posting task starts, and read by that task's doInBackground.
     */
    ProgramWeeklyModel prgWeekly = new ProgramWeeklyModel();
    ArrayList<Integer> ListePozisyonları = new ArrayList<>();
    /**
     * An empty value makes PostProgram add the entry to every ticked day. A group index such as
     * "3" makes it change that one day only. PostProgram sets it back to empty each time it takes
     * the single-day path.
     */
    String dayUpdate = "";

    ProgressDialog pDialog;
    /**
     * Raw body of the last week download, or empty after any failure while fetching it.
     */
    String resultWeekMobile;
    /**
     * Reply text shared by the three posting tasks; each onPostExecute reads what its own
     * doInBackground stored there.
     */
    String resultProgram;
    String Gun;
    /**
     * Group index, as text, of the entry chosen for deletion from a swipe menu.
     */
    String dayDelete;
    private boolean mIgnoreEvent = false;

    /**
     * Messenger to the bound MQTT service. It stays null until onServiceConnected runs, so
     * publishing needs that connection to exist first.
     */
    private Messenger service = null;
    /**
     * This Messenger is set as replyTo on every outgoing message, so the service's replies come
     * back to ServiceHandler. The Handler is created while the activity object is built on the
     * main thread, so replies run there and can show toasts.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());

    /**
     * Handles replies from the MQTT service, keyed by the code of the request they answer.
     */
    class ServiceHandler extends Handler {
        public void handleMessage(Message msg) {
            Bundle data = null;
            switch (msg.what) {
                // replies to register (0), subscribe (1) and publish (2)
                case 0:
                case 1:
                case 2:
                    data = msg.getData();
                    if (data != null) {
                        // Bundle.getBoolean gives false when "status" is absent, so a reply
                        // without that key also raises the toast. A true status, or a reply with
                        // no bundle, shows nothing.
                        boolean status = data.getBoolean("status");
                        if (!status)
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    super.handleMessage(msg);

            }
        }
    }

    /**
     * Built only when the network check in onCreate passes. It holds the single action that
     * PushReceiver listens for.
     */
    private IntentFilter intentFilter = null;
    private PushReceiver pushReceiver;

    /**
     * Everything after the layout depends on the network check. Without a connection, no download
     * runs, the day lists stay null, the receiver is not created and the plus button gets no
     * listener; only a toast is shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_days2);
        getActionBar();

        if (modStatic.isInternetAvailable(this)) {
            // execute runs onPreExecute at once and posts onPostExecute to the main thread, where
            // it can only run after onCreate returns. So Hazırla below always builds the lists
            // before SetWeekMobile clears and fills them.
            new GetWeekMobile().execute();
            Hazırla();

            intentFilter = new IntentFilter();
            intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
            pushReceiver = new PushReceiver();
            // Registered with no broadcast permission and no scheduler, so onReceive runs on the
            // main thread.
            registerReceiver(pushReceiver, intentFilter,null,null);
            // Started explicitly because onStart binds with flags 0, which does not create the
            // service; that bind only connects to a service that is already running.
            startService(new Intent(this,MQTTservice.class));
            // The listener is attached only on this path, so the plus button does nothing when the
            // page opened without a connection.
            btnPlus = (Button)findViewById(R.id.btnPlus);
            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This takes the adapter's live checkbox list: one slot per day, 1 when
                    // checked. The list stays empty until a group header has been drawn, or while
                    // no week has loaded, and then contains(1) is false and the warning dialog is
                    // shown.
                    if (mAppAdapter != null)
                        currentContent = mAppAdapter.getCurrentEditTextContent();
                    if (currentContent.contains(Integer.valueOf(1))) {
                        // Builds the picker row: hour, half hour and mode side by side. Below
                        // scaled density 3 the left and bottom padding are 50 and 100; from 3 up
                        // they are 80 and 75.
                        LinearLayout _saatlayout = new LinearLayout(getApplicationContext());
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        if (displayMetrics.scaledDensity<3.0f)
                            _saatlayout.setPadding(50,0,0,100);
                        else
                            _saatlayout.setPadding(80,0,0,75);

                        // Hour picker values 0 to 23 are shown as two-digit labels. The numeric
                        // value, not the label, goes into the slot calculation.
                        String[] hours = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
                        final NumberPicker numberPickerHour = new NumberPicker(getApplicationContext());
                        numberPickerHour.setMinValue(0);
                        numberPickerHour.setMaxValue(23);
                        numberPickerHour.setDisplayedValues(hours);
                        // Blocking descendant focus keeps the picker's inner text field from
                        // taking focus, so values are changed by scrolling rather than typing.
                        numberPickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                        // The minute picker has two values: 0 shows "00" and 1 shows "30". Only
                        // these two minute settings can be entered.
                        String[] dakika = new String[]{"00", "30"};
                        final NumberPicker dakikaNumberPicker = new NumberPicker(getApplicationContext());
                        dakikaNumberPicker.setMinValue(0);
                        dakikaNumberPicker.setMaxValue(1);
                        dakikaNumberPicker.setDisplayedValues(dakika);
                        dakikaNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                        // The position of each label is the Mode number sent to the server: 0
                        // modes1, 1 modes8, 2 modes9, 3 msgClose. This order must stay the same as
                        // the switch in SetWeekMobile, or entries will come back under the wrong
                        // label.
                        String[] modValues = new String[]{getResources().getString(R.string.modes1),
                                getResources().getString(R.string.modes8),
                                getResources().getString(R.string.modes9),
                                getResources().getString(R.string.msgClose)};
                        final NumberPicker modNumberPicker = new NumberPicker(getApplicationContext());
                        modNumberPicker.setMinValue(0);
                        modNumberPicker.setMaxValue(3);
                        modNumberPicker.setDisplayedValues(modValues);
                        modNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                        modStatic.setNumberPickerTextColor(numberPickerHour, Color.BLACK);
                        modStatic.setNumberPickerTextColor(dakikaNumberPicker, Color.BLACK);
                        modStatic.setNumberPickerTextColor(modNumberPicker, Color.BLACK);

                        _saatlayout.addView(numberPickerHour);
                        _saatlayout.addView(dakikaNumberPicker);
                        _saatlayout.addView(modNumberPicker);

                        // The dialog's body is the picker row. Cancel only closes it, and the
                        // positive button turns the picker values into a slot and posts it.
                        AlertDialog.Builder builder=new AlertDialog.Builder(ProgramDaysActivity.this);
                        builder.setMessage(getResources().getString(R.string.msgTimerText4));
                        builder.setView(_saatlayout);
                        builder.setNegativeButton(R.string.btncancel,null);
                        builder.setPositiveButton(R.string.btnKur, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // time part: two slots per hour, odd for the half hour
                                if (dakikaNumberPicker.getValue() == 0)
                                    Time = numberPickerHour.getValue() * 2;
                                else
                                    Time = numberPickerHour.getValue() * 2 + 1;

                                // For example, hour 18 with minute index 1 gives Time 37. Mode is
                                // the mode picker's index. dayUpdate is left empty here, so
                                // PostProgram takes the ticked-days path.
                                prgWeekly.Mode=modNumberPicker.getValue();
                                prgWeekly.TimePart=Time;
                                // Connectivity is checked again when the dialog is confirmed.
                                // Without a connection, only a toast appears and nothing is
                                // posted.
                                if (modStatic.isInternetAvailable(ProgramDaysActivity.this))
                                    new PostProgram().execute();
                                else
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();

                    }
                    else {
                        // Shown when no day is ticked. Its OK listener is empty and only closes
                        // the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDaysActivity.this);
                        builder.setTitle(R.string.Warning);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setMessage(R.string.msgDayChoose);
                        builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                    }
                }
            });

        }
        else
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.program, menu);
        return true;
    }

    /**
     * Only action_delete is handled here. It opens a dialog of seven day toggles and, on OK, posts
     * which days to clear; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // A vertical column of the seven days, rb1 to rb7, in the same order as the groups.
            LinearLayout gunlayout=new LinearLayout(getApplicationContext());
            gunlayout.setOrientation(LinearLayout.VERTICAL);
            gunlayout.setPadding(50, 20, 0, 2);

            // Seven separate buttons with no RadioGroup, so several days can be marked at the same
            // time.
            final RadioButton rb1 = new RadioButton(getApplicationContext());
            final RadioButton rb2 = new RadioButton(getApplicationContext());
            final RadioButton rb3 = new RadioButton(getApplicationContext());
            final RadioButton rb4 = new RadioButton(getApplicationContext());
            final RadioButton rb5 = new RadioButton(getApplicationContext());
            final RadioButton rb6 = new RadioButton(getApplicationContext());
            final RadioButton rb7 = new RadioButton(getApplicationContext());

            rb1.setTextColor(getResources().getColor(R.color.colorAccent));
            rb2.setTextColor(getResources().getColor(R.color.colorAccent));
            rb3.setTextColor(getResources().getColor(R.color.colorAccent));
            rb4.setTextColor(getResources().getColor(R.color.colorAccent));
            rb5.setTextColor(getResources().getColor(R.color.colorAccent));
            rb6.setTextColor(getResources().getColor(R.color.colorAccent));
            rb7.setTextColor(getResources().getColor(R.color.colorAccent));
            rb1.setText(getResources().getString(R.string.day1));
            rb2.setText(getResources().getString(R.string.day2));
            rb3.setText(getResources().getString(R.string.day3));
            rb4.setText(getResources().getString(R.string.day4));
            rb5.setText(getResources().getString(R.string.day5));
            rb6.setText(getResources().getString(R.string.day6));
            rb7.setText(getResources().getString(R.string.day7));

            gunlayout.addView(rb1);
            gunlayout.addView(rb2);
            gunlayout.addView(rb3);
            gunlayout.addView(rb4);
            gunlayout.addView(rb5);
            gunlayout.addView(rb6);
            gunlayout.addView(rb7);

            AlertDialog.Builder builder=new AlertDialog.Builder(ProgramDaysActivity.this);
            builder.setTitle(R.string.msgDeleteTime);
            builder.setView(gunlayout);

            // A tapped RadioButton ends up checked, because its own toggle never unchecks it; this
            // listener runs after that toggle. The selected flag records the state the listener
            // last set. On the first tap the button is not selected, so it becomes checked and
            // selected. On the second tap it is selected, so both are cleared. rb2 to rb7 use the
            // same scheme.
            rb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb1.isSelected()) {
                        rb1.setChecked(false);
                        rb1.setSelected(false);
                    }
                    else {
                        rb1.setChecked(true);
                        rb1.setSelected(true);
                    }
                }
            });

            rb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb2.isSelected()) {
                        rb2.setChecked(false);
                        rb2.setSelected(false);
                    }
                    else {
                        rb2.setChecked(true);
                        rb2.setSelected(true);
                    }
                }
            });

            rb3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb3.isSelected()) {
                        rb3.setChecked(false);
                        rb3.setSelected(false);
                    }
                    else {
                        rb3.setChecked(true);
                        rb3.setSelected(true);
                    }
                }
            });

            rb4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb4.isSelected()) {
                        rb4.setChecked(false);
                        rb4.setSelected(false);
                    }
                    else {
                        rb4.setChecked(true);
                        rb4.setSelected(true);
                    }
                }
            });

            rb5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb5.isSelected()) {
                        rb5.setChecked(false);
                        rb5.setSelected(false);
                    }
                    else {
                        rb5.setChecked(true);
                        rb5.setSelected(true);
                    }
                }
            });

            rb6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb6.isSelected()) {
                        rb6.setChecked(false);
                        rb6.setSelected(false);
                    }
                    else {
                        rb6.setChecked(true);
                        rb6.setSelected(true);
                    }
                }
            });

            rb7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rb7.isSelected()) {
                        rb7.setChecked(false);
                        rb7.setSelected(false);
                    }
                    else {
                        rb7.setChecked(true);
                        rb7.setSelected(true);
                    }
                }
            });

            builder.setNegativeButton(R.string.btncancel,null);
            builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cleared first so that each OK builds exactly seven flags, in rb1 to rb7
                    // order, for the day keys in PostDeleteDays.
                    Silinecekler.clear();

                    if (rb1.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb2.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb3.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb4.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb5.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb6.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    if (rb7.isChecked())
                        Silinecekler.add("1");
                    else
                        Silinecekler.add("0");

                    // For example, ticking only the third day gives 0,0,1,0,0,0,0. PostDeleteDays
                    // sends that as Wednesday "1" and "0" for the other six days.
                    if (modStatic.isInternetAvailable(ProgramDaysActivity.this))
                        new PostDeleteDays().execute();
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
            // Returning true marks the menu item as handled, so the default handling is skipped.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the seven group titles and their empty entry lists. It must run before SetWeekMobile,
     * which clears and fills these same lists, and before any AppAdapter counts groups or
     * children.
     */
    public void Hazırla() {
        list_parent = new ArrayList<>();
        list_child = new HashMap<>();

        list_parent.add(getResources().getString(R.string.day1));
        list_parent.add(getResources().getString(R.string.day2));
        list_parent.add(getResources().getString(R.string.day3));
        list_parent.add(getResources().getString(R.string.day4));
        list_parent.add(getResources().getString(R.string.day5));
        list_parent.add(getResources().getString(R.string.day6));
        list_parent.add(getResources().getString(R.string.day7));

        day1 = new ArrayList<>();
        day2 = new ArrayList<>();
        day3 = new ArrayList<>();
        day4 = new ArrayList<>();
        day5 = new ArrayList<>();
        day6 = new ArrayList<>();
        day7 = new ArrayList<>();

        list_child.put(list_parent.get(0), day1);
        list_child.put(list_parent.get(1), day2);
        list_child.put(list_parent.get(2), day3);
        list_child.put(list_parent.get(3), day4);
        list_child.put(list_parent.get(4), day5);
        list_child.put(list_parent.get(5), day6);
        list_child.put(list_parent.get(6), day7);
    }

    /**
     * Registers with the MQTT service as soon as the bind connects. The register message carries
     * the broadcast action the service should use, and the service's reply reaches ServiceHandler.
     */
    private ServiceConnection serviceConnection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ProgramDaysActivity.this.service = new Messenger(service);
            Bundle messageBundle = new Bundle();
            // This is the same action string that intentFilter listens for, so PushReceiver gets
            // what the service broadcasts under this name.
            messageBundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");

            // 0: register with the MQTT service
            Message message=Message.obtain(null,0);
            message.setData(messageBundle);
            message.replyTo=serviceHandler;
            try{
                ProgramDaysActivity.this.service.send(message);
            }
            catch (RemoteException e){
                // A failed send is only printed, and then no register reply arrives at
                // ServiceHandler.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Flags 0 connect to the service started in onCreate without starting it. This bind is
        // paired with unbindService in onStop.
        bindService(new Intent(this,MQTTservice.class),serviceConnection,0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate makes the receiver only when the network is available
        if (pushReceiver != null)
            registerReceiver(pushReceiver,intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, using the same null check on pushReceiver.
        if (pushReceiver != null)
            unregisterReceiver(pushReceiver);
    }

    public class PushReceiver extends BroadcastReceiver{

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
     * Publishes content on the topic named by modStatic.EspID through the bound service. All three
     * posting tasks call it after a reply of "1".
     */
    public void AskDevice(String content) {
        addPublishButtonListener(modStatic.EspID, content);
    }

    private void addSubscribeButtonListener(String topic){
        Bundle  messageBundle = new Bundle();
        messageBundle.putCharSequence("topic", topic);
        // 1: subscribe
        Message msg=Message.obtain(null,1);
        msg.setData(messageBundle);
        msg.replyTo=serviceHandler;
        try{
            service.send(msg);
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the service a publish request carrying topic and payload, with replies going to
     * ServiceHandler. It dereferences service, so the bind must already be connected.
     */
    private void addPublishButtonListener(String topic,String payload){

        Bundle  messageBundle = new Bundle();
        messageBundle.putCharSequence("topic", topic);
        messageBundle.putCharSequence("message", payload);
        // 2: publish
        Message msg=Message.obtain(null,2);
        msg.setData(messageBundle);
        msg.replyTo=serviceHandler;
        try{
            service.send(msg);
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads the week for modStatic.EspID while a progress dialog is shown, then hands the body
     * to SetWeekMobile on the main thread.
     */
    public class GetWeekMobile extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ProgramDaysActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the page stays covered until the request ends; at
            // the latest, that is when the connect or read timeout expires.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                URL url;
                HttpURLConnection urlConnection;
                // The client name sent is modStatic.EspID, appended after urlGetWeekParam as the
                // ClientName query value.
                url = new URL(modStatic.urlGetWeekParam+"ClientName="+modStatic.EspID);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // The request carries modStatic.access_token as a Bearer authorization header.
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {

                    // For an error status, getInputStream throws. The outer catch then logs the
                    // error and leaves resultWeekMobile empty.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null)
                        sb.append(line);
                    in.close();
                    // The body is joined without line breaks. On any exception, resultWeekMobile
                    // is emptied below.
                    resultWeekMobile=sb.toString();
                } finally {
                    // The connection is disconnected whether reading succeeded or threw.
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                resultWeekMobile = "";
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before parsing. An empty body makes new JSONArray throw, so
            // SetWeekMobile shows the cloud error instead of a list.
            pDialog.dismiss();
            SetWeekMobile(resultWeekMobile);
        }

    }

    /**
     * Expects a JSON array of objects, each with an int Mode, an int TimePart and a string Day
     * from "0" to "6". Each object becomes the text "HH:MM", ten spaces and the mode label, added
     * to that day's list. The method then builds a new swipe menu creator and AppAdapter, wires
     * the edit and delete actions, and expands today's group.
     */
    public void SetWeekMobile(final String gelenData){

        try{
            // Parsing happens before anything is cleared. If the text is not a JSON array, the
            // exception leaves the lists and the adapter as they were and the user is told.
            JSONArray jObject = new JSONArray(gelenData);
            day1.clear();
            day2.clear();
            day3.clear();
            day4.clear();
            day5.clear();
            day6.clear();
            day7.clear();

            // an unknown mode keeps the text of the previous entry
            String basliktext="";
            if (jObject.length()>0){

                for (int i=0;i<jObject.length();i++) {
                    // A missing or wrongly typed Mode, TimePart or Day throws JSONException here.
                    // By then the day lists are already cleared and may hold only the entries read
                    // before it, and no new adapter is installed.
                    JSONObject object = jObject.getJSONObject(i);
                    ProgramWeeklyModel week=new ProgramWeeklyModel();
                    week.Mode=object.getInt("Mode");
                    week.TimePart=object.getInt("TimePart");
                    week.Day=object.getString("Day");

                    //Saati String' e çeviriyoruz.
                    String saatText;
                    // Turns the slot into clock text. An even slot of 14 gives "07:00". An odd
                    // slot of 27 drops to 26 and gives "13:30". Single-digit hours get a leading
                    // zero, so every text starts with exactly five characters in the form "HH:MM".
                    if (week.TimePart % 2 == 0) {
                        String Saat = String.valueOf(week.TimePart / 2);
                        if (Saat.length() < 2)
                            Saat = "0" + Saat;
                        saatText = Saat + ":00";
                    }
                    else {
                        week.TimePart = week.TimePart - 1;
                        String Saat = String.valueOf(week.TimePart / 2);
                        if (Saat.length() < 2)
                            Saat = "0" + Saat;
                        saatText = Saat + ":30";
                    }

                    switch (week.Mode) {
                        case 0:
                            basliktext = getResources().getString(R.string.modes1);
                            break;
                        case 1:
                            basliktext = getResources().getString(R.string.modes8);
                            break;
                        case 2:
                            basliktext = getResources().getString(R.string.modes9);
                            break;
                        case 3:
                            basliktext = getResources().getString(R.string.msgClose);
                            break;
                    }

                    // Day is compared as a string, so a value outside "0" to "6", or a number sent
                    // in another form, adds the entry to no list.
                    switch (week.Day) {

                        case "0":
                            // The swipe handlers read the hour from characters 0 to 1 and the
                            // minutes from characters 3 to 4 of this text, so the prefix built
                            // above must keep that shape.
                            day1.add(saatText + "          " + basliktext);
                            break;

                        case "1":
                            day2.add(saatText + "          " + basliktext);
                            break;

                        case "2":
                            day3.add(saatText + "          " + basliktext);
                            break;

                        case "3":
                            day4.add(saatText + "          " + basliktext);
                            break;

                        case "4":
                            day5.add(saatText + "          " + basliktext);
                            break;

                        case "5":
                            day6.add(saatText + "          " + basliktext);
                            break;

                        case "6":
                            day7.add(saatText + "          " + basliktext);
                            break;
                    }
                }
            }

            // Group rows get no menu items. Each child row gets two, and the order they are added
            // sets the index seen in onMenuItemClick: 0 for the first (edit3 icon) and 1 for the
            // second (cop3 icon).
            SwipeMenuExpandableCreator expandableCreator = new SwipeMenuExpandableCreator() {

                @Override
                public void createGroup(SwipeMenu menu) {

                }

                @Override
                public void createChild(SwipeMenu menu) {
                    createMenu(menu);
                }

                private void createMenu(SwipeMenu menu) {

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    // Item width depends on scaled density: above 2 and below 3 gives 95, below 2
                    // gives 85. Every other density, including exactly 2.0 and anything from 3 up,
                    // gives 120.
                    if (displayMetrics.scaledDensity>2.0f && displayMetrics.scaledDensity<3.0f) {
                        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                        item.setWidth(95);
                        item.setIcon(R.drawable.edit3);
                        menu.addMenuItem(item);

                        SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                        item2.setWidth(95);
                        item2.setIcon(R.drawable.cop3);
                        menu.addMenuItem(item2);
                    }
                    else if (displayMetrics.scaledDensity<2.0f) {
                        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                        item.setWidth(85);
                        item.setIcon(R.drawable.edit3);
                        menu.addMenuItem(item);

                        SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                        item2.setWidth(85);
                        item2.setIcon(R.drawable.cop3);
                        menu.addMenuItem(item2);
                    }
                    else {
                        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                        item.setWidth(120);
                        item.setIcon(R.drawable.edit3);
                        menu.addMenuItem(item);

                        SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                        item2.setWidth(120);
                        item2.setIcon(R.drawable.cop3);
                        menu.addMenuItem(item2);
                    }
                }
            };

            expandlist_view = (SwipeMenuExpandableListView) findViewById(R.id.expand_listview);
            expandlist_view.setMenuCreator(expandableCreator);

            // When the launching intent carries stick_mode set to true, the list gets
            // setmMenuStickTo(1); otherwise this call is skipped.
            if(getIntent().getBooleanExtra("stick_mode", false)) {
                expandlist_view.setmMenuStickTo(1);
            }

            // A new adapter is made on every load, so its days list starts empty again and any
            // earlier ticks are dropped after each refresh.
            mAppAdapter = new AppAdapter();
            expandlist_view.setAdapter(mAppAdapter);

            expandlist_view.setClickable(true);
            // Hides the default expand arrow; the header layout carries its own checkbox and title
            // instead.
            expandlist_view.setGroupIndicator(null);

            expandlist_view.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
                @Override
                public boolean onMenuItemClick(final int group, int children, SwipeMenu menu, int index) {
                    String s = "";

                    switch (index) {
                        case 0:
                            // Each case reads from its own group's list, where children is the row
                            // index inside that group.
                            switch (group){
                                case 0:
                                    // For example, "07:30" followed by the label gives hour 7 and
                                    // minute 30, so Time is 15; "07:00" gives 14. Any non-zero
                                    // minute counts as the half hour.
                                    s = day1.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    int _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    int _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 1:
                                    s = day2.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 2:
                                    s = day3.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 3:
                                    s = day4.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 4:
                                    s = day5.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 5:
                                    s = day6.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 6:
                                    s = day7.get(children);
                                    saatDüzenle=s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                            }

                            // The edit dialog offers only the mode. The time stays the one just
                            // parsed into Time, and the padding follows the same density rule as
                            // the plus-button dialog.
                            LinearLayout layout = new LinearLayout(getApplicationContext());
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            if (displayMetrics.scaledDensity<3.0f)
                                layout.setPadding(50,0,0,100);
                            else
                                layout.setPadding(80,0,0,75);

                            String[] modValues = new String[]{getResources().getString(R.string.modes1),
                                    getResources().getString(R.string.modes8),
                                    getResources().getString(R.string.modes9),
                                    getResources().getString(R.string.msgClose)};
                            final NumberPicker modNumberPicker = new NumberPicker(getApplicationContext());
                            modNumberPicker.setMinValue(0);
                            modNumberPicker.setMaxValue(3);
                            modNumberPicker.setDisplayedValues(modValues);
                            modNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                            modStatic.setNumberPickerTextColor(modNumberPicker, Color.BLACK);

                            layout.addView(modNumberPicker);

                            AlertDialog.Builder builder=new AlertDialog.Builder(ProgramDaysActivity.this);
                            builder.setTitle(R.string.msgEdit);
                            builder.setView(layout);
                            builder.setNegativeButton(R.string.btncancel,null);
                            // On confirm, the parsed slot, the chosen mode and the group index are
                            // copied into shared fields before PostProgram starts.
                            builder.setPositiveButton(R.string.setMode, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        prgWeekly.TimePart=Time;
                                        prgWeekly.Mode=modNumberPicker.getValue();
                                        // Setting dayUpdate sends PostProgram down its single-day
                                        // path for this group, instead of using the ticked days.
                                        dayUpdate = String.valueOf(group);

                                        if (modStatic.isInternetAvailable(ProgramDaysActivity.this))
                                            new PostProgram().execute();
                                        else
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            builder.show();
                            break;



                        // The delete branch parses the entry the same way, to learn which slot to
                        // remove.
                        case 1:
                            switch (group) {
                                case 0:
                                    s = day1.get(children);
                                    saatDüzenle = s.substring(0, 2);
                                    int _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3, 5);
                                    int _dakika = Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 1:
                                    s = day2.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 2:
                                    s = day3.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 3:
                                    s = day4.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 4:
                                    s = day5.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 5:
                                    s = day6.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                                case 6:
                                    s = day7.get(children);
                                    saatDüzenle = s.substring(0,2);
                                    _saat=Integer.valueOf(saatDüzenle);
                                    saatDüzenle = s.substring(3,5);
                                    _dakika= Integer.valueOf(saatDüzenle);
                                    if (_dakika==0)
                                        Time=_saat*2;
                                    else
                                        Time=_saat*2+1;
                                    break;
                            }

                            // Delete confirmation. The slot and day are copied into shared fields
                            // only when OK is tapped.
                            AlertDialog.Builder silbuilder=new AlertDialog.Builder(ProgramDaysActivity.this);
                            silbuilder.setTitle(R.string.Warning);
                            silbuilder.setIcon(R.mipmap.ic_launcher);
                            silbuilder.setMessage(R.string.msgDelete);
                            silbuilder.setNegativeButton(R.string.btncancel,null);
                            silbuilder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        prgWeekly.TimePart=Time;
                                        // The group index is stored as text, and
                                        // PostDeleteProgramTime sends it as Day together with
                                        // prgWeekly.TimePart.
                                        dayDelete = String.valueOf(group);

                                        if (modStatic.isInternetAvailable(ProgramDaysActivity.this))
                                            new PostDeleteProgramTime().execute();
                                        else
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();

                                        }
                                    });
                            silbuilder.create().show();

                            break;
                    }
                    return false;
                }
            });


            Calendar cal = Calendar.getInstance();
            // For example, Wednesday is DAY_OF_WEEK 4, which opens group 2, the third day in the
            // list.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            // groups start on Monday, Calendar starts on Sunday
            switch (dayOfWeek){
                case 1:
                    expandlist_view.expandGroup(6);
                    break;
                case 2:
                    expandlist_view.expandGroup(0);
                    break;
                case 3:
                    expandlist_view.expandGroup(1);
                    break;
                case 4:
                    expandlist_view.expandGroup(2);
                    break;
                case 5:
                    expandlist_view.expandGroup(3);
                    break;
                case 6:
                    expandlist_view.expandGroup(4);
                    break;
                case 7:
                    expandlist_view.expandGroup(5);
                    break;
            }
        }
        catch (JSONException e){
            // Shown for any body that is not a JSON array, including the empty result of a failed
            // download.
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrorCloud),ProgramDaysActivity.this);
        }
    }

    /**
     * Feeds list_parent and list_child to the swipe list. It keeps one tick per day in days, which
     * the header checkboxes set and the plus button reads through getCurrentEditTextContent.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {

        public ArrayList<Integer> days = new ArrayList<>();

        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return true;
        }

        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            // The count is 7 once Hazırla has run, which always happens before an adapter is
            // built.
            return list_parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts are read through list_child on every call, so SetWeekMobile's clears and adds
            // show up at the next redraw.
            return list_child.get(list_parent.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list_child.get(list_parent.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which fits hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Count of menu item types
         */
        @Override
        public int getChildTypeCount() {
            return 3;
        }

        /**
         * The child view type is the position modulo 3, for example child 4 is type 1. This keeps
         * every type within the three that getChildTypeCount declares, and a recycled view is only
         * handed back for a row of the same type.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return childPosition % 3;
        }

        /**
         * Count of menu item types
         */
        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        /**
         * Groups use the same rule as children: group 5 is type 2, and group 6 is type 0.
         */
        @Override
        public int getGroupType(int groupPosition) {
            return groupPosition % 3;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public ContentViewWrapper getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // This flag is false when a new header is inflated below and true when the list hands
            // back a recycled one; it is passed on in the ContentViewWrapper.
            boolean reUseable = true;

            if (convertView == null) {
                reUseable = false;
                convertView = View.inflate(getApplicationContext(), R.layout.listview_header, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            String item = (String) getGroup(groupPosition);

            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }
            CheckBox checkbox=(CheckBox)convertView.findViewById(R.id.checkBoxDays);
            // The first header drawn fills days with seven zeros, one per group. After that the
            // size is 7 and the loop is skipped, so ticks survive redraws until a new adapter is
            // made.
            if (days.size() < 7)
                for (int i = 0; i < 7; i++)
                    days.add(0);
            // a recycled header shows the tick of the group it now shows
            checkbox.setChecked(days.get(groupPosition) == 1);

            // A new listener is set on every bind and captures the current groupPosition, so a
            // recycled header writes its tick to the group it now shows. For example, ticking
            // group 2 from all zeros gives 0,0,1,0,0,0,0.
            checkbox.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox atsCheckBox = (CheckBox) view;
                    if (atsCheckBox.isChecked())
                        days.set(groupPosition, 1);
                    else
                        days.set(groupPosition, 0);
                }
            });

            // txtDays only ever holds the text view of the header bound last.
            txtDays = (TextView) convertView.findViewById(R.id.chk_parent);
            txtDays.setText(item);

            return new ContentViewWrapper(convertView, reUseable);
        }

        /**
         * Child rows show the entry text exactly as SetWeekMobile stored it, for example "07:30",
         * ten spaces, then the mode label.
         */
        @Override
        public ContentViewWrapper getChildViewAndReUsable(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            boolean reUseable = true;

            if (convertView == null) {
                reUseable = false;
                convertView = View.inflate(getApplicationContext(), R.layout.listview_child, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            String item = (String) getChild(groupPosition, childPosition);

            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            // Like txtDays, txt_child only holds the text view of the row bound last.
            txt_child = (TextView) convertView.findViewById(R.id.txt_items);
            txt_child.setText(item);

            return new ContentViewWrapper(convertView, reUseable);
        }

        class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;

            public ViewHolder(View convertView) {
                convertView.setTag(this);
            }
        }

        /**
         * Returns the live days list itself, so callers see tick changes made after the call.
         */
        @Override
        public ArrayList<Integer> getCurrentEditTextContent() {
            return days;
        }
    }

    /**
     * Saves one slot and mode through modStatic.makeRequest to urlPostWeekParam, either for every
     * ticked day or for the single day in dayUpdate. The reply text goes into resultProgram.
     */
    public class PostProgram extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            JSONArray jsonArray = new JSONArray();
            try {
                if (dayUpdate.equals("")) {
                    // For example, currentContent 0,1,0,0,1,0,0 with Mode 2 and TimePart 15 sends
                    // two objects, with Day 1 and Day 4, each carrying the same user, device, Mode
                    // and TimePart, in a single request.
                    for (int i = 0; i < currentContent.size(); i++) {
                        if (currentContent.get(i) == 1) {
                            JSONObject obj = new JSONObject();
                            obj.put("UserID", modStatic.user_id);
                            obj.put("EspID", modStatic.EspID);
                            obj.put("Mode", prgWeekly.Mode);
                            obj.put("TimePart", prgWeekly.TimePart);
                            obj.put("Day", i);
                            jsonArray.put(obj);
                        }
                    }
                    resultProgram = modStatic.makeRequest(modStatic.urlPostWeekParam, jsonArray.toString());
                }
                else {
                    // The single-day path sends Day as the string taken from dayUpdate, while the
                    // loop above sends it as an int.
                    JSONObject obj = new JSONObject();
                    obj.put("UserID", modStatic.user_id);
                    obj.put("EspID", modStatic.EspID);
                    obj.put("Mode", prgWeekly.Mode);
                    obj.put("TimePart", prgWeekly.TimePart);
                    obj.put("Day", dayUpdate);
                    jsonArray.put(obj);
                    // Reset before the request, so the next plus-button save takes the ticked-days
                    // path again.
                    dayUpdate="";
                    resultProgram = modStatic.makeRequest(modStatic.urlPostWeekParam, jsonArray.toString());
                }

            } catch (Exception e) {

            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The server answers "0" for a failed save and "1" for success; no answer ("") is a
            // failed save too. Any other reply shows nothing.
            if  (resultProgram.equals("0") || resultProgram.equals(""))
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr),ProgramDaysActivity.this);
            else if (resultProgram.equals("1")) {

                // A fixed command is published to the device topic after a successful save. The
                // week is only reloaded after the user taps OK on the dialog below, so until then
                // the list shows the old entries.
                AskDevice("SENDC$0$0$R");

                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDaysActivity.this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgSave);
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new GetWeekMobile().execute();
                    }
                });
                AlertDialog errorDialog = builder.create();
                errorDialog.show();
            }

        }
    }

    /**
     * Deletes the entry at prgWeekly.TimePart on day dayDelete through urlPostDeleteProgramTime.
     * No Mode is sent, and the reply goes into resultProgram.
     */
    public class PostDeleteProgramTime extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("UserID", modStatic.user_id);
                obj.put("EspID", modStatic.EspID);
                obj.put("TimePart", prgWeekly.TimePart);
                obj.put("Day", dayDelete);

                resultProgram = modStatic.makeRequest(modStatic.urlPostDeleteProgramTime, obj.toString());

            } catch (Exception e) {

            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Replies are handled as in PostProgram. After "1", the deleted entry stays visible
            // until OK starts GetWeekMobile.
            if  (resultProgram.equals("0") || resultProgram.equals(""))
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr),ProgramDaysActivity.this);
            else if (resultProgram.equals("1")) {

                AskDevice("SENDC$0$0$R");

                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDaysActivity.this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgSave);
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new GetWeekMobile().execute();
                    }
                });
                AlertDialog errorDialog = builder.create();
                errorDialog.show();
            }

        }
    }

    /**
     * Sends EspID plus one "0" or "1" flag per weekday to urlPostDeleteParam; unlike the other
     * posting tasks, no UserID is included.
     */
    public class PostDeleteDays extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                JSONObject obj=new JSONObject();
                obj.put("EspID",modStatic.EspID);

                // Positions 0 to 6 of Silinecekler become Monday to Sunday, in the same order as
                // the groups. A value other than "0" or "1" adds no key for that day.
                for (int i=0;i<Silinecekler.size();i++){

                    switch (Silinecekler.get(i)){

                        case "0":
                            switch (i){
                                case 0:
                                    obj.put("Monday", "0");
                                    break;
                                case 1:
                                    obj.put("Tuesday", "0");
                                    break;
                                case 2:
                                    obj.put("Wednesday", "0");
                                    break;
                                case 3:
                                    obj.put("Thursday", "0");
                                    break;
                                case 4:
                                    obj.put("Friday", "0");
                                    break;
                                case 5:
                                    obj.put("Saturday", "0");
                                    break;
                                case 6:
                                    obj.put("Sunday", "0");
                                    break;
                            }
                            break;
                        case "1":
                            switch (i){
                                case 0:
                                    obj.put("Monday", "1");
                                    break;
                                case 1:
                                    obj.put("Tuesday", "1");
                                    break;
                                case 2:
                                    obj.put("Wednesday", "1");
                                    break;
                                case 3:
                                    obj.put("Thursday", "1");
                                    break;
                                case 4:
                                    obj.put("Friday", "1");
                                    break;
                                case 5:
                                    obj.put("Saturday", "1");
                                    break;
                                case 6:
                                    obj.put("Sunday", "1");
                                    break;
                            }
                            break;
                    }
                }

                resultProgram = modStatic.makeRequest(modStatic.urlPostDeleteParam, obj.toString());

            } catch (Exception e) {

            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // After "1", this task publishes the same command as the others and offers the same
            // reload, which runs only when OK is tapped.
            if  (resultProgram.equals("0") || resultProgram.equals(""))
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr),ProgramDaysActivity.this);
            else if (resultProgram.equals("1")) {

                AskDevice("SENDC$0$0$R");

                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDaysActivity.this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgSave);
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new GetWeekMobile().execute();
                    }
                });
                AlertDialog errorDialog = builder.create();
                errorDialog.show();
            }

        }
    }
}
