/*
 * Extends ChatActivity with the wiring the base class relies on. Before the base onCreate runs, it
 * builds helper objects and reads the launch extras. Once a content view is set, it looks up views
 * and attaches listeners. It also sends selected base-class methods to the main thread or to a
 * background executor. onCreate makes this instance's OnViewChangedNotifier the current one while
 * init_ runs, so the registration made there goes to this notifier; each setContentView then fires
 * it, which calls onViewChanged and finally initViews. Launching goes through the nested
 * IntentBuilder, whose extra keys match the constants that injectExtras_ reads back.
 */
package cn.landabex.houlai.activity.chat;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.adapter.UiThreadChatMessageAdapter;
import cn.landabex.houlai.feed.FeedRequesterFactory;
import cn.landabex.houlai.emotion.service.SafeEmotionSearchService;
import cn.landabex.houlai.friend.FriendManagerBackground;
import cn.landabex.houlai.entity.db.EmotionInfo;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
    extends ChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys. Each must equal the literal used by the matching IntentBuilder setter
     * below, or injectExtras_ will not find the value and the field keeps its previous value.
     */
    public final static String PUSH_FROM_USER_NAME_EXTRA = "pushFromUserName";
    public final static String TO_USER_NAME_EXTRA = "toUserName";
    public final static String EMOTION_ID_EXTRA = "emotionId";
    public final static String PUSH_TYPE_EXTRA = "pushType";
    public final static String EMOTION_INFO_EXTRA = "emotionInfo";
    public final static String LOCAL_USER_NAME_EXTRA = "localUserName";
    public final static String TYPE_EXTRA = "type";
    public final static String PUSH_EMOTION_ID_EXTRA = "pushEmotionId";
    /**
     * Notifier that holds this activity as its view listener. It is fired after every
     * setContentView overload, which leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler bound to the main looper. The overrides below use it to run base-class UI methods on
     * the main thread, some right away and some after a fixed delay.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ attaches to it. The previous notifier is put back right after
        // super.onCreate, so other activities' registrations are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ runs before super.onCreate, so helpers, animations and extras are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has been restored by now, but setContentView notifies
        // onViewChangedNotifier_ directly. Setting the layout here therefore still binds the views
        // and attaches the listeners.
        setContentView(R.layout.activity_chat_main);
    }

    private void init_(Bundle savedInstanceState) {
        // Helpers and animations are built before any view exists. injectExtras_ runs last,
        // copying launch-intent values into the fields.
        this.mThenPrefs = new cn.landabex.houlai.common.utils.prefs.UserPrefsFields(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.top_content_alpha_in = AnimationUtils.loadAnimation(this, R.anim.top_content_alpha_in);
        this.top_content_alpha_out = AnimationUtils.loadAnimation(this, R.anim.top_content_alpha_out);
        this.messageController = FeedRequesterFactory.create(this);
        this.refreshController = SafeEmotionSearchService.newInstance(this);
        this.adapter = UiThreadChatMessageAdapter.newInstance(this);
        this.chatUserController = FriendManagerBackground.newInstance(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change fires the notifier, so the view fields are looked up again against
        // the layout that is now current.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this screen. Chain the extra setters on the returned builder, then
     * start it. For example, intent(context).toUserName(name).type(1) puts "toUserName" and "type"
     * into the intent.
     */
    public static ChatActivity_.IntentBuilder intent(Context context) {
        return new ChatActivity_.IntentBuilder(context);
    }

    public static ChatActivity_.IntentBuilder intent(Fragment fragment) {
        return new ChatActivity_.IntentBuilder(fragment);
    }

    public static ChatActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ChatActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the platform does not call onBackPressed for the back key, so the
        // first non-repeated press calls it here. The key event is still passed on to super
        // afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the current layout lacks that id. Each listener below is
        // attached only when its view was found.
        mBackButton = ((Button) hasViews.findViewById(R.id.backButton));
        mChatRecordList = ((ListView) hasViews.findViewById(R.id.chatRecordList));
        mLineImage = ((ImageView) hasViews.findViewById(R.id.lineImage));
        mTitleTv = ((TextView) hasViews.findViewById(R.id.titleTv));
        mRightHideImage = hasViews.findViewById(R.id.rightHideImage);
        loadmorePB = ((ProgressBar) hasViews.findViewById(R.id.pb_load_more));
        mAddFriendContentView = ((RelativeLayout) hasViews.findViewById(R.id.addFriendContentView));
        mInputEidt = ((EditText) hasViews.findViewById(R.id.inputEidt));
        expireView = hasViews.findViewById(R.id.expireTip);
        mColorImage = ((ImageView) hasViews.findViewById(R.id.colorImage));
        mExtendImage = ((ImageButton) hasViews.findViewById(R.id.extendImageButton));
        mEmotionImage = ((ImageView) hasViews.findViewById(R.id.emotionImage));
        mImageContent = ((RelativeLayout) hasViews.findViewById(R.id.imageContent));
        mAcceptButton = ((TextView) hasViews.findViewById(R.id.acceptButton));
        mFaceImage = ((ImageView) hasViews.findViewById(R.id.faceImage));
        mFaceViewPager = ((ViewPager) hasViews.findViewById(R.id.faceViewPager));
        mKeywordTv = ((TextView) hasViews.findViewById(R.id.keyWordTextView));
        mRightImage = ((ImageButton) hasViews.findViewById(R.id.rightImage));
        mSelfEmotionImage = ((ImageView) hasViews.findViewById(R.id.selfEmotionImage));
        mBottomContent = ((LinearLayout) hasViews.findViewById(R.id.bottomContent));
        if (mRightImage!= null) {
            mRightImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onRightImageClicked(view);
                }

            }
            );
        }
        if (expireView!= null) {
            expireView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onExpireTipClicked(view);
                }

            }
            );
        }
        if (mSelfEmotionImage!= null) {
            mSelfEmotionImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onSelfEmotionImageClicked(view);
                }

            }
            );
        }
        // The send button has no field of its own; it is looked up only to attach its click
        // handler.
        View view_chatSendButton = hasViews.findViewById(R.id.chatSend);
        if (view_chatSendButton!= null) {
            view_chatSendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onChatSendClicked(view);
                }

            }
            );
        }
        if (mBackButton!= null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onBackButtonClicked(view);
                }

            }
            );
        }
        // The input field gets three handlers: click, focus change and editor action. The
        // editor-action handler returns the base method's boolean, which tells the framework
        // whether the action was consumed.
        if (mInputEidt!= null) {
            mInputEidt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onInputEditClicked(view);
                }

            }
            );
            mInputEidt.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ChatActivity_.this.onFocusChangedOnInputEidt(view, hasFocus);
                }

            }
            );
            mInputEidt.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    return ChatActivity_.this.onEditorActionsOnInputEdit(view, actionId, event);
                }

            }
            );
        }
        if (mExtendImage!= null) {
            mExtendImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onExtendImageClicked(view);
                }

            }
            );
        }
        if (mAcceptButton!= null) {
            mAcceptButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onAcceptButtonClicked(view);
                }

            }
            );
        }
        if (mEmotionImage!= null) {
            mEmotionImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onEmotionImageClicked(view);
                }

            }
            );
        }
        if (mFaceImage!= null) {
            mFaceImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onFaceImageClicked(view);
                }

            }
            );
        }
        // The same input view is looked up again as a TextView so a text watcher can be added.
        // Only onTextChanged forwards, and it passes the view along with before, start and count
        // in that order. That order differs from the callback's own start, before, count.
        final TextView view_inputEidt = ((TextView) hasViews.findViewById(R.id.inputEidt));
        if (view_inputEidt!= null) {
            view_inputEidt.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ChatActivity_.this.onTextChangedOnInputEidt(s, view_inputEidt, before, start, count);
                }

            }
            );
        }
        // initViews runs last, so every view field and listener is already set when the base class
        // sets up its UI state.
        initViews();
    }

    private void injectExtras_() {
        // If there are no extras, or a key is absent, the matching field keeps whatever value it
        // already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PUSH_FROM_USER_NAME_EXTRA)) {
                pushFromUserName = extras_.getString(PUSH_FROM_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(TO_USER_NAME_EXTRA)) {
                toUserName = extras_.getString(TO_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(EMOTION_ID_EXTRA)) {
                emotionId = extras_.getLong(EMOTION_ID_EXTRA);
            }
            if (extras_.containsKey(PUSH_TYPE_EXTRA)) {
                pushType = extras_.getString(PUSH_TYPE_EXTRA);
            }
            if (extras_.containsKey(EMOTION_INFO_EXTRA)) {
                // The cast assumes the extra holds an EmotionInfo, as stored by
                // IntentBuilder.emotionInfo.
                emotionInfo = ((EmotionInfo) extras_.getSerializable(EMOTION_INFO_EXTRA));
            }
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(PUSH_EMOTION_ID_EXTRA)) {
                pushEmotionId = extras_.getString(PUSH_EMOTION_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps the fields in step with the newest intent. Fields whose keys
        // are missing from it keep their old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void startProgressDialog() {
        // Always deferred 2000 ms on the main looper, whatever thread calls it. The base method
        // therefore never runs inside the caller.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.startProgressDialog();
            }

        }
        , 2000);
    }

    @Override
    public void showToastMessage(final String message) {
        // On the main thread the base method runs inline, so the toast shows before this call
        // returns. From any other thread it is posted and runs after main-thread work that is
        // already queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(message);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showToastMessage(message);
                }

            }
            );
        }
    }

    @Override
    public void showErrorInfo(final String errorMsg) {
        // Same thread check as the toast methods: inline on the main thread, posted otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorInfo(errorMsg);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showErrorInfo(errorMsg);
                }

            }
            );
        }
    }

    @Override
    public void showSoftInputWindow(final TextView input) {
        // Always delayed 200 ms on the main looper, so the base method runs after main-thread work
        // already queued, even when called from the UI thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.showSoftInputWindow(input);
            }

        }
        , 200);
    }

    @Override
    public void logout() {
        // Inline on the main thread, posted from any other thread. The caller cannot assume the
        // logout has finished when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.logout();
                }

            }
            );
        }
    }

    @Override
    public void stopProgressDialog() {
        // Unlike the toast methods, this always posts, even from the main thread, so the base
        // method runs only after the current main-thread task ends.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.stopProgressDialog();
            }

        }
        );
    }

    @Override
    public void onNetWorkError(final String errorMsg) {
        // Network errors often arrive from request threads. Those calls are posted here, while
        // calls already on the main thread run inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNetWorkError(errorMsg);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.onNetWorkError(errorMsg);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final int resId, final int duration) {
        // Same check as the single-argument toast. resId and duration are final so the posted
        // runnable sees the values from the moment of the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(resId, duration);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showToastMessage(resId, duration);
                }

            }
            );
        }
    }

    @Override
    public void logoutDelay() {
        // Delayed 300 ms on the main looper regardless of the caller's thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.logoutDelay();
            }

        }
        , 300);
    }

    @Override
    public void showLogoutConfirm(final String message) {
        // Inline on the main thread, posted otherwise, so the confirmation is always shown from
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogoutConfirm(message);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showLogoutConfirm(message);
                }

            }
            );
        }
    }

    @Override
    public void showLogout(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogout(message);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showLogout(message);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(message, duration);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showToastMessage(message, duration);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(resId);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.showToastMessage(resId);
                }

            }
            );
        }
    }

    @Override
    public void shrinkTopImage() {
        // Always posted, so the base method's view work runs on the main thread after the caller
        // returns, even when the caller is the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.shrinkTopImage();
            }

        }
        );
    }

    @Override
    public void checkConversationState(final boolean isExpired) {
        // isExpired is captured at call time. Two quick calls run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.checkConversationState(isExpired);
            }

        }
        );
    }

    @Override
    public void onRequestAddUserComplete() {
        // Posted to the main looper, so completion handling touches views only from the main
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.onRequestAddUserComplete();
            }

        }
        );
    }

    @Override
    public void shrinkTopImage(final boolean animate) {
        // Same as the no-argument version, with the animate flag captured for the posted runnable.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.shrinkTopImage(animate);
            }

        }
        );
    }

    @Override
    public void refreshUIByData() {
        // Posted rather than run inline. A caller that changes data and then calls this sees the
        // UI update only after it yields the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.refreshUIByData();
            }

        }
        );
    }

    @Override
    public void doAddfriendConfirmComplete(final String toastMsg) {
        // toastMsg is handed unchanged to the base method, which runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.doAddfriendConfirmComplete(toastMsg);
            }

        }
        );
    }

    @Override
    public void expendTopImage() {
        // Always posted to the main looper, like shrinkTopImage, so the two run in the order they
        // were requested.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.expendTopImage();
            }

        }
        );
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String notifyTag) {
        // The calling thread must first pass BackgroundExecutor.checkBgThread. The request itself
        // is then queued as an executor task, and this method returns before the request runs.
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatActivity_.super.doRequestService(url, params, requestType, notifyTag);
                } catch (Throwable e) {
                    // Any throwable from the request goes to the default uncaught-exception
                    // handler instead of ending silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String notifyTag, final Object obj) {
        // Same as the four-argument overload, with obj carried through unchanged to the base
        // method.
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatActivity_.super.doRequestService(url, params, requestType, notifyTag, obj);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRequestComplete(final String result, final String tag, final Object obj) {
        // Only checks the calling thread with checkBgThread, then runs the base method inline on
        // that same thread; nothing is posted to the main looper.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(result, tag, obj);
    }

    @Override
    public void onRequestComplete(final String result, final String tag) {
        // Same thread check as the three-argument overload; the base method runs inline on the
        // caller's thread.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(result, tag);
    }

    /**
     * Builds the intent that launches ChatActivity_. It remembers the fragment it was created
     * from, if any, so that result-returning launches go through that fragment.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ChatActivity_.class);
        }

        /**
         * fragment.getActivity() supplies the context, so the fragment must be attached when the
         * builder is created.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment takes precedence over a platform fragment; with neither, the base
            // builder starts the activity from its context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

        /**
         * Each setter stores one extra under the key that injectExtras_ reads back, then returns
         * the builder for chaining.
         */
        public ChatActivity_.IntentBuilder pushFromUserName(String pushFromUserName) {
            return super.extra("pushFromUserName", pushFromUserName);
        }

        public ChatActivity_.IntentBuilder toUserName(String toUserName) {
            return super.extra("toUserName", toUserName);
        }

        public ChatActivity_.IntentBuilder emotionId(long emotionId) {
            return super.extra("emotionId", emotionId);
        }

        public ChatActivity_.IntentBuilder pushType(String pushType) {
            return super.extra("pushType", pushType);
        }

        public ChatActivity_.IntentBuilder emotionInfo(EmotionInfo emotionInfo) {
            return super.extra("emotionInfo", emotionInfo);
        }

        public ChatActivity_.IntentBuilder localUserName(String localUserName) {
            return super.extra("localUserName", localUserName);
        }

        public ChatActivity_.IntentBuilder type(int type) {
            return super.extra("type", type);
        }

        public ChatActivity_.IntentBuilder pushEmotionId(String pushEmotionId) {
            return super.extra("pushEmotionId", pushEmotionId);
        }

    }

}
