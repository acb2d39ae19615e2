/*
 * Receives each event that EasyMqttService forwards: the connect outcome, incoming messages
 * decoded to strings, delivery acknowledgements and lost connections.
 */
package com.cms.peixun.easymqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface IEasyMqttCallBack {
    void connectSuccess(IMqttToken token);
    void connectFailed(IMqttToken token, Throwable e);
    void messageArrived(String topicName,String message,int qos);
    void deliveryComplete(IMqttDeliveryToken dtoken);
    void connectionLost(Throwable cause);
}
