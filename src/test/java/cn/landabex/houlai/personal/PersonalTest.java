/*
 * Tests the personal screen, the version check, the about and feedback screens and logout against
 * shared server state. personal() logs in a fresh user, builds PersonalActivity_ and waits until
 * the server has logged that user's upgrade check, so each test starts after that request. Tests
 * set latestVersion and forceUpdate on server.state before building screens and put them back
 * afterwards, since later tests expect "1.2". Results are checked through toasts, dialogs, started
 * intents, stored preferences and the server's request log, sessions and feedback list.
 */
package cn.landabex.houlai.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.SplashActivity_;
import cn.landabex.houlai.activity.user.AboutAppActivity_;
import cn.landabex.houlai.activity.user.FeedbackActivity_;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.activity.user.PersonalActivity_;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The personal screen, its update check, about, feedback and logout, against the stand-in server. */
public class PersonalTest extends AppTestBase {

    /**
     * A separate counter; the "1394000" phone prefix keeps these users apart from those of the
     * main screen tests.
     */
    static int users;

    ServerState.User me;

    PersonalActivity_ personal() throws Exception {
        users++;
        me = loginUser("1394000" + (1000 + users), "昵称" + users);
        final PersonalActivity_ personal = Robolectric.buildActivity(PersonalActivity_.class).setup().get();
        // The request log records "GET /v1/app/upgrade " followed by the user id, so its presence
        // means this screen's version check reached the server.
        waitFor(() -> server.state.requests.contains("GET /v1/app/upgrade " + me.id));
        return personal;
    }

    @Test
    public void showsTheProfileAndChangesTheNickname() throws Exception {
        // "1.2" matches the version the about screen shows, so no new-version tip is expected.
        server.state.latestVersion = "1.2";
        PersonalActivity_ personal = personal();
        EditText name = (EditText) personal.findViewById(R.id.userName);
        assertEquals("昵称" + users, name.getText().toString());
        assertEquals("90后,学生", ((TextView) personal.findViewById(R.id.ageAndWork)).getText().toString());
        assertEquals(View.GONE, personal.findViewById(R.id.newVersionTip).getVisibility());

        // "abc" is expected to be refused with the empty-info toast and the old nickname put back
        // in the field.
        name.setText("abc");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(personal.getString(R.string.user_send_user_info_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("昵称" + users, name.getText().toString());

        name.setText("新的名字");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server's user record changes first; the success toast is then polled for because it
        // follows the asynchronous answer.
        waitFor(() -> "新的名字".equals(me.username));
        waitFor(() -> personal.getString(R.string.user_send_user_info_succ).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionShowsTheTipAndTheUpdateDialog() throws Exception {
        // Any version other than "1.2" is set here, and the tip and update dialog are expected to
        // appear.
        server.state.latestVersion = "1.3";
        PersonalActivity_ personal = personal();
        waitFor(() -> personal.findViewById(R.id.newVersionTip).getVisibility() == View.VISIBLE);
        personal.findViewById(R.id.updateButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Put back for the tests that follow.
        server.state.latestVersion = "1.2";
    }

    @Test
    public void aDeclinedForcedUpdateClosesTheApp() throws Exception {
        // Logs in without personal(), so no personal screen runs its own version check.
        users++;
        loginUser("1394000" + (1000 + users), "昵称" + users);
        server.state.latestVersion = "1.3";
        server.state.forceUpdate = true;
        // The finally block restores latestVersion and forceUpdate even if an assertion fails.
        try {
            // A screen the collector took stays ahead in the stack; the login screen still closes, and so does main.
            collectedInStack();
            Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            // A login screen built while a session exists is expected to finish itself.
            assertTrue(login.isFinishing());
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(main::isFinishing);
        } finally {
            server.state.latestVersion = "1.2";
            server.state.forceUpdate = false;
        }
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackReachesTheServer() throws Exception {
        users++;
        me = loginUser("1394000" + (1000 + users), "昵称" + users);
        Activity about = Robolectric.buildActivity(AboutAppActivity_.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.versionText)).getText().toString().contains("1.2"));

        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        // Sending with an empty field is expected to be refused with a toast and no request.
        feedback.findViewById(R.id.sendButton).performClick();
        assertEquals(feedback.getString(R.string.user_feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("希望能换个颜色");
        feedback.findViewById(R.id.sendButton).performClick();
        waitFor(feedback::isFinishing);
        // The newest entry in the server's feedback list carries the content just sent.
        assertEquals("希望能换个颜色", server.state.feedbacks.get(server.state.feedbacks.size() - 1).getString("content"));

        // Left while its request waits on the server: no loading dialog comes up 2 s later.
        ActivityController<FeedbackActivity_> again = Robolectric.buildActivity(FeedbackActivity_.class).setup();
        ((EditText) again.get().findViewById(R.id.feedbackEdit)).setText("再来一条");
        // A deadline 3 s ahead, past the 2 s after which a loading dialog would show.
        long settled = System.currentTimeMillis() + 3000;
        // Holding the server state's lock for the whole 3 s keeps the send unanswered while the
        // screen is backed out and destroyed, so a delayed dialog would have appeared before the
        // lock is released.
        synchronized (server.state) {
            again.get().findViewById(R.id.sendButton).performClick();
            again.get().onBackPressed();
            again.pause().stop().destroy();
            waitFor(() -> System.currentTimeMillis() > settled);
        }
        // No dialog of any kind is expected to have been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutClearsTheLoginAndAnEndedSessionAsksForIt() throws Exception {
        PersonalActivity_ personal = personal();
        // The token is read before logout so the server's sessions can be checked for it
        // afterwards.
        String token = new UserPrefsFields(app()).accessToken().get();
        personal.findViewById(R.id.logoutButton).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(server.state.sessions.containsKey(token));
        // Both the stored token and password are expected to be emptied, not merely the session.
        assertEquals("", new UserPrefsFields(app()).accessToken().get());
        assertEquals("", new UserPrefsFields(app()).password().get());
        // A splash screen with no stored login is expected to send the user to the login screen.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());

        // The server ends a session: the next request answers 2005 and the logout dialog can't be dismissed.
        PersonalActivity_ again = personal();
        // Clearing every session makes the next request from this client carry a token the server
        // no longer knows.
        server.state.sessions.clear();
        again.findViewById(R.id.userName).performClick();
        ((EditText) again.findViewById(R.id.userName)).setText("另一个名字");
        ((EditText) again.findViewById(R.id.userName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only a dialog that is showing and not cancelable counts, which tells the ended-session
        // dialog apart from any other.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        AlertDialog ended = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        // The logout of the ended session is answered, not refused: no second dialog, one login screen.
        waitFor(() -> server.state.requests.stream().anyMatch(r -> r.endsWith("/v1/account/logout -")));
        // Waits one more second so a late second dialog or second start would be caught by the
        // checks below.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertSame(ended, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one login screen: the one taken above was the only started activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * getNextStartedActivity removes what it returns, so the lambda keeps the first non-null
     * intent in a one-element array, which it can write to though it is captured.
     */
    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }
}
