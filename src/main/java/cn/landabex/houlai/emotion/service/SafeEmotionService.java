/*
 * Overrides each @Background method of EmotionService to queue the base call as a
 * BackgroundExecutor task and return at once. The task delays match the annotations: 500 ms for
 * update and updateWith, 0 for the rest. saveExchangeResult checks for a background thread and
 * then runs the base code directly. deleteLocalEmotion is not overridden, so it still runs on the
 * calling thread.
 */
package cn.landabex.houlai.emotion.service;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.entity.db.EmotionInfo;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the background methods of {@link EmotionService} through the
 * {@link BackgroundExecutor}.
 */
public final class SafeEmotionService extends EmotionService {
    /**
     * Holds the Context given to newInstance or to rebind.
     */
    private Context context;

    private SafeEmotionService(Context context) {
        this.context = context;
        init();
    }

    public static SafeEmotionService newInstance(Context context) {
        return new SafeEmotionService(context);
    }

    private void init() {
    }

    /**
     * Replaces the stored Context and runs init again, as the constructor does.
     */
    public void rebind(Context context) {
        this.context = context;
        init();
    }

    @Override
    public void read(final long pID, final RequestService pRequestService) {
        // Runs the base call with no delay or serial queue. A Throwable goes to the default
        // uncaught exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.read(pID, pRequestService);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadFile(final RequestService pRequestService) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.uploadFile(pRequestService);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void exchange(final EmotionInfo pInfo,
                         final RequestService pRequestService) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.exchange(pInfo, pRequestService);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateWith(final EmotionInfo pInfo,
                           final RequestService pRequestService, final String pFlag) {
        // The 500 ms delay matches @Background(delay = 500) on EmotionService.updateWith, so the
        // request starts half a second after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.updateWith(pInfo, pRequestService, pFlag);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void delete(final long pID, final RequestService pRequestService) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.delete(pID, pRequestService);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void update(final EmotionInfo pInfo,
                       final RequestService pRequestService) {
        // Uses the same 500 ms delay as updateWith, matching the annotation on
        // EmotionService.update.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.update(pInfo, pRequestService);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void insertEmotion(final long ex, final long pUid,
                              final long pID, final Context pContext) {
        // Queues the database insert, so the existence check and the insert both run off the
        // calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.insertEmotion(ex, pUid,
                            pID, pContext);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void create(final EmotionInfo pInfo,
                       final RequestService pRequestService, final String pFlag) {
        // Runs create with no delay, unlike the two update methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SafeEmotionService.super.create(pInfo, pRequestService,
                            pFlag);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveExchangeResult(String pJsonString, Context pContext,
                                   EmotionInfo pInfo) {
        // checkBgThread throws when called on the main thread, before the JSON is parsed or the
        // database is touched.
        BackgroundExecutor.checkBgThread();
        super.saveExchangeResult(pJsonString, pContext, pInfo);
    }
}
