/*
 * Drives the home details screen through Host under Robolectric. Each test builds its accounts and
 * devices over the API with Fixture, signs in, reaches the screen through HomesTest's helpers and
 * acts as a user would. It then checks the result on the server with GET requests, not on the
 * screen alone. Where a device report is needed, a test plays the thermostat by publishing to the
 * MQTT broker on the device's topic.
 */
package com.elsavio;

import static com.elsavio.HomesTest.details;
import static com.elsavio.HomesTest.ok;
import static com.elsavio.HomesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.ViewGroup;
import com.elsavio.Activities.HomeDetails;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.nio.file.Files;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A home's details: its device, users and last data; invite, rename, photo, remove, re-pair. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailsTest {

    /**
     * Returns the raw JSON text of the device's users, which the tests check by substring.
     */
    static String users(Fixture f) throws Exception {
        return Fixture.get(modStatic.urlGetUserList + "ClientName=" + f.espId);
    }

    /**
     * Returns the Images field of the account's first home, which holds the stored picture as
     * Base64.
     */
    static String photo(Fixture f) throws Exception {
        return new JSONArray(Fixture.get(modStatic.urlGetMyHomes + "UserID=" + f.userId)).getJSONObject(0).getString("Images");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeDetailsManageTheHome() throws Exception {
        Fixture guest = Fixture.account("Guest");
        Fixture f = Fixture.withDevice("Details Owner");
        Host host = f.signInToMain();
        HomesTest.homes(host);
        host.waitSeconds(2); // the device's answer to the main screen's last query, then a cold room's report
        MqttClient device = new MqttClient(modStatic.mqttBroker, "test-" + f.espId, new MemoryPersistence());
        device.connect();
        // The next assertion expects the server to turn this report into a last-data temperature
        // of 7.5.
        device.publish(f.espId + "/Data", "D#7.5#E#0#-50#".getBytes(), 1, false);
        device.disconnect();
        assertTrue("a cold room", host.waitFor(10, () -> lastData(f).contains("\"Temperature\":7.5")));
        host.click("Flat");
        host.click("btnDeviceDetails");
        assertTrue(host.waitFor(10, () -> host.dialog() == null && text(host, "txtHomeCurrent").contains("\u00b0C")));
        assertEquals("Flat", text(host, "txtMyLocation"));
        // The reported 7.5 shows as 7, so the screen drops the fraction.
        assertEquals("Room temperature: 7 °C", text(host, "txtHomeCurrent"));
        assertTrue(text(host, "txtOutsideDegreeAck").matches("Outside temperature: -?\\d+ °C"));
        assertTrue(host.find("1-) Details Owner") != null);

        host.click("btnAddUser");
        host.type("EditText", guest.email);
        host.click("button1");
        ok(host, MainActivity.class);
        // The invited account's name with the role Invited shows that the invite reached the
        // server.
        assertTrue(users(f).contains("\"Name\":\"Guest\",\"Role\":\"Invited\""));

        details(host, "Flat");
        host.click("btnUpdateLocation");
        // The rename field is found by the text it starts with, which is the current place name.
        host.type("Flat", "Villa");
        host.click("button1");
        ok(host, MainActivity.class);
        assertTrue(host.waitFor(15, () -> host.find("Location: Villa") != null));

        details(host, "Villa");
        // Row 0 of linearUsers is the owner and row 1 is the guest. The guest row's second child
        // opens the removal prompt that is confirmed below.
        ViewGroup guestRow = (ViewGroup) ((ViewGroup) host.find("linearUsers")).getChildAt(1);
        assertEquals("2-) Guest", text(host, "2-) Guest"));
        guestRow.getChildAt(1).performClick();
        host.settle();
        host.click("button1");
        ok(host, MainActivity.class);
        assertTrue(!users(f).contains("Guest"));

        details(host, "Villa");
        host.click("btnFotoCek");
        host.photo(Fixture.picture(16, 12));
        ok(host, MainActivity.class);
        // Bytes 1 to 3 of every PNG file spell "PNG", so a camera picture is stored as PNG.
        assertEquals("PNG", new String(Base64.decode(photo(f), Base64.DEFAULT), 1, 3));

        details(host, "Villa");
        host.click("btnDosyadanSec");
        // A file named .png that holds only text: the screen stays open and shows no dialog.
        host.photo(Files.writeString(Files.createTempFile("note", ".png"), "not a picture").toString());
        assertTrue(host.current() instanceof HomeDetails && host.dialog() == null);
        Fixture.pickFromGallery(host, "btnDosyadanSec", 40, 30);
        ok(host, MainActivity.class);
        // A first byte of 0xFF starts a JPEG, so a gallery pick is stored as JPEG. blue then
        // checks that its middle pixel kept the colour.
        assertEquals((byte) 0xFF, Base64.decode(photo(f), Base64.DEFAULT)[0]);
        assertTrue(Fixture.blue(photo(f)));

        details(host, "Villa");
        host.click("btnStationRe");
        ok(host, selectwlanrematch.class);
    }

    /**
     * Wraps the checked exception so the call can sit inside a BooleanSupplier lambda.
     */
    static String lastData(Fixture f) {
        try {
            return Fixture.get(modStatic.urlGetLastData + "ClientName=" + f.espId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aHomeWhoseDeviceDidNotLoadIsRenamed() throws Exception {
        Fixture f = Fixture.withDevice("Renamer");
        Host host = f.signInToMain();
        HomesTest.homes(host);
        host.click("Flat");
        // With GetDeviceSingle pointed at a closed port, the screen still lists the owner and
        // shows no dialog.
        assertTrue(Fixture.unanswered(host, "urlGetDeviceSingleApi", () -> host.click("btnDeviceDetails"),
                () -> host.find("1-) Renamer") != null && host.dialog() == null));
        host.waitSeconds(1);
        host.click("btnUpdateLocation");
        host.type("EditText", "Villa");
        host.click("button1");
        ok(host, MainActivity.class);
        // The new name reaches the server even though the device never loaded.
        assertEquals("Villa", HomesTest.myHomes(f).getJSONObject(0).getString("LocationName"));
    }

    static void invite(Fixture f, String name) throws Exception {
        // Invites a newly created account over the API, without going through the screen.
        Fixture.post(modStatic.urlPostEmailApi, new JSONObject().put("Email", Fixture.account(name).email).put("EspID", f.espId));
    }

    @Test
    public void aHomeTakesInvitesUntilThereAreMoreThanItsLimit() throws Exception {
        Fixture f = Fixture.withDevice("Host Of Many");
        for (int i = 1; i <= 3; i++) {
            invite(f, "Guest " + i);
        }
        Host host = f.signInToMain();
        details(host, "Flat");
        host.click("btnAddUser");
        // Three guests plus the owner make four rows, and the invite dialog still opens.
        assertTrue("3 invited: the invite dialog opens", host.find("Invite a user") != null);
        host.click("button2");
        invite(f, "Guest 4");
        host.back();
        host.back();
        details(host, "Flat");
        // After a fourth guest the list reaches row 5, and the button then gives a toast and no
        // dialog.
        assertTrue(host.find("5-) Guest 4") != null);
        host.click("btnAddUser");
        assertEquals("You cannot invite more users to this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.dialog() == null);
    }
}
