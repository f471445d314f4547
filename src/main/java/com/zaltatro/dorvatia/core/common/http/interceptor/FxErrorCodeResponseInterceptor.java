/*
 * Turns each finished response into one error form before the rest of the response chain sees it.
 * A transport error is replaced by a synthetic ResponseEntity from buildNetworkErrorResponse,
 * which carries a local code and error type. A parsed ResponseEntity body is classified by HTTP
 * status and business code, and some codes also trigger logout notices or an event. Any nonzero
 * code ends with an error type on the entity and an FxNetBussException on the response.
 */
package com.zaltatro.dorvatia.core.common.http.interceptor;

import com.dorvatia.love.core.network.entity.ResponseEntity;
import com.dorvatia.love.core.network.exceptions.FxNetBussException;
import com.dorvatia.love.modul.user.event.MessageEvent;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.BaseInterceptor;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.Interceptor;
import com.zaltatro.dorvatia.core.common.http.session.SessionExpiryNotifier;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class FxErrorCodeResponseInterceptor extends BaseInterceptor {

	@Override
	public void interceptResponse(Interceptor.Chain chain, RequestTask task) {
		// With no task or no result it returns before super.interceptResponse, so this step hands
		// nothing on.
		if (task == null || task.getResult() == null) {
			return;
		}
		HttpResponse response = task.getResult();
		if (response != null) {
			if (response.error != null) {
				response.setData(buildNetworkErrorResponse(response.statusCode, response.error));
			} else if (response.body instanceof ResponseEntity) {
				ResponseEntity e = (ResponseEntity) response.body;
				int code = e.code;
				String errortype;
				// A non-200 status overrides the body's own code, so a 500 response leaves e.code
				// as 500 with type E3.
				if (response.statusCode != HttpsURLConnection.HTTP_OK) {
					code = response.statusCode;
					e.code = code;
					errortype = "E3";
				} else if (code == 7) {
					// Codes 7, 1100005 and 1112030 each hand the message to their own notice and
					// then null msg, so the entity passed on carries no message.
					SessionExpiryNotifier.notifyPasswordChanged(e.msg);
					e.msg = null;
					errortype = "E5";
				} else if (code == 1100005) {
					SessionExpiryNotifier.notifyLoginExpired(e.msg);
					e.msg = null;
					errortype = "E5";
				} else if (code == 1112030) {
					EventBus.getDefault().post(new MessageEvent(e.msg));
					e.msg = null;
					errortype = "E5";
				} else if (code == 100032046
						|| code == 2002
						|| code == 100032048
						|| code == 10009901
						|| code == 100035036
						|| code == 1100104) {
					errortype = "E2";
				} else {
					errortype = "E5";
				}
				// Only nonzero codes are marked. A 200 response with code 0 passes through
				// untouched, and the E5 chosen for it is discarded.
				if (e.code != 0) {
					e.errorType = errortype;
					response.setError(new FxNetBussException());
				}
			}
			super.interceptResponse(chain, task);
		}
	}

	private ResponseEntity buildNetworkErrorResponse(int code, Throwable error) {
		String msg;
		String errorType;
		int recode = code;

		if (null != error) {
			String errorMsg = error.getMessage();

			// Timeouts map to 100001, host connection failures to 100003 and unknown hosts to
			// 100002, which also matches when only the message names UnknownHostException.
			// HttpResponseException keeps the HTTP status, and anything else gets 100000 with an
			// empty message.
			if ((error instanceof ConnectTimeoutException)
					|| (error instanceof SocketTimeoutException)) {
				msg = "请求超时";
				recode = 100001;
				errorType = "E1";
			} else if (error instanceof HttpResponseException) {
				msg = "连接服务器失败,请稍候再试";
				recode = code;
				errorType = "E3";
			} else if (error instanceof HttpHostConnectException) {
				msg = "连接服务器失败,请稍候再试";
				recode = 100003;
				errorType = "E1";
			} else if (error instanceof UnknownHostException || (errorMsg != null && errorMsg.contains("UnknownHostException"))) {
				msg = "连接服务器失败,请稍候再试";
				recode = 100002;
				errorType = "E1";
			} else {
				msg = "";
				recode = 100000;
				errorType = "E1";
			}
		} else {
			msg = "";
			recode = 100000;
			errorType = "E1";
		}

		return ResponseEntity.newStringResponEntity(recode, "", msg, System.currentTimeMillis(),
				errorType);
	}
}
