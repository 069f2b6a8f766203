// Stand-in for the Wi-Fi thermostat device.
package standin;

import com.elsavio.Static.modStatic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The thermostat stand-in. GET modStatic.urlDeviceSetup + "ssid=..&pass=.." makes a new device and
 * answers its id; from then on the device takes commands on topic id and answers on id/Data
 * (D#temp#mode#status#rssi#user, or T#temp#mode#HHMM#remaining#status#rssi#user while a timer
 * runs), once the app has polled it with SENDC. Its room temperature drifts toward the set point.
 */
public class Thermostat {
    private static final double AMBIENT = 26.0;
    private static final int RSSI = -61;
    private static final String[] PROGRAM_MODES = {"E", "D", "U", "K"};

    private static boolean started = false;
    private static volatile MqttAsyncClient client;
    private static final Map<String, Device> devices = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    /** One daemon thread: every device change, answer and drift step runs on it. */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "thermostat");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** One thermostat and what it keeps. */
    static class Device {
        final String id;
        String ssid = "";
        String pass = "";
        boolean polled = false;
        double temperature = AMBIENT;
        String mode;
        int setPoint;
        String heatCool;
        String fan;
        boolean on;
        String user;
        String lastManual;
        long timerEnd;
        String timerStop;
        String timerHHMM;
        // The mode parameters, as the app last saved them in the cloud API (defaults until read).
        int home = 24, outside = 18, sleep = 22;
        String homeFan = "A", outsideFan = "A", sleepFan = "A", airConMode = "H";
        boolean paramsRead = false;
        /** The weekly program as {day * 48 + half hour, mode 0-3}, Monday = day 0. */
        List<int[]> program = new ArrayList<>();

        Device(String id) {
            this.id = id;
            reset();
        }

        void reset() {
            user = "0";
            lastManual = null;
            timerEnd = 0;
            setMode("E");
        }

        /** Applies a mode code: E D U K C M, P+letter, G+letter or a packed manual code M24HA. */
        void setMode(String newMode) {
            mode = newMode;
            String letter = newMode.length() == 2 && (newMode.startsWith("P") || newMode.startsWith("G")) ? newMode.substring(1) : newMode;
            heatCool = airConMode;
            on = true;
            if (letter.equals("E") || letter.equals("M")) {
                setPoint = home;
                fan = homeFan;
            } else if (letter.equals("D")) {
                setPoint = outside;
                fan = outsideFan;
            } else if (letter.equals("U")) {
                setPoint = sleep;
                fan = sleepFan;
            } else if (letter.matches("M\\d\\d[HC][ALMH]")) {
                setPoint = Integer.parseInt(letter.substring(1, 3));
                heatCool = letter.substring(3, 4);
                fan = letter.substring(4, 5);
                lastManual = letter;
            } else {
                on = false;
            }
        }

        boolean timerRuns() {
            return timerEnd > System.currentTimeMillis();
        }

        String answer() {
            if (timerRuns()) {
                long remaining = (timerEnd - System.currentTimeMillis() + 59999) / 60000;
                return String.format(Locale.US, "T#%.1f#%s#%s#%d#0#%d#%s", temperature, mode, timerHHMM, remaining, RSSI, user);
            }
            return String.format(Locale.US, "D#%.1f#%s#0#%d#%s", temperature, mode, RSSI, user);
        }
    }

    /** Starts the set-up server and the MQTT side once per JVM; quietly returns if already started or the port is taken. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        URI setup = URI.create(modStatic.urlDeviceSetup);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", setup.getPort()), 0);
        } catch (IOException e) {
            return;
        }
        server.createContext(setup.getPath(), new SetupHandler());
        server.start();
        started = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
        worker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                drift();
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    public static void main(String[] args) {
        start();
        if (!started) {
            System.out.println("Thermostat: port of " + modStatic.urlDeviceSetup + " is taken; not started.");
            System.exit(1);
        }
        System.out.println("Thermostat: set-up on " + modStatic.urlDeviceSetup + ", broker " + modStatic.mqttBroker);
    }

    /** GET ?ssid=..&pass=..: a new device id as the plain body; an empty ssid gets 400. */
    static class SetupHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String ssid = "";
            String pass = "";
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq > 0 ? pair.substring(0, eq) : pair;
                    String value = eq > 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                    if (key.equals("ssid")) {
                        ssid = value;
                    } else if (key.equals("pass")) {
                        pass = value;
                    }
                }
            }
            if (ssid.trim().isEmpty()) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            String id = String.format("AC%08X", random.nextInt());
            Device device = new Device(id);
            device.ssid = ssid;
            device.pass = pass;
            devices.put(id, device);
            subscribe(id);
            System.out.println("Thermostat: new device " + id + " on Wi-Fi \"" + ssid + "\"");
            byte[] body = id.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static void connect() {
        try {
            if (client == null) {
                client = new MqttAsyncClient(modStatic.mqttBroker, "thermostat-" + Integer.toHexString(random.nextInt()), new MemoryPersistence());
                client.setCallback(new Callback());
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    retryConnect();
                }
            });
        } catch (MqttException e) {
            retryConnect();
        }
    }

    private static void retryConnect() {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 3, TimeUnit.SECONDS);
    }

    /** Subscribes to a device's command topic; waits a little so the first command is not missed. */
    private static void subscribe(String id) {
        try {
            if (client != null && client.isConnected()) {
                client.subscribe(id, 1).waitForCompletion(3000);
            }
        } catch (MqttException e) {
            // subscribed again on the next connectComplete
        }
    }

    private static void publish(String topic, String payload) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.out.println("Thermostat: cannot publish on " + topic + ": " + e.getMessage());
        }
    }

    static class Callback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            for (String id : devices.keySet()) {
                try {
                    client.subscribe(id, 1);
                } catch (MqttException e) {
                }
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void messageArrived(final String topic, MqttMessage message) {
            final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    Device device = devices.get(topic);
                    if (device != null) {
                        command(device, payload);
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /** One command from the app; its own answers on the same topic are not commands and are ignored. */
    static void command(Device d, String text) {
        String[] p = text.split("\\$", -1);
        if (p.length != 4) {
            return;
        }
        switch (p[0]) {
            case "SENDC":
                d.polled = true;
                if (p[3].equals("S") || !d.paramsRead) {
                    readParams(d);
                }
                if (p[3].equals("R")) {
                    readProgram(d);
                }
                checkTimerAndProgram(d);
                break;
            case "C":
                switch (p[3]) {
                    case "ipadress":
                        publish(d.id, "127.0.0.1");
                        return;
                    case "macadress":
                        int h = d.id.hashCode();
                        publish(d.id, String.format("5C:CF:7F:%02X:%02X:%02X", (h >> 16) & 255, (h >> 8) & 255, h & 255));
                        return;
                    case "rssiask":
                        publish(d.id, String.valueOf(RSSI));
                        return;
                    case "REseT":
                        d.reset();
                        return;
                    default:
                        d.user = p[1];
                        return;
                }
            case "SET":
                d.timerEnd = 0;
                if (p[3].equals("T")) {
                    String[] t = p[2].split("#");
                    if (t.length != 3) {
                        return;
                    }
                    d.setMode(t[0]);
                    d.timerStop = t[1];
                    d.timerHHMM = t[2];
                    d.timerEnd = System.currentTimeMillis() + Integer.parseInt(p[1]) * 60000L;
                } else if (p[3].equals("G")) {
                    d.setMode("G" + p[2]);
                } else if (p[3].equals("P")) {
                    readProgram(d);
                    d.setMode("P" + programMode(d));
                } else if (p[3].equals("M")) {
                    d.setMode(d.lastManual != null ? d.lastManual : "M");
                } else {
                    d.setMode(p[3]);
                }
                break;
            case "SEND":
                if (!p[2].matches("\\d\\d[HC][ALMH]")) {
                    return;
                }
                d.timerEnd = 0;
                d.setMode("M" + p[2]);
                break;
            default:
                return;
        }
        if (d.polled) {
            publish(d.id + "/Data", d.answer());
        }
    }

    /** A timer that ran out switches to its stop mode; a program follows its current period. */
    static void checkTimerAndProgram(Device d) {
        if (d.timerEnd != 0 && !d.timerRuns()) {
            d.timerEnd = 0;
            d.setMode(d.timerStop);
        }
        if (d.mode.length() == 2 && d.mode.startsWith("P") && !d.mode.equals("P" + programMode(d))) {
            d.setMode("P" + programMode(d));
        }
    }

    /** Every few seconds the room temperature moves 0.1 °C toward the set point (toward AMBIENT when off). */
    static void drift() {
        for (Device d : devices.values()) {
            checkTimerAndProgram(d);
            double target = d.on ? d.setPoint : AMBIENT;
            if (Math.abs(d.temperature - target) < 0.1) {
                d.temperature = target;
            } else {
                d.temperature += d.temperature < target ? 0.1 : -0.1;
            }
            d.temperature = Math.round(d.temperature * 10) / 10.0;
        }
    }

    /** The program's letter (E D U K) for now: the last program point at or before now, round the week. */
    static String programMode(Device d) {
        Calendar now = Calendar.getInstance();
        int key = ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7) * 48 + now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
        int[] best = null;
        int[] last = null;
        for (int[] point : d.program) {
            if (point[0] <= key && (best == null || point[0] > best[0])) {
                best = point;
            }
            if (last == null || point[0] > last[0]) {
                last = point;
            }
        }
        int[] current = best != null ? best : last;
        return current == null || current[1] < 0 || current[1] > 3 ? "K" : PROGRAM_MODES[current[1]];
    }

    /** Reads the mode parameters the app saved for this device from the cloud API stand-in. */
    static void readParams(Device d) {
        String body = get(modStatic.urlGetParamsApi + "ClientID=" + d.id);
        if (body == null || !body.startsWith("[")) {
            return;
        }
        d.home = intValue(body, "Home", d.home);
        d.outside = intValue(body, "Outside", d.outside);
        d.sleep = intValue(body, "Sleep", d.sleep);
        d.homeFan = value(body, "HomeFan", d.homeFan);
        d.outsideFan = value(body, "OutsideFan", d.outsideFan);
        d.sleepFan = value(body, "SleepFan", d.sleepFan);
        d.airConMode = value(body, "AirConMode", d.airConMode);
        d.paramsRead = true;
        d.setMode(d.mode);
    }

    /** Reads the weekly program the app saved for this device from the cloud API stand-in. */
    static void readProgram(Device d) {
        String body = get(modStatic.urlGetWeekParam + "ClientName=" + d.id);
        if (body == null || !body.startsWith("[")) {
            return;
        }
        List<int[]> program = new ArrayList<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body);
        while (m.find()) {
            int day = intValue(m.group(), "Day", -1);
            int part = intValue(m.group(), "TimePart", -1);
            if (day >= 0 && day <= 6 && part >= 0 && part <= 47) {
                program.add(new int[]{day * 48 + part, intValue(m.group(), "Mode", 3)});
            }
        }
        d.program = program;
    }

    private static String value(String json, String key, String otherwise) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\]]*)").matcher(json);
        return m.find() && !m.group(1).trim().isEmpty() && !m.group(1).equals("null") ? m.group(1).trim() : otherwise;
    }

    private static int intValue(String json, String key, int otherwise) {
        try {
            return (int) Math.round(Double.parseDouble(value(json, key, "")));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A GET as a device would make it (no user signed in); null when the API does not answer. */
    private static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setRequestProperty("Authorization", "Bearer null");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            conn.disconnect();
            return sb.toString().trim();
        } catch (IOException e) {
            return null;
        }
    }
}
