/*
 * Shows an EmotionInfo passed in as an intent extra by hosting one view-mode
 * EmotionEditDisplayFragment, which reads the emotion back through getEmotion. Network replies go
 * to the base activity first and then to the fragment, and both run on a background thread.
 * Closing always goes through finish, so the slide-out animation plays. Saves are written to the
 * database on a background thread.
 */
package cn.landabex.houlai.activity.emotion;

import cn.landabex.houlai.R;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.EmotionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SupposeBackground;

/**
 * Shows another user's emotion (the one exchanged with mine) in view mode, with the menu to ask
 * its owner as a friend or to report them.
 */
@EActivity(R.layout.activity_emotion_create_main)
public class EmotionDisplayActivity extends EmotionBaseActivity implements EmotionCreateListener {

    @Extra
    EmotionInfo emotionInfo;

    @Extra
    boolean isFriend;

    EmotionEditDisplayFragment displayFragment;

    @AfterViews
    public void init() {
        // The type and isFriend values travel as fragment arguments, which the fragment reads in
        // its own onCreate rather than from this activity's fields.
        displayFragment = EmotionEditDisplayFragment_.builder().type(EmotionEditDisplayFragment.TYPE_VIEW).isFriend(isFriend).build();
        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, displayFragment).show(displayFragment).commit();
    }

    @SupposeBackground
    @Override
    public void onRequestComplete(String result, String tag) {
        // The base activity handles the reply before the fragment sees it.
        super.onRequestComplete(result, tag);
        displayFragment.onRequestComplete(result, tag);
    }

    @SupposeBackground
    @Override
    public void onRequestComplete(String result, String tag, Object data) {
        // The extra data is dropped, so both handlers see only the result and the tag.
        onRequestComplete(result, tag);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.out_state, R.anim.out_to_right);
    }

    @Override
    public void onEditClicked() {
    }

    @Override
    public void onShareClicked() {
    }

    @Override
    public void onExchangeClicked() {
    }

    @Override
    public EmotionInfo getEmotion() {
        return emotionInfo;
    }

    @Background
    @Override
    public void saveEmotionToDb(EmotionInfo info) {
        // insertOrReplace overwrites a row that has the same key instead of failing, so saving the
        // same emotion twice updates it.
        DaoSessionManager.getInstance(getApplicationContext()).getEmotionInfoDao().insertOrReplace(info);
    }
}
