package com.elsavio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import standin.ApiServer;
import standin.Thermostat;

/**
 * Does the phone's and Android's part for the app under Robolectric, and no more: it launches the
 * activities and services that the app starts, hands bound services their binders, finishes what
 * the app finishes, and plays the user's hand (clicks, typing, back), the GPS and the Wi-Fi
 * networks in range. The start (AppRunner) and the tests drive the app through it.
 */
public class Host {

    private static Process broker;
    private static final List<Host> sessions = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ScanResult> networks = new ArrayList<>();
    private Intent picker;
    private int toasts;

    /** Brings up the stand-ins (broker, API, thermostat), then starts the app's launcher screen. */
    public static Host launch() {
        startStandIns();
        Host host = new Host();
        host.start(com.elsavio.Activities.SplashActivity.class);
        return host;
    }

    /** Starts mosquitto on 127.0.0.1:1883 unless a broker answers there, then the two stand-ins. */
    public static synchronized void startStandIns() {
        endSession();
        if (!listening(1883)) {
            try {
                Path conf = Files.createTempFile("mosquitto", ".conf");
                Files.writeString(conf, "listener 1883 127.0.0.1\nallow_anonymous true\n");
                broker = new ProcessBuilder("mosquitto", "-c", conf.toString())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
                for (int i = 0; i < 50 && !listening(1883); i++) {
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("mosquitto did not start", e);
            }
        }
        ApiServer.start();
        Thermostat.start();
    }

    /** Stops the broker that startStandIns started, if any. */
    public static synchronized void stopStandIns() {
        if (broker != null) {
            broker.destroy();
            broker = null;
        }
    }

    /**
     * Ends the app session that the Hosts of an earlier application (the test before, which may
     * have started the app more than once) drove, as when the app's process ends: their screens
     * and services close and their background work settles before a new one starts.
     */
    private static void endSession() {
        boolean ended = false;
        for (Host old : new ArrayList<>(sessions)) {
            if (old.app != RuntimeEnvironment.getApplication()) {
                sessions.remove(old);
                old.end();
                ended = true;
            }
        }
        if (ended) {
            settleEnded();
        }
    }

    /**
     * Lets the ended session's background work finish and its last main-thread work run, again while
     * that work starts more.
     */
    private static void settleEnded() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100; i++) {
            if (tasks.getActiveCount() > 0) {
                pause(100);
                continue;
            }
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // the ended session's last work found its screen gone
            }
            if (tasks.getActiveCount() == 0) {
                return;
            }
        }
    }

    private void end() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // already past that state
                }
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
    }

    /**
     * The app's process ends: its screens and services close, its background work settles, the
     * receivers it registered go and its classes' static fields start over; what it stored stays.
     */
    private void endProcess() {
        sessions.remove(this);
        end();
        settleEnded();
        shadowApp.clearRegisteredReceivers();
        shadowApp.clearStartedServices();
        shadowApp.clearNextStartedActivities();
        try {
            Path classes = Path.of(app.getClassLoader().getResource("com/elsavio/R.class").toURI()).getParent();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    String name = "com.elsavio." + classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    restartStatics(Class.forName(name, false, app.getClassLoader()), Files.readAllBytes(file));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("the app's classes could not start over", e);
        }
    }

    /** Sets a class's static fields to the values a new load of the class starts with. */
    private static void restartStatics(Class<?> type, byte[] bytes) throws ReflectiveOperationException {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                fields.add(field);
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        Class<?> fresh = new ClassLoader(type.getClassLoader()) {
            Class<?> define() {
                return defineClass(type.getName(), bytes, 0, bytes.length);
            }
        }.define();
        for (Field field : fields) {
            Field start = fresh.getDeclaredField(field.getName());
            start.setAccessible(true);
            field.setAccessible(true);
            field.set(null, start.get(null));
        }
    }

    /** The app's process ends and the launcher starts it again (SplashActivity); returns the new session. */
    public Host restart() {
        endProcess();
        Host host = new Host();
        host.start(com.elsavio.Activities.SplashActivity.class);
        return host;
    }

    /** The phone restarts: the app's process ends and BOOT_COMPLETED reaches its receivers; returns the new session. */
    public Host boot() {
        endProcess();
        Host host = new Host();
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        return host;
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Host() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            shadowApp.grantPermissions(info.requestedPermissions);
            for (ServiceInfo service : info.services) {
                ComponentName component = new ComponentName(app.getPackageName(), service.name);
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(component), component, new ServiceBinder(component));
            }
            // the phone's camera app, which `photo` answers for
            ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        toasts = ShadowToast.shownToastCount();
        sessions.add(this);
    }

    /**
     * A bound service's binder as the app sees it: binding with flag 0 reaches the started
     * service, so the binder is asked of that service when the client first uses it.
     */
    private class ServiceBinder extends Binder {
        private final ComponentName component;

        ServiceBinder(ComponentName component) {
            this.component = component;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            launchServices();
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                return null;
            }
            IBinder binder = controller.get().onBind(new Intent().setComponent(component));
            return binder == null ? null : binder.queryLocalInterface(descriptor);
        }
    }

    public Activity start(Class<? extends Activity> activity) {
        launch(new Intent(app, activity));
        settle();
        return current();
    }

    /** Android starts a registered screen by its class name with string extras, as `am start` does. */
    public Activity start(String className, Map<String, String> extras) {
        Intent intent = new Intent().setClassName(app, className);
        extras.forEach(intent::putExtra);
        try {
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("no registered screen " + className);
        }
        launch(intent);
        settle();
        return current();
    }

    /** The screen in front. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** Runs what is due on the main thread and carries out what the app asked of Android. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                return;
            }
        }
    }

    /** Lets real time pass: background work, timers and the main looper run for that long. */
    public void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            pause(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Waits up to the given seconds until the condition holds; tells whether it did. */
    public boolean waitFor(double seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitSeconds(0.1);
        }
        return true;
    }

    public boolean waitForScreen(double seconds, Class<? extends Activity> screen) {
        return waitFor(seconds, () -> screen.isInstance(current()));
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean step() {
        boolean changed = launchServices();
        Intent intent;
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                services.remove(entry.getKey()).destroy();
                changed = true;
            }
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            launch(intent);
            changed = true;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                boolean front = i == activities.size() - 1;
                activities.remove(i);
                if (!controller.get().isDestroyed()) {
                    if (front) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                }
                if (front && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume().visible();
                }
                changed = true;
            }
        }
        return changed;
    }

    private boolean launchServices() {
        boolean changed = false;
        Intent intent;
        // stops first: the app stops a service and starts it again in one tap (location mode)
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(className(intent));
            if (controller != null) {
                controller.destroy();
                changed = true;
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = className(intent);
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(classOf(name, Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        return changed;
    }

    private void launch(Intent intent) {
        String name = className(intent);
        if (name == null) {
            System.out.println("(outside the app: " + intent.getAction() + ")");
            picker = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()) ? intent : null;
            return;
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(name, Activity.class), intent);
        activities.add(controller);
        controller.setup();
        for (ActivityController<? extends Activity> below : activities) {
            if (below != controller && !below.get().isFinishing()) {
                below.stop();
            }
        }
        launchServices();
    }

    private String className(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        return component == null || !component.getPackageName().equals(app.getPackageName()) ? null : component.getClassName();
    }

    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog in front of the current screen, if one shows (a screen behind hides its own). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return shown.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * Finds a shown view by its id's name or, failing that, by its text or else by the class name
     * that the tree prints; "name:N" takes the Nth match (from 0) where several share one.
     */
    public View find(String key) {
        int index = 0;
        int colon = key.lastIndexOf(':');
        if (colon > 0 && key.substring(colon + 1).matches("\\d+")) {
            index = Integer.parseInt(key.substring(colon + 1));
            key = key.substring(0, colon);
        }
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, key, found, 0);
        }
        for (int by = 1; by <= 2 && found.isEmpty(); by++) {
            for (View root : roots()) {
                collect(root, key, found, by);
            }
        }
        return index < found.size() ? found.get(index) : null;
    }

    /** Collects the shown views whose id's name (by 0), text (1) or, among those the tree lists, class name (2) is key. */
    private void collect(View view, String key, List<View> found, int by) {
        if (!view.isShown()) {
            return;
        }
        if (by == 0 ? key.equals(idName(view))
                : by == 1 ? view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim())
                : key.equals(view.getClass().getSimpleName()) && listed(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), key, found, by);
            }
        }
    }

    private String idName(View view) {
        return view.getId() == View.NO_ID ? null : resourceName(view.getId());
    }

    private String resourceName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps a view (a list row through its list), a drawer entry or an options menu entry. */
    public void click(String key) {
        View view = find(key);
        if (view != null && !key.equals(idName(view)) && drawerEntry(key)) {
            view = null; // a drawer entry's id wins over another view's text (the main screen's "Modes" button)
        }
        if (view != null) {
            View row = listRow(view);
            if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (!clickMenu(key)) {
            throw new IllegalArgumentException("no view, drawer entry or menu entry " + key);
        }
        settle();
    }

    /** The view's ancestor whose parent is a list, or its topmost ancestor where no list holds it. */
    private static View listRow(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private boolean drawerEntry(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            NavigationView drawer = findNavigation(root);
            if (id != 0 && drawer != null && drawer.getMenu().findItem(id) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean clickMenu(String key) {
        for (View root : roots()) {
            NavigationView drawer = findNavigation(root);
            if (drawer != null) {
                MenuItem item = menuItem(drawer.getMenu(), key);
                if (item != null) {
                    return drawer.getMenu().performIdentifierAction(item.getItemId(), 0);
                }
            }
        }
        Activity activity = current();
        int id = activity == null ? 0 : app.getResources().getIdentifier(key, "id", app.getPackageName());
        return id != 0 && shadowOf(activity).clickMenuItem(id);
    }

    private NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = findNavigation(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MenuItem menuItem(Menu menu, String key) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (key.equals(resourceName(item.getItemId())) || key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return item;
            }
        }
        return null;
    }

    /** Types into a text field; a seek bar or number picker takes the number as its value. */
    public void type(String key, String text) {
        View view = find(key);
        if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(Integer.parseInt(text.trim()));
        } else if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            picker.setValue(Integer.parseInt(text.trim()));
        } else if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            throw new IllegalArgumentException("no text field " + key);
        }
        settle();
    }

    /** A finger drawn left across the list row that holds that view (a swipe row's menu opens); returns the row. */
    public View swipe(String key) {
        View found = find(key);
        View row = found == null ? null : listRow(found);
        if (row == null || !(row.getParent() instanceof AdapterView)) {
            throw new IllegalArgumentException("no list row " + key);
        }
        View list = (View) row.getParent();
        touch(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2f, -300);
        return row;
    }

    /** A finger down at (x, y) on the view, moved by dx in steps, and lifted. */
    public void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, x + dx * i / 4, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** The camera or gallery that the app has just opened answers with that picture. */
    public void photo(String file) throws IOException {
        if (picker == null) {
            throw new IllegalStateException("no camera or gallery is open");
        }
        if (!Files.isRegularFile(Path.of(file))) {
            throw new IllegalArgumentException("no picture file " + file + "; the camera or gallery stays open");
        }
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(picker.getAction())) {
            byte[] picture = Files.readAllBytes(Path.of(file));
            result.putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length));
        } else {
            result.setData(Uri.fromFile(new File(file)));
        }
        Intent request = picker;
        picker = null;
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
    }

    /** A broadcast from Android (e.g. BOOT_COMPLETED): the receivers the manifest declares for it take it, then those registered. */
    public void broadcast(Intent intent) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                classOf(info.activityInfo.name, BroadcastReceiver.class).getDeclaredConstructor().newInstance().onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        app.sendBroadcast(intent);
        settle();
    }

    /** The phone's GPS and network fix. */
    public void location(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setLastKnownLocation(provider, location);
            shadowOf(lm).simulateLocation(location);
        }
        settle();
    }

    /** A Wi-Fi network in range, with its level in dBm. */
    public void wifi(String ssid, int level) {
        networks.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + String.format("%02x", networks.size()),
                "[WPA2-PSK-CCMP][ESS]", level, 2437));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(networks));
        settle();
    }

    /** The screen in front (a dialog over it included) as a PNG picture. */
    public void shot(String file) throws IOException {
        View root = roots().isEmpty() ? null : roots().get(0);
        if (root == null) {
            throw new IllegalStateException("no screen");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Android's notification manager as the start configures it: it also keeps each notification
     * posted since the last tree, so that one that comes and goes at once shows too.
     */
    @Implements(NotificationManager.class)
    public static class NotificationRecorder extends ShadowNotificationManager {
        static final List<Notification> posted = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    /**
     * Android's MediaStore.Images.Media as a phone has it: getBitmap decodes the picture that the
     * content resolver opens for the uri (the gallery's pick).
     */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryMedia {

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The screen's class, the toasts and notifications since last time, and its shown views with ids and texts. */
    public String tree() {
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        sb.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getName()).append('\n');
        int count = ShadowToast.shownToastCount();
        if (count > toasts && ShadowToast.getTextOfLatestToast() != null) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toasts = count;
        synchronized (NotificationRecorder.posted) {
            for (Notification notification : NotificationRecorder.posted) {
                sb.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                        .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
            NotificationRecorder.posted.clear();
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), 1, sb);
        }
        if (activity != null) {
            describe(activity.findViewById(android.R.id.content), 0, sb);
            NavigationView drawer = findNavigation(activity.getWindow().getDecorView());
            if (drawer != null) {
                sb.append("drawer:");
                for (int i = 0; i < drawer.getMenu().size(); i++) {
                    MenuItem item = drawer.getMenu().getItem(i);
                    sb.append(' ').append(resourceName(item.getItemId())).append("=\"").append(item.getTitle()).append('"');
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private void describe(View view, int depth, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        boolean shown = listed(view);
        if (shown) {
            sb.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (view instanceof android.widget.Checkable) {
                sb.append(((android.widget.Checkable) view).isChecked() ? " [x]" : " [ ]");
            }
            sb.append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), shown ? depth + 1 : depth, sb);
            }
        }
    }

    private static String text(View view) {
        if (view instanceof SeekBar) {
            return String.valueOf(((SeekBar) view).getProgress());
        } else if (view instanceof NumberPicker) {
            return String.valueOf(((NumberPicker) view).getValue());
        }
        return view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
    }

    /** The tree lists a view with an id or a text, a field and anything tappable. */
    private boolean listed(View view) {
        return idName(view) != null || !text(view).isEmpty() || view instanceof EditText || view.hasOnClickListeners();
    }
}
