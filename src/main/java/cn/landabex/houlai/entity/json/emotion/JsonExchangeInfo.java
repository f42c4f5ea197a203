/*
 * Pairs the exchanged emotion with its owner as two nested JSON objects; either may be null when
 * the reply leaves it out, and nothing here converts them to rows.
 */
package cn.landabex.houlai.entity.json.emotion;

import cn.landabex.houlai.entity.json.user.UserRetInfo;

/**
 * The emotion an emotion was exchanged with, and its owner.
 */
public class JsonExchangeInfo {

    private JsonEmotionInfo emotion;
    private UserRetInfo user;

    public JsonEmotionInfo getEmotion() {
        return emotion;
    }

    public void setEmotion(JsonEmotionInfo emotion) {
        this.emotion = emotion;
    }

    public UserRetInfo getUser() {
        return user;
    }

    public void setUser(UserRetInfo user) {
        this.user = user;
    }
}
