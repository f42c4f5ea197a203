/*
 * Subclasses FeedRequester so that each request method is queued on BackgroundExecutor and the
 * caller returns at once. Each wrapper captures its arguments as finals and calls the superclass
 * method on an executor thread. Any Throwable from that call goes to the default
 * uncaught-exception handler.
 */
package cn.landabex.houlai.feed;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;

import org.androidannotations.api.BackgroundExecutor;

public final class FeedRequesterFactory extends FeedRequester {

    private Context context;


    /**
     * Private; create is the only way to obtain an instance.
     */
    private FeedRequesterFactory(Context context) {

        this.context = context;
        setup();
    }


    public static FeedRequesterFactory create(Context context) {

        return new FeedRequesterFactory(context);
    }


    private void setup() {

    }


    /**
     * Replaces the stored context and runs setup again.
     */
    public void setContext(Context context) {

        this.context = context;
        setup();
    }


    @Override
    public void confirmFriend(
            final long feedId, final int action, final RequestService service) {

        // Zero delay; the friend confirmation is sent from the executor thread after this method
        // has returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                // The default handler is the only place a failure surfaces, since the caller has
                // already returned.
                FeedRequesterFactory.super.confirmFriend(feedId, action, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void readFeed(final long feedId, final RequestService service) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                // Same pattern for marking one item read.
                FeedRequesterFactory.super.readFeed(feedId, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void deleteFeed(final long feedId, final RequestService service) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                // Same pattern for deleting one item; the id is captured at call time.
                FeedRequesterFactory.super.deleteFeed(feedId, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    /**
     * The offset is captured at call time, so paging state that changes afterwards does not alter
     * the queued request.
     */
    @Override
    public void refreshFeed(final RequestService service, final int offset) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                FeedRequesterFactory.super.refreshFeed(service, offset);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }

}
