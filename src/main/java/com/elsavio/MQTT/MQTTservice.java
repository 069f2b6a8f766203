/*
 * Runs one MQTT connection to modStatic.mqttBroker for bound clients. Client messages reach
 * IncomingHandler on the main thread. Registration only stores the broadcast action, while
 * subscribe and publish requests are copied into Request objects and passed to a single-thread
 * executor that owns the client, the connected flag, the topic set and the pending queue. Requests
 * made while disconnected wait until Callback.connectComplete resubscribes the known topics and
 * replays them in order. Each outcome goes back to the request's replyTo with the same what and a
 * boolean status, and every arriving message is broadcast on the main thread.
 */
package com.elsavio.MQTT;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.elsavio.Static.modStatic;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the one MQTT connection of the app: clients register (0), subscribe (1) and publish (2)
 * through a Messenger, and every message that arrives is sent out as a broadcast.
 */
public class MQTTservice extends Service {
    private static final String TAG = "MQTTservice";
    private static final int REGISTER = 0;
    private static final int SUBSCRIBE = 1;
    private static final int PUBLISH = 2;
    /**
     * MQTT quality of service 1 (at least once) for both subscriptions and publishes, so a message
     * may be delivered more than once.
     */
    private static final int QOS = 1;

    /**
     * Lets messageArrived, which Paho calls on its own thread, read action and send the broadcast
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * onBind returns this Messenger's binder, so every client message ends up in IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /** The broadcast action the clients registered; read and written on the main thread only. */
    private String action = null;

    /** Everything below is touched only on this single background thread. */
    private ScheduledExecutorService worker;
    private MqttAsyncClient client;
    private boolean connected = false;
    private boolean closed = false;
    /** Every topic asked for, subscribed again after each reconnect. */
    private final LinkedHashSet<String> topics = new LinkedHashSet<>();
    /** Requests that came while the connection was down, in the order they came. */
    private final ArrayList<Request> pending = new ArrayList<>();

    /**
     * A copy of a client's subscribe or publish message, which can wait in pending after the
     * original Message has been recycled.
     */
    private static class Request {
        int what;
        String topic;
        String message;
        Messenger replyTo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the first connect is queued; tasks run one at a time in the order they
        // were submitted.
        worker = Executors.newSingleThreadScheduledExecutor();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Closing is queued behind any work already submitted; shutdown then lets that work finish
        // while accepting no new tasks.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Set first so that a connect still scheduled by retryConnect returns without
                // connecting again.
                closed = true;
                if (client == null) {
                    return;
                }
                try {
                    if (client.isConnected()) {
                        // Waits at most 2000 ms for the disconnect to complete before the client
                        // is closed.
                        client.disconnect().waitForCompletion(2000);
                    }
                    client.close();
                } catch (MqttException e) {
                    Log.e(TAG, "close: " + e);
                }
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    /** Runs on the main thread; the message is recycled afterwards, so its data is copied out. */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case REGISTER:
                    CharSequence name = data.getCharSequence("intentname");
                    if (name != null) {
                        action = name.toString();
                    }
                    // The status is true only when an intentname was given; a missing name leaves
                    // any earlier action in place.
                    reply(msg.replyTo, REGISTER, name != null);
                    break;
                case SUBSCRIBE:
                case PUBLISH:
                    final Request request = new Request();
                    request.what = msg.what;
                    // String.valueOf maps a missing key to the text "null" rather than a null
                    // reference.
                    request.topic = String.valueOf(data.getCharSequence("topic"));
                    request.message = String.valueOf(data.getCharSequence("message"));
                    request.replyTo = msg.replyTo;
                    // Handed to the worker because the client and the queues belong to that
                    // thread.
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            execute(request);
                        }
                    });
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void connect() {
        if (closed) {
            return;
        }
        try {
            if (client == null) {
                // Built once and kept across retries, with a generated client id and in-memory
                // persistence.
                client = new MqttAsyncClient(modStatic.mqttBroker, MqttAsyncClient.generateClientId(), new MemoryPersistence());
                client.setCallback(new Callback());
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            // With a clean session the broker drops subscriptions on disconnect, which is why
            // connectComplete resubscribes.
            options.setCleanSession(true);
            // Each connect attempt gives up after 10 seconds.
            options.setConnectionTimeout(10);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    // Paho reconnects by itself only after a first success, so the first connect is retried here.
                    retryConnect();
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "connect: " + e);
            // A failure thrown at once is retried the same way as one reported through onFailure.
            retryConnect();
        }
    }

    /**
     * Schedules another connect 5 seconds later unless onDestroy has shut the worker down; connect
     * itself returns once closed is set.
     */
    private void retryConnect() {
        if (!worker.isShutdown()) {
            worker.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    /** Subscribes or publishes now when connected, otherwise queues until connectComplete. */
    private void execute(Request request) {
        if (!connected) {
            pending.add(request);
            return;
        }
        try {
            if (request.what == SUBSCRIBE) {
                // Recorded before subscribing, so the topic is restored after a reconnect even if
                // this subscribe fails.
                topics.add(request.topic);
                client.subscribe(request.topic, QOS, null, replyWhenDone(request));
            } else {
                client.publish(request.topic, request.message.getBytes(StandardCharsets.UTF_8), QOS, false, null, replyWhenDone(request));
            }
        } catch (MqttException e) {
            // With the connection down, the request is queued again for the next connectComplete;
            // any other failure is reported right away with status false.
            if (!client.isConnected()) {
                connected = false;
                pending.add(request);
            } else {
                Log.e(TAG, "request " + request.what + " on " + request.topic + ": " + e);
                reply(request.replyTo, request.what, false);
            }
        }
    }

    /**
     * Paho runs these callbacks on its own thread; they only send a reply and touch none of the
     * worker's state.
     */
    private IMqttActionListener replyWhenDone(final Request request) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                reply(request.replyTo, request.what, true);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                reply(request.replyTo, request.what, false);
            }
        };
    }

    private void reply(Messenger replyTo, int what, boolean status) {
        // Clients that gave no replyTo get no answer, and a RemoteException from a client that has
        // gone away is ignored.
        if (replyTo == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", status);
        message.setData(bundle);
        try {
            replyTo.send(message);
        } catch (RemoteException e) {
        }
    }

    class Callback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Paho calls this on its own thread, so the state changes are moved onto the worker.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    for (String topic : topics) {
                        try {
                            // Resubscribes without a listener, so clients get no reply for these
                            // calls.
                            client.subscribe(topic, QOS);
                        } catch (MqttException e) {
                            Log.e(TAG, "resubscribe " + topic + ": " + e);
                        }
                    }
                    // Copied and cleared first because execute may put a request back into pending
                    // if the connection drops again.
                    ArrayList<Request> queued = new ArrayList<>(pending);
                    pending.clear();
                    for (Request request : queued) {
                        execute(request);
                    }
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the flag changes here; with automatic reconnect on, Paho reconnects and
                    // calls connectComplete again.
                    connected = false;
                }
            });
        }

        @Override
        public void messageArrived(final String topic, MqttMessage mqttMessage) {
            // Decoded as UTF-8 on the Paho thread, before the handoff to the main thread.
            final String message = new String(mqttMessage.getPayload(), StandardCharsets.UTF_8);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages that arrive before any client has registered an action are dropped.
                    if (action != null) {
                        Intent intent = new Intent(action);
                        intent.putExtra("topic", topic);
                        intent.putExtra("message", message);
                        sendBroadcast(intent);
                    }
                }
            });
        }

        /**
         * Publish outcomes are already reported through replyWhenDone.
         */
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
