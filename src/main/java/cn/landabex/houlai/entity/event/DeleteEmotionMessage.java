/*
 * Carries the deleted emotion object itself, set once in the constructor and left public for
 * subscribers to read.
 */
package cn.landabex.houlai.entity.event;

import cn.landabex.houlai.entity.db.EmotionInfo;

/**
 * Posted when an emotion is deleted.
 */
public class DeleteEmotionMessage {
    public EmotionInfo emotionInfo;

    public DeleteEmotionMessage(EmotionInfo emotionInfo) {
        this.emotionInfo = emotionInfo;
    }
}
