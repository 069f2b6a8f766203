/*
 * Drives the signed-in main screen through Host against a live MQTT broker and the app's web API,
 * and checks both the screen and the broker traffic. Each test builds a Fixture account, most with
 * a device. main() then subscribes a watcher to the device's own topic, collected in sent, and to
 * its "/Data" topic, collected in reports, before signing in, so no command sent after sign-in is
 * missed. Paho callback threads append to both lists while waitFor conditions poll them.
 * stopWatching drops the watcher after each test.
 */
package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import com.elsavio.Activities.AirConditionerActivity;
import com.elsavio.Activities.HomesActivity;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.ModesActivity;
import com.elsavio.Activities.ProgramDaysActivity;
import com.elsavio.Activities.ReportsActivity;
import com.elsavio.Activities.SettingsActivity;
import com.elsavio.Activities.WeatherActivity;
import com.elsavio.Database.Database;
import com.elsavio.Gps.GoogleService;
import com.elsavio.Help.HelpActivity;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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

/**
 * The main screen's jobs from the app's start: what the thermostat reports, the mode and manual
 * sheets, the timer, location mode and the drawer. A watcher on the broker sees what the app
 * publishes to the device and what the device answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MainScreenTest {

    /**
     * Payloads on the device's own topic, in arrival order; copy-on-write because the Paho
     * callback thread adds while test lambdas read.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Payloads on the device's "/Data" topic; reported() and several assertions read only the
     * newest entry.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Stays null when a test fails before watch() runs, which is why stopWatching checks it.
     */
    private MqttClient watcher;

    @After
    public void stopWatching() throws Exception {
        if (watcher != null) {
            // Gives in-flight work up to 1000 ms before the forced disconnect; close then frees
            // the client so its threads do not outlive the test.
            watcher.disconnectForcibly(1000);
            watcher.close();
        }
    }

    @Test
    public void mainScreenShowsWhatTheDeviceReports() throws Exception {
        Fixture f = Fixture.withDevice("Ann Main");
        Host host = main(f);
        // Row 3 shows who last changed the device, so this waits for an answer that carries the
        // account's name.
        assertTrue(host.waitFor(20, () -> text(host, "txtMainPageList:3").equals("Last change by: Ann Main")));
        // The app polls the device with SENDC$0$0$M once the main screen opens.
        assertTrue(sent.contains("SENDC$0$0$M"));
        // Rebuilds the shown reading: txtProgress has the whole part and txtOndalik the decimal
        // part plus " °C", e.g. "19" + ".9" gives "19.9", which must open some answer as
        // "D#19.9#E#".
        String shown = text(host, "txtProgress") + text(host, "txtOndalik").replace(" °C", "");
        assertTrue(shown, reports.stream().anyMatch(r -> r.startsWith("D#" + shown + "#E#")));
        assertEquals("Signal quality: Very good", text(host, "txtMainPageList:0"));
        assertEquals("Location: Flat", text(host, "txtMainPageList:1"));
        assertTrue(text(host, "txtMainPageList:2").matches("Today's high: -?\\d+\\.\\d °C"));
        assertEquals("Home", title(host));
        assertEquals("24°C", text(host, "txtSetDegree"));
        assertEquals(color(R.color.evmodu), ((TextView) host.find("txtHomeImg")).getCurrentTextColor());
        assertTrue(host.find("imageAirConditionIcon").isShown());
    }

    @Test
    public void modesFromTheSheetShowWhatTheDeviceThenReports() throws Exception {
        Host host = main(Fixture.withDevice("Ben Modes"));
        // Each row holds the button, the mode letter expected in the SET command, the mode
        // expected in the answer's third field, the toolbar title, the shown set point and the
        // colour resource id as text; Program sends P, but the device answers PK and the screen
        // shows 00.
        String[][] modes = {{"btnDisari", "D", "D", "Outside", "28", String.valueOf(R.color.disarimodu)},
                {"btnUyku", "U", "U", "Sleep", "26", String.valueOf(R.color.uykumodu)},
                {"btnProgram", "P", "PK", "Program: Off", "00", String.valueOf(R.color.programmodu)},
                {"btnEv", "E", "E", "Home", "24", String.valueOf(R.color.evmodu)}};
        for (String[] m : modes) {
            // The sheet is opened again before every mode button is tapped.
            host.click("fab");
            host.click(m[0]);
            // The wait only passes when all four hold at once: the command was sent, the device
            // answered that mode, and the title and set point have caught up.
            assertTrue(m[0], host.waitFor(10, () -> sent.contains("SET$0$0$" + m[1]) && reported().equals(m[2])
                    && title(host).equals(m[3]) && text(host, "txtSetDegree").equals(m[4] + "°C")));
            assertEquals(m[0], color(Integer.parseInt(m[5])), ((TextView) host.find("txtHomeImg")).getCurrentTextColor());
        }
    }

    @Test
    public void manualSheetSendsTheRemotesCodesWithinItsBounds() throws Exception {
        Host host = main(Fixture.withDevice("Cem Manual"));
        host.click("fab");
        host.click("btnManuel");
        // Manual mode must be confirmed before the keys are pressed, because each key builds its
        // code from the mode the app last received.
        assertTrue(host.waitFor(10, () -> sent.contains("SET$0$0$M") && reported().equals("M")));
        // Each code is a two-digit set point followed by two letters: btnCold gives 24CA, btnHeat
        // swaps C for H, btnUp raises 24 to 25, and btnFanState turns the last A into L.
        press(host, "btnCold", "24CA");
        press(host, "btnHeat", "24HA");
        press(host, "btnUp", "25HA");
        press(host, "btnFanState", "25HL");
        // Steps up one degree per press from 26 to 30.
        for (int t = 26; t <= 30; t++) {
            press(host, "btnUp", t + "HL");
        }
        // A further Up at 30 still sends 30HL, so 30 is the ceiling; press still needs a fresh
        // SEND after the tap.
        press(host, "btnUp", "30HL");
        assertEquals("30°C", text(host, "txtSetDegree"));
        // Steps down from 29 to 18.
        for (int t = 29; t >= 18; t--) {
            press(host, "btndown", t + "HL");
        }
        // A further Down at 18 still sends 18HL, so 18 is the floor.
        press(host, "btndown", "18HL");
        assertEquals("18°C", text(host, "txtSetDegree"));
        host.click("btnOff");
        assertTrue(host.waitFor(10, () -> sent.contains("SET$0$0$K") && reported().equals("K") && title(host).equals("Off")));
    }

    @Test
    public void timerStartsAndShowsTheRemainingTime() throws Exception {
        Host host = main(Fixture.withDevice("Dia Timer"));
        host.click("fab");
        host.click("btnManuel");
        host.click("btnTimer");
        // The three pickers of the timer dialog get 2, 1 and 3; button1 is the dialog's positive
        // button.
        host.type("NumberPicker:0", "2");
        host.type("NumberPicker:1", "1");
        host.type("NumberPicker:2", "3");
        host.click("button1");
        // Expects a SET command carrying 30, U#K and a four-digit field, ending in $T, then
        // "Timer: 30" and the Sleep title.
        assertTrue(host.waitFor(10, () -> sent.stream().anyMatch(s -> s.matches("SET\\$30\\$U#K#\\d{4}\\$T"))
                && text(host, "txtTimerRemaing").equals("Timer: 30 \"") && title(host).equals("Sleep")));
        assertTrue(host.find("txtTimerRemaing").isShown());
        // The device's last answer is a T# report with mode U, a four-digit field and 30.
        assertTrue(reports.get(reports.size() - 1).matches("T#[\\d.]+#U#\\d{4}#30#.*"));
    }

    @Test
    public void locationModeFollowsThePhoneInAndOutOfTheRadius() throws Exception {
        Fixture f = Fixture.withDevice("Eda Location");
        // Smart location for this device: inside mode U, outside mode K, radius 5 km.
        Fixture.post(modStatic.urlPostSmartLocation, new JSONObject().put("EspID", f.espId)
                .put("Location", "U").put("LocationOut", "K").put("Km", "5"));
        Host host = main(f);
        // with the approximate location only, the app asks for the precise one too; granted, it starts
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.click("fab");
        // Even without the precise permission, the tap puts the device in location mode:
        // SET$0$U$G, answer GU.
        host.click("btnKonum");
        assertTrue(host.waitFor(10, () -> sent.contains("SET$0$U$G") && reported().equals("GU")
                && title(host).equals("Location: Sleep")));
        // Grants exactly the permissions the current activity last asked for, so the next tap can
        // start tracking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(host.current()).getLastRequestedPermission().requestedPermissions);
        host.click("btnKonum");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Waits until GoogleService is registered as a listener on the shadow LocationManager;
        // fixes sent before that would be lost.
        assertTrue(host.waitFor(15, () -> shadowOf(lm).getLocationUpdateListeners().contains(host.service(GoogleService.class))));
        // Latitude 41.30 is about 0.29° × 111 km ≈ 32 km north of the home at 41.01, outside the 5
        // km radius, so the outside mode K is sent.
        host.location(41.30, 28.98);
        assertTrue(host.waitFor(15, () -> sent.contains("SET$0$K$G") && reported().equals("GK")
                && title(host).equals("Location: Off")));
        host.waitSeconds(1.1); // GoogleService takes at most one fix a second
        // Back at the home point, inside the radius; lastIndexOf > indexOf demands a new U command
        // after the K one, not the first one.
        host.location(41.01, 28.98);
        assertTrue(host.waitFor(15, () -> sent.lastIndexOf("SET$0$U$G") > sent.indexOf("SET$0$K$G")
                && reported().equals("GU")));
        // back from another screen, then another mode ends location mode
        host.click("btnModesDown");
        drawer(host, R.id.Help);
        assertTrue(host.waitForScreen(15, HelpActivity.class));
        host.back();
        assertTrue(host.waitForScreen(15, MainActivity.class));
        // The main screen is recreated on return, so the first row must show an answer again
        // before fab is tapped.
        assertTrue(host.waitFor(15, () -> text(host, "txtMainPageList:0").startsWith("Signal quality")));
        host.click("fab");
        host.click("btnDisari");
        assertTrue(host.waitFor(10, () -> reported().equals("D") && title(host).equals("Outside")));
        // Picking another mode stops the location service.
        assertNull(host.service(GoogleService.class));
    }

    @Test
    public void drawerTurnsTheDeviceOffAndOn() throws Exception {
        Host host = main(Fixture.withDevice("Fay Power"));
        // The TurnOff entry toggles: the first tap sends C and relabels the entry "Turn on", the
        // second sends E and restores "Turn off".
        drawer(host, R.id.TurnOff);
        assertTrue(host.waitFor(10, () -> sent.contains("SET$0$0$C") && reported().equals("C")
                && title(host).equals("Device off") && drawerTitle(host).equals("Turn on")));
        drawer(host, R.id.TurnOff);
        assertTrue(host.waitFor(10, () -> sent.contains("SET$0$0$E") && reported().equals("E")
                && title(host).equals("Home") && drawerTitle(host).equals("Turn off")));
    }

    @Test
    public void signOutFromTheDrawerClearsTheStoredUser() throws Exception {
        Host host = main(Fixture.withDevice("Gul Logout"));
        // Sign-in has stored the user in the local database.
        assertTrue(new Database(RuntimeEnvironment.getApplication()).ListClient().size() > 0);
        // location mode on, off and on again, then sign out
        host.click("fab");
        // With no smart location posted for this device, location mode is answered as GE.
        for (String[] m : new String[][]{{"btnKonum", "GE"}, {"btnDisari", "D"}, {"btnKonum", "GE"}}) {
            host.click(m[0]);
            assertTrue(m[0], host.waitFor(10, () -> reported().equals(m[1])));
        }
        host.click("btnModesDown");
        drawer(host, R.id.Logout);
        // Sign-out first asks for confirmation; button1 is the dialog's positive button.
        assertTrue(host.waitFor(15, () -> host.find("button1") != null));
        host.click("button1");
        assertTrue(host.waitForScreen(15, LoginActivity.class));
        // Confirming signs out: the stored client list is empty and the location service is gone.
        assertEquals(0, new Database(RuntimeEnvironment.getApplication()).ListClient().size());
        assertNull(host.service(GoogleService.class));
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        Host host = main(Fixture.withDevice("Hal Drawer"));
        // Pairs of drawer menu id and the activity that entry must open.
        Object[][] entries = {{R.id.Homes, HomesActivity.class}, {R.id.Modes, ModesActivity.class},
                {R.id.AirConditionerSettings, AirConditionerActivity.class}, {R.id.ProgramMode, ProgramDaysActivity.class},
                {R.id.Reports, ReportsActivity.class}, {R.id.Weather, WeatherActivity.class},
                {R.id.Settings, SettingsActivity.class}, {R.id.Help, HelpActivity.class}};
        for (Object[] entry : entries) {
            drawer(host, (Integer) entry[0]);
            String name = ((Class<?>) entry[1]).getSimpleName();
            // back once the screen's progress dialog (not cancelable) has closed
            assertTrue(name, host.waitFor(15, () -> ((Class<?>) entry[1]).isInstance(host.current()) && host.dialog() == null));
            host.back();
            assertTrue(name, host.waitForScreen(15, MainActivity.class));
        }
        // back from Homes without internet: the new main screen warns, then still opens another
        drawer(host, R.id.Homes);
        assertTrue(host.waitFor(15, () -> host.current() instanceof HomesActivity && host.dialog() == null));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.back();
        // The recreated main screen shows a dialog, the warning.
        assertTrue(host.waitFor(15, () -> host.current() instanceof MainActivity && host.dialog() != null));
        // The drawer still works while that warning is up.
        drawer(host, R.id.Help);
        assertTrue(host.waitForScreen(15, HelpActivity.class));
    }

    /**
     * A home whose device no thermostat serves: the screen says "connecting" and keeps the mode
     * button off; then the answers sent in its place are parsed (D#, packed manual code, T#) and
     * the screen drops back 10 s after the last one.
     */
    @Test
    public void silentDeviceAndTheAnswersTheScreenParses() throws Exception {
        Fixture f = Fixture.account("Ida Silent");
        // A unique device id per run, so no thermostat listens on its topic.
        f.espId = "ACQUIET" + System.nanoTime() % 100000;
        // Creates the home through the API, then gives it the first remote the API lists for that
        // client.
        Fixture.post(modStatic.urlPostNewHomeApi, new JSONObject().put("ClientName", f.espId).put("UserID", f.userId)
                .put("Latitude", "41.01").put("Longitude", "28.98").put("TimeZone", 3).put("LocationName", "Barn"));
        String remotes = Fixture.get(modStatic.urlGetAirConditionersApi + "ClientName=" + f.espId);
        Fixture.post(modStatic.urlSetAirConditionerApi, new JSONObject().put("EspID", f.espId)
                .put("AirCondRemoteID", new JSONArray(remotes).getJSONObject(0).getString("AirCondRemoteID")));
        // Smart location inside mode K, sent later as SET$0$K$G.
        Fixture.post(modStatic.urlPostSmartLocation, new JSONObject().put("EspID", f.espId).put("Location", "K"));
        // Watches before sign-in so the first poll is caught.
        watch(f.espId);
        Host host = f.signIn(MainActivity.class);
        assertTrue(host.waitFor(10, () -> sent.contains("SENDC$0$0$M")));
        assertEquals("Connecting…", text(host, "txtMainPageList:0"));
        host.click("fab");
        // No dialog opens: the mode sheet stays shut while the device is silent.
        assertNull(host.dialog());

        // The test publishes the device's answer itself; its third field, M27CH, is a packed
        // manual code: M, set point 27, then C and H.
        answer(f, "D#19.9#M27CH#1#-75#0");
        assertTrue(host.waitFor(5, () -> text(host, "txtProgress").equals("19")));
        assertEquals("27°C", text(host, "txtSetDegree"));
        assertEquals("Manual", title(host));
        // From 27 this Up builds 28CH, which the check below expects as a SEND.
        host.click("btnUp");
        host.click("fab");
        host.click("btnKonum");
        // Location mode shows no set point, hence 00.
        assertEquals("00°C", text(host, "txtSetDegree"));
        host.click("btnEv");
        assertEquals(".9 °C", text(host, "txtOndalik"));
        assertEquals("Signal quality: Not good", text(host, "txtMainPageList:0"));
        assertEquals("Last change by: the device", text(host, "txtMainPageList:3"));
        assertTrue(host.find("imgDeviceState").isShown());
        // Both the manual code and the location-mode command reached the device topic.
        assertTrue(host.waitFor(5, () -> sent.contains(send("28CH")) && sent.contains("SET$0$K$G")));

        // off, then a timer that starts in sleep: the air conditioner shows as running again
        answer(f, "D#19.9#K#1#-75#0");
        // An off answer removes the air-conditioner icon.
        assertTrue(host.waitFor(5, () -> title(host).equals("Off") && host.find("imageAirConditionIcon") == null));
        // A T# answer with mode U and a remaining time of 45 brings the icon back and shows the
        // timer.
        answer(f, "T#22.0#U#1230#45#0#-60#0");
        assertTrue(host.waitFor(5, () -> text(host, "txtTimerRemaing").equals("Timer: 45 \"")));
        assertEquals("Sleep", title(host));
        assertEquals("22", text(host, "txtProgress"));
        assertTrue(host.find("imageAirConditionIcon") != null && host.find("imageView20") == null);

        // a lower reading while the bar still climbs, then readings below zero: the bar settles
        answer(f, "T#49.0#U#1230#45#0#-60#0");
        // The bar climbs step by step toward 49; the next reading arrives before it gets there.
        assertTrue(host.waitFor(5, () -> bar(host) > 50));
        answer(f, "T#48.0#U#1230#45#0#-60#0");
        assertTrue(host.waitFor(5, () -> !barMoving() && bar(host) >= 96)); // two threads may both take the last step
        answer(f, "T#-2.0#U#1230#45#0#-60#0");
        // A reading below zero sends the bar back down, and a further one settles it at 0.
        assertTrue(host.waitFor(5, () -> bar(host) < 90));
        answer(f, "T#-1.0#U#1230#45#0#-60#0");
        assertTrue(host.waitFor(5, () -> !barMoving() && bar(host) == 0));

        // no answer to the next poll within 10 s: "connecting" at the end of the 8 s cycle after
        host.back();
        assertTrue(host.waitFor(35, () -> text(host, "txtMainPageList:0").equals("Connecting…")));
        host.click("fab");
        assertNull(host.dialog());
    }

    /** Signs in with a watcher on the device's topics; returns once the device has answered. */
    private Host main(Fixture f) throws Exception {
        // Subscribes before sign-in so the first poll and its answer are both recorded.
        watch(f.espId);
        Host host = f.signInToMain();
        // "Signal quality" in row 0 means the screen has taken in at least one answer.
        assertTrue(host.waitFor(20, () -> text(host, "txtMainPageList:0").startsWith("Signal quality")));
        return host;
    }

    private void watch(String espId) throws Exception {
        // A nanoTime client id keeps successive watchers distinct, since a broker drops an
        // existing session when a new client connects with the same id.
        watcher = new MqttClient(modStatic.mqttBroker, "watch-" + System.nanoTime(), new MemoryPersistence());
        watcher.connect();
        watcher.subscribe(espId, (topic, m) -> sent.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        watcher.subscribe(espId + "/Data", (topic, m) -> reports.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
    }

    private void answer(Fixture f, String report) throws Exception {
        // QoS 1 and not retained, so the message is not replayed to later subscribers.
        watcher.publish(f.espId + "/Data", report.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The mode in the device's last answer. */
    private String reported() {
        // Third field after splitting on "#": "D#19.9#M27CH#1#-75#0" gives "M27CH"; empty before
        // any answer.
        return reports.isEmpty() ? "" : reports.get(reports.size() - 1).split("#")[2];
    }

    /**
     * Taps a manual key and waits until the device runs the code, sent with its TABLE_CODES row, and
     * the app has taken in that answer (the next key builds its code from the mode the app last got).
     */
    private void press(Host host, String button, String code) {
        // Only a SEND at or after this index counts, because the same code can be sent twice (30HL
        // at the ceiling).
        int before = sent.size();
        host.click(button);
        assertTrue(button + " " + code, host.waitFor(10, () -> sent.lastIndexOf(send(code)) >= before
                && reported().equals("M" + code) && appGot().equals(reports.get(reports.size() - 1))
                && text(host, "txtSetDegree").equals(code.substring(0, 2) + "°C")));
    }

    /** The last device answer MQTTservice handed to the screen. */
    private static String appGot() {
        // Robolectric records every broadcast; this scans from the newest.
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if ("com.rfesoft.www.clientprocess.MQTT.PushReceived".equals(intents.get(i).getAction())) {
                return intents.get(i).getStringExtra("message");
            }
        }
        // Empty when no such broadcast has been sent yet.
        return "";
    }

    private static int bar(Host host) {
        return ((ProgressBar) host.find("pbMain")).getProgress();
    }

    /** Whether a thread of the main screen still moves its temperature bar. */
    private static boolean barMoving() {
        // True while any live thread has a frame named doSomeWork on its stack.
        return Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("doSomeWork"));
    }

    private static String send(String code) {
        // Takes the first row the app's database holds for the code and appends its markstart and
        // dataformat to "SEND$0$code$".
        HashMap<String, String> row = new Database(RuntimeEnvironment.getApplication()).GetCodesFromDB(code).get(0);
        return "SEND$0$" + code + "$" + row.get("markstart") + row.get("dataformat");
    }

    private static String text(Host host, String key) {
        View view = host.find(key);
        // Returns "" for a missing view or a non-TextView, so waitFor conditions keep polling
        // instead of throwing while screens change.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static String title(Host host) {
        return String.valueOf(((Toolbar) host.current().findViewById(R.id.toolbar)).getTitle());
    }

    private static String drawerTitle(Host host) {
        // The label of the power entry, which flips between "Turn off" and "Turn on".
        return String.valueOf(((NavigationView) host.current().findViewById(R.id.nav_view)).getMenu().findItem(R.id.TurnOff).getTitle());
    }

    /** Taps a drawer entry (some share their text with a button, so by id). */
    private static void drawer(Host host, int id) {
        ((NavigationView) host.current().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Lets the work queued by the menu action run before the caller checks the screen.
        host.settle();
    }

    private static int color(int id) {
        // Resolves a colour resource to the int value that getCurrentTextColor is compared with.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
