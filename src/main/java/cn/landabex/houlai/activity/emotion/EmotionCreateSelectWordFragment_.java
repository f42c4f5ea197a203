/*
 * Concrete subclass of EmotionCreateSelectWordFragment that supplies the view binding, listener
 * wiring, service instances and thread hops that the parent's annotations declare. onCreate
 * registers the subclass with its own view-change notifier and fills in the two beans. Once the
 * view exists, onViewCreated triggers onViewChanged, which looks up the six annotated views,
 * attaches click, item-click, editor and text listeners, then calls the parent's init. The two
 * UI-thread methods are reposted to the main looper, and onRequestComplete checks for a background
 * thread before delegating. Instances are made through the nested Builder.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.widget.PopWindowFactory;
import cn.landabex.houlai.emotion.service.SafeKeywordService;
import cn.landabex.houlai.entity.json.emotion.JsonSearchKeyWordRetInfo;
import cn.landabex.houlai.thridpardlibrary.tagview.widget.TagCloudLinkView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmotionCreateSelectWordFragment_
        extends EmotionCreateSelectWordFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, and
     * findViewById depends on it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper and used to move showPopWindow and onRefreshComplete onto the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration in init_ lands on this instance's
        // notifier, and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before the view is created or after it is destroyed, every lookup returns null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view supplied by the superclass if there is one; otherwise it inflates the
        // fragment's layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_emotion_create_selectwords_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root keeps lookups from reaching views of a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans are assigned before any view exists, so they are ready when init calls
        // refreshKeywords.
        mPopWindow = PopWindowFactory.getInstance(getActivity());
        emotionKeyWordController = SafeKeywordService.newInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookups and listener wiring happen only at this point, after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmotionCreateSelectWordFragment_.Builder builder() {
        return new EmotionCreateSelectWordFragment_.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned first, because the listeners below and init both use them.
        mLayoutMain = (LinearLayout) hasViews.findViewById(R.id.layoutMain);
        tagCloudLinkView = (TagCloudLinkView) hasViews.findViewById(R.id.mainListView);
        mSearchEdit = (AutoCompleteTextView) hasViews.findViewById(R.id.searchEdit);
        mSearchDeleteImage = (ImageButton) hasViews.findViewById(R.id.searchDeleteImage);
        mScrollView = (ScrollView) hasViews.findViewById(R.id.topKeyWordScrollView);
        mAutoCompleteList = (ListView) hasViews.findViewById(R.id.autoCompleteList);
        if (mSearchDeleteImage != null) {
            mSearchDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionCreateSelectWordFragment_.this.onSearchDeleteImageClicked(view);
                }
            });
        }
        if (mLayoutMain != null) {
            mLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionCreateSelectWordFragment_.this.onLayoutMainClicked(view);
                }
            });
        }
        View view_cancelButton = hasViews.findViewById(R.id.cancelButton);
        if (view_cancelButton != null) {
            view_cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmotionCreateSelectWordFragment_.this.onCancelClicked(view);
                }
            });
        }
        if (mAutoCompleteList != null) {
            mAutoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter item is cast to String, which matches SelectWordAdapter's items.
                    EmotionCreateSelectWordFragment_.this.autoCompleteListItemClicked((String) adapterView.getAdapter().getItem(position));
                }
            });
        }
        if (mSearchEdit != null) {
            mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    return EmotionCreateSelectWordFragment_.this.onEditorActionsOnSearchEdit(textView, actionId, keyEvent);
                }
            });
        }
        {
            // The search field is looked up again for the text watcher, and that reference is
            // passed as the TextView argument.
            final TextView view = (TextView) hasViews.findViewById(R.id.searchEdit);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Arguments are reordered to the parent's order (text, view, before,
                        // start, count).
                        EmotionCreateSelectWordFragment_.this.onTextChangedOnSearchEdit(charSequence, view, before, start, count);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            }
        }
        // init runs last because it uses the bound list and tag views.
        init();
    }

    public static class Builder extends FragmentBuilder<EmotionCreateSelectWordFragment_.Builder, EmotionCreateSelectWordFragment> {

        @Override
        public EmotionCreateSelectWordFragment build() {
            // args is the bundle collected by FragmentBuilder and becomes the fragment's
            // arguments.
            EmotionCreateSelectWordFragment_ fragment_ = new EmotionCreateSelectWordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void showPopWindow(final ArrayList<String> items, final String text) {
        // Posting lets background callers use this method, but it runs later on the main thread
        // rather than inline.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionCreateSelectWordFragment_.super.showPopWindow(items, text);
            }
        });
    }

    @Override
    public void onRefreshComplete(final JsonSearchKeyWordRetInfo result) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionCreateSelectWordFragment_.super.onRefreshComplete(result);
            }
        });
    }

    @Override
    public void onRequestComplete(String result, String tag, Object extra) {
        // Checks that the call comes from a background executor thread before running the parent
        // logic.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(result, tag, extra);
    }
}
