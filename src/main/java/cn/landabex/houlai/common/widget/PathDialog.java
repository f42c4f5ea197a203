/*
 * Shows a title-less dialog fragment with five tappable items. Builder.show puts the cancelable
 * flag into the fragment's arguments, creates the dialog, attaches the listener and shows it under
 * a fixed tag. A tap sends the item's index in PATH_ITEM_IDS to the listener, so pathItem3 reports
 * 3.
 */
package cn.landabex.houlai.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.landabex.houlai.R;

/**
 * The add button's menu: five faces, the happiest first. A tap hands the face's position (0-4)
 * to the listener, which turns it into the face type 2 - position.
 */
public class PathDialog extends DialogFragment implements View.OnClickListener
{
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Order matters here, because an id's index in this array is the number passed to the
     * listener.
     */
    private static final int[] PATH_ITEM_IDS = {R.id.pathItem0, R.id.pathItem1, R.id.pathItem2, R.id.pathItem3, R.id.pathItem4};

    private Listener mListener;

    public interface Listener
    {
        void onPathSelected(PathDialog dialog, int pathItemNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Builder.show always supplies this argument; a dialog created any other way must put
        // ARG_CANCELABLE into its arguments first.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_path_main, container, false);
        for (int id : PATH_ITEM_IDS)
        {
            // Every id in PATH_ITEM_IDS must exist in the inflated layout, because the result of
            // findViewById is used directly.
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        for (int i = 0; i < PATH_ITEM_IDS.length; i++)
        {
            // Every listed id is compared, and a view whose id is not in the array reports
            // nothing.
            if (PATH_ITEM_IDS[i] == v.getId())
            {
                mListener.onPathSelected(this, i);
            }
        }
    }

    public void setListener(Listener listener)
    {
        this.mListener = listener;
    }

    public static class Builder
    {
        private Context context;
        private FragmentManager manager;
        private Listener listener;
        private boolean cancelable;
        /**
         * Every dialog built this way is shown under this one tag.
         */
        private String tag = "pathDialog";

        public Builder(Context context, FragmentManager fragmentManager)
        {
            this.context = context;
            this.manager = fragmentManager;
        }

        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(Listener listener)
        {
            this.listener = listener;
            return this;
        }

        public PathDialog show()
        {
            Bundle args = new Bundle();
            args.putBoolean(ARG_CANCELABLE, cancelable);
            // Creating the fragment through Fragment.instantiate with the bundle attaches the
            // arguments that onCreate reads later.
            PathDialog dialog = (PathDialog) Fragment.instantiate(context, PathDialog.class.getName(), args);
            dialog.setListener(listener);
            dialog.show(manager, tag);
            return dialog;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager)
    {
        return new Builder(context, fragmentManager);
    }
}
