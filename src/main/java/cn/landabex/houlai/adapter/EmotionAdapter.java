/*
 * Binds a list of EmotionInfo records to items that show the keyword, the emotion image, a face
 * icon picked by type, an upload state badge and a gender badge for an exchanged emotion. The
 * image source depends on the image name: a drawable resource, a local file or a remote host.
 * Holders cached on each item view's tag let recycled items skip the view lookups.
 */
package cn.landabex.houlai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.UserInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class EmotionAdapter extends BaseAdapter {

    /**
     * 数据
     */
    private ArrayList<EmotionInfo> emotions;
    /**
     * 大小表情图标数组
     */
    private int[] bigFaceTypes;
    private int[] smallFaceTypes;

    /**
     * Screen width minus the card width, split five ways; a 1080 px screen and an 80 px card give
     * 200 px.
     */
    private int itemWidth;
    /**
     * item左侧margin
     */
    private int itemLeftMargin;
    /**
     * ListView填充器
     */
    private LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions emptyImageOptions;

    public EmotionAdapter(Context context, ArrayList<EmotionInfo> emotions) {
        inflater = LayoutInflater.from(context);
        this.emotions = emotions;
        // Face icon ids come from array resources; getView indexes bigFaceTypes by emotion type.
        bigFaceTypes = ResourceUtils.getResourceIds(context, R.array.list_big_faceTypes, 5);
        smallFaceTypes = ResourceUtils.getResourceIds(context, R.array.list_small_faceTypes, 5);
        emptyImageOptions = DisplayOptionsUtils.createOptions(R.drawable.image_empty);

        float emotionMain_ohCard_width = ResourceUtils.getDimension(context, R.dimen.emotionMain_ohCard_width);
        int screenWidth = DensityUtils.getScreenSize(context).x;
        itemLeftMargin = (int) ResourceUtils.getDimension(context, R.dimen.emotionMain_item_mLeft);
        itemWidth = (int) ((screenWidth - emotionMain_ohCard_width) / 5);
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's own id, not its position.
        return emotions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmotionViewHolder holder;
        if (null == convertView) {
            holder = new EmotionViewHolder();
            // Inflating against the parent without attaching it lets the item's layout params
            // resolve while the list adds the view itself.
            convertView = inflater.inflate(R.layout.activity_emotion_main_item, parent, false);

            holder.emotionFace = (ImageView) convertView.findViewById(R.id.emotionFace);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.stateImage);
            holder.emotionImage = (ImageView) convertView.findViewById(R.id.emotionImage);
            holder.exchangeFace = (ImageView) convertView.findViewById(R.id.exchangeFace);
            holder.emotionWord = (TextView) convertView.findViewById(R.id.emotionWord);
            // The holder is stored as the tag, so recycled items skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (EmotionViewHolder) convertView.getTag();
        }

        final EmotionInfo emotion = emotions.get(position);
        holder.emotionWord.setText(emotion.getKeyword());

        String emotionImage = emotion.getImage();

        // Names default to the remote host prefix. A name containing system maps to a drawable
        // resource id through EmotionImageUtils, and one containing CROP_ maps to a file under
        // AppConfig.LOCAL_IMAGE_DIR. A null name keeps the remote form.
        String emotionImageUrl = "http://img.cdn.example/" + emotionImage;

        if (emotionImage != null && emotionImage.contains("system")) {
            emotionImageUrl = ImageDownloader.Scheme.DRAWABLE.wrap(EmotionImageUtils.getResId(convertView.getContext(), emotionImage) + "");
        } else if (emotionImage != null && emotionImage.contains("CROP_"))
            emotionImageUrl = ImageDownloader.Scheme.FILE.wrap(AppConfig.LOCAL_IMAGE_DIR + emotionImage);
        imageLoader.displayImage(emotionImageUrl, holder.emotionImage, emptyImageOptions, null);

        // 设置小图标
        holder.emotionFace.setImageResource(bigFaceTypes[2 - emotion.getType()]);


        // 切换状态
        switch (emotion.getLocalState()) {
            case 1: // 上传中
                holder.emotionFace.setVisibility(View.GONE);
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.emotion_list_state_uploading);

                break;
            case 3:      // 失败
                holder.emotionFace.setVisibility(View.GONE);
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.emotion_list_state_upload_fail);

                break;
            case 2:  // 已成功上传
                holder.emotionFace.setVisibility(View.VISIBLE);
                holder.stateImage.setVisibility(View.GONE);

                break;
            case 0:      // 未上传
                holder.emotionFace.setVisibility(View.VISIBLE);

                if (emotion.getExchange() == null) {
                    holder.stateImage.setVisibility(View.GONE);
                } else {
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.drawable.emotion_list_state_connect);
                }
                break;
            default:

                break;
        }

        // 设置性别
        if (emotion.getExchange() != null && !emotion.isFriend()) {
            if (emotion.getExchangeEmotion() != null) {
                UserInfo user = emotion.getExchangeEmotion().getUserInfo();
                if (user != null) {
                    holder.exchangeFace.setVisibility(View.VISIBLE);
                    if (user.getGender() == 1) {
                        holder.exchangeFace.setImageResource(R.drawable.emotion_item_male);
                    } else {
                        holder.exchangeFace.setImageResource(R.drawable.emotion_item_female);
                    }
                } else {
                    holder.exchangeFace.setVisibility(View.GONE);
                }
            } else {
                holder.exchangeFace.setVisibility(View.GONE);
            }

        } else {
            holder.exchangeFace.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 情绪 view holder
     */
    class EmotionViewHolder {
        ImageView emotionFace;
        ImageView stateImage;
        ImageView exchangeFace;
        ImageView emotionImage;
        TextView emotionWord;
    }

}
