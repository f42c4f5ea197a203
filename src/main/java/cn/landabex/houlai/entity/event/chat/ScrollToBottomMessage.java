package cn.landabex.houlai.entity.event.chat;

/**
 * Posted when the chat list scrolls down: the header pictures grow back.
 */
public class ScrollToBottomMessage {
}
