/*
 * Binds an EmotionCreateEditFragment to its layout and the Android lifecycle through
 * AndroidAnnotations. onCreate copies the fragment arguments into resIndex, type and imagePath and
 * creates createController, and onCreateView keeps the root view in contentView_. onViewCreated
 * then fires onViewChanged, which looks up each view field, attaches click, focus and text
 * listeners, and finally calls initViews. Several superclass methods are re-run through a
 * main-looper Handler, some after fixed delays, while onRequestComplete first asserts it is on a
 * background thread. The nested builder writes the same argument keys that
 * injectFragmentArguments_ later reads back.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.emotion.service.SafeEmotionService;
import cn.landabex.houlai.entity.json.emotion.JsonUploadPhotoRetInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Only instances of this subclass get the view binding and argument injection below, which is why
 * the builder instantiates it rather than the base class.
 */
public final class EmotionCreateEditFragment_
    extends EmotionCreateEditFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys read by injectFragmentArguments_; EditFragmentBuilder writes the same literal
     * strings instead of these constants, so renaming only one side would leave the field unset.
     */
    public static final String RES_INDEX_ARG = "resIndex";

    public static final String TYPE_ARG = "type";

    public static final String IMAGE_PATH_ARG = "imagePath";
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, which makes
     * findViewById return null during those periods.
     */
    private View contentView_;
    /**
     * Notifier that holds this fragment's listener registration; it is installed globally only for
     * the duration of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so every posted superclass call runs on the UI thread no matter
     * which thread made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so registerOnViewChangedListener inside init_ attaches
        // to it, then restores the previous one so registrations made elsewhere are not captured
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and createController are already set
        // when the base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view if it returns one, otherwise inflates the step-two layout
        // with attachToRoot false, because the fragment manager adds the root to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_emotion_create_steptwo_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups made during teardown return null instead of reaching a
        // detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Built from getActivity() during onCreate, so createController is tied to the activity
        // the fragment is attached to at that moment.
        createController = SafeEmotionService.newInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the notifier registered in onCreate, after the base class has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmotionCreateEditFragment_.EditFragmentBuilder builder() {
        return new EmotionCreateEditFragment_.EditFragmentBuilder();
    }

    /**
     * Any lookup can return null when the layout lacks that id; listeners are attached only to
     * non-null views, but the fields themselves may stay null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mBackImage = ((ImageView) hasViews.findViewById(R.id.backImage));
        mStepOneBottom = ((LinearLayout) hasViews.findViewById(R.id.stepOneBottom));
        mStepTwoBottom = ((RelativeLayout) hasViews.findViewById(R.id.stepTwoBottom));
        stub = ((ViewStub) hasViews.findViewById(R.id.hideStub));
        mFaceImage = ((ImageView) hasViews.findViewById(R.id.faceImage));
        mSaveButton = ((Button) hasViews.findViewById(R.id.saveButton));
        mTopSaveButton = ((ImageButton) hasViews.findViewById(R.id.topSaveButton));
        mWordEdit = ((EditText) hasViews.findViewById(R.id.wordEdit));
        mCancelButton = ((ImageButton) hasViews.findViewById(R.id.cancelButton));
        mExchangeButton = ((Button) hasViews.findViewById(R.id.exchangeButton));
        mEmotionImage = ((ImageView) hasViews.findViewById(R.id.emotionImage));
        mEmotionWordTv = ((TextView) hasViews.findViewById(R.id.emotionWordTv));
        mEmotionActureWordTv = ((TextView) hasViews.findViewById(R.id.emotionActureWordTv));
        mPreViewButton = ((ImageButton) hasViews.findViewById(R.id.previewButton));
        mColorImage = ((ImageView) hasViews.findViewById(R.id.colorImage));
        mHideContent = hasViews.findViewById(R.id.hideContent);
        mConfirmButton = ((ImageButton) hasViews.findViewById(R.id.confirmButton));
        mScrollview = ((ScrollView) hasViews.findViewById(R.id.scrollview));
        mButtomSaveButton = ((ImageButton) hasViews.findViewById(R.id.buttomSaveButton));
        mBackButton = ((Button) hasViews.findViewById(R.id.backButton));
        mOhCardContent = ((RelativeLayout) hasViews.findViewById(R.id.ohCardContent));
        mShareButton = ((Button) hasViews.findViewById(R.id.shareButton));
        mWordImage = hasViews.findViewById(R.id.wordImage);
        if (mShareButton != null) {
            mShareButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onShareButtonClicked(view);
                }

            });
        }
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onCancelButtonClicked(view);
                }

            });
        }
        // mSaveButton, mTopSaveButton and mButtomSaveButton all route to onSaveButtonClicked, so
        // save behaviour has to change there rather than per button.
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onSaveButtonClicked(view);
                }

            });
        }
        if (mTopSaveButton != null) {
            mTopSaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onSaveButtonClicked(view);
                }

            });
        }
        if (mButtomSaveButton != null) {
            mButtomSaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onSaveButtonClicked(view);
                }

            });
        }
        if (mEmotionImage != null) {
            mEmotionImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onEmotionImageClicked(view);
                }

            });
        }
        if (mPreViewButton != null) {
            mPreViewButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onPreViewButtonClicked(view);
                }

            });
        }
        if (mConfirmButton != null) {
            mConfirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onConfirmButtonClicked(view);
                }

            });
        }
        if (mExchangeButton != null) {
            mExchangeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onExchangeButtonClicked(view);
                }

            });
        }
        if (mEmotionWordTv != null) {
            mEmotionWordTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onEmotionWordClicked(view);
                }

            });
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onBackButtonClicked(view);
                }

            });
        }
        if (mEmotionActureWordTv != null) {
            mEmotionActureWordTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmotionCreateEditFragment_.this.onEmotionActureWordClicked(view);
                }

            });
        }
        // Focus changes on the text field go to onFocusChangedOnWordEdit together with the new
        // focus state.
        if (mWordEdit != null) {
            mWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean focus) {
                    EmotionCreateEditFragment_.this.onFocusChangedOnWordEdit(view, focus);
                }

            });
        }
        {
            // The same wordEdit is looked up again as a TextView and captured as final so the
            // watcher can pass it back to the handler.
            final TextView view = ((TextView) hasViews.findViewById(R.id.wordEdit));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // The argument order differs from TextWatcher because before comes ahead
                        // of start; typing one character at position 3 gives
                        // onTextChangedOnWordEdit(text, view, 0, 3, 1).
                        EmotionCreateEditFragment_.this.onTextChangedOnWordEdit(charSequence, view, before, start, count);
                    }

                });
            }
        }
        // Runs last, after every field and listener above is in place.
        initViews();
    }

    /**
     * Only keys present in the bundle overwrite fields, so a builder that never called setType
     * leaves type at its field default; a null bundle leaves all three fields untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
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
    public void exchangeComplete() {
        // Runs the superclass logic on the main thread on the next looper pass; the call itself
        // returns at once without waiting for it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmotionCreateEditFragment_.super.exchangeComplete();
            }

        });
    }

    @Override
    public void uploadFileToServer(final JsonUploadPhotoRetInfo retInfo) {
        // Deferred by 500 ms on the main thread; retInfo is captured as final so the same object
        // reaches the superclass when the runnable fires.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                EmotionCreateEditFragment_.super.uploadFileToServer(retInfo);
            }

        }, 500);
    }

    @Override
    public void scroll(final Runnable r) {
        // Delays the superclass scroll by 800 ms and hands r through unchanged.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                EmotionCreateEditFragment_.super.scroll(r);
            }

        }, 800);
    }

    @Override
    public void applyBlurDelay() {
        // The superclass blur runs 200 ms later on the main thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                EmotionCreateEditFragment_.super.applyBlurDelay();
            }

        }, 200);
    }

    @Override
    public void doRequestExchange() {
        // Like exchangeComplete, this is posted to the main thread with no delay.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmotionCreateEditFragment_.super.doRequestExchange();
            }

        });
    }

    @Override
    public void onRequestComplete(final String result, final String tag) {
        // With no serials, checkBgThread only checks that the current thread is not the UI thread
        // and throws otherwise, so callers must invoke this from a background task.
        BackgroundExecutor.checkBgThread(new String[ 0 ]);
        super.onRequestComplete(result, tag);
    }

    /**
     * Fluent builder over the FragmentBuilder args bundle; each setter adds one key and returns
     * the builder so calls can be chained.
     */
    public static class EditFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<EmotionCreateEditFragment_.EditFragmentBuilder, EmotionCreateEditFragment>
    {

        public EmotionCreateEditFragment build() {
            // Creates the subclass so that argument injection in onCreate and view binding
            // actually take place.
            EmotionCreateEditFragment_ fragment_ = new EmotionCreateEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EmotionCreateEditFragment_.EditFragmentBuilder setResIndex(int resIndex) {
            args.putInt("resIndex", resIndex);
            return this;
        }

        public EmotionCreateEditFragment_.EditFragmentBuilder setType(int type) {
            args.putInt("type", type);
            return this;
        }

        public EmotionCreateEditFragment_.EditFragmentBuilder setImagePath(String imagePath) {
            args.putString("imagePath", imagePath);
            return this;
        }

    }

}
