package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import com.elsavio.Activities.ProgramDaysActivity;
import com.elsavio.Activities.ProgramModeActivity;
import com.elsavio.Activities.Swipe.SwipeMenuLayout;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The weekly program (ProgramDaysActivity) and the day list (ProgramModeActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ProgramTest {

    private static final String GAP = "          ";
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private MqttClient mqtt;
    private Fixture f;
    private Host host;

    @After
    public void close() throws Exception {
        if (mqtt != null) {
            mqtt.disconnect();
            mqtt.close();
        }
    }

    @Test
    public void weeklyProgramLoadsAddsEditsDeletesAndClearsDays() throws Exception {
        openProgram(row(1, 15, 2));
        expand(1);
        assertNotNull(host.find("07:30" + GAP + "Sleep"));

        // add 13:30 Sleep to Monday and Wednesday, the server unreachable at first
        host.click("checkBoxDays:0");
        host.click("checkBoxDays:2");
        host.click("btnPlus");
        pick(13, 1, 2);
        unsaved("urlPostWeekParam", "Set", "1:15:2");
        host.click("btnPlus");
        pick(13, 1, 2);
        save("Set", "0:27:2 1:15:2 2:27:2", 1);
        expand(0);
        assertNotNull(host.find("13:30" + GAP + "Sleep"));

        // edit Monday's row to Off, then delete it, through its swipe menu
        menu("13:30" + GAP + "Sleep", 0);
        pick(3);
        save("Save", "0:27:3 1:15:2 2:27:2", 2);
        expand(0);
        menu("13:30" + GAP + "Off", 1);
        unsaved("urlPostDeleteProgramTime", "OK", "0:27:3 1:15:2 2:27:2");
        menu("13:30" + GAP + "Off", 1);
        save("OK", "1:15:2 2:27:2", 3);
        expand(0);
        assertNull(host.find("13:30" + GAP + "Off"));

        // clear Tuesday and Wednesday from the options menu
        host.click("action_delete");
        host.click("Tuesday");
        host.click("Wednesday");
        unsaved("urlPostDeleteParam", "OK", "1:15:2 2:27:2");
        host.click("action_delete");
        host.click("Tuesday");
        host.click("Wednesday");
        save("OK", "", 4);
        expand(1);
        assertNull(host.find("07:30" + GAP + "Sleep"));
    }

    @Test
    public void noNetworkAndUnreachableWeekAreReported() throws Exception {
        signIn(row(2, 16, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            host.click("ProgramMode");
            assertTrue(host.waitForScreen(10, ProgramDaysActivity.class));
            assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        host.back();

        // the week unreachable: a warning, and Add asks for a day
        assertTrue(Fixture.unanswered(host, "urlGetWeekParam", () -> host.click("ProgramMode"),
                () -> host.find("The server cannot be reached. Please try again later.") != null));
        host.click("OK");
        host.click("btnPlus");
        assertNotNull(host.find("Please choose at least one day."));
    }

    @Test
    public void dayListOpensTheProgramScreen() throws Exception {
        // nothing in the app opens ProgramModeActivity: it is started here as a screen of its own
        signIn(row(2, 16, 0));
        assertTrue(host.start(ProgramModeActivity.class) instanceof ProgramModeActivity);
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"})
            assertNotNull(day, host.find(day));
        host.click("Wednesday");
        assertTrue(host.waitForScreen(10, ProgramDaysActivity.class));
        assertTrue(host.waitFor(20, () -> host.dialog() == null));
        expand(2);
        assertNotNull(host.find("08:00" + GAP + "Home"));
        host.back();
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void halfHourSlotsTickedDaysAndSwipeMenuIndex() throws Exception {
        openProgram(row(0, 1, 0), row(1, 47, 1), row(6, 0, 2));

        // no day ticked: a warning, nothing posted
        host.click("btnPlus");
        assertNotNull(host.find("Please choose at least one day."));
        host.click("OK");

        // half-hour slots as times; group rows have no menu
        expand(0);
        expand(1);
        expand(6);
        assertNotNull(host.find("00:30" + GAP + "Home"));
        assertNotNull(host.find("23:30" + GAP + "Outside"));
        assertNotNull(host.find("00:00" + GAP + "Sleep"));
        assertFalse(swipe(host, "chk_parent:0").isOpen());

        // menu index 0 edits the swiped row's own slot and day
        menu("23:30" + GAP + "Outside", 0);
        assertNotNull(host.find("Edit"));
        pick(2);
        save("Save", "0:01:0 1:47:2 6:00:2", 1);

        // ticks: Thursday ticked, Friday ticked and unticked; a re-laid list keeps them on their days
        host.click("checkBoxDays:3");
        host.click("checkBoxDays:4");
        host.click("checkBoxDays:4");
        host.click("chk_parent:0");
        for (int day = 0; day < 7; day++)
            assertEquals("day " + day, day == 3, ((CheckBox) host.find("checkBoxDays:" + day)).isChecked());
        host.click("btnPlus");
        pick(23, 1, 3);
        save("Set", "0:01:0 1:47:2 3:47:3 6:00:2", 2);

        // clear: Monday tapped twice stays, Sunday goes
        host.click("action_delete");
        host.click("Monday");
        host.click("Monday");
        host.click("Sunday");
        save("OK", "0:01:0 1:47:2 3:47:3", 3);
    }

    /** Puts the given rows in the device's week, signs in and opens the program from the drawer. */
    private void openProgram(JSONObject... rows) throws Exception {
        signIn(rows);
        host.click("ProgramMode");
        assertTrue(host.waitForScreen(10, ProgramDaysActivity.class));
        assertTrue(host.waitFor(20, () -> host.dialog() == null));
    }

    /** Puts the given rows in the device's week, listens on the device's topic and signs in. */
    private void signIn(JSONObject... rows) throws Exception {
        f = Fixture.withDevice("Ada Program");
        JSONArray week = new JSONArray();
        for (JSONObject r : rows)
            week.put(r.put("UserID", f.userId).put("EspID", f.espId));
        assertEquals("1", Fixture.post(modStatic.urlPostWeekParam, week));
        mqtt = new MqttClient(modStatic.mqttBroker, "program-test-" + System.nanoTime(), new MemoryPersistence());
        mqtt.connect();
        mqtt.subscribe(f.espId, (topic, m) -> commands.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        host = f.signInToMain();
    }

    private static JSONObject row(int day, int timePart, int mode) throws Exception {
        return new JSONObject().put("Day", day).put("TimePart", timePart).put("Mode", mode);
    }

    /** Confirms a change; checks the server's week ("day:slot:mode"), the device poll and the reload. */
    private void save(String button, String week, int polls) throws Exception {
        host.click(button);
        assertTrue(host.waitFor(20, () -> host.find("Saved.") != null));
        assertEquals(week, week());
        assertTrue(host.waitFor(10, () -> Collections.frequency(commands, "SENDC$0$0$R") == polls));
        host.click("OK");
        assertTrue(host.waitFor(20, () -> host.dialog() == null));
    }

    /** Confirms a change while that modStatic url points at a closed port: the save error, the week as it was. */
    private void unsaved(String url, String button, String week) throws Exception {
        assertTrue(Fixture.unanswered(host, url, () -> host.click(button), () -> host.find("It could not be saved.") != null));
        assertEquals(week, week());
        host.click("OK");
    }

    private String week() throws Exception {
        JSONArray a = new JSONArray(Fixture.get(modStatic.urlGetWeekParam + "ClientName=" + f.espId));
        TreeSet<String> rows = new TreeSet<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            rows.add(r.getString("Day") + ":" + String.format("%02d", r.getInt("TimePart")) + ":" + r.getInt("Mode"));
        }
        return String.join(" ", rows);
    }

    private void expand(int day) {
        if (!((android.widget.ExpandableListView) host.find("expand_listview")).isGroupExpanded(day))
            host.click("chk_parent:" + day);
    }

    /** Sets the shown dialog's number pickers in order. */
    private void pick(int... values) {
        for (int i = 0; i < values.length; i++)
            host.type("NumberPicker:" + i, String.valueOf(values[i]));
    }

    /** Swipes the row with that view left across the list, then taps its menu item at index. */
    private void menu(String key, int index) {
        SwipeMenuLayout row = swipe(host, key);
        assertTrue(row.isOpen());
        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        View button = menu.getChildAt(index);
        host.touch((View) row.getParent(), row.getLeft() + menu.getLeft() + menu.getTranslationX() + button.getLeft()
                + button.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
    }

    static SwipeMenuLayout swipe(Host host, String key) {
        return (SwipeMenuLayout) host.swipe(key);
    }
}
