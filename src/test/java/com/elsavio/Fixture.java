package com.elsavio;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.Login.LoginEnterActivity;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a job's test needs before it starts, made the way a user would outside the app's screen
 * under test: an account whose mail was confirmed, a thermostat set up at its place with a remote
 * chosen, and the sign-in through the app's screens.
 */
public final class Fixture {

    private static final AtomicInteger next = new AtomicInteger();

    public final String email;
    public final String password = "secret123";
    public final String name;
    public String userId;
    public String espId;

    private Fixture(String name) {
        this.name = name;
        this.email = name.toLowerCase().replace(' ', '.') + "." + System.nanoTime() % 100000 + next.incrementAndGet() + "@example.com";
    }

    /** A confirmed account with no device. */
    public static Fixture account(String name) throws Exception {
        Host.startStandIns();
        Fixture f = new Fixture(name);
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        String answer;
        try {
            answer = post(modStatic.urlRegisterApi, new JSONObject().put("Name", name).put("UserName", f.email)
                    .put("Email", f.email).put("Password", f.password).put("ConfirmPassword", f.password)
                    .put("UserRoles", "User").put("Timezone", 3).put("Language", "en"));
        } finally {
            System.setOut(out);
        }
        f.userId = new JSONArray(answer).getJSONObject(0).getString("Password");
        Matcher link = Pattern.compile("http://\\S+ConfirmLink\\S+").matcher(mail.toString());
        assertTrue(link.find());
        get(link.group());
        return f;
    }

    /** A confirmed account whose thermostat is set up at "Flat" (Istanbul) with the first remote chosen. */
    public static Fixture withDevice(String name) throws Exception {
        Fixture f = account(name);
        f.addDevice("Flat");
        return f;
    }

    /** Sets up another thermostat for this account, as the device and the app's set-up chain do. */
    public String addDevice(String place) throws Exception {
        espId = get(modStatic.urlDeviceSetup + "ssid=HomeNet&pass=wifipass").trim();
        post(modStatic.urlPostNewHomeApi, new JSONObject().put("ClientName", espId).put("UserID", userId)
                .put("Latitude", "41.01").put("Longitude", "28.98").put("TimeZone", 3).put("LocationName", place));
        String remotes = get(modStatic.urlGetAirConditionersApi + "ClientName=" + espId);
        post(modStatic.urlSetAirConditionerApi, new JSONObject().put("EspID", espId)
                .put("AirCondRemoteID", new JSONArray(remotes).getJSONObject(0).getString("AirCondRemoteID")));
        return espId;
    }

    /** Starts the app and signs in through LoginActivity and LoginEnterActivity; returns on the given screen. */
    public Host signIn(Class<?> landing) {
        Host host = Host.launch();
        host.location(41.01, 28.98);
        assertTrue(host.waitForScreen(10, LoginActivity.class));
        host.click("btnSignIn");
        assertTrue(host.current() instanceof LoginEnterActivity);
        host.type("edtUserName", email);
        host.type("edtPassword", password);
        host.click("btnSend");
        assertTrue("signed in to " + landing.getSimpleName(), host.waitFor(20, () -> landing.isInstance(host.current())));
        return host;
    }

    /** Signs in and waits until the main screen shows what the thermostat reports. */
    public Host signInToMain() {
        Host host = signIn(MainActivity.class);
        assertTrue(host.waitFor(25, () -> host.find("txtProgress") != null
                && !((android.widget.TextView) host.find("txtProgress")).getText().toString().matches("0?")));
        return host;
    }

    /** The screen's "Saved." answer shows (not just any dialog, such as one from loading). */
    public static boolean saved(Host host) {
        return host.dialog() != null && host.find(org.robolectric.RuntimeEnvironment.getApplication()
                .getString(R.string.msgSave)) != null;
    }

    /** A solid blue PNG file of the given size, as the phone's camera or gallery has it. */
    public static String picture(int width, int height) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture.getPath();
    }

    /** Whether a stored picture (Base64) is the blue of picture() in its middle, as far as JPEG keeps it. */
    public static boolean blue(String stored) {
        byte[] bytes = android.util.Base64.decode(stored, android.util.Base64.DEFAULT);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50;
    }

    /** Taps the screen's gallery button and hands it back a picked PNG of the given size. */
    public static void pickFromGallery(Host host, String button, int width, int height) throws Exception {
        host.click(button);
        host.photo(picture(width, height));
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Takes the step while that modStatic url setting is a closed port, as when its request fails; tells whether then comes to hold. */
    public static boolean unanswered(Host host, String url, Step step, BooleanSupplier then) throws Exception {
        java.lang.reflect.Field setting = modStatic.class.getField(url);
        Object kept = setting.get(null);
        setting.set(null, "http://127.0.0.1:1/x?");
        try {
            step.run();
            return host.waitFor(15, then);
        } finally {
            setting.set(null, kept);
        }
    }

    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String post(String url, Object json) throws Exception {
        return modStatic.makeRequest(url, json.toString());
    }

    public static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
