/*
 * Declares the callbacks that the editing and loading fragments call on their host: picking a
 * picture, saving or deleting the emotion in the database, and the preview, share, cancel and
 * exchange steps.
 */
package cn.landabex.houlai.activity.emotion;

import cn.landabex.houlai.entity.db.EmotionInfo;

/**
 * Host of EmotionCreateEditFragment and EmotionCreateLoadingFragment. It also hosts the picker
 * and the preview those open, so it is a step listener too.
 */
public interface EmotionEditListener extends EmotionStepListener {

    void selectPicture();

    void deleteEmotionFromToDb(EmotionInfo info);

    void saveEmotionToDb(EmotionInfo info);

    void onSaveComplete();

    void onPreviewStart();

    void onSelectWordClicked();

    void onShareConfirm();

    void onEditCancel();

    void onExchangeStart();

    void onExchangeComplete();
}
