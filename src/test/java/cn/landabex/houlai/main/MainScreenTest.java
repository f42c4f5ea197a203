/*
 * Drives the main activity in Robolectric against a server whose state the tests read and change
 * directly. Each test logs in a fresh user and seeds emotions on the server or in the local DAO.
 * It then builds MainActivity_ and waits until the grid holds the expected row count. Helpers
 * simulate finger drags for pull-to-refresh and pull-up paging, read row keywords and the title
 * bar, and tap rows to capture the intent the tap started. The last tests also drive chat and push
 * polling to check the unread badge, the exchange update in the grid and the notification that
 * opens the chat.
 */
package cn.landabex.houlai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.activity.emotion.EmotionCreateStepOneActivity_;
import cn.landabex.houlai.activity.emotion.EmotionEditDisplayActivity_;
import cn.landabex.houlai.activity.user.PersonalActivity_;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.server.ServerState;

import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The main screen and the list of my emotions, against the stand-in server. */
public class MainScreenTest extends AppTestBase {

    /**
     * Counts logins across every test of the class; it is static so that each login in a run gets
     * a phone number and nickname no earlier login used.
     */
    static int users;

    ServerState.User me;

    /**
     * Increments users before logging in, so the first call logs in phone "13930001001" as "我1".
     * The result is kept in me, which postMine and the tests use as the owner of what they post.
     */
    ServerState.User login() {
        users++;
        return me = loginUser("1393000" + (1000 + users), "我" + users);
    }

    /** An emotion of mine stored on the server, created at the given unix second. */
    long postMine(String keyword, long createdAt) {
        // A LinkedHashMap keeps the parameters in insertion order; content is derived from the
        // keyword, type is "1" and image is empty.
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("keyword", keyword);
        p.put("content", keyword + "的一天");
        p.put("type", "1");
        p.put("image", "");
        // createdAt is in unix seconds, passed as its decimal string.
        p.put("created_at", String.valueOf(createdAt));
        // Returns the "id" field of the JSON the server state answers with, so tests can match it
        // against rows and intent extras.
        return server.state.postEmotion(me, p).getLongValue("id");
    }

    Activity startMain(int rows) throws Exception {
        // setup() runs the activity up to resumed, but the rows load asynchronously, so the grid
        // is polled rather than read at once.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitForRows(main, rows);
        return main;
    }

    void waitForRows(final Activity main, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Holds only when the adapter count equals rows exactly; both fewer and more rows
                // keep the wait going.
                return grid(main).getCount() == rows;
            }
        });
    }

    /** Drags a finger down (dy > 0) or up over the list and lets go. */
    static void drag(Activity main, int dy) {
        View pull = main.findViewById(R.id.mainListView);
        // A downward drag starts 10 px below the top and an upward one 10 px above the bottom,
        // leaving room to move. With dy = 400 the finger goes down at 10, moves to 50, 90, … 410
        // and lifts at 410; with dy = -400 it runs from height-10 to height-410.
        float y = dy > 0 ? 10 : pull.getHeight() - 10;
        // All events share the down time t; each move is 10 ms later than the last and the release
        // comes 120 ms after the press.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten intermediate moves make the pull-to-refresh view see a continuous drag rather than a
        // single jump. i * dy is integer math, so each step is exactly dy / 10 when dy is a
        // multiple of 10.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * dy / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static GridView grid(Activity main) {
        // mainListView is the pull-to-refresh wrapper; the rows live in the GridView it wraps.
        return ((PullToRefreshGridViewWithHeader) main.findViewById(R.id.mainListView)).getRefreshableView();
    }

    static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.titleTv)).getText().toString();
    }

    static String keyword(Activity main, int row) {
        // getChildAt indexes visible child views, not adapter positions, so row matches the
        // position only while the list is scrolled to the top.
        return ((TextView) grid(main).getChildAt(row).findViewById(R.id.emotionWord)).getText().toString();
    }

    static String month(long seconds) {
        // Turns seconds into milliseconds for Date and formats with the app's own month format, so
        // the expected title uses exactly the app's wording.
        return DateUtils.chinaMonthFormat.format(new Date(seconds * 1000));
    }

    Intent tap(Activity main, int row) {
        GridView grid = grid(main);
        // performItemClick fires the grid's item listener; the shadow then hands back the intent
        // that click started, or null if none.
        grid.performItemClick(grid.getChildAt(row), row, grid.getItemIdAtPosition(row));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void myEmotionsFromTheServerShowWithTheirMonthAndAPullFetchesANewOne() throws Exception {
        login();
        // A fixed unix second; the next two emotions follow one day (86400 s) and two days later.
        long march = 1710000000L; // 2024-03-09
        postMine("一", march);
        postMine("二", march + 86400);
        postMine("三", march + 2 * 86400);
        // Newest first is expected: row 0 holds 三, the latest, and row 2 holds 一, the oldest.
        Activity main = startMain(3);
        assertEquals("三", keyword(main, 0));
        assertEquals("一", keyword(main, 2));
        assertEquals(month(march), title(main));
        // Starting main is expected to fill the local invalid-keyword table with one row per entry
        // of the invalidKeys resource array.
        assertEquals(main.getResources().getStringArray(R.array.invalidKeys).length,
                DaoSessionManager.getInstance(app()).getInValidKeyWordsInfoDao().count());

        // Thirty days (2592000 s) after the first emotion; after the refresh the title is expected
        // to follow this newest emotion's month.
        long april = march + 30 * 86400;
        long added = postMine("四", april);
        // A 400 px downward drag triggers the refresh that fetches the newly posted emotion into
        // row 0.
        drag(main, 400);
        waitForRows(main, 4);
        assertEquals("四", keyword(main, 0));
        assertEquals("三", keyword(main, 1));
        assertEquals(month(april), title(main));

        // Tapping my own unexchanged emotion is expected to open the edit display, with the tapped
        // EmotionInfo serialized under "emotionInfo".
        Intent open = tap(main, 0);
        assertEquals(EmotionEditDisplayActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(added, ((EmotionInfo) open.getSerializableExtra("emotionInfo")).getId().longValue());
    }

    @Test
    public void moreThanTenOnTheServerComeInPagesAsTheListIsPulledUp() throws Exception {
        login();
        // Twelve emotions one hour (3600 s) apart, so 第11 is the newest and 第0 the oldest.
        for (int i = 0; i < 12; i++) {
            postMine("第" + i, 1710000000L + i * 3600);
        }
        // Only the first page of ten is expected at start.
        Activity main = startMain(10);
        // Selecting the last loaded row and idling the main looper scrolls to the end, so the
        // upward drag reaches the list's bottom and asks for the next page.
        grid(main).setSelection(9);
        ShadowLooper.idleMainLooper();
        drag(main, -400);
        waitForRows(main, 12);
        // Reads the adapter item rather than a child view because position 11 may be off screen;
        // the oldest emotion is expected last.
        assertEquals("第0", ((EmotionInfo) grid(main).getItemAtPosition(11)).getKeyword());
    }

    @Test
    public void aStoredEmotionWhoseExchangedOneIsNotStoredStillShows() throws Exception {
        login();
        // Stored only in the local DAO, not on the server; its exchange id points at an emotion
        // that is never stored, and the row is still expected to show.
        EmotionInfo mine = new EmotionInfo();
        // Adding users keeps the ids distinct from one login to the next.
        mine.setId(880000L + users);
        mine.setUid(me.id);
        mine.setType(1);
        mine.setKeyword("雾");
        mine.setCreatedTime(new Date());
        mine.setExchange(990000L + users);
        DaoSessionManager.getInstance(app()).getEmotionInfoDao().insertOrReplace(mine);
        Activity main = startMain(1);
        assertEquals("雾", keyword(main, 0));
    }

    @Test
    public void anEmotionExchangedWithAStrangerOpensTheChat() throws Exception {
        login();
        long mine = server.postEmotion(me, "雨", "下雨了", -1, "").getLongValue("id");
        // A second user's emotion is posted after mine; once paired, a tap on my row is expected
        // to open the chat with the "type" extra 1.
        server.postEmotion(server.addUser("13940001000", "路人"), "晴", "出太阳了", 2, "");
        Activity main = startMain(1);

        Intent open = tap(main, 0);
        assertEquals(ChatActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals(mine, ((EmotionInfo) open.getSerializableExtra("emotionInfo")).getId().longValue());
    }

    @Test
    public void theAddButtonOffersFiveFacesAndAChoiceStartsCreationOfThatType() throws Exception {
        login();
        collectedInStack();
        // Cast to FragmentActivity because the add dialog lives in the support fragment manager
        // under the tag "pathDialog".
        FragmentActivity main = (FragmentActivity) startMain(0);
        main.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("pathDialog");
        // The parent of pathItem0 is the container holding every face, so its child count is the
        // number of choices.
        ViewGroup faces = (ViewGroup) dialog.getView().findViewById(R.id.pathItem0).getParent();
        assertEquals(5, faces.getChildCount());

        faces.getChildAt(3).performClick();
        // Advances the main looper by 300 ms so work the click posts with a delay has run before
        // the started intent and the dialog are checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(EmotionCreateStepOneActivity_.class.getName(), create.getComponent().getClassName());
        assertEquals(-1, create.getIntExtra("type", 0));
        // After a choice the dialog is expected to be removed from the fragment manager.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("pathDialog"));
    }

    @Test
    public void aChatMessageRaisesTheUnreadBadgeAndThePersonalButtonOpensTheProfile() throws Exception {
        login();
        ServerState.User other = server.addUser("1393900" + (1000 + users), "他" + users);
        Activity main = startMain(0);
        // Waits for the chat client to have a logged-in user so the message sent next has someone
        // to arrive to.
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
        server.sendChat(other.id, me.id, "在吗");
        // Asks the chat manager to poll at once, so the test doesn't wait for a polling interval.
        EMChatManager.pollNow();
        TextView badge = (TextView) main.findViewById(R.id.unreadTextView);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // One unread message is expected to show as "1" on a visible badge.
        assertEquals("1", badge.getText().toString());

        main.findViewById(R.id.personalButton).performClick();
        assertEquals(PersonalActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExchangePushUpdatesMyWaitingEmotionInTheGridAndItsNotificationOpensTheChat() throws Exception {
        login();
        // Clears the waiting flag on every stored emotion, under the state's lock, so emotions
        // left by earlier tests can't pair with the two posted here.
        synchronized (server.state) {
            for (ServerState.Emotion e : server.state.emotions.values()) {
                e.waiting = false;
            }
        }
        long mine = server.postEmotion(me, "风", "起风了", 1, "").getLongValue("id");
        Activity main = startMain(1);
        inFront(main);
        // The push registration id only appears once push registration finishes; copying it to
        // me.deviceId lets the server address the exchange push to this device.
        waitFor(() -> !PushAgent.getInstance(app()).getRegistrationId().isEmpty());
        me.deviceId = PushAgent.getInstance(app()).getRegistrationId();
        ServerState.User partner = server.addUser("1393800" + (1000 + users), "云" + users);
        // The partner's emotion is posted after mine and is expected to be paired with it and
        // pushed to this device.
        long theirs = server.postEmotion(partner, "云", "多云", 2, "").getLongValue("id");
        PushAgent.pollNow();
        // The push is expected to update the row in place: row 0 keeps my emotion's id and gains
        // the partner's as its exchange.
        waitFor(() -> ((EmotionInfo) grid(main).getItemAtPosition(0)).getExchangeEmotion() != null);
        EmotionInfo row = (EmotionInfo) grid(main).getItemAtPosition(0);
        assertEquals(mine, row.getId().longValue());
        assertEquals(theirs, row.getExchangeEmotion().getId().longValue());

        Notification n = onlyNotification();
        assertEquals("情绪交换", shadowOf(n).getContentTitle().toString());
        // Builds the chat activity from the notification's saved content intent, as a tap on the
        // notification would.
        Activity chat = Robolectric.buildActivity(ChatActivity_.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // The chat loads asynchronously, so the title is polled until it shows the partner's name.
        waitFor(() -> partner.username.equals(title(chat)));
        assertEquals("云", ((TextView) chat.findViewById(R.id.keyWordTextView)).getText().toString());
        assertNotNull(((ImageView) chat.findViewById(R.id.emotionImage)).getDrawable());
        assertNotNull(((ImageView) chat.findViewById(R.id.selfEmotionImage)).getDrawable());
    }
}
