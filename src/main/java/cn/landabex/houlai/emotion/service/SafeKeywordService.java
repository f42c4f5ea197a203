/*
 * Overrides both @Background methods of KeywordService to queue the base call on the
 * BackgroundExecutor and return at once. Any Throwable is forwarded to the default uncaught
 * exception handler. rebind swaps the stored Context.
 */
package cn.landabex.houlai.emotion.service;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the background methods of {@link KeywordService} through the
 * {@link BackgroundExecutor}.
 */
public final class SafeKeywordService extends KeywordService {
	private Context context;

	private SafeKeywordService(Context context) {
		this.context = context;
		init();
	}

	public static SafeKeywordService newInstance(Context context) {
		return new SafeKeywordService(context);
	}

	private void init() {
	}

	public void rebind(Context context) {
		this.context = context;
		init();
	}

	@Override
	public void refreshAutoCompleteKeywords(
			final RequestService pRequestService, final String pKeyword) {
		// The serial "autoComplete" matches the annotation, so auto-complete requests run one
		// after another in call order. refreshKeywords below uses no serial and may run in
		// parallel.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "autoComplete") {
			@Override
			public void execute() {
				try {
					SafeKeywordService.super.refreshAutoCompleteKeywords(
							pRequestService, pKeyword);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void refreshKeywords(final RequestService pRequestService) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SafeKeywordService.super.refreshKeywords(pRequestService);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
