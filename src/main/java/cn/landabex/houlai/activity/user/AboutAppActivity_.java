/*
 * Wires AboutAppActivity at runtime. Prefs and the title bar are created before super.onCreate,
 * then setContentView binds the version text and back button and calls init.
 */
package cn.landabex.houlai.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.titlebar.TitleBarViewBinder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass of AboutAppActivity: binds the title bar and views, then calls init().
 */
public final class AboutAppActivity_
    extends AboutAppActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers routes init_'s registration to this activity's own notifier; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last so the title bar already exists when the content change triggers
        // onViewChanged and init.
        setContentView(R.layout.activity_about_app);
    }

    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        titleBar = TitleBarViewBinder.create(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView with a layout id rebinds the views and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutAppActivity_.IntentBuilder intent(Context context) {
        return new AboutAppActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mVersionText = ((TextView) hasViews.findViewById(R.id.versionText));
        {
            View view = hasViews.findViewById(R.id.backButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Back just finishes, with no custom transition.
                        AboutAppActivity_.this.finish();
                    }

                }
                );
            }
        }
        // Runs after the view lookups, so mVersionText is bound when init writes to it.
        init();
    }

    /**
     * Builds intents for the generated class, which must be the one started.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        public IntentBuilder(Context context) {
            super(context, AboutAppActivity_.class);
        }
    }

}
