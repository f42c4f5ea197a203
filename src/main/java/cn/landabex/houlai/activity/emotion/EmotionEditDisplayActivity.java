/*
 * Hosts the emotion edit screen as a stack of fragments in R.id.frameContainer. A display fragment
 * is added once in init, and edit, word-selection, loading and preview fragments are layered on
 * top as listener callbacks fire. Each layer is added with a back-stack entry and later removed
 * and popped by the matching completion or cancel callback. editFragment is then reset to null so
 * that later checks know no edit is open. Request results and network errors are passed down to
 * whichever fragments exist, and a layout listener tells the edit fragment when the soft keyboard
 * closes.
 */
package cn.landabex.houlai.activity.emotion;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.EmotionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SupposeBackground;

@EActivity(R.layout.activity_emotion_create_main)
public class EmotionEditDisplayActivity extends EmotionBaseActivity implements EmotionEditListener, EmotionCreateListener {

    /********* fragments ***********/
    public EmotionCreateLoadingFragment mCreateLoadingFragment;
    EmotionEditDisplayFragment displayFragment;
    /**
     * Set by each of the three edit-type clicks and cleared by popbackEditFragment and
     * onExchangeComplete; null means no edit layer is showing.
     */
    EmotionCreateEditFragment editFragment;

    /**
     * Created once in init and reused, so each word selection adds the same instance again.
     */
    public EmotionCreateSelectWordFragment mSelectWordFragment;

    EmotionCreateSharePreViewFragment preViewFragment;

    @Extra
    EmotionInfo emotionInfo;
    /**
     * Records whether the last layout pass found the soft keyboard open. Only a change from open
     * to closed notifies the edit fragment.
     */
    boolean isOpened;

    boolean isAdded = true;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new Intent makes later getIntent() calls, and any extra reading done through
        // setIntent, see it.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @AfterViews
    public void init() {
        // Runs once the layout is set. The display fragment is the bottom layer and is added
        // without a back-stack entry, so popBackStack calls never remove it.
        displayFragment = EmotionEditDisplayFragment_.builder().build();

        mSelectWordFragment = new EmotionCreateSelectWordFragment_();

        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, displayFragment).show(displayFragment).commit();

        // The dimension is truncated to an int pixel threshold. The keyboard counts as open only
        // when it shrinks the content view by more than this amount.
        setListenerToRootView((int) ResourceUtils.getDimension(EmotionEditDisplayActivity.this, R.dimen.emotionCreate_softInputHeight));
    }

    @SupposeBackground
    @Override
    public void onRequestComplete(String result, String tag, Object data) {
        // This runs on the calling background thread. Only the two-argument form reaches the
        // parent, display and edit fragments; data reaches the word-selection fragment alone.
        super.onRequestComplete(result, tag);

        displayFragment.onRequestComplete(result, tag);

        if (editFragment != null) {
            editFragment.onRequestComplete(result, tag);
        }

        if (mSelectWordFragment != null) {
            mSelectWordFragment.onRequestComplete(result, tag, data);
        }
    }

    @Override
    public void onNetWorkError(String error) {
        super.onNetWorkError(error);
        if (displayFragment != null) {
            displayFragment.onNetWorkError(error);
        }
    }

    private void popbackEditFragment() {
        // popBackStack is queued after this commit and drops the top back-stack entry, normally
        // the "createEdit" entry added with the edit fragment. editFragment must be non-null here.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(editFragment);
        transaction.commit();
        getSupportFragmentManager().popBackStack();
        editFragment = null;
    }

    /**
     * 监听软键盘
     */
    public void setListenerToRootView(final int softInputMinHeight) {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Worked example: a root view 1920 px tall with content 1100 px gives a
                        // heightDiff of 820. With a 300 px threshold the keyboard is marked open.
                        // A later pass with content at 1850 px gives 70, which closes it and calls
                        // onSoftKeyHidden once.
                        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                        if (heightDiff > softInputMinHeight) {
                            isOpened = true;
                        } else if (isOpened) {
                            isOpened = false;
                            if (editFragment != null) {
                                editFragment.onSoftKeyHidden();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the exit animation applies to this closing; exit()
        // also goes through here.
        overridePendingTransition(R.anim.out_state, R.anim.out_to_right);
    }

    @Override
    public void onEditClicked() {
        editFragment = EmotionCreateEditFragment_.builder().setType(EmotionCreateEditFragment.TYPE_EDIT).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, editFragment);
        transaction.addToBackStack("createEdit");
        transaction.show(editFragment).commit();
    }

    @Override
    public void onShareClicked() {
        editFragment = EmotionCreateEditFragment_.builder().setType(EmotionCreateEditFragment.TYPE_SHARE_NOKEYWORD).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, editFragment);
        transaction.addToBackStack("createEdit");
        // Unlike the edit and exchange paths, commitAllowingStateLoss does not throw if the
        // activity state is already saved. The cost is that the addition can be lost on restore.
        transaction.show(editFragment).commitAllowingStateLoss();
    }

    @Override
    public void onExchangeClicked() {
        editFragment = EmotionCreateEditFragment_.builder().setType(EmotionCreateEditFragment.TYPE_EXCHANGE).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, editFragment);
        transaction.addToBackStack("createEdit");
        transaction.show(editFragment).commit();
    }

    @Override
    public void showShareMenu() {
        // Passes on the emotion from the launching Intent's extra.
        showShareMenu(emotionInfo);
    }

    @Override
    public EmotionInfo getEmotion() {
        return emotionInfo;
    }

    @Override
    public void selectPicture() {

    }

    @Background
    @Override
    public void saveEmotionToDb(EmotionInfo info) {
        // Runs off the UI thread as a background task. insertOrReplace overwrites a stored row
        // with the same key instead of failing on a duplicate.
        DaoSessionManager.getInstance(getApplicationContext()).getEmotionInfoDao().insertOrReplace(info);
    }

    @Override
    public void deleteEmotionFromToDb(EmotionInfo info) {

    }

    @Override
    public void onSelectWordClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same mSelectWordFragment instance from init is added each time, under its own
        // back-stack entry.
        transaction.add(R.id.frameContainer, mSelectWordFragment);
        transaction.addToBackStack("EmotionCreateSelectWordFragment");
        transaction.show(mSelectWordFragment).commit();
    }

    @Override
    public void selectWordComplete(String word) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mSelectWordFragment);
        transaction.commit();
        getSupportFragmentManager().popBackStack();

        // This needs an open edit fragment. The chosen word is handed to it after the selection
        // layer is removed.
        editFragment.onSelectWordComplete(word);
        isAdded = false;
    }

    @Override
    public void onExchangeStart() {
        mCreateLoadingFragment = new EmotionCreateLoadingFragment_();
        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mCreateLoadingFragment).show(mCreateLoadingFragment).commit();
    }

    @Override
    public void onExchangeComplete() {
        // A non-null exchange on the emotion counts as success: the chat screen opens with the
        // emotion and this activity finishes. Otherwise validContentChanged is called on the edit
        // fragment, a failure toast shows, and the display fragment rebuilds its views.
        if (emotionInfo != null && emotionInfo.getExchange() != null) {
            ChatActivity_.intent(this).emotionInfo(emotionInfo).start();
            exit();
        } else {
            editFragment.validContentChanged();
            showToastMessage(R.string.emotion_stepTwo_exchangeFail);
            displayFragment.initViews();
        }
        // In both branches the loading and edit layers are removed in one transaction that does
        // not throw after a state save, and one back-stack entry is popped.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mCreateLoadingFragment);
        transaction.remove(editFragment);
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().popBackStack();
        editFragment = null;
    }

    /**
     * 进入预览界面
     */
    @Override
    public void onPreviewStart() {
        // Each preview or share confirm overwrites preViewFragment, so onPreviewCancel removes
        // whichever one was created last.
        preViewFragment = EmotionCreateSharePreViewFragment_.builder().setMode(EmotionCreateSharePreViewFragment.TYPE_Preview).setEmotionInfo(getEmotion()).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, preViewFragment);
        transaction.addToBackStack("preview");
        transaction.show(preViewFragment).commit();
    }

    @Override
    public void onPreviewCancel() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(preViewFragment);
        transaction.commit();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * 进入分享界面
     */
    @Override
    public void onShareConfirm() {
        // Same as onPreviewStart but with mode 1 instead of TYPE_Preview, under the same "preview"
        // back-stack name.
        preViewFragment = EmotionCreateSharePreViewFragment_.builder().setMode(1).setEmotionInfo(getEmotion()).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, preViewFragment);
        transaction.addToBackStack("preview");
        transaction.show(preViewFragment).commit();
    }

    @Override
    public void shareComplete() {
        // Called before the edit layer is removed, while editFragment is still set.
        editFragment.validContentChanged();
        popbackEditFragment();
        // The share confirm's "preview" entry was popped above; the edit fragment's "createEdit" goes too.
        getSupportFragmentManager().popBackStack();
        displayFragment.initViews();
    }

    @Override
    public void onSaveComplete() {
        // Save and cancel both close only the edit layer; save also calls initViews on the display
        // fragment.
        popbackEditFragment();
        displayFragment.initViews();
    }

    @Override
    public void onEditCancel() {
        popbackEditFragment();
    }
}
