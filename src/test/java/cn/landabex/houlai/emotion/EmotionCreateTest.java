/*
 * Drives the emotion-creation screen end to end under Robolectric. Each test logs a user in
 * against the in-process server, then builds EmotionCreateStepOneActivity_ either directly with a
 * type extra or by following the main screen's add button. It clicks through the card, keyword,
 * photo, share and exchange controls and checks the results in server.state, the local DAO, the
 * image directory or the latest toast. Clicks are followed by EmotionEditTest.idle so the main
 * looper's clock passes delayed posts, and background work is awaited with waitFor. croppingAPhoto
 * leaves the crop frame open, so the crop tests go on from that state.
 */
package cn.landabex.houlai.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.emotion.EmotionBaseActivity;
import cn.landabex.houlai.activity.emotion.EmotionCreateStepOneActivity_;
import cn.landabex.houlai.activity.emotion.EmotionEditDisplayActivity_;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.widget.SelectEmotionalVocabularyView;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.server.ServerState;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.wq.photo.widget.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating an emotion from the main screen's add button. */
public class EmotionCreateTest extends AppTestBase {

    /**
     * Takes the intent that from last started and fails unless it targets expected;
     * getNextStartedActivity consumes it, so a second call sees the following start, and if
     * nothing was started the getComponent call throws a NullPointerException.
     */
    Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is rebuilt from that same intent so its extras reach it; the raw Class cast
        // only lets buildActivity accept the Class<?> parameter.
        return (Activity) Robolectric.buildActivity((Class) expected, intent).setup().get();
    }

    /** Picks the keyword by typing it in the picker. */
    static void pickKeyword(Activity a, String word) {
        a.findViewById(R.id.emotionWordTv).performClick();
        // The idle after opening the picker lets its delayed work run before searchEdit is looked
        // up.
        EmotionEditTest.idle();
        EditText search = (EditText) a.findViewById(R.id.searchEdit);
        search.setText(word);
        // IME_ACTION_DONE submits the typed word as a keyboard's done key would; the second idle
        // lets the work posted by the submission run before the caller asserts.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EmotionEditTest.idle();
    }

    @Test
    public void cardEmotionIsSavedFirstInListAndOnServerAndASensitiveKeywordIsRefused() throws Exception {
        // me.id later picks this user's rows out of server.state.
        final ServerState.User me = loginUser("13900000011", "me");
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.addButton).performClick();
        // Idling lets the dialog fragment tagged pathDialog be shown, so its view can be searched;
        // its first item is the path that starts the step-one screen, which next then checks.
        EmotionEditTest.idle();
        ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("pathDialog").getView()
                .findViewById(R.id.pathItem1).performClick();
        EmotionEditTest.idle();
        Activity create = next(main, EmotionCreateStepOneActivity_.class);

        // Choosing the card here is what the later assertions of type 1 and a system image on the
        // saved emotion rely on.
        create.findViewById(R.id.ohCardButton).performClick();
        EmotionEditTest.idle();
        ((EditText) create.findViewById(R.id.wordEdit)).setText("想你了");
        // The sensitive-word table is filled in the background; waiting until it has rows keeps
        // the refusal below from racing that download.
        waitFor(() -> XApplication.getDaoSession().getInValidKeyWordsInfoDao().count() > 0);
        // This word must be refused: the toast is asserted and the draft's keyword stays null.
        pickKeyword(create, "不赌博");
        assertEquals("包含敏感词汇，请重新输入.", ShadowToast.getTextOfLatestToast());
        assertNull(((EmotionCreateStepOneActivity_) create).getEmotion().getKeyword());
        // The picker is still open after the refusal, so the accepted word is typed into the same
        // searchEdit instead of reopening it with pickKeyword.
        EditText search = (EditText) create.findViewById(R.id.searchEdit);
        search.setText("思念");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EmotionEditTest.idle();
        create.findViewById(R.id.saveButton).performClick();
        EmotionEditTest.idle();
        // Saving must start the display screen; the returned activity itself is not used.
        next(create, EmotionEditDisplayActivity_.class);

        // The save reaches the server off the main thread, so the test waits for an emotion of
        // this user with the chosen keyword before reading its fields.
        waitFor(() -> server.state.emotions.values().stream().anyMatch(e -> e.uid == me.id && "思念".equals(e.keyword)));
        ServerState.Emotion saved = server.state.emotions.values().stream().filter(e -> e.uid == me.id).findFirst().get();
        assertEquals("想你了", saved.content);
        assertEquals(1, saved.type);
        assertTrue(saved.image.contains("system"));
        final PullToRefreshGridViewWithHeader grid = (PullToRefreshGridViewWithHeader) main.findViewById(R.id.mainListView);
        // The main screen built at the start is still alive, and its grid must show the saved
        // emotion as item 0, matched by server id.
        waitFor(() -> ((EmotionInfo) grid.getRefreshableView().getAdapter().getItem(0)).getId() == saved.id);
    }

    @Test
    public void pickedPhotoIsCroppedAndUploadedThroughQiniu() throws Exception {
        final ServerState.User me = loginUser("13900000012", "me");
        // croppingAPhoto opens the crop frame on a 200x100 PNG picked from the album; confirming
        // writes a CROP_ file and uploads it.
        Activity create = croppingAPhoto();
        assertEquals(View.VISIBLE, create.findViewById(R.id.cropContent).getVisibility());
        create.findViewById(R.id.cropConfirmButton).performClick();

        // The upload shows as a file of this user in server.state.files; its key must become the
        // draft's image, so the draft refers to the uploaded file and not to the local name.
        waitFor(() -> server.state.files.values().stream().anyMatch(f -> f.uid == me.id));
        String key = server.state.files.values().stream().filter(f -> f.uid == me.id).findFirst().get().key;
        EmotionInfo draft = ((EmotionCreateStepOneActivity_) create).getEmotion();
        assertEquals(key, draft.getImage());
        // The cropped bitmap also stays on disk in AppConfig.imageDir under the CROP_ prefix.
        assertTrue(new File(AppConfig.imageDir).list((d, n) -> n.startsWith("CROP_")).length > 0);
    }

    /** Two fingers at the given places, as a pinch reports them. */
    static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        // Pointer id 0 is the default of a new PointerProperties, so only the second finger's id
        // needs setting.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0; down and event time are both 0.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A new emotion's screen with a 200x100 photo picked from the album, in the crop frame. */
    Activity croppingAPhoto() throws Exception {
        // The type extra, here -1, is passed through the generated intent builder.
        Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(-1).get()).setup().get();
        File photo = new File(app().getCacheDir(), "wide.png");
        // A real PNG file in the cache dir lets the album result point at it through a file Uri.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        create.findViewById(R.id.albumButton).performClick();
        // Feeding the album button's own started intent back with RESULT_OK and the photo's Uri as
        // data plays the user picking it; the idle lets the screen load it into the crop frame.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        EmotionEditTest.idle();
        return create;
    }

    @Test
    public void aRefusedPhotoUploadLeavesTheCroppedFileAsTheImage() throws Exception {
        loginUser("13900000019", "me");
        Activity create = croppingAPhoto();
        // The draft id is read before confirming, because the row is looked up by it afterwards.
        final long draft = ((EmotionCreateStepOneActivity_) create).getEmotion().getId();
        // refusingUploads swaps server.state.uploads so tokens are dropped; the finally block puts
        // the original map back even if the wait times out, so later tests can still upload.
        Map<String, ServerState.Upload> kept = EmotionEditTest.refusingUploads();
        try {
            create.findViewById(R.id.cropConfirmButton).performClick();
            // Waits until the draft row is present in the local DAO.
            waitFor(() -> XApplication.getDaoSession().getEmotionInfoDao().load(draft) != null);
        } finally {
            server.state.uploads = kept;
        }
        // After the refused upload the stored image is still the local CROP_ file name rather than
        // a server key, so the photo remains for another try.
        assertTrue(XApplication.getDaoSession().getEmotionInfoDao().load(draft).getImage().startsWith("CROP_"));
    }

    @Test
    public void aSlowSidewaysPinchZoomsThePhotoByTheFingersSpread() throws Exception {
        loginUser("13900000017", "me");
        Activity create = croppingAPhoto();
        CropImageView crop = (CropImageView) create.findViewById(R.id.cropImageView);
        // Drawing once onto an off-screen bitmap of the view's size lets CropImageView lay out its
        // cropRect, which is then read by reflection through setAccessible.
        crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
        Field field = CropImageView.class.getDeclaredField("cropRect");
        field.setAccessible(true);
        // The width is read from shown again after the gesture, so the test relies on the view
        // changing this same Rect rather than replacing it.
        Rect shown = (Rect) field.get(crop);
        int width = shown.width();
        assertTrue(width > 0);

        // The fingers, 100 px apart at nearly one height, spread by 1 px while one shakes 1.5 px up or down.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // ACTION_POINTER_DOWN with index 1 shifted into the action's pointer-index bits announces
        // the second finger at (200, 300.5), 100 px right of the first.
        crop.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300.5f));
        // The fingers go from 100 to 101 px apart horizontally (99.5 to 200.5) while the vertical
        // gap grows from 0.5 to 2 px, so their distance rises from about 100.0 to about 101.02.
        crop.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 99.5f, 300, 200.5f, 302));
        // Expected width is the start width times 1.01 within 2 px; a 600 px crop, for example,
        // should end near 606 px.
        assertEquals(width * 1.01, shown.width(), 2);
    }

    @Test
    public void aSwipeAfterComingBackFromAShareStillTurnsTheKeywords() throws Exception {
        ServerState.User me = loginUser("13900000018", "me");
        // Twelve emotions with distinct keywords are posted as this user before the screen loads
        // its keywords.
        for (int i = 0; i < 12; i++) {
            server.postEmotion(me, "心情" + i, "x", 0, "system_card_1");
        }
        EmotionCreateStepOneActivity_ create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(0).get()).setup().get();
        final SelectEmotionalVocabularyView words = (SelectEmotionalVocabularyView) create.findViewById(R.id.vocabularyView);
        // The keywords load asynchronously; first records the word on top before the swipe.
        waitFor(() -> !words.getKeywords().isEmpty());
        String first = words.getKeywords().get(0);

        // onActivityResult is called directly with ShareFlag to play the return from a share; the
        // swipe after it must still be handled.
        create.onActivityResult(EmotionBaseActivity.ShareFlag, Activity.RESULT_OK, null);
        // An upward drag from y 400 to y 20 over 100 ms, sent to the activity itself, must turn
        // the keywords so the first word changes.
        create.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        create.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 20, 0));
        EmotionEditTest.idle();
        assertNotEquals(first, words.getKeywords().get(0));
    }

    @Test
    public void cameraPhotoIsCroppedIntoTheNewEmotion() throws Exception {
        loginUser("13900000014", "me");
        Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(1).get()).setup().get();
        create.findViewById(R.id.cameraButton).performClick();
        // The camera button must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri; the test
        // writes a 120x160 JPEG to that path itself before returning RESULT_OK with no data
        // intent.
        Intent take = shadowOf(create).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri out = take.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(out.getPath()));
        // With no data intent, the screen has to read the photo from the output path it gave the
        // camera.
        shadowOf(create).receiveResult(take, Activity.RESULT_OK, null);
        EmotionEditTest.idle();
        assertEquals(View.VISIBLE, create.findViewById(R.id.cropContent).getVisibility());
        create.findViewById(R.id.cropConfirmButton).performClick();
        // Only the main looper's pending tasks run here, without advancing the clock as
        // EmotionEditTest.idle does; the crop frame must already be hidden after that.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, create.findViewById(R.id.cropContent).getVisibility());
        // Exactly one CROP_ file is expected, so this test relies on imageDir holding no cropped
        // files from earlier tests.
        assertTrue(new File(AppConfig.imageDir).list((d, n) -> n.startsWith("CROP_")).length == 1);
        assertEquals(View.VISIBLE, create.findViewById(R.id.wordEdit).getVisibility());
    }

    @Test
    public void newEmotionIsSharedThenExchangedIntoTheChat() throws Exception {
        ServerState.User me = loginUser("13900000015", "me");
        // Clearing every waiting flag under server.state's lock leaves the other user's emotion
        // posted next as the only candidate, so the match asserted below is deterministic.
        synchronized (server.state) {
            for (ServerState.Emotion waiting : server.state.emotions.values()) {
                waiting.waiting = false;
            }
        }
        long theirs = server.postEmotion(server.addUser("13900000016", "other"), "等风", "风来了吗", 0, "system_card_3").getLongValue("id");
        final Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(2).get()).setup().get();
        create.findViewById(R.id.ohCardButton).performClick();
        EmotionEditTest.idle();
        ((EditText) create.findViewById(R.id.wordEdit)).setText("好开心");
        pickKeyword(create, "晴天");
        // Share, confirm, then the qzone target in the decor view's share panel; the success toast
        // marks the end of the share.
        create.findViewById(R.id.shareButton).performClick();
        EmotionEditTest.idle();
        create.findViewById(R.id.confirmButton).performClick();
        EmotionEditTest.idle();
        create.getWindow().getDecorView().findViewById(R.id.qzone).performClick();
        waitFor(() -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()));

        // Coming back from the share must leave the three action buttons apart: three distinct
        // background colours prove each keeps its own style.
        create.findViewById(R.id.backButton).performClick();
        EmotionEditTest.idle();
        // The labels are cleared now: the three buttons are told apart by their colours.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int id : new int[] {R.id.saveButton, R.id.shareButton, R.id.exchangeButton}) {
            colours.add(((GradientDrawable) create.findViewById(id).getBackground()).getColor().getDefaultColor());
        }
        assertEquals(3, colours.size());
        create.findViewById(R.id.exchangeButton).performClick();
        // The match is judged when the loading animation ends: the replies are let in before that.
        EmotionInfo mine = ((EmotionCreateStepOneActivity_) create).getEmotion();
        // One main-looper task at a time, with 30 ms of real time between for the reply, for at
        // most 200 rounds (about 6 s); idling the whole looper could reach the animation's end
        // before the reply is in.
        for (int i = 0; i < 200 && mine.getExchange() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            Thread.sleep(30);
        }
        assertEquals(theirs, (long) mine.getExchange());
        // The server record, found by the draft's id, holds the keyword picked before sharing, so
        // the draft carries a server id by now.
        assertEquals("晴天", server.state.emotions.get(mine.getId()).keyword);
        // peekNextStartedActivity waits without consuming, then getNextStartedActivity takes the
        // intent for the class check.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(cn.landabex.houlai.activity.chat.ChatActivity_.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exchangeWithoutTextOrKeywordShowsTheTips() throws Exception {
        loginUser("13900000013", "me");
        Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(0).get()).setup().get();
        create.findViewById(R.id.ohCardButton).performClick();
        EmotionEditTest.idle();
        // On an empty draft the first exchange shows the tips, closed with cancelButton; only
        // after that does an exchange answer with a toast.
        create.findViewById(R.id.exchangeButton).performClick();
        EmotionEditTest.idle();
        create.findViewById(R.id.cancelButton).performClick();
        EmotionEditTest.idle();

        create.findViewById(R.id.exchangeButton).performClick();
        // With neither text nor keyword the word tip comes first; once text is set, the missing
        // keyword gives the emotion tip, so text is checked before keyword.
        assertEquals(app().getString(R.string.emotion_stepOne_wordTip), ShadowToast.getTextOfLatestToast());
        EmotionEditTest.idle();
        ((EditText) create.findViewById(R.id.wordEdit)).setText("有点累");
        create.findViewById(R.id.exchangeButton).performClick();
        assertEquals(app().getString(R.string.emotion_stepOne_emotionTip), ShadowToast.getTextOfLatestToast());
    }
}
