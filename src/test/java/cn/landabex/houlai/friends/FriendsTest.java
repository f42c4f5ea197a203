/*
 * Tests the friends tab, the notice list and push handling on the main screen. startMain logs in a
 * fresh numbered user, pairs them with another user on the server, brings the main screen to the
 * front and copies the push registration id onto the user. Tests then act as the other user
 * through server calls and deliver pushes or chat messages with pollNow. Results are checked in
 * list rows, the notification, server.state and the local friend DAO; helpers swipe a row's menu
 * open, wait on row counts and follow started activities.
 */
package cn.landabex.houlai.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.activity.msg.MessageListActivity_;
import cn.landabex.houlai.common.widget.swipemenu.SwipeLock;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.server.ServerState;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.umeng.message.PushAgent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Friends tab, notice centre and pushes, with a second user acting through the stand-in server. */
public class FriendsTest extends AppTestBase {

    /**
     * Static, so the count survives JUnit creating a new instance per test, and every startMain
     * call gets new numbers and names.
     */
    static int users;

    ServerState.User me;
    ServerState.User other;

    /** Logs in a new user, starts the main screen and lets the server push to this device. */
    Activity startMain() throws Exception {
        users++;
        // 1000 + users keeps the suffix at four digits, for example 1003 on the third call.
        me = loginUser("1391000" + (1000 + users), "我" + users);
        other = server.addUser("1392000" + (1000 + users), "对方" + users);
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        inFront(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PushAgent.getInstance(app()).getRegistrationId().isEmpty();
            }
        });
        // The server pushes to the user's deviceId, so it is copied only once registration has
        // given a non-empty id.
        me.deviceId = PushAgent.getInstance(app()).getRegistrationId();
        return main;
    }

    long myEmotion() throws Exception {
        // Posts a type-1 emotion with an empty image as me; the friend requests below refer to it
        // by id.
        return server.postEmotion(me, "开心", "今天不错", 1, "").getLongValue("id");
    }

    /** The two become friends on the server, without the app. */
    void befriend() throws Exception {
        // The other user requests friendship, quoting my emotion, and the request is confirmed for
        // me through server.state with its id and "1".
        server.state.confirmFriend(me, server.requestFriend(other, me.id, myEmotion()).getString("id"), "1");
    }

    ListView openFriendsTab(Activity main, final int rows) throws Exception {
        main.findViewById(R.id.friendButton).performClick();
        ShadowLooper.idleMainLooper();
        final ListView list = (ListView) main.findViewById(R.id.friendListView);
        final TextView empty = (TextView) list.getEmptyView();
        // The empty view gets its text when the first load is shown: a later load must not race it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold at once, so even rows = 0 waits for the first load to finish.
                return empty.length() > 0 && list.getChildCount() == rows;
            }
        });
        return list;
    }

    TextView text(ListView list, int row, int id) {
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    /** Swipes the row to the left and taps the first button of its menu. */
    void swipeDelete(ListView list, int row) {
        View rowView = list.getChildAt(row);
        // Touches the row's vertical middle, 10 px in from the list's right edge.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 40 px apart over 100 ms take the finger from x to x - 400, and the up at 120
        // ms ends the swipe; the row, a SwipeLock, must then report its menu open.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        SwipeLock lock = (SwipeLock) rowView;
        assertTrue(lock.isOpen());
        ((android.view.ViewGroup) lock.getMenuView()).getChildAt(0).performClick();
    }

    Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity((Class) expected, intent).setup().get();
    }

    /** Waits for the push's notification: the notice's text under the title 消息. */
    void waitForNotification(final String text) throws Exception {
        Notification n = onlyNotification();
        // The title is fixed and the body must be the notice text the server returned.
        assertEquals("消息", shadowOf(n).getContentTitle().toString());
        assertEquals(text, shadowOf(n).getContentText().toString());
    }

    @Test
    public void friendRequestRaisesTheBadgeAndConfirmingItInTheNoticeCentreMakesAFriend() throws Exception {
        final Activity main = startMain();
        JSONObject request = server.requestFriend(other, me.id, myEmotion());
        // After pollNow the test waits for the badge instead of assuming delivery is synchronous.
        PushAgent.pollNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.topNewMessage).getVisibility() == View.VISIBLE;
            }
        });
        waitForNotification(request.getString("content"));

        main.findViewById(R.id.messageButton).performClick();
        // Opening the notice centre hides the badge at once, before the list loads.
        assertEquals(View.GONE, main.findViewById(R.id.topNewMessage).getVisibility());
        Activity notices = next(main, MessageListActivity_.class);
        final ListView list = (ListView) notices.findViewById(R.id.messageListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertTrue(text(list, 0, R.id.messageContent).getText().toString().contains(other.username));

        // Confirming from the row must remove it and make the two friends both on the server and
        // in the local friend DAO.
        list.getChildAt(0).findViewById(R.id.addConfirmButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 0;
            }
        });
        assertTrue(server.state.areFriends(me.id, other.id));
        assertNotNull(DaoSessionManager.getInstance(app()).getFriendDao().findByFromAndTo(me.id, other.id));

        // The friends tab then shows the new friend as its only row.
        ListView friends = openFriendsTab(main, 1);
        assertEquals(other.username, text(friends, 0, R.id.userName).getText().toString());
    }

    @Test
    public void acceptedRequestPushAddsTheFriendToTheOpenFriendsTab() throws Exception {
        Activity main = startMain();
        final ListView list = openFriendsTab(main, 0);
        JSONObject request = server.requestFriend(me, other.id, server.postEmotion(other, "难过", "下雨", 2, "").getLongValue("id"));
        JSONObject confirmed = server.confirmFriend(other, request.getLongValue("id"));
        PushAgent.pollNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertNotNull(DaoSessionManager.getInstance(app()).getFriendDao().findByFromAndTo(me.id, other.id));
        assertEquals(other.username, text(list, 0, R.id.userName).getText().toString());
        waitForNotification(confirmed.getString("content"));
    }

    @Test
    public void friendsMessageShowsWithItsUnreadCountOpensTheChatAndTheFriendCanBeDeleted() throws Exception {
        Activity main = startMain();
        befriend();
        final ListView list = openFriendsTab(main, 1);
        // The message is sent only once the chat client has a current user.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EMChatManager.getInstance().getCurrentUser() != null;
            }
        });

        server.sendChat(other.id, me.id, "晚上一起吃饭");
        EMChatManager.pollNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row's unread count shows 1 for the single message.
                return "1".equals(text(list, 0, R.id.unread).getText().toString());
            }
        });
        assertEquals("晚上一起吃饭", text(list, 0, R.id.lastMessage).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat intent names the friend by id, as a string, in pushFromUserName and carries
        // type 5.
        assertEquals(String.valueOf(other.id), chat.getStringExtra("pushFromUserName"));
        assertEquals(5, chat.getIntExtra("type", 0));

        // Swiping the friend's row and tapping its first menu button must end the friendship on
        // the server and locally.
        swipeDelete(list, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 0;
            }
        });
        assertFalse(server.state.areFriends(me.id, other.id));
        assertNull(DaoSessionManager.getInstance(app()).getFriendDao().findByFromAndTo(me.id, other.id));
    }

    @Test
    public void noticeIsMarkedReadByATapAndDeletedByItsSwipeMenu() throws Exception {
        startMain();
        final long first = server.requestFriend(other, me.id, myEmotion()).getLongValue("id");
        // A third user sends the second request; users has not changed since startMain, so the
        // same suffix is used with another prefix.
        final long second = server.requestFriend(server.addUser("1393000" + (1000 + users), "第三人"), me.id, myEmotion()).getLongValue("id");
        Activity notices = Robolectric.buildActivity(MessageListActivity_.class).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.messageListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });

        // Tapping row 1 marks the first request read (status 1 on the server, readState shown on
        // that row), so the list shows the newer request first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildAt(1).findViewById(R.id.readState).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, server.state.feeds.get(first).status);

        // Swiping row 0, the second request, deletes only that notice; the first stays on the
        // server undeleted.
        swipeDelete(list, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertTrue(server.state.feeds.get(second).deleted);
        assertFalse(server.state.feeds.get(first).deleted);
    }
}
