/*
 * Both fields are public primitives, so any left unset read 0.
 */
package cn.landabex.houlai.entity.event;

/**
 * Posted for a notification; type 4 with pushEmotionId tells that the emotion was exchanged.
 */
public class NotifyNewMessage {
    public int type;
    public long pushEmotionId;
}
