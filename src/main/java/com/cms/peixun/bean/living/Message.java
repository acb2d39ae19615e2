/*
 * Serializable message record kept in snake_case fields, every field but onlineUserCount
 * package-private and reached through a getter/setter pair. The message's elements sit in
 * message_elem_array as a list of MessageElem, and toString prints all fields except
 * onlineUserCount, handing element output to the list. No field is checked or defaulted, so the
 * list and string fields stay null until set, and the getters then return null. The accessors
 * follow JavaBean naming, so bean-based tools see properties named exactly like the fields.
 */
package com.cms.peixun.bean.living;

import java.io.Serializable;
import java.util.List;

public class Message implements Serializable {
    /**
     * Null until set; toString prints it under the label elems, and a standard list prints each
     * element through MessageElem.toString.
     */
    List<MessageElem> message_elem_array;
    int message_conv_type;
    String message_conv_id;
    String message_sender;
    int message_priority;
    /**
     * Client and server times are ints here, while the message_elem_array class holds the same
     * names as longs, so values above Integer.MAX_VALUE cannot be stored in this class.
     */
    int message_client_time;
    int message_server_time;
    boolean message_is_from_self;
    boolean message_is_read;
    boolean message_is_online_msg;
    boolean message_is_peer_read;
    int message_status;
    int message_unique_id;
    int message_rand;
    int message_seq;
    int message_custom_int;
    String message_custom_str;
    /**
     * Public and also wrapped by a getter and setter, so it can be read or written directly or as
     * a bean property; toString leaves it out.
     */
    public int onlineUserCount;

    public int getOnlineUserCount() {
        return onlineUserCount;
    }

    public void setOnlineUserCount(int onlineUserCount) {
        this.onlineUserCount = onlineUserCount;
    }

    /**
     * Returns the stored list reference itself, so changes made through it change this message.
     */
    public List<MessageElem> getMessage_elem_array() {
        return message_elem_array;
    }

    /**
     * Stores the caller's list reference without copying; later changes to that list show up here.
     */
    public void setMessage_elem_array(List<MessageElem> message_elem_array) {
        this.message_elem_array = message_elem_array;
    }

    public int getMessage_conv_type() {
        return message_conv_type;
    }

    public void setMessage_conv_type(int message_conv_type) {
        this.message_conv_type = message_conv_type;
    }

    public String getMessage_conv_id() {
        return message_conv_id;
    }

    public void setMessage_conv_id(String message_conv_id) {
        this.message_conv_id = message_conv_id;
    }

    public String getMessage_sender() {
        return message_sender;
    }

    public void setMessage_sender(String message_sender) {
        this.message_sender = message_sender;
    }

    public int getMessage_priority() {
        return message_priority;
    }

    public void setMessage_priority(int message_priority) {
        this.message_priority = message_priority;
    }

    public int getMessage_client_time() {
        return message_client_time;
    }

    public void setMessage_client_time(int message_client_time) {
        this.message_client_time = message_client_time;
    }

    public int getMessage_server_time() {
        return message_server_time;
    }

    public void setMessage_server_time(int message_server_time) {
        this.message_server_time = message_server_time;
    }

    /**
     * Boolean getters use the is prefix, so bean tools name this property message_is_from_self,
     * matching the field.
     */
    public boolean isMessage_is_from_self() {
        return message_is_from_self;
    }

    public void setMessage_is_from_self(boolean message_is_from_self) {
        this.message_is_from_self = message_is_from_self;
    }

    public boolean isMessage_is_read() {
        return message_is_read;
    }

    public void setMessage_is_read(boolean message_is_read) {
        this.message_is_read = message_is_read;
    }

    public boolean isMessage_is_online_msg() {
        return message_is_online_msg;
    }

    public void setMessage_is_online_msg(boolean message_is_online_msg) {
        this.message_is_online_msg = message_is_online_msg;
    }

    public boolean isMessage_is_peer_read() {
        return message_is_peer_read;
    }

    public void setMessage_is_peer_read(boolean message_is_peer_read) {
        this.message_is_peer_read = message_is_peer_read;
    }

    public int getMessage_status() {
        return message_status;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public int getMessage_unique_id() {
        return message_unique_id;
    }

    public void setMessage_unique_id(int message_unique_id) {
        this.message_unique_id = message_unique_id;
    }

    public int getMessage_rand() {
        return message_rand;
    }

    public void setMessage_rand(int message_rand) {
        this.message_rand = message_rand;
    }

    public int getMessage_seq() {
        return message_seq;
    }

    public void setMessage_seq(int message_seq) {
        this.message_seq = message_seq;
    }

    public int getMessage_custom_int() {
        return message_custom_int;
    }

    public void setMessage_custom_int(int message_custom_int) {
        this.message_custom_int = message_custom_int;
    }

    public String getMessage_custom_str() {
        return message_custom_str;
    }

    public void setMessage_custom_str(String message_custom_str) {
        this.message_custom_str = message_custom_str;
    }

    @Override
    public String toString() {
        // Builds a one-line dump in field order; conv_id and sender are wrapped in single quotes,
        // custom_str is not, and any null field prints as null. Example: an empty list with all
        // other fields at defaults gives Message{elems=[], message_conv_type=0,
        // message_conv_id='null', ...}.
        return "Message{" +
                "elems=" + message_elem_array +
                ", message_conv_type=" + message_conv_type +
                ", message_conv_id='" + message_conv_id + '\'' +
                ", message_sender='" + message_sender + '\'' +
                ", message_priority=" + message_priority +
                ", message_client_time=" + message_client_time +
                ", message_server_time=" + message_server_time +
                ", message_is_from_self=" + message_is_from_self +
                ", message_is_read=" + message_is_read +
                ", message_is_online_msg=" + message_is_online_msg +
                ", message_is_peer_read=" + message_is_peer_read +
                ", message_status=" + message_status +
                ", message_unique_id=" + message_unique_id +
                ", message_rand=" + message_rand +
                ", message_seq=" + message_seq +
                ", message_custom_int=" + message_custom_int +
                ", message_custom_str=" + message_custom_str +
                '}';
    }


}
