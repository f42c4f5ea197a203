/*
 * Lets the keyword picker and share preview read the emotion being edited and report each step
 * back to their host.
 */
package cn.landabex.houlai.activity.emotion;

import cn.landabex.houlai.entity.db.EmotionInfo;

/**
 * Host of the keyword picker and the share preview.
 */
public interface EmotionStepListener {

    EmotionInfo getEmotion();

    void exit();

    void selectWordComplete(String word);

    void onPreviewCancel();

    void showShareMenu();

    void shareComplete();
}
