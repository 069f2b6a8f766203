/*
 * Builds one row of an hourly forecast list per WeatherModel passed in by WeatherActivity, showing
 * the time, an icon and one temperature. It keeps the caller's list rather than copying it, so
 * getCount and getView read whatever that list holds at the time. getView inflates a new
 * lst_hourly row on each call and fills it from the item at that position, using Time and
 * Temperature but not Day or Temperature2.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavio.Activities.WeatherActivity;
import com.elsavio.Model.WeatherModel;
import com.elsavio.R;

import java.util.ArrayList;

public class WeatherHourlyAdaptor extends BaseAdapter {

    private ArrayList<WeatherModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public WeatherHourlyAdaptor(WeatherActivity activity, ArrayList<WeatherModel> mData) {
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
        // Inflating anew on each call leaves convertView unused, so nothing from a prior item
        // stays in the row.
        View view = mInflater.inflate(R.layout.lst_hourly, null);

        ImageView imgWeather;

        String Temperature = mData.get(position).Temperature;
        String Time = mData.get(position).Time;
        String Icon = mData.get(position).Icon;

        imgWeather = (ImageView) view.findViewById(R.id.imgWeather);

        // Uses the same ten icon strings and drawables as the daily list; any other string keeps
        // the layout's image, and a null Icon throws.
        switch (Icon) {
            case "clear-day":
                imgWeather.setImageResource(R.drawable.clearday);
                break;
            case "clear-night":
                imgWeather.setImageResource(R.drawable.clearnight);
                break;
            case "partly-cloudy-day":
                imgWeather.setImageResource(R.drawable.partlycloudy);
                break;
            case "partly-cloudy-night":
                imgWeather.setImageResource(R.drawable.iconnight);
                break;
            case "cloudy":
                imgWeather.setImageResource(R.drawable.cloudy);
                break;
            case "rain":
                imgWeather.setImageResource(R.drawable.rain);
                break;
            case "sleet":
                imgWeather.setImageResource(R.drawable.iconsleet);
                break;
            case "snow":
                imgWeather.setImageResource(R.drawable.snow);
                break;
            case "wind":
                imgWeather.setImageResource(R.drawable.wind);
                break;
            case "fog":
                imgWeather.setImageResource(R.drawable.fog);
                break;
        }

        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        TextView txtTemp = (TextView) view.findViewById(R.id.txtTemperature);

        txtTime.setText(Time);
        // The unit is joined to the raw text, so "7" shows as "7°C" and an empty value shows just
        // "°C".
        txtTemp.setText(Temperature+ "°C");

        return view;
    }
}
