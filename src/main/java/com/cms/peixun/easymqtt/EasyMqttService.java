/*
 * Wraps a Paho MqttAndroidClient so callers can connect, publish, subscribe and disconnect without
 * handling MQTT exceptions themselves. The constructor builds the client and its connect options
 * once. connect() then stores the caller's IEasyMqttCallBack, and both the connect listener and
 * the client callback forward their events to it. Because all events go through that one field,
 * each later connect call replaces the receiver for every event. After a lost connection the
 * client callback calls reConnect(), which reuses the same options. Most public methods catch and
 * log failures instead of throwing, so callers learn of errors only through the callback or the
 * log.
 */
package com.cms.peixun.easymqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Properties;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;

public class EasyMqttService {
    private Context context;
    private final String TAG = "EasyMqttService";
    /**
     * connect() starts a connection only while this is true and the client is not already
     * connected.
     */
    private boolean canDoConnect = true;
    private MqttAndroidClient client;
    private String serverUrl = "";
    private MqttConnectOptions conOpt;
    private String userName = "admin";
    private String passWord = "password";
    private String clientId = "";
    /**
     * Connection timeout and keep-alive interval, both in seconds as MqttConnectOptions reads
     * them.
     */
    private int timeOut = 10;
    private int keepAliveInterval = 60;
    private boolean retained = true;
    /**
     * With cleanSession false the broker keeps this clientId's subscriptions and queued messages
     * across reconnects, by standard MQTT session rules.
     */
    private boolean cleanSession = false;
    private boolean autoReconnect = true;
    /**
     * Sent as the Cookie and Origin headers of the WebSocket handshake, so they matter only when
     * serverUrl uses a ws or wss scheme.
     */
    private String cookie;
    private String origin;
    /**
     * Stays null until connect() is called. Every forwarding method checks for null, so events
     * before then are only logged.
     */
    private IEasyMqttCallBack starMQTTCallBack;

    /**
     * The client is created here, so serverUrl and clientId are fixed for the life of this
     * instance; a different broker or id needs a new instance.
     */
    public EasyMqttService(Context context, String clientId, String cookie, String origin, String serverUrl) {
        this.context = context;
        this.clientId = clientId;
        this.cookie = cookie;
        this.origin = origin;
        this.serverUrl = serverUrl;
        init();
    }

    /**
     * Only prepares the client and its options; no connection is made until connect() is called.
     */
    private void init() {
        client = new MqttAndroidClient(context, serverUrl, clientId);
        // The callback is registered before any connect, so messages and connectionLost from the
        // first connection already reach mqttCallback.
        client.setCallback(mqttCallback);
        //MQTT的连接设置
        conOpt = new MqttConnectOptions();
        // Set whether the connection is cleared
        conOpt.setCleanSession(cleanSession);
        // Set connection timeout
        conOpt.setConnectionTimeout(timeOut);
        // Set up a heartbeat
        conOpt.setKeepAliveInterval(keepAliveInterval);
        // Set auto reconnect
        conOpt.setAutomaticReconnect(autoReconnect);
        // Header map handed to the options; a null cookie or origin would make Properties.put
        // throw, since it is a Hashtable.
        Properties param = new Properties();
        param.put("Cookie", cookie);
        param.put("Origin", origin);
        conOpt.setCustomWebSocketHeaders(param);
        MqttToken mqttToken = new MqttToken(clientId);
    }

    /**
     * The retained parameter shadows the retained field, so only the caller's value is used. msg
     * is encoded with the platform default charset. A failure, such as publishing while
     * disconnected, is printed and the message is dropped.
     */
    public void publish(String msg, String topic, int qos, boolean retained) {
        try {
            client.publish(topic, msg.getBytes(), qos, retained);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            client.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The callback is replaced even when no connect is attempted. The connect is asynchronous, and
     * its outcome arrives later through iMqttActionListener.
     */
    public void connect(IEasyMqttCallBack starMQTTCallBack) {
        this.starMQTTCallBack = starMQTTCallBack;
        if (canDoConnect && !client.isConnected()) {
            try {
                client.connect(conOpt, null, iMqttActionListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * topic and qos are parallel arrays: qos[i] applies to topic[i].
     */
    public void subscribe(String[] topic, int[] qos) {
        try {
            Log.i(TAG, "execute subscribe -- qos = " + qos.toString());
            client.subscribe(topic, qos);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    public void unSubscribe(String[] topic) {
        try {
            client.unsubscribe(topic);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void disconnect() {
        try {
            client.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reports false instead of throwing if the client call fails.
     */
    public boolean isConnected() {
        try {
            return client.isConnected();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** MQTT是否连接成功 */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken token) {
            // Runs only for connects started by connect(), because reConnect() passes no listener.
            Log.i(TAG, "mqtt connect success ");
            if(starMQTTCallBack!=null){
                starMQTTCallBack.connectSuccess(token);
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable e) {
            Log.i(TAG, "mqtt connect failed ");
            if(starMQTTCallBack!=null){
                starMQTTCallBack.connectFailed(token,e);
            }
        }
    };

    /**
     * Unlike the other methods this one throws. Its result is not reported through
     * iMqttActionListener, so the caller's connectSuccess is not called for a reconnect.
     */
    public void reConnect() throws Exception
    {
        if (client != null)
        {
            client.connect(conOpt);
        }
    }

    /** 判断网络是否连接 */
    private boolean isConnectIsNomarl()
    {
        // Returns true when an active network exists and reports itself available, and logs that
        // network's type name; with no active network it logs and returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            String name = info.getTypeName();
            Log.i(TAG, "MQTT current network name：" + name);
            return true;
        }
        else
        {
            Log.i(TAG, "MQTT no network");
            return false;
        }
    }

    //MQTT监听事件
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void messageArrived(String topicName, MqttMessage message) throws Exception {
            // The payload is decoded with the platform default charset before it is logged and
            // forwarded as a String together with its QoS.
            String payload = new String(message.getPayload());
            Log.i(TAG,"topic: "+topicName+"; qos: "+message.getQos()+"; retained: "+message.isRetained());
            Log.i(TAG, "receive msg: " + payload);
            if(starMQTTCallBack!=null){
                starMQTTCallBack.messageArrived(topicName,payload,message.getQos());
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken dtoken) {
            if(starMQTTCallBack!=null){
                starMQTTCallBack.deliveryComplete(dtoken);
            }
            Log.i(TAG, "deliveryComplete");
        }

        // The caller is told of the loss before the reconnect attempt; a reconnect failure is only
        // printed, and no retry follows here.
        @Override
        public void connectionLost(Throwable cause) {
            if(starMQTTCallBack!=null){
                starMQTTCallBack.connectionLost(cause);
            }
            Log.i(TAG,"connectionLost");
            //连接丢失后，一般在这里面进行重连
            try {
                reConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
