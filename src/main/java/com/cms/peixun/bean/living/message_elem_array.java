/*
 * Serializable flat message record with public fields and no logic; it holds message_elem_array as
 * a single string, and its times and rand as longs, unlike the list-based Message class.
 */
package com.cms.peixun.bean.living;

import java.io.Serializable;

public class message_elem_array implements Serializable {
    public String message_elem_array;
     public int message_conv_type;
    public String message_conv_id;
    public String message_sender;
   public int message_priority;
   public long message_client_time;
    public long message_server_time;
   public boolean message_is_from_self;
   public boolean  message_is_read;
    public boolean  message_is_online_msg;
   public boolean  message_is_peer_read;
   public int message_status;
    public int message_unique_id;
    public long  message_rand;
   public int message_seq;
    public int  message_custom_int;
    public String  message_custom_str;
}
