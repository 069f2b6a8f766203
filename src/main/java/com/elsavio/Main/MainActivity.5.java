package com.elsavio.Main;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Gps.GoogleService;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import java.util.ArrayList;

/**
 * Activity that renders the current air-conditioner mode code. It sets the toolbar title, icons,
 * fan image, progress bar drawable and button colours, and records the set temperature in set.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * User list indexed by the numeric strings held in checkUser and setUser.
     */
    ArrayList<UserModel> lst_users;
    /**
     * checkUser and setUser are compared to pick the colour scheme, and are parsed with
     * Integer.valueOf to index lst_users.
     */
    String checkUser;
    String setUser="";
    Button btnModesDown;
    Button fab;
    /**
     * durum is set only by the default (packed) branches: 0 when character 3 of s is "H",
     * otherwise 1.
     */
    int durum =0;
    /**
     * FanDurum is updated only by the default branch of the matching-user switch, using L=1, M=2,
     * H=3, A=0. The purple branch never changes it.
     */
    int FanDurum=0;
    ProgressBar pbMain;
    TextView txtHomeImg;
    Toolbar toolbar;
    ImageView imageAirConditionIcon;
    ImageView img20;
    ImageView img19;
    private broadcastReceiver broreceive;
    private TextView txtSetDegree;
    TextView txtTimerRemaing;
    /**
     * This field keeps the last set temperature string across calls. It starts at "00" and is
     * overwritten by each mode case from setdegree or from the packed code.
     */
    String set="00";
    SetDegreeModel setdegree =new SetDegreeModel();
    /**
     * 1 while broreceive is registered and 0 otherwise. SetModeSettings resets it to 0 after
     * unregistering.
     */
    int receiver=0;
    /**
     * Applies the mode code s to the screen. It matches fixed codes (PK, M, E, D, U, K, PE, PD,
     * PU, C, GE, GU, GD, GZ, GK) exactly and case-sensitively, and treats anything else as a
     * packed manual setting. A null s throws NullPointerException at the switch, which the catch
     * at the end logs.
     */
    public void SetModeSettings(String s) {
        try {
            // Every call starts from the same baseline: img20 hidden, the main icon and fan image
            // shown, and the timer text hidden. This lets an "off" mode from a previous call not
            // leave the active icons hidden. The off cases below then hide them again.
            img20.setVisibility(View.INVISIBLE);
            imageAirConditionIcon.setVisibility(View.VISIBLE);
            img19.setVisibility(View.VISIBLE);
            // The remaining-timer text is hidden on every call, including a call that returns
            // early because checkUser is null.
            txtTimerRemaing.setVisibility(View.INVISIBLE);
            // A null checkUser skips everything after the visibility reset. The icons are then
            // left in the baseline state set above, and set, the toolbar and the colours are
            // unchanged.
            if(checkUser!=null)
            {
                // This comparison picks the colour scheme. When checkUser differs from setUser,
                // every mode is drawn with the purple bar, purple buttons and violetsquare text.
                // When they match, each mode family gets its own colours below.
                if(!checkUser.equals(setUser))
                {
                    // receiver is used as a flag (1 = registered). The receiver is unregistered at
                    // most once per registration, because unregisterReceiver throws
                    // IllegalArgumentException for a receiver that is not registered.
                    if(receiver==1)
                    {
                        // The broadcast receiver is removed before the GoogleService is stopped.
                        // Nothing left in this activity then listens for that service's broadcasts
                        // while it shuts down.
                        unregisterReceiver(broreceive);
                        Intent gps = new Intent(MainActivity.this,GoogleService.class);
                        stopService(gps);
                        // The flag is cleared only after both the unregister and the stop have
                        // returned. If either one throws, the flag stays 1 and the next call tries
                        // again.
                        receiver=0;
                    }
                    // An empty user list leaves modStatic.nameUser as it was. The mode styling
                    // still runs.
                    if(lst_users.size() > 0)
                    {
                       // With exactly one user, that user is shown regardless of the checkUser
                       // value. No index parsing happens on this path.
                       if(lst_users.size()==1)
                       {
                           modStatic.nameUser=lst_users.get(0).NameSurname;
                       }
                       else
                       {
                           // With more than one user, checkUser is parsed as a zero-based index
                           // into lst_users. A non-numeric value throws NumberFormatException and
                           // an out-of-range value throws IndexOutOfBoundsException. Both are
                           // caught below, and the mode switch after this line is then skipped
                           // entirely.
                           modStatic.nameUser=lst_users.get(Integer.valueOf(checkUser)).NameSurname;
                       }
                    }
                    // Purple-scheme switch. Every case uses barpurple, btnbottompurple and
                    // violetsquare, so the mode is told apart only by the title and the icons.
                    switch (s) {
                        //Kapalı
                        case "PK": {
                            img19.setVisibility(View.INVISIBLE);
                            // The label is written before set is reassigned below, so it shows the
                            // value set held on entry to this call.
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            KlimaDurum();
                            // set takes setdegree.kapali after the label was already written. The
                            // new value is kept for later calls.
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgProgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            // View.setBackground exists only from API 16. On older devices the
                            // buttons and the text colour keep their previous styling, while the
                            // title and progress bar still change.
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Home
                        case "M":
                            // Manual home is the only fixed case that shows the up/down controls.
                            // The default branch also does this, and every other case hides them.
                            UpDownVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        //Home
                        case "E": {
                            // Any hcMode other than "H" selects the sgk icon set. The same H/other
                            // split appears in every active mode below.
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                // Fan codes map L→fan1, M→fan2, H→fan3, A→fana. An unknown code
                                // keeps whatever image img19 already had.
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
                                // This uses the sgk counterparts of the same fan mapping. Here
                                // too, an unknown HomeFan leaves the previous image.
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
                            // The home modes (E, PE, GE) all take setdegree.ev. The outside modes
                            // take disari, the sleep modes take uyku, and the off modes take
                            // kapali.
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Outside
                        case "D": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                // Outside modes read OutsideFan instead of HomeFan. The icon
                                // mapping is the same.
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Sleep
                        case "U": {
                            if (setdegree.hcMode.equals("H")) {
                                this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                // Sleep modes read SleepFan. The icon mapping is the same.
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Manuel Off
                        case "K":
                            // Off hides the main icon and the fan image and shows the passive icon
                            // in img20, which reverses the baseline set at the start.
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            UpDownInVisible();
                            set = setdegree.kapali;
                            // Here set is updated first, so the label shows kapali. This differs
                            // from PK, GZ and GK, which write the label before the assignment.
                            txtSetDegree.setText(set + "°C");
                            toolbar.setTitle(R.string.msgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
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
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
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
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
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
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        }
                        //Geofence Off
                        case "GZ":
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            // The label shows the value set held on entry, because the assignment
                            // to kapali comes after it.
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                            }
                            break;
                        default: {
                            // The up/down controls are made visible before s is parsed, so they
                            // stay visible even if the parse below throws.
                            UpDownVisible();
                            // The default branch treats s as a packed manual setting. Characters 1
                            // and 2 are the set temperature, character 3 picks heating ("H") or
                            // the other mode, and character 4 is the fan code. For example, a
                            // five-character s whose characters 1–2 are "24", character 3 is "H"
                            // and character 4 is "M" leaves set at "24", shows the klimaaktif icon
                            // and the fan2 image. Any s shorter than three characters throws here,
                            // and the outer catch logs it. UpDownVisible has already run by then
                            // and stays in effect.
                            String setTemperatur = s.substring(1, 3);
                            // "CL" in characters 1–2 means off. The fan image and main icon are
                            // hidden, img20 shows the passive icon, and the label is forced to
                            // "00°C". Title and colours are not touched.
                            if (setTemperatur.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                // The two temperature characters are stored as they stand, without
                                // any numeric check. The "CL" branch above never assigns set, so
                                // after "CL" the field keeps the previous temperature even though
                                // the label shows "00°C".
                                set = setTemperatur;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));
                                }
                                // This point is reached only when characters 1–2 were not "CL", so
                                // s must have at least five characters. A four-character s throws
                                // at substring(4, 5) after set, the toolbar title and the colours
                                // have already changed. The outer catch keeps those partial
                                // changes.
                                if (s.substring(3, 4).equals("H")) {
                                    durum = 0;
                                    // Character 4 is read only after the heating flag, and the
                                    // same index is used in both arms.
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
                    // Unlike the other branch, there is no size check here. setUser must parse as
                    // a valid index into lst_users, or the exception aborts the whole update
                    // before any mode styling is applied.
                    modStatic.nameUser=lst_users.get(Integer.valueOf(setUser)).NameSurname;
                    // Matching-user switch. Each mode family has its own colours: manuel for M and
                    // the default, home, disari, sleep, program for P*, konum for G*, and
                    // circular_progress_bar with colorAccent for K and C.
                    switch (s) {
                        //Manuel Home
                        case "M":
                            // Manual home shows the up/down controls and uses the manuel drawables
                            // with gray text.
                            UpDownVisible();
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // Home mode uses the barhome and btnbottomhome drawables with the
                            // evmodu text colour.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // Outside mode uses bardisari, btnbottomoutside and the disarimodu
                            // colour.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // Sleep mode uses barsleep, btnbottomsleep and the uykumodu colour.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // The off mode switches the bar to circular_progress_bar. The buttons
                            // keep the manuel drawable and the text uses colorAccent.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // All three program cases (PE, PD, PU) share barprogram,
                            // btnbottomprogram and programmodu.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            }
                            break;
                        }
                        //Kapalı
                        case "PK": {
                            // Unlike the purple PK, this hides img20 as well, so none of the three
                            // icons are visible in this state.
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.INVISIBLE);
                            img19.setVisibility(View.INVISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);
                            // The label shows set as it was on entry, and kapali is assigned only
                            // afterwards.
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            // KlimaDurum is called only from the two PK cases. It runs after the
                            // icons are hidden and before set changes.
                            KlimaDurum();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgProgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // Station shares the off styling here: circular_progress_bar, the
                            // manuel buttons and colorAccent.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // All geofence cases, including GZ and GK, use barkonum,
                            // btnbottomlocation and konummodu.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            // The label takes the entry value of set, and kapali is stored only
                            // afterwards.
                            txtSetDegree.setText(set + "°C");
                            UpDownInVisible();
                            set = setdegree.kapali;
                            toolbar.setTitle(R.string.msgKClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            if (Build.VERSION.SDK_INT >= 16) {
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
                            if (Build.VERSION.SDK_INT >= 16) {
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            }
                            break;
                        default: {
                            // As in the purple default branch, the up/down controls are shown
                            // before parsing can fail.
                            UpDownVisible();
                            String setTemperatur = s.substring(1, 3);
                            // An off code in the packed form hides the active icons and shows
                            // "00°C". It leaves the title, colours, durum and FanDurum unchanged.
                            if (setTemperatur.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                txtSetDegree.setText("00°C");
                            } else {
                                // As in the purple branch, set takes the raw two characters.
                                // Nothing here writes set to txtSetDegree, so the label is not
                                // refreshed by this path.
                                set = setTemperatur;
                                toolbar.setTitle(R.string.msgManual);
                                // The packed manual setting uses the manuel drawables and gray
                                // text in this scheme.
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                if (Build.VERSION.SDK_INT >= 16) {
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                    txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                }
                                // This is the same packed format as the purple branch. The
                                // difference is that this copy also records the fan code in
                                // FanDurum (L=1, M=2, H=3, A=0). Any other fan character leaves
                                // FanDurum and the fan image as they were, while durum is still
                                // updated.
                                if (s.substring(3, 4).equals("H")) {
                                    durum = 0;
                                    String fan = s.substring(4, 5);
                                    this.imageAirConditionIcon.setImageResource(R.drawable.klimaaktif);
                                    switch (fan) {
                                        case "L":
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
            // Any failure above lands here. This includes a null s, a bad user index, a short
            // packed code and an unregister error. Whatever was applied before the failure stays
            // on screen, and the method returns normally.
            Log.e("error0=>",ex.getMessage());
        }
    }
}
