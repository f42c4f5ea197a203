/*
 * Drives the chat screen end to end. Each test logs in a fresh user, opens the main screen until
 * chat and push are signed in, and adds a partner on the shared server. Most tests then call
 * exchange, which creates an emotion, swaps it for the partner's waiting one and opens the
 * resulting chat; others open a friend chat directly. The partner acts through server calls, and
 * EMChatManager.pollNow or PushAgent.pollNow delivers the result. waitFor then runs the looper
 * until the screen, the server state or a toast shows the outcome.
 */
package cn.landabex.houlai.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.chat.ChatActivity;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.activity.emotion.EmotionCreateStepOneActivity_;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.emchat.chat.AlertDialog;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.server.ServerState;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.message.PushAgent;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The chat screen, with a second user acting through the stand-in server. */
public class ChatTest extends AppTestBase {

    /**
     * Counts start calls across the run so phones and names stay unique on the shared server: the
     * first call gives 13710001001 for this user and 13720001001 for the partner.
     */
    static int users;

    ServerState.User me;
    ServerState.User other;

    /** A logged-in user on the main screen (chat and push signed in) and a second user on the server. */
    void start() throws Exception {
        users++;
        me = loginUser("1371000" + (1000 + users), "我" + users);
        other = server.addUser("1372000" + (1000 + users), "对方" + users);
        // Opening the main screen is what signs chat and push in; the wait below holds until chat
        // has a current user and push a non-empty registration id.
        Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EMChatManager.getInstance().getCurrentUser() != null
                        && !PushAgent.getInstance(app()).getRegistrationId().isEmpty();
            }
        });
        // Copied onto the server record only here, because the registration id exists only once
        // the push agent has registered.
        me.deviceId = PushAgent.getInstance(app()).getRegistrationId();
    }

    /** The other user waits with an emotion (no one else's waits); this user creates one and exchanges it; the chat opens. */
    Activity exchange() throws Exception {
        synchronized (server.state) {
            // Done under the state's lock; with every other emotion taken out of waiting, the
            // partner's new one is the only candidate.
            server.state.emotions.values().forEach(e -> e.waiting = false);
        }
        server.postEmotion(other, "难过", "下雨了", 1, "system_card_2");
        final Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(0).get()).setup().get();
        create.findViewById(R.id.ohCardButton).performClick();
        idle();
        ((EditText) create.findViewById(R.id.wordEdit)).setText("出太阳了");
        create.findViewById(R.id.emotionWordTv).performClick();
        idle();
        EditText search = (EditText) create.findViewById(R.id.searchEdit);
        search.setText("开心");
        // The done action on the search field submits the keyword, as the keyboard would.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        create.findViewById(R.id.exchangeButton).performClick();
        idle();
        // The loading animation's end reports the exchange: its frames wait until the server has answered.
        ShadowChoreographer.setPaused(true);
        create.findViewById(R.id.exchangeButton).performClick();
        // The activity's emotion gets its exchange set once the server's answer arrives.
        waitFor(() -> ((EmotionCreateStepOneActivity_) create).getEmotion().getExchange() != null);
        ShadowChoreographer.setPaused(false);
        // With frames running again, two seconds of looper clock let the animation end and start
        // the chat screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return open(shadowOf(create).getNextStartedActivity());
    }

    /** Lets the main looper's clock pass the clicks' half-second guard and the delayed posts. */
    static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    Activity open(Intent intent) throws Exception {
        // Fails early if the flow started any screen other than the chat.
        assertEquals(ChatActivity_.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatActivity_.class, intent).setup().get();
        idle();
        return chat;
    }

    /** A chat with a friend, as the friends tab opens it. */
    Activity friendChat() throws Exception {
        // Opened as TYPE_CLICKNOEMOTION with the partner's id and name and no emotion attached.
        return open(ChatActivity_.intent(app()).type(ChatActivity.TYPE_CLICKNOEMOTION)
                .pushFromUserName(String.valueOf(other.id)).localUserName(other.username).get());
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chatRecordList);
    }

    /** The texts of the message rows, oldest first. */
    static String texts(Activity chat) {
        ListView list = list(chat);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped; every other item must be an EMMessage with a text body, or
            // the cast throws.
            if (item != null) {
                b.append(((TextMessageBody) ((EMMessage) item).getBody()).getMessage()).append('|');
            }
        }
        return b.toString();
    }

    @Test
    public void afterAnExchangeTheChatShowsBothEmotionsAndTheSeededMessages() throws Exception {
        start();
        Activity chat = exchange();
        assertEquals(other.username, ((TextView) chat.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("难过", ((TextView) chat.findViewById(R.id.keyWordTextView)).getText().toString());
        assertNotNull(((ImageView) chat.findViewById(R.id.emotionImage)).getDrawable());
        assertNotNull(((ImageView) chat.findViewById(R.id.selfEmotionImage)).getDrawable());
        // Oldest first: this user's text, then the partner's seeded one.
        assertEquals("出太阳了|下雨了|", texts(chat));
    }

    @Test
    public void aTextSentByTheButtonArrivesAtTheSecondUser() throws Exception {
        start();
        final Activity chat = exchange();
        ((EditText) chat.findViewById(R.id.inputEidt)).setText("你好[e01]");
        chat.findViewById(R.id.chatSend).performClick();
        // Checks the body, recipient and sender in the server's message log, matching ids as
        // strings.
        waitFor(() -> server.state.messages.stream().anyMatch(m -> "你好[e01]".equals(m.getString("body"))
                && String.valueOf(other.id).equals(m.getString("to")) && String.valueOf(me.id).equals(m.getString("from"))));
        // Then waits for the list row to be marked sent; after sending, the input field must be
        // empty.
        waitFor(() -> ((EMMessage) list(chat).getAdapter().getItem(3)).status == EMMessage.Status.SUCCESS);
        assertEquals("", ((EditText) chat.findViewById(R.id.inputEidt)).getText().toString());
    }

    @Test
    public void aReplyFromTheSecondUserAppearsLive() throws Exception {
        start();
        final Activity chat = friendChat();
        // The partner's message goes into the server; pollNow makes the chat client fetch it now
        // rather than on its own schedule.
        server.sendChat(other.id, me.id, "在吗");
        EMChatManager.pollNow();
        waitFor(() -> texts(chat).equals("在吗|"));
        assertEquals(other.username, ((TextView) chat.findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void olderMessagesPageInAtTheTop() throws Exception {
        start();
        // 25 messages are imported locally with no server copy; m0 is the oldest.
        for (int i = 0; i < 25; i++) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            m.setFrom(String.valueOf(other.id));
            m.setTo(String.valueOf(me.id));
            m.addBody(new TextMessageBody("m" + i));
            EMChatManager.getInstance().importMessage(m, false);
        }
        final Activity chat = friendChat();
        // The first page holds the newest 20, m5 to m24.
        assertTrue(texts(chat).startsWith("m5|"));
        ListView list = list(chat);
        list.setSelection(0);
        idle();
        // Robolectric fires no scroll callbacks, so the idle state is reported by hand while the
        // list sits at position 0.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> texts(chat).startsWith("m0|m1|"));
        // All 25 rows once the older five are paged in.
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void aFriendRequestFromTheMenuIsRecorded() throws Exception {
        start();
        Activity chat = exchange();
        chat.findViewById(R.id.rightImage).performClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        // The first menu entry sends a friend request; the server must record a feed of type 1 for
        // the partner, sent by this user.
        menu.performItemClick(0);
        waitFor(() -> server.state.feeds.values().stream().anyMatch(f -> f.type == 1 && f.uid == other.id && f.senderId == me.id));
        waitFor(() -> "申请添加好友成功，请等待对方确认.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSecondUsersConfirmationTurnsTheChatIntoAFriendChat() throws Exception {
        start();
        final Activity chat = exchange();
        // The partner's emotion id; this user requests against it, and the partner confirms using
        // the id the request returned.
        long theirs = server.state.emotions.values().stream().filter(e -> e.uid == other.id).findFirst().get().id;
        server.confirmFriend(other, server.requestFriend(me, other.id, theirs).getLongValue("id"));
        // Delivers the confirmation push now.
        PushAgent.pollNow();
        waitFor(() -> chat.findViewById(R.id.imageContent).getVisibility() == View.GONE);
        // The friend pair is stored locally, from this user to the partner.
        assertNotNull(DaoSessionManager.getInstance(app()).getFriendDao().findByFromAndTo(me.id, other.id));
        assertEquals(other.username, ((TextView) chat.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("对方已同意您的好友申请.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestFromThePartnerIsAcceptedFromTheBar() throws Exception {
        start();
        final Activity chat = exchange();
        // This time the partner asks, against this user's emotion, and the accept bar must show
        // before the button is clicked.
        long mine = server.state.emotions.values().stream().filter(e -> e.uid == me.id).findFirst().get().id;
        server.requestFriend(other, me.id, mine);
        PushAgent.pollNow();
        waitFor(() -> chat.findViewById(R.id.addFriendContentView).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.acceptButton).performClick();
        waitFor(() -> chat.findViewById(R.id.imageContent).getVisibility() == View.GONE);
        // Acceptance is checked on the server as well as on screen.
        assertTrue(server.state.areFriends(me.id, other.id));
        assertEquals("添加好友" + other.username + "成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUserIsReportedFromTheMenu() throws Exception {
        start();
        Activity chat = exchange();
        chat.findViewById(R.id.rightImage).performClick();
        // The second menu entry reports the partner; the server report carries the partner id as a
        // string entity_id.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        waitFor(() -> server.state.reports.stream().anyMatch(r -> r.getLongValue("uid") == me.id
                && String.valueOf(other.id).equals(r.getString("entity_id"))));
        waitFor(() -> "举报成功.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aConversationOlderThanTwoDaysIsClosedAsExpired() throws Exception {
        start();
        Activity first = exchange();
        // The chat's intent carries this user's emotion, which is reused to reopen the chat in
        // edit mode.
        EmotionInfo mine = (EmotionInfo) first.getIntent().getSerializableExtra("emotionInfo");
        EMConversation conversation = EMChatManager.getInstance().getConversation(String.valueOf(other.id));
        for (EMMessage m : conversation.getAllMessages()) {
            // Three days is 259,200,000 ms, taken off each local message's time.
            m.setMsgTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        }
        for (ServerState.Emotion e : server.state.emotions.values()) {
            if (e.uid == me.id || e.uid == other.id) {
                // The server's dialogAt moves back by the same span in seconds, 259,200.
                e.dialogAt -= 3 * 24 * 3600;
            }
        }
        Activity chat = open(ChatActivity_.intent(app()).emotionInfo(mine).type(ChatActivity.TYPE_EDIT).get());
        // Reopening the chat finds the conversation past two days and asks through a dialog; its
        // positive button must finish the screen and empty the local conversation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(chat.isFinishing());
        assertEquals(0, EMChatManager.getInstance().getConversation(String.valueOf(other.id)).getAllMsgCount());
    }

    @Test
    public void aFailedMessageIsResentAfterTheConfirmDialog() throws Exception {
        start();
        // A send message marked FAIL before the chat opens, so it is drawn as the last row with
        // its status icon showing.
        EMMessage failed = EMMessage.createSendMessage(EMMessage.Type.TXT);
        failed.setReceipt(String.valueOf(other.id));
        failed.addBody(new TextMessageBody("再发一次"));
        failed.status = EMMessage.Status.FAIL;
        EMChatManager.getInstance().getConversation(String.valueOf(other.id)).addMessage(failed);
        Activity chat = friendChat();
        View status = list(chat).getChildAt(list(chat).getChildCount() - 1).findViewById(R.id.msg_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        status.performClick();
        // The status click opens AlertDialog as an activity for result. Robolectric does not route
        // results, so the dialog is built and confirmed, and its result is handed back to the chat
        // by hand.
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity dialog = Robolectric.buildActivity(AlertDialog.class, ask).setup().get();
        dialog.findViewById(R.id.alert_ok).performClick();
        shadowOf(chat).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitFor(() -> server.state.messages.stream().anyMatch(m -> "再发一次".equals(m.getString("body"))));
        // The same message object must turn SUCCESS after the resend.
        waitFor(() -> failed.status == EMMessage.Status.SUCCESS);
    }

    @Test
    public void aMessageFromSomeoneElseRaisesANotificationWithTheSendersName() throws Exception {
        start();
        // A chat with the partner is open, so the third user's message is the one that needs a
        // notification.
        friendChat();
        ServerState.User third = server.addUser("1373000" + (1000 + users), "第三人" + users);
        server.sendChat(third.id, me.id, "路过");
        EMChatManager.pollNow();
        Notification n = onlyNotification();
        assertEquals(R.drawable.ic_launcher, n.icon);
        // The ticker begins with the sender's name and a space.
        assertTrue(n.tickerText.toString().startsWith(third.username + " "));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(String.valueOf(third.id), open.getStringExtra("pushFromUserName"));
        assertEquals(third.username, open.getStringExtra("localUserName"));
        assertEquals(ChatActivity.TYPE_CLICKNOEMOTION, open.getIntExtra("type", 0));
        // The sender's UserInfo must end up stored locally.
        assertNotNull(DaoSessionManager.getInstance(app()).getUserInfoDao().load(third.id));
    }

    @Test
    public void aPartnerMissingFromTheLocalDatabaseStillHasHisChat() throws Exception {
        start();
        EmotionInfo mine = (EmotionInfo) exchange().getIntent().getSerializableExtra("emotionInfo");
        // Only the local row goes; the server still knows the partner.
        DaoSessionManager.getInstance(app()).getUserInfoDao().deleteByKey(other.id);
        Activity chat = open(ChatActivity_.intent(app()).emotionInfo(mine).type(ChatActivity.TYPE_EDIT).get());
        assertEquals("出太阳了|下雨了|", texts(chat));
    }

    @Test
    public void theExtendButtonSlidesTheHeaderFullyDown() throws Exception {
        start();
        EmotionInfo mine = (EmotionInfo) exchange().getIntent().getSerializableExtra("emotionInfo");
        Activity chat = open(ChatActivity_.intent(app()).emotionInfo(mine).type(ChatActivity.TYPE_EDIT).get());
        View header = chat.findViewById(R.id.imageContent);
        // Opened in edit mode, the header starts pushed up by a negative top margin.
        assertTrue(((RelativeLayout.LayoutParams) header.getLayoutParams()).topMargin < 0);
        chat.findViewById(R.id.extendImageButton).performClick();
        idle();
        assertEquals(0, ((RelativeLayout.LayoutParams) header.getLayoutParams()).topMargin);
    }

    @Test
    public void aChatOpenedFromTheExchangePushBecomesAFriendChatOnAcceptance() throws Exception {
        start();
        EmotionInfo mine = (EmotionInfo) exchange().getIntent().getSerializableExtra("emotionInfo");
        // Opened as from a push, with only the push type and emotion id rather than an emotion
        // object.
        final Activity chat = open(ChatActivity_.intent(app()).pushType("4").pushEmotionId(String.valueOf(mine.getId())).get());
        server.requestFriend(other, me.id, mine.getId());
        PushAgent.pollNow();
        waitFor(() -> chat.findViewById(R.id.addFriendContentView).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.acceptButton).performClick();
        waitFor(() -> ("添加好友" + other.username + "成功").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, chat.findViewById(R.id.imageContent).getVisibility());
    }

    @Test
    public void eachCommandMessageShowsOneToast() throws Exception {
        start();
        int before = ShadowToast.shownToastCount();
        for (int i = 0; i < 2; i++) {
            final String action = "动作" + i;
            // The msgId combines the users counter and the loop index, so each command is new to
            // the client, even across tests on the shared server.
            server.state.sendChat(new JSONObject().fluentPut("msgId", "cmd-" + users + "-" + i).fluentPut("type", "CMD")
                    .fluentPut("from", String.valueOf(other.id)).fluentPut("to", String.valueOf(me.id)).fluentPut("body", action));
            EMChatManager.pollNow();
            waitFor(() -> action.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Exactly two more toasts: each command shows one, and none is repeated on a later poll.
        assertEquals(before + 2, ShadowToast.shownToastCount());
    }
}
