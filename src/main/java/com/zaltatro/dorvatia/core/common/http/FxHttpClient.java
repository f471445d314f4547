/*
 * Builds preconfigured request builders for the app's HTTP calls. Every public getter starts a
 * fresh builder from buildBaseBuilder. That builder wires in the shared response converter, the
 * URL resolver, the priority-aware I/O executor, a 15 MB disk cache, three retries and timeouts
 * taken from HttpConfig. getClientWithInterceptors then adds parameter signing, error-code mapping
 * and verify-code handling, while getClientWithVerify adds only the verify-code step. The
 * converter, executor and cache are static, so all builders share them.
 */
package com.zaltatro.dorvatia.core.common.http;

import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilder;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilderImpl;
import com.zaltatro.dorvatia.allinone.base.net.request.executor.TaskRunner;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheConfig;
import com.zaltatro.dorvatia.allinone.base.net.service.converter.response.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.converter.response.impl.DefaultResponseConverter;
import com.zaltatro.dorvatia.core.common.http.interceptor.FxErrorCodeResponseInterceptor;
import com.zaltatro.dorvatia.core.common.http.interceptor.FxRequestParaInterceptor;
import com.zaltatro.dorvatia.core.common.http.interceptor.FxVerifyCodeResponseInterceptor;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.utils.StorageUtils;

import java.util.HashMap;

/**
 * 网络协议框架
 *
 */
public class FxHttpClient {

	private static ResponseConverter httpService = new DefaultResponseConverter();
	/**
	 * Runs each request on the TaskFacade I/O pool at the priority that the builder passes in.
	 */
	private static TaskRunner executor = new TaskRunner() {
		@Override
		public void execute(Runnable runnable, int priority) {
			TaskFacade.executeIoWithPriority(priority, runnable);
		}
	};
	/**
	 * Evaluated once, when the class loads, using whatever AppHelper.getApplication() returns at
	 * that moment; 15 * 1024 * 1024 is 15,728,640 bytes.
	 */
	private static CacheConfig cache = new CacheConfig(StorageUtils.getCacheDir(AppHelper.getApplication(),
			"faprotocol"), 15 * 1024 * 1024);

	private static RequestBuilder buildBaseBuilder() {
		return RequestBuilderImpl.create(AppHelper.getApplication())
				.applyIpSource(createParser())
				.setPriority(getPriority())
				.setExecutor(getExecutor())
				.putAllParams(newParams())
				.setCache(cache)
				.setRetryCount(3)
				.setConnectTimeout(getWriteTimeout())
				.setReadTimeout(getReadTimeout());
	}

	private static HashMap<String, Object> newParams() {
		return new HashMap<>();
	}

	public static RequestBuilder getClientWithInterceptors() {
		return buildBaseBuilder()
				.setResponseConverter(httpService)
				.addCallback("FxRequsetParaInterceptor", new FxRequestParaInterceptor())
				.addCallback("FxErrorCodeResponseInterceptor", new FxErrorCodeResponseInterceptor())
				.addCallback("FxVerifyCodeResponseInterceptor", new FxVerifyCodeResponseInterceptor());
	}

	/** The full client (getClientWithInterceptors) under the name some callers use. */
	public static RequestBuilder getInstance() {
		return getClientWithInterceptors();
	}

	public static RequestBuilder getClientWithVerify() {
		return buildBaseBuilder()
				.setResponseConverter(httpService)
				.addCallback("FxVerifyCodeResponseInterceptor", new FxVerifyCodeResponseInterceptor());
	}

	private static FxParser createParser() {
		return new FxParser();
	}

	private static int getPriority() {
		// HttpConfig samples cronet once per process and caches the result, so every builder in
		// one process gets the same priority, 3 or 2.
		return HttpConfig.isCronetSampled() ? 3 : 2;
	}

	private static TaskRunner getExecutor() {
		return executor;
	}

	private static int getReadTimeout() {
		// The read and connect timeouts each get half of HttpConfig.getTimeout() by integer
		// division, so a timeout of 15 gives 7 for each.
		return HttpConfig.getTimeout() / 2;
	}

	private static int getWriteTimeout() {
		return HttpConfig.getTimeout() / 2;
	}
}
