/*
 * Shows one emotion record taken from the host activity, either as the owner's editable view or as
 * a read-only view of another user's emotion, chosen by the type argument. The host activity is
 * cast to EmotionCreateListener on attach. It supplies the record and handles exit, edit, share,
 * exchange and saving to the database. Setup draws the image, keyword, content, face icon and
 * date, then sends an unsynced record through the service beans. Server results are dispatched by
 * tag in onRequestComplete, where an image upload leads on to create or update. An EventBus
 * registration from setup to onDestroy receives new-message events, and the fragment itself posts
 * changed and deleted records.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.adapter.PopMenuAdapter;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.device.DeviceUtils;
import cn.landabex.houlai.common.utils.file.ImageSaver;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.common.widget.ObservableScrollView;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.emotion.service.EmotionSearchService;
import cn.landabex.houlai.emotion.service.EmotionService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.event.DeleteEmotionMessage;
import cn.landabex.houlai.entity.event.NotifyNewMessage;
import cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo;
import cn.landabex.houlai.entity.json.emotion.JsonUploadPhotoRetInfo;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * A scroll sets canScroll, which lets later touch moves hide the bottom bar.
 */
@EFragment(R.layout.fragment_emotion_edit_main)
public class EmotionEditDisplayFragment extends BaseFragment implements ObservableScrollView.ScrollViewListener {
    /**
     * Values for the type argument: TYPE_EDIT shows the delete button, the sync state icon and a
     * bottom bar that hides while scrolling; TYPE_VIEW shows a popup menu and keeps the bottom bar
     * hidden.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_VIEW = 1;
    @ViewById(R.id.emotionImage)
    ImageView mEmotionImage;
    @ViewById(R.id.emotionWordTv)
    TextView mEmotionWordTv;

    @ViewById(R.id.imageContent)
    RelativeLayout mImageContent;

    @ViewById(R.id.backButton)
    Button mBackButton;
    @ViewById(R.id.rightImage)
    ImageButton mRightImage;

    @ViewById(R.id.exchangeButton)
    ImageButton mExchangeButton;

    @ViewById(R.id.editButton)
    ImageButton mEditButton;

    @ViewById(R.id.shareButton)
    ImageButton mShareButton;


    @ViewById(R.id.bottomContent)
    LinearLayout mBottomContent;

    @ViewById(R.id.titleTv)
    TextView mTitleTv;

    @ViewById(R.id.wordTv)
    TextView mWordTv;

    @ViewById(R.id.emotionStateImage)
    ImageView mEmotionStateImage;

    @ViewById(R.id.scrollview)
    ObservableScrollView mScrollview;

    @ViewById(R.id.shareFaceImage)
    ImageView mShareFaceImage;

    @ViewById(R.id.timeTv)
    TextView mTimeTv;


    @ViewById(R.id.ohCardContent)
    LinearLayout mOhCardContent;

    /**
     * Anchor for the popup menu in view mode, used in place of the visible right button.
     */
    @ViewById(R.id.rightHideImage)
    View mRightHideImage;


    /**
     * Loaded only in edit mode; while null, hideBottom and showBottom switch visibility without
     * animating.
     */
    protected Animation mShowAnimation;

    protected Animation mHideAnimation;


    /**
     * Built by refreshUI only in view mode, and the right button only calls showMenu in view mode.
     */
    ListPopupWindow listPopupWindow;

    /**
     * When true, the popup holds a single entry, and each click on it reports the user.
     */
    @FragmentArg
    boolean isFriend;

    @Bean
    FriendManager chatUserController;

    @Bean
    EmotionService emotionCreateController;

    /**
     * Handlers here read the current emotion through this host each time, so the record is shared
     * with the activity rather than held by the fragment.
     */
    private EmotionCreateListener mListener;

    @FragmentArg
    int type;

    @Click(R.id.backButton)
    public void onBackButtonClicked(View rootView) {
        ClickUtils.suppressClickBriefly(rootView);
        mListener.exit();
    }

    @Click(R.id.rightImage)
    public void onRightImageClicked(View rootView) {
        ClickUtils.suppressClickBriefly(rootView);
        // View mode toggles the add/report menu; edit mode asks before deleting.
        if (type == TYPE_VIEW) {
            showMenu();
        } else {
            showDeleteDialog();
        }
    }

    @Click(R.id.editButton)
    public void onEditButtonClicked(View rootView) {
        ClickUtils.suppressClickBriefly(rootView);
        mListener.onEditClicked();
        com.umeng.analytics.MobclickAgent.onEvent(mActivity, "click_edit");
    }

    @Click(R.id.shareButton)
    public void onShareButtonClicked(View rootView) {
        ClickUtils.suppressClickBriefly(rootView);
        mListener.onShareClicked();
        com.umeng.analytics.MobclickAgent.onEvent(mActivity, "click_share_1");
    }

    @Click(R.id.exchangeButton)
    public void onExchangeButtonClicked(View rootView) {
        ClickUtils.suppressClickBriefly(rootView);
        mListener.onExchangeClicked();
        com.umeng.analytics.MobclickAgent.onEvent(mActivity, "click_tinder_1");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (EmotionCreateListener) activity;
        } catch (Exception ex) {
            try {
                throw new Exception("请实现OnEmotionEditListener接口");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void initViews() {

        // EventBus throws when the same subscriber registers twice, so the check keeps a repeated
        // view setup from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EmotionInfo emotionInfo = mListener.getEmotion();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The image area is made square, screen width minus 40 dp. For example, 1080 px at density
        // 3 gives 1080 - 120 = 960 px for the height.
        int horizontalPadding = DensityUtils.dip2px(mActivity, 40.0F);
        screenWidth = screenWidth - horizontalPadding;
        LinearLayout.LayoutParams imageContentLayoutParams = (LinearLayout.LayoutParams) mImageContent.getLayoutParams();
        imageContentLayoutParams.height = screenWidth;

        // With no record the fragment shows a message and exits, and nothing else is drawn.
        if (emotionInfo == null) {
            showToastMessage("情绪不存在.");
            mListener.exit();
        } else {
            mTitleTv.setText("上传中....");
            mRightImage.setVisibility(View.VISIBLE);
            // The image is looked up in order: a bundled resource (id above zero), then a file
            // under AppConfig.imageDir, then a remote image loaded by name.
            int resourceId = EmotionImageUtils.getResId(mActivity, mListener.getEmotion().getImage());
            if (resourceId > 0) {
                Bitmap resourceBitmap = DisplayOptionsUtils.decodeResource(getResources(), resourceId);
                mEmotionImage.setImageBitmap(resourceBitmap);
            } else {
                String localFilePath = AppConfig.imageDir + emotionInfo.getImage();
                File file = new File(localFilePath);
                if (file.exists()) {
                    try {
                        Bitmap loadBitmap = ImageSaver.loadBitmap(localFilePath);
                        mEmotionImage.setImageBitmap(loadBitmap);
                    } catch (IOException e) {
                        // If the local file cannot be read, the image view stays empty.
                        e.printStackTrace();
                    }
                } else {
                    ImageLoader.getInstance().displayImage("http://img.photos.example/" + emotionInfo.getImage(), mEmotionImage, DisplayOptionsUtils.getDefaultOptions());
                }
            }

            if (emotionInfo.getKeyword() != null) {
                // The keyword is shown in quotes padded by spaces; a null keyword clears the text.
                mEmotionWordTv.setText("\" " + emotionInfo.getKeyword() + " \"");
            } else {
                mEmotionWordTv.setText("");
            }

            mWordTv.setText(emotionInfo.getContent());


            int[] resourceIds = ResourceUtils.getResourceIds(getActivity(), R.array.share_faceTypes);

            // Face icons are taken in reverse order: type 0 picks index 2 and type 2 picks index
            // 0, so 2 - type must fall inside the array.
            mShareFaceImage.setImageResource(resourceIds[2 - emotionInfo.getType()]);

            String timeStr = DateUtils.usMonthDayYearFormat.format(emotionInfo.getCreatedTime());
            mTimeTv.setText(timeStr);


            // Runs before syncing because the state icon, animations and menu depend on the mode
            // set up here.
            refreshUI(emotionInfo);

            // Emotions not yet synced are sent to the server again
            if (emotionInfo.getLocalState() > 1) {
                // State 2 or 3 reaches this branch. A name containing "CROP_" marks a local
                // cropped image that must be uploaded first, and the chain continues from the
                // "uploadFile" result. A negative id has never reached the server, so it is
                // created; any other id is updated.
                if (emotionInfo.getImage() != null && emotionInfo.getImage().contains("CROP_")) {
                    emotionCreateController.uploadFile(mActivity);
                } else if (DeviceUtils.isNegative(emotionInfo.getId())) {
                    emotionCreateController.create(emotionInfo, mActivity, "create");
                } else {
                    emotionCreateController.update(emotionInfo, mActivity);
                }
                // State 1 marks the record as in progress, so showEmotionState shows the uploading
                // icon and saves the new state.
                emotionInfo.setLocalState(1);
                showEmotionState(emotionInfo);
            } else {
                // An already synced record clears the uploading title. In edit mode it fetches a
                // fresh copy, whose result comes back under the "refreshSingle" tag.
                mTitleTv.setText("");
                if (type == TYPE_EDIT) {
                    refreshController.refreshSingle(emotionInfo.getId(), emotionInfo.getUid(), mActivity);
                }
            }
        }
    }

    @Bean
    EmotionSearchService refreshController;

    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise. It is
     * called from initViews and again after a refresh, so in view mode a new popup is built each
     * time.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshUI(EmotionInfo emotionInfo) {


        if (type == TYPE_EDIT) {

            mRightImage.setImageResource(R.drawable.emotion_edit_delete_unpressed_icon);

            showEmotionState(emotionInfo);

            mScrollview.setScrollViewListener(this);

            mScrollview.setOnTouchListener(onTouchListener);

            try {
                mShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_content_alpha_in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_content_alpha_out);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An emotion with an exchange can no longer be exchanged or deleted, so both buttons
            // are hidden.
            if (emotionInfo.getExchange() != null) {
                mExchangeButton.setVisibility(View.GONE);
                mRightImage.setVisibility(View.GONE);
            }

        } else {
            mTitleTv.setText("");
            mRightImage.setImageResource(R.drawable.emotion_chat_more_icon);
            mEmotionStateImage.setVisibility(View.GONE);
            hideBottom();

            listPopupWindow = new ListPopupWindow(mActivity);
            // Popup is 135 dp wide, shifted 1 dp down and 15 dp right of its anchor.
            listPopupWindow.setWidth(DensityUtils.dip2px(mActivity, 135.0F));

            listPopupWindow.setVerticalOffset(DensityUtils.dip2px(mActivity, 1.0F));

            listPopupWindow.setHorizontalOffset(DensityUtils.dip2px(mActivity, 15.0F));

            listPopupWindow.setOnItemClickListener(onItemClickListener);

            String[] stringArray = ResourceUtils.getStringArray(mActivity, R.array.chatPopMenu);

            // Friends only get the second menu entry
            if (isFriend) {
                // With one entry left, position 0 is that entry, and the click listener's isFriend
                // check sends it to reportUser.
                stringArray = new String[]{stringArray[1]};
            }

            PopMenuAdapter<String> popMenuAdapter = new PopMenuAdapter<String>(mActivity, R.layout.popmenu_item, stringArray);

            listPopupWindow.setAdapter(popMenuAdapter);
        }
    }


    /**
     * Maps localState to the icon: 1 or 2 uploading with a spinning animation, 3 failed, any other
     * value connected when both exchange fields are set, and otherwise no icon. For example, state
     * 3 shows the fail icon and stops the animation.
     */
    public void showEmotionState(EmotionInfo emotionInfo) {

        if (mEmotionStateImage != null) {
            int localState = emotionInfo.getLocalState();
            if (localState == 1 || localState == 2) {
                mEmotionStateImage.setImageResource(R.drawable.emotion_list_state_uploading);
                showLoadingAnimation();
            } else if (localState == 3) {
                mEmotionStateImage.setImageResource(R.drawable.emotion_list_state_upload_fail);
                stopLoadingAnimation();
            } else {
                if (emotionInfo.getExchange() != null && emotionInfo.getExchangeEmotion() != null) {
                    mEmotionStateImage.setImageResource(R.drawable.emotion_list_state_connect);
                    stopLoadingAnimation();
                } else {
                    mEmotionStateImage.setImageBitmap(null);
                    stopLoadingAnimation();
                }
            }
        }

        // Runs even when the state image has been released, so each state display also saves the
        // host's current record.
        mListener.saveEmotionToDb(mListener.getEmotion());
    }


    private void showLoadingAnimation() {
        // Posting delays the start until the view's message queue runs; the activity check skips
        // it if the fragment has detached by then.
        mEmotionStateImage.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.uploading_animation);
                    mEmotionStateImage.startAnimation(loadAnimation);
                }
            }
        });
    }


    @UiThread
    public void stopLoadingAnimation() {
        try {
            // The field is cleared by recyleBitmap, so a late call after release does nothing.
            if (mEmotionStateImage != null)
                mEmotionStateImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches a server response by tag through two separate chains: create, update and delete
     * in the first, and add-user, report, upload and refresh in the second.
     */
    @SupposeBackground
    public void onRequestComplete(String result, String tag) {
        if ("create".equals(tag)) {
            // After a create the server holds the record under a new id, so a delete message for
            // the old negative id goes out before the exchange result is saved.
            deleteLocalEmotionInfoNoExit(mListener.getEmotion().getId());
            emotionCreateController.saveExchangeResult(result, mActivity, mListener.getEmotion());
            updateComplete();
        } else if ("update".equals(tag)) {
            emotionCreateController.saveExchangeResult(result, mActivity, mListener.getEmotion());
            updateComplete();
        } else if ("delete".equals(tag)) {
            deleteLocalEmotionInfo();
        }

        if ("addUser".equals(tag)) {
            onRequestAddUserComplete();
        } else if ("reportUser".equals(tag)) {
            showToastMessage("举报成功.");
        } else if ("uploadFile".equals(tag)) {
            // Holds the upload key and token that uploadFileToServer passes to the upload manager.
            mPhotoJson = (JsonUploadPhotoRetInfo) JsonParser.fromJson(result, JsonUploadPhotoRetInfo.class);

            uploadFileToServer(mPhotoJson);

        } else if ("refreshSingle".equals(tag)) {
            JsonSearchEmotionRetInfo jsonSearchEmotionRetInfo = (JsonSearchEmotionRetInfo) JsonParser.fromJson(result, JsonSearchEmotionRetInfo.class);
            // Parses the refreshed copy into the host's record, then redraws with the new data.
            refreshController.parseSearchResult(jsonSearchEmotionRetInfo, mActivity, mListener.getEmotion(), true);

            refreshUI(mListener.getEmotion());
        }
    }


    /**
     * Runs on the UI thread half a second after the upload key and token arrive.
     */
    @UiThread(delay = 500L)
    public void uploadFileToServer(final JsonUploadPhotoRetInfo photoJson) {
        UploadManager uploadManager = AppConfig.uploadManager();
        // The upload reads the local copy. The record takes the server key only once the upload
        // has succeeded.
        File file = new File(AppConfig.imageDir + mListener.getEmotion().getImage());

        Map<String, String> params = new HashMap<String, String>();

        // Custom upload parameter carrying the signed-in user's id.
        params.put("x:uid", String.valueOf(UserSession.getInstance().userInfo.getId()));

        // No MIME type, CRC checking on, and no progress or cancellation handler.
        UploadOptions uploadOption = new UploadOptions(params, null, true, null, null);

        uploadManager.put(file, photoJson.getKey(), photoJson.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                // A failed upload keeps the local image name and shows the emotion as failed, so
                // the next opening uploads it again.
                if (!responseInfo.isOK()) {
                    onNetWorkError(key);
                    return;
                }
                // The image name is replaced only by a non-empty key; otherwise the local name
                // stays.
                if (mListener != null && mListener.getEmotion() != null && !TextUtils.isEmpty(photoJson.getKey())) {
                    mListener.getEmotion().setImage(photoJson.getKey());
                }
                // The emotion is saved and then created or updated, using the same negative-id
                // rule as initViews.
                mListener.saveEmotionToDb(mListener.getEmotion());

                if (DeviceUtils.isNegative(mListener.getEmotion().getId())) {
                    emotionCreateController.create(mListener.getEmotion(), mActivity, "create");
                } else {
                    emotionCreateController.update(mListener.getEmotion(), mActivity);
                }
            }
        }, uploadOption);
    }


    /**
     * Sets state 3, the failed state; updateComplete then shows the fail icon, saves the record
     * and posts it.
     */
    public void onNetWorkError(String error) {
        mListener.getEmotion().setLocalState(3);
        updateComplete();
    }


    @UiThread
    public void onRequestAddUserComplete() {
        showToastMessage("申请添加好友成功，请等待对方确认.");
    }

    JsonUploadPhotoRetInfo mPhotoJson;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onEventMainThread(NotifyNewMessage message) {
        // Only message type 4 for this emotion is handled. It marks the emotion as connected and
        // removes the right-hand action.
        if (message.type == 4 && message.pushEmotionId == mListener.getEmotion().getId()) {
            mRightImage.setVisibility(View.GONE);
            mEmotionStateImage.setImageResource(R.drawable.emotion_list_state_connect);
            mEmotionStateImage.clearAnimation();
        }
    }

    /**
     * Clears the uploading title, redraws the state (which also saves the record) and posts the
     * record itself so other EventBus subscribers see the change.
     */
    @UiThread
    public void updateComplete() {
        mTitleTv.setText("");
        showEmotionState(mListener.getEmotion());
        EventBus.getDefault().post(mListener.getEmotion());
    }


    /**
     * On confirm, a negative id has never reached the server and is removed locally at once. Any
     * other id is deleted on the server first, and local removal follows the "delete" result.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getResources().getString(R.string.emotion_picture_item_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                long emotionId = mListener.getEmotion().getId();

                if (DeviceUtils.isNegative(emotionId)) {
                    deleteLocalEmotionInfo();
                } else {
                    emotionCreateController.delete(emotionId, mActivity);
                }
            }
        }).setNegativeButton(getResources().getString(R.string.emotion_picture_item_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setMessage(getResources().getString(R.string.emotion_stepTwo_deleteTip)).setTitle(getResources().getString(R.string.emotion_stepTwo_refuseTitle));

        builder.create().show();
    }


    @UiThread
    public void deleteLocalEmotionInfo() {
        // Removes the stored record, tells subscribers it was deleted, then closes the screen.
        emotionCreateController.deleteLocalEmotion(getActivity().getApplicationContext(), mListener.getEmotion());
        EventBus.getDefault().post(new DeleteEmotionMessage(mListener.getEmotion()));
        mListener.exit();
    }


    @UiThread
    public void deleteLocalEmotionInfoNoExit(long id) {
        // The posted record carries only the id, with other fields at their defaults, and the
        // screen stays open for the newly created record.
        EmotionInfo emotionInfo = new EmotionInfo();
        emotionInfo.setId(id);
        EventBus.getDefault().post(new DeleteEmotionMessage(emotionInfo));
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Set on the first scroll and never reset here, so touch moves hide the bottom bar only
        // once content has scrolled.
        canScroll = true;
    }


    boolean canScroll;
    private int scrollState;

    /**
     * Lifting, cancelling or touching outside brings the bottom bar back, and a move after
     * scrolling hides it. Returning false lets the scroll view still handle every touch.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            Logger.debug("EmotionDisplay", "" + action);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    showBottom();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (canScroll) {
                        hideBottom();
                    }
                    break;
            }
            return false;
        }
    };


    @UiThread
    public void hideBottom() {
        // The visibility check keeps each move event from restarting the hide animation.
        if (mBottomContent.getVisibility() != View.INVISIBLE) {

            if (mHideAnimation != null) {
                mBottomContent.startAnimation(mHideAnimation);
            }
            mBottomContent.setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    public void showBottom() {
        if (mBottomContent.getVisibility() != View.VISIBLE) {
            if (mShowAnimation != null) {
                mBottomContent.startAnimation(mShowAnimation);
            }
            mBottomContent.setVisibility(View.VISIBLE);
        }
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Position 0 for a non-friend sends a friend request with the owner's uid and this
            // emotion's id, answered under "addUser"; every other case reports the owner under
            // "reportUser".
            if (pos == 0 && !isFriend) {
                com.umeng.analytics.MobclickAgent.onEvent(mActivity, "click_add_friend");
                chatUserController.addUser(mListener.getEmotion().getUid(), mListener.getEmotion().getId(), mActivity);
            } else {
                chatUserController.reportUser(mListener.getEmotion().getUid(), mActivity);
            }
            dismissMenu();
        }
    };


    public void showMenu() {
        // Each tap on the right button toggles the menu.
        if (listPopupWindow.isShowing()) {
            dismissMenu();
        } else {
            listPopupWindow.setAnchorView(mRightHideImage);
            listPopupWindow.show();
        }
    }

    public void dismissMenu() {
        if (listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
    }

    @Override
    public void recyleBitmap() {
        super.recyleBitmap();
        mEmotionImage.setImageDrawable(null);
        mEmotionImage = null;

        mEmotionStateImage.setImageDrawable(null);

        mEmotionStateImage = null;
    }
}
