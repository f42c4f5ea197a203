/*
 * Shows a preview card for an emotion, with its image, keyword, content text, a face icon for its
 * type and its creation date, and turns that card into the image that gets shared. init fills the
 * card from the emotionInfo argument and registers with EventBus; for the create or edit
 * confirmation types it opens the share menu right away. When a CreateShareStartMessage arrives on
 * the main thread, the card is captured from its drawing cache and saved as a share image and a
 * thumbnail, then CreateShareCompleteMessage is posted and the listener is told. The back button
 * and the back key both report onPreviewCancel.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.utils.file.ImageSaver;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.event.CreateShareCompleteMessage;
import cn.landabex.houlai.entity.event.CreateShareStartMessage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 分享选择
 */
@EFragment(R.layout.fragment_emotion_create_steptwo_share)
public class EmotionCreateSharePreViewFragment extends BaseFragment {
    public static final String FLAG = "preview";
    @ViewById(R.id.wordTv)
    TextView mWordTv;
    @ViewById(R.id.emotionWordTv)
    TextView mEmotionWordTv;
    @ViewById(R.id.scrollview)
    ScrollView mScrollView;
    @ViewById(R.id.shareFaceImage)
    ImageView mShareFaceImage;
    @ViewById(R.id.backButton)
    ImageButton mBackButton;
    /**
     * This layout is what gets captured as the shared bitmap.
     */
    @ViewById(R.id.ohCard)
    LinearLayout mOhCardLayout;
    @ViewById(R.id.saveButton)
    View mSaveButton;
    @ViewById(R.id.emotionImage)
    ImageView mEmotionImage;
    @ViewById(R.id.timeTv)
    TextView mTimeTv;
    /**
     * Set in onAttach from the host activity; it stays null if the cast fails.
     */
    private EmotionStepListener mListener;

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // Same outcome as onBackPressed.
        mListener.onPreviewCancel();
    }


    @Click(R.id.saveButton)
    public void onSaveButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        mListener.showShareMenu();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (EmotionStepListener) activity;

        } catch (Exception ex) {
            try {
                throw new Exception("请实现OnEmotionStepChangedListener接口");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @FragmentArg
    public EmotionInfo emotionInfo;
    @FragmentArg
    public int resIndex;


    /**
     * One of the TYPE_ constants; any value above TYPE_Preview opens the share menu as soon as
     * init runs.
     */
    @FragmentArg
    public int type;

    public static final int TYPE_Preview = 0;
    public static final int TYPE_Confirm_Create = 1;
    public static final int TYPE_Confirm_Edit = 2;

    //if not null, shown instead of the stored emotion image
    @FragmentArg
    public String imagePath;

    /**
     * The null check uses the emotionInfo argument, while the local file path is built from the
     * listener's getEmotion image; the remote fallback uses emotionInfo's image name.
     */
    @AfterViews
    public void init() {
        EmotionInfo emotion = mListener.getEmotion();
        if (emotionInfo == null) {
            showToastMessage("分享图片异常.");
            mListener.exit();
            return;
        }
        // Image names containing "system" refer to built-in images and are resolved to a drawable
        // resource through an index lookup.
        if (!emotionInfo.getImage().contains("system")) {
            String url = AppConfig.EMOTION_IMAGE_DIR + emotion.getImage();
            if (imagePath != null)
                url = imagePath;

            File file = new File(url);
            // An existing local file is decoded directly, and an IOException leaves the image
            // empty. A missing file falls back to loading by image name through ImageLoader.
            if (file.exists()) {
                try {
                    Bitmap bitmap = ImageSaver.loadBitmap(url);
                    mEmotionImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                ImageLoader.getInstance().displayImage("http://img.api.example/" + emotionInfo.getImage(), mEmotionImage, DisplayOptionsUtils.getDefaultOptions());
        } else {
            int index = EmotionImageUtils.getSystemImageIndex(getActivity(), emotionInfo.getImage());
            int resId = EmotionImageUtils.getSystemImageResIds(getActivity())[index];
            mEmotionImage.setImageResource(resId);
        }

        // The keyword is shown inside quotes padded with spaces; a null keyword shows empty text.
        if (emotionInfo.getKeyword() != null)
            mEmotionWordTv.setText("\" " + emotionInfo.getKeyword() + " \"");
        else
            mEmotionWordTv.setText("");

        if (TextUtils.isEmpty(emotionInfo.getContent()))
            mWordTv.setVisibility(View.GONE);
        else
            mWordTv.setText(emotionInfo.getContent());

        int[] faceTypes = ResourceUtils.getResourceIds(getActivity(), R.array.share_faceTypes);
        // The index is 2 − type, so type 0 picks entry 2 and type 2 picks entry 0. This needs type
        // to be 0..2 and the array to have at least three entries.
        mShareFaceImage.setImageResource(faceTypes[2 - emotionInfo.getType()]);


        String dateString = DateUtils.isoDateFormat.format(emotionInfo.getCreatedTime());
        // The first three dash-separated parts of the formatted date are joined with dots, so
        // A-B-C becomes A.B.C.
        String[] parts = dateString.split("-");
        dateString = parts[0] + "." + parts[1] + "." + parts[2];
        mTimeTv.setText(dateString);
        // Paired with unregister in onDestroy. init runs again each time the view is built, and
        // EventBus rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The confirm types go straight to the share menu; a plain preview only logs an analytics
        // event.
        if (type > TYPE_Preview)
            mListener.showShareMenu();
        else
            MobclickAgent.onEvent(mActivity, "in_preveiw_share");
    }

    @UiThread
    public void createShareBitmap() {
        try {
            // Both files are saved before the drawing cache is destroyed, because the bitmap comes
            // from that cache. Any exception is only printed, and then no completion message is
            // posted.
            Bitmap bitmap = convertViewToBitmap(mOhCardLayout);
            ImageSaver.saveImageWithLimit(bitmap, AppConfig.SHARE_IMAGE_PATH, 60);
            ImageSaver.saveLowQuality(bitmap, AppConfig.SHARE_THUMB_PATH);
            createShareBitmapComplete();
            mOhCardLayout.destroyDrawingCache();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread whenever a CreateShareStartMessage is posted.
     */
    public void onEventMainThread(CreateShareStartMessage message) {
        createShareBitmap();
    }

    @UiThread
    public void createShareBitmapComplete() {
        // The event is posted before the listener call, which is skipped if mListener is null.
        EventBus.getDefault().post(new CreateShareCompleteMessage());
        if (mListener != null)
            mListener.shareComplete();
    }


    public static Bitmap convertViewToBitmap(View view) {
        // Returns the view's own cached bitmap, which stays valid only until destroyDrawingCache
        // is called.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public boolean onBackPressed() {
        mListener.onPreviewCancel();
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in init.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void recyleBitmap() {
        // Clears the image view's drawable; it does nothing before the view is bound.
        if (mEmotionImage != null)
            mEmotionImage.setImageDrawable(null);
    }
}
