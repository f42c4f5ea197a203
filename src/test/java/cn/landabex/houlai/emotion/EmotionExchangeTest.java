/*
 * Tests exchanging an emotion from the edit screen, and the menu on a partner's emotion, against
 * the in-process server. The exchange test clears every waiting flag so the other user's freshly
 * posted emotion is the only match, then runs the main looper task by task until the draft gets an
 * exchange id and a chat starts. partnersMenu builds EmotionDisplayActivity_ for another user's
 * emotion, opens its popup and returns the two-item list that the friend-request and report tests
 * click.
 */
package cn.landabex.houlai.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.activity.emotion.EmotionDisplayActivity_;
import cn.landabex.houlai.activity.emotion.EmotionEditDisplayActivity_;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.server.ServerState;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Exchanging an emotion with another user's, and the partner's emotion seen from the chat. */
public class EmotionExchangeTest extends AppTestBase {

    @Test
    public void exchangeMatchesTheWaitingEmotionAndOpensTheChat() throws Exception {
        ServerState.User me = loginUser("13900000021", "me");
        // Clearing the flags under server.state's lock keeps the change from interleaving with
        // other code locking the same object.
        synchronized (server.state) {
            for (ServerState.Emotion waiting : server.state.emotions.values()) {
                waiting.waiting = false;
            }
        }
        final long theirs = server.postEmotion(server.addUser("13900000022", "other"), "等待", "有人吗", 0, "system_card_3").getLongValue("id");
        final EmotionInfo e = EmotionEditTest.myEmotion(me, "孤单", "一个人");
        final EmotionEditDisplayActivity_ a = EmotionEditTest.open(e);

        a.findViewById(R.id.exchangeButton).performClick();
        // The match is judged when the loading animation ends: the reply is let in before that.
        for (int i = 0; i < 100 && a.getEmotion().getExchange() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(30);
        }
        assertEquals(theirs, (long) a.getEmotion().getExchange());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChatActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The partner's emotion as the chat opens it, with its menu shown. */
    ListView partnersMenu(ServerState.User other) throws Exception {
        JSONObject theirs = server.postEmotion(other, "花开", "春天", 2, "system_card_4");
        EmotionInfo partner = new EmotionInfo();
        partner.setId(theirs.getLong("id"));
        partner.setUid(other.id);
        partner.setType(2);
        partner.setImage("system_card_4");
        partner.setCreatedTime(new java.util.Date());
        final EmotionDisplayActivity_ a = Robolectric.buildActivity(EmotionDisplayActivity_.class,
                EmotionDisplayActivity_.intent(app()).setEmotionInfo(partner).get()).setup().get();
        a.findViewById(R.id.rightImage).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a group whose first child is
        // the list.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) menu.getChildAt(0);
        // Exactly two items: the tests below use index 0 for the friend request and index 1 for
        // the report.
        assertEquals(2, items.getAdapter().getCount());
        return items;
    }

    @Test
    public void partnersEmotionAsksItsOwnerAsFriend() throws Exception {
        ServerState.User me = loginUser("13900000023", "me");
        ServerState.User other = server.addUser("13900000024", "other");
        ListView items = partnersMenu(other);
        items.performItemClick(items.getChildAt(0), 0, 0);
        waitFor(() -> "申请添加好友成功，请等待对方确认.".equals(ShadowToast.getTextOfLatestToast()));
        // The request appears as a feed of type 1 addressed to the other user with me as sender.
        assertTrue(server.state.feeds.values().stream().anyMatch(f -> f.uid == other.id && f.senderId == me.id && f.type == 1));
    }

    @Test
    public void partnersEmotionReportsItsOwner() throws Exception {
        ServerState.User me = loginUser("13900000025", "me");
        ServerState.User other = server.addUser("13900000026", "other");
        ListView items = partnersMenu(other);
        items.performItemClick(items.getChildAt(1), 1, 1);
        waitFor(() -> "举报成功.".equals(ShadowToast.getTextOfLatestToast()));
        // The report names me as uid and the other user's id, as a string, in entity_id.
        assertTrue(server.state.reports.stream().anyMatch(r -> r.getLongValue("uid") == me.id
                && String.valueOf(other.id).equals(r.getString("entity_id"))));
    }
}
