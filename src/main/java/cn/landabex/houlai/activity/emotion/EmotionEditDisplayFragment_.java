/*
 * Stands in for the annotation-generated subclass of EmotionEditDisplayFragment. A builder packs
 * type and isFriend into the arguments bundle, and onCreate reads them back and creates the three
 * controllers. onViewCreated binds the layout's views and click handlers and then calls initViews.
 * contentView_ holds the inflated view between onCreateView and onDestroyView and serves
 * findViewById. UI callbacks are moved onto the main looper, and onRequestComplete insists on a
 * background thread.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.widget.ObservableScrollView;
import cn.landabex.houlai.emotion.service.SafeEmotionSearchService;
import cn.landabex.houlai.emotion.service.SafeEmotionService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonUploadPhotoRetInfo;
import cn.landabex.houlai.friend.FriendManagerBackground;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations generates for EmotionEditDisplayFragment.
 */
public final class EmotionEditDisplayFragment_
    extends EmotionEditDisplayFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them.
     */
    public static final String IS_FRIEND_ARG = "isFriend";
    public static final String TYPE_ARG = "type";
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ goes to this fragment's notifier because that notifier
        // is installed first; the previous notifier comes back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view tree, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when the superclass
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_emotion_edit_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that findViewById returns null once the view is gone; a later onCreateView
        // inflates a fresh one.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, so the arguments are read before any view is created.
        injectFragmentArguments_();
        // getActivity is non-null here because onCreate follows attachment, and each controller is
        // made for the host activity.
        chatUserController = FriendManagerBackground.newInstance(getActivity());
        emotionCreateController = SafeEmotionService.newInstance(getActivity());
        refreshController = SafeEmotionSearchService.newInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means onViewChanged binds views from the finished
        // layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmotionEditDisplayFragment_.FragmentBuilder_ builder() {
        return new EmotionEditDisplayFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, and the casts assume the
        // layout's widget types.
        mEmotionImage = ((ImageView) hasViews.findViewById(R.id.emotionImage));
        mEmotionWordTv = ((TextView) hasViews.findViewById(R.id.emotionWordTv));
        mImageContent = ((RelativeLayout) hasViews.findViewById(R.id.imageContent));
        mBackButton = ((Button) hasViews.findViewById(R.id.backButton));
        mRightImage = ((ImageButton) hasViews.findViewById(R.id.rightImage));
        mExchangeButton = ((ImageButton) hasViews.findViewById(R.id.exchangeButton));
        mEditButton = ((ImageButton) hasViews.findViewById(R.id.editButton));
        mShareButton = ((ImageButton) hasViews.findViewById(R.id.shareButton));
        mBottomContent = ((LinearLayout) hasViews.findViewById(R.id.bottomContent));
        mTitleTv = ((TextView) hasViews.findViewById(R.id.titleTv));
        mWordTv = ((TextView) hasViews.findViewById(R.id.wordTv));
        mEmotionStateImage = ((ImageView) hasViews.findViewById(R.id.emotionStateImage));
        mScrollview = ((ObservableScrollView) hasViews.findViewById(R.id.scrollview));
        mShareFaceImage = ((ImageView) hasViews.findViewById(R.id.shareFaceImage));
        mTimeTv = ((TextView) hasViews.findViewById(R.id.timeTv));
        mOhCardContent = ((LinearLayout) hasViews.findViewById(R.id.ohCardContent));
        mRightHideImage = hasViews.findViewById(R.id.rightHideImage);
        // Click handlers are attached only to buttons present in the layout, and each click
        // forwards the clicked view to the superclass handler.
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionEditDisplayFragment_.this.onBackButtonClicked(view);
                }
            });
        }
        if (mRightImage != null) {
            mRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionEditDisplayFragment_.this.onRightImageClicked(view);
                }
            });
        }
        if (mEditButton != null) {
            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionEditDisplayFragment_.this.onEditButtonClicked(view);
                }
            });
        }
        if (mShareButton != null) {
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionEditDisplayFragment_.this.onShareButtonClicked(view);
                }
            });
        }
        if (mExchangeButton != null) {
            mExchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionEditDisplayFragment_.this.onExchangeButtonClicked(view);
                }
            });
        }
        // Called last, after every field above is set, so initViews can use them.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field at its current value; for example, arguments that
            // hold only type leave isFriend at false unless it was set earlier.
            if (args_.containsKey(IS_FRIEND_ARG)) {
                isFriend = args_.getBoolean(IS_FRIEND_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    @Override
    public void refreshUI(final EmotionInfo emotionInfo) {
        // Runs inline on the main thread; from a background thread, such as a request reply, it is
        // posted and runs later with the same emotion.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshUI(emotionInfo);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    EmotionEditDisplayFragment_.super.refreshUI(emotionInfo);
                }
            });
        }
    }

    @Override
    public void stopLoadingAnimation() {
        // These callbacks always post, so even a main-thread call runs after the current message.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.stopLoadingAnimation();
            }
        });
    }

    @Override
    public void onRequestAddUserComplete() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.onRequestAddUserComplete();
            }
        });
    }

    @Override
    public void updateComplete() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.updateComplete();
            }
        });
    }

    @Override
    public void deleteLocalEmotionInfo() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.deleteLocalEmotionInfo();
            }
        });
    }

    @Override
    public void deleteLocalEmotionInfoNoExit(final long id) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.deleteLocalEmotionInfoNoExit(id);
            }
        });
    }

    @Override
    public void hideBottom() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.hideBottom();
            }
        });
    }

    @Override
    public void showBottom() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.showBottom();
            }
        });
    }

    @Override
    public void uploadFileToServer(final JsonUploadPhotoRetInfo photoJson) {
        // Delayed by 500 ms and run on the main thread; the photo info is captured when the call
        // is made.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                EmotionEditDisplayFragment_.super.uploadFileToServer(photoJson);
            }
        }, 500L);
    }

    @Override
    public void onRequestComplete(String result, String tag) {
        // Throws IllegalStateException unless called on a BackgroundExecutor thread;
        // EmotionDisplayActivity forwards replies here from its own background-checked override.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(result, tag);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmotionEditDisplayFragment_.FragmentBuilder_, EmotionEditDisplayFragment>
    {

        /**
         * Builds the subclass, so argument injection and view binding happen, while callers see
         * only the superclass type.
         */
        @Override
        public EmotionEditDisplayFragment build() {
            EmotionEditDisplayFragment_ fragment_ = new EmotionEditDisplayFragment_();
            // The builder's args bundle becomes the fragment's arguments. For example,
            // builder().type(TYPE_VIEW).isFriend(true).build() yields arguments with type
            // TYPE_VIEW and isFriend true, which are read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public EmotionEditDisplayFragment_.FragmentBuilder_ isFriend(boolean isFriend) {
            args.putBoolean(IS_FRIEND_ARG, isFriend);
            return this;
        }

        public EmotionEditDisplayFragment_.FragmentBuilder_ type(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }
    }
}
