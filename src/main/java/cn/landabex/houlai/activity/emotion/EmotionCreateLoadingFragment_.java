/*
 * Connects EmotionCreateLoadingFragment to the Android lifecycle through AndroidAnnotations.
 * onCreate registers this fragment with its own notifier, and onCreateView reuses the base view or
 * inflates the loading layout into contentView_. onViewCreated then triggers onViewChanged, which
 * binds plumeImage, routes clicks on layoutMain to onClick and then calls initViews. The nested
 * builder only creates instances of this subclass with its args bundle attached.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.landabex.houlai.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmotionCreateLoadingFragment_
    extends EmotionCreateLoadingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while init_ and super.onCreate run, so the
        // registration lands on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while there is no content view, that is before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the loading layout when the base class supplies no view, with
            // attachToRoot false because the fragment manager adds the root itself.
            contentView_ = inflater.inflate(R.layout.fragment_emotion_loading_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups during teardown find nothing.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged through the notifier registered in onCreate, after the base class has
        // seen the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmotionCreateLoadingFragment_.LoadingFragmentBuilder builder() {
        return new EmotionCreateLoadingFragment_.LoadingFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        plumeImage = ((ImageView) hasViews.findViewById(R.id.plumeImage));
        {
            // If layoutMain is missing, no listener is set and onClick is never called.
            View view = hasViews.findViewById(R.id.layoutMain);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmotionCreateLoadingFragment_.this.onClick();
                    }

                });
            }
        }
        // plumeImage is assigned first, so initViews can post its animation onto it.
        initViews();
    }

    public static class LoadingFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<EmotionCreateLoadingFragment_.LoadingFragmentBuilder, EmotionCreateLoadingFragment>
    {

        public EmotionCreateLoadingFragment build() {
            // Always creates this subclass so that binding happens, and attaches the builder's
            // args bundle.
            EmotionCreateLoadingFragment_ fragment_ = new EmotionCreateLoadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
