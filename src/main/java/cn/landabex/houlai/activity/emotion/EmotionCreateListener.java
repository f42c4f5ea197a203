/*
 * The host keeps the single EmotionInfo. The fragment reads it through getEmotion, stores changes
 * through saveEmotionToDb and leaves through exit.
 */
package cn.landabex.houlai.activity.emotion;

import cn.landabex.houlai.entity.db.EmotionInfo;

/**
 * Host of EmotionEditDisplayFragment: gives it the emotion and opens the edit, share and exchange
 * steps over it.
 */
public interface EmotionCreateListener {

    void exit();

    void onEditClicked();

    void onShareClicked();

    void onExchangeClicked();

    EmotionInfo getEmotion();

    void saveEmotionToDb(EmotionInfo info);
}
