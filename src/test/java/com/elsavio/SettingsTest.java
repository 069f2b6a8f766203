/*
 * Runs the device settings, the profile and the diagnostics screen against the server APIs in
 * modStatic and the device's message topics. The settings tests move the calibration and
 * hysteresis seek bars and check the values shown, the parameters the server stores and the
 * command seen on the device topic. They then reopen the screen to see those values read back. The
 * profile test renames the user and uploads camera and gallery photos, each first with its API
 * unanswered. Of the static helpers, started drains the shadow's queue, so each call reports only
 * the activities started after the previous call.
 */
package com.elsavio;

import static com.elsavio.ModesTest.checked;
import static com.elsavio.ModesTest.params;
import static com.elsavio.ModesTest.progress;
import static com.elsavio.ModesTest.text;
import static com.elsavio.ModesTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;
import com.elsavio.Activities.ProfileSettingsActivity;
import com.elsavio.Activities.SettingsActivity;
import com.elsavio.MQTT.MacAndIp;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Device settings, the profile and the device diagnostics screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void deviceSettingsAreSavedSentToTheDeviceAndShownOnReopen() throws Exception {
        Fixture f = Fixture.withDevice("Ida Berg");
        Host host = f.signInToMain();
        // Traffic on the device topic and its /Data topic is collected from this point, before any
        // save, so the device command can be checked later.
        List<String> traffic = watch(f.espId, f.espId + "/Data");
        host.click("Settings");
        // The screen fills its values after it opens, so the test waits until the calibration text
        // shows the new device's 0°C.
        assertTrue(host.waitFor(10, () -> host.current() instanceof SettingsActivity && text(host, "txtCalib").equals("0°C")));
        // Progress 62 gives 2°C and 66 gives 5°C. The loop below checks progress 50 + 6·c for
        // calibration c and 33·(h − 3) for hysteresis h, so (62 − 50) / 6 = 2 and 66 / 33 + 3 = 5.
        host.type("seekCalib", "62");
        host.click("chkOnOff");
        host.type("seekTemp", "66");
        assertEquals("2°C 5°C", text(host, "txtCalib") + " " + text(host, "txtTemp"));
        // The first save runs while urlSetCalibrationApi is unanswered and must show the failure
        // message. Its OK is tapped, and the same values are then saved again.
        assertTrue(Fixture.unanswered(host, "urlSetCalibrationApi", () -> host.click("btnSaveParams"), () -> host.find("It could not be saved.") != null));
        host.click("OK");
        host.click("btnSaveParams");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        // params reads the stored parameters back from the server, so this checks what was saved,
        // not what the screen shows.
        assertEquals("Calibration=2 Hysteresis=5 OnOff=1", params(f.espId, "Calibration", "Hysteresis", "OnOff"));
        // A successful save must also put SENDC$0$0$C into the traffic collected from the device
        // topics.
        assertTrue(host.waitFor(10, () -> ModesTest.answered(traffic, "SENDC$0$0$C")));
        host.click("OK");
        // Tapping OK on the saved message leaves the settings screen and returns to MainActivity.
        assertTrue(host.current() instanceof MainActivity);
        host.click("Settings");
        // On reopening, the screen must show the saved values read back: 2°C and 5°C, the bars at
        // 62 and 66, and the on/off box ticked.
        assertTrue(host.waitFor(10, () -> host.current() instanceof SettingsActivity && text(host, "txtCalib").equals("2°C")));
        assertEquals("5°C 62 66", text(host, "txtTemp") + " " + progress(host, "seekCalib") + " " + progress(host, "seekTemp"));
        assertTrue(checked(host, "chkOnOff"));
    }

    @Test
    public void everyCalibrationAndHysteresisSurvivesAnUntouchedSave() throws Exception {
        Fixture f = Fixture.withDevice("Tom Frey");
        Host host = ModesTest.signedInHost(f);
        // c runs from −8 to 8, h cycles through 3, 4, 5, 6 and onOff alternates 0, 1. For example,
        // c = −8 gives h = 3, onOff 0 and bar progresses 2 and 0.
        for (int c = -8; c <= 8; c++) {
            int h = 3 + (c + 8) % 4;
            String onOff = String.valueOf((c + 8) % 2);
            // Each combination is stored through the API directly, so the values shown can come
            // only from the screen's own load.
            Fixture.post(modStatic.urlSetCalibrationApi, new JSONObject().put("EspID", f.espId)
                    .put("Calibration", String.valueOf(c)).put("Hysteresis", String.valueOf(h)).put("OnOff", onOff));
            host.start(SettingsActivity.class);
            String shown = c + "°C";
            assertTrue(host.waitFor(10, () -> text(host, "txtCalib").equals(shown)));
            // For example, c = 2 and h = 5 need the calibration bar at 62 and the hysteresis bar
            // at 66.
            assertEquals(h + "°C " + (50 + 6 * c) + " " + 33 * (h - 3), text(host, "txtTemp") + " " + progress(host, "seekCalib") + " " + progress(host, "seekTemp"));
            // The right side is true only when the box is ticked and the hysteresis bar is
            // enabled, and it must match onOff.
            assertEquals(onOff.equals("1"), checked(host, "chkOnOff") && host.find("seekTemp").isEnabled());
            // Saving without touching anything must write the same three values back, so any drift
            // in the mapping between bar and value shows up.
            host.click("btnSaveParams");
            assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
            assertEquals("Calibration=" + c + " Hysteresis=" + h + " OnOff=" + onOff, params(f.espId, "Calibration", "Hysteresis", "OnOff"));
            host.back();
            host.back();
        }
        // The last loop pass left c = 8, h = 3 (since 16 % 4 = 0) and onOff 0, so 8°C is awaited.
        host.start(SettingsActivity.class);
        assertTrue(host.waitFor(10, () -> text(host, "txtCalib").equals("8°C")));
        // The two ends of the bars set the limits: progress 0 shows −8°C, and progress 100 shows
        // 6°C.
        host.type("seekCalib", "0");
        host.type("seekTemp", "100");
        assertEquals("-8°C 6°C", text(host, "txtCalib") + " " + text(host, "txtTemp"));
        // OnOff was 0 after the last pass, so one tap makes it 1.
        host.click("chkOnOff");
        host.click("btnSaveParams");
        assertTrue(host.waitFor(10, () -> Fixture.saved(host)));
        assertEquals("Calibration=-8 Hysteresis=6 OnOff=1", params(f.espId, "Calibration", "Hysteresis", "OnOff"));
    }

    static String photo(Fixture f) throws Exception {
        // Fetches the account's stored photo by email and returns the Images field of the first
        // entry, so uploads can be compared.
        return new JSONArray(Fixture.get(modStatic.urlGetPhotoApi + "Email=" + Fixture.encode(f.email))).getJSONObject(0).getString("Images");
    }

    static int shownPhotoWidth(Host host) {
        // A result of 0 means imgProfile holds no BitmapDrawable, so a wait on a given width also
        // covers the time before the photo is loaded.
        Object shown = ((ImageView) host.find("imgProfile")).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    /** The actions of the activities started since the last call. */
    static List<String> started(Activity screen) {
        List<String> actions = new ArrayList<>();
        // Each call takes what it returns off the shadow's queue and stops at the first null, so a
        // second call returns only later starts.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            actions.add(s.intent.getAction());
        }
        return actions;
    }

    @Test
    public void profileNameAndPhotoFromCameraAndGallery() throws Exception {
        Fixture f = Fixture.withDevice("Eva Stone");
        Host host = f.signInToMain();
        host.click("Settings");
        assertTrue(host.waitForScreen(15, SettingsActivity.class));
        host.click("btnProfileSettings");
        assertTrue(host.current() instanceof ProfileSettingsActivity);
        host.click("btnUpdateName");
        host.type("Eva Stone", "Eva Brook");
        // The first rename runs with urlSetNameApi unanswered and must show its error. The second
        // rename is saved.
        assertTrue(Fixture.unanswered(host, "urlSetNameApi", () -> host.click("OK"), () -> host.find("The name could not be saved.") != null));
        host.click("OK");
        host.click("btnUpdateName");
        host.type("Eva Stone", "Eva Brook");
        host.click("OK");
        assertTrue(host.waitFor(10, () -> host.find("Saved.") != null));
        host.click("OK");
        Activity main = host.current();
        assertTrue(main instanceof MainActivity);
        // The new name must reach both the main screen's drawer header and the server's user list
        // for the device.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Eva Brook", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtNavHeader)).getText().toString());
        assertTrue(Fixture.get(modStatic.urlGetUserList + "ClientName=" + f.espId).contains("\"Name\":\"Eva Brook\""));

        host.click("Settings");
        assertTrue(host.waitForScreen(15, SettingsActivity.class));
        host.click("btnProfileSettings");
        host.click("btnUpdatePhoto");
        // Discards the activities started so far, so the next call reports only what btnFotoCek
        // starts.
        started(host.current());
        // With the camera permission denied, tapping the camera button must not start image
        // capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.click("btnFotoCek");
        assertFalse("the camera waits for its permission", started(host.current()).contains(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once permission is granted, the first 120 by 160 picture is taken while urlSetPhotoApi
        // is unanswered and must give the photo error. The second picture is saved.
        assertTrue(Fixture.unanswered(host, "urlSetPhotoApi", () -> {
            host.click("btnFotoCek");
            host.photo(Fixture.picture(120, 160));
        }, () -> host.find("The photo could not be saved.") != null));
        host.click("OK");
        host.click("btnFotoCek");
        host.photo(Fixture.picture(120, 160));
        assertTrue(host.waitFor(10, () -> host.find("Saved.") != null));
        host.click("OK");
        // After saving, the 120 by 160 picture must be shown 152 pixels wide.
        assertTrue(host.waitFor(10, () -> host.find("imgProfile") != null && shownPhotoWidth(host) == 152));
        String fromCamera = photo(f);

        // A 300 by 400 gallery pick must replace the photo stored from the camera, and
        // Fixture.blue checks the stored image.
        Fixture.pickFromGallery(host, "btnGaleri", 300, 400);
        assertTrue(host.waitFor(10, () -> host.find("Saved.") != null));
        assertNotEquals(fromCamera, photo(f));
        assertTrue(Fixture.blue(photo(f)));
        host.click("OK");
        // A file with a .png name but text content is picked. The screen must stay open with no
        // dialog, and the stored photo must stay unchanged.
        File notes = File.createTempFile("notes", ".png");
        Files.writeString(notes.toPath(), "not a picture");
        host.click("btnGaleri");
        host.photo(notes.getPath());
        assertTrue(host.current() instanceof ProfileSettingsActivity && host.dialog() == null);
        host.back();
        host.click("btnProfileSettings");
        // Reopening profile settings shows the stored gallery photo at 480 pixels wide.
        assertTrue(host.waitFor(10, () -> shownPhotoWidth(host) == 480));
    }

    @Test
    public void diagnosticsShowTheDevicesAnswersAndReset() throws Exception {
        Fixture f = Fixture.withDevice("Dan Hill");
        // The device topic is watched before the screen starts, so the reset command sent at the
        // end is captured.
        List<String> asked = watch(f.espId);
        Host host = new Host();
        // MacAndIp takes the device id and its title from the extras MBusSeriNo and MBusAdi, and
        // the title appears in the action bar.
        host.start(MacAndIp.class.getName(), Map.of("MBusSeriNo", f.espId, "MBusAdi", "Flat"));
        assertEquals("Flat", ((MacAndIp) host.current()).getSupportActionBar().getTitle());
        host.click("btnAskIp");
        // Each ask button's answer must appear within 10 seconds: the IP, then a MAC matching the
        // pattern, then the signal strength.
        assertTrue(host.waitFor(10, () -> text(host, "txtIpAdress").equals("127.0.0.1")));
        host.click("btnAskMac");
        assertTrue(host.waitFor(10, () -> text(host, "txtMacAdress").matches("5C:CF:7F(:[0-9A-F]{2}){3}")));
        host.click("btnAskRssi");
        assertTrue(host.waitFor(10, () -> text(host, "txtRssi").equals("Very good")));
        // The signal answer appears as "Very good" in txtRssi, and the raw -61 appears in
        // txtIpAdressA.
        assertEquals("-61", text(host, "txtIpAdressA"));
        host.click("btnAskReset");
        // Reset sends its command only after Yes is tapped in its confirmation.
        host.click("Yes");
        assertTrue(host.waitFor(10, () -> asked.contains("C$0$0$REseT")));
    }
}
