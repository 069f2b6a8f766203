package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Gps.GoogleService;
import com.elsavio.Gps.GoogleServiceFor;
import com.elsavio.Gps.LocationReceiver;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import com.google.firebase.iid.FirebaseInstanceId;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/** The phone's push token, and the location work that runs with no screen open. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void signInRegistersThePushTokenAndLogoutDropsIt() throws Exception {
        Fixture f = Fixture.withDevice("Petra Push");
        String token = FirebaseInstanceId.getInstance().getToken();
        Host host = f.signIn(MainActivity.class);
        assertTrue(host.waitFor(10, () -> pushIds(f.userId).contains(token)));
        host.click("Logout");
        assertTrue(host.waitFor(10, () -> host.dialog() != null));
        host.click("button1");
        assertTrue(host.waitFor(10, () -> pushIds(f.userId).isEmpty()));
        assertTrue(host.current() instanceof LoginActivity);
    }

    /**
     * After a restart the phone's moves switch the thermostat with no screen open: the outside mode
     * once it is farther from home than the saved radius (5 km), the home mode once back within it;
     * the service stops once another phone picks a mode that is not a location mode.
     */
    @Test
    public void afterBootTheServiceSwitchesTheModeWhenThePhoneCrossesTheRadius() throws Exception {
        Fixture f = Fixture.withDevice("Bruno Boot");
        Host host = f.signInToMain();
        host.back();
        host.click("button1");
        assertTrue(host.current() instanceof LoginActivity);
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        GoogleService service = host.service(GoogleService.class);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(host.waitFor(15, () -> shadowOf(lm).getLocationUpdateListeners().contains(service)));
        host.location(41.01, 28.98);
        assertTrue(host.waitFor(15, () -> "GE".equals(mode(f))));
        nextFix(host, 41.0577, 28.98);
        assertTrue(host.waitFor(15, () -> "GD".equals(mode(f))));
        nextFix(host, 41.0523, 28.98);
        assertTrue(host.waitFor(15, () -> "GE".equals(mode(f))));
        MqttClient phone = new MqttClient(modStatic.mqttBroker, "phone" + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        phone.publish(f.espId, "SET$0$0$E".getBytes(), 1, false);
        phone.disconnect();
        assertTrue(host.waitFor(15, () -> host.service(GoogleService.class) == null));
    }

    /** The boot also starts GoogleServiceFor, which puts up its notification and takes it down again. */
    @Test
    public void atBootGoogleServiceForShowsItsNotificationThenRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new LocationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(GoogleServiceFor.class.getName()));
        assertTrue(started != null);
        ShadowService service = shadowOf(Robolectric.buildService(GoogleServiceFor.class, started).create().startCommand(0, 1).get());
        for (int i = 0; i < 500 && !service.isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1338, service.getLastForegroundNotificationId());
        assertTrue(service.isForegroundStopped() && service.getNotificationShouldRemoved() && service.isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** The phone's next fix, a second of device time after the last (the service asks for one a second). */
    private static void nextFix(Host host, double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.location(lat, lon);
    }

    private static String mode(Fixture f) {
        try {
            return new JSONArray(Fixture.get(modStatic.urlGetLastData + "ClientName=" + f.espId)).getJSONObject(0).getString("Mode");
        } catch (Exception e) {
            return null;
        }
    }

    /** The push ids the API stand-in holds for the user (it has no endpoint that answers them). */
    private static Collection<?> pushIds(String userId) {
        try {
            Field users = standin.ApiServer.class.getDeclaredField("users");
            users.setAccessible(true);
            Object user = ((Map<?, ?>) users.get(null)).get(userId);
            Field ids = user.getClass().getDeclaredField("fcmIds");
            ids.setAccessible(true);
            return (Collection<?>) ids.get(user);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
