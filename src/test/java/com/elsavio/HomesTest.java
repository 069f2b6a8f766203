/*
 * Tests the homes list and device set-up under Robolectric through Host, covering the first device
 * after sign-in, adding more, the selected home, the remote, the account and invite limits,
 * deletion, and the place screen's GPS wait and permissions. The static helpers open Homes or a
 * home's details, read a TextView, confirm a dialog and run the chain from Wi-Fi to place to
 * remote. HomeDetailsTest imports several of these helpers. Most tests end by reading the server's
 * state with Fixture.get.
 */
package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.elsavio.Activities.AirConditionerActivity;
import com.elsavio.Activities.HomeDetails;
import com.elsavio.Activities.HomesActivity;
import com.elsavio.Activities.MapsActivity;
import com.elsavio.Activities.Process.DeviceParameter;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Activities.UnderConsActivity;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Homes: the first device's set-up, another from Homes, choosing a home, the remote; their rules. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    /** Opens Homes from the main screen's drawer and waits for its list. */
    static void homes(Host host) {
        // Clicks the drawer entry by its label, so the main screen has to be showing.
        host.click("Homes");
        assertTrue(host.waitForScreen(10, HomesActivity.class));
        // Waiting for txtHomesA, and not only for the screen, covers the list's load from the
        // server.
        assertTrue(host.waitFor(10, () -> host.find("txtHomesA") != null));
    }

    /** Opens the details of the selected home at place, from the main screen. */
    static void details(Host host, String place) {
        homes(host);
        host.click(place);
        host.click("btnDeviceDetails");
        assertTrue(host.waitForScreen(10, HomeDetails.class));
        // A °C in txtHomeCurrent means the device's data has arrived, and no dialog means any
        // loading dialog has closed.
        assertTrue(host.waitFor(10, () -> host.dialog() == null && text(host, "txtHomeCurrent").contains("\u00b0C")));
    }

    static String text(Host host, String key) {
        // find returns null for a missing key, which makes this throw, so call it only for views
        // that are on screen.
        return ((TextView) host.find(key)).getText().toString();
    }

    /** Taps OK on the dialog that comes up, then waits for the screen it leads to. */
    static void ok(Host host, Class<? extends android.app.Activity> then) {
        // button1 is the dialog's positive button; waiting for it first covers dialogs that come
        // up after a request.
        assertTrue(host.waitFor(10, () -> host.find("button1") != null));
        host.click("button1");
        assertTrue(host.waitForScreen(20, then));
    }

    /** From selectwlanrematch: Wi-Fi, password, the place's name, the remote; ends on the main screen. */
    static void setUp(Host host, String place) {
        // The scan lists HomeNet at -55 dBm. In getRssiLevel, -55 is below -30 but at least -67,
        // so the row reads Very good, as checked below.
        host.wifi("HomeNet", -55);
        host.click("btnNext");
        assertTrue(host.current() instanceof DeviceParameter);
        assertEquals("Very good", text(host, "txtRSSI"));
        host.click("HomeNet");
        host.type("edtWifiPassword", "wifipass");
        // OK on the password dialog moves on to the place screen.
        host.click("button1");
        assertTrue(host.waitForScreen(10, MapsActivity.class));
        host.type("edtKonum", place);
        host.click("btnMatch");
        // Matching answers with a dialog whose OK leads to the remote list.
        ok(host, AirConditionerActivity.class);
        assertTrue(host.waitFor(10, () -> host.find("Breezo BZ-7") != null));
        // Picks a remote by its label from the list loaded from the server.
        host.click("Breezo BZ-7");
        assertTrue(host.waitForScreen(20, MainActivity.class));
        // Set-up is finished once the main screen names the new place.
        assertTrue(host.waitFor(20, () -> host.find("Location: " + place) != null));
    }

    static boolean newDeviceAsked(Host host) {
        // A dialog titled "New device" is how Homes offers to add a device; the limit case shows a
        // different message instead.
        return host.find("alertTitle") != null && text(host, "alertTitle").equals("New device");
    }

    static JSONArray myHomes(Fixture f) throws Exception {
        return new JSONArray(Fixture.get(modStatic.urlGetMyHomes + "UserID=" + f.userId));
    }

    @Test
    public void firstDeviceIsSetUpAfterSigningIn() throws Exception {
        // An account with no device goes from sign-in straight to the start of set-up,
        // selectwlanrematch.
        Fixture f = Fixture.account("First Owner");
        Host host = f.signIn(selectwlanrematch.class);
        setUp(host, "Cottage");
        JSONObject home = myHomes(f).getJSONObject(0);
        assertEquals("Cottage", home.getString("LocationName"));
        // DeviceState 1 after set-up, and the brand of the remote codes shows that the picked
        // remote was saved for the device.
        assertEquals("1", home.getString("DeviceState"));
        assertEquals("Breezo", new JSONArray(Fixture.get(modStatic.urlGetAirRemoteCodesApi + "ClientName="
                + home.getString("DeviceID"))).getJSONObject(0).getString("Brand"));
    }

    @Test
    public void anotherDeviceIsAddedFromHomes() throws Exception {
        Fixture f = Fixture.withDevice("Second Owner");
        Host host = f.signInToMain();
        homes(host);
        host.click("btnAdd");
        assertTrue(host.waitFor(25, () -> newDeviceAsked(host)));
        host.click("button1");
        assertTrue(host.waitForScreen(10, selectwlanrematch.class));
        setUp(host, "Cabin");
        homes(host);
        assertTrue(host.find("Flat") != null && host.find("Cabin") != null);
        // The server holds both homes: the fixture's and the one set up here.
        assertEquals(2, myHomes(f).length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAHomeMakesTheMainScreenFollowIt() throws Exception {
        Fixture f = Fixture.withDevice("Chooser");
        // Kept because addDevice overwrites f.espId with the newest device.
        String flat = f.espId;
        Fixture.post(modStatic.urlPostImagesApi, new JSONObject().put("EspID", flat).put("Images", png(16, 12)));
        // The second home's stored image is a Base64 text that is no picture, and the Homes list
        // must still show that home.
        Fixture.post(modStatic.urlPostImagesApi, new JSONObject().put("EspID", f.addDevice("Barn")).put("Images", "bm90IGEgcGljdHVyZQ=="));
        Host host = f.signInToMain();
        // The main screen opens on the home added last.
        assertTrue(host.find("Location: Barn") != null);
        homes(host);
        assertTrue("a stored text that is no picture", host.find("Barn") != null);
        assertEquals("24 °C", text(host, "txtModDegree"));
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) host.find("imgHomeProfile:0")).getDrawable();
        // The 16 by 12 picture in the first row is shown as a bitmap 60 pixels wide.
        assertEquals(60, photo.getBitmap().getWidth());
        host.click("Flat");
        assertTrue(text(host, "txtOutsideDegree").matches("-?\\d+\\.\\d °C"));
        assertTrue(text(host, "txtMeasureDegree").matches("\\d+\\.\\d °C"));
        host.click("btnSelectedDevice");
        // Selecting Flat answers with a "Saved." toast, and on the server Flat then sits second in
        // the homes list.
        assertTrue(host.waitFor(10, () -> "Saved.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(flat, myHomes(f).getJSONObject(1).getString("DeviceID"));
        host.back();
        assertTrue(host.waitForScreen(10, MainActivity.class));
        assertTrue(host.waitFor(15, () -> host.find("Location: Flat") != null));
    }

    @Test
    public void theRemoteChosenInTheDrawerGivesTheManualCodes() throws Exception {
        Fixture f = Fixture.withDevice("Remote Changer");
        Host host = f.signInToMain();
        host.click("AirConditionerSettings");
        assertTrue(host.waitForScreen(10, AirConditionerActivity.class));
        assertTrue(host.waitFor(10, () -> host.find("Kaltis KT-2 Inverter") != null));
        host.click("Kaltis KT-2 Inverter");
        assertTrue(host.waitForScreen(20, MainActivity.class));
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Connecting under the device's client id and subscribing to its topic catches the
        // commands the app sends to the device.
        MqttClient device = new MqttClient(modStatic.mqttBroker, "test-" + f.espId, new MemoryPersistence());
        device.connect();
        device.subscribe(f.espId, (topic, message) -> sent.add(new String(message.getPayload())));
        try {
            // Waits until the main screen shows the signal quality before using the manual
            // controls.
            assertTrue(host.waitFor(20, () -> host.find("Signal quality: Very good") != null));
            host.click("fab");
            host.click("btnManuel");
            host.click("btnHeat");
            assertTrue(host.waitFor(10, () -> sent.stream().anyMatch(m -> m.startsWith("SEND$"))));
        } finally {
            device.disconnect();
        }
        // Splits the command on "$": part 2 is matched against a code's Mode and part 3 against
        // its data, as the loop checks.
        String[] send = sent.stream().filter(m -> m.startsWith("SEND$")).findFirst().get().split("\\$");
        JSONArray codes = new JSONArray(Fixture.get(modStatic.urlGetAirRemoteCodesApi + "ClientName=" + f.espId));
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            if (code.getString("Mode").equals(send[2])) {
                assertEquals("Kaltis", code.getString("Brand"));
                // The sent data is DataFormatA followed by DataFormat of the code for that mode,
                // taken from the newly chosen remote's brand.
                assertEquals(code.getString("DataFormatA") + code.getString("DataFormat"), send[3]);
                return;
            }
        }
        // Reached only when no code of the device has the sent mode.
        throw new AssertionError("no code " + send[2]);
    }

    @Test
    public void ownedHomesUpToTheLimitBlockAdding() throws Exception {
        Fixture other = Fixture.withDevice("Other Owner");
        Fixture f = Fixture.withDevice("Collector");
        // i from 2 to 4 adds three homes, so f owns four; the invite below adds one home where f
        // is a guest.
        for (int i = 2; i <= 4; i++) {
            f.addDevice("Home " + i);
        }
        Fixture.post(modStatic.urlPostEmailApi, new JSONObject().put("Email", f.email).put("EspID", other.espId));
        Host host = f.signInToMain();
        homes(host);
        host.click("btnAdd");
        // With four owned homes and one invited home, the New device dialog still comes up.
        assertTrue("4 owned and 1 invited home: adding goes on", host.waitFor(25, () -> newDeviceAsked(host)));
        // button2 declines, which leaves room to add a fifth owned home over the API.
        host.click("button2");
        f.addDevice("Home 5");
        host.back();
        homes(host);
        host.click("btnAdd");
        // With five owned homes, the button gives the limit message instead.
        assertEquals("You have reached the number of devices your account allows.", text(host, "message"));
    }

    @Test
    public void deletingTheOnlyHomeLeadsBackToSetUp() throws Exception {
        Fixture f = Fixture.withDevice("Deleter");
        Host host = f.signInToMain();
        details(host, "Flat");
        // btnStation and then OK asks to remove the device. After the final OK, with no home left,
        // the app opens the start of set-up and the server's list is an empty array.
        host.click("btnStation");
        host.click("button1");
        ok(host, selectwlanrematch.class);
        assertEquals("[]", Fixture.get(modStatic.urlGetMyHomes + "UserID=" + f.userId));
    }

    @Test
    public void wifiLevelsReadAsWords() throws Exception {
        Host host = new Host();
        // Each pair straddles a boundary of getRssiLevel: -30 is the lowest Excellent and -31 the
        // highest Very good. The pairs -67/-68, -70/-71 and -80/-81 step down the same way.
        int[] levels = {-30, -31, -67, -68, -70, -71, -80, -81};
        String[] words = {"Excellent", "Very good", "Very good", "Okay", "Okay", "Not good", "Not good", "Unusable"};
        for (int level : levels) {
            host.wifi("Net" + level, level);
        }
        // Opened directly with no sign-in, so the list shows only the scanned networks registered
        // above.
        host.start(DeviceParameter.class);
        ListView list = (ListView) host.find("listWifi");
        ListAdapter rows = list.getAdapter();
        assertEquals(levels.length, rows.getCount());
        for (int i = 0; i < levels.length; i++) {
            // getView builds each row through the adapter, so the rows need not be laid out on
            // screen.
            TextView level = rows.getView(i, null, list).findViewById(R.id.txtRSSI);
            assertEquals("at " + levels[i] + " dBm", words[i], level.getText().toString());
        }
    }

    @Test
    public void thePlaceScreenWaitsTwentySecondsForAGpsFixThenSearchesAgainWhenShownAgain() {
        Host host = new Host();
        host.start(MapsActivity.class);
        // At 19 seconds the search dialog is still up; past 20 seconds it turns into the failure
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals("Finding your location…", text(host, "message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Your location could not be found.", text(host, "message"));

        host.click("button1");
        assertTrue(host.dialog() == null);
        // A fix is now available. Leaving for another screen and coming back starts a new search,
        // which finds the fix within 2 seconds and leaves no dialog.
        host.location(41.01, 28.98);
        host.start(UnderConsActivity.class);
        host.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.current() instanceof MapsActivity && host.dialog() == null);
    }

    @Test
    public void thePlaceScreenClosedDuringASearchShowsNothingLater() {
        Host host = new Host();
        host.start(MapsActivity.class);
        // Waiting 21 seconds lets the first search fail before its message is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        host.click("button1");
        host.start(UnderConsActivity.class);
        host.back(); // shown again, the screen searches again; still no fix, the user leaves it
        // Cancel closes the place screen during the second search. 21 seconds later the newest
        // dialog is not showing, so the ended search put nothing up.
        host.click("btnCancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePlaceScreenAsksForBothLocationPermissions() {
        Host host = new Host();
        ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        // Both permissions start denied, so the screen has to request them.
        phone.denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host.location(41.01, 28.98);
        Activity maps = host.start(MapsActivity.class);
        // the user allows what the screen asks for, and the permission dialog over it closes
        phone.grantPermissions(shadowOf(maps).getLastRequestedPermission().requestedPermissions);
        host.start(UnderConsActivity.class);
        host.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.current() instanceof MapsActivity && host.dialog() == null);
    }

    /** A w by h picture as the app stores it: a PNG in Base64. */
    static String png(int w, int h) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A new ARGB_8888 bitmap has every pixel zero, so it is fully transparent; NO_WRAP keeps
        // the Base64 on one line.
        android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }
}
