/*
 * Holds the texts stored in the TYPE column of the learning log, so that a row's type names the
 * event it records. The constants fall into groups by prefix: screen entry and leave, living
 * events, button clicks, pop-up windows, rollcall, camera, player, MQTT connection and server
 * traffic.
 */
package com.cms.db.table;

/**
 * Types of the learning log rows (LearnCourseLog.type). The ones ending in ':' are prefixes that
 * callers join with a more precise type or a URL.
 */
public class Constants_LearnCourse {

    /**
     * Joined with one of the plain values below, this prefix would give, for example,
     * activity:living_entry.
     */
    public static final String type_activity = "activity:";
    /**
     * Entry and leave come in pairs, so a screen's time can be read from the two rows.
     */
    public static final String type_activity_avdetail_entry = "avdetail_entry";
    public static final String type_activity_avdetail_leave = "avdetail_leave";
    /**
     * The living_ values cover one live session from entry through start and stop to leave, plus
     * room callbacks.
     */
    public static final String type_activity_living_entry = "living_entry";
    public static final String type_activity_living_leave = "living_leave";
    public static final String type_activity_living_start = "living_start";
    public static final String type_activity_living_stop = "living_stop";
    public static final String type_activity_living_notime = "living_notime";
    public static final String type_activity_living_onEnterRoom = "living_onEnterRoom";
    public static final String type_activity_living_Room_onError = "living_Room_onError";
    public static final String type_activity_living_Room_onUserExit = "living_Room_onUserExit";
    /**
     * The lianmai values record the apply and cancel steps and their outcomes as they stand in the
     * names.
     */
    public static final String type_activity_living_lianmai_apply_submit = "living_lianmai_apply_submit";
    public static final String type_activity_living_lianmai_apply_cancel = "living_lianmai_apply_cancel";
    public static final String type_activity_living_lianmai_apply_notapply = "living_lianmai_apply_notapply";
    public static final String type_activity_living_lianmai_apply_notime = "living_lianmai_apply_notime";
    public static final String type_activity_living_lianmai_cancel_submit = "living_lianmai_cancel_submit";
    public static final String type_activity_living_lianmai_cancel_cancel = "living_lianmai_cancel_cancel";

    /**
     * These exit values carry no activity prefix and are stored as they are.
     */
    public static final String type_living_exitRoom = "living_exitRoom";
    public static final String type_living_exitRoom_err = "living_exitRoom_err";

    /**
     * The plain value names any click; the longer ones name the two rollcall choices.
     */
    public static final String type_button_click = "button_click";
    public static final String type_button_click_rollcall_reapply = "button_click_rollcall_reapply";
    public static final String type_button_click_rollcall_reject = "button_click_rollcall_reject";

    /**
     * Prefix for pop-up window events; the rollcall values follow its naming.
     */
    public static final String type_popwindow = "popwindow:";
    public static final String type_popwindow_rollcall_show = "popwindow_rollcall_show";
    public static final String type_popwindow_rollcall_dismiss = "popwindow_rollcall_dismiss";
    public static final String type_popwindow_rollcall_onCreateView = "popwindow_rollcall_onCreateView";
    public static final String type_popwindow_rollcall_noPermistion = "popwindow_rollcall_noPermistion";

    /**
     * Rollcall events, including the report sent to the server.
     */
    public static final String type_rollcall_timeout = "rollcall_timeout";
    public static final String type_rollcall_auth_toserver = "rollcall_auth_toserver";
    public static final String type_rollcall_sys_takephone = "rollcall_sys_takephone";

    /**
     * Camera events from the countdown to the success or error of taking the photo.
     */
    public static final String type_camera_countDown = "camera_countDown";
    public static final String type_camera_takphone_action = "camera_takphone_action";
    public static final String type_camera_takphone_success = "camera_takphone_success";
    public static final String type_camera_takphone_err = "camera_takphone_err";

    /**
     * Playback states of the player.
     */
    public static final String type_player_playing = "player_playing";
    public static final String type_player_pause = "player_pause";
    public static final String type_player_finish = "player_finish";

    /**
     * Connection state of the MQTT link.
     */
    public static final String type_mqtt_connectSuccess = "mqtt_connectSuccess";
    public static final String type_mqtt_connectionLost = "mqtt_connectionLost";

    /**
     * The server values record requests and answers; the ones ending in a colon are meant to be
     * followed by the URL or data.
     */
    public static final String type_server_to_server_url = "server_to_server_url";
    public static final String type_server_from_server_url = "server_from_server_url";
    public static final String type_server_from_server_data = "server_from_server_data:";
    /**
     * Values are stored as written, so renaming one leaves rows already written with the old text.
     */
    public static final String type_err_catch_server = "err_catch_server:";
}
