/*
 * Robolectric tests that make a device owner with Fixture, sign in, open Weather, Reports or Help
 * from the main screen's items, and compare what each screen shows with what the same endpoint
 * answers for that EspID when fetched again through Fixture.get. One test calls WeatherActivity's
 * SetWeather and SetWeatherDaily directly with hand-built JSON, to check the hour text and the
 * picture chosen for each of the ten Icon names. ICONS and DRAWABLES are shared by those checks
 * and by icon(). The last test starts four activities directly and looks for one expected text or
 * view on each.
 */
package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.elsavio.Activities.MainPageActivity;
import com.elsavio.Activities.NotificationMessageShow;
import com.elsavio.Activities.ReportsActivity;
import com.elsavio.Activities.UnderConsActivity;
import com.elsavio.Activities.WeatherActivity;
import com.elsavio.Activities.WifiActivity;
import com.elsavio.Help.HelpActivity;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.util.List;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weather, reports and help from the main screen's drawer, and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class WeatherReportsHelpTest {

    /**
     * ICONS and DRAWABLES are parallel arrays: the name at index i selects the drawable at index
     * i, so both must keep the same length and order; for example "sleet" at index 6 maps to
     * R.drawable.iconsleet.
     */
    private static final String[] ICONS = {"clear-day", "clear-night", "partly-cloudy-day", "partly-cloudy-night",
            "cloudy", "rain", "sleet", "snow", "wind", "fog"};
    private static final int[] DRAWABLES = {R.drawable.clearday, R.drawable.clearnight, R.drawable.partlycloudy,
            R.drawable.iconnight, R.drawable.cloudy, R.drawable.rain, R.drawable.iconsleet, R.drawable.snow,
            R.drawable.wind, R.drawable.fog};

    @Test
    public void weatherShowsTheHourlyAndDailyForecastOfTheDevicesPlace() throws Exception {
        Fixture f = Fixture.withDevice("Wendy Weather");
        Host host = f.signIn(MainActivity.class);
        host.click("Weather");
        assertTrue(host.waitFor(20, () -> host.current() instanceof WeatherActivity && host.find("txtWeatherMin") != null));
        // The expected rows are fetched after the screen has loaded, so the comparison below holds
        // only while both requests get the same answer for this device.
        JSONArray hourly = new JSONArray(Fixture.get(modStatic.urlGetWeatherApi + "ClientName=" + f.espId));
        JSONArray daily = new JSONArray(Fixture.get(modStatic.urlGetWeatherDailyApi + "ClientName=" + f.espId));
        assertEquals("Flat", text(host.find("textView24")));
        ListView hours = (ListView) host.find("list_hourly");
        assertEquals(hourly.length(), hours.getCount());
        // Only the rows the ListView has laid out (getChildCount) are compared, while getCount
        // above covers every row; child i matches data row i only while the list is not scrolled.
        for (int i = 0; i < hours.getChildCount(); i++) {
            JSONObject h = hourly.getJSONObject(i);
            View row = hours.getChildAt(i);
            // substring(11, 16) keeps the HH:mm characters of a yyyy-MM-dd'T'HH:mm:ss stamp, so
            // the seconds are never shown.
            assertEquals(h.getString("WeatherDate").substring(11, 16), text(row.findViewById(R.id.txtTime)));
            assertEquals(h.getString("MaxTemp") + "°C", text(row.findViewById(R.id.txtTemperature)));
            assertEquals(icon(h.getString("Icon")), image(row.findViewById(R.id.imgWeather)));
        }
        ListView days = (ListView) host.find("list_daily");
        assertEquals(daily.length(), days.getCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            JSONObject d = daily.getJSONObject(i);
            View row = days.getChildAt(i);
            assertEquals(d.getString("Day"), text(row.findViewById(R.id.txtDaily)));
            assertEquals(d.getString("MaxTemp") + "°C", text(row.findViewById(R.id.txtWeatherMax)));
            assertEquals(d.getString("MinTemp") + "°C", text(row.findViewById(R.id.txtWeatherMin)));
            assertEquals(icon(d.getString("Icon")), image(row.findViewById(R.id.imgWeatherDaily)));
        }
    }

    /** Forecast rows: the hour of WeatherDate, an unreadable date left blank, and each Icon value's picture. */
    @Test
    public void forecastRowsFormatTheHourAndPickTheIcon() throws Exception {
        // This test makes no Fixture device and signs nobody in; the screen's data comes only from
        // the direct SetWeather calls below.
        Host.startStandIns();
        Host host = new Host();
        // the hourly request fails: the daily forecast still comes
        assertTrue(Fixture.unanswered(host, "urlGetWeatherApi", () -> host.start(WeatherActivity.class),
                () -> host.dialog() == null && ((ListView) host.find("list_daily")).getAdapter() != null));
        WeatherActivity weather = (WeatherActivity) host.current();
        // The dates cover midnight, a minute value, dropped seconds and the last minute of a year,
        // then a space in place of 'T' and an empty string; shown holds the expected text, with ""
        // for those last two.
        String[] dates = {"2024-03-05T00:00:00", "2024-03-05T09:05:00", "2024-03-05T12:30:59", "2024-12-31T23:59:00",
                "2024-03-05 14:00:00", "", "2024-03-05T14:00:00", "2024-03-05T15:00:00", "2024-03-05T16:00:00", "2024-03-05T17:00:00"};
        String[] shown = {"00:00", "09:05", "12:30", "23:59", "", "", "14:00", "15:00", "16:00", "17:00"};
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ICONS.length; i++) {
            // MaxTemp becomes "10" to "19" so rows differ, and row i carries ICONS[i], so row i of
            // both lists must show DRAWABLES[i].
            answer.put(new JSONObject().put("MaxTemp", "1" + i).put("MinTemp", "0").put("Icon", ICONS[i]).put("CityName", "Flat")
                    .put("Town", "").put("WeatherDate", dates[i]).put("Day", "Monday"));
        }
        weather.SetWeather(answer.toString());
        weather.SetWeatherDaily(answer.toString());
        ListView hours = (ListView) host.find("list_hourly");
        ListView days = (ListView) host.find("list_daily");
        for (int i = 0; i < ICONS.length; i++) {
            // Asking the adapter for each view with a null convertView builds all ten rows, even
            // those the ListView has not laid out.
            View hour = hours.getAdapter().getView(i, null, hours);
            // The input date is the assertion message, so a failing row names the value that
            // produced it.
            assertEquals(dates[i], shown[i], text(hour.findViewById(R.id.txtTime)));
            assertEquals(ICONS[i], DRAWABLES[i], image(hour.findViewById(R.id.imgWeather)));
            assertEquals(ICONS[i], DRAWABLES[i], image(days.getAdapter().getView(i, null, days).findViewById(R.id.imgWeatherDaily)));
        }
    }

    @Test
    public void reportsDrawTheTemperaturesTheThermostatReported() throws Exception {
        Fixture f = Fixture.withDevice("Rita Reports");
        Host host = f.signInToMain();
        String reports = modStatic.urlGetReportsApi + "ClientName=" + f.espId;
        // Waits until the reports endpoint already holds at least two readings for this EspID, so
        // the chart opened next has points to draw.
        assertTrue(host.waitFor(20, () -> count(reports) >= 2));
        host.click("Reports");
        assertTrue(host.waitForScreen(15, ReportsActivity.class));
        LineChartView chart = (LineChartView) host.find("chartReports");
        assertTrue(host.waitFor(10, () -> !chart.getLineChartData().getLines().isEmpty()));
        List<Line> lines = chart.getLineChartData().getLines();
        assertEquals(1, lines.size());
        List<PointValue> points = lines.get(0).getValues();
        // These readings are fetched after the chart was drawn and may hold more rows than it, so
        // only the chart's own points are compared, in order.
        JSONArray readings = new JSONArray(Fixture.get(reports));
        assertTrue(points.size() >= 2 && points.size() <= readings.length());
        for (int i = 0; i < points.size(); i++) {
            // X is InsertTime, the hour of day as a fraction, and Y the temperature, each within
            // 0.001.
            assertEquals(readings.getJSONObject(i).getDouble("InsertTime"), points.get(i).getX(), 0.001);
            assertEquals(readings.getJSONObject(i).getDouble("Temperature"), points.get(i).getY(), 0.001);
        }
        assertEquals(null, host.dialog());
    }

    @Test
    public void helpListsTheTopics() throws Exception {
        Fixture f = Fixture.withDevice("Hal Help");
        Host host = f.signIn(MainActivity.class);
        host.click("Help");
        assertTrue(host.waitForScreen(15, HelpActivity.class));
        String[] topics = host.current().getResources().getStringArray(R.array.help_topics);
        ListView list = (ListView) host.find("lstHelp");
        assertEquals(topics.length, list.getCount());
        // Only the first two rows are compared because they must be laid out as children; the
        // count check covers the rest.
        assertTrue(topics.length > 1 && list.getChildCount() > 1);
        assertEquals(topics[0], text(list.getChildAt(0)));
        assertEquals(topics[1], text(list.getChildAt(1)));
    }

    @Test
    public void theScreensNothingOpensShowTheirContent() {
        Host.startStandIns();
        Host host = new Host();
        host.start(MainPageActivity.class);
        assertTrue(host.find(host.current().getString(R.string.app_name)) != null);
        host.start(WifiActivity.class);
        assertTrue(host.find(host.current().getString(R.string.wifi_title)) != null);
        host.start(UnderConsActivity.class);
        assertTrue(host.find(host.current().getString(R.string.under_construction)) != null);
        host.start(NotificationMessageShow.class);
        assertTrue(host.find("txtMessage") instanceof TextView);
    }

    /**
     * Any failure, such as an unreachable server or an answer that is not a JSON array, counts as
     * 0, so the waitFor polling it keeps trying instead of throwing.
     */
    private static int count(String url) {
        try {
            return new JSONArray(Fixture.get(url)).length();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric's shadow reports the resource id the drawable was created from, which is what
     * the R.drawable values are compared against.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int icon(String name) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i].equals(name)) {
                return DRAWABLES[i];
            }
        }
        // An Icon name outside ICONS fails the test here instead of matching some default picture.
        throw new AssertionError("unknown icon " + name);
    }
}
