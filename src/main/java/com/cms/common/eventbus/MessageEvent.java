package com.cms.common.eventbus;

/**
 * EventBus event carrying a text message between screens (chat, plans, courses).
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
