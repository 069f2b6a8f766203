package com.elsavio.Main;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elsavio.Model.SetDegreeModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;
import java.util.ArrayList;

/**
 * Main screen. SetModeSettingsTimer redraws the toolbar title, progress bar, bottom buttons, fan
 * icon and degree text for a mode letter or a manual code.
 */
public class MainActivity extends AppCompatActivity{

    TextView txtHomeImg; Button fab, btnModesDown; Toolbar toolbar;
    TextView txtTimerRemaing;
    private TextView txtSetDegree;
     ImageView img19,img20,imageAirConditionIcon;
    /**
     * Degree last chosen by a mode. It starts at "00" and holds two characters taken from
     * SetDegreeModel or from a manual code.
     */
    String set ="00";
    SetDegreeModel setdegree = new SetDegreeModel();

    ProgressBar pbMain;

    /**
     * Set only by manual codes: 0 when the mode character is "H", 1 for any other character.
     * Preset modes leave it unchanged.
     */
    int durum=0;
    ArrayList<UserModel> lst_users;
    String checkUser;
    /**
     * Compared with checkUser to choose between the two styling branches, and parsed as a user
     * index when they match.
     */
    String setUser="";

    // value is "E" (home), "D" (outside), "U" (sleep), "K" (off) or a manual code:
    // characters 1-2 hold the degree (or "CL"), character 3 the H/C mode, character 4 the fan speed.
    public void SetModeSettingsTimer(final String value)
    {
        try
        {
            // These two views are shown on every call, even when checkUser is null and nothing
            // else changes. The K and CL paths hide img19 again later, so this must stay before
            // the switch.
            img19.setVisibility(View.VISIBLE);
            txtTimerRemaing.setVisibility(View.VISIBLE);
            if (checkUser!=null) {
                // When checkUser equals setUser, every mode is drawn with the timer styling
                // (bartimer, btnbottomtimer, R.color.timer), and manual codes use the manuel
                // styling. Otherwise the else branch below runs the same switch with purple
                // styling for every case. A change to one branch usually has to be copied to the
                // other.
                if (checkUser.equals(setUser)) {
                    // setUser is parsed as an index into lst_users, so it must hold a decimal
                    // index below lst_users.size(). Its initial value "" matches an empty
                    // checkUser, and Integer.valueOf("") then throws NumberFormatException. Any
                    // such exception jumps to the catch block and leaves the rest of the screen
                    // unchanged.
                    modStatic.nameUser = lst_users.get(Integer.valueOf(setUser)).NameSurname;
                    // A null value throws NullPointerException in this String switch, and the
                    // catch block handles it.
                    switch (value) {
                        case "E":
                            // hcMode must be non-null, or equals throws. "H" selects the plain fan
                            // drawables and every other value the sgk ones. A fan code other than
                            // L, M, H or A leaves the previous image in img19.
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
                            // Preset modes call UpDownInVisible and manual codes call
                            // UpDownVisible. Each new mode case has to call one of them.
                            UpDownInVisible();
                            // Each preset takes its degree from SetDegreeModel: E uses ev, D
                            // disari, U uyku and K kapali. Only K also writes it to txtSetDegree.
                            // E, D and U only store it in set.
                            set = setdegree.ev;
                            toolbar.setTitle(R.string.msgHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bartimer));
                            // View.setBackground needs API 16. On older devices the button
                            // backgrounds and the text colour keep whatever they showed before,
                            // because the text colour is set inside the same guard.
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
                            // icon in img20. The manual branch does not make imageAirConditionIcon
                            // or img20 visible again.
                            img19.setVisibility(View.INVISIBLE);
                            imageAirConditionIcon.setVisibility(View.INVISIBLE);
                            img20.setVisibility(View.VISIBLE);
                            img20.setImageResource(R.drawable.klimapasif);


                            UpDownInVisible();
                            set = setdegree.kapali;
                            // With kapali, the degree text shows that value followed by "°C". For
                            // example, "00" shows "00°C".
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
                            // Any value other than E, D, U or K is taken as a manual code. A value
                            // shorter than 3 characters throws here. A full code needs at least 5
                            // characters. For example "x26CA" gives degree "26", mode "C" (not
                            // "H", so durum becomes 1 with the sgk icons) and fan "A" (fanasgk).
                            // Character 0 is never read.
                            String val = value.substring(1, 3);
                            // The CL path changes neither set, durum, the toolbar title nor the
                            // progress drawable, so they keep their previous values. UpDownVisible
                            // has already been called by this point.
                            if (val.equals("CL")) {
                                img19.setVisibility(View.INVISIBLE);
                                img20.setVisibility(View.VISIBLE);
                                img20.setImageResource(R.drawable.klimapasif);
                                imageAirConditionIcon.setVisibility(View.INVISIBLE);
                                // The degree text is fixed to "00°C" here, while set keeps the
                                // previous degree.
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
                                // Only the exact character "H" selects the klimaaktif icon and the
                                // plain fan drawables. Every other character selects the sgk
                                // variants and durum 1.
                                val = value.substring(3, 4);
                                if (val.equals("H")) {
                                    // durum is assigned before the fan character is read. A
                                    // four-character code with "H" still sets durum to 0 before
                                    // substring(4, 5) throws. The non-H branch reads the fan
                                    // character first, so there durum stays unchanged.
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
                    // An empty list leaves modStatic.nameUser as it was. With exactly one user,
                    // index 0 is used whatever checkUser holds. Only with two or more users is
                    // checkUser parsed as an index.
                    if(lst_users.size()>0) {
                        if (lst_users.size()==1){
                            modStatic.nameUser = lst_users.get(0).NameSurname;
                        }
                        else {
                            // checkUser must be a decimal index within lst_users. Otherwise
                            // NumberFormatException or IndexOutOfBoundsException ends the call in
                            // the catch block before any mode is drawn.
                            modStatic.nameUser = lst_users.get(Integer.valueOf(checkUser)).NameSurname;
                        }
                    }
                    // Same mode handling as above, but every case, manual codes included, uses
                    // barpurple, btnbottompurple and violetsquare.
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
                            // The same length rules apply as in the first branch: at least 3
                            // characters to reach this check and 5 for a full manual code.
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
            // Any exception from the steps above ends the call here. Views already changed before
            // the failure keep their new state.
            Log.e("error0=>", e.getMessage());
        }
    }
}
