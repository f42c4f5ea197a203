/*
 * Binds FriendInfo records to list rows that show the friend's name, an avatar taken from the
 * latest emotion image, a badge for new content, an unread count, and a preview and time for the
 * conversation's last message. Tapping an avatar reports the row position to an
 * OnFriendClickListener. The position travels in the avatar view's tag and onClick parses it back.
 * Each holder attaches itself to its row view when it is built.
 */
package cn.landabex.houlai.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.emchat.utils.SmileUtils;
import cn.landabex.houlai.entity.json.msg.FriendInfo;

import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

public class FriendListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 数据
     */
    private ArrayList<FriendInfo> friends;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;
    /**
     * ListView填充器
     */
    private LayoutInflater inflater;

    private OnFriendClickListener itemClickListener;
    /**
     * 38 dp converted to pixels; at density 3 that is 114 px.
     */
    private ImageSize avatarSize;

    public FriendListAdapter(Context context, ArrayList<FriendInfo> friends) {
        inflater = LayoutInflater.from(context);
        this.friends = friends;
        imageOptions = DisplayOptionsUtils.getDefaultOptions();
        int size = DensityUtils.dip2px(context, 38.0F);
        avatarSize = new ImageSize(size, size);

    }

    public void refresh() {

    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.fragment_friend_list_item, parent, false);
            // The holder's constructor sets itself as the row's tag, so the recycled branch can
            // read it back.
            holder = new FriendViewHolder(convertView);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // Stored as a string and re-read in onClick. It is rewritten on every bind because a
        // recycled view may have served another position.
        holder.avatarImage.setTag(String.valueOf(position));
        holder.avatarImage.setOnClickListener(this);

        FriendInfo info = friends.get(position);

        // Rows with no user show a fixed placeholder name.
        if (info.getUser() != null) {
            String username = info.getUser().getUsername();
            holder.userName.setText(username);
        } else {
            holder.userName.setText("未知的用户");
        }


        if (info.getLatest() != null) {
            String url = info.getLatest().getImage();
            if (!TextUtils.isEmpty(url)) {
                String avatarUrl;
                // The latest emotion image name serves as the avatar. A name containing system
                // becomes a drawable resource id; any other name is fetched from the remote host
                // prefix.
                avatarUrl = "http://img.cdn.example/" + url;
                if (url.contains("system")) {
                    avatarUrl = ImageDownloader.Scheme.DRAWABLE.wrap(EmotionImageUtils.getResId(convertView.getContext(), url) + "");
                }
                imageLoader.displayImage(avatarUrl, holder.avatarImage, imageOptions, null);
            } else {
                // Cancelling the pending load and clearing the image keep a recycled row from
                // showing the previous friend's avatar.
                imageLoader.cancelDisplayTask(holder.avatarImage);
                holder.avatarImage.setImageDrawable(null);
            }

        } else {
            imageLoader.cancelDisplayTask(holder.avatarImage);
            holder.avatarImage.setImageDrawable(null);
        }

        // Both branches set the badge's visibility, so a reused row never keeps the old state.
        if (info.isUpdated()) {
            holder.newMessageBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newMessageBadge.setVisibility(View.GONE);
        }

        EMConversation conversation = info.getConversation();
        if (conversation != null) {
            int unread = conversation.getUnreadMsgCount();
            // Zero hides the counter, and counts above 99 are capped in the text: 150 shows 99+
            // and 7 shows 7.
            if (unread == 0) {
                holder.unreadCount.setVisibility(View.GONE);
            } else {
                holder.unreadCount.setVisibility(View.VISIBLE);
                String unreadText = unread > 99 ? "99+" : String.valueOf(unread);
                holder.unreadCount.setText(unreadText);
            }

            // Assumes the conversation has a last message. Only a text message is previewed; an
            // image or voice message leaves the preview empty.
            if (conversation.getLastMessage().getBody() instanceof TextMessageBody) {
                TextMessageBody message = (TextMessageBody) conversation.getLastMessage().getBody();
                Spannable span = SmileUtils.getSmiledText(convertView.getContext(), message.getMessage());
                holder.lastMessage.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                holder.lastMessage.setText("");
            }
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateUtils.getTimestampString(new Date(conversation.getLastMessage().getMsgTime())));
        } else {
            holder.timeText.setVisibility(View.GONE);
            holder.unreadCount.setVisibility(View.GONE);
            holder.lastMessage.setText("");
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Parses the position back from the tag. Clicks are dropped when no listener is set.
        int pos = Integer.valueOf(v.getTag().toString());
        if (itemClickListener != null) {
            itemClickListener.onFriendClick(pos);
        }
    }

    public void setOnFriendClickListener(OnFriendClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the adapter position of the tapped avatar; getItem maps it back to the record.
     */
    public static interface OnFriendClickListener {
        public void onFriendClick(int position);
    }

    class FriendViewHolder {
        ImageView avatarImage;
        ImageView newMessageBadge;
        TextView userName;
        TextView timeText;
        TextView unreadCount;
        TextView lastMessage;


        public FriendViewHolder(View view) {
            userName = (TextView) view.findViewById(R.id.userName);
            avatarImage = (ImageView) view.findViewById(R.id.emotionImage);
            lastMessage = (TextView) view.findViewById(R.id.lastMessage);
            unreadCount = (TextView) view.findViewById(R.id.unread);
            newMessageBadge = (ImageView) view.findViewById(R.id.topNewMessage);
            timeText = (TextView) view.findViewById(R.id.timeTv);
            view.setTag(this);
        }
    }

}
