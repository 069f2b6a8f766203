/*
 * Checks the Modes and SmartLocation screens against the web API and the MQTT broker. The static
 * helpers are shared: watch collects broker payloads into one list, params reads the device's
 * stored parameters back from the API as "key=value" text, and the small view readers fetch
 * widgets through Host. Some tests reach the screens from sign-in and the drawer. Others use
 * signedInHost to set the static signed-in state and start a screen directly.
 */
package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.ModesActivity;
import com.elsavio.Activities.SmartLocationActivity;
import com.elsavio.Database.Database;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Modes (set points, fans, heat/cool) and smart location, from the drawer's Modes entry. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    /** What reaches the topics, in order, as the device and the app would see it. */
    static List<String> watch(String... topics) throws Exception {
        // Copy-on-write because the broker callback thread adds while tests read.
        List<String> got = new CopyOnWriteArrayList<>();
        MqttClient client = new MqttClient(modStatic.mqttBroker, "watch" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        for (String topic : topics) {
            // Every topic feeds the same list, so the order across the command and Data topics is
            // kept.
            client.subscribe(topic, (t, m) -> got.add(new String(m.getPayload())));
        }
        return got;
    }

    /** Whether the device has answered (on its Data topic) after the command reached it. */
    static boolean answered(List<String> traffic, String command) {
        // Uses the first time the command appears; a "D#" answer counts only at or after it.
        int sent = traffic.indexOf(command);
        return sent >= 0 && traffic.subList(sent, traffic.size()).stream().anyMatch(m -> m.startsWith("D#"));
    }

    /**
     * Turns any failure into text, so the method can be called from a waitFor condition; the error
     * string never equals the expected value.
     */
    static String smartLocation(Fixture f) {
        try {
            return params(f.espId, "Location", "LocationOut", "Km");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The device's parameters as the API holds them, "key=value" for the keys asked. */
    static String params(String espId, String... keys) throws Exception {
        // The API answers with an array; only its first object is read, and optString gives "" for
        // a missing key.
        JSONObject p = new JSONArray(Fixture.get(modStatic.urlGetParamsApi + "ClientID=" + espId)).getJSONObject(0);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Pairs are separated by single spaces, e.g. keys Location, Km give "Location=K
            // Km=50".
            sb.append(sb.length() == 0 ? "" : " ").append(key).append('=').append(p.optString(key));
        }
        return sb.toString();
    }

    static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static boolean checked(Host host, String... ids) {
        for (String id : ids) {
            // Stops at the first unchecked button; true only when every id given is checked.
            if (!((CompoundButton) host.find(id)).isChecked()) {
                return false;
            }
        }
        return true;
    }

    static int progress(Host host, String id) {
        return ((SeekBar) host.find(id)).getProgress();
    }

    static int icon(Host host, String id) {
        // Robolectric's shadow reports the resource id the drawable was created from.
        return shadowOf(((ImageView) host.find(id)).getDrawable()).getCreatedFromResId();
    }

    /** The signed-in state the app leaves for the screens opened from the drawer, for a screen started on its own. */
    static Host signedInHost(Fixture f) {
        // after the last test's session has ended: its last work may still set them
        Host host = new Host();
        modStatic.EspID = f.espId;
        modStatic.user_id = f.userId;
        // Puts the phone at the fixture home's coordinates.
        host.location(41.01, 28.98);
        return host;
    }

    @Test
    public void modeSetPointsAreSavedSentToTheDeviceAndShownOnReopen() throws Exception {
        Fixture f = Fixture.withDevice("Mia Wood");
        Host host = f.signInToMain();
        List<String> traffic = watch(f.espId, f.espId + "/Data");
        host.click("Modes");
        assertTrue(host.waitFor(10, () -> host.current() instanceof ModesActivity && text(host, "txtHomeDegree").equals("24°C")));
        // The set-point bars map 0–100 onto 18–30 °C: 75 gives 18 + 75 × 12 / 100 = 27, 0 gives 18
        // and 100 gives 30, matching the saved values checked below.
        host.type("seekHome", "75");
        host.type("seekOutside", "0");
        host.type("seekSleep", "100");
        host.click("radioButton9");
        host.click("radioButton7");
        host.click("radioButton2");
        host.click("radioButton16");
        host.click("btnSaveParams");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals("Home=27 HomeFan=L Outside=18 OutsideFan=H Sleep=30 SleepFan=M AirConMode=H",
                params(f.espId, "Home", "HomeFan", "Outside", "OutsideFan", "Sleep", "SleepFan", "AirConMode"));
        // Saving makes the app send SENDC$0$0$S, and the device answers it.
        assertTrue(host.waitFor(10, () -> answered(traffic, "SENDC$0$0$S")));
        // OK closes the confirmation and goes back to the main screen.
        host.click("OK");
        assertTrue(host.current() instanceof MainActivity);
        host.click("Modes");
        assertTrue(host.waitFor(10, () -> host.current() instanceof ModesActivity && text(host, "txtHomeDegree").equals("27°C")));
        assertEquals("18°C 30°C", text(host, "txtOutsideDegreeAck") + " " + text(host, "txtSleepDegree"));
        // On reopening, the bar is rebuilt from the saved 27 °C, back at 75.
        assertEquals(75, progress(host, "seekHome"));
        assertTrue(checked(host, "radioButton9", "radioButton7", "radioButton2", "radioButton16"));
    }

    @Test
    public void smartLocationIsSavedAndUsedByLocationMode() throws Exception {
        Fixture f = Fixture.withDevice("Noah Reed");
        Host host = f.signInToMain();
        host.click("Modes");
        assertTrue(host.waitForScreen(15, ModesActivity.class));
        host.click("btnSmartLocation");
        // The screen loads the device's saved range, 5 km here.
        assertTrue(host.waitFor(10, () -> host.current() instanceof SmartLocationActivity && text(host, "txtRangeSettings").equals("5Km")));
        host.type("seekRange", "3");
        host.click("radioButton20");
        host.click("radioButton23");
        host.click("btnSaveSmartLocation");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals("Location=D LocationOut=U Km=3", params(f.espId, "Location", "LocationOut", "Km"));
        // The same values are also kept in the local database.
        HashMap<String, String> stored = new Database(RuntimeEnvironment.getApplication()).KonumList().get(0);
        assertEquals("D U 3", stored.get("locationin") + " " + stored.get("locationout") + " " + stored.get("km"));
        host.click("OK");
        // The phone is 4 km from the thermostat: outside the 3 km range saved, inside the 5 km before.
        host.location(41.046, 28.98);
        List<String> device = watch(f.espId);
        // The main screen may not be back yet, so the sheet is tapped open until its location
        // button exists.
        assertTrue(host.waitFor(30, () -> {
            host.click("fab");
            return host.find("btnKonum") != null;
        }));
        host.click("btnKonum");
        // Waits over a second so the repeated fix is not dropped as too soon after the first.
        host.waitSeconds(1.5);
        host.location(41.046, 28.98);
        // 4 km lies outside the new 3 km range, so the outside mode U is sent.
        assertTrue(host.waitFor(10, () -> device.contains("SET$0$U$G")));

        // A fresh start still finds the user stored and signs in without asking.
        modStatic.user_id = null;
        Host again = Host.launch();
        assertTrue(again.waitFor(15, () -> f.userId.equals(modStatic.user_id)));
        assertFalse(again.current() instanceof LoginActivity);
    }

    @Test
    public void modesShowAndSaveEachValueFanAndMode() throws Exception {
        Fixture f = Fixture.withDevice("Ava Cole");
        // Stores the parameters through the API before the screen opens, so it must load them.
        Fixture.post(modStatic.urlSetParamsApi, new JSONObject().put("EspID", f.espId).put("Home", "18").put("HomeFan", "L")
                .put("Outside", "30").put("OutsideFan", "M").put("Sleep", "25").put("SleepFan", "H").put("AirConMode", "C"));
        Host host = signedInHost(f);
        host.start(ModesActivity.class);
        assertTrue(host.waitFor(10, () -> text(host, "txtHomeDegree").equals("18°C")));
        // 25 °C gives (25 − 18) × 100 / 12 ≈ 58.3, shown as 58.
        assertEquals("0 100 58", progress(host, "seekHome") + " " + progress(host, "seekOutside") + " " + progress(host, "seekSleep"));
        assertEquals("30°C 25°C", text(host, "txtOutsideDegreeAck") + " " + text(host, "txtSleepDegree"));
        assertTrue(checked(host, "radioButton9", "radioButton6", "radioButton3", "radioButton17"));
        assertEquals(R.drawable.fan1sgk, icon(host, "imgSleepLow"));
        host.click("btnSaveParams");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals(R.drawable.fan1sgk, icon(host, "imgHomeLow"));
        assertEquals("Home=18 HomeFan=L Outside=30 OutsideFan=M Sleep=25 SleepFan=H AirConMode=C",
                params(f.espId, "Home", "HomeFan", "Outside", "OutsideFan", "Sleep", "SleepFan", "AirConMode"));
        // Closes the confirmation so the screen's widgets can be used again.
        host.back();

        host.type("seekHome", "100");
        host.type("seekOutside", "0");
        host.type("seekSleep", "50");
        // 100, 0 and 50 give 30, 18 and 18 + 6 = 24 °C.
        assertEquals("30°C 18°C 24°C", text(host, "txtHomeDegree") + " " + text(host, "txtOutsideDegreeAck") + " " + text(host, "txtSleepDegree"));
        host.click("radioButton12");
        host.click("radioButton8");
        host.click("radioButton");
        host.click("radioButton16");
        assertEquals(R.drawable.fan1, icon(host, "imgSleepLow"));
        host.click("btnSaveParams");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals(R.drawable.fan1, icon(host, "imgHomeLow"));
        assertEquals("Home=30 HomeFan=A Outside=18 OutsideFan=A Sleep=24 SleepFan=L AirConMode=H",
                params(f.espId, "Home", "HomeFan", "Outside", "OutsideFan", "Sleep", "SleepFan", "AirConMode"));
    }

    @Test
    public void smartLocationRangeRunsFromOneToFiftyKilometres() throws Exception {
        Fixture f = Fixture.withDevice("Leo Hart");
        // 50 km is the top of the range.
        Fixture.post(modStatic.urlPostSmartLocation, new JSONObject().put("EspID", f.espId).put("Location", "K").put("LocationOut", "E").put("Km", "50"));
        Host host = signedInHost(f);
        host.start(SmartLocationActivity.class);
        assertTrue(host.waitFor(10, () -> text(host, "txtRangeSettings").equals("50Km")));
        assertEquals(50, progress(host, "seekRange"));
        assertTrue(checked(host, "radioButton25", "radioButton18"));
        host.click("btnSaveSmartLocation");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals("Location=K LocationOut=E Km=50", params(f.espId, "Location", "LocationOut", "Km"));
        host.back();
        // Leaves the save request unanswered and expects the failure message to appear.
        assertTrue(Fixture.unanswered(host, "urlPostSmartLocation", () -> host.click("btnSaveSmartLocation"), () -> host.find("It could not be saved.") != null));
        host.click("OK");

        host.type("seekRange", "0");
        // Bar position 0 still gives at least 1 km, shown as "1.0Km".
        assertEquals("1.0Km", text(host, "txtRangeSettings"));
        host.click("radioButton24");
        host.click("radioButton21");
        host.click("btnSaveSmartLocation");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host) && smartLocation(f).equals("Location=U LocationOut=K Km=1")));
    }
}
