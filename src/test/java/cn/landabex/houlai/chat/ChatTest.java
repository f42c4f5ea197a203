package cn.landabex.houlai.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.activity.emotion.EmotionCreateStepOneActivity_;
import cn.landabex.houlai.server.ServerState;

import com.easemob.chat.EMChatManager;
import com.umeng.message.PushAgent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat screen, with a second user acting through the stand-in server. */
public class ChatTest extends AppTestBase {

    static int users;

    ServerState.User me;
    ServerState.User other;

    /** A logged-in user on the main screen (chat and push signed in) and a second user on the server. */
    void start() throws Exception {
        users++;
        me = loginUser("1371000" + (1000 + users), "我" + users);
        other = server.addUser("1372000" + (1000 + users), "对方" + users);
        Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EMChatManager.getInstance().getCurrentUser() != null
                        && !PushAgent.getInstance(app()).getRegistrationId().isEmpty();
            }
        });
        me.deviceId = PushAgent.getInstance(app()).getRegistrationId();
    }

    /** The other user waits with an emotion; this user creates one and exchanges it; the chat opens. */
    Activity exchange() throws Exception {
        server.postEmotion(other, "难过", "下雨了", 1, "system_card_2");
        final Activity create = Robolectric.buildActivity(EmotionCreateStepOneActivity_.class,
                EmotionCreateStepOneActivity_.intent(app()).type(0).get()).setup().get();
        create.findViewById(R.id.ohCardButton).performClick();
        waitFor(() -> true);
        ((EditText) create.findViewById(R.id.wordEdit)).setText("出太阳了");
        create.findViewById(R.id.emotionWordTv).performClick();
        waitFor(() -> true);
        EditText search = (EditText) create.findViewById(R.id.searchEdit);
        search.setText("开心");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> true);
        create.findViewById(R.id.exchangeButton).performClick();
        waitFor(() -> true);
        create.findViewById(R.id.exchangeButton).performClick();
        try { waitFor(() -> shadowOf(create).peekNextStartedActivity() != null); } catch (AssertionError e) {
            System.err.println("DBG " + com.alibaba.fastjson.JSON.toJSONString(server.state.emotions) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            throw e; }
        return open(shadowOf(create).getNextStartedActivity());
    }

    Activity open(Intent intent) throws Exception {
        assertEquals(ChatActivity_.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatActivity_.class, intent).setup().get();
        waitFor(() -> true);
        return chat;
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
            if (item != null) {
                b.append(((com.easemob.chat.TextMessageBody) ((com.easemob.chat.EMMessage) item).getBody()).getMessage()).append('|');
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
        assertEquals("出太阳了|下雨了|", texts(chat));
    }
}
