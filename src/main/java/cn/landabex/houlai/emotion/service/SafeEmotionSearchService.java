/*
 * Overrides each @Background method of EmotionSearchService to queue the base implementation as a
 * BackgroundExecutor task and return at once. The two parse methods instead check that they are on
 * a background thread, then run the base code directly. Instances come only from newInstance, and
 * rebind swaps the stored Context.
 */
package cn.landabex.houlai.emotion.service;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the background methods of {@link EmotionSearchService} through the
 * {@link BackgroundExecutor}.
 */
public final class SafeEmotionSearchService extends EmotionSearchService {
	/**
	 * Holds the Context given to newInstance or to rebind.
	 */
	private Context context;

	private SafeEmotionSearchService(Context context) {
		this.context = context;
		init();
	}

	public static SafeEmotionSearchService newInstance(Context context) {
		return new SafeEmotionSearchService(context);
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
	public void refreshSingle(final long pID, final long pUid,
			final RequestService pRequestService) {
		// Task("", 0, "") means no id, no delay and no serial queue, so these tasks may run in
		// parallel. Any Throwable goes to the default uncaught exception handler, so the failure
		// is not kept inside the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeEmotionSearchService.super.refreshSingle(pID, pUid,
							pRequestService);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void refreshSingleWith(final long pID, final long pUid,
			final RequestService pRequestService, final String flag) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeEmotionSearchService.super.refreshSingleWith(pID, pUid,
							pRequestService, flag);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void refreshList(final long pCreatedAt, final int offset,
			final long pUid, final RequestService pRequestService) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeEmotionSearchService.super.refreshList(pCreatedAt,
							offset, pUid, pRequestService);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void loadAsyncList(final long pCreatedAt, final int pOffset,
			final long pUid, final RequestService pRequestService) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeEmotionSearchService.super.loadAsyncList(pCreatedAt,
							pOffset, pUid, pRequestService);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void resetEmotion(final Context pContext, final EmotionInfo pOldInfo) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeEmotionSearchService.super.resetEmotion(pContext,
							pOldInfo);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public ArrayList<EmotionInfo> parseSearchResult(JsonSearchEmotionRetInfo pInfo,
			Context pContext, EmotionInfo pCurInfo, boolean pIsSingle) {
		// checkBgThread throws when called on the main thread, before any database work starts.
		BackgroundExecutor.checkBgThread();
		return super.parseSearchResult(pInfo, pContext, pCurInfo, pIsSingle);
	}

	@Override
	public ArrayList<EmotionInfo> parseSortedSearchResult(JsonSearchEmotionRetInfo pInfo,
			Context pContext) {
		BackgroundExecutor.checkBgThread();
		return super.parseSortedSearchResult(pInfo, pContext);
	}
}
