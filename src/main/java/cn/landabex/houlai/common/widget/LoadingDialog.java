package cn.landabex.houlai.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import cn.landabex.houlai.R;

/**
 * 加载中进度对话框
 */
public class LoadingDialog extends Dialog {

    /**
     * Replaced on each createDialog() call and forgotten when its window goes. setMessage() and
     * setTitle() return it rather than this.
     */
    private static LoadingDialog instance = null;
    private Context context = null;

    public LoadingDialog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Leaves the context field null.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds the dialog but does not display it; the caller calls show() on the result.
     */
    public static LoadingDialog createDialog(Context context) {

        instance = new LoadingDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.progress_main);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (instance == null)
            return;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissed or gone with its activity: the static field no longer keeps either alive.
        if (instance == this)
            instance = null;
    }

    public LoadingDialog setMessage(String strMessage) {
        return instance;
    }

    public LoadingDialog setTitle(String title) {
        return instance;
    }
}
