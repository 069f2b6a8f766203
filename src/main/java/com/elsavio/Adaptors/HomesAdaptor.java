/*
 * Shows a plain list of homes, one row per HomesModel. Each row fills only the location name in
 * the list_homes layout, the same layout the expandable home list uses.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsavio.Activities.HomesActivity;
import com.elsavio.Model.HomesModel;
import com.elsavio.R;

import java.util.ArrayList;

public class HomesAdaptor extends BaseAdapter {
    private ArrayList<HomesModel> mData = new ArrayList<HomesModel>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public HomesAdaptor(HomesActivity activity, ArrayList<HomesModel> RooItem) {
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
        // A new row is inflated on every call and convertView is ignored, so no view is reused.
        // The other views in list_homes keep their layout defaults.
        convertView = mInflater.inflate(R.layout.list_homes, null);

        TextView txtHomes = (TextView) convertView.findViewById(R.id.txtHomesA); //Parent listteki textview
        txtHomes.setText(mData.get(position).LocationName);
        return convertView;
    }
}
