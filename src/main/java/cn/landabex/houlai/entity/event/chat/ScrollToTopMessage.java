package cn.landabex.houlai.entity.event.chat;

/**
 * Posted when the chat list scrolls up: the header pictures shrink.
 */
public class ScrollToTopMessage {
}
