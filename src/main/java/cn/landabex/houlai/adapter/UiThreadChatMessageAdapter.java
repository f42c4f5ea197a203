/*
 * Extends ChatMessageAdapter so that reloads and scrolls are posted to a Handler on the main
 * looper. Callers on any thread can use them, and they run on the main thread in the order they
 * were posted. Instances come only from newInstance.
 */
package cn.landabex.houlai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UiThreadChatMessageAdapter extends ChatMessageAdapter {

    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    private UiThreadChatMessageAdapter(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public static UiThreadChatMessageAdapter newInstance(Context context) {
        return new UiThreadChatMessageAdapter(context);
    }

    private void init() {
    }

    public void updateContext(Context context) {
        this.context = context;
        init();
    }

    /**
     * Each override runs the base method inside the posted Runnable. Reloads and scrolls share one
     * queue, so a scroll posted after a reload sees the new messages.
     */
    @Override
    public void reloadMessages() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiThreadChatMessageAdapter.super.reloadMessages();
            }
        });
    }

    @Override
    public void scrollToBottom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiThreadChatMessageAdapter.super.scrollToBottom();
            }
        });
    }

    @Override
    public void scrollToPosition(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiThreadChatMessageAdapter.super.scrollToPosition(position);
            }
        });
    }


}
