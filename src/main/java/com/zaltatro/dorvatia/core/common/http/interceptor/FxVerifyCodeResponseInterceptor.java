/*
 * Holds back a response that asks for a verify code and replays the request once verification
 * passes. interceptResponse looks for an SSA-CODE header with a value; if one is found, the chain
 * stops there and VerifyCodeManager is asked to verify. On success the request gets a VerifyData
 * header and the same task runs again on a background thread. On failure the chain resumes with
 * the original response.
 */
package com.zaltatro.dorvatia.core.common.http.interceptor;

import android.text.TextUtils;

import com.dorvatia.love.common.thread.BackgroundExecutor;
import com.dorvatia.love.common.verifycode.manager.VerifyCodeManager;
import com.zaltatro.dorvatia.allinone.base.net.service.FANetService;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.BaseInterceptor;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.Interceptor;

import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 拦截响应：响应头带有验证码标记时进行验证码校验，校验通过后带上校验结果重发请求
 *
 */
public class FxVerifyCodeResponseInterceptor extends BaseInterceptor {

	@Override
	public void interceptResponse(final Interceptor.Chain chain, final RequestTask task) {
		Header[] headers = task.getResult().headers;
		if (headers != null) {
			for (Header header : headers) {
				// Header names match without regard to case; an empty value is ignored and the
				// loop moves on.
				if ("SSA-CODE".equalsIgnoreCase(header.getName())) {
					if (!TextUtils.isEmpty(header.getValue())) {
						showVerifyCode("KUGOU_VERIFY", header.getValue(),
						               chain, task);
						return;
					}
				}
			}
		}
		super.interceptResponse(chain, task);
	}

	/**
	 * 显示验证码
	 */
	private void showVerifyCode(final String verifyType, final String value,
	                            final Interceptor.Chain chain, final RequestTask task) {
		VerifyCodeManager.Callback callback = new VerifyCodeManager.Callback() {

			@Override
			public void onSuccess(String code) {
				// 重新发送请求
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						attachVerifyHeader(verifyType, code, task);
						FANetService.getInstance().execute(task);
					}
				});
			}

			@Override
			public void onFailure() {
				// 走正常失败流程
				if (chain != null) {
					chain.proceedResponse(task);
				}
			}
		};
		if ("KUGOU_VERIFY".equals(verifyType)) {
			VerifyCodeManager.getInstance().verify(value, callback);
		} else if ("FX_VERIFY".equals(verifyType)) {
		}
	}

	private void attachVerifyHeader(String verifyType, String code, RequestTask task) {
		if (!TextUtils.isEmpty(code) && task != null && task.getRequest() != null) {
			Header[] hhs = task.getRequest().headers;
			// Copies the headers into an array one slot longer, so earlier headers stay and the
			// new one goes last; each repeated verification adds one more header.
			hhs = hhs == null ? new Header[1] : Arrays.copyOf(hhs, hhs.length + 1);
			// Only the type FX_VERIFY takes the token header name; the type passed from
			// interceptResponse gets VerifyData.
			String name =
					"FX_VERIFY".equals(verifyType) ? "FX_VERIFY_TOKEN" : "VerifyData";
			BasicHeader b = new BasicHeader(name, code);
			hhs[hhs.length - 1] = b;
			task.getRequest().headers = hhs;
		}
	}
}
