/*
 * Integer codes for the feature an attachment screen was opened from, such as requests, tasks,
 * forum, chat, learning or meetings. Every value is distinct, but the set is not contiguous (2, 4,
 * 8 and 10 to 24), so checks must compare exact codes rather than ranges.
 */
package com.cms.peixun.attachment;

public class IntentType {
    /**
     * Request请求协助
     */
    public static final int INTENT_FROM_REQUEST = 4;
    /**
     * 回复协助请求
     */
    public static final int INTENT_FROM_REQUEST_REPLY = 10;
    /**
     * 修改协助请求
     */
    public static final int INTENT_FROM_REQUEST_MODIFY = 12;
    /**
     * 协同工作——任务
     */
    public static final int INTENT_FROM_TASK = 2;
    /**
     * 回复协同工作——任务
     */
    public static final int INTENT_FROM_TASK_REPLY = 11;
    /**
     * 修改协同工作——任务
     */
    public static final int INTENT_FROM_TASK_MODIFY = 13;

    /** 账号信息 */
    public static final int INTENT_FROM_ACCOUMENT = 8;

    /**
     * 论坛
     */
    public static final int INTENT_FROM_FORUM = 14;

    /**帮助/  *寻求帮助*/
    public static final int INTENT_FROM_SEEK_HELP = 15;

    /**
     * Code 16 is one-to-one chat; group chat uses 17, just below.
     */
    public static final int INTENT_FROM_CHAT_SINGLE = 16;
    /**
     * 群聊
     */
    public static final int INTENT_FROM_CHAT_MUTILE = 17;
    /** 学习规则 */
    public static final int INTENT_FROM_LEARN = 18;

    /**加入协会 */
    public static final int INTENT_FROM_ASSOCIATION = 19;
    /**
     * 回应：问题解答
     */
    public static final int INTENT_FROM_RESPONSEVE = 20;
    /**
     * 公告
     */
    public static final int INTENT_FROM_ANNOUNCEMENT = 21;
    /**
     * 海底捞收藏
     */
    public static final int INTENT_FROM_SEA_COLLECTION = 22;
    /**选择班级 */
    public static final int INTENT_FROM_SUBJECT = 23;
    /**
     * 会议
     */
    public static final int INTENT_FROM_MEETING = 24;
}
