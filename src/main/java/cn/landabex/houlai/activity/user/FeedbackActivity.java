/*
 * Sends the user's feedback text as a POST. Once the reply for the "feedback" tag arrives, it
 * shows a success toast and closes the screen.
 */
package cn.landabex.houlai.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.titlebar.TitleBar;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Feedback screen: the text the user writes is posted to the server.
 */
@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    TitleBar titleBar;

    @ViewById(R.id.feedbackEdit)
    EditText mFeedbackEdit;

    @AfterViews
    public void init() {
        titleBar.setTitleRes(R.string.user_feedback_title);
    }

    @Click(R.id.sendButton)
    public void onSendButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // Trimmed, so text of only spaces counts as empty and is rejected with a toast before any
        // request.
        String content = mFeedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastMessage(R.string.user_feedback_empty);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The tag is what onRequestComplete matches to recognise this reply.
        doRequestService("https://api.app.example/v1/app/feedback", params, HTTP_POST, "feedback");
    }

    @Override
    @SupposeBackground
    public void onRequestComplete(String content, String tag, Object object) {
        super.onRequestComplete(content, tag);
        // Only the feedback reply closes the screen; other tags get only the base handling.
        if ("feedback".equals(tag)) {
            sendComplete();
        }
    }

    @UiThread
    public void sendComplete() {
        // Runs on the UI thread; the toast is shown before finish closes the screen.
        showToastMessage(R.string.user_feedback_succ);
        finish();
    }
}
