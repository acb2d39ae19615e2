/*
 * Converts chat text to and from message-element structures. get_message_elem_array cuts outgoing
 * text into bracketed tokens and plain runs. A token that exactly equals an entry of the default
 * smiley string array becomes a face element; everything else becomes a text element.
 * convertMsgtoHtml does the reverse for a received Message, joining its custom, face and text
 * elements into one string and turning &nbsp; and <br/> back into a space and a newline.
 */
package com.cms.peixun.modules.living.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.bean.living.Message;
import com.cms.peixun.bean.living.MessageElem;
import com.cms.peixun.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MqttIm {

    /**
     * 文本
     */
    public final static int MSG_ELEMENT_TYPE_TEXT = 0;

    /**
     * 图片
     */
    public final static int MSG_ELEMENT_TYPE_IMAGE = 1;

    /**
     * 声音
     */
    public final static int MSG_ELEMENT_TYPE_SOUND = 2;

    /**
     * 自定义消息
     */
    public final static int MSG_ELEMENT_TYPE_CUSTOM = 3;

    public final static int MSG_ELEMENT_TYPE_FILE = 4;

    //群里整消息提示
    public final static int MSG_ELEMENT_TYPE_GROUP_TIP = 5;
    /**
     * 表情
     */
    public final static int MSG_ELEMENT_TYPE_FACE = 6;

    /**
     * 定位
     */
    public final static int MSG_ELEMENT_TYPE_LOCATION = 7;


    /**
     * Returns one JSON object per segment, in input order, and an empty array for empty input. For
     * example, "hi[smile]yo" splits into "hi", "[smile]" and "yo". Only "[smile]" can become a
     * face, and only if the resource array holds that exact string.
     */
    public JSONArray get_message_elem_array(Context context, String context_text) {

        JSONArray message_elem_array = new JSONArray();
        List<String> array = new ArrayList<>();

        String input = context_text;

        Msg msg = new Msg();
        for (int i = 0; i < input.length(); i++) {

            String str = input.substring(i, i + 1);
            // An opening bracket always starts a new segment, so any text before it is flushed
            // first. The length check keeps out an empty segment when the input starts with "[" or
            // two tokens touch. An unclosed "[a[b]" yields "[a" and "[b]".
            if (str.equals("[")) {
                if (msg.sb.length() > 0) {
                    array.add(msg.sb.toString());
                }

                msg = new Msg();
                msg.sb.append(str);
                msg.hasleft = true;

            } else if (str.equals("]")) {

                msg.sb.append(str);
                msg.hasright = true;

            } else {
                msg.sb.append(str);
            }

            // The last character always flushes the current segment, so trailing plain text is
            // kept.
            if (i == input.length() - 1) {

                array.add(msg.sb.toString());
            }

            // A closed token is flushed at once unless this is the last character, which the
            // branch above already added. A "]" with no "[" earlier in the segment stays plain
            // text.
            if (msg.hasleft && msg.hasright && i != input.length() - 1) {
                array.add(msg.sb.toString()
                );
                msg = new Msg();
            }

        }


        String[] smileys = context.getResources().getStringArray(R.array.default_smiley_texts);


        for (int i = 0; i < array.size(); i++) {

            JSONObject message_elem_text = new JSONObject();
            String segment = array.get(i);

            int index = -1;

            // There is no break here, so with duplicate entries the last matching index wins.
            for (int j = 0; j < smileys.length; j++) {
                if (segment.equals(smileys[j])) {
                    index = j;
                }

            }

            if (index < 0) {
                message_elem_text.put("elem_type", MSG_ELEMENT_TYPE_TEXT);
                message_elem_text.put("text_elem_content", segment);


            } else {
                //表情

                message_elem_text.put("elem_type", MSG_ELEMENT_TYPE_FACE);
                // The index is the position in the smiley array, so reordering that resource
                // changes the index sent.
                message_elem_text.put("face_elem_buf", segment);
                message_elem_text.put("face_elem_index", index);

            }

            message_elem_array.add(message_elem_text);


        }

        return message_elem_array;

    }

    /**
     * Always returns the JSON of an empty list; the regex result is only logged.
     */
    public String onSendMsg(String input) {

        List<JSONObject> array = new ArrayList<>();
        //[剪刀]
        boolean matches =  input.matches("\\\\[[a-zA-Z0-9\\\\u4e00-\\\\u9fa5]+\\\\]");
        LogUtil.d("----",matches+"");

        return JSON.toJSONString(array);
    }

    public class Content{
        public  String content;
        public  int type;
    }

    /**
     * Builds one segment for get_message_elem_array: hasleft is set when the segment starts with
     * "[", and hasright once a "]" is appended.
     */
    class Msg{
        public boolean hasleft;
        public boolean hasright;
        public StringBuffer sb = new StringBuffer();
        public int type;
        public String content;
    }

    /**
     * Returns null when there are no elements. Otherwise type ends as the last element's type,
     * even when that element type adds nothing to content. For example, text "a&nbsp;b" followed
     * by face "[x]" gives "a b[x]" with type 6.
     */
    public MqttIm.Content convertMsgtoHtml(Message item) {

        if(item.getMessage_elem_array()!=null && item.getMessage_elem_array().size()>0){
            int type = 0;
            String content = "";
            for (MessageElem messageElem : item.getMessage_elem_array()) {

                type  = messageElem.getElem_type();
                switch (messageElem.getElem_type()) {


                    case MqttIm.MSG_ELEMENT_TYPE_CUSTOM:

                        JSONObject obj = new JSONObject();
                        obj.put("desc", messageElem.getCustom_elem_desc());
                        obj.put("data", messageElem.getCustom_elem_data());
                        content = content + obj.toJSONString();
                        break;

                    case MqttIm.MSG_ELEMENT_TYPE_FACE:
                        content = content + convertFaceMsgToHtml(messageElem.face_elem_buf);
                        break;
                    case MqttIm.MSG_ELEMENT_TYPE_TEXT:
                        content = content + messageElem.text_elem_content;
                        break;


                }

            }
            Content c = new Content();
            c.content = formatHtml2Text(content);
            c.type = type;

            return c;
        }

        return null;



    }

    /**
     * Null or empty content is returned unchanged.
     */
    private String formatHtml2Text(String content) {

        if(!TextUtils.isEmpty(content)){
            content = content.replace("&nbsp;", " ");
            content = content.replace("<br/>", "\n");

        }


        return content;

    }

    private String convertFaceMsgToHtml(String str) {
        return str;

    }

}
