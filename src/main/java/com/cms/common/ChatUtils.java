/*
 * Turns raw chat text into the string shown to the user. The text is split on "||", and when its
 * first field holds the "@@.@@" marker, the tag in that field picks which later field, or which
 * built-in sentence, is shown; otherwise the raw text is returned. The two getChatMessage
 * overloads apply this to live messages and stored records and share isSpecialMessage, while the
 * remaining helpers test a tag string on their own.
 */
package com.cms.common;

import com.cms.bean.chat.MessagesEntity;
import com.cms.peixun.bean.chat.MessageRecordEntity;

public class ChatUtils {
    public static String getChatMessage(MessagesEntity message, int mCurrentId) {
        String chatMessage = "";
        try {
            String string;
            String userMessage = message.Message;
            chatMessage = userMessage;
            // split takes a regex, so the pipes are escaped; "a||b||c" gives ["a", "b", "c"].
            String[] messageArray = userMessage.split("\\|\\|");
            if (messageArray.length > 0 && messageArray[0].indexOf("@@.@@") != -1) {
                if (isSpecialMessage(messageArray[0])) {
                    // Link tags show the fifth field and every other special tag shows the fourth.
                    if (messageArray.length > 3 && messageArray[0].indexOf("@@.@@Link") > -1) {
                        chatMessage = messageArray[4];
                    } else {
                        chatMessage = messageArray[3];
                    }
                } else if (messageArray[0].indexOf("@@.@@RecallMessage") > -1) {
                    // For a recall by someone else, the third field supplies the name placed
                    // before "撤回了一条信息"; the sender themselves sees "你撤回了一条信息".
                    string = mCurrentId != message.FromUser ? messageArray[2] + "撤回了一条信息" : "你撤回了一条信息";
                    chatMessage = string;
                } else if (messageArray[0].indexOf("@@.@@ShakeMessage") > -1) {
                    string = mCurrentId != message.FromUser ? message.RealName + "发送了一个窗口抖动。" : "你发送了一个窗口抖动。";
                    chatMessage = string;
                } else if (messageArray[0].indexOf("@@.@@Quote") > -1) {
                    chatMessage = messageArray[1];
                }
            }
        } catch (Exception exception) {
        }
        return chatMessage;
    }

    /**
     * Same parsing as the live-message overload but reads MessageText, and it has no separate
     * shake branch.
     */
    public static String getChatMessage(MessageRecordEntity recordEntity, int mCurrentId) {
        String chatMessage = "";
        try {
            String string;
            String userMessage = recordEntity.MessageText;
            chatMessage = userMessage;
            String[] messageArray = userMessage.split("\\|\\|");
            if (messageArray.length > 0 && messageArray[0].indexOf("@@.@@") != -1) {
                if (isSpecialMessage(messageArray[0])) {
                    if (messageArray.length > 3 && messageArray[0].indexOf("@@.@@Link") > -1) {
                        chatMessage = messageArray[4];
                    } else {
                        chatMessage = messageArray[3];
                    }
                } else if (messageArray[0].indexOf("@@.@@RecallMessage") > -1) {
                    // Example: "@@.@@RecallMessage||7||X" with Name "X" and mCurrentId 3 gives
                    // "X撤回了一条信息"; with mCurrentId 7, or a Name other than "X" and a RecordType
                    // other than 2, it gives the "you" sentence. A non-numeric second field throws
                    // and leaves the raw text.
                    if ((recordEntity.Name.equals(messageArray[2]) || recordEntity.RecordType == 2)
                            && mCurrentId != Integer.parseInt(messageArray[1])) {
                        string = messageArray[2] + "撤回了一条信息";
                    } else {
                        string = "你撤回了一条信息";
                    }
                    chatMessage = string;
                } else if (messageArray[0].indexOf("@@.@@Quote") > -1) {
                    chatMessage = messageArray[1];
                }
            }
        } catch (Exception exception) {
        }
        return chatMessage;
    }

    private static boolean isSpecialMessage(String message) {
        boolean isSpecial = false;
        if (message.contains("@@.@@DelGroup")
                || message.contains("@@.@@AddGroup")
                || message.contains("@@.@@DelGroupUser")
                || message.contains("@@.@@AddGroupUser")
                || message.contains("@@.@@Share")
                || message.contains("@@.@@EditGroup")
                || message.contains("@@.@@ShakeMessage")
                || message.contains("@@.@@Link")
                ||message.contains("@@.@@DeleteMessage")) {
            isSpecial = true;
        }
        return isSpecial;
    }

    /**
     * Same substring tests as isSpecialMessage, without Share, ShakeMessage and Link.
     */
    public static boolean isGroupMessage(String message) {
        return message.contains("@@.@@DelGroup")
                || message.contains("@@.@@AddGroup")
                || message.contains("@@.@@DelGroupUser")
                || message.contains("@@.@@AddGroupUser")
                || message.contains("@@.@@EditGroup")
                || message.contains("@@.@@DeleteMessage");
    }

    /**
     * Uses startsWith, unlike the contains checks above, so the tag must open the string.
     */
    public static boolean isTYPE_CALLBACK(String message) {
        return message.startsWith("@@.@@RecallMessage");
    }

    public static boolean isTYPE_ShakeMessage(String message) {
        return message.startsWith("@@.@@ShakeMessage");
    }
}
