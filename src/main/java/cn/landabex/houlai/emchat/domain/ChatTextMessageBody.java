/*
 * Text message body that also carries a nullable Long emotion id, set after construction through
 * setToEmotionId.
 */
package cn.landabex.houlai.emchat.domain;

import com.easemob.chat.TextMessageBody;

/**
 * Text body that also names the partner's emotion the chat is about.
 */
public class ChatTextMessageBody extends TextMessageBody {

    private Long toEmotionId;

    public ChatTextMessageBody(String message) {
        super(message);
    }

    public void setToEmotionId(Long toEmotionId) {
        this.toEmotionId = toEmotionId;
    }
}
