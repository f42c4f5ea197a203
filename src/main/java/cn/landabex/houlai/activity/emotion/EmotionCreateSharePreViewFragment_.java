/*
 * Adds the view and argument wiring to the share-preview fragment through AndroidAnnotations.
 * FragmentBuilder_ packs the emotion, resource index, type and image path into the arguments
 * bundle, and onCreate copies them into fields. Once the view exists, onViewChanged looks up the
 * views, attaches the back and save clicks and calls init(). View lookups go through contentView_,
 * which lives only from onCreateView to onDestroyView. The two share-bitmap methods are always
 * posted to the main thread.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.entity.db.EmotionInfo;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations generates for EmotionCreateSharePreViewFragment.
 */
public final class EmotionCreateSharePreViewFragment_
    extends EmotionCreateSharePreViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them. Renaming only one side means that argument is never read back.
     */
    public static final String EMOTION_INFO_ARG = "emotionInfo";
    public static final String RES_INDEX_ARG = "resIndex";
    public static final String TYPE_ARG = "type";
    public static final String IMAGE_PATH_ARG = "imagePath";
    private View contentView_;
    /**
     * Holds the listener registered in init_ and fires it once per onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration inside init_ lands on this
        // fragment's own notifier. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base onCreate already sees
        // emotionInfo, resIndex, type and imagePath.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup yields
        // null and onViewChanged skips the click wiring.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only when it returns null is the share layout
        // inflated, with attachToRoot false because the fragment manager adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_emotion_create_steptwo_share, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that lookups made during or after teardown return null instead
        // of views from the old layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super.onViewCreated, so onViewChanged binds views and calls init()
        // once the base class has finished its own setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmotionCreateSharePreViewFragment_.FragmentBuilder_ builder() {
        return new EmotionCreateSharePreViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts are unchecked, and an id missing from the layout leaves its field null, which is
        // why both click bindings test for null.
        mWordTv = ((TextView) hasViews.findViewById(R.id.wordTv));
        mEmotionWordTv = ((TextView) hasViews.findViewById(R.id.emotionWordTv));
        mScrollView = ((ScrollView) hasViews.findViewById(R.id.scrollview));
        mShareFaceImage = ((ImageView) hasViews.findViewById(R.id.shareFaceImage));
        mBackButton = ((ImageButton) hasViews.findViewById(R.id.backButton));
        mOhCardLayout = ((LinearLayout) hasViews.findViewById(R.id.ohCard));
        mSaveButton = hasViews.findViewById(R.id.saveButton);
        mEmotionImage = ((ImageView) hasViews.findViewById(R.id.emotionImage));
        mTimeTv = ((TextView) hasViews.findViewById(R.id.timeTv));
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionCreateSharePreViewFragment_.this.onBackButtonClicked(view);
                }
            });
        }
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionCreateSharePreViewFragment_.this.onSaveButtonClicked(view);
                }
            });
        }
        // init() runs last, after every field is bound and both click listeners are attached.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle overwrite fields. A missing key keeps the field's
        // current value, and with no bundle nothing changes.
        if (args_ != null) {
            if (args_.containsKey(EMOTION_INFO_ARG)) {
                emotionInfo = ((EmotionInfo) args_.getSerializable(EMOTION_INFO_ARG));
            }
            if (args_.containsKey(RES_INDEX_ARG)) {
                resIndex = args_.getInt(RES_INDEX_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
            if (args_.containsKey(IMAGE_PATH_ARG)) {
                imagePath = args_.getString(IMAGE_PATH_ARG);
            }
        }
    }

    @Override
    public void createShareBitmap() {
        // Always posted, even from the main thread, so the work runs after the current message
        // rather than inline.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionCreateSharePreViewFragment_.super.createShareBitmap();
            }
        });
    }

    @Override
    public void createShareBitmapComplete() {
        // Posted through the same main-thread handler as createShareBitmap. A complete call posted
        // after a create call therefore runs after it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EmotionCreateSharePreViewFragment_.super.createShareBitmapComplete();
            }
        });
    }

    /**
     * Callers name the arguments emotionInfo or setEmotionInfo, type, setMode or shareType, and
     * imagePath or absolutePath.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EmotionCreateSharePreViewFragment_.FragmentBuilder_, EmotionCreateSharePreViewFragment>
    {

        @Override
        public EmotionCreateSharePreViewFragment build() {
            // Returns the subclass, typed as the base fragment, carrying whatever arguments the
            // chain has put so far.
            EmotionCreateSharePreViewFragment_ fragment_ = new EmotionCreateSharePreViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ emotionInfo(EmotionInfo emotionInfo) {
            args.putSerializable(EMOTION_INFO_ARG, emotionInfo);
            return this;
        }

        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ setEmotionInfo(EmotionInfo emotionInfo) {
            return emotionInfo(emotionInfo);
        }

        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ resIndex(int resIndex) {
            args.putInt(RES_INDEX_ARG, resIndex);
            return this;
        }

        /**
         * shareType and setMode write the same type key, so in a chain the last call wins.
         */
        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ shareType(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }

        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ setMode(int type) {
            return shareType(type);
        }

        /**
         * Writes the imagePath key, which injectFragmentArguments_ reads into the imagePath field.
         */
        public EmotionCreateSharePreViewFragment_.FragmentBuilder_ absolutePath(String imagePath) {
            args.putString(IMAGE_PATH_ARG, imagePath);
            return this;
        }
    }
}
