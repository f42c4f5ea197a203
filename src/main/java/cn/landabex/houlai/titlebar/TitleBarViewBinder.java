/*
 * Subclass that fills TitleBar's view fields whenever AndroidAnnotations reports that views are
 * available, and wires the two buttons to TitleBar's click handlers. Instances come from create,
 * which registers the binder with the current OnViewChangedNotifier; rebind registers it again.
 */
package cn.landabex.houlai.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.landabex.houlai.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleBarViewBinder extends TitleBar
        implements OnViewChangedListener {

    private Context context;

    /**
     * The constructor is private, so create is the only way to make a binder.
     */
    private TitleBarViewBinder(Context context) {
        this.context = context;
        injectDependencies();
    }

    public static TitleBarViewBinder create(Context context) {
        return new TitleBarViewBinder(context);
    }

    private void injectDependencies() {
        // The static call adds this binder to whichever notifier is current at that moment, so
        // onViewChanged arrives only if one is current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void rebind(Context context) {
        this.context = context;
        injectDependencies();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view fields are reassigned on every notification, and topBar is not among them.
        titleView = ((TextView) hasViews.findViewById(R.id.titleTv));
        backButton = ((Button) hasViews.findViewById(R.id.backButton));
        rightButton = ((ImageButton) hasViews.findViewById(R.id.rightImage));
        View view;
        view = rightButton;
        // A layout without a given button yields null here, and that button is simply left without
        // a listener.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TitleBarViewBinder.this.onRightClick(view);
                }
            });
        }
        view = backButton;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TitleBarViewBinder.this.onBackClick(view);
                }
            });
        }
    }
}
