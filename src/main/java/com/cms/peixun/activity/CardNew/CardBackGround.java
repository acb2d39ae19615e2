/*
 * Holds two static lookup tables of background names: one row of names per card format, and a flat
 * list of background image names.
 */
package com.cms.peixun.activity.CardNew;

public class CardBackGround {
    /**
     * The rows differ in length: the first has one name, the third has four and the others have
     * five.
     */
    public static String[][] formatBackground = new String[][]{
            {"bg_2"},
            {"bg_4", "bg_5", "bg_6", "bg_7", "bg_8"},
            {"bg_4", "bg_5", "bg_6", "bg_7"},
            {"bg_4", "bg_5", "bg_6", "bg_7", "bg_8"},
            {"bg_4", "bg_5", "bg_6", "bg_7", "bg_8"},
    };
    public static String[] background = new String[]{
            "card_bgimg_1",
            "card_bgimg_2",
            "card_bgimg_3",
            "card_bgimg_4",
            "card_bgimg_5",
    };
}
