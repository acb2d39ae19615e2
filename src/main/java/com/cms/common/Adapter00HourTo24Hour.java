package com.cms.common;

/**
 * Shared instance that the date-and-time pickers fetch before they open. It holds no state of
 * its own; the pickers read nothing from it.
 */
public class Adapter00HourTo24Hour {

    private static final Adapter00HourTo24Hour instance = new Adapter00HourTo24Hour();

    private Adapter00HourTo24Hour() {
    }

    public static Adapter00HourTo24Hour getInstance() {
        return instance;
    }
}
