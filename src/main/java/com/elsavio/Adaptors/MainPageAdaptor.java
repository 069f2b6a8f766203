/*
 * Fills the main page list, where each of the first four positions is a fixed kind of row built
 * from the model at that same position: 0 is Wi-Fi quality, 1 is location, 2 is weather with the
 * top temperature, and 3 is the user name or a device-change notice. Every row uses the
 * list_mainpage layout with its one text view and one image view, and the position decides which
 * text, colour and icon they get. Positions after 3 are inflated but left exactly as the layout
 * defines them.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavio.Main.MainActivity;
import com.elsavio.Model.MainPageModel;
import com.elsavio.R;

import java.util.ArrayList;

public class MainPageAdaptor extends BaseAdapter {
    private ArrayList<MainPageModel> mData = new ArrayList<MainPageModel>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    /**
     * Gets the inflater from the activity and keeps a reference to the caller's list, which must
     * hold a model for every position shown.
     */
    public MainPageAdaptor(MainActivity activity, ArrayList<MainPageModel> RooItem) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = RooItem;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Every row therefore
        // starts from layout defaults, and no colour or icon from an earlier row can carry over.
        convertView = mInflater.inflate(R.layout.list_mainpage, null);
        // These fields are read for every row, even those that row does not show.
        String location = mData.get(position).Location;
        String user = mData.get(position).User;
        String havaIcon = mData.get(position).havaIcon;
        String MaxHeatTemp = mData.get(position).maxTemp;
        String manuelModeChange = mData.get(position).manuelModeChange;

        // Row kinds are fixed by position, so the order of models in mData decides what each one
        // shows.
        switch (position)
        {
           case 0:
               TextView txtMainPageListWifi = (TextView) convertView.findViewById(R.id.txtMainPageList);
               // An empty rssi means no connection and shows the msgNoConnection text in bold red
               // with the wifiyok icon. The "connecting" value below gets the same styling with
               // its own message.
               if (mData.get(position).rssi.equals(""))
                   {
                       txtMainPageListWifi.setText(R.string.msgNoConnection);
                       txtMainPageListWifi.setTypeface(null, Typeface.BOLD);
                       txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.red));
                       ImageView imgMainPageWifi = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                       imgMainPageWifi.setImageResource(R.drawable.wifiyok);
                   }
               else
               {
                   if (mData.get(position).rssi.equals("connecting"))
                   {
                       txtMainPageListWifi.setText(R.string.msgconnecting);
                       txtMainPageListWifi.setTypeface(null, Typeface.BOLD);
                       txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.red));
                       ImageView imgMainPageWifi = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                       imgMainPageWifi.setImageResource(R.drawable.wifiyok);
                   }
                   else
                   {
                       // Any other rssi must exactly equal the localized text "<msgQuality>:
                       // <level>", built from the same string resources, to select one of five
                       // icons. The text shown is the rssi itself, which is the same as
                       // mData.get(0).rssi at this position. A value that matches none of the
                       // five, e.g. a raw signal number, leaves the text and icon at the layout
                       // defaults.
                       if (mData.get(position).rssi.equals(convertView.getResources().getString(R.string.msgQuality)+": "+convertView.getResources().getString(R.string.levelAmazing)))
                       {
                           txtMainPageListWifi.setText(mData.get(0).rssi);
                           txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                           ImageView imgMainPageWifiHarika = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                           imgMainPageWifiHarika.setImageResource(R.drawable.wifiawesome);
                       }
                       else
                       {
                           // levelVeryGood selects the wifigood icon.
                           if (mData.get(position).rssi.equals(convertView.getResources().getString(R.string.msgQuality)+": "+convertView.getResources().getString(R.string.levelVeryGood)))
                           {
                               txtMainPageListWifi.setText(mData.get(0).rssi);
                               txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                               ImageView imgMainPageWifiCok = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                               imgMainPageWifiCok.setImageResource(R.drawable.wifigood);
                           }
                           else
                           {
                               // levelOkey selects the wifiok icon.
                               if (mData.get(position).rssi.equals(convertView.getResources().getString(R.string.msgQuality)+": "+convertView.getResources().getString(R.string.levelOkey)))
                               {
                                   txtMainPageListWifi.setText(mData.get(0).rssi);
                                   txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                                   ImageView imgMainPageWifiIyi = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                                   imgMainPageWifiIyi.setImageResource(R.drawable.wifiok);
                               }
                               else
                               {
                                   // levelNotGood selects the wifibad icon.
                                   if (mData.get(position).rssi.equals(convertView.getResources().getString(R.string.msgQuality)+": "+convertView.getResources().getString(R.string.levelNotGood)))
                                   {
                                       txtMainPageListWifi.setText(mData.get(0).rssi);
                                       txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                                       ImageView imgMainPageWifiOrta = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                                       imgMainPageWifiOrta.setImageResource(R.drawable.wifibad);
                                   }
                                   else
                                   {
                                       // levelUnusable selects the wifiunusable icon, the last
                                       // match tried.
                                       if (mData.get(position).rssi.equals(convertView.getResources().getString(R.string.msgQuality)+": "+convertView.getResources().getString(R.string.levelUnusable)))
                                       {
                                           txtMainPageListWifi.setText(mData.get(0).rssi);
                                           txtMainPageListWifi.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                                           ImageView imgMainPageWifiKotu = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                                           imgMainPageWifiKotu.setImageResource(R.drawable.wifiunusable);
                                       }
                                   }
                               }
                           }
                       }
                   }
               }
               break;
           case 1:
               TextView txtMainPageListLocation = (TextView) convertView.findViewById(R.id.txtMainPageList);
               // The text is the txtLocation label, a space, then the Location of the model at
               // position 1.
               txtMainPageListLocation.setText(convertView.getResources().getString(R.string.txtLocation)+" " + location);
               txtMainPageListLocation.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
               ImageView imgMainPageListLocation = (ImageView) convertView.findViewById(R.id.imgMainPageList);
               imgMainPageListLocation.setImageResource(R.drawable.konumikon2);
               break;
           case 2:
               TextView txtMainPageList = (TextView) convertView.findViewById(R.id.txtMainPageList);
               // The text is the txtSun label, then the maxTemp of the model at position 2 with a
               // unit, e.g. a maxTemp of 24 shows as the label followed by "24 °C".
               txtMainPageList.setText(convertView.getResources().getString(R.string.txtSun)+" " + MaxHeatTemp+" °C");
               ImageView imgMainPageList = (ImageView) convertView.findViewById(R.id.imgMainPageList);
               txtMainPageList.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
               // Each listed weather icon name maps to its own drawable. A name that is not
               // listed, including an empty one, keeps the layout's own image while the text is
               // still set.
               switch (havaIcon) {
                   case "clear-day":
                       imgMainPageList.setImageResource(R.drawable.clearday);
                       break;
                   case "clear-night":
                       imgMainPageList.setImageResource(R.drawable.clearnight);
                       break;
                   case "partly-cloudy-day":
                       imgMainPageList.setImageResource(R.drawable.partlycloudy);
                       break;
                   case "partly-cloudy-night":
                       imgMainPageList.setImageResource(R.drawable.iconnight);
                       break;
                   case "cloudy":
                       imgMainPageList.setImageResource(R.drawable.cloudy);
                       break;
                   case "rain":
                       imgMainPageList.setImageResource(R.drawable.rain);
                       break;
                   case "sleet":
                       imgMainPageList.setImageResource(R.drawable.iconsleet);
                       break;
                   case "snow":
                       imgMainPageList.setImageResource(R.drawable.snow);
                       break;
                   case "wind":
                       imgMainPageList.setImageResource(R.drawable.wind);
                       break;
                   case "fog":
                       imgMainPageList.setImageResource(R.drawable.fog);
                       break;
               }
               break;


            case 3:
                // When manuelModeChange is "1", the row shows the device-change notice in place of
                // the user name. Any other value shows the User field of the model at position 3,
                // and both cases use the same user icon.
                if (manuelModeChange.equals("1"))
                {
                    TextView txtMainPageListUserName = (TextView) convertView.findViewById(R.id.txtMainPageList);
                    txtMainPageListUserName.setText(convertView.getResources().getString(R.string.txtUserMain)+" " + convertView.getResources().getString(R.string.txtDeviceChange));
                    txtMainPageListUserName.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                    ImageView imgMainPageLisUsert = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                    imgMainPageLisUsert.setImageResource(R.drawable.kullanici2);
                }
                else
                {
                    TextView txtMainPageListUserName = (TextView) convertView.findViewById(R.id.txtMainPageList);
                    txtMainPageListUserName.setText(convertView.getResources().getString(R.string.txtUserMain)+" " + user);
                    txtMainPageListUserName.setTextColor(convertView.getResources().getColor(R.color.colorAccent));
                    ImageView imgMainPageListUser = (ImageView) convertView.findViewById(R.id.imgMainPageList);
                    imgMainPageListUser.setImageResource(R.drawable.kullanici2);
                }
                break;
        }
        // The row is returned even for positions with no case, so those show the plain layout.
        return convertView;
    }
}
