/*
 * Keeps one shared MQTT connection for the app and passes incoming messages to registered
 * callbacks. start first obtains the mosoa authority value through NetManager. initMqtt then
 * builds an EasyMqttService from the stored user name, that value and a server pair chosen by
 * Constants.debug, and connects. Each message goes to every listener in the list and then to the
 * single listener set separately. publish, subscribe and unSubscribe call the service directly, so
 * they depend on start having reached initMqtt.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.easymqtt.EasyMqttService;
import com.cms.peixun.easymqtt.IEasyMqttCallBack;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttManager {

    /**
     * Created lazily by getInstance; the context from the first call is the one kept for the app's
     * lifetime.
     */
    private static MqttManager _instance = null;
    ArrayList<OnMessageArrivedListener> listeners;
    OnMessageArrivedListener messageArrivedListener;
    String roomId = "";
    private final Context context;
    private EasyMqttService mqttService;

    /**
     * 获取客户端实例
     * @param context
     * @return
     */
    public static MqttManager getInstance(Context context)
    {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each building an instance.
        if(_instance == null)
        {
            synchronized (MqttManager.class)
            {
                if (_instance == null)
                {
                    _instance = new MqttManager(context);
                }
            }
        }
        return _instance;
    }

    /**
     * Public, so an instance built here bypasses the shared one and holds its own listeners and
     * service.
     */
    public MqttManager(Context context) {
        this.context = context;

    }

    /**
     * 启动Mqtt服务
     */
    public void start(){
        // Connecting is asynchronous: nothing is built until the authority callback runs, and on
        // error the service stays unset and no retry is made.
        new NetManager(context).getAuthority(new NetManager.OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                // The authority is handed on prefixed with mosoa=.
                initMqtt("mosoa="+mosoa);
            }

            @Override
            public void onErr(String err) {

            }
        });
    }

    /**
     * 添加消息到达的回调
     * @param messageArrivedListener
     */
    public void addMessageArrivedListener(OnMessageArrivedListener messageArrivedListener) {
        if (listeners==null){
            listeners = new ArrayList<>();
        }
        // Adding the same listener twice leaves one entry, so it is called once per message.
        if (!listeners.contains(messageArrivedListener)){
            listeners.add(messageArrivedListener);
        }
    }

    /**
     * 移除消息到达的回调
     * @param messageArrivedListener
     */
    public void removeMessageArrivedListener(OnMessageArrivedListener messageArrivedListener) {
        if (listeners!=null&&listeners.size()>0){
            // Removing through the iterator avoids a ConcurrentModificationException; every entry
            // equal to the argument is removed, and a null or empty list is a no-op.
            Iterator<OnMessageArrivedListener> iterator = listeners.iterator();
            while (iterator.hasNext()){
               OnMessageArrivedListener onMessageArrivedListener = iterator.next();
               if (onMessageArrivedListener.equals(messageArrivedListener)){
                   iterator.remove();
               }
            }
        }
    }

    /**
     * 设置消息到达的回调
     * @param messageArrivedListener
     */
    public void setMessageArrivedListener(OnMessageArrivedListener messageArrivedListener) {
        this.messageArrivedListener = messageArrivedListener;
    }

    /**
     * 启动mqtt
     * @param mosoa
     */
    private void initMqtt(String mosoa) {
        // The saved user name is the MQTT client id; it is empty when none is stored.
        String clientId = SharedPreferencesUtils.getInstance(context).getParam("USERNAME", "");
        //联调
        String mqttServer = "http://cms.dev-training.example";
        String mqttUrl = "ws://push.dev-training.example/push/wxmp?t=android-wlxt-app";
        //正式
        if (Constants.debug==false) {
            mqttServer = "https://cms.prod-training.example";
            mqttUrl = "wss://push.prod-training.example/push/wxmp?t=android-wlxt-app";
        }

        // The service must exist before connect, which registers its callbacks on it.
        mqttService = new EasyMqttService(context, clientId, mosoa, mqttServer, mqttUrl);

        connect();
    }

    /**
     * mqtt是否连接成功
     * @return
     */
    public boolean isMqttConnected() {
        if (mqttService != null) {
            return mqttService.isConnected();
        }
        return false;
    }

    /**
     * 发布消息
     * @param topic
     * @param message
     * @param qos
     * @param retained
     */
    public void publish(String topic, String message, int qos, boolean retained) {
        Log.e("mqtt publish : ", topic);
        // mqttService is null until initMqtt has run, so this throws NullPointerException if
        // called before start has finished.
        mqttService.publish(topic, message, qos, retained);
    }

    /**
     * 关闭Mqtt服务
     */
    public void disconnect(){
        // Unlike publish and subscribe, disconnect and close check for null, so they can be called
        // before start completes.
        if(mqttService!=null){
            mqttService.disconnect();
        }
    }

    /**
     * 关闭Mqtt服务和回调
     */
    public void close(){
        if(mqttService!=null){
            mqttService.close();
        }
    }


    /**
     * 订阅消息
     * @param topics
     * @param qos
     */
    public void subscribe(String[] topics, int[] qos){
       mqttService.subscribe(topics,qos);
    }


    /**
     * 取消订阅
     * @param topics
     */
    public void unSubscribe(String[] topics){
        mqttService.unSubscribe(topics);
    }

    /**
     * 确定是否有视频聊天
     *
     * @param roomId
     * @return
     */
    private boolean isVideoChat(String roomId) {
        if (TextUtils.isEmpty(roomId))
            return false;
        if (roomId.contains("trtc"))
            return true;
        return false;
    }



    public interface OnMessageArrivedListener{
        void messageArrived(String topic, String mqttMessage);
    }

    /**
     * 取catelogId（分组的ID）
     * @param topic
     * @return
     */
    public String getCatalogId(String topic){
        // Returns the text after the last slash: topic a/b/42 gives 42; with no slash lastIndexOf
        // is -1, so the whole topic is returned.
        return topic.substring(topic.lastIndexOf("/") + 1);
    }

    /**
     * 连接Mqtt
     */
    private void connect(){
        mqttService.connect(new IEasyMqttCallBack() {
            @Override
            public void messageArrived(String topic, String message, int code) {
                // The message code is dropped; list listeners run first, in the order they were
                // added, then the single one.
                if(listeners!=null&&listeners.size()>0){
                    for (OnMessageArrivedListener listener : listeners) {
                        listener.messageArrived(topic,message);
                    }
                }
                if (messageArrivedListener != null) {
                    messageArrivedListener.messageArrived(topic, message);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                Log.i("mqtt","连接断开");
                // Records the event with the stored login user id, which is 0 when none is stored.
                RecordToDbUtils.record(context, Constants_LearnCourse.type_mqtt_connectionLost,"userid:" + SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0));
            }

            @Override
            public void connectSuccess(IMqttToken token) {
                Log.e("mqtt","连接成功");
                RecordToDbUtils.record(context, Constants_LearnCourse.type_mqtt_connectSuccess,"userid:" + SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0));
            }

            @Override
            public void connectFailed(IMqttToken token, Throwable exception) {
                Log.e("mqtt","连接失败");
                try {
                    // A failed connect triggers a reconnect straight away; any exception from it
                    // is printed and swallowed, so the callback does not throw.
                    mqttService.reConnect();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });


    }

}
