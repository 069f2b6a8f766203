// Stand-in for the app's cloud API (the HTTP server at modStatic.urlBase).
package standin;

import com.elsavio.Static.modStatic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server on 127.0.0.1 at the port and path of modStatic.urlBase. It keeps users,
 * devices (homes), members, invites, mode parameters, weekly programs, remotes and device readings
 * in memory and answers each endpoint from what earlier calls stored. Mails are not sent: each
 * one is written to System.out as a line starting with "[api] MAIL to", and each push id stored or
 * dropped as one starting with "[api] PUSH ID". Device readings arrive
 * over MQTT on "+/Data" from the thermostat stand-in; weather is computed from the device's place
 * and the clock.
 */
public class ApiServer {

    /** How many homes a user may own (MyHomes DeviceCount). */
    static final int HOME_LIMIT = 5;
    /** How many invited users a home takes (GetLastData DeviceCount). */
    static final int INVITE_LIMIT = 3;
    /**
     * Sent as "Town" on every hourly and daily weather row.
     */
    static final String TOWN = "stand-in weather (computed, not forecast)";
    /**
     * Format of WeatherDate in weather rows and of InsertTime in lastData.
     */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Index is the day number used in program keys (0 for Monday to 6 for Sunday); deleteDays
     * reads the body fields by these names.
     */
    static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * PARAM_KEYS and PARAM_DEFAULTS are parallel: each Device starts with key i set to default i,
     * and params() answers them in this order.
     */
    static final String[] PARAM_KEYS = {"Home", "Outside", "Sleep", "HomeFan", "OutsideFan", "SleepFan",
            "Location", "LocationOut", "Km", "AirConMode", "Hysteresis", "Calibration", "OnOff"};
    static final String[] PARAM_DEFAULTS = {"24", "28", "26", "A", "A", "A", "E", "D", "5", "C", "3", "0", "0"};

    /**
     * started is set on the first call even when startup fails, so a failed start is never retried
     * in this JVM; serving is set only once the HTTP server runs.
     */
    private static boolean started = false;
    private static boolean serving = false;
    private static int port;
    private static String prefix;

    /**
     * Users are keyed by their id string; LinkedHashMap keeps insertion order, which decides which
     * user userByEmail finds first and the order devicesOf lists devices in.
     */
    static final Map<String, User> users = new LinkedHashMap<String, User>();
    static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Pending invites: e-mail (lower case) to the device ids it was invited to. */
    static final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
    /** Readings per EspID, oldest first, kept for two days. */
    static final Map<String, List<Reading>> readings = new HashMap<String, List<Reading>>();
    /**
     * Ids count up from 1001 and are never reused, since no user is ever removed.
     */
    static int nextUserId = 1001;
    /**
     * Source of login tokens, confirm keys, reset codes and MQTT client ids.
     */
    static final SecureRandom random = new SecureRandom();

    /** A user account. */
    static class User {
        /**
         * selected holds the id of the user's chosen device or null; token is replaced at each
         * login; resetCode is null unless a reset is pending.
         */
        String id, email, password, name, role, confirmKey, token, photo, selected, resetCode;
        boolean confirmed;
        Set<String> fcmIds = new LinkedHashSet<String>();
    }

    /** A device (home): its place, parameters, members, weekly program and remote. */
    static class Device {
        /**
         * mode is the device's mode code until a reading arrives; locationName starts as the id.
         */
        String id, locationName, photo, remoteId, mode = "E";
        double lat, lon;
        /**
         * null means the JVM's default zone is used for the device's local time.
         */
        Integer tzHours;
        /**
         * Used as InsertTime by lastData while the device has no reading yet.
         */
        long created = System.currentTimeMillis();
        Map<String, String> params = new LinkedHashMap<String, String>();
        /** user id to "User" (owner) or "Invited", in joining order. */
        Map<String, String> members = new LinkedHashMap<String, String>();
        /** "day:timepart" (timepart two digits) to program mode. */
        TreeMap<String, Integer> program = new TreeMap<String, Integer>();

        /**
         * Every device starts with all PARAM_KEYS set to their defaults, so params.get never
         * returns null for those keys.
         */
        Device(String id) {
            this.id = id;
            this.locationName = id;
            for (int i = 0; i < PARAM_KEYS.length; i++) {
                params.put(PARAM_KEYS[i], PARAM_DEFAULTS[i]);
            }
        }
    }

    /** One report of the device: when, the room temperature and the mode code. */
    static class Reading {
        /**
         * Epoch milliseconds; temp in degrees as parsed from the MQTT payload.
         */
        long time;
        double temp;
        String mode;
    }

    /**
     * An infrared remote the stand-in knows (fictional models). Codes are computed: header bytes,
     * then power/mode byte, temperature byte, fan byte and a checksum.
     */
    static class Remote {
        /**
         * header is an even-length hex string read two characters at a time; mark, space, space0
         * and spaceStart are passed through as text in each code row.
         */
        String id, brand, model, header, mark, space, space0, spaceStart;
        /**
         * tempBase is subtracted from the requested temperature; heat and cool are the mode bits
         * that the power bit 0x80 is ORed with.
         */
        int tempBase, heat, cool;
        boolean tempHighNibble, xorSum;
        /**
         * Four fan bytes indexed in the order A, L, M, H of remoteCodes.
         */
        int[] fans;

        Remote(String id, String brand, String model, String header, int tempBase, boolean tempHighNibble,
               int heat, int cool, int[] fans, boolean xorSum, String mark, String space, String space0, String spaceStart) {
            this.id = id;
            this.brand = brand;
            this.model = model;
            this.header = header;
            this.tempBase = tempBase;
            this.tempHighNibble = tempHighNibble;
            this.heat = heat;
            this.cool = cool;
            this.fans = fans;
            this.xorSum = xorSum;
            this.mark = mark;
            this.space = space;
            this.space0 = space0;
            this.spaceStart = spaceStart;
        }
    }

    /**
     * Ids "1" to "4" are what remote() looks up and setAirConditioner stores.
     */
    static final Remote[] REMOTES = {
            new Remote("1", "Aeroline", "AR-100", "23CB26", 16, false, 0x04, 0x03,
                    new int[]{0x00, 0x02, 0x03, 0x05}, false, "440", "1300", "440", "1650"),
            new Remote("2", "Breezo", "BZ-7", "4DB2", 17, true, 0x0C, 0x08,
                    new int[]{0xA0, 0x90, 0x50, 0x30}, true, "560", "1690", "560", "4400"),
            new Remote("3", "Kaltis", "KT-2 Inverter", "88", 15, false, 0x01, 0x02,
                    new int[]{0x07, 0x01, 0x02, 0x03}, false, "620", "1600", "480", "3000"),
            new Remote("4", "Polarix", "PX-9", "146300", 18, true, 0x20, 0x10,
                    new int[]{0x0F, 0x02, 0x04, 0x08}, true, "400", "1200", "400", "3200")
    };

    /**
     * Starts the server and the MQTT listener once per JVM. Returns quietly if it already runs
     * here or if another process holds the port.
     */
    public static synchronized void start() {
        // started is set before any work, so two callers cannot both try to bind the port.
        if (started) {
            return;
        }
        started = true;
        try {
            URL base = new URL(modStatic.urlBase);
            // A URL without a port gives -1, so 80 is used.
            port = base.getPort() < 0 ? 80 : base.getPort();
            // prefix always ends with "/" so that prefix + "ConfirmLink" forms a path.
            prefix = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
            // Binds to loopback only.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // Each request runs on a daemon thread of a cached pool, so handlers may run in
            // parallel; answer() is synchronized.
            server.setExecutor(Executors.newCachedThreadPool(daemons("standin-api-http")));
            // Started from a daemon thread so that its dispatcher thread is a daemon too: the
            // server never keeps a JVM alive on its own.
            final HttpServer toStart = server;
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    toStart.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            // Waits until start() has returned, so serving is true only for a running server.
            starter.join();
            serving = true;
            System.out.println("[api] stand-in cloud API on http://127.0.0.1:" + port + prefix);
        } catch (BindException e) {
            return;
        } catch (IOException | InterruptedException e) {
            System.out.println("[api] could not start: " + e);
            return;
        }
        // The MQTT listener starts only after the HTTP server is up.
        Thread mqtt = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "standin-api-mqtt");
        mqtt.setDaemon(true);
        mqtt.start();
    }

    /** Starts the server and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        if (!serving) {
            System.out.println("[api] port " + port + " is taken; is another stand-in API running?");
            System.exit(1);
        }
        // The latch is never counted down: this parks the main thread for good, since every server
        // thread is a daemon and would not keep the JVM alive.
        new CountDownLatch(1).await();
    }

    private static ThreadFactory daemons(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // ---------------------------------------------------------------- MQTT readings

    /** Connects to the broker, subscribes to "+/Data" and reconnects every 3 s while it is down. */
    private static void listen() {
        // The client is created once and reused; only the connection is retried.
        MqttClient client = null;
        while (true) {
            try {
                if (client == null) {
                    client = new MqttClient(modStatic.mqttBroker, "standin-api-" + hex(4), new MemoryPersistence(),
                            Executors.newScheduledThreadPool(8, daemons("standin-api-paho")));
                    client.setCallback(new MqttCallback() {
                        @Override
                        public void connectionLost(Throwable cause) {
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage message) {
                            onData(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                        }
                    });
                }
                if (!client.isConnected()) {
                    MqttConnectOptions options = new MqttConnectOptions();
                    // With a clean session the broker forgets the subscription on disconnect,
                    // which is why subscribe follows every connect.
                    options.setCleanSession(true);
                    options.setConnectionTimeout(5);
                    client.connect(options);
                    // QoS 0: a reading lost in transit is not resent.
                    client.subscribe("+/Data", 0);
                }
            } catch (Exception e) {
                // broker down or not reachable yet: try again below
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt ends the listener; it is the only way out of the loop.
                return;
            }
        }
    }

    /** Records D#temp#mode#... and T#temp#mode#... answers published on "<EspID>/Data". */
    static void onData(String topic, String payload) {
        if (!topic.endsWith("/Data")) {
            return;
        }
        // Example: "D#22.5#E#x" splits into t[0]="D", t[1]="22.5", t[2]="E"; any fields after the
        // mode are ignored.
        String[] t = payload.trim().split("#");
        if (t.length < 3 || !(t[0].equals("D") || t[0].equals("T"))) {
            return;
        }
        try {
            // Dropping the 5 characters of "/Data" leaves the EspID, so "abc/Data" records for
            // "abc"; a temperature that is not a number drops the message silently.
            addReading(topic.substring(0, topic.length() - 5), Double.parseDouble(t[1]), t[2], System.currentTimeMillis());
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Static synchronized, as answer() is, so the MQTT thread and HTTP threads change and read the
     * readings under the same class lock.
     */
    static synchronized void addReading(String espId, double temp, String mode, long time) {
        List<Reading> list = readings.get(espId);
        if (list == null) {
            list = new ArrayList<Reading>();
            readings.put(espId, list);
        }
        Reading r = new Reading();
        r.time = time;
        r.temp = temp;
        r.mode = mode;
        list.add(r);
        // Readings more than 48 hours older than the new one are dropped; checking only the front
        // works because the list is oldest first.
        while (!list.isEmpty() && list.get(0).time < time - 48L * 3600 * 1000) {
            list.remove(0);
        }
    }

    static Reading lastReading(String espId) {
        List<Reading> list = readings.get(espId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        // Outcomes: unknown path gives 404 with "0", malformed JSON gives 200 with "0", any other
        // exception gives 500 with "0" and a stack trace.
        int status = 200;
        String answer;
        try {
            String method = exchange.getRequestMethod();
            // Only POST bodies are read; other methods get an empty body, so b stays an empty
            // object.
            String body = "POST".equalsIgnoreCase(method) ? read(exchange.getRequestBody()) : "";
            answer = answer(method.toUpperCase(Locale.ROOT), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                status = 404;
                answer = "0";
            }
        } catch (JSONException e) {
            answer = "0";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = "0";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        // The content type follows the first character of the answer, so "0", "1" and plain
        // messages go out as text/plain.
        boolean json = answer.startsWith("[") || answer.startsWith("{");
        exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        // The exact length is sent, so the body written next must be all of out.
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Pairs without "=" or with an empty name are skipped (eq > 0); a name given twice keeps its
     * last value; a missing query gives an empty map.
     */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The path part of a url* constant, without its "?". */
    private static boolean is(String path, String url) {
        // Takes the text from the first "/" after the scheme's "//", so a url* constant
        // "…/api/GetDevice?" matches the path "/api/GetDevice"; a URL with no path there gives
        // "/".
        int start = url.indexOf('/', url.indexOf("//") + 2);
        String p = start < 0 ? "/" : url.substring(start);
        if (p.endsWith("?")) {
            p = p.substring(0, p.length() - 1);
        }
        return path.equals(p);
    }

    /** Computes the answer of one request; null for an unknown path. */
    static synchronized String answer(String method, String path, Map<String, String> q, String text) throws JSONException {
        // A body starting with "{" becomes b, one starting with "[" becomes rows, anything else
        // leaves b empty; malformed JSON throws JSONException, which serve turns into "0".
        JSONObject b = new JSONObject();
        JSONArray rows = null;
        String t = text.trim();
        if (t.startsWith("{")) {
            b = new JSONObject(t);
        } else if (t.startsWith("[")) {
            rows = new JSONArray(t);
        }

        // ConfirmLink is built from prefix rather than a modStatic constant, since it is the link
        // sent by confirmMail.
        if (path.equals(prefix + "ConfirmLink")) return confirmLink(q.get("id"), q.get("key"));
        // GET
        if (is(path, modStatic.urlCheckServerApi)) return "AC400Ok " + users.size() + " users, " + devices.size() + " devices";
        if (is(path, modStatic.urlConfirmApi)) return confirmed(q.get("userId"));
        if (is(path, modStatic.urlGetDeviceApi)) return getDevice(q.get("UserID"));
        if (is(path, modStatic.urlGetLastData)) return lastData(q.get("ClientName"));
        if (is(path, modStatic.urlGetAirRemoteCodesApi)) return remoteCodes(q.get("ClientName"));
        if (is(path, modStatic.urlGetUserList)) return userList(q.get("ClientName"));
        if (is(path, modStatic.urlGetMyHomes)) return myHomes(q.get("UserID"));
        if (is(path, modStatic.urlGetDeviceSingleApi)) return deviceSingle(q.get("ClientName"));
        if (is(path, modStatic.urlGetParamsApi)) return params(q.get("ClientID"));
        if (is(path, modStatic.urlGetWeekParam)) return weekParam(q.get("ClientName"));
        if (is(path, modStatic.urlGetWeatherApi)) return weatherHourly(q.get("ClientName"));
        if (is(path, modStatic.urlGetWeatherDailyApi)) return weatherDaily(q.get("ClientName"));
        if (is(path, modStatic.urlGetPhotoApi)) return photo(q.get("Email"));
        // For POST the user comes from the body's UserName, otherwise from the query.
        if (is(path, modStatic.urlSendMail)) return sendMail("POST".equals(method) ? s(b, "UserName") : q.get("UserName"));
        if (is(path, modStatic.urlGetAirConditionersApi)) return airConditioners(q.get("ClientName"));
        if (is(path, modStatic.urlGetReportsApi)) return reports(q.get("ClientName"));
        // POST
        if (is(path, modStatic.urlLoginApi)) return login(b);
        if (is(path, modStatic.urlRegisterApi)) return register(b, false);
        if (is(path, modStatic.urlInvitedUserRegisterApi)) return register(b, true);
        if (is(path, modStatic.urlPostForgetMail)) return forgetMail(b);
        if (is(path, modStatic.urlPostNewPass)) return newPass(b);
        if (is(path, modStatic.urlFcmApi)) return fcm(b, true);
        if (is(path, modStatic.urlLogOutApi)) return fcm(b, false);
        if (is(path, modStatic.urlPostNewHomeApi)) return newHome(b);
        if (is(path, modStatic.urlPostSmartLocation)) return setParams(b, "Location", "LocationOut", "Km");
        if (is(path, modStatic.urlSetParamsApi)) return setParams(b, "Home", "HomeFan", "Outside", "OutsideFan", "Sleep", "SleepFan", "AirConMode");
        if (is(path, modStatic.urlSetCalibrationApi)) return setParams(b, "Calibration", "Hysteresis", "OnOff");
        // A single object body is wrapped into a one-row array, so both forms are accepted.
        if (is(path, modStatic.urlPostWeekParam)) return postWeek(rows != null ? rows : new JSONArray().put(b));
        if (is(path, modStatic.urlPostDeleteProgramTime)) return deleteProgramTime(b);
        if (is(path, modStatic.urlPostDeleteParam)) return deleteDays(b);
        if (is(path, modStatic.urlPostEmailApi)) return invite(b);
        if (is(path, modStatic.urlPostLocationApi)) return setLocationName(b);
        if (is(path, modStatic.urlPostImagesApi)) return setDevicePhoto(b);
        if (is(path, modStatic.urlSetMasterDeviceApi)) return setMaster(b);
        if (is(path, modStatic.urlPostDeleteUserAuth)) return deleteUserAuth(b);
        if (is(path, modStatic.urlPostDeleteApi)) return deleteDevice(b);
        if (is(path, modStatic.urlSetPhotoApi)) return setUserPhoto(b);
        if (is(path, modStatic.urlSetNameApi)) return setName(b);
        if (is(path, modStatic.urlSetAirConditionerApi)) return setAirConditioner(b);
        // null makes serve answer 404.
        return null;
    }

    // ---------------------------------------------------------------- users and mail

    static String login(JSONObject b) {
        // An unknown address or a wrong password both give "[]".
        User u = userByEmail(s(b, "UserName"));
        if (u == null || !u.password.equals(s(b, "Password"))) {
            return "[]";
        }
        // A fresh 32-character token at every login, replacing the last one.
        u.token = hex(16);
        // The "Password" field carries the user id, not the password; EmailConfirm is "1" only
        // after confirmLink succeeded.
        return arr(obj("Password", u.id, "RoleName", u.role, "Name", u.name, "Token", u.token,
                "EmailConfirm", u.confirmed ? "1" : "0", "UserName", u.email));
    }

    /** Register (owner, with the device set up before) or invited register (links pending invites). */
    static String register(JSONObject b, boolean invited) {
        // Email is preferred; UserName is the fallback when Email is missing or JSON null.
        String email = s(b, "Email") != null ? s(b, "Email") : s(b, "UserName");
        String password = s(b, "Password");
        String confirm = s(b, "ConfirmPassword");
        // Rejected: no "@", empty password, a ConfirmPassword that differs (it may be left out),
        // or an address already used, compared without case by userByEmail.
        if (email == null || !email.contains("@") || password == null || password.isEmpty()
                || (confirm != null && !confirm.equals(password)) || userByEmail(email) != null) {
            return "0";
        }
        // Invites are keyed by the lower-case address, so they match whatever case the user
        // registers with.
        Set<String> pending = invites.get(email.toLowerCase(Locale.ROOT));
        // An invited registration needs at least one pending invite; an owner registration does
        // not.
        if (invited && (pending == null || pending.isEmpty())) {
            return "0";
        }
        User u = new User();
        // The id is taken only after every check passed, so rejected registrations use no id.
        u.id = String.valueOf(nextUserId++);
        u.email = email;
        u.password = password;
        // A missing or empty Name falls back to the address.
        u.name = s(b, "Name") == null || s(b, "Name").isEmpty() ? email : s(b, "Name");
        u.role = invited ? "Invited" : "User";
        u.confirmKey = hex(8);
        users.put(u.id, u);
        if (invited) {
            // Each invited device that still exists gets the user as "Invited"; selected ends on
            // the last such device in invite order.
            for (String id : pending) {
                Device d = devices.get(id);
                if (d != null) {
                    d.members.put(u.id, "Invited");
                    u.selected = id;
                }
            }
            // Pending invites are dropped in full, including ones for devices that no longer
            // exist.
            invites.remove(email.toLowerCase(Locale.ROOT));
        } else {
            String esp = s(b, "EspID");
            // The text "null" counts as no EspID, as does an empty one.
            if (esp != null && !esp.isEmpty() && !esp.equals("null")) {
                linkDevice(u, esp, s(b, "Lat"), s(b, "Lon"), s(b, "LocationName"), s(b, "Timezone"));
            }
        }
        confirmMail(u);
        // EmailConfirm is always "0" here since a new user is never confirmed.
        return arr(obj("Password", u.id, "RoleName", u.role, "Name", u.name, "UserName", u.email, "EmailConfirm", "0"));
    }

    static void confirmMail(User u) {
        // The link points back at this server and is answered by confirmLink.
        mail(u.email, "Confirm your e-mail address for the thermostat app: http://127.0.0.1:" + port + prefix
                + "ConfirmLink?id=" + u.id + "&key=" + u.confirmKey);
    }

    static void mail(String to, String text) {
        System.out.println("[api] MAIL to " + to + ": " + text);
    }

    static String confirmLink(String id, String key) {
        User u = id == null ? null : users.get(id);
        // An unknown id, or a key that is missing or differs, leaves the user unconfirmed.
        if (u == null || !u.confirmKey.equals(key)) {
            return "This confirmation link is not valid.";
        }
        u.confirmed = true;
        return "Thank you, " + u.name + ": the address " + u.email + " is confirmed. You can go back to the app.";
    }

    /**
     * Answers the text "true" or "false".
     */
    static String confirmed(String id) {
        User u = id == null ? null : users.get(id);
        return u != null && u.confirmed ? "true" : "false";
    }

    /** UserName holds the user id (EmailConfirmActivity); an e-mail address works too. */
    static String sendMail(String userName) {
        // The value is tried as a user id first, then as an address.
        User u = userName == null ? null : users.get(userName);
        if (u == null) {
            u = userByEmail(userName);
        }
        if (u == null) {
            return "0";
        }
        // An already confirmed user gets no mail but still "1".
        if (!u.confirmed) {
            confirmMail(u);
        }
        return "1";
    }

    static String forgetMail(JSONObject b) {
        User u = userByEmail(s(b, "Email"));
        if (u == null) {
            return "0";
        }
        // Always six digits: 100000 plus 0 to 899999.
        u.resetCode = String.valueOf(100000 + random.nextInt(900000));
        mail(u.email, "Your password reset code is " + u.resetCode);
        return "1";
    }

    static String newPass(JSONObject b) {
        User u = userByEmail(s(b, "Email"));
        String password = s(b, "Password");
        String confirm = s(b, "ConfirmPassword");
        // The code must match the pending one; it is cleared on success, so each code works once.
        if (u == null || u.resetCode == null || !u.resetCode.equals(s(b, "Code")) || password == null
                || password.isEmpty() || (confirm != null && !confirm.equals(password))) {
            return "0";
        }
        u.password = password;
        u.resetCode = null;
        return "1";
    }

    /** Fcm records the phone's Register_ID; LogOut drops it. */
    static String fcm(JSONObject b, boolean add) {
        // String.valueOf turns a missing id into "null", which matches no user, and s() turns a
        // numeric id like 1001 into "1001".
        User u = users.get(String.valueOf(s(b, "User_ID")));
        if (u == null) {
            return "0";
        }
        String reg = s(b, "Register_ID");
        // A missing Register_ID changes nothing but still answers "1".
        if (reg != null) {
            if (add) {
                u.fcmIds.add(reg);
            } else {
                u.fcmIds.remove(reg);
            }
            System.out.println("[api] PUSH ID " + (add ? "stored" : "dropped") + " for " + u.email + ": " + reg);
        }
        return "1";
    }

    static String photo(String email) {
        User u = userByEmail(email);
        // A user without a photo gets Images as JSON null.
        return u == null ? "[]" : arr(obj("Images", u.photo));
    }

    static String setUserPhoto(JSONObject b) {
        User u = userByEmail(s(b, "Email"));
        if (u == null || s(b, "Image") == null) {
            return "0";
        }
        u.photo = s(b, "Image");
        return "1";
    }

    static String setName(JSONObject b) {
        User u = userByEmail(s(b, "Email"));
        String name = s(b, "Name");
        if (u == null || name == null || name.isEmpty()) {
            return "0";
        }
        u.name = name;
        return "1";
    }

    // ---------------------------------------------------------------- homes, members, invites

    /** Creates the device if new, sets its place, makes u an owner if not yet a member, selects it. */
    static void linkDevice(User u, String esp, String lat, String lon, String locationName, String tz) {
        // Values that do not parse keep the device's current place (0, 0 for a new one).
        Device d = devices.get(esp);
        if (d == null) {
            d = new Device(esp);
            devices.put(esp, d);
        }
        d.lat = number(lat, d.lat);
        d.lon = number(lon, d.lon);
        if (locationName != null && !locationName.isEmpty() && !locationName.equals("null")) {
            d.locationName = locationName;
        }
        if (tz != null) {
            // A timezone that does not parse becomes 0, not null, and fractions are cut: "5.5"
            // gives 5.
            d.tzHours = (int) number(tz, 0);
        }
        // An existing member keeps their role, so an invited member never becomes owner here.
        if (!d.members.containsKey(u.id)) {
            d.members.put(u.id, "User");
        }
        u.selected = esp;
    }

    static String newHome(JSONObject b) {
        User u = users.get(String.valueOf(s(b, "UserID")));
        String esp = s(b, "ClientName");
        if (u == null || esp == null || esp.isEmpty() || esp.equals("null")) {
            return "0";
        }
        linkDevice(u, esp, s(b, "Latitude"), s(b, "Longitude"), s(b, "LocationName"), s(b, "TimeZone"));
        return "1";
    }

    /** The devices u is a member of, the selected one last (it becomes the last one if none is). */
    static List<Device> devicesOf(User u) {
        List<Device> list = new ArrayList<Device>();
        Device selected = null;
        for (Device d : devices.values()) {
            if (d.members.containsKey(u.id)) {
                list.add(d);
                if (d.id.equals(u.selected)) {
                    selected = d;
                }
            }
        }
        if (selected == null && !list.isEmpty()) {
            selected = list.get(list.size() - 1);
            u.selected = selected.id;
        }
        if (selected != null) {
            list.remove(selected);
            list.add(selected);
        }
        return list;
    }

    static String getDevice(String userId) {
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            return "0";
        }
        List<Device> list = devicesOf(u);
        // No devices gives "0" here, while myHomes answers "[]".
        if (list.isEmpty()) {
            return "0";
        }
        JSONArray a = new JSONArray();
        for (Device d : list) {
            // Mode values come from the latest reading's mode, or the device's stored mode without
            // one.
            String[] m = modeInfo(d, currentMode(d));
            Map<String, String> p = d.params;
            a.put(obj("ClientID", d.id, "ClientName", d.id, "ModeName", m[0], "ModeTemp", m[1], "ModeFan", m[2],
                    "LocationName", d.locationName, "Lat", String.valueOf(d.lat), "Longi", String.valueOf(d.lon),
                    "Home", p.get("Home"), "HomeFan", p.get("HomeFan"), "Outside", p.get("Outside"),
                    "OutsideFan", p.get("OutsideFan"), "Sleep", p.get("Sleep"), "SleepFan", p.get("SleepFan"),
                    "AirConMode", p.get("AirConMode"), "Location", p.get("Location"), "LocationOut", p.get("LocationOut"),
                    "Km", p.get("Km"), "Images", d.photo, "ImagesProfile", u.photo));
        }
        return a.toString();
    }

    static String myHomes(String userId) {
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            return "[]";
        }
        JSONArray a = new JSONArray();
        for (Device d : devicesOf(u)) {
            String[] m = modeInfo(d, currentMode(d));
            // OutSideTemp is the computed weather for the device's local now; DeviceState is "1"
            // only on the selected device, which devicesOf puts last.
            a.put(obj("DeviceID", d.id, "ClientID", d.id, "LocationName", d.locationName, "Mod", m[0],
                    "ModeTemp", m[1], "OutSideTemp", fmt(weather(d, localNow(d)).temp),
                    "DeviceState", d.id.equals(u.selected) ? "1" : "0", "Temperature", fmt(currentTemp(d)),
                    "Images", d.photo, "City", city(d), "Role", d.members.get(u.id), "DeviceCount", HOME_LIMIT));
        }
        return a.toString();
    }

    static String deviceSingle(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        String[] m = modeInfo(d, currentMode(d));
        return arr(obj("ClientID", d.id, "ClientName", d.id, "ModeName", m[0], "ModeTemp", m[1], "ModeFan", m[2],
                "Lat", String.valueOf(d.lat), "Longi", String.valueOf(d.lon), "LocationName", d.locationName,
                "Images", d.photo));
    }

    static String userList(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : d.members.entrySet()) {
            // Members come in joining order; Role is the member's role on this device, RoleName
            // the account's role.
            User m = users.get(e.getKey());
            a.put(obj("Name", m.name, "Role", e.getValue(), "RoleName", m.role,
                    "DeviceState", d.id.equals(m.selected) ? "1" : "0", "Id", m.id));
        }
        return a.toString();
    }

    static String setMaster(JSONObject b) {
        User u = users.get(String.valueOf(s(b, "UserID")));
        Device d = device(b, "EspID");
        // Only a member may select a device.
        if (u == null || d == null || !d.members.containsKey(u.id)) {
            return "0";
        }
        u.selected = d.id;
        return "1";
    }

    /** Invites an address: an existing user becomes an "Invited" member at once, others when they register. */
    static String invite(JSONObject b) {
        Device d = device(b, "EspID");
        String email = s(b, "Email");
        if (d == null || email == null || !email.contains("@")) {
            return "0";
        }
        User u = userByEmail(email);
        if (u != null) {
            // Inviting an existing member again gives "0" and sends no mail.
            if (d.members.containsKey(u.id)) {
                return "0";
            }
            d.members.put(u.id, "Invited");
            // An existing selection is kept; the invited device is selected only when none was.
            if (u.selected == null) {
                u.selected = d.id;
            }
            mail(u.email, "You now have access to the thermostat \"" + d.locationName + "\" (" + d.id + ").");
        } else {
            String key = email.toLowerCase(Locale.ROOT);
            // A Set per address, so a repeated invite to the same device adds nothing but still
            // sends a mail.
            if (!invites.containsKey(key)) {
                invites.put(key, new LinkedHashSet<String>());
            }
            invites.get(key).add(d.id);
            mail(email, "You are invited to the thermostat \"" + d.locationName + "\" (" + d.id
                    + "). Sign up in the app as an invited user with this address.");
        }
        return "1";
    }

    static String deleteUserAuth(JSONObject b) {
        Device d = device(b, "EspID");
        String userId = String.valueOf(s(b, "UserID"));
        // Only "Invited" members can be removed this way; an owner or a non-member gives "0".
        if (d == null || !"Invited".equals(d.members.get(userId))) {
            return "0";
        }
        d.members.remove(userId);
        User u = users.get(userId);
        // The selection is cleared; devicesOf picks another device on the next request.
        if (u != null && d.id.equals(u.selected)) {
            u.selected = null;
        }
        return "1";
    }

    /** An owner deletes the station (unless another owner keeps it); an invited member only leaves it. */
    static String deleteDevice(JSONObject b) {
        Device d = device(b, "ClientName");
        User u = users.get(String.valueOf(s(b, "UserID")));
        if (d == null || u == null || !d.members.containsKey(u.id)) {
            return "0";
        }
        // Example: an owner and one invited member; the owner leaves, no "User" value remains, so
        // the device, its readings, the member's selection and pending invites to it are all
        // removed.
        d.members.remove(u.id);
        if (d.id.equals(u.selected)) {
            u.selected = null;
        }
        if (!d.members.containsValue("User")) {
            devices.remove(d.id);
            readings.remove(d.id);
            for (User m : users.values()) {
                if (d.id.equals(m.selected)) {
                    m.selected = null;
                }
            }
            for (Set<String> pending : invites.values()) {
                pending.remove(d.id);
            }
        }
        return "1";
    }

    static String setLocationName(JSONObject b) {
        Device d = device(b, "EspID");
        String name = s(b, "Location");
        if (d == null || name == null || name.isEmpty()) {
            return "0";
        }
        d.locationName = name;
        return "1";
    }

    static String setDevicePhoto(JSONObject b) {
        Device d = device(b, "EspID");
        if (d == null || s(b, "Images") == null) {
            return "0";
        }
        d.photo = s(b, "Images");
        return "1";
    }

    // ---------------------------------------------------------------- parameters and program

    static String params(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "0";
        }
        // Alternating key and value slots, as obj() takes them, keeping PARAM_KEYS order.
        Object[] kv = new Object[PARAM_KEYS.length * 2];
        for (int i = 0; i < PARAM_KEYS.length; i++) {
            kv[2 * i] = PARAM_KEYS[i];
            kv[2 * i + 1] = d.params.get(PARAM_KEYS[i]);
        }
        return arr(obj(kv));
    }

    /** Stores the given keys of the body that are present; missing keys keep their values. */
    static String setParams(JSONObject b, String... keys) {
        Device d = device(b, "EspID");
        if (d == null) {
            return "0";
        }
        for (String key : keys) {
            String v = s(b, key);
            // Empty strings are treated as missing, so a parameter cannot be cleared through this
            // call.
            if (v != null && !v.isEmpty()) {
                d.params.put(key, v);
            }
        }
        return "1";
    }

    static String weekParam(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Integer> e : d.program.entrySet()) {
            String[] k = e.getKey().split(":");
            // Key "3:07" gives Day "3" as text and TimePart 7 as a number.
            a.put(obj("Mode", e.getValue(), "TimePart", Integer.parseInt(k[1]), "Day", k[0]));
        }
        return a.toString();
    }

    /**
     * Day must be 0 to 6 and time part 0 to 47; the part is padded to two digits so the TreeMap
     * sorts "2:05" before "2:10". A missing value also throws NumberFormatException, from
     * Integer.parseInt(null).
     */
    static String programKey(String day, String timePart) {
        int dd = Integer.parseInt(day);
        int tp = Integer.parseInt(timePart);
        if (dd < 0 || dd > 6 || tp < 0 || tp > 47) {
            throw new NumberFormatException("day " + day + " time part " + timePart);
        }
        return dd + ":" + (tp < 10 ? "0" : "") + tp;
    }

    /** Upserts every row on EspID + Day + TimePart; any bad row rejects the whole post. */
    static String postWeek(JSONArray rows) {
        // An empty array gives "0".
        if (rows.length() == 0) {
            return "0";
        }
        // Rows are checked and collected first and stored only after all passed, so a bad row
        // leaves every program untouched.
        List<Object[]> ok = new ArrayList<Object[]>();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                Device d = r == null ? null : device(r, "EspID");
                if (d == null) {
                    return "0";
                }
                // A missing Mode throws NumberFormatException, caught below as "0".
                int mode = Integer.parseInt(s(r, "Mode"));
                if (mode < 0 || mode > 3) {
                    return "0";
                }
                ok.add(new Object[]{d, programKey(s(r, "Day"), s(r, "TimePart")), mode});
            }
        } catch (NumberFormatException e) {
            return "0";
        }
        // When two rows name the same key, the later one wins.
        for (Object[] row : ok) {
            ((Device) row[0]).program.put((String) row[1], (Integer) row[2]);
        }
        return "1";
    }

    static String deleteProgramTime(JSONObject b) {
        Device d = device(b, "EspID");
        try {
            // "1" only when that day and time part held an entry.
            return d != null && d.program.remove(programKey(s(b, "Day"), s(b, "TimePart"))) != null ? "1" : "0";
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** Clears every day whose name comes with "1". */
    static String deleteDays(JSONObject b) {
        Device d = device(b, "EspID");
        if (d == null) {
            return "0";
        }
        for (int day = 0; day < 7; day++) {
            // Only the value "1" clears a day; s() turns a numeric 1 into "1", so both forms work.
            if ("1".equals(s(b, DAY_NAMES[day]))) {
                Iterator<String> it = d.program.keySet().iterator();
                while (it.hasNext()) {
                    // Days are single digits, so the prefix "3:" matches day 3 only.
                    if (it.next().startsWith(day + ":")) {
                        it.remove();
                    }
                }
            }
        }
        return "1";
    }

    // ---------------------------------------------------------------- remotes and codes

    static Remote remote(String id) {
        for (Remote r : REMOTES) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The same list for every device; the device only has to exist.
     */
    static String airConditioners(String esp) {
        if (esp == null || !devices.containsKey(esp)) {
            return "[]";
        }
        JSONArray a = new JSONArray();
        for (Remote r : REMOTES) {
            a.put(obj("AirCondRemoteID", r.id, "Brand", r.brand, "RemoteModel", r.model));
        }
        return a.toString();
    }

    static String setAirConditioner(JSONObject b) {
        Device d = device(b, "EspID");
        Remote r = remote(s(b, "AirCondRemoteID"));
        if (d == null || r == null) {
            return "0";
        }
        d.remoteId = r.id;
        return "1";
    }

    /**
     * One row per manual code "<18..30><H|C><A|L|M|H>" plus "CL" (off). DataFormatA is the
     * remote's header in hex; DataFormat is power/mode, temperature, fan and checksum bytes.
     */
    static String remoteCodes(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        // A device with no remote chosen gives "0".
        Remote r = d == null ? null : remote(d.remoteId);
        if (r == null) {
            return "0";
        }
        JSONArray a = new JSONArray();
        String fans = "ALMH";
        // 13 temperatures times 2 modes times 4 fans gives 104 rows, plus "CL" for 105.
        for (int temp = 18; temp <= 30; temp++) {
            for (String hc : new String[]{"H", "C"}) {
                for (int f = 0; f < 4; f++) {
                    a.put(codeRow(r, temp + hc + fans.charAt(f), true, hc.equals("H"), temp, f));
                }
            }
        }
        // The off row has the power bit clear and uses the cool bits, 24 degrees and the first fan
        // byte.
        a.put(codeRow(r, "CL", false, false, 24, 0));
        return a.toString();
    }

    static JSONObject codeRow(Remote r, String mode, boolean on, boolean heat, int temp, int fan) {
        int t = temp - r.tempBase;
        // Worked for remote "1" and code "24HA": t = 24 - 16 = 8, body 0x84, 0x08, 0x00; the
        // checksum adds header bytes 0x23 + 0xCB + 0x26 = 276, then 132 + 8 + 0 to 416, and 416 &
        // 0xFF = 0xA0, so DataFormat is "840800A0".
        int[] body = {(on ? 0x80 : 0) | (heat ? r.heat : r.cool), r.tempHighNibble ? (t << 4) & 0xF0 : t & 0xFF, r.fans[fan], 0};
        int check = 0;
        for (int i = 0; i < r.header.length(); i += 2) {
            int h = Integer.parseInt(r.header.substring(i, i + 2), 16);
            check = r.xorSum ? check ^ h : check + h;
        }
        for (int i = 0; i < 3; i++) {
            check = r.xorSum ? check ^ body[i] : check + body[i];
        }
        body[3] = check & 0xFF;
        StringBuilder data = new StringBuilder();
        for (int v : body) {
            data.append(String.format("%02X", v));
        }
        return obj("Mode", mode, "DataFormat", data.toString(), "DataFormatA", r.header, "Brand", r.brand,
                "Mark", r.mark, "RemoteModel", r.model, "Space", r.space, "Space0", r.space0,
                "SpaceStart", r.spaceStart, "BitLenght", String.valueOf((r.header.length() / 2 + 4) * 8));
    }

    // ---------------------------------------------------------------- live data and reports

    static String currentMode(Device d) {
        Reading r = lastReading(d.id);
        return r != null ? r.mode : d.mode;
    }

    static double currentTemp(Device d) {
        Reading r = lastReading(d.id);
        // 0 when the device has sent no reading.
        return r != null ? r.temp : 0;
    }

    /**
     * ModeName, ModeTemp and ModeFan of a device mode code: packed manual codes (M24HA) give their
     * own values, home/outside/sleep (also as P.. or G..) the stored parameters, off codes "0".
     */
    static String[] modeInfo(Device d, String mode) {
        String m = mode == null ? "" : mode;
        // "M24HA" keeps the digits before the first non-digit as "24" and the last character as
        // fan, giving {"M", "24", "A"}; with no digits the Home parameter is used; "MCL" is off.
        if (m.startsWith("M") && m.length() > 1) {
            if (m.startsWith("MCL")) {
                return new String[]{"K", "0", ""};
            }
            String digits = m.substring(1).replaceAll("[^0-9].*$", "");
            return new String[]{"M", digits.isEmpty() ? d.params.get("Home") : digits, m.substring(m.length() - 1)};
        }
        // A two-character code starting with P or G is read by its second letter: "PD" uses the
        // Outside values, while ModeName stays "PD"; any other code, "E" included, uses Home.
        String base = m.length() == 2 && (m.charAt(0) == 'P' || m.charAt(0) == 'G') ? m.substring(1) : m;
        if (base.equals("D")) {
            return new String[]{m, d.params.get("Outside"), d.params.get("OutsideFan")};
        }
        if (base.equals("U")) {
            return new String[]{m, d.params.get("Sleep"), d.params.get("SleepFan")};
        }
        if (base.equals("K") || base.equals("C")) {
            return new String[]{m, "0", ""};
        }
        return new String[]{m, d.params.get("Home"), d.params.get("HomeFan")};
    }

    static String lastData(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        Reading r = lastReading(d.id);
        String mode = currentMode(d);
        Wx w = weather(d, localNow(d));
        return arr(obj("LocationName", d.locationName, "ClientName", d.id, "ESP_ID", d.id, "Mode", mode,
                "Temperature", currentTemp(d), "InsertTime", local(d, r != null ? r.time : d.created).format(STAMP),
                "Icon", w.icon, "MaxTemp", fmt(w.temp), "DeviceCount", INVITE_LIMIT,
                "ModeTemp", modeInfo(d, mode)[1], "CityName", d.locationName));
    }

    /** Today's readings (device time), oldest first; thinned evenly to at most 240 points. */
    static String reports(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        // "Today" is the device's local date, so the day boundary follows its zone.
        LocalDate today = localNow(d).toLocalDate();
        List<Reading> todays = new ArrayList<Reading>();
        List<Reading> list = readings.get(d.id);
        if (list != null) {
            for (Reading r : list) {
                if (local(d, r.time).toLocalDate().equals(today)) {
                    todays.add(r);
                }
            }
        }
        // Example: 500 readings give step 500 / 240 + 1 = 3, keeping indexes 0, 3, …, 498 and the
        // last one, 499, for 168 points; under 240 readings, step 1 keeps them all.
        int step = todays.size() / 240 + 1;
        JSONArray a = new JSONArray();
        for (int i = 0; i < todays.size(); i++) {
            if (i % step != 0 && i != todays.size() - 1) {
                continue;
            }
            Reading r = todays.get(i);
            LocalDateTime t = local(d, r.time);
            String[] m = modeInfo(d, r.mode);
            // Hour of day as a fraction rounded to 3 decimals: 9:30:00 gives 9.5.
            double hour = t.getHour() + t.getMinute() / 60.0 + t.getSecond() / 3600.0;
            a.put(obj("Mode", m[0], "Fan", m[2], "ModeTemp", m[1], "Temperature", r.temp,
                    "InsertTime", Math.round(hour * 1000) / 1000.0));
        }
        return a.toString();
    }

    // ---------------------------------------------------------------- weather

    /** Computed weather of one hour. */
    static class Wx {
        double temp;
        String icon;
    }

    static ZoneId zone(Device d) {
        // Clamped to ±18 hours, the range ZoneOffset.ofHours accepts.
        return d.tzHours != null ? ZoneOffset.ofHours(Math.max(-18, Math.min(18, d.tzHours))) : ZoneId.systemDefault();
    }

    static LocalDateTime localNow(Device d) {
        return LocalDateTime.now(zone(d));
    }

    static LocalDateTime local(Device d, long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone(d));
    }

    /**
     * Temperature from latitude (yearly mean), day of year (season, by hemisphere), hour (daily
     * swing) and a deterministic per-day offset of the place; sky from a deterministic function of
     * place and 3-hour block; night from the sun's hours at that latitude.
     */
    static Wx weather(Device d, LocalDateTime t) {
        double lat = d.lat;
        int doy = t.getDayOfYear();
        double hour = t.getHour() + t.getMinute() / 60.0;
        long latKey = Math.round(lat * 10);
        long lonKey = Math.round(d.lon * 10);
        // -cos is -1 in mid-January (day 15) and +1 about half a year later; the sign flips south
        // of the equator.
        double season = -Math.cos(2 * Math.PI * (doy - 15) / 365.25) * (lat >= 0 ? 1 : -1);
        // At latitude 50 the yearly mean is 28 - 16 = 12 with a seasonal swing of ±11; on top come
        // ±4 for the hour, peaking at 15:00, ±2.5 per day and ±0.5 per hour from noise.
        double temp = 28 - 0.32 * Math.abs(lat) + 0.22 * Math.abs(lat) * season
                + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24)
                + (noise(latKey, lonKey, t.getYear(), doy) - 0.5) * 5
                + (noise(latKey, lonKey, t.getYear(), doy, t.getHour()) - 0.5);
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
        // Latitude is clamped to ±89 so the tangent stays finite.
        double cosW = -Math.tan(Math.toRadians(Math.max(-89, Math.min(89, lat)))) * Math.tan(declination);
        // acos is clamped, so a cosW below -1 gives 24 hours of day and above 1 gives none; the
        // hour angle in degrees divided by 15 gives hours.
        double dayLength = 2 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 15;
        // Night lies outside a span centred on noon: a 12-hour day makes night before 6:00 and
        // from 18:00.
        boolean night = hour < 12 - dayLength / 2 || hour >= 12 + dayLength / 2;
        // getHour() / 3 is integer division, so hours in the same 3-hour block share a sky; the
        // extra 7 keeps this draw apart from the temperature noise.
        double sky = noise(latKey, lonKey, t.getYear(), doy, t.getHour() / 3, 7);
        Wx w = new Wx();
        // The thresholds give clear 35%, partly cloudy 25%, cloudy 15%, precipitation 12%, wind 7%
        // and fog 6%.
        if (sky < 0.35) {
            w.icon = night ? "clear-night" : "clear-day";
            temp += night ? -1 : 1;
        } else if (sky < 0.60) {
            w.icon = night ? "partly-cloudy-night" : "partly-cloudy-day";
        } else if (sky < 0.75) {
            w.icon = "cloudy";
        } else if (sky < 0.87) {
            temp -= 1.5;
            // Precipitation type uses the temperature after the 1.5 drop: below 0 snow, below 2
            // sleet, else rain.
            w.icon = temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain";
        } else if (sky < 0.94) {
            w.icon = "wind";
        } else {
            w.icon = "fog";
        }
        w.temp = Math.round(temp * 10) / 10.0;
        return w;
    }

    /** A deterministic number in [0, 1) from the given integers. */
    static double noise(long... parts) {
        // Each part is mixed into the running hash in turn, so order matters; the top 53 bits
        // divided by 2^53 give a double in [0, 1).
        long h = 0x9E3779B97F4A7C15L;
        for (long p : parts) {
            h ^= p + 0x632BE59BD9B4E019L + (h << 6) + (h >>> 2);
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 31;
        }
        return (h >>> 11) / (double) (1L << 53);
    }

    static String weatherHourly(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        // Truncation to the hour makes the first of the 24 rows the current hour.
        LocalDateTime start = localNow(d).truncatedTo(ChronoUnit.HOURS);
        JSONArray a = new JSONArray();
        for (int i = 0; i < 24; i++) {
            LocalDateTime t = start.plusHours(i);
            Wx w = weather(d, t);
            a.put(obj("MaxTemp", fmt(w.temp), "Icon", w.icon, "CityName", d.locationName, "Town", TOWN,
                    "WeatherDate", t.format(STAMP)));
        }
        return a.toString();
    }

    static String weatherDaily(String esp) {
        Device d = esp == null ? null : devices.get(esp);
        if (d == null) {
            return "[]";
        }
        LocalDate today = localNow(d).toLocalDate();
        JSONArray a = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDateTime day = today.plusDays(i).atStartOfDay();
            // Sentinels replaced by the first of the 24 hourly values.
            double max = -1000, min = 1000;
            for (int h = 0; h < 24; h++) {
                double temp = weather(d, day.plusHours(h)).temp;
                max = Math.max(max, temp);
                min = Math.min(min, temp);
            }
            DayOfWeek dow = day.getDayOfWeek();
            // The day's icon is the computed sky at 13:00.
            a.put(obj("MaxTemp", fmt(max), "MinTemp", fmt(min), "Icon", weather(d, day.plusHours(13)).icon,
                    "CityName", d.locationName, "Town", TOWN, "WeatherDate", day.format(STAMP),
                    "Day", dow.getDisplayName(TextStyle.FULL, Locale.ENGLISH)));
        }
        return a.toString();
    }

    /** The place of a device as coordinates (no geocoding here). */
    static String city(Device d) {
        // Locale.US keeps the decimal point a dot, as in "52.52, 13.40".
        return String.format(Locale.US, "%.2f, %.2f", d.lat, d.lon);
    }

    // ---------------------------------------------------------------- helpers

    static User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            // The input is trimmed and compared without case; the first user in insertion order
            // wins.
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    static Device device(JSONObject b, String key) {
        String id = s(b, key);
        return id == null ? null : devices.get(id);
    }

    /** A body value as text (numbers without ".0" when whole); null when missing or JSON null. */
    static String s(JSONObject o, String key) {
        if (o == null || !o.has(key) || o.isNull(key)) {
            return null;
        }
        Object v = o.opt(key);
        if (v instanceof Number) {
            double n = ((Number) v).doubleValue();
            // Whole numbers lose their ".0": 5.0 gives "5", 5.5 gives "5.5"; other values are
            // trimmed text.
            return n == Math.rint(n) && !Double.isInfinite(n) ? String.valueOf((long) n) : String.valueOf(n);
        }
        return String.valueOf(v).trim();
    }

    static double number(String text, double fallback) {
        try {
            // Missing or unparsable text gives the fallback.
            return text == null ? fallback : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String fmt(double v) {
        // One decimal with a dot: 21.25 gives "21.3".
        return String.format(Locale.US, "%.1f", v);
    }

    /**
     * Two hex characters per byte, so hex(16) gives 32 characters.
     */
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** A JSON object from key, value pairs (null values are written as JSON null). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                // kv must have even length; a null value is stored as JSONObject.NULL so the key
                // still appears, and a JSONException, such as for NaN, becomes an unchecked
                // exception.
                o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static String arr(JSONObject o) {
        // Wraps one object into a one-element JSON array.
        return new JSONArray().put(o).toString();
    }
}
