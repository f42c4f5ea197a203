package cn.landabex.houlai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.notice.SpanUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.entity.json.msg.MyMessageInfo;
import cn.landabex.houlai.entity.json.msg.Sender;

import com.easemob.util.DateUtils;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private List<MyMessageInfo> messages;
    private LayoutInflater inflater;

    private ConfirmListener listener;

    private String addFriendMsg;
    String addFriendConfirm;
    String commentMsg;
    String exchangeMsg;


    public MessageListAdapter(Context context, List<MyMessageInfo> messages, LayoutInflater inflater) {
        this.context = context;
        this.messages = messages;
        this.inflater = inflater;

        addFriendMsg = this.context.getResources().getString(R.string.message_center_msg_notice_add_friend_msg);
        commentMsg = this.context.getResources().getString(R.string.message_center_msg_notice_comment_msg1);
        exchangeMsg = this.context.getResources().getString(R.string.message_center_msg_notice_exchange_msg);
        addFriendConfirm = this.context.getResources().getString(R.string.message_center_msg_notice_add_friend_confirm);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder = null;

        if (convertView == null) {
            itemView = inflater.inflate(R.layout.activity_message_list_item, parent, false);
            holder = new ViewHolder(itemView);
        } else {
            itemView = convertView;
            holder = (ViewHolder)itemView.getTag();
        }

        MyMessageInfo message = messages.get(position);
        int type = message.getType();
        String sourceContent = message.getContent();
        String username = "";
        Sender sender = message.getSender();
        if (sender != null) {
            username = sender.getUsername();
        }

        holder.confirmButton.setTag(message);
        holder.stateImage.setImageResource(SpanUtils.messageIconForType(type));
        holder.confirmButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        if (message.getCreated_at() > 0) {
            holder.timeText.setText(DateUtils.getTimestampString(cn.landabex.houlai.common.utils.time.DateUtils.unixSecondsToDate(message.getCreated_at())));
        } else {
            holder.timeText.setText("");
        }

        if (message.getStatus() == 1) {
            holder.readStateText.setVisibility(View.VISIBLE);
        } else {
            holder.readStateText.setVisibility(View.GONE);
        }

        switch (type) {
            case 0:
                holder.contentText.setText(sourceContent);
                break;
            case 1:
                String addFriendContent = String.format(addFriendMsg, username);
                holder.contentText.setText(SpanUtils.highlightKeyword(1, username, context, addFriendContent));
                break;
            case 4:
                holder.contentText.setText(exchangeMsg);
                break;
            case 3:
                String commentContent = String.format(commentMsg, username);
                holder.contentText.setText(SpanUtils.highlightKeyword(1, username, context, commentContent));
                break;
            case 5:
                String confirmFriendContent = String.format(addFriendConfirm, username);
                holder.contentText.setText(SpanUtils.highlightKeyword(1, username, context, confirmFriendContent));
                break;
            default:
                holder.contentText.setText("");
                break;
        }

        return itemView;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(MyMessageInfo info);
    }

    class ViewHolder implements View.OnClickListener {
        ImageView stateImage;
        TextView contentText;
        Button confirmButton;
        TextView timeText;
        TextView readStateText;

        public ViewHolder(View root) {
            stateImage = (ImageView)root.findViewById(R.id.messageStateImage);
            contentText = (TextView)root.findViewById(R.id.messageContent);
            confirmButton = (Button)root.findViewById(R.id.addConfirmButton);
            timeText = (TextView)root.findViewById(R.id.timeLabel);
            readStateText = (TextView)root.findViewById(R.id.readState);
            confirmButton.setOnClickListener(this);

            root.setTag(this);
        }

        @Override
        public void onClick(View v) {
            ClickUtils.suppressClickBriefly(v);

            switch (v.getId()) {
                case R.id.addConfirmButton:
                    MyMessageInfo message = (MyMessageInfo)v.getTag();
                    MessageListAdapter.this.listener.onConfirm(message);
                    break;
            }
        }
    }
}
