/*
 * Shows one chat conversation in a ListView, one row per message, and drives sending, read
 * receipts and delivery marks. The flow is fixed: bindConversation resolves the conversation,
 * reloadMessages copies its messages into an array, and getView binds each row from that array.
 * The scroll methods then select rows through the ListView that ListViewProvider supplies. Send
 * and download callbacks from the chat SDK move back onto the UI thread and call
 * notifyDataSetChanged, so each row is drawn again from the message's new status. Every row is
 * built from a text layout, and only text messages get their body and send status bound.
 */
package cn.landabex.houlai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.emchat.chat.AlertDialog;
import cn.landabex.houlai.emchat.utils.SmileUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;

@EBean
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Must be an Activity: bindConversation casts it, and the resend dialog, toasts and UI-thread
     * hops all go through that activity.
     */
    private Context context;
    private String conversationId;
    private EMConversation conversation;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * True only while reloadMessages runs; refreshIfReady checks it and starts no reload while it
     * is set.
     */
    boolean refreshing;
    private ListViewProvider listViewProvider;

    /**
     * Snapshot taken by reloadMessages. It stays null until the first reload, and getCount and
     * getMessageAt treat null as an empty list.
     */
    EMMessage[] messages = null;

    private Map<String, Timer> pendingTimers = new Hashtable<String, Timer>();

    private static final String MSG_KEY = "msg";

    /**
     * View type ids run from 0 to 15, which is why getViewTypeCount returns 16.
     */
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_TXT_SENT = 1;
    private static final int VIEW_TYPE_IMAGE_SENT = 2;
    private static final int VIEW_TYPE_LOCATION_SENT = 3;
    private static final int VIEW_TYPE_LOCATION_RECEIVED = 4;
    private static final int VIEW_TYPE_IMAGE_RECEIVED = 5;
    private static final int VIEW_TYPE_VOICE_SENT = 6;
    private static final int VIEW_TYPE_VOICE_RECEIVED = 7;
    private static final int VIEW_TYPE_VIDEO_SENT = 8;
    private static final int VIEW_TYPE_VIDEO_RECEIVED = 9;
    private static final int VIEW_TYPE_FILE_SENT = 10;
    private static final int VIEW_TYPE_FILE_RECEIVED = 11;
    private static final int VIEW_TYPE_VOICE_CALL_SENT = 12;
    private static final int VIEW_TYPE_VOICE_CALL_RECEIVED = 13;
    private static final int VIEW_TYPE_VIDEO_CALL_SENT = 14;
    private static final int VIEW_TYPE_VIDEO_CALL_RECEIVED = 15;

    public static final String IMAGE_PATH_PREFIX = "chat/image/";
    public static final String AUDIO_PATH_PREFIX = "chat/audio/";
    public static final String VIDEO_PATH_PREFIX = "chat/video";

    /**
     * Only stores the context. bindConversation must run before any reload or getView, because it
     * sets the inflater, the activity and the conversation.
     */
    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    /**
     * Looks up the conversation by id in the chat manager. The cast to Activity fails if the
     * context is not one.
     */
    public void bindConversation(String conversationId) {
        this.conversationId = conversationId;
        inflater = LayoutInflater.from(context);
        activity = (Activity) context;
        conversation = EMChatManager.getInstance().getConversation(conversationId);
    }

    /**
     * Replaces the snapshot with the conversation's current messages and notifies the list, which
     * then rebinds every visible row through getView.
     */
    @UiThread(propagation = Propagation.ENQUEUE)
    public void reloadMessages() {
        refreshing = true;
        // update the Adapter
        messages = this.conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
        for (int i = 0; i < messages.length; i++) {
            conversation.getMessage(i);
        }
        notifyDataSetChanged();
        refreshing = false;
    }

    /**
     * Selects the last row; for example, with 12 messages it selects position 11, and an empty
     * list does nothing. A ListViewProvider must be set and at least one reload must have run, so
     * that messages is not null.
     */
    @UiThread(propagation = Propagation.ENQUEUE)
    public void scrollToBottom() {
        final ListView listView = listViewProvider.getActureListView();
        if (messages.length > 0) {
            listView.setSelection(messages.length - 1);
        }
    }

    @UiThread(propagation = Propagation.ENQUEUE)
    public void scrollToPosition(int position) {
        final ListView listView = listViewProvider.getActureListView();
        listView.setSelection(position);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    /**
     * Does no reload while one is running, or before bindConversation has set the conversation.
     */
    public void refreshIfReady() {
        if (!refreshing && conversation != null)
            reloadMessages();
    }

    /**
     * The reload must come first so the scroll sees the new message count. When both calls are
     * posted to a queue, the queue keeps that order.
     */
    public void reloadAndScrollToBottom() {
        reloadMessages();
        scrollToBottom();
    }

    public void reloadAndScrollTo(int position) {
        reloadMessages();
        scrollToPosition(position);
    }

    /**
     * Returns null when no snapshot exists yet or the position is at or past its end.
     */
    public EMMessage getMessageAt(int position) {
        return messages == null || position >= messages.length ? null : messages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views. getView fills the first five only for text rows, and fills
     * ackText and deliveredText on each bind of a sent one-to-one message.
     */
    public static class MessageViewHolder {
        TextView userId;
        ImageView userHead;
        ProgressBar sendingProgress;
        ImageView statusIcon;
        ImageView voiceIcon;
        TextView contentText;
        TextView durationText;
        ImageView imageContent;
        LinearLayout locationLayout;
        TextView sizeText;
        TextView nameText;
        TextView timeText;
        TextView detailText;
        LinearLayout fileLayout;
        ImageView fileIcon;
        TextView ackText;
        TextView deliveredText;
    }

    @Override
    public int getViewTypeCount() {
        return 16;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type and direction to a constant. A text message flagged is_voice_call or
        // is_video_call gets a call type, other text gets 0 or 1, and image, location, voice,
        // video and file messages each get their own pair; a received image gives 5. A missing
        // message or any other type gives -1.
        int viewType = VIEW_TYPE_DEFAULT;
        EMMessage message = getMessageAt(position);
        if (message == null) {
            return -1;
        }
        if (message.getType() == Type.TXT) {
            if (message.getBooleanAttribute("is_voice_call", false))
                viewType = message.direct == Direct.RECEIVE ? VIEW_TYPE_VOICE_CALL_RECEIVED : VIEW_TYPE_VOICE_CALL_SENT;
            else if (message.getBooleanAttribute("is_video_call", false))
                viewType = message.direct == Direct.RECEIVE ? VIEW_TYPE_VIDEO_CALL_RECEIVED : VIEW_TYPE_VIDEO_CALL_SENT;
            else
                viewType = message.direct == Direct.RECEIVE ? VIEW_TYPE_DEFAULT : VIEW_TYPE_TXT_SENT;
        } else {
            viewType = message.getType() == Type.IMAGE ? (message.direct == Direct.RECEIVE ? VIEW_TYPE_IMAGE_RECEIVED
                    : VIEW_TYPE_IMAGE_SENT) : message.getType() == Type.LOCATION ? (message.direct == Direct.RECEIVE ? VIEW_TYPE_LOCATION_RECEIVED
                    : VIEW_TYPE_LOCATION_SENT)
                    : message.getType() == Type.VOICE ? (message.direct == Direct.RECEIVE ? VIEW_TYPE_VOICE_RECEIVED
                    : VIEW_TYPE_VOICE_SENT) :
                    message.getType() == Type.VIDEO ? (message.direct == Direct.RECEIVE ? VIEW_TYPE_VIDEO_RECEIVED
                            : VIEW_TYPE_VIDEO_SENT) : message.getType() == Type.FILE ? (message.direct == Direct.RECEIVE ? VIEW_TYPE_FILE_RECEIVED
                    : VIEW_TYPE_FILE_SENT)
                            : -1;

        }

        return viewType;
    }

    /**
     * Every message type falls to the default branch, so each row is inflated from the received or
     * sent text layout by direction alone. The position argument is not read.
     */
    private View createRowView(EMMessage message, int position) {

        // 根据消息type显示item
        switch (message.getType()) {
            default:
                // 默认txt
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_message, null) : inflater.inflate(
                        R.layout.row_sent_message, null);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds the message at this position: reuses or builds the holder, updates receipt marks
        // or sends a read receipt, fills the text body, wires the resend prompt and decides
        // whether to show a timestamp.
        final EMMessage message = getMessageAt(position);
        ChatType chatType = message.getChatType();
        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = createRowView(message, position);
            // Holder views are looked up only for text messages. Any exception during the lookup
            // is caught and ignored, and those fields stay null.
            if (message.getType() == Type.TXT) {
                try {
                    holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                } catch (Exception e) {
                }

            }

            // The holder rides on the view's tag, so a recycled convertView skips these lookups.
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Receipt marks apply only to one-to-one messages this user sent. Acked shows the ack
        // label and hides the delivered label; otherwise the delivered label shows only if the
        // message reached the peer.
        if (message.direct == Direct.SEND && chatType != ChatType.GroupChat) {
            // These two views are looked up on every bind because the holder is built without
            // them.
            holder.ackText = (TextView) convertView.findViewById(R.id.tv_ack);
            holder.deliveredText = (TextView) convertView.findViewById(R.id.tv_delivered);
            if (holder.ackText != null) {
                if (message.isAcked) {
                    if (holder.deliveredText != null) {
                        holder.deliveredText.setVisibility(View.INVISIBLE);
                    }
                    holder.ackText.setVisibility(View.VISIBLE);
                } else {

                    holder.ackText.setVisibility(View.INVISIBLE);
                    if (holder.deliveredText != null) {
                        // 显示是否对方已接收到消息
                        if (message.isDelivered) {
                            holder.deliveredText.setVisibility(View.VISIBLE);
                        } else {
                            holder.deliveredText.setVisibility(View.INVISIBLE);
                        }
                    }

                }

            }
        } else {
            // This branch also covers sent group messages. The inner check limits the read receipt
            // to received one-to-one text or location messages that are not flagged as voice
            // calls.
            if (message.getType() == Type.TXT || message.getType() == Type.LOCATION) {
                // message receiver area flag: if has send read-ack to sender
                if(!message.isAcked && chatType != ChatType.GroupChat && !message.getBooleanAttribute("is_voice_call",false)){
                    try {
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                        // Setting the flag after a successful call stops later rebinds from
                        // sending the receipt again. If the call throws, the flag stays false and
                        // the next bind tries again.
                        message.isAcked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        switch (message.getType()) {

            case TXT: // 文本消息
                bindTextMessage(message, holder, position);
                break;
            default:
                break;
        }

        // Tapping the status icon of a sent text message opens the confirm dialog for a result
        // with request code 5. The position extra lets the result handler find which message to
        // resend.
        if (message.direct == Direct.SEND) {
            convertView.findViewById(R.id.msg_status).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, AlertDialog.class);
                            intent.putExtra(MSG_KEY, activity.getString(R.string.confirm_resend));
                            intent.putExtra("title", activity.getString(R.string.resend));
                            intent.putExtra("cancel", true);
                            intent.putExtra("position", position);
                            if (message.getType() == Type.TXT) {
                                activity.startActivityForResult(intent, 5);
                                activity.overridePendingTransition(R.anim.zoom_in, R.anim.out_state);
                            }
                        }
                    }
            );
        }

        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);

        // The first row always shows its time. Later rows hide it when DateUtils judges it close
        // enough to the previous message's time.
        if (position == 0) {
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            EMMessage prevMessage = getMessageAt(position - 1);
            // hide the timestamp when the previous message is close in time
            if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp
                        .setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    /**
     * Renders the body through SmileUtils so emoticon codes become images. For sent messages it
     * then sets the spinner and failure icon from the send status.
     */
    private void bindTextMessage(final EMMessage message, final MessageViewHolder holder, final int position) {
        TextMessageBody txtBody;

        txtBody = (TextMessageBody) message.getBody();


        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
        // 设置内容
        holder.contentText.setText(span, TextView.BufferType.SPANNABLE);

        if (message.direct == Direct.SEND) {
            switch (message.status) {
                case SUCCESS:
                    holder.sendingProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.sendingProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                // Any status other than these three starts the send from here, so binding the row
                // is what sends such a message.
                default:
                    sendMessage(message, holder);
            }
        }

    }

    /**
     * Shows the spinner and sends asynchronously. Success and error both go to onSendFinished,
     * which rebinds the list so bindTextMessage draws the row from the new status. Progress
     * reports are ignored.
     */
    public void sendMessage(final EMMessage message, final MessageViewHolder holder) {
        holder.statusIcon.setVisibility(View.GONE);
        holder.sendingProgress.setVisibility(View.VISIBLE);

        // 调用sdk发送异步发送消息
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {

                onSendFinished(message, holder);
            }

            @Override
            public void onError(int code, String error) {

                onSendFinished(message, holder);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

        });
    }

    /**
     * 图片消息状态监听
     */
    private void showImageDownloadProgress(final EMMessage message, final MessageViewHolder holder) {

        // Shows the spinner and percentage text and registers a download callback on the file
        // body. On success it hides both for image messages and refreshes the list, and each
        // progress report writes, for example, 45 as 45%. Errors change nothing.
        System.err.println("!!! show download image progress");

        final FileMessageBody imgBody = (FileMessageBody) message.getBody();
        if (holder.sendingProgress != null) {
            holder.sendingProgress.setVisibility(View.VISIBLE);
        }
        if (holder.contentText != null) {
            holder.contentText.setVisibility(View.VISIBLE);
        }

        imgBody.setDownloadCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                // Callbacks are moved onto the UI thread with runOnUiThread because views may only
                // be changed there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.getType() == Type.IMAGE) {
                            holder.sendingProgress.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                        }

                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(final int progress, String status) {
                if (message.getType() == Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.contentText.setText(progress + "%");
                        }
                    });
                }

            }

        });
    }


    /**
     * Sends an image message, starting the percentage text at 0%. Progress updates the text,
     * success hides the spinner and text, and an error also shows the failure icon and a short
     * toast. Unlike sendMessage, it does not refresh the list.
     */
    private void sendImageMessage(final EMMessage message, final MessageViewHolder holder) {
        try {
            holder.statusIcon.setVisibility(View.GONE);
            holder.sendingProgress.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText("0%");

            // 调用sdk发送异步发送消息
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.d("msg", "send image message successfully");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.sendingProgress.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onError(int code, String message) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.sendingProgress.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            Toast.makeText(activity,
                                    activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.contentText.setText(progress + "%");
                        }
                    });
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread. It hides the text for video messages, shows a long toast when the
     * status ended as FAIL, then notifies the list so the row is drawn again.
     */
    private void onSendFinished(final EMMessage message, final MessageViewHolder holder) {

        ChatMessageAdapter.this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.getType() == Type.VIDEO) {
                    holder.contentText.setVisibility(View.GONE);
                }
                if (message.status == Status.FAIL) {

                    Toast.makeText(ChatMessageAdapter.this.activity,
                            ChatMessageAdapter.this.activity.getString(R.string.send_fail) + ChatMessageAdapter.this.activity.getString(R.string.connect_failuer_toast),
                            Toast.LENGTH_LONG).show();
                }
                notifyDataSetChanged();
            }
        });

    }

    public void setListViewProvider(ListViewProvider listViewProvider) {
        this.listViewProvider = listViewProvider;
    }

    /**
     * Supplies the ListView that the scroll methods act on; set it with setListViewProvider before
     * any scroll.
     */
    public static interface ListViewProvider {
        public ListView getActureListView();
    }

}
