/*
 * Declares a chat model that adds nothing to EmChatModel.
 */
package cn.landabex.houlai.activity.chat;

import cn.landabex.houlai.emchat.model.EmChatModel;

public class ChatModel extends EmChatModel
{

}
