/*
 * Lists the day strings of WeekdaysModel items for ProgramModeActivity, one list_weekdays row per
 * item with a single text view. It reads the caller's list directly, so that list's size is the
 * row count.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsavio.Activities.ProgramModeActivity;
import com.elsavio.Model.WeekdaysModel;
import com.elsavio.R;

import java.util.ArrayList;

public class WeekDaysAdaptor extends BaseAdapter {

    private ArrayList<WeekdaysModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";
    public WeekDaysAdaptor(ProgramModeActivity activity, ArrayList<WeekdaysModel> mData) {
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
        // A new row is inflated for each position and filled with that item's day string;
        // convertView is not reused, so rows never show a previous item's text.
        final View view = mInflater.inflate(R.layout.list_weekdays, null);

        String date = mData.get(position).day;

        TextView txtDays = (TextView) view.findViewById(R.id.txtWeekDays);

        txtDays.setText(date);
        return view;
    }
}
