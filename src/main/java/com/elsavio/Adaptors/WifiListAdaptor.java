/*
 * Shows Wi-Fi networks for the DeviceParameter screen, one list_wifi row per WifiListModel with
 * the network name and a signal label. The label is the text that modStatic.getRssiLevel returns
 * for the item's raw integer WifiRSSI, given the row's context. The caller's list is kept as is
 * and read on each count and view request.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsavio.Activities.Process.DeviceParameter;
import com.elsavio.Model.WifiListModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.ArrayList;

public class WifiListAdaptor extends BaseAdapter {

    private ArrayList<WifiListModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public WifiListAdaptor(DeviceParameter activity, ArrayList<WifiListModel> mData) {
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = mData;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, so convertView is never reused and no earlier network's
        // name or level remains.
        View list = mInflater.inflate(R.layout.list_wifi, null);
        String ssid = mData.get(position).WifiName;
        int rssi = mData.get(position).WifiRSSI;

        TextView txtSSID = (TextView) list.findViewById(R.id.txtWifi);
        TextView txtRSSI = (TextView) list.findViewById(R.id.txtRSSI);


        txtSSID.setText(ssid);
        txtRSSI.setText(modStatic.getRssiLevel(list.getContext(),rssi));

        return list;
    }
}
