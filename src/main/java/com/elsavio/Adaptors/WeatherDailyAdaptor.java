/*
 * Builds one row of a daily forecast list for each WeatherModel in the list that WeatherActivity
 * passes in, showing the day, a weather icon and a max and min temperature. The constructor keeps
 * the caller's list itself rather than a copy, so items the caller adds or removes are what
 * getCount and getView see next. Each getView inflates a fresh lst_daily row and fills it from the
 * item at that position.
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

public class WeatherDailyAdaptor extends BaseAdapter {

    private ArrayList<WeatherModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public WeatherDailyAdaptor(WeatherActivity activity, ArrayList<WeatherModel> mData) {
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
        // A new row is inflated on every call and convertView is not reused, so no text or image
        // from an earlier item carries over into this row.
        View view = mInflater.inflate(R.layout.lst_daily, null);

        ImageView imgWeather;

        String Temperature = mData.get(position).Temperature;
        String Temperature2 = mData.get(position).Temperature2;
        String Day = mData.get(position).Day;
        String Icon = mData.get(position).Icon;

        imgWeather = (ImageView) view.findViewById(R.id.imgWeatherDaily);

        // Maps the icon string to a drawable; a string that matches none of the ten cases leaves
        // whatever image the layout sets. A null Icon throws, as any switch on a null String does.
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

        TextView txtDaily = (TextView) view.findViewById(R.id.txtDaily);
        TextView txtWeatherMax = (TextView) view.findViewById(R.id.txtWeatherMax);
        TextView txtWeatherMin = (TextView) view.findViewById(R.id.txtWeatherMin);

        txtDaily.setText(Day);
        // Temperature fills the max field and Temperature2 the min field; each gets the unit
        // appended as text, so "21" shows as "21°C".
        txtWeatherMax.setText(Temperature+ "°C");
        txtWeatherMin.setText(Temperature2 + "°C");

        return view;
    }
}
