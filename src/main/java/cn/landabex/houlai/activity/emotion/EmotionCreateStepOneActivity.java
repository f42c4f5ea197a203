/*
 * Runs the first screen of emotion creation and hosts every later step. init() starts a fresh
 * EmotionInfo for the signed-in user and asks KeywordService for keywords; onRequestComplete pages
 * those keywords into the floating view, and vertical swipes turn the pages. Tapping a keyword,
 * tapping the card button or confirming a crop opens the edit fragment. From then on the
 * EmotionEditListener callbacks add and remove the word picker, preview and loading fragments in
 * frameContainer, and each path ends by saving, opening the chat or closing. emotionInfo is the
 * one object every step reads and writes.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.device.DeviceUtils;
import cn.landabex.houlai.common.utils.file.ImageSaver;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.time.CameraUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.widget.SelectEmotionalVocabularyView;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.emotion.service.KeywordService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonKeyWordInfo;
import cn.landabex.houlai.entity.json.emotion.JsonSearchKeyWordRetInfo;

import com.wq.photo.widget.CropImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Creates an emotion of the face type chosen on the main screen. Step one draws a bundled card or
 * takes a photo (camera or album, cropped to a CROP_ file) among floating keywords; step two is
 * EmotionCreateEditFragment in TYPE_CREATE, with the picker, preview and loading steps over it.
 */
@EActivity(R.layout.activity_emotion_create_stepone)
public class EmotionCreateStepOneActivity extends EmotionBaseActivity implements EmotionEditListener {

    /**
     * Size of the cropped picture, square like the card.
     */
    public static final int CROP_SIZE = 640;

    /**
     * Face type from the launching intent, copied into emotionInfo by init().
     */
    @Extra
    int type;

    @ViewById(R.id.vocabularyView)
    SelectEmotionalVocabularyView mVocabularyView;

    @ViewById(R.id.cropContent)
    View mCropContent;

    @ViewById(R.id.cropImageView)
    CropImageView mCropImageView;

    @Bean
    KeywordService keywordController;

    /**
     * The draft shared by all steps. It is created in init() and handed out through getEmotion().
     */
    EmotionInfo emotionInfo;

    /**
     * Null until a card or picture opens step two. The swipe handler and crop confirm both treat
     * null as "step one still showing".
     */
    EmotionCreateEditFragment editFragment;
    EmotionCreateSelectWordFragment mSelectWordFragment;
    EmotionCreateSharePreViewFragment preViewFragment;
    EmotionCreateLoadingFragment mCreateLoadingFragment;

    /**
     * All fetched keyword names. mKeywordStart is the index where the next page begins, and it
     * wraps around this list.
     */
    private ArrayList<String> mKeywords = new ArrayList<String>();
    private int mKeywordStart;
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to measure the swipe.
     */
    private float mTouchDownY;

    @AfterViews
    public void init() {
        // Each opening of the screen starts a new draft. The id comes from
        // DeviceUtils.getTimeToken and the owner from the session, whose userInfo must already be
        // set.
        emotionInfo = new EmotionInfo();
        emotionInfo.setId(DeviceUtils.getTimeToken());
        emotionInfo.setUid(UserSession.getInstance().userInfo.getId());
        emotionInfo.setType(type);
        emotionInfo.setCreatedTime(new Date());
        // Creates the image folder so the camera and crop files below can be written; an existing
        // folder is left as it is.
        new File(AppConfig.imageDir).mkdirs();

        // Built here, before refreshKeywords, because onRequestComplete calls
        // mSelectWordFragment.isAdded() and needs it non-null.
        mSelectWordFragment = new EmotionCreateSelectWordFragment_();
        mVocabularyView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is stored before onOhCardClicked opens step two, so showEditFragment
                // can pass it straight to the edit fragment.
                emotionInfo.setKeyword(((TextView) v).getText().toString());
                onOhCardClicked(v);
            }
        });
        registerMyOnTouchListener(mSwipeListener);
        keywordController.refreshKeywords(this);
    }

    /**
     * A vertical swipe on step one shows the next keywords.
     */
    private TouchEventListener mSwipeListener = new TouchEventListener() {
        @Override
        public void onTouchEvent(MotionEvent ev) {
            // A swipe counts only while step one shows and only past a quarter of the vocabulary
            // view's height, using integer division: 800 px gives 200 px. An upward move pages
            // with DIRECTION_TOP and a downward move with DIRECTION_BOTTOM.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchDownY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && editFragment == null
                    && Math.abs(ev.getY() - mTouchDownY) > mVocabularyView.getHeight() / 4) {
                showKeywords(ev.getY() < mTouchDownY ? SelectEmotionalVocabularyView.DIRECTION_TOP
                        : SelectEmotionalVocabularyView.DIRECTION_BOTTOM);
            }
        }
    };

    @UiThread
    public void showKeywords(int direction) {
        // With no keywords yet there is nothing to page, and returning here also keeps the modulo
        // below from dividing by zero.
        if (mKeywords.isEmpty()) {
            return;
        }
        mVocabularyView.clearKeywords();
        // Shows at most one page per call. For example, with 10 keywords, a page of 6 and a start
        // of 0, it shows words 0 to 5; the next start is (0+6)%10 = 6, giving 6, 7, 8, 9, 0, 1,
        // and then a start of 2.
        for (int i = 0; i < mKeywords.size() && i < SelectEmotionalVocabularyView.MAX_KEYWORDS; i++) {
            mVocabularyView.addKeyword(mKeywords.get((mKeywordStart + i) % mKeywords.size()));
        }
        // With fewer keywords than a page, say 4 against 6, all four show once. The start still
        // advances, to (0+6)%4 = 2, so the next page begins at the third word.
        mKeywordStart = (mKeywordStart + SelectEmotionalVocabularyView.MAX_KEYWORDS) % mKeywords.size();
        mVocabularyView.startEmotionalAnimation(direction);
    }

    @SupposeBackground
    @Override
    public void onRequestComplete(String result, String tag, Object data) {
        // The base handler always runs first, then the edit fragment, if present, gets the same
        // result.
        super.onRequestComplete(result, tag);
        if (editFragment != null) {
            editFragment.onRequestComplete(result, tag);
        }
        // While the word picker is added, it takes every response, data included. Only otherwise
        // is a REFRESH_KEYWORD response used to refill the floating keywords.
        if (mSelectWordFragment.isAdded()) {
            mSelectWordFragment.onRequestComplete(result, tag, data);
        } else if (KeywordService.REFRESH_KEYWORD.equals(tag)) {
            // The body is wrapped as the data field so that it parses into
            // JsonSearchKeyWordRetInfo. The old list is then replaced, and the first page animates
            // in from DIRECTION_TOP.
            JsonSearchKeyWordRetInfo retData = JsonParser.parse("{\"data\":" + result + "}", JsonSearchKeyWordRetInfo.class);
            mKeywords.clear();
            for (JsonKeyWordInfo word : retData.getData()) {
                mKeywords.add(word.getName());
            }
            showKeywords(SelectEmotionalVocabularyView.DIRECTION_TOP);
        }
    }

    @Click(R.id.ohCardButton)
    public void onOhCardClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // Picks one bundled card uniformly from 0 to count - 1. Random.nextInt throws when count
        // is 0, so at least one bundled image is required.
        int count = EmotionImageUtils.getSystemImageResIds(this).length;
        showEditFragment(EmotionCreateEditFragment_.builder().setResIndex(new Random().nextInt(count)));
    }

    @Click(R.id.cameraButton)
    public void onCameraClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to a fixed file per user that each capture overwrites, and
        // onActivityResult reads it back from the same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTakePath())));
        startActivityForResult(intent, REQUEST_TAKE);
    }

    @Click(R.id.albumButton)
    public void onAlbumClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        selectPicture();
    }

    @Click(R.id.cropCancelButton)
    public void onCropCancelClicked(View v) {
        // Also called after a successful confirm; the crop view's image is released either way.
        mCropContent.setVisibility(View.GONE);
        mCropImageView.release();
    }

    @Click(R.id.cropConfirmButton)
    public void onCropConfirmClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        Bitmap cropped = mCropImageView.getCropImage();
        // The millisecond timestamp gives every crop its own file, unlike the fixed camera file.
        String path = AppConfig.imageDir + "CROP_" + System.currentTimeMillis() + ".png";
        try {
            ImageSaver.saveImage(cropped, path);
        } catch (Exception e) {
            e.printStackTrace();
            showToastMessage("图片保存失败.");
            // When the save fails, the crop panel stays open so the user can confirm again or
            // cancel.
            return;
        }
        onCropCancelClicked(v);
        // Once step two exists, a new crop replaces its picture; otherwise this crop opens step
        // two.
        if (editFragment != null) {
            editFragment.onTakePictureComplete(path);
        } else {
            showEditFragment(EmotionCreateEditFragment_.builder().setImagePath(path));
        }
    }

    private String getTakePath() {
        return AppConfig.imageDir + "TAKE_" + emotionInfo.getUid() + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_TAKE) {
            bitmap = CameraUtils.decodeBitmapFile(getTakePath());
        } else if (requestCode == REQUEST_PICKOHCHARD && data != null && data.getData() != null) {
            // The album branch needs a returned Uri. A missing Uri or a failed decode leaves
            // bitmap null.
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            // The toast shows only for this screen's two request codes; any other code without a
            // bitmap returns silently.
            if (requestCode == REQUEST_TAKE || requestCode == REQUEST_PICKOHCHARD) {
                showToastMessage("图片不存在，请重新选择.");
            }
            return;
        }
        // Camera and album pictures both go through the square crop before step two sees them.
        mCropImageView.setDrawable(new BitmapDrawable(getResources(), bitmap), CROP_SIZE, CROP_SIZE);
        mCropContent.setVisibility(View.VISIBLE);
    }

    private void showEditFragment(EmotionCreateEditFragment_.EditFragmentBuilder builder) {
        // Step two always opens in TYPE_CREATE and is added over step one with no back stack
        // entry.
        editFragment = builder.setType(EmotionCreateEditFragment.TYPE_CREATE).build();
        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, editFragment).show(editFragment).commit();
        if (emotionInfo.getKeyword() != null) {
            // Runs the add immediately so the fragment is attached before it receives the keyword
            // chosen on step one.
            getSupportFragmentManager().executePendingTransactions();
            editFragment.onSelectWordComplete(emotionInfo.getKeyword());
        }
    }

    @Override
    public EmotionInfo getEmotion() {
        return emotionInfo;
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation must follow super.finish(), because overridePendingTransition applies
        // to the transition just started.
        overridePendingTransition(R.anim.out_state, R.anim.out_to_right);
    }

    /**
     * Picks a picture from the album; the result is cropped on this screen.
     */
    @Override
    public void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICKOHCHARD);
    }

    @Background
    @Override
    public void saveEmotionToDb(EmotionInfo info) {
        // insertOrReplace on the draft's id, so repeated saves update one row rather than adding
        // rows.
        DaoSessionManager.getInstance(getApplicationContext()).getEmotionInfoDao().insertOrReplace(info);
    }

    @Background
    @Override
    public void deleteEmotionFromToDb(EmotionInfo info) {
        // Deletes by the same id that saveEmotionToDb writes under.
        DaoSessionManager.getInstance(getApplicationContext()).getEmotionInfoDao().deleteByKey(info.getId());
    }

    /**
     * The saved draft goes to the list and opens on its own screen, which uploads it.
     */
    @Override
    public void onSaveComplete() {
        // Posted on the default EventBus before the display screen opens and this screen finishes.
        EventBus.getDefault().post(emotionInfo);
        EmotionEditDisplayActivity_.intent(this).emotionInfo(emotionInfo).start();
        exit();
    }

    @Override
    public void onPreviewStart() {
        // Preview and confirm both reuse preViewFragment, so only the most recent one is tracked
        // for removal.
        preViewFragment = EmotionCreateSharePreViewFragment_.builder().setMode(EmotionCreateSharePreViewFragment.TYPE_Preview).setEmotionInfo(emotionInfo).build();
        addStep(preViewFragment, EmotionCreateSharePreViewFragment.FLAG);
    }

    @Override
    public void onPreviewCancel() {
        removeStep(preViewFragment);
    }

    @Override
    public void onShareConfirm() {
        preViewFragment = EmotionCreateSharePreViewFragment_.builder().setMode(EmotionCreateSharePreViewFragment.TYPE_Confirm_Create).setEmotionInfo(emotionInfo).build();
        addStep(preViewFragment, EmotionCreateSharePreViewFragment.FLAG);
    }

    @Override
    public void showShareMenu() {
        showShareMenu(emotionInfo);
    }

    @Override
    public void shareComplete() {
        // The edit fragment is told first, then the preview step is taken off.
        editFragment.validContentChanged();
        removeStep(preViewFragment);
    }

    @Override
    public void onSelectWordClicked() {
        addStep(mSelectWordFragment, EmotionCreateSelectWordFragment.TAG);
    }

    @Override
    public void selectWordComplete(String word) {
        removeStep(mSelectWordFragment);
        editFragment.onSelectWordComplete(word);
    }

    @Override
    public void onEditCancel() {
        exit();
    }

    @Override
    public void onExchangeStart() {
        // The loading step gets no back stack entry and is removed only in onExchangeComplete.
        mCreateLoadingFragment = new EmotionCreateLoadingFragment_();
        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mCreateLoadingFragment).show(mCreateLoadingFragment).commit();
    }

    /**
     * Matched: the chat with the other emotion's owner opens. Otherwise the fail tip shows and the
     * new emotion stays open for editing.
     */
    @Override
    public void onExchangeComplete() {
        // commitAllowingStateLoss lets the removal go through even if the activity's state was
        // already saved when the exchange result arrives.
        getSupportFragmentManager().beginTransaction().remove(mCreateLoadingFragment).commitAllowingStateLoss();
        // A non-null exchange marks a match.
        if (emotionInfo.getExchange() != null) {
            ChatActivity_.intent(this).emotionInfo(emotionInfo).start();
            exit();
        } else {
            showToastMessage(R.string.emotion_stepTwo_exchangeFail);
        }
    }

    private void addStep(android.support.v4.app.Fragment fragment, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, fragment);
        // The back stack entry lets a back press undo this step.
        transaction.addToBackStack(name);
        transaction.show(fragment).commit();
    }

    private void removeStep(android.support.v4.app.Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        // Removes the fragment and pops the entry that addStep pushed, keeping one entry per open
        // step.
        transaction.commit();
        getSupportFragmentManager().popBackStack();
    }
}
