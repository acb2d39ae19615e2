/*
 * Serializable element of a message, holding custom-element strings, a type code and two public
 * content strings. The five package-private fields have getter/setter pairs; text_elem_content and
 * face_elem_buf are public and have none, so they are read and written directly.
 */
package com.cms.peixun.bean.living;

import java.io.Serializable;

public class MessageElem implements Serializable {
    String custom_elem_data;
    String custom_elem_desc;
    String custom_elem_ext;
    String custom_elem_sound;
    /**
     * Type code stored as a raw int; nothing here maps it to a kind or checks its range.
     */
    int elem_type;
    public String text_elem_content;
    public String face_elem_buf;
    public String getCustom_elem_data() {
        return custom_elem_data;
    }

    public  void setCustom_elem_data(String custom_elem_data) {
        this.custom_elem_data = custom_elem_data;
    }

    public String getCustom_elem_desc() {
        return custom_elem_desc;
    }

    public void setCustom_elem_desc(String custom_elem_desc) {
        this.custom_elem_desc = custom_elem_desc;
    }

    public String getCustom_elem_ext() {
        return custom_elem_ext;
    }

    public void setCustom_elem_ext(String custom_elem_ext) {
        this.custom_elem_ext = custom_elem_ext;
    }

    public String getCustom_elem_sound() {
        return custom_elem_sound;
    }

    public void setCustom_elem_sound(String custom_elem_sound) {
        this.custom_elem_sound = custom_elem_sound;
    }

    public int getElem_type() {
        return elem_type;
    }

    public void setElem_type(int elem_type) {
        this.elem_type = elem_type;
    }

    @Override
    public String toString() {
        // Prints only the five package-private fields, quoting each string value; the two public
        // fields do not appear in the output.
        return "MessageElem{" +
                "custom_elem_data='" + custom_elem_data + '\'' +
                ", custom_elem_desc='" + custom_elem_desc + '\'' +
                ", custom_elem_ext='" + custom_elem_ext + '\'' +
                ", custom_elem_sound='" + custom_elem_sound + '\'' +
                ", elem_type=" + elem_type +
                '}';
    }
}
