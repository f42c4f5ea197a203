/*
 * Exercises EmotionEditDisplayActivity_, the screen that shows and edits an existing emotion,
 * against the in-process server and the local DAO. Fixtures either post an emotion to server.state
 * and mirror it into the local table (myEmotion) or store a local-only photo emotion with a
 * negative id and a CROP_ file (pendingPhotoEmotion). open starts the screen with that EmotionInfo
 * in its intent, and the tests then edit, share, delete, upload or refresh before checking
 * server.state and the DAO. idle, refusingUploads, myEmotion and open are also used by the other
 * emotion tests.
 */
package cn.landabex.houlai.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.emotion.EmotionEditDisplayActivity_;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.server.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class EmotionEditTest extends AppTestBase {

    @Test
    public void editTextAndKeywordFromCloudAndAutocompleteIsSavedToServer() throws Exception {
        ServerState.User me = loginUser("13900000001", "me");
        // Another user's emotion with this keyword gives the autocomplete a match for the prefix
        // typed later.
        server.postEmotion(server.addUser("13900000002", "other"), "彩虹糖", "x", 0, "system_card_1");
        EmotionInfo e = myEmotion(me, "下雨", "old text");
        final EmotionEditDisplayActivity_ a = open(e);

        a.findViewById(R.id.editButton).performClick();
        idle();
        ((EditText) a.findViewById(R.id.wordEdit)).setText("new text");
        // The first click opens the keyword cloud; its list fills asynchronously, and tapping the
        // first tag must copy its text into the keyword label.
        a.findViewById(R.id.emotionActureWordTv).performClick();
        waitFor(() -> a.findViewById(R.id.mainListView) != null && ((ViewGroup) a.findViewById(R.id.mainListView)).getChildCount() > 0);
        TextView tag = (TextView) ((ViewGroup) a.findViewById(R.id.mainListView)).getChildAt(0);
        tag.performClick();
        assertEquals(tag.getText(), ((TextView) a.findViewById(R.id.emotionActureWordTv)).getText());

        idle();
        // Reopening the picker and typing a prefix shows autoCompleteList; picking position 0
        // takes the other user's keyword, which replaces the tag chosen from the cloud.
        a.findViewById(R.id.emotionActureWordTv).performClick();
        idle();
        ((EditText) a.findViewById(R.id.searchEdit)).setText("彩虹");
        final ListView list = (ListView) a.findViewById(R.id.autoCompleteList);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The server record is fetched by the local emotion's id and polled until the saved
        // content arrives.
        a.findViewById(R.id.buttomSaveButton).performClick();
        final ServerState.Emotion onServer = server.state.emotions.get(e.getId());
        waitFor(() -> "new text".equals(onServer.content));
        assertEquals("彩虹糖", onServer.keyword);
    }

    @Test
    public void previewAndShareDrawsTheCardAndSharesIt() throws Exception {
        EmotionInfo e = myEmotion(loginUser("13900000003", "me"), "阳光", "出太阳了");
        new File(AppConfig.imageDir).mkdirs(); // as the main screen's list does
        final EmotionEditDisplayActivity_ a = open(e);
        a.findViewById(R.id.shareButton).performClick();
        idle();
        a.findViewById(R.id.previewButton).performClick();
        idle();
        // The preview's card shows the keyword wrapped in quotes and spaces.
        assertEquals("\" 阳光 \"", ((TextView) a.findViewById(R.id.ohCard).findViewById(R.id.emotionWordTv)).getText().toString());
        // Back closes the preview but not the screen, so the share can still be confirmed.
        a.onBackPressed();
        idle();
        a.findViewById(R.id.confirmButton).performClick();
        idle();
        a.getWindow().getDecorView().findViewById(R.id.qzone).performClick();
        waitFor(() -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()));
        // The share leaves the drawn card as a file at SHARE_IMAGE_PATH.
        assertTrue(new File(AppConfig.SHARE_IMAGE_PATH).isFile());
        idle();
        // After the share, a back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteRemovesTheEmotionOnServerAndLocally() throws Exception {
        final EmotionInfo e = myEmotion(loginUser("13900000004", "me"), "再见", "bye");
        final EmotionEditDisplayActivity_ a = open(e);
        // rightImage asks for confirmation and the positive button confirms; the server keeps the
        // record flagged deleted while the local row is removed.
        a.findViewById(R.id.rightImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.isFinishing());
        assertTrue(server.state.emotions.get(e.getId()).deleted);
        assertNull(XApplication.getDaoSession().getEmotionInfoDao().load(e.getId()));
    }

    @Test
    public void pendingPhotoEmotionIsUploadedToQiniuThenPosted() throws Exception {
        final ServerState.User me = loginUser("13900000005", "me");
        // Opening the screen alone is enough: the pending local emotion is uploaded and posted
        // without any click.
        open(pendingPhotoEmotion(me, 5));
        waitFor(() -> server.state.emotions.values().stream().anyMatch(s -> s.uid == me.id));
        ServerState.Emotion posted = server.state.emotions.values().stream().filter(s -> s.uid == me.id).findFirst().get();
        assertEquals("旧照", posted.keyword);
        // The posted image is the key of a server file with non-empty bytes, so the photo was
        // uploaded before the emotion was posted.
        assertTrue(server.state.files.get(posted.image).bytes.length > 0);
    }

    @Test
    public void refusedPhotoUploadKeepsThePendingEmotionAndItsPhotoForTheNextTry() throws Exception {
        final ServerState.User me = loginUser("13900000006", "me");
        EmotionInfo e = pendingPhotoEmotion(me, 6);
        Map<String, ServerState.Upload> kept = refusingUploads();
        final EmotionEditDisplayActivity_ a;
        try {
            a = open(e);
            // Either outcome ends the wait: local state 3, or a post, which then fails the
            // assertions below instead of timing out.
            waitFor(() -> a.getEmotion().getLocalState() == 3 || server.state.emotions.values().stream().anyMatch(s -> s.uid == me.id));
        } finally {
            server.state.uploads = kept;
        }
        // The image is still the local file name and the row under its negative id keeps state 3,
        // so the emotion and its photo stay for the next try.
        assertEquals("CROP_6.png", a.getEmotion().getImage());
        assertEquals(3, XApplication.getDaoSession().getEmotionInfoDao().load(-6L).getLocalState());
        assertTrue(server.state.emotions.values().stream().noneMatch(s -> s.uid == me.id));
    }

    /** A photo emotion of the user kept only here (id -n, state 2), its photo CROP_n.png not yet uploaded. */
    private static EmotionInfo pendingPhotoEmotion(ServerState.User me, long n) throws Exception {
        // imageDir is created first because the PNG is written straight into it.
        new File(AppConfig.imageDir).mkdirs();
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(
                android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(AppConfig.imageDir + "CROP_" + n + ".png"));
        EmotionInfo e = new EmotionInfo();
        // n gives each caller its own row id and file name.
        e.setId(-n);
        e.setUid(me.id);
        e.setType(0);
        e.setKeyword("旧照");
        e.setContent("照片");
        e.setImage("CROP_" + n + ".png");
        e.setCreatedTime(new Date());
        e.setLocalState(2);
        XApplication.getDaoSession().getEmotionInfoDao().insertOrReplace(e);
        return e;
    }

    /** Upload tokens issued from now on are not kept, so each photo sent with one is refused; gives the kept ones back. */
    static Map<String, ServerState.Upload> refusingUploads() {
        Map<String, ServerState.Upload> kept = server.state.uploads;
        // The live map is returned so callers can put it back in a finally block; until then put
        // returns null without storing, so every token the server issues is lost.
        server.state.uploads = new LinkedHashMap<String, ServerState.Upload>() {
            @Override
            public ServerState.Upload put(String token, ServerState.Upload upload) {
                return null;
            }
        };
        return kept;
    }

    @Test
    public void aSingleRefreshUnderAnotherIdLeavesNoStaleRow() throws Exception {
        ServerState.User me = loginUser("13900000007", "me");
        EmotionInfo onServer = myEmotion(me, "晚风", "吹");
        // A local row with id -7 is passed to parseSearchResult as the emotion being refreshed,
        // while the search result carries onServer's id.
        EmotionInfo local = new EmotionInfo();
        local.setId(-7L);
        local.setUid(me.id);
        local.setCreatedTime(new Date());
        XApplication.getDaoSession().getEmotionInfoDao().insertOrReplace(local);
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("uid", String.valueOf(me.id));
        p.put("id", String.valueOf(onServer.getId()));
        // server.state.search is queried directly by uid and id, and its JSON is parsed into
        // JsonSearchEmotionRetInfo as the app would receive it.
        new cn.landabex.houlai.emotion.service.EmotionSearchService().parseSearchResult(cn.landabex.houlai.common.utils.http.JsonParser.parse(
                server.state.search(p).toJSONString(), cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo.class), app(), local, true);
        // Only the server-id row may remain: the -7 row is gone and the server row holds the
        // keyword.
        assertNull(XApplication.getDaoSession().getEmotionInfoDao().load(-7L));
        assertEquals("晚风", XApplication.getDaoSession().getEmotionInfoDao().load(onServer.getId()).getKeyword());
    }

    /** An emotion of the user's on the server, stored in then.db as the list keeps it. */
    static EmotionInfo myEmotion(ServerState.User u, String keyword, String content) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("keyword", keyword);
        p.put("content", content);
        p.put("type", "1");
        p.put("image", "system_card_2");
        // The server assigns id and created_at; created_at is in seconds, so 1,000 becomes
        // 1,000,000 ms for the Date.
        JSONObject json = server.state.postEmotion(u, p);
        EmotionInfo e = new EmotionInfo();
        e.setId(json.getLong("id"));
        e.setUid(u.id);
        e.setType(1);
        e.setKeyword(keyword);
        e.setContent(content);
        e.setImage("system_card_2");
        e.setCreatedTime(new Date(json.getLong("created_at") * 1000));
        XApplication.getDaoSession().getEmotionInfoDao().insertOrReplace(e);
        return e;
    }

    static EmotionEditDisplayActivity_ open(EmotionInfo e) {
        // The emotion travels as an extra built by the generated intent builder, so the screen has
        // it on creation.
        Intent intent = EmotionEditDisplayActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).emotionInfo(e).get();
        return Robolectric.buildActivity(EmotionEditDisplayActivity_.class, intent).setup().get();
    }

    /** Lets the main looper's clock pass the clicks' half-second guard and the delayed posts. */
    static void idle() {
        // Runs every task due within the next 500 ms of looper time; tasks scheduled later stay
        // queued and need another call.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
